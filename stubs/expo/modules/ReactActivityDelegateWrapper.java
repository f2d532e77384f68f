// Plain stand-in of Expo's ReactActivityDelegateWrapper (see README): it passes every call on to
// the delegate it wraps.
package expo.modules;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(
      ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, null);
    this.delegate = delegate;
  }

  @Override
  public ReactInstanceManager getReactInstanceManager() {
    return delegate.getReactInstanceManager();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    delegate.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    delegate.onResume();
  }

  @Override
  public void onPause() {
    delegate.onPause();
  }

  @Override
  public void onDestroy() {
    delegate.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    delegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onBackPressed() {
    return delegate.onBackPressed();
  }
}
