/*
 * Turns a properties file into a Jetty test server setup. readProperties loads the file, resolves
 * its entries and publishes them as system properties. The constructor then reads the webapp.*
 * keys, falling back to defaults. Each createWebServerEnvironment call builds an unstarted Jetty
 * environment on the chosen port that serves one web application. The port is fixed at
 * construction, so an auto port is probed once and shared by every environment this factory
 * creates.
 */
package net.gallanix.legato.testing.server.jetty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.gallanix.legato.testing.server.IWebServerEnvironment;
import net.gallanix.legato.testing.server.IWebServerEnvironmentFactory;
import net.gallanix.legato.testing.server.PortFinder;
import net.gallanix.legato.testing.util.PropertyResolver;

import org.apache.commons.io.IOUtils;

public class PropertiesJettyWebServerEnvironmentFactory implements IWebServerEnvironmentFactory {

  public static final String WEBAPP_HOST_PROPERTY_NAME = "webapp.host";

  public static final String DEFAULT_HOST = "localhost";

  public static final String WEBAPP_PORT_PROPERTY_NAME = "webapp.port";

  public static final String WEBAPP_PORT_PROPERTY_VALUE_AUTO = "auto";

  public static final int DEFAULT_PORT = 8080;

  public static final String WEBAPP_CONTEXT_PROPERTY_NAME = "webapp.context";

  public static final String DEFAULT_CONTEXT = "test";

  public static final String WEBAPP_HOME_PROPERTY_NAME = "webapp.home";

  public static final String DEFAULT_HOME = ".";

  private final String host;

  private final int port;

  private final String context;

  private final String home;

  public PropertiesJettyWebServerEnvironmentFactory(final Map<String, String> properties) {
    super();
    final String host = properties.get(WEBAPP_HOST_PROPERTY_NAME);
    final String port = properties.get(WEBAPP_PORT_PROPERTY_NAME);
    final String context = properties.get(WEBAPP_CONTEXT_PROPERTY_NAME);
    final String home = properties.get(WEBAPP_HOME_PROPERTY_NAME);
    this.host = host == null ? DEFAULT_HOST : host;
    this.context = context == null ? DEFAULT_CONTEXT : context;
    this.home = home == null ? DEFAULT_HOME : home;
    // An absent value gives 8080, and "auto" in any letter case probes for a free port. Anything
    // else must parse as an int, or NumberFormatException escapes; for example, "9090" gives 9090.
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
    final JettyWebServerEnvironment webServerEnvironment = new JettyWebServerEnvironment(this.port);
    // With the defaults, the web app is served at /test from the current directory ".".
    webServerEnvironment.addWebAppContext("/" + this.context, this.home);
    return webServerEnvironment;
  }

  public static PropertiesJettyWebServerEnvironmentFactory getInstance(final String propertiesFileName) throws IOException {
    // Resolves the file name against the process working directory.
    return getInstance(new File("."), propertiesFileName);
  }

  public static PropertiesJettyWebServerEnvironmentFactory getInstance(final File baseDir, final String propertiesFileName) throws IOException {
    return new PropertiesJettyWebServerEnvironmentFactory(readProperties(baseDir, propertiesFileName));
  }

  /**
   * Loads the file relative to baseDir and resolves it with "baseDir" available as a default
   * value. Every resolved entry is copied into the system properties before it is returned.
   */
  public static Map<String, String> readProperties(final File baseDir, final String propertiesFileName) throws IOException {
    final Map<String, String> defaultProperties = new HashMap<String, String>();
    // Canonical path with forward slashes; for example, C:\work\app becomes C:/work/app, so values
    // built from it use forward slashes.
    defaultProperties.put("baseDir", baseDir.getCanonicalFile().getAbsolutePath().replace('\\', '/'));
    final Map<String, String> properties = new HashMap<String, String>();
    final File file = new File(baseDir, propertiesFileName);
    Properties fileProperties = new Properties();
    InputStream is = null;
    try {
      is = new FileInputStream(file);
      // A missing file throws here and propagates; the finally block then closes nothing, because
      // closeQuietly ignores null.
      fileProperties.load(is);
    }
    finally {
      IOUtils.closeQuietly(is);
    }
    for (Map.Entry<Object, Object> entry : fileProperties.entrySet()) {
      final Object key = entry.getKey();
      final Object value = entry.getValue();
      // Keys and values are converted to strings because Properties stores them as Objects.
      properties.put(key == null ? null : key.toString(), value == null ? null : value.toString());
    }
    final Map<String, String> resolvedProperties = new PropertyResolver(defaultProperties).resolve(properties);
    for (Map.Entry<String, String> entry : resolvedProperties.entrySet()) {
      // Values go into JVM-wide system properties, replacing any entry with the same key, so later
      // System.getProperty calls in the process see them.
      System.setProperty(entry.getKey(), entry.getValue());
    }
    return resolvedProperties;
  }

}
