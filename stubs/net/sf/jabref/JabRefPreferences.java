/*
 * Stand-in for JabRef 2.x's preferences, which no registry serves: bibarc stores no settings, so
 * every key reads as unset.
 */
package net.sf.jabref;

/**
 * The one set of preferences.
 */
public class JabRefPreferences
{
  private static final JabRefPreferences INSTANCE = new JabRefPreferences();

  public static JabRefPreferences getInstance()
  {
    return INSTANCE;
  }

  /**
   * @param key the setting's name.
   * @return the setting, or null when the key has none; here no key has one.
   */
  public String get(final String key)
  {
    return null;
  }
}
