/*
 * Supplies the base test with the Tomcat factory's instance for the subclass's properties file,
 * using the working directory as the base directory.
 */
package net.gallanix.legato.testing.server.testing;

import java.io.File;

import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;
import net.gallanix.legato.testing.server.tomcat.PropertiesTomcatWebServerEnvironmentFactory;

public abstract class AbstractTomcatWebServerEnvironmentTest extends AbstractWebServerEnvironmentTest {

  @Override
  public IWebServerEnvironmentFactory getWebServerEnvironmentFactory() throws Exception {
    return PropertiesTomcatWebServerEnvironmentFactory.getInstance(new File("."), getPropertiesFileName());
  }

}
