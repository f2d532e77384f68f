// Plain stand-in of React Native's ReadableMap (see README): a plain Java map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class ReadableMap extends HashMap<String, Object> {
  public boolean hasKey(String name) {
    return containsKey(name);
  }

  public boolean isNull(String name) {
    return get(name) == null;
  }

  public String getString(String name) {
    return (String) get(name);
  }

  /** JS numbers arrive as any Number; like React Native, this takes the int part. */
  public int getInt(String name) {
    return ((Number) get(name)).intValue();
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) get(name);
  }
}
