/*
 * Runs a Jetty server for tests on one NIO connector bound to the port given at construction. Web
 * applications and servlets are added as context handlers, which can later be found by context
 * path through their servlet context. start and stop read the server's lifecycle state and wait
 * out any transition already under way. They then poll once per second until the target state or a
 * failure is reached, so each returns after the change completes unless the waiting thread is
 * interrupted.
 */
package net.gallanix.legato.testing.server.jetty;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.ServletContext;

import net.gallanix.legato.testing.server.IWebServerEnvironment;

import org.apache.commons.lang.ObjectUtils;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.webapp.WebAppContext;

public class JettyWebServerEnvironment implements IWebServerEnvironment {

  /**
   * Jetty configuration steps applied in this order to each web app: WEB-INF contents, web.xml,
   * then jetty-web.xml.
   */
  private static final String[] DEFAULT_CONFIGURATION_CLASSES = new String[] {
          "org.mortbay.jetty.webapp.WebInfConfiguration",
          "org.mortbay.jetty.webapp.WebXmlConfiguration",
          "org.mortbay.jetty.webapp.JettyWebXmlConfiguration" };

  private final Server server = new Server();

  private final Connector connector;

  public JettyWebServerEnvironment(final int port) {
    super();
    connector = new SelectChannelConnector();
    connector.setPort(port);
    server.setConnectors(new Connector[] { connector });

  }

  public void join() throws Exception {
    server.join();
  }

  /**
   * Already started: no-op. Starting: wait for it. Stopping: wait for the stop to finish, then
   * start again. Otherwise the server is stopped or failed, and a failed server is refused with
   * IllegalStateException.
   */
  public void start() throws IllegalStateException, Exception {
    if (!server.isStarted()) {
      if (server.isStarting()) {
        waitUntilStarted();
      }
      else if (server.isStopping()) {
        waitUntilStopped();
        doStart();
      }
      else {
        if (server.isFailed()) {
          throw new IllegalStateException("Could not start a server which has failed.");
        }
        doStart();
      }
    }
  }

  private void doStart() throws Exception, AssertionError {
    server.start();
    waitUntilStarted();
  }

  private void waitUntilStarted() {
    // The loop ends on started, failed or interruption; after an interruption the method returns
    // without error even though the server may not be started.
    while (!this.server.isFailed() && !this.server.isStarted()) {
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException ignored) {
        // stop waiting when interrupted
        break;
      }
    }
    if (this.server.isFailed()) {
      throw new IllegalStateException("Server has failed.");
    }
  }

  private void waitUntilStopped() {
    while (!this.server.isFailed() && !this.server.isStopped()) {
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException ignored) {
        // stop waiting when interrupted
        break;
      }
    }
    if (this.server.isFailed()) {
      throw new IllegalStateException("Server has failed.");
    }
  }

  /**
   * Works like start in reverse: a starting server is waited for and then stopped, a started one
   * is stopped directly, a stopping one is only waited for, and a failed one is refused with
   * IllegalStateException.
   */
  public void stop() throws Exception {
    if (!this.server.isStopped()) {
      if (this.server.isStarting()) {
        waitUntilStarted();
        doStop();
      }
      else if (this.server.isStarted()) {
        doStop();
      }
      else if (server.isStopping()) {
        waitUntilStopped();
      }
      else {
        if (this.server.isFailed()) {
          throw new IllegalStateException("Could not stop a server which has failed.");
        }
        doStop();
      }
    }
  }

  private void doStop() throws Exception {
    this.server.stop();
    waitUntilStopped();
  }

  public boolean isStarted() {
    return server.isStarted();
  }

  public boolean isStopped() {
    return server.isStopped();
  }

  public void addWebAppContext(final String contextPath, final String location) {
    final WebAppContext webAppContext = new WebAppContext();
    webAppContext.setContextPath(contextPath);
    webAppContext.setConfigurationClasses(DEFAULT_CONFIGURATION_CLASSES);
    webAppContext.setWar(location);
    // Resource path used as the defaults descriptor, which Jetty applies before the application's
    // own web.xml.
    webAppContext.setDefaultsDescriptor("net/gallanix/legato/testing/server/jetty/webapp/webdefault.xml");
    server.addHandler(webAppContext);
  }

  public void addWebAppContext(final String contextPath, final String location, final boolean forwardContext) {
    addWebAppContext(contextPath, location);
  }

  public void addServletWithMapping(final String contextPath, final String servletClassName, final String servletMapping) {
    final ContextHandler contextHandler = new ContextHandler();
    contextHandler.setContextPath(contextPath);
    ServletHandler servletHandler = new ServletHandler();
    servletHandler.addServletWithMapping(servletClassName, servletMapping);
    contextHandler.setHandler(servletHandler);
    server.addHandler(contextHandler);
  }

  public ServletContext getServletContext(final String contextPath) {
    Iterable<Handler> handlers;
    // When getHandlers returns null, the single handler set on the server is scanned instead; a
    // null there fails the instanceof test, and the method returns null.
    if (server.getHandlers() == null) {
      handlers = Collections.singletonList(server.getHandler());
    }
    else {
      handlers = Arrays.asList(server.getHandlers());
    }
    for (Handler handler : handlers) {
      if (handler instanceof ContextHandler) {
        final ContextHandler contextHandler = (ContextHandler) handler;
        // ObjectUtils.equals treats two nulls as equal, and the first handler whose path matches
        // wins; for example, "/test" matches a web app added as "/test" but not "/test/".
        if (ObjectUtils.equals(contextPath, contextHandler.getContextPath())) {
          return contextHandler.getServletContext();
        }
      }
    }
    return null;
  }

  public String getHost() {
    return "127.0.0.1";
  }

  public int getPort() {
    return connector.getPort();
  }

  public String getBaseUrl() {
    return "http://" + getHost() + ':' + getPort();
  }

}
