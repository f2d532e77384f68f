// Plain stand-in of React Native's ReadableArray (see README): a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableArray extends ArrayList<Object> {
  public String getString(int index) {
    return (String) get(index);
  }
}
