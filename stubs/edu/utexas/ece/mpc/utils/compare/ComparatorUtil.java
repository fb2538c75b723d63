/*
 * Stand-in for the edu.utexas.ece.mpc.utils helper library, which no registry serves: hands on to
 * commons-collections' comparators.
 */
package edu.utexas.ece.mpc.utils.compare;

import java.util.Comparator;

import org.apache.commons.collections.ComparatorUtils;

/**
 * Builds comparators out of others.
 */
public class ComparatorUtil
{
  /** @return a comparator giving the first non-zero result of the given ones, in turn. */
  public static Comparator chain(final Comparator... comparators)
  {
    return ComparatorUtils.chainedComparator(comparators);
  }

  /** @return a comparator putting null after every value and handing the rest to the delegate. */
  public static Comparator nullHighComparator(final Comparator delegate)
  {
    return ComparatorUtils.nullHighComparator(delegate);
  }
}
