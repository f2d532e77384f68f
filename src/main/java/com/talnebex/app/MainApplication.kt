/*
 * Gives React Native one host for the application's life, whose package list puts the helper
 * bridge and key-event modules into the React context that activities and tests reach.
 */
package com.talnebex.app

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.github.kevinejohn.keyevent.KeyEventPackage
import com.talnebex.app.vpn.HelperBridgePackage

class MainApplication : Application(), ReactApplication {
  private val host: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> =
            listOf(HelperBridgePackage(), KeyEventPackage())
      }

  override fun getReactNativeHost(): ReactNativeHost = host
}
