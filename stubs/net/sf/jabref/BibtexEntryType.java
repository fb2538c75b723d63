/*
 * Stand-in for JabRef 2.x's entry types, which no registry serves: bibarc reads every entry type
 * alike, so there are no custom types to load.
 */
package net.sf.jabref;

/**
 * Entry types; only the loading of custom types, which has nothing to do here.
 */
public class BibtexEntryType
{
  public static void loadCustomEntryTypes(final JabRefPreferences prefs)
  {
  }
}
