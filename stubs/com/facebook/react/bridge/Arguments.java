// Plain stand-in of React Native's Arguments (see README).
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new WritableNativeMap();
  }
}
