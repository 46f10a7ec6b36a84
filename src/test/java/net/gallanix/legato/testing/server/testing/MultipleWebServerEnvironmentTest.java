/*
 * Starts two servers from two properties files through startWebServer. Each must serve the example
 * page from its own base URL, under its own context: /example for the first and /second for the
 * second.
 */
package net.gallanix.legato.testing.server.testing;

import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class MultipleWebServerEnvironmentTest extends AbstractMultipleWebServerEnvironmentTest {

  @Test
  public void servesEachApplicationOnItsOwnServer() throws Exception {
    final String first = startWebServer("src/test/config/auto.properties").getBaseUrl() + "/example/index.html";
    final String second = startWebServer("src/test/config/second.properties").getBaseUrl() + "/second/index.html";
    assertTrue(IOUtils.toString(new URL(first), "UTF-8").contains("Hello from the example application"));
    assertTrue(IOUtils.toString(new URL(second), "UTF-8").contains("Hello from the example application"));
  }

}
