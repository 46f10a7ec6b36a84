/*
 * Builds Tomcat environments from a property map, with the keys and defaults of the Jetty factory.
 * The constructor settles port, context and home once. Each createWebServerEnvironment call then
 * makes a new Tomcat environment with that one web application deployed. getInstance first reads
 * the map through the Jetty factory's readProperties.
 */
package net.gallanix.legato.testing.server.tomcat;

import static net.gallanix.legato.testing.server.jetty.PropertiesJettyWebServerEnvironmentFactory.*;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.gallanix.legato.testing.server.IWebServerEnvironment;
import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;
import net.gallanix.legato.testing.server.PortFinder;
import net.gallanix.legato.testing.server.jetty.PropertiesJettyWebServerEnvironmentFactory;

/**
 * Reads the same properties, with the same defaults, as PropertiesJettyWebServerEnvironmentFactory
 * and builds a Tomcat environment from them.
 */
public class PropertiesTomcatWebServerEnvironmentFactory implements IWebServerEnvironmentFactory {

  /**
   * Fixed in the constructor, so every environment from one factory uses the same port; with auto,
   * the port is found free when the factory is built, not when a server starts.
   */
  private final int port;

  private final String context;

  private final String home;

  public PropertiesTomcatWebServerEnvironmentFactory(final Map<String, String> properties) {
    super();
    final String host = properties.get(WEBAPP_HOST_PROPERTY_NAME);
    final String port = properties.get(WEBAPP_PORT_PROPERTY_NAME);
    final String context = properties.get(WEBAPP_CONTEXT_PROPERTY_NAME);
    final String home = properties.get(WEBAPP_HOME_PROPERTY_NAME);
    this.context = context == null ? DEFAULT_CONTEXT : context;
    this.home = home == null ? DEFAULT_HOME : home;
    // A missing port takes the default. The auto value, in any letter case, asks PortFinder for a
    // port on the host as read, which is null when that key is absent. Any other value must parse
    // as an integer, so "abc" throws NumberFormatException here.
    if (port == null) {
      this.port = DEFAULT_PORT;
    }
    else if (WEBAPP_PORT_PROPERTY_VALUE_AUTO.equalsIgnoreCase(port)) {
      this.port = PortFinder.findFreePort(host);
    }
    else {
      this.port = Integer.parseInt(port);
    }
  }

  public IWebServerEnvironment createWebServerEnvironment() {
    final TomcatWebServerEnvironment webServerEnvironment = new TomcatWebServerEnvironment(this.port);
    // The context gets a leading slash, so a context of ctx deploys home at /ctx.
    webServerEnvironment.addWebAppContext("/" + this.context, this.home);
    return webServerEnvironment;
  }

  public static PropertiesTomcatWebServerEnvironmentFactory getInstance(final File baseDir, final String propertiesFileName) throws IOException {
    return new PropertiesTomcatWebServerEnvironmentFactory(PropertiesJettyWebServerEnvironmentFactory.readProperties(baseDir, propertiesFileName));
  }

}
