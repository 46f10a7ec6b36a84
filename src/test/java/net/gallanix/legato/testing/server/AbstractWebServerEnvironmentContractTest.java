/*
 * Contract tests that run once for each server type. A subclass supplies how to build an
 * environment directly on a port and how to get that server's properties factory, and every test
 * here uses those two hooks. A test keeps the environment it builds in the shared field, and the
 * @After method stops it, so a failing assertion still shuts the server down. The tests cover
 * reading a properties file, serving a web application folder and an added servlet, and the start,
 * stop and join life cycle.
 */
package net.gallanix.legato.testing.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What every IWebServerEnvironment and its properties factory must do; one subclass a server.
 */
public abstract class AbstractWebServerEnvironmentContractTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Stays null in the factory-only tests, which is why stop checks for null.
   */
  private IWebServerEnvironment environment;

  protected abstract IWebServerEnvironment createWebServerEnvironment(int port);

  protected abstract IWebServerEnvironmentFactory getInstance(File baseDir, String propertiesFileName) throws IOException;

  @After
  public void stop() throws Exception {
    if (environment != null) {
      environment.stop();
    }
  }

  /**
   * Reads the body at path as UTF-8 text; path is appended as is to getBaseUrl, e.g.
   * /ctx/page.html.
   */
  private String get(final String path) throws IOException {
    return IOUtils.toString(new URL(environment.getBaseUrl() + path), "UTF-8");
  }

  private void startNewEnvironment() {
    environment = createWebServerEnvironment(PortFinder.findFreePort("127.0.0.1"));
  }

  @Test
  public void factoryReadsPropertiesFileAndServesItsApplication() throws Exception {
    final File home = folder.newFolder("home");
    FileUtils.writeStringToFile(new File(home, "page.html"), "static page", "UTF-8");
    // webapp.home refers to ${baseDir}, which must resolve to the folder passed to getInstance, so
    // home lands on the temporary home folder written above.
    FileUtils.writeStringToFile(folder.newFile("server.properties"), "webapp.port=auto\nwebapp.context=ctx\nwebapp.home=${baseDir}/home\n", "UTF-8");
    environment = getInstance(folder.getRoot(), "server.properties").createWebServerEnvironment();
    // The factory must also publish the resolved home as a system property; canonical paths keep
    // differences in how the temporary folder is spelled from failing the comparison.
    assertEquals(home.getCanonicalPath(), System.getProperty("webapp.home"));
    environment.start();
    assertEquals("static page", get("/ctx/page.html"));
  }

  @Test(expected = FileNotFoundException.class)
  public void factoryRefusesMissingFile() throws Exception {
    getInstance(folder.getRoot(), "missing.properties");
  }

  @Test(expected = NumberFormatException.class)
  public void factoryRefusesPortThatIsNoNumber() throws Exception {
    // abc is neither a number nor auto, so getInstance must fail with NumberFormatException.
    FileUtils.writeStringToFile(folder.newFile("bad.properties"), "webapp.port=abc\n", "UTF-8");
    getInstance(folder.getRoot(), "bad.properties");
  }

  @Test
  public void servesWebApplicationFolderWithItsServlet() throws Exception {
    startNewEnvironment();
    // The folder is relative to the working directory, so these tests expect to run from the
    // project root.
    environment.addWebAppContext("/app", "src/test/webapp");
    environment.start();
    assertTrue(get("/app/index.html").contains("Hello from the example application"));
    // HelloServlet answers with its context path, so this reply shows the request reached a
    // servlet inside the /app application.
    assertEquals("hello /app", get("/app/hello"));
    assertNotNull(environment.getServletContext("/app"));
  }

  @Test
  public void servesAddedServletInItsOwnContext() throws Exception {
    startNewEnvironment();
    // Registers the servlet by class name in a new /svc context under /hello, so it answers at
    // /svc/hello.
    environment.addServletWithMapping("/svc", HelloServlet.class.getName(), "/hello");
    environment.start();
    assertEquals("hello /svc", get("/svc/hello"));
    assertNotNull(environment.getServletContext("/svc"));
    // A context path the server does not know must give null, not an exception.
    assertNull(environment.getServletContext("/unknown"));
  }

  @Test
  public void startsTwiceHarmlesslyAndStopEndsJoin() throws Exception {
    startNewEnvironment();
    assertTrue(environment.isStopped());
    assertFalse(environment.isStarted());
    environment.start();
    // A second start while running must change nothing.
    environment.start();
    assertTrue(environment.isStarted());
    final Thread joiner = new Thread() {
      @Override
      public void run() {
        try {
          environment.join();
        }
        catch (Exception ignored) {
          // the thread ends either way
        }
      }
    };
    // After half a second the joiner must still be waiting, which shows join blocks while the
    // server runs.
    joiner.start();
    joiner.join(500);
    assertTrue(joiner.isAlive());
    environment.stop();
    // Stop must wake the joiner; it gets up to ten seconds to see the stopped state and end.
    joiner.join(10000);
    assertFalse(joiner.isAlive());
    assertTrue(environment.isStopped());
    assertFalse(environment.isStarted());
    // A stopped environment must be able to start again.
    environment.start();
    assertTrue(environment.isStarted());
  }

}
