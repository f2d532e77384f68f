// Plain stand-in of React Native's DeviceEventManagerModule (see README).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  /** The JS event emitter: each emitted event reaches the React context's event list. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
