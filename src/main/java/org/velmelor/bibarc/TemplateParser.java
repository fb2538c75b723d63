/*
 * Splits a LaTeX template around a generated region and writes a fresh region in its place. parse
 * keeps everything before a line containing "BEGIN BIB-ARC" as the foreword. It skips lines up to
 * one containing "END BIB-ARC" and keeps the rest as the afterword, all in a new Template.
 * writeSummary prints the foreword, new BEGIN/END marker lines enclosing one section per map key
 * and one subsection per entry, then the afterword. Because the written markers contain those same
 * strings, one run's output can serve as the next run's template. Entry status checks look in
 * localCopyDir for files named after the cite key.
 */
package org.velmelor.bibarc;

import edu.utexas.ece.mpc.utils.Invarient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collection;
import java.util.Map;

import net.sf.jabref.BibtexEntry;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class TemplateParser
{
  /** Logger. */
  private static final Logger LOGGER = Logger.getLogger(TemplateParser.class);

  /**
   * Replaced by each parse call; writeSummary dereferences it, so parse must run first.
   */
  private Template template;

  /**
   * Directory searched for <citekey>.pdf and <citekey>.ps. If it is null, File resolves those
   * names against the working directory.
   */
  private File localCopyDir;

  public Template getTemplate()
  {
    return template;
  }
  public void setTemplate(final Template template)
  {
    this.template = template;
  }

  public File getLocalCopyDir()
  {
    return localCopyDir;
  }
  public void setLocalCopyDir(final File localCopyDir)
  {
    this.localCopyDir = localCopyDir;
  }

  public void parse(InputStream iStream) throws IOException
  {
    parse(new InputStreamReader(iStream));
  }

  public void parse(Reader reader) throws IOException
  {
    Invarient.PublicMethod.argIsNotNull(reader,"reader","parseTemplate",TemplateParser.class,LOGGER);

    final BufferedReader bufReader = new BufferedReader(reader);
    String line;
    template = new Template();

    StringBuffer buf = new StringBuffer(100);
    // The BEGIN marker line is consumed and dropped, and every kept line ends with "\n". Without a
    // marker the whole template becomes the foreword and the afterword stays empty.
    while( (line = bufReader.readLine()) != null && ! line.contains("BEGIN BIB-ARC") )
    {
      buf.append(line).append("\n");
    }
    template.setForeward(buf.toString());

    // Skip the previously generated section.
    while( (line = bufReader.readLine()) != null && ! line.contains("END BIB-ARC") )
    {
    }

    // The END marker line was consumed by the skip loop, so the afterword starts on the line after
    // it; a missing END marker leaves it empty.
    buf = new StringBuffer(100);
    while( (line = bufReader.readLine()) != null )
    {
      buf.append(line).append("\n");
    }
    template.setAfterward(buf.toString());
  }

  /**
   * Closing the PrintWriter also closes oStream. parse must have run first so that template is
   * set.
   * @throws IOException when the summary could not be written in full.
   */
  public void writeSummary(final OutputStream oStream, final Map<String,Collection<BibtexEntry>> bibtexEntriesBySection) throws IOException
  {
    PrintWriter out = null;
    try
    {
      out = new PrintWriter(oStream);
      writeSummary(out,bibtexEntriesBySection);
      out.flush();
      // PrintWriter swallows IOExceptions, so checkError after flush is how a write failure
      // surfaces here.
      if(out.checkError()) throw new IOException("Failed writing the summary.");
    }
    finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Sections appear in the map's iteration order, so passing the SortedMap from
   * createSortedMultiMap controls their order. A null section key prints as \section{null}.
   */
  public void writeSummary(final PrintWriter out, final Map<String,Collection<BibtexEntry>> bibtexEntriesBySection)
  {
    out.print(template.getForeward());
    out.print("% ----- BEGIN BIB-ARC Automatically Generated Section -----\n");
    for(final Map.Entry<String, Collection<BibtexEntry>> mapEntry : bibtexEntriesBySection.entrySet())
    {
      final String section = mapEntry.getKey();
      LOGGER.debug("Writing section ["+section+"]");
      out.print("\\section{");
      out.print(section);
      out.print("}\n");
      for(final BibtexEntry entry : mapEntry.getValue()) writeBibtexEntry(out,entry);
    }
    out.print("\n% ----- END BIB-ARC Automatically Generated Section -----\n");
    out.print(template.getAfterward());
  }

  private void writeBibtexEntry(final PrintWriter out, final BibtexEntry entry)
  {
    Invarient.InternalMethod.argIsNotNull(out,"out","writeBibtexEntry",TemplateParser.class);
    Invarient.InternalMethod.argIsNotNull(entry,"entry","writeBibtexEntry",TemplateParser.class);

    // Both file flags depend on localCopyDir and the cite key, through getAssociatedFile.
    final boolean pdfExists = associatedFileExists(entry, "pdf");
    final boolean psExists = associatedFileExists(entry, "ps");
    final String reviewText = (String) entry.getField("review");
    // A review counts only when it is non-empty, while an abstract counts whenever the field is
    // present, even when empty.
    final boolean reviewExists = reviewText != null && reviewText.length() > 0;
    final String abstractText = (String) entry.getField("abstract");
    final boolean abstractExists = abstractText != null;

    // A missing title or author prints as "null", through string concatenation here and
    // print(Object) below.
    out.println("\\subsection{"+entry.getField("title")+"}");

    out.print("{\\bf Author(s):}");
    out.print(entry.getField("author"));
    out.println("\\\\");

    out.print("{\\bf Bibtex Key:}");
    // The cite key is printed both as plain text and inside \cite, so it also appears in the
    // bibliography.
    out.print(entry.getCiteKey()+"~\\cite{"+entry.getCiteKey()+"}");
    out.println("\\\\");

    out.print("{\\bf Local File:}");
    // When both files exist, PDF and PS are printed back to back.
    if(pdfExists) out.print("\\textcolor{green}{PDF}");
    if(psExists) out.print("\\textcolor{green}{PS}");
    if(!pdfExists && !psExists) out.print("\\textcolor{red}{None}");
    out.print(" -- ");

    out.print("{\\bf Abstract:}");
    if(abstractExists) out.print("\\textcolor{green}{Yes}");
    else out.print("\\textcolor{red}{No}");
    out.print(" -- ");
    out.print("{\\bf Review:}");
    if(reviewExists) out.print("\\textcolor{green}{Yes}");
    else out.print("\\textcolor{red}{No}");

    // Two line ends close the status line and leave a blank line, so LaTeX starts a new paragraph.
    out.println();
    out.println();
    if(abstractExists)
    {
      out.println("\\subsubsection{Abstract}");
      out.println(abstractText);
      out.println();
    }
    if(reviewExists) {
      out.println("\\subsubsection{Review}");
      out.println(reviewText);
      out.println();
    }
    out.println();
  }

  private boolean associatedFileExists(BibtexEntry entry, String ext)
  {
    return doesFileExist(getAssociatedFile(entry, ext));
  }

  private boolean doesFileExist(File localCopyFile)
  {
    // A zero-length file counts as missing.
    return localCopyFile.exists() && localCopyFile.length() != 0;
  }

  private File getAssociatedFile(BibtexEntry entry, String ext)
  {
    // Colons in the key become underscores, e.g. key "smith:2004" is looked for as smith_2004.pdf
    // and smith_2004.ps.
    final String root = entry.getCiteKey().replaceAll("\\:", "_");
    return new File(localCopyDir, root + "."+ext);
  }

}
