/*
 * Runs Main end to end on files in a fresh temporary folder, where setUp writes a template with a
 * marked section and a .bib file of five entries plus one string macro. Each test drives Main in
 * one of three ways: through its setters and run(), through main() in this JVM, or through main()
 * in a child JVM. The tests then check the summary's order and entry lines, the backup of an
 * earlier output, and that bad commands or input leave no output file.
 */
package org.velmelor.bibarc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs bibarc's jobs on files made in a temporary folder.
 */
public class MainTest
{
  /**
   * Four entries share 2009 and one is from 2001; miller09's review is empty, and Zhou:2009 spells
   * AUTHOR in capitals and gives its year without braces.
   */
  private static final String BIB =
      "@string{ieee = \"IEEE\"}\n"
      + "@misc{adams09, author = {Adams, A}, title = {D}, year = {2009}, review = {Adams' review.}}\n"
      + "@misc{miller09, author = {Miller, M}, title = {B}, year = {2009}, review = {}}\n"
      + "@misc{old01, author = {Old, O}, title = {Old}, year = {2001}, note = ieee}\n"
      + "@misc{baker09, author = {Baker, B}, title = {C}, year = {2009}}\n"
      + "@article{Zhou:2009, AUTHOR = {Zhou, Z}, title = {A}, year = 2009, abstract = {Zhou's abstract.}}\n";

  /**
   * Only the text between the two marker lines may change; "before" and "after" must come through
   * the run as they are.
   */
  private static final String TEMPLATE = "before\n% BEGIN BIB-ARC\nold section\n% END BIB-ARC\nafter\n";

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  private File template;
  private File bib;
  private File out;

  /**
   * Every test gets the same template and .bib, while out is only named here, so a test can check
   * whether a run created it.
   */
  @Before
  public void setUp() throws IOException
  {
    template = write("template.tex", TEMPLATE);
    bib = write("refs.bib", BIB);
    out = new File(folder.getRoot(), "summary.tex");
  }

  private File write(final String name, final String text) throws IOException
  {
    final File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String read(final File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Always writes to the shared out file; a null localCopyDir is passed by tests that need no
   * local papers.
   */
  private void run(final File templateFile, final File bibtexFile, final File localCopyDir)
  {
    final Main main = new Main();
    main.setTexTemplateFile(templateFile);
    main.setBibtexFile(bibtexFile);
    main.setTexOutputFile(out);
    main.setLocalCopyDir(localCopyDir);
    main.run();
  }

  /** main ends in System.exit, so the whole command runs in a JVM of its own. */
  @Test
  public void writesSummaryAndBacksUpTarget() throws Exception
  {
    // The tests expect Zhou_2009.pdf to count as Zhou:2009's PDF and adams09.ps as a PS copy;
    // baker09 and old01 get no file, and miller09.pdf is left empty.
    final File papers = folder.newFolder("papers");
    Files.write(new File(papers, "Zhou_2009.pdf").toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(papers, "adams09.ps").toPath(), "%!PS".getBytes(StandardCharsets.UTF_8));
    assertTrue(new File(papers, "miller09.pdf").createNewFile());
    // An existing summary.tex makes the run keep the old content as a backup before it writes.
    write("summary.tex", "earlier");

    final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), Main.class.getName(),
        "-src", template.getPath(), "-bib", bib.getPath(), "-out", out.getPath(), "-local", papers.getPath())
        .redirectErrorStream(true).redirectOutput(folder.newFile("log")).start();
    // Exit code 0 means the command succeeded; the child's combined output goes to the log file.
    assertEquals(0, process.waitFor());

    final String summary = read(out);
    assertTrue(summary.startsWith("before\n"));
    assertTrue(summary.endsWith("END BIB-ARC Automatically Generated Section -----\nafter\n"));
    assertFalse(summary.contains("old section"));
    final String[] keys = { "\\section{2009}", "adams09~", "baker09~", "miller09~", "Zhou:2009~", "\\section{2001}", "old01~" };
    // Compares neighbouring pairs, so years run newest first and entries within 2009 run adams09,
    // baker09, miller09, Zhou:2009.
    for(int i = 1; i < keys.length; i++)
    {
      assertTrue(keys[i - 1] + " before " + keys[i], summary.indexOf(keys[i - 1]) < summary.indexOf(keys[i]));
    }
    assertTrue(summary.contains("\\subsection{A}\n{\\bf Author(s):}Zhou, Z\\\\\n{\\bf Bibtex Key:}Zhou:2009~\\cite{Zhou:2009}\\\\\n"
        + "{\\bf Local File:}\\textcolor{green}{PDF} -- {\\bf Abstract:}\\textcolor{green}{Yes} -- {\\bf Review:}\\textcolor{red}{No}\n\n"
        + "\\subsubsection{Abstract}\nZhou's abstract.\n"));
    assertTrue(summary.contains("{\\bf Local File:}\\textcolor{green}{PS} -- {\\bf Abstract:}\\textcolor{red}{No} -- {\\bf Review:}\\textcolor{green}{Yes}\n\n"
        + "\\subsubsection{Review}\nAdams' review.\n"));
    // Splitting with limit -1 yields one more piece than there are matches, so 4 means exactly
    // three red None markers.
    assertEquals(4, summary.split("\\\\textcolor\\{red\\}\\{None\\}", -1).length);

    // Backups are named like summary.tex.<digits>.bak, and exactly one must hold the earlier text.
    final File[] backups = folder.getRoot().listFiles((dir, name) -> name.matches("summary\\.tex\\.\\d+\\.bak"));
    assertEquals(1, backups.length);
    assertEquals("earlier", read(backups[0]));
  }

  @Test
  public void replacesSectionOfEarlierSummary() throws IOException
  {
    run(template, bib, null);
    // Using the first output as the template checks that its generated section is found again and
    // replaced, not nested.
    final File first = write("first.tex", read(out));
    run(first, bib, null);

    final String summary = read(out);
    // Two pieces mean one match: one section and one adams09 entry.
    assertEquals(2, summary.split("BEGIN BIB-ARC", -1).length);
    assertEquals(2, summary.split("adams09~", -1).length);
    assertTrue(summary.startsWith("before\n") && summary.endsWith("-----\nafter\n"));
  }

  @Test
  public void printsUsageAndTouchesNoFile()
  {
    // Asking for help, leaving out -out and passing an unknown option must each print usage.
    final String[][] commands = {
      { "-help", "-src", template.getPath(), "-bib", bib.getPath(), "-out", out.getPath() },
      { "-src", template.getPath(), "-bib", bib.getPath() },
      { "-src", template.getPath(), "-bib", bib.getPath(), "-out", out.getPath(), "-unknown" },
    };
    final PrintStream stdout = System.out;
    for(final String[] command : commands)
    {
      final ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Autoflush makes sure everything main prints lands in the buffer before it is read.
      System.setOut(new PrintStream(printed, true));
      try
      {
        Main.main(command);
      }
      finally
      {
        // Restored in finally so a throwing main cannot leave System.out captured for later tests.
        System.setOut(stdout);
      }
      assertTrue(printed.toString().contains("usage: java org.velmelor.bibarc.Main"));
      assertFalse(out.exists());
    }
  }

  @Test
  public void writesNothingForInvalidInput() throws IOException
  {
    final File empty = write("empty.bib", "");
    // A missing template and an empty .bib must both stop main before it writes.
    Main.main(new String[] { "-src", new File(folder.getRoot(), "missing.tex").getPath(), "-bib", bib.getPath(), "-out", out.getPath() });
    Main.main(new String[] { "-src", template.getPath(), "-bib", empty.getPath(), "-out", out.getPath(), "-local", folder.getRoot().getPath() });
    assertFalse(out.exists());

    // The unterminated entry makes the parser fail, and run must then write nothing.
    run(template, write("bad.bib", "@misc{broken, title = {no end}\n"), folder.getRoot());
    assertFalse(out.exists());
  }
}
