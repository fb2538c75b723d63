/*
 * Stand-in for JabRef 2.x's global state, which no registry serves: language, import formats and
 * journal names play no part in reading a .bib file here, so their set-up does nothing.
 */
package net.sf.jabref;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The global settings that the parser's set-up touches.
 */
public class Globals
{
  public static JabRefPreferences prefs;

  public static final ImportFormatReader importFormatReader = new ImportFormatReader();

  public static final JournalAbbreviations journalAbbrev = new JournalAbbreviations();

  public static void setLanguage(final String language, final String country)
  {
  }

  public static void initializeJournalNames()
  {
  }

  /** The import formats; there are none to reset. */
  public static class ImportFormatReader
  {
    public void resetImportFormats()
    {
    }
  }

  /** The journal abbreviations; a list is only looked for, not read. */
  public static class JournalAbbreviations
  {
    public void readJournalList(final File file) throws FileNotFoundException
    {
      if(!file.isFile()) throw new FileNotFoundException(file.getAbsolutePath());
    }
  }
}
