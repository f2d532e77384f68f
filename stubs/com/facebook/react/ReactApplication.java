// Plain stand-in of React Native's ReactApplication (see README).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
