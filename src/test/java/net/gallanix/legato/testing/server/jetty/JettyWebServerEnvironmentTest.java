/*
 * Runs the shared contract tests against Jetty. Environments are built directly on the given port.
 * The factory comes from a properties file named relative to baseDir, so the file-based contract
 * tests exercise the Jetty factory.
 */
package net.gallanix.legato.testing.server.jetty;

import java.io.File;
import java.io.IOException;

import net.gallanix.legato.testing.server.AbstractWebServerEnvironmentContractTest;
import net.gallanix.legato.testing.server.IWebServerEnvironment;
import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;

public class JettyWebServerEnvironmentTest extends AbstractWebServerEnvironmentContractTest {

  @Override
  protected IWebServerEnvironment createWebServerEnvironment(final int port) {
    return new JettyWebServerEnvironment(port);
  }

  @Override
  protected IWebServerEnvironmentFactory getInstance(final File baseDir, final String propertiesFileName) throws IOException {
    return PropertiesJettyWebServerEnvironmentFactory.getInstance(baseDir, propertiesFileName);
  }

}
