/*
 * Lets one test start several servers, each from its own properties file relative to the working
 * directory. Each server that starts is recorded, and after the test every recorded server that
 * still reports started is stopped.
 */
package net.gallanix.legato.testing.server.testing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gallanix.legato.testing.server.IWebServerEnvironment;
import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;
import net.gallanix.legato.testing.server.jetty.PropertiesJettyWebServerEnvironmentFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Assert;

public abstract class AbstractMultipleWebServerEnvironmentTest {

  protected final Log log = LogFactory.getLog(getClass());

  protected List<IWebServerEnvironment> webServers = new ArrayList<IWebServerEnvironment>();

  /**
   * Stops all started web servers.
   */
  @After
  public void stopWebServers() throws IOException, Exception {
    log.debug("Stopping web servers begin...");
    for (IWebServerEnvironment server : webServers) {
      stopWebServer(server);
    }
    log.debug("Stopping web servers end.");
  }

  protected IWebServerEnvironment startWebServer(final String propertiesFilePath) throws IOException, Exception {
    IWebServerEnvironmentFactory factory = PropertiesJettyWebServerEnvironmentFactory.getInstance(new File("."), propertiesFilePath);
    IWebServerEnvironment webServerEnvironment = factory.createWebServerEnvironment();
    webServerEnvironment.start();
    // A start that returns without the server running, for example after an interrupted wait,
    // fails here before the server is recorded.
    Assert.assertTrue(webServerEnvironment.isStarted());
    webServers.add(webServerEnvironment);
    return webServerEnvironment;
  }

  protected void stopWebServer(IWebServerEnvironment server) throws IOException, Exception {
    // Skips null entries and servers that are already stopped or were never started.
    if (server != null && server.isStarted()) {
      server.stop();
    }
  }

}
