// Plain stand-in of React Native's ReactNativeHost (see README): it makes one ReactInstanceManager
// from the app's packages.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      reactInstanceManager = new ReactInstanceManager(application, getPackages());
    }
    return reactInstanceManager;
  }
}
