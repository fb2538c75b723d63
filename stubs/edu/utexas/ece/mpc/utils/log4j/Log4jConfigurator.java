/*
 * Stand-in for the edu.utexas.ece.mpc.utils helper library, which no registry serves: hands an XML
 * configuration on to log4j.
 */
package edu.utexas.ece.mpc.utils.log4j;

import java.io.File;

import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configures log4j from an XML file.
 */
public class Log4jConfigurator
{
  /**
   * @param location a file path, or else a classpath resource, of a log4j XML configuration.
   */
  public void setLog4jConfigLocation(final String location)
  {
    if(new File(location).isFile()) DOMConfigurator.configure(location);
    else DOMConfigurator.configure(Log4jConfigurator.class.getClassLoader().getResource(location));
  }
}
