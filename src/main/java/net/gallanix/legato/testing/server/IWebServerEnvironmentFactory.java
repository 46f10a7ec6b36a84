/*
 * Produces a web server environment; the test bases shown start it themselves.
 */
package net.gallanix.legato.testing.server;

public interface IWebServerEnvironmentFactory {

  public IWebServerEnvironment createWebServerEnvironment();

}
