package org.velmelor.bibarc;

import edu.utexas.ece.mpc.utils.Invarient;
import edu.utexas.ece.mpc.utils.compare.ComparatorUtil;
import edu.utexas.ece.mpc.utils.compare.NumberComparator;

import java.util.Comparator;

import net.sf.jabref.BibtexEntry;

import org.apache.commons.collections.ComparatorUtils;
import org.apache.log4j.Logger;

/**
 * Compares two entries by the value of one named field, handing the raw field values to a delegate
 * comparator.
 */
public class BibtexEntryComparator implements Comparator<BibtexEntry>
{
  /** Logger. */
  private static final Logger LOGGER = Logger.getLogger(BibtexEntryComparator.class);

  /** Orders by Year, then Author, then Title. */
  public static final Comparator YEAR_AUTHOR_TITLE_ORDER = ComparatorUtil.chain(
      new BibtexEntryComparator("year",NumberComparator.PARSING_DECREASING_ORDER),
      new BibtexEntryComparator("author",ComparatorUtil.nullHighComparator(String.CASE_INSENSITIVE_ORDER)),
      new BibtexEntryComparator("title",ComparatorUtil.nullHighComparator(String.CASE_INSENSITIVE_ORDER))
      );

  /** The field to order by. */
  private final String fieldName;

  /** The underlying delegate which the bibtex entry field values are passed to. */
  private final Comparator delegate;

  /**
   * Default constructor uses the ComparatorUtils.NATURAL_COMPARATOR.
   * @param fieldName the field to order by.
   */
  public BibtexEntryComparator(final String fieldName)
  {
    this(fieldName,ComparatorUtils.NATURAL_COMPARATOR);
  }

  /**
   * Constructor with a user-specified underlying comparator to use.
   * @param fieldName the field to order by.
   * @param delegate the comparator to which the bibtex entry field values are sent.
   */
  public BibtexEntryComparator(final String fieldName, final Comparator delegate)
  {
    Invarient.PublicConstructor.argIsNotNull(fieldName,"fieldName",BibtexEntryComparator.class,LOGGER);

    this.fieldName = fieldName;
    // The delegate is not checked here, so a null delegate only shows up when compare is first
    // called.
    this.delegate = delegate;
  }

  /**
   * Order the entries by applying the delegate comparator to the field values.
   * @param o1 first object.
   * @param o2 second object.
   * @return the delegate's result for the two field values.
   */
  @Override
  public int compare(final BibtexEntry o1, final BibtexEntry o2)
  {
    assert fieldName != null;
    assert delegate != null;

    // A field the entry lacks comes back as null, so the delegate must accept null on either side.
    return delegate.compare(o1.getField(fieldName),o2.getField(fieldName));
  }
}
