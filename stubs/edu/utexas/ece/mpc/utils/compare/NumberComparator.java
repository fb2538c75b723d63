/*
 * Stand-in for the edu.utexas.ece.mpc.utils helper library, which no registry serves: orders values
 * by the numbers they parse to.
 */
package edu.utexas.ece.mpc.utils.compare;

import java.util.Comparator;

import org.apache.commons.collections.ComparatorUtils;

/**
 * Compares values as parsed numbers. Values that are not numbers, null among them, come after every
 * number, in their natural order with null last.
 */
public class NumberComparator implements Comparator
{
  /** Larger numbers first. */
  public static final Comparator PARSING_DECREASING_ORDER = new NumberComparator();

  private static final Comparator DECREASING_NUMBER_ORDER = ComparatorUtils.nullHighComparator(ComparatorUtils.reversedComparator(ComparatorUtils.NATURAL_COMPARATOR));

  private static final Comparator OTHER_ORDER = ComparatorUtils.nullHighComparator(ComparatorUtils.NATURAL_COMPARATOR);

  @Override
  public int compare(final Object o1, final Object o2)
  {
    final Double number1 = parse(o1);
    final Double number2 = parse(o2);
    if(number1 == null && number2 == null) return OTHER_ORDER.compare(o1, o2);
    return DECREASING_NUMBER_ORDER.compare(number1, number2);
  }

  private static Double parse(final Object value)
  {
    try
    {
      return value == null ? null : Double.valueOf(value.toString().trim());
    }
    catch(final NumberFormatException e)
    {
      return null;
    }
  }
}
