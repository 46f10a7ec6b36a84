/*
 * Checks the look-up order. home takes baseDir from the defaults, giving /work/app. page refers to
 * home, which is resolved in the map first, giving /work/app/index.html. unknown is in neither and
 * stays as written. The default baseDir does not become an entry.
 */
package net.gallanix.legato.testing.util;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PropertyResolverTest {

  @Test
  public void resolvesReferencesThroughPropertiesThenDefaults() {
    final Map<String, String> properties = new HashMap<String, String>();
    properties.put("home", "${baseDir}/app");
    properties.put("page", "${home}/index.html");
    properties.put("other", "${unknown}/x");
    final Map<String, String> resolved = new PropertyResolver(Collections.singletonMap("baseDir", "/work")).resolve(properties);
    assertEquals("/work/app", resolved.get("home"));
    assertEquals("/work/app/index.html", resolved.get("page"));
    assertEquals("${unknown}/x", resolved.get("other"));
    assertFalse(resolved.containsKey("baseDir"));
  }

}
