/*
 * Names the auto properties file for the Tomcat base test class. It expects the environment that
 * class provides to serve the example application's page at /example/.
 */
package net.gallanix.legato.testing.server.testing;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class TomcatWebServerEnvironmentBaseTest extends AbstractTomcatWebServerEnvironmentTest {

  @Override
  public String getPropertiesFileName() {
    return "src/test/config/auto.properties";
  }

  @Test
  public void servesTheApplicationPage() throws Exception {
    assertTrue(IOUtils.toString(new URL(webServerEnvironment.getBaseUrl() + "/example/"), "UTF-8").contains("Hello from the example application"));
  }

}
