/*
 * Tests MainActivity under Robolectric. JUnit makes a new instance per test, so each test gets its
 * own set-up activity and that activity's React context. Each test reads what reached JS through
 * JsSide.events, which picks the context's recorded events by name, in order. The tests cover the
 * theme and bridge wiring, focus and key events, back-key handling by SDK level, and that no focus
 * events follow destroy.
 */
package com.talnebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.talnebex.app.vpn.HelperBridgeModule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final ActivityController<MainActivity> controller =
      Robolectric.buildActivity(MainActivity.class).setup();
  private final MainActivity activity = controller.get();
  private final ReactContext context = activity.getReactInstanceManager().getCurrentReactContext();

  /**
   * Focusable in touch mode so requestFocus succeeds in either input mode; added under the content
   * root so its focus changes pass through the window's view tree.
   */
  private View addFocusableView(int id) {
    View view = new View(activity);
    view.setId(id);
    view.setFocusableInTouchMode(true);
    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    return view;
  }

  /**
   * Payloads are cast to maps; a payload of another type fails the test with ClassCastException.
   */
  private static int viewId(Object payload) {
    return ((ReadableMap) payload).getInt("viewId");
  }

  private static int keyCode(Object payload) {
    return ((ReadableMap) payload).getInt("keyCode");
  }

  @Test
  public void launchesWithAppThemeAndHelperBridge() {
    assertTrue(activity.getApplication() instanceof MainApplication);
    assertEquals(
        R.style.AppTheme, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
    assertEquals("HelperBridge", context.getNativeModule(HelperBridgeModule.class).getName());
  }

  @Test
  public void focusSendsTvFocusWithTheViewId() {
    addFocusableView(42).requestFocus();
    addFocusableView(View.NO_ID).requestFocus();
    List<Object> events = JsSide.events(context, "tvFocus");
    // Read from the end, since setup may already have emitted tvFocus events; NO_ID shows the
    // event is sent even for a view with no id.
    assertEquals(42, viewId(events.get(events.size() - 2)));
    assertEquals(View.NO_ID, viewId(events.get(events.size() - 1)));
  }

  @Test
  public void keysReachKeyEventModuleAndDefaultHandling() {
    // The activity's default handling takes the back key and leaves the centre key.
    assertTrue(activity.onKeyDown(
        KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(activity.onKeyUp(
        KeyEvent.KEYCODE_DPAD_CENTER,
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
    // These are the first events of their names, as the two calls above are the only key calls in
    // this test.
    assertEquals(KeyEvent.KEYCODE_BACK, keyCode(JsSide.events(context, "onKeyDown").get(0)));
    assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, keyCode(JsSide.events(context, "onKeyUp").get(0)));
  }

  @Test
  public void backKeyMovesTaskBackOnAndroid11AndBelowOnly() {
    // At SDK 30 (R) back moves the task behind others and leaves the activity alive; at 31 (S) the
    // same call finishes it.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
    activity.onBackPressed();
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    assertFalse(activity.isFinishing());

    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void destroyRemovesTheFocusListener() {
    View view = addFocusableView(7);
    // The observer is kept from before destroy, so the test can still fire a global focus change
    // on it afterwards, with null as old focus and the view as new.
    ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
    controller.pause().stop().destroy();
    int before = JsSide.events(context, "tvFocus").size();
    ReflectionHelpers.callInstanceMethod(
        observer,
        "dispatchOnGlobalFocusChange",
        ClassParameter.from(View.class, null),
        ClassParameter.from(View.class, view));
    assertEquals(before, JsSide.events(context, "tvFocus").size());
  }
}
