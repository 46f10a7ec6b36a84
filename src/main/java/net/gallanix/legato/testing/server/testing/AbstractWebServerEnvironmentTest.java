package net.gallanix.legato.testing.server.testing;

import junit.framework.Assert;

import net.gallanix.legato.testing.server.IWebServerEnvironment;
import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Creates and starts one server before each test and stops it afterwards. Subclasses supply the
 * factory and the properties file name.
 */
public abstract class AbstractWebServerEnvironmentTest {

  protected IWebServerEnvironment webServerEnvironment;

  public abstract String getPropertiesFileName();

  public abstract IWebServerEnvironmentFactory getWebServerEnvironmentFactory() throws Exception;

  @Before
  public void start() throws Exception {
    final IWebServerEnvironmentFactory factory = getWebServerEnvironmentFactory();
    this.webServerEnvironment = factory.createWebServerEnvironment();
    this.webServerEnvironment.start();
  }

  @Test
  public void test() throws Exception {
    Assert.assertTrue(this.webServerEnvironment.isStarted());
  }

  @After
  public void stop() throws Exception {
    // JUnit runs this even when the test or setup fails, so it can meet a server that never
    // finished starting, or none at all when the factory failed.
    if (this.webServerEnvironment != null) {
      this.webServerEnvironment.stop();
    }
  }

}
