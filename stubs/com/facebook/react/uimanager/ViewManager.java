// Plain stand-in of React Native's ViewManager (see README): this app supplies no custom views.
package com.facebook.react.uimanager;

public abstract class ViewManager {}
