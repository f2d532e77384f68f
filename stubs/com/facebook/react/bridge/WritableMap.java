// Plain stand-in of React Native's WritableMap (see README).
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
  public void putString(String key, String value) {
    put(key, value);
  }

  public void putInt(String key, int value) {
    put(key, value);
  }

  public void putDouble(String key, double value) {
    put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  public void putNull(String key) {
    put(key, null);
  }
}
