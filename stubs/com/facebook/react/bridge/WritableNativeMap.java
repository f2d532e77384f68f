// Plain stand-in of React Native's WritableNativeMap (see README): a plain Java map, no native one.
package com.facebook.react.bridge;

public class WritableNativeMap extends WritableMap {}
