// Plain stand-in of React Native's DefaultNewArchitectureEntryPoint (see README): no renderer runs
// here, so Fabric is off.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
