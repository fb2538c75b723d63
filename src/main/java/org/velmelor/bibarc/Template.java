package org.velmelor.bibarc;

/**
 * Holds the template text before the generated section and the text after it; TemplateParser fills
 * both and prints them around the summary.
 */
public class Template
{
  private String foreward;
  private String afterward;

  public String getForeward()
  {
    return foreward;
  }
  public void setForeward(final String foreward)
  {
    this.foreward = foreward;
  }
  public String getAfterward()
  {
    return afterward;
  }
  public void setAfterward(final String afterward)
  {
    this.afterward = afterward;
  }
}
