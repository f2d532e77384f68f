// Plain stand-in of React Native's Promise (see README): the JS side implements it.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);
}
