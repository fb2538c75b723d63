/*
 * Stand-in for JabRef 2.x's BibTeX parser, which no registry serves: the parsing itself is handed on
 * to jbibtex, so @string macros, braces, quotes and month names come out as BibTeX means them.
 */
package net.sf.jabref.imports;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jabref.BibtexEntry;

import org.jbibtex.BibTeXEntry;
import org.jbibtex.Key;
import org.jbibtex.ObjectResolutionException;
import org.jbibtex.ParseException;
import org.jbibtex.TokenMgrException;
import org.jbibtex.Value;

/**
 * Reads the entries of one .bib file.
 */
public class BibtexParser
{
  private final Reader reader;

  public BibtexParser(final Reader reader)
  {
    this.reader = reader;
  }

  /**
   * @return the entries, in the file's order, with lower-case field names.
   * @throws IOException when the input cannot be read or does not parse.
   */
  public ParserResult parse() throws IOException
  {
    final Collection<BibtexEntry> entries = new ArrayList<BibtexEntry>();
    try
    {
      for(final BibTeXEntry entry : new org.jbibtex.BibTeXParser().parse(reader).getEntries().values())
      {
        final Map<String,String> fields = new HashMap<String,String>();
        for(final Map.Entry<Key,Value> field : entry.getFields().entrySet())
        {
          fields.put(field.getKey().getValue().toLowerCase(Locale.ROOT), field.getValue().toUserString());
        }
        entries.add(new BibtexEntry(entry.getKey().getValue(), fields));
      }
    }
    catch(final ParseException | TokenMgrException | ObjectResolutionException e)
    {
      throw new IOException("BibTeX input does not parse: "+e.getMessage(), e);
    }
    return new ParserResult(new BibtexDatabase(entries));
  }

  /** What a parse found. */
  public static class ParserResult
  {
    private final BibtexDatabase database;

    public ParserResult(final BibtexDatabase database)
    {
      this.database = database;
    }

    public BibtexDatabase getDatabase()
    {
      return database;
    }
  }

  /** The entries of one file. */
  public static class BibtexDatabase
  {
    private final Collection<BibtexEntry> entries;

    public BibtexDatabase(final Collection<BibtexEntry> entries)
    {
      this.entries = entries;
    }

    public Collection<BibtexEntry> getEntries()
    {
      return entries;
    }
  }
}
