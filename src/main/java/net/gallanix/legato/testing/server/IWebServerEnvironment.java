/*
 * Contract for an embedded test web server. It gives the server's address (host, port, base URL),
 * controls its lifecycle and reports its state, registers web applications and servlets under
 * context paths, and looks up a servlet context by path.
 */
package net.gallanix.legato.testing.server;

import javax.servlet.ServletContext;

public interface IWebServerEnvironment {

  public String getHost();

  public int getPort();

  public String getBaseUrl();

  public boolean isStarted();

  public boolean isStopped();

  public void start() throws Exception;

  public void stop() throws Exception;

  public void join() throws Exception;

  public void addWebAppContext(String contextPath, String location);

  public void addWebAppContext(String contextPath, String location, boolean forwardContext);

  public void addServletWithMapping(String contextPath, String servletClassName, String servletMapping);

  public ServletContext getServletContext(final String contextPath);

}
