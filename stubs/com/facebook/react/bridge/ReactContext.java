// Plain stand-in of React Native's ReactContext (see README): it holds the native modules, passes
// activity lifecycle and results on to the listeners, and keeps the events emitted to JS, in order,
// for the JS side to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  /** Each event emitted to JS, as its name and payload, in the order emitted. */
  public final List<Map.Entry<String, Object>> events = new CopyOnWriteArrayList<>();
  public final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
  private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
      (eventName, data) -> events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public boolean hasActiveCatalystInstance() {
    return true;
  }

  /** Only the device event emitter is a JS module here. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(eventEmitter);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : nativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    currentActivity = null;
    for (LifecycleEventListener listener : lifecycleListeners) {
      listener.onHostDestroy();
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
