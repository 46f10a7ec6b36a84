/*
 * Test that blocks on join, keeping the server started by the base setup running until it stops.
 */
package net.gallanix.legato.testing.server.testing;

import org.junit.Test;

public abstract class AbstractJettyRunWebServerEnvironment extends AbstractJettyWebServerEnvironmentTest {

  @Test
  public void run() throws Exception {
    this.webServerEnvironment.join();
  }

}
