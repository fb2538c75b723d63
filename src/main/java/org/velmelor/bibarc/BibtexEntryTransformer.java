/*
 * Maps a BibtexEntry to the raw value of one named field, or to a fixed default when that field is
 * absent; the year instance supplies the section keys Main groups entries by.
 */
package org.velmelor.bibarc;

import net.sf.jabref.BibtexEntry;

import org.apache.commons.collections.Transformer;
import org.apache.log4j.Logger;

public class BibtexEntryTransformer implements Transformer
{
  private static final Logger LOGGER = Logger.getLogger(BibtexEntryTransformer.class);

  /** Transforms a BibtexEntry to its year, or <code>null</code> if it does not contain a year. */
  public static final Transformer TO_YEAR_DEFAULT_NULL = new BibtexEntryTransformer("year",null);

  private final String fieldName;
  private final String defaultValue;

  public BibtexEntryTransformer(final String fieldName, final String defaultValue)
  {
    this.fieldName = fieldName;
    this.defaultValue = defaultValue;
  }

  @Override
  public Object transform(Object input)
  {
    final Object value = ((BibtexEntry)input).getField(fieldName);
    // A null field value yields defaultValue, so TO_YEAR_DEFAULT_NULL maps a year-less entry to a
    // null key.
    return value != null ? value: defaultValue;
  }
}
