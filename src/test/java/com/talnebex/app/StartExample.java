package com.talnebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.talnebex.app.vpn.HelperBridgeModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start example, not a test. Robolectric starts MainActivity from the manifest; no JS engine
 * runs here, so this plays the JS side: it calls HelperBridge from the app's React context with the
 * config in the JSON file named by -Dconfig, and prints each answer and every event, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void run() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactContext context = activity.getReactInstanceManager().getCurrentReactContext();
    HelperBridgeModule bridge = context.getNativeModule(HelperBridgeModule.class);
    ReadableMap config =
        toMap(new JSONObject(Files.readString(Path.of(System.getProperty("config")))));

    System.out.println("generateKeyPair: " + JsSide.call(bridge::generateKeyPair));
    JsSide connect = new JsSide();
    bridge.connectWireGuard(config, connect);
    if (!connect.isSettled()) {
      // VpnService asked for consent: the user grants it, and the activity gets RESULT_OK.
      System.out.println("VPN consent asked: the user grants it");
      ShadowVpnService.setPrepareResult(null);
      shadowOf(activity).receiveResult(
          shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
    }
    System.out.println("connectWireGuard: " + connect.await());
    System.out.println("getWireGuardStatus: " + JsSide.call(bridge::getWireGuardStatus));
    System.out.println("startTraffic: " + JsSide.call(p -> bridge.startTraffic(1000, p)));
    JsSide.awaitEvent(context, "wgTraffic", 1);
    System.out.println("getTrafficStats: " + JsSide.call(bridge::getTrafficStats));
    System.out.println("disconnectWireGuard: " + JsSide.call(bridge::disconnectWireGuard));
    System.out.println("Events:");
    context.events.forEach(event -> System.out.println("  " + event));
  }

  /** The map that JS would pass: nested objects become maps and arrays lists. */
  private static ReadableMap toMap(JSONObject json) throws Exception {
    ReadableMap map = new ReadableMap();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = json.get(key);
      if (value instanceof JSONObject) {
        value = toMap((JSONObject) value);
      } else if (value instanceof JSONArray) {
        ReadableArray array = new ReadableArray();
        for (int i = 0; i < ((JSONArray) value).length(); i++) {
          array.add(((JSONArray) value).get(i));
        }
        value = array;
      }
      map.put(key, value);
    }
    return map;
  }
}
