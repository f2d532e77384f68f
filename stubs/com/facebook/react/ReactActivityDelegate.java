// Plain stand-in of React Native's ReactActivityDelegate (see README): it takes the
// ReactInstanceManager from the application's ReactNativeHost and hands the activity's lifecycle
// and results to the React context.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final ReactActivity activity;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
  }

  public ReactInstanceManager getReactInstanceManager() {
    ReactApplication application = (ReactApplication) activity.getApplication();
    return application.getReactNativeHost().getReactInstanceManager();
  }

  public void onCreate(Bundle savedInstanceState) {
    getReactInstanceManager();
    // No JS renders here: a plain root view stands where React Native's root view would be.
    activity.setContentView(new FrameLayout(activity));
  }

  public void onResume() {
    getReactInstanceManager().getCurrentReactContext().onHostResume(activity);
  }

  public void onPause() {
    getReactInstanceManager().getCurrentReactContext().onHostPause();
  }

  public void onDestroy() {
    getReactInstanceManager().getCurrentReactContext().onHostDestroy();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactInstanceManager().getCurrentReactContext()
        .onActivityResult(activity, requestCode, resultCode, data);
  }

  /** No JS handles the back key here, so it goes straight to the activity's default. */
  public boolean onBackPressed() {
    activity.invokeDefaultOnBackPressed();
    return true;
  }
}
