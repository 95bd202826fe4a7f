/* Stand-in for the host platform's API (see stubs/README.md): only the members that the project calls. */
package com.pribenia.toolkit.json;

import org.codehaus.jackson.map.ObjectMapper;

public final class CommonJson {
  private CommonJson() {
  }

  /** A Jackson 1.x mapper with its default configuration. */
  public static ObjectMapper getJSONObjectMapper() {
    return new ObjectMapper();
  }
}
