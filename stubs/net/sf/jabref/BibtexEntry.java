/*
 * Stand-in for JabRef 2.x's entry class, which no registry serves: only the members bibarc calls.
 */
package net.sf.jabref;

import java.util.Map;

/**
 * One BibTeX entry: its cite key and its fields, keyed by lower-case field name.
 */
public class BibtexEntry
{
  private final String citeKey;
  private final Map<String,String> fields;

  public BibtexEntry(final String citeKey, final Map<String,String> fields)
  {
    this.citeKey = citeKey;
    this.fields = fields;
  }

  /**
   * @param name a lower-case field name.
   * @return the field's text, or null when the entry has no such field.
   */
  public Object getField(final String name)
  {
    return fields.get(name);
  }

  public String getCiteKey()
  {
    return citeKey;
  }
}
