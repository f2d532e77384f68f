// Plain stand-in of React Native's ReactActivity (see README): the activity that hosts the app and
// passes its lifecycle, results and the back key on to its delegate.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate delegate;

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
    delegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    delegate.onBackPressed();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return delegate.getReactInstanceManager();
  }

  /** Called when no JS handler takes the back key: the activity's own back behaviour. */
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
