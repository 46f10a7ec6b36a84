package net.gallanix.legato.testing.server.testing;

/**
 * Serves the example application of src/test/webapp at http://127.0.0.1:8080/example/ until the
 * process is stopped: mvn -B test -Dtest=ExampleJettyRun
 */
public class ExampleJettyRun extends AbstractJettyRunWebServerEnvironment {

  @Override
  public String getPropertiesFileName() {
    // Relative to the working directory, which is the project root under Maven.
    return "src/test/config/example.properties";
  }

}
