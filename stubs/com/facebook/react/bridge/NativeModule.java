// Plain stand-in of React Native's NativeModule (see README).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** The host calls this when it tears the React context down. */
  default void invalidate() {
  }
}
