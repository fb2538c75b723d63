/*
 * Command-line entry point that turns a BibTeX file and a LaTeX template into a generated LaTeX
 * summary. main checks the src, bib, out and optional local arguments and backs up a non-empty
 * existing output file. It then fills a Main instance through its setters and calls run. run
 * parses the bibliography and the template, and groups the entries into sections keyed by their
 * year value. It orders those sections with the decreasing number comparator and sorts each
 * section by year, author and title. Finally the template parser writes the sections between the
 * template's preserved text.
 */
package org.velmelor.bibarc;

import edu.utexas.ece.mpc.utils.compare.NumberComparator;
import edu.utexas.ece.mpc.utils.log4j.Log4jConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sf.jabref.BibtexEntry;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.collections.Transformer;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class Main implements Runnable
{
  private static final Logger LOGGER = Logger.getLogger(Main.class);

  /**
   * Option names; src, bib and out are required by isCliConsistent, while local falls back to the
   * working directory.
   */
  private static final String CLI_ARG_SOURCE_FILE = "src";
  private static final String CLI_ARG_BIBTEX_FILE = "bib";
  private static final String CLI_ARG_TARGET_FILE = "out";
  private static final String CLI_ARG_REVIEWS_LOCAL_COPY = "local";

  /**
   * Inputs for run, set through the setters before it is called; run passes them straight to
   * stream constructors and the template parser.
   */
  private File texTemplateFile;
  private File bibtexFile;
  private File texOutputFile;
  private File localCopyDir;

  public static Options getCliOptions()
  {
    final Options options = new Options();
    // The help option takes no argument; its presence alone makes main print usage and stop.
    options.addOption(new Option("help", "print this message"));
    options.addOption(new Option(CLI_ARG_SOURCE_FILE, true, "template file"));
    options.addOption(new Option(CLI_ARG_BIBTEX_FILE, true, "bibtex file"));
    options.addOption(new Option(CLI_ARG_TARGET_FILE, true, "target file"));
    options.addOption(new Option(CLI_ARG_REVIEWS_LOCAL_COPY, true, "directory of PDF/PS files"));

    return options;
  }

  /**
   * True only when src, bib and out each received a value; local is not checked here.
   */
  private static boolean isCliConsistent(final CommandLine cmd)
  {
    return  cmd.getOptionValue(CLI_ARG_SOURCE_FILE) != null &&
            cmd.getOptionValue(CLI_ARG_BIBTEX_FILE) != null &&
            cmd.getOptionValue(CLI_ARG_TARGET_FILE) != null;
  }

  private static void printUsage()
  {
    final HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp("java "+Main.class.getName(), getCliOptions() );
  }

  public static void main(final String[] args)
  {
    // Force log4j configuration.
    new Log4jConfigurator().setLog4jConfigLocation("log4j.xml");

    final Options options = getCliOptions();
    CommandLineParser parser = new GnuParser();
    // A parse failure leaves cmd null, which the check below treats the same as missing arguments.
    CommandLine cmd = null;
    try {
      cmd = parser.parse(options, args);
    }
    catch (ParseException e) {
      LOGGER.info(e);
      cmd = null;
    }

    if(cmd == null || cmd.hasOption("help") || !isCliConsistent(cmd))
    {
      LOGGER.info("Command line options are not consistent.");
      printUsage();
      return;
    }

    final File texTemplateFile = new File(cmd.getOptionValue(CLI_ARG_SOURCE_FILE));
    final File bibtexFile = new File(cmd.getOptionValue(CLI_ARG_BIBTEX_FILE));
    final File texOutputFile = new File(cmd.getOptionValue(CLI_ARG_TARGET_FILE));
    // Without a local option the current working directory "." is used.
    final File localCopyDir = new File(cmd.getOptionValue(CLI_ARG_REVIEWS_LOCAL_COPY, "."));
    // The template must exist, be non-empty and be a regular file; otherwise main logs and returns
    // before anything is written.
    if(!(texTemplateFile.exists() && texTemplateFile.length() != 0 && texTemplateFile.isFile()))
    {
      LOGGER.fatal("Source file ["+texTemplateFile.getAbsolutePath()+"] is not valid.  This file must be a regular file with actual content.");
      return;
    }
    if(!(bibtexFile.exists() && bibtexFile.length() != 0 && bibtexFile.isFile()))
    {
      LOGGER.fatal("Bibtex file ["+bibtexFile.getAbsolutePath()+"] is not valid.  This file must be a regular file with actual content.");
      return;
    }
    // A non-empty existing output file is renamed to its path plus the current milliseconds and
    // ".bak", e.g. summary.tex.123456789.bak, so the new summary does not replace it; an empty
    // existing file is simply overwritten.
    if(texOutputFile.exists() && (texOutputFile.length() > 0))
    {
      final File backupTargetFile = new File(texOutputFile.getAbsolutePath()+"."+System.currentTimeMillis()+".bak");
      LOGGER.info("Found exisiting file in the way of target file ["+texOutputFile.getAbsolutePath()+"].  Backing up to ["+backupTargetFile.getAbsolutePath()+"].");
      texOutputFile.renameTo(backupTargetFile);
    }
    // An invalid local directory is only logged; execution continues, and the associated-file
    // lookups then run against that path.
    if(!(localCopyDir.exists() && localCopyDir.isDirectory()))
    {
      LOGGER.fatal("Local copy directory ["+localCopyDir.getAbsolutePath()+"] is not valid, it must be an existing directory.");
    }

    final Main main = new Main();
    main.setTexTemplateFile(texTemplateFile);
    main.setBibtexFile(bibtexFile);
    main.setTexOutputFile(texOutputFile);
    main.setLocalCopyDir(localCopyDir);

    LOGGER.info("Arguments parsed, starting job");

    main.run();

    LOGGER.info("Exiting...");
    // Exit status is 0 whenever run returns, including when run logged an I/O failure and stopped
    // early.
    System.exit(0);
  }

  public File getTexTemplateFile()
  {
    return texTemplateFile;
  }
  public void setTexTemplateFile(final File texTemplateFile)
  {
    this.texTemplateFile = texTemplateFile;
  }

  public File getBibtexFile()
  {
    return bibtexFile;
  }
  public void setBibtexFile(final File bibtexFile)
  {
    this.bibtexFile = bibtexFile;
  }

  public File getTexOutputFile()
  {
    return texOutputFile;
  }
  public void setTexOutputFile(final File texOutputFile)
  {
    this.texOutputFile = texOutputFile;
  }

  public File getLocalCopyDir()
  {
    return localCopyDir;
  }
  public void setLocalCopyDir(final File localCopyDir)
  {
    this.localCopyDir = localCopyDir;
  }

  @Override
  public void run()
  {
    // The template parser needs the local directory before writing, because each entry's PDF/PS
    // check resolves against it.
    final BibtexParser bibtexParser = new BibtexParser();
    final TemplateParser templateParser = new TemplateParser();
    templateParser.setLocalCopyDir(localCopyDir);
    InputStream bibStream = null;
    InputStream texStream = null;
    // Both parses share one try: if the bibliography fails, the template is never read and run
    // returns. The finally block closes whichever streams were opened, and closeQuietly skips the
    // null ones.
    try
    {
      bibStream = new FileInputStream(bibtexFile);
      bibtexParser.parse(bibStream);
      texStream = new FileInputStream(texTemplateFile);
      templateParser.parse(texStream);
    }
    catch(IOException e)
    {
      LOGGER.fatal(e);
      return;
    }
    finally
    {
      IOUtils.closeQuietly(bibStream);
      IOUtils.closeQuietly(texStream);
    }

    // Section keys are each entry's year string, or null when it has none. Sections are ordered by
    // the parsing decreasing number comparator, and entries within a section by the
    // year/author/title chain.
    final SortedMap<String,Collection<BibtexEntry>> entriesBySection =
      createSortedMultiMap( bibtexParser.getEntries(), BibtexEntryTransformer.TO_YEAR_DEFAULT_NULL,
          NumberComparator.PARSING_DECREASING_ORDER, BibtexEntryComparator.YEAR_AUTHOR_TITLE_ORDER );

    OutputStream oStream = null;
    try {
      // FileOutputStream creates or truncates the target. writeSummary already closes this stream,
      // so the close in finally is a quiet second close.
      oStream = new FileOutputStream(texOutputFile);
      templateParser.writeSummary(oStream, entriesBySection);
    }
    catch (IOException e) {
      LOGGER.fatal(e);
      return;
    }
    finally {
      IOUtils.closeQuietly(oStream);
    }
    LOGGER.info("File complete.");
  }

  /**
   * Groups entries by the transformer's section name, then sorts each group. Example: entries
   * A(2009), B(2010), C(2009) give 2009 -> [A, C] and 2010 -> [B]; sectionOrder fixes the key
   * order and entryOrder the order inside each list. An empty input gives an empty map.
   */
  protected static SortedMap<String,Collection<BibtexEntry>> createSortedMultiMap(final Collection<BibtexEntry> unsortedEntries, final Transformer sectionNameTransformer,
      final Comparator sectionOrder, final Comparator entryOrder)
  {
    // The TreeMap uses sectionOrder for key equality as well as ordering, so two names the
    // comparator calls equal share one section.
    final SortedMap<String,Collection<BibtexEntry>> entriesBySection = new TreeMap(sectionOrder);
    for(final BibtexEntry entry : unsortedEntries)
    {
      // The transformer's result is cast to String; the year transformer returns the raw field
      // value or its null default.
      final String section = (String)sectionNameTransformer.transform(entry);
      Collection<BibtexEntry> sectionEntries = entriesBySection.get(section);
      if(sectionEntries == null)
      {
        // Initial capacity 1; the list grows as entries are added, and is sorted by entryOrder
        // once all are in.
        sectionEntries = new ArrayList<BibtexEntry>(1);
        entriesBySection.put(section, sectionEntries);
      }
      sectionEntries.add(entry);
    }
    for(final Collection<BibtexEntry> sectionEntries : entriesBySection.values())
    {
      // The cast holds because every section list is created as an ArrayList above.
      Collections.sort((List<BibtexEntry>)sectionEntries, entryOrder);
    }
    return entriesBySection;
  }
}
