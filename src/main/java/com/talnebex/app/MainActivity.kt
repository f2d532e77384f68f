package com.talnebex.app

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.github.kevinejohn.keyevent.KeyEventModule
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {
  private var focusListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.AppTheme)
    // Kaydedilmiş durum geri yüklenmeden başlatılır.
    super.onCreate(null)

    setupFocusListener()
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled,
          ) {})

  private fun setupFocusListener() {
    window?.decorView?.let { decorView ->
      val listener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        emitTvFocusEvent(newFocus)
      }
      decorView.viewTreeObserver.addOnGlobalFocusChangeListener(listener)
      // Kept so onDestroy can remove this same instance; a new lambda would not match the
      // registered one.
      focusListener = listener
    }
  }

  private fun emitTvFocusEvent(focusedView: View?) {
    val context: ReactContext? = reactInstanceManager.currentReactContext
    // Focus changes before the React context exists are dropped, not queued.
    if (context == null) return
    val payload: WritableMap = Arguments.createMap()
    // A cleared focus (null) or a view without an id both send View.NO_ID, which is -1.
    payload.putInt("viewId", focusedView?.id ?: View.NO_ID)
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("tvFocus", payload)
  }

  override fun onDestroy() {
    val decorView: View? = window?.decorView
    val listener = focusListener
    if (decorView != null && listener != null) {
      // Unregistered before super.onDestroy so no focus change reaches emitTvFocusEvent during
      // teardown.
      decorView.viewTreeObserver.removeOnGlobalFocusChangeListener(listener)
    }
    focusListener = null
    super.onDestroy()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // The key is forwarded only when the module instance exists, and still passes to super, so
    // default key handling is unchanged.
    KeyEventModule.getInstance()?.onKeyDownEvent(keyCode, event)
    return super.onKeyDown(keyCode, event)
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
    KeyEventModule.getInstance()?.onKeyUpEvent(keyCode, event)
    return super.onKeyUp(keyCode, event)
  }

  /**
   * Geri tuşu (Android 11 ve altı).
   *
   * Activity kapatılmak yerine görev arka plana alınır.
   */
  override fun invokeDefaultOnBackPressed() {
    // R is API 30. Newer versions keep the default back behaviour.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // With false, the task moves back only when this activity is the task root; otherwise this
      // returns false.
      if (!moveTaskToBack(false)) {
        // Görev arka plana alınamazsa varsayılan davranışa dön.
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
