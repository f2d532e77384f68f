// Plain stand-in of React Native's LifecycleEventListener (see README).
package com.facebook.react.bridge;

public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
