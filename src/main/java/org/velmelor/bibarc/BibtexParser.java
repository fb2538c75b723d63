/*
 * Reads BibTeX text into a collection of JabRef entries kept in the entries field. Each parse call
 * first sets JabRef's shared globals: preferences, language, import formats, custom entry types
 * and journal abbreviation lists. It then runs JabRef's own parser and stores that database's
 * entries, replacing any earlier result.
 */
package org.velmelor.bibarc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;

import net.sf.jabref.BibtexEntry;
import net.sf.jabref.BibtexEntryType;
import net.sf.jabref.Globals;
import net.sf.jabref.JabRefPreferences;

import org.apache.log4j.Logger;

public class BibtexParser
{
  private static final Logger LOGGER = Logger.getLogger(BibtexParser.class);

  /**
   * Null until parse or setEntries runs; getEntries returns whatever was stored last.
   */
  private Collection<BibtexEntry> entries;

  public BibtexParser()
  {
    super();
  }

  public Collection<BibtexEntry> getEntries()
  {
    return entries;
  }
  public void setEntries(final Collection<BibtexEntry> entries)
  {
    this.entries = entries;
  }

  /**
   * Sets fields JabRef's globals with sane default values.
   */
  private void initJabRefSystem() {
    final JabRefPreferences prefs = JabRefPreferences.getInstance();

    Globals.prefs = prefs;

    Globals.setLanguage(prefs.get("language"), "");

    Globals.importFormatReader.resetImportFormats();

    // Relies on prefs.
    BibtexEntryType.loadCustomEntryTypes(prefs);

    // Settings for the journal abbreviations:
    Globals.initializeJournalNames();
    String personalJournalList = prefs.get("personalJournalList");
    // If the preferences name a personal journal list file that cannot be found, the exception is
    // logged and setup continues without it.
    if (personalJournalList != null) {
        try {
            Globals.journalAbbrev.readJournalList(new File(personalJournalList));
        } catch (FileNotFoundException e) {
            LOGGER.info(e);
        }
    }
  }

  public void parse(final InputStream iStream) throws IOException
  {
    // The reader decodes with the platform default charset.
    parse(new InputStreamReader(iStream));
  }

  public void parse(final Reader reader) throws IOException
  {
    // The global setup is repeated on every call and runs before the JabRef parser is built.
    initJabRefSystem();

    final net.sf.jabref.imports.BibtexParser realParser = new net.sf.jabref.imports.BibtexParser(reader);
    entries = realParser.parse().getDatabase().getEntries();

    if(LOGGER.isDebugEnabled())
    {
      for(final BibtexEntry entry : entries) LOGGER.debug("BibtexParser Found entry: "+ entry.getCiteKey());
    }
  }
}
