// Plain stand-in of React Native's ReactInstanceManager (see README): it creates the React context
// once, holding the native modules that the packages create.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;

  ReactInstanceManager(Context application, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      reactContext.nativeModules.addAll(reactPackage.createNativeModules(reactContext));
    }
  }

  public ReactContext getCurrentReactContext() {
    return reactContext;
  }
}
