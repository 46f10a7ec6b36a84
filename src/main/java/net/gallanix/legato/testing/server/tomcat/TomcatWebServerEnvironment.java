package net.gallanix.legato.testing.server.tomcat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;

import net.gallanix.legato.testing.server.IWebServerEnvironment;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;

/**
 * Embedded Tomcat environment with a single connector on the given port. Tomcat's work files go to
 * a temporary folder. getHost always reports 127.0.0.1.
 */
public class TomcatWebServerEnvironment implements IWebServerEnvironment {

  private final Tomcat tomcat = new Tomcat();

  private final int port;

  /**
   * Each instance gets its own temporary base folder. A failure to create it is rethrown
   * unchecked, so the constructor declares no IOException.
   */
  public TomcatWebServerEnvironment(final int port) {
    super();
    this.port = port;
    try {
      final Path baseDir = Files.createTempDirectory("tomcat");
      // A war is unpacked into the host's application folder, which Tomcat does not create.
      Files.createDirectory(baseDir.resolve("webapps"));
      tomcat.setBaseDir(baseDir.toString());
    }
    catch (IOException ioex) {
      throw new IllegalStateException(ioex);
    }
    tomcat.setPort(port);
    // The port is bound on start and released on stop, so a stopped server does not hold it.
    tomcat.getConnector().setProperty("bindOnInit", "false");
  }

  /**
   * Waits until the server is stopped.
   */
  public synchronized void join() throws InterruptedException {
    // Loops to survive spurious wake-ups. Returns at once if the server was never started. wait
    // releases the monitor that stop takes to notify.
    while (isStarted()) {
      wait();
    }
  }

  public void start() throws Exception {
    if (!isStarted()) {
      tomcat.start();
    }
  }

  public void stop() throws Exception {
    if (!isStopped()) {
      tomcat.stop();
    }
    // Notifies even when the server was already stopped. This comes after tomcat.stop, so woken
    // joiners see a state other than STARTED and return.
    synchronized (this) {
      notifyAll();
    }
  }

  public boolean isStarted() {
    return tomcat.getServer().getState() == LifecycleState.STARTED;
  }

  public boolean isStopped() {
    final LifecycleState state = tomcat.getServer().getState();
    // NEW counts as stopped, so a server that was never started reports stopped. Transitional
    // states such as STARTING count as neither started nor stopped.
    return state == LifecycleState.NEW || state == LifecycleState.STOPPED;
  }

  public void addWebAppContext(final String contextPath, final String location) {
    addWebAppContext(contextPath, location, false);
  }

  /**
   * Deploys the folder or war with Tomcat's defaults and its own WEB-INF/web.xml. forwardContext
   * lets the application forward to and include from the other contexts of the server.
   */
  public void addWebAppContext(final String contextPath, final String location, final boolean forwardContext) {
    final Context context = tomcat.addWebapp(contextPath, new File(location).getAbsolutePath());
    context.setCrossContext(forwardContext);
  }

  public void addServletWithMapping(final String contextPath, final String servletClassName, final String servletMapping) {
    // The context has no document folder. The servlet is registered under its class name, and the
    // mapping refers to that name.
    final Context context = tomcat.addContext(contextPath, null);
    Tomcat.addServlet(context, servletClassName, servletClassName);
    context.addServletMappingDecoded(servletMapping, servletClassName);
  }

  public ServletContext getServletContext(final String contextPath) {
    // Looks the context up by its path. An unknown path gives null.
    final Context context = (Context) tomcat.getHost().findChild(contextPath);
    return context == null ? null : context.getServletContext();
  }

  public String getHost() {
    return "127.0.0.1";
  }

  public int getPort() {
    return port;
  }

  public String getBaseUrl() {
    return "http://" + getHost() + ':' + getPort();
  }

}
