/*
 * Runs the shared contract tests against Tomcat. It adds one test for the three-argument
 * addWebAppContext, whose flag sets Tomcat's cross-context switch on the deployed application.
 */
package net.gallanix.legato.testing.server.tomcat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;

import net.gallanix.legato.testing.server.AbstractWebServerEnvironmentContractTest;
import net.gallanix.legato.testing.server.IWebServerEnvironment;
import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;
import net.gallanix.legato.testing.server.PortFinder;

import org.junit.Test;

public class TomcatWebServerEnvironmentTest extends AbstractWebServerEnvironmentContractTest {

  @Override
  protected IWebServerEnvironment createWebServerEnvironment(final int port) {
    return new TomcatWebServerEnvironment(port);
  }

  @Override
  protected IWebServerEnvironmentFactory getInstance(final File baseDir, final String propertiesFileName) throws IOException {
    return PropertiesTomcatWebServerEnvironmentFactory.getInstance(baseDir, propertiesFileName);
  }

  @Test
  public void forwardContextOpensTheOtherContexts() throws Exception {
    // Built locally rather than in the shared field, so the @After stop does not see it and the
    // finally block below must stop it.
    final IWebServerEnvironment environment = createWebServerEnvironment(PortFinder.findFreePort("127.0.0.1"));
    environment.addWebAppContext("/forwarding", "src/test/webapp", true);
    environment.addWebAppContext("/closed", "src/test/webapp");
    environment.start();
    try {
      // Under the servlet API, getContext gives another context only when the caller has
      // cross-context on. So /forwarding must see /closed, while /closed must get null for
      // /forwarding.
      assertNotNull(environment.getServletContext("/forwarding").getContext("/closed"));
      assertNull(environment.getServletContext("/closed").getContext("/forwarding"));
    }
    finally {
      environment.stop();
    }
  }

}
