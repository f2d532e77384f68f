// Plain stand-in of React Native's JavaScriptModule (see README).
package com.facebook.react.bridge;

public interface JavaScriptModule {}
