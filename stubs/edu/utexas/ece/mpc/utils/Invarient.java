/*
 * Stand-in for the edu.utexas.ece.mpc.utils helper library, which no registry serves: argument
 * checks that throw on a null argument.
 */
package edu.utexas.ece.mpc.utils;

import org.apache.log4j.Logger;

/**
 * Argument checks, grouped by where they are called from.
 */
public class Invarient
{
  private static void requireNotNull(final Object arg, final String argName, final String where, final Logger logger)
  {
    if(arg != null) return;
    final String message = "Argument ["+argName+"] of "+where+" must not be null.";
    if(logger != null) logger.error(message);
    throw new IllegalArgumentException(message);
  }

  /** Checks for public constructors. */
  public static class PublicConstructor
  {
    public static void argIsNotNull(final Object arg, final String argName, final Class clazz, final Logger logger)
    {
      requireNotNull(arg, argName, clazz.getName()+" constructor", logger);
    }
  }

  /** Checks for public methods. */
  public static class PublicMethod
  {
    public static void argIsNotNull(final Object arg, final String argName, final String methodName, final Class clazz, final Logger logger)
    {
      requireNotNull(arg, argName, clazz.getName()+"."+methodName, logger);
    }
  }

  /** Checks for internal methods, which log nothing. */
  public static class InternalMethod
  {
    public static void argIsNotNull(final Object arg, final String argName, final String methodName, final Class clazz)
    {
      requireNotNull(arg, argName, clazz.getName()+"."+methodName, null);
    }
  }
}
