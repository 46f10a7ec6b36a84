package net.gallanix.legato.testing.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces each ${name} in the values of a property map by the value of name, taken from the map
 * itself (resolved in turn) or else from the defaults. A name found in neither stays as written.
 */
public class PropertyResolver {

  /**
   * Group 1 is the text between "${" and the next "}", so "${}" gives an empty name.
   */
  private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}");

  private final Map<String, String> defaults;

  public PropertyResolver(final Map<String, String> defaults) {
    super();
    this.defaults = defaults;
  }

  /**
   * Returns the given entries with their references replaced. The defaults serve the look-ups only
   * and are not entries of the result.
   */
  public Map<String, String> resolve(final Map<String, String> properties) {
    final Map<String, String> resolvedProperties = new HashMap<String, String>();
    for (Map.Entry<String, String> entry : properties.entrySet()) {
      resolvedProperties.put(entry.getKey(), resolve(entry.getValue(), properties));
    }
    return resolvedProperties;
  }

  private String resolve(final String value, final Map<String, String> properties) {
    final Matcher matcher = REFERENCE.matcher(value);
    final StringBuffer resolvedValue = new StringBuffer();
    while (matcher.find()) {
      final String name = matcher.group(1);
      // An unknown reference keeps its original "${name}" text.
      String replacement = matcher.group();
      if (properties.containsKey(name)) {
        // Map values are resolved recursively. A cycle such as a=${b}, b=${a} recurses until the
        // stack overflows.
        replacement = resolve(properties.get(name), properties);
      }
      else if (defaults.containsKey(name)) {
        // Default values are inserted as they are, without further resolving.
        replacement = defaults.get(name);
      }
      // Quoted, so "$" or "\" in a value is copied literally rather than read as a group
      // reference.
      matcher.appendReplacement(resolvedValue, Matcher.quoteReplacement(replacement));
    }
    matcher.appendTail(resolvedValue);
    return resolvedValue.toString();
  }

}
