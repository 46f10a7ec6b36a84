/*
 * Supplies the base test with a Jetty factory built from the subclass's properties file, resolved
 * against the working directory, so each test runs against a newly created and started Jetty
 * server.
 */
package net.gallanix.legato.testing.server.testing;

import java.io.File;

import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;
import net.gallanix.legato.testing.server.jetty.PropertiesJettyWebServerEnvironmentFactory;

public abstract class AbstractJettyWebServerEnvironmentTest extends AbstractWebServerEnvironmentTest {

  @Override
  public IWebServerEnvironmentFactory getWebServerEnvironmentFactory() throws Exception {
    return PropertiesJettyWebServerEnvironmentFactory.getInstance(new File("."), getPropertiesFileName());
  }

}
