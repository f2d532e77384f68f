/*
 * Tests HelperBridgeModule under Robolectric through the methods JS would call. Each test gets a
 * fresh MainActivity and takes the module from its React context. It reads the module's private
 * GoBackend by reflection, to see the running config and to set traffic counters. Answers arrive
 * through JsSide promises and emitted events through the context's recorded list, so most tests
 * check both the promise's value or rejection code and the last wgStatus, wgError, wgTraffic or
 * other event. ShadowVpnService.setPrepareResult(null) stands for VPN consent already given; with
 * a non-null result connectWireGuard starts the consent activity and leaves its promise pending
 * until the user answers.
 */
package com.talnebex.app.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.talnebex.app.JsSide;
import com.talnebex.app.MainActivity;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyAgreement;

import org.amnezia.awg.backend.GoBackend;
import org.amnezia.awg.config.Config;
import org.amnezia.awg.config.Interface;
import org.amnezia.awg.config.Peer;
import org.amnezia.awg.crypto.Key;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelperBridgeModuleTest {
  /**
   * Fixed keys, so the running config can be compared with the exact base64 text that went in.
   */
  private static final String PRIVATE_KEY = "e4bripvPNBESrW2Fs2q81XZ77U6Tyw1Mhbhtg21kw/K=";
  private static final String PUBLIC_KEY = "xRJlJt1V+y2m0PsssVkmdAbLgffwopWXWpsbhPcTdgo=";

  private final ActivityController<MainActivity> controller =
      Robolectric.buildActivity(MainActivity.class).setup();
  private final MainActivity activity = controller.get();
  private final ReactContext context = activity.getReactInstanceManager().getCurrentReactContext();
  private final HelperBridgeModule bridge = context.getNativeModule(HelperBridgeModule.class);
  /**
   * Read by reflection; tests call recordTraffic on it to set the counters that polling,
   * getWireGuardStatus and getTrafficStats report.
   */
  private final GoBackend backend = ReflectionHelpers.getField(bridge, "backend");

  private static ReadableArray list(String... values) {
    ReadableArray array = new ReadableArray();
    array.addAll(List.of(values));
    return array;
  }

  /**
   * A valid config with parsing edge cases: two addresses in one comma-separated string, a
   * bracketed IPv6 endpoint, an empty allowedIPs entry, and h1 to h4 given as numbers though the
   * interface keeps them as strings.
   */
  private static ReadableMap config() {
    ReadableMap config = new ReadableMap();
    config.put("interfaceAddress", "10.8.0.2/32, fd00::2/128");
    config.put("privateKey", PRIVATE_KEY);
    config.put("publicKey", PUBLIC_KEY);
    config.put("endpoint", "[fd00::1]:51820");
    // The empty entry is dropped: the connect test expects exactly one allowed IP.
    config.put("allowedIPs", list("0.0.0.0/0", ""));
    config.put("dns", list("10.8.0.1"));
    config.put("mtu", 1280);
    ReadableMap obfuscation = new ReadableMap();
    obfuscation.putAll(Map.of("jc", 4, "jmin", 40, "jmax", 70, "s1", 15, "s2", 20));
    obfuscation.putAll(Map.of("h1", 1, "h2", 2, "h3", 3, "h4", 4));
    config.put("obfuscation", obfuscation);
    return config;
  }

  /** Connects with VPN consent already given. */
  private JsSide connect(ReadableMap config) throws InterruptedException {
    ShadowVpnService.setPrepareResult(null);
    return JsSide.call(promise -> bridge.connectWireGuard(config, promise));
  }

  /**
   * The backend's current config: null after a failed connect, a disconnect or ensureCleanState,
   * as the tests assert.
   */
  private Config running() {
    return ReflectionHelpers.getField(backend, "config");
  }

  private ReadableMap lastEvent(String name) {
    List<Object> events = JsSide.events(context, name);
    return (ReadableMap) events.get(events.size() - 1);
  }

  /**
   * A rejected answer has a null value, so this throws NullPointerException rather than returning
   * false.
   */
  private static Object success(JsSide answer) {
    return ((ReadableMap) answer.value).get("success");
  }

  private ReadableMap status() throws InterruptedException {
    return (ReadableMap) JsSide.call(bridge::getWireGuardStatus).value;
  }

  @Test
  public void getDeviceIdReadsAndroidIdAndNullWhenBlank() throws Exception {
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    assertEquals("a1b2c3", JsSide.call(bridge::getDeviceId).value);
    // Whitespace alone counts as blank: the module resolves null, not the space.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, " ");
    assertNull(JsSide.call(bridge::getDeviceId).value);
  }

  @Test
  public void generateKeyPairGivesTwoBase64Keys() throws Exception {
    ReadableMap keys = (ReadableMap) JsSide.call(bridge::generateKeyPair).value;
    byte[] privateKey = Base64.getDecoder().decode(keys.getString("privateKey"));
    byte[] publicKey = Base64.getDecoder().decode(keys.getString("publicKey"));
    // 44 characters is the padded base64 length of 32 bytes, the X25519 key size.
    assertEquals(44, keys.getString("privateKey").length());
    assertEquals(44, keys.getString("publicKey").length());
    // The public key is the private key times the curve's base point, u = 9.
    KeyFactory factory = KeyFactory.getInstance("X25519");
    KeyAgreement agreement = KeyAgreement.getInstance("X25519");
    NamedParameterSpec curve = NamedParameterSpec.X25519;
    agreement.init(factory.generatePrivate(new XECPrivateKeySpec(curve, privateKey)));
    agreement.doPhase(
        factory.generatePublic(new XECPublicKeySpec(curve, BigInteger.valueOf(9))), true);
    assertArrayEquals(publicKey, agreement.generateSecret());
  }

  @Test
  public void connectBringsTunnelUpWithTheConfigValues() throws Exception {
    // connect resolves a map with success true and emits wgStatus with connected true.
    assertEquals(true, success(connect(config())));
    assertEquals(true, lastEvent("wgStatus").get("connected"));
    Interface iface = running().iface();
    assertEquals(
        List.of(4, 40, 70, 15, 20, "1", "2", "3", "4", 1280),
        List.of(
            iface.junkPacketCount(),
            iface.junkPacketMinSize(),
            iface.junkPacketMaxSize(),
            iface.initPacketJunkSize(),
            iface.responsePacketJunkSize(),
            iface.initPacketMagicHeader(),
            iface.responsePacketMagicHeader(),
            iface.underloadPacketMagicHeader(),
            iface.transportPacketMagicHeader(),
            iface.mtu()));
    assertEquals(PRIVATE_KEY, iface.privateKey().toBase64());
    assertEquals(2, iface.addresses().size());
    // The second address, fd00::2/128, keeps its prefix after the string is split at the comma.
    assertEquals(128, iface.addresses().get(1).mask());
    // InetAddress.toString gives host name, slash, address; a numeric entry has no host name,
    // hence the leading slash.
    assertEquals("[/10.8.0.1]", iface.dnsServers().toString());
    Peer peer = running().peers().get(0);
    assertEquals(PUBLIC_KEY, peer.publicKey().toBase64());
    // The host comes back as the bare IPv6 literal without brackets, and the port as 51820.
    assertEquals("fd00::1:51820", peer.endpoint().host() + ":" + peer.endpoint().port());
    assertEquals(1, peer.allowedIps().size());
  }

  @Test
  public void badConfigEmitsWgErrorAndRejects() throws Exception {
    // Each row holds the key to replace, its bad value and the wgError message expected. The 43
    // characters drop one from the key, /33 exceeds IPv4's 32 bits, a host name is not a numeric
    // DNS address, and 65536 is one past the highest port.
    Object[][] cases = {
      {"privateKey", PRIVATE_KEY.substring(0, 43), "Key is not 32 bytes of base64"},
      {"publicKey", null, "Peer has no public key"},
      {"interfaceAddress", "10.8.0.2/33", "Invalid network prefix: 10.8.0.2/33"},
      {"dns", list("dns.example.org"), "Not a numeric IP address: dns.example.org"},
      {"endpoint", "vpn.example.org:65536", "Invalid endpoint: vpn.example.org:65536"},
    };
    // Each case starts from a fresh config, so exactly one value is bad at a time.
    for (Object[] badCase : cases) {
      ReadableMap config = config();
      config.put((String) badCase[0], badCase[1]);
      assertEquals("WG_CONNECT_ERROR", connect(config).code);
      assertEquals(badCase[2], lastEvent("wgError").getString("message"));
    }
    // A value of the wrong type fails while the map is read.
    ReadableMap config = config();
    // Unlike the bad values above, which reject with WG_CONNECT_ERROR, a type error gives its own
    // code.
    config.put("mtu", "1280");
    assertEquals("WG_CONFIG_ERROR", connect(config).code);
    // Both kinds emit wgError: five cases plus this one make six events.
    assertEquals(cases.length + 1, JsSide.events(context, "wgError").size());
    // No failed connect leaves a config running.
    assertNull(running());
  }

  @Test
  public void consentGrantConnectsOnceThroughActivityResultOrHostResume() throws Exception {
    // Here consent is still needed: the module starts the consent activity with request code 1201
    // and keeps the promise pending.
    JsSide first = new JsSide();
    bridge.connectWireGuard(config(), first);
    IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(1201, consent.requestCode);
    assertFalse(first.isSettled());
    // prepare must report consent by the time RESULT_OK arrives; otherwise the backend refuses, as
    // consentRefusedOrUnavailable shows.
    ShadowVpnService.setPrepareResult(null);
    shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
    assertEquals(true, success(first.await()));
    // A resume after this completed connect must not connect a second time.
    controller.pause().resume();

    // A non-null prepare result makes consent needed again; this time it is granted without an
    // activity result, and the next resume completes the pending connect.
    ShadowVpnService.setPrepareResult(new Intent());
    JsSide second = new JsSide();
    bridge.connectWireGuard(config(), second);
    ShadowVpnService.setPrepareResult(null);
    controller.pause().resume();
    assertEquals(true, success(second.await()));
    // Each grant was used up: another resume connects nothing more.
    controller.pause().resume();
    JsSide.call(bridge::applyCurrentConfig);
    // Two wgStatus events, one per grant, so neither the extra resume nor applyCurrentConfig
    // emitted another.
    assertEquals(2, JsSide.events(context, "wgStatus").size());
  }

  @Test
  public void consentRefusedOrUnavailable() throws Exception {
    JsSide refused = new JsSide();
    bridge.connectWireGuard(config(), refused);
    shadowOf(activity).receiveResult(
        shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    // A refusal resolves rather than rejects, with success false and permissionRequired true, so
    // JS can tell it apart from an error.
    assertEquals(Map.of("success", false, "permissionRequired", true), refused.await().value);

    // The user grants consent but the system still does not: the backend refuses.
    JsSide backendRefused = new JsSide();
    bridge.connectWireGuard(config(), backendRefused);
    shadowOf(activity).receiveResult(
        shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
    assertEquals("WG_CONNECT_ERROR", backendRefused.await().code);
    assertEquals("VPN permission not granted", lastEvent("wgError").getString("message"));

    // Once destroyed, no activity is left to show the consent screen from, so the call rejects
    // instead of waiting for a grant.
    controller.pause().stop().destroy();
    JsSide noActivity = JsSide.call(promise -> bridge.connectWireGuard(config(), promise));
    assertEquals("WG_VPN_ACTIVITY_MISSING", noActivity.code);
    assertEquals(
        "VPN permission activity not available", lastEvent("wgError").getString("message"));
  }

  @Test
  public void disconnectAndCleanStateBringTheTunnelDownAndReset() throws Exception {
    connect(config());
    // The arguments are rx 100, tx 200 and handshake time 5000, as the traffic test reads them
    // back.
    backend.recordTraffic(Key.fromBase64(PUBLIC_KEY), 100, 200, 5000);
    JsSide.call(promise -> bridge.startTraffic(250, promise));
    // Disconnect then runs after polling has started, and must still leave rx, tx and the last
    // wgTraffic at zero.
    JsSide.awaitEvent(context, "wgStatus", 2);
    assertEquals(true, success(JsSide.call(bridge::disconnectWireGuard)));
    ReadableMap status = lastEvent("wgStatus");
    assertEquals(false, status.get("connected"));
    // Counters come back as doubles, as JS numbers do, so 0 is compared as 0.0.
    assertEquals(List.of(0.0, 0.0), List.of(status.get("rx"), status.get("tx")));
    assertNull(status.get("handshakeTime"));
    assertEquals(0.0, lastEvent("wgTraffic").get("rx"));
    assertNull(running());

    // ensureCleanState resets a connected tunnel the same way, in both the status answer and the
    // emitted event.
    connect(config());
    assertEquals(true, success(JsSide.call(bridge::ensureCleanState)));
    assertEquals(false, status().get("connected"));
    assertEquals(false, lastEvent("wgStatus").get("connected"));
    assertNull(running());
  }

  @Test
  public void trafficPollingReadsBackendStatisticsUntilStopped() throws Exception {
    connect(config());
    Key peer = Key.fromBase64(PUBLIC_KEY);
    // A handshake time of 0 is reported as a present handshakeTime key with a null value.
    backend.recordTraffic(peer, 100, 200, 0);
    JsSide.call(promise -> bridge.startTraffic(100, promise));
    assertEquals(100.0, ((ReadableMap) JsSide.awaitEvent(context, "wgTraffic", 1)).get("rx"));
    assertTrue(status().containsKey("handshakeTime"));
    assertNull(status().get("handshakeTime"));

    backend.recordTraffic(peer, 300, 400, 5000);
    // Waits for two more polls, so at least one began after the new counters were recorded.
    JsSide.awaitEvent(context, "wgTraffic", JsSide.events(context, "wgTraffic").size() + 2);
    assertEquals(5000.0, status().get("handshakeTime"));
    // getTrafficStats answers only rx and tx, without the handshake time.
    assertEquals(Map.of("rx", 300.0, "tx", 400.0), JsSide.call(bridge::getTrafficStats).value);

    JsSide.call(bridge::stopTraffic);
    int polls = JsSide.events(context, "wgTraffic").size();
    // No wgTraffic in the 600 ms after stopTraffic means the poll timer stopped.
    Thread.sleep(600);
    assertEquals(polls, JsSide.events(context, "wgTraffic").size());
  }

  @Test
  public void applyCurrentConfigSetsTheStoredConfigUpAgain() throws Exception {
    assertTrue(HelperBridgeModule.class.getMethod("applyCurrentConfig", Promise.class)
        .isAnnotationPresent(ReactMethod.class));
    connect(config());
    JsSide.call(bridge::disconnectWireGuard);
    // After a disconnect it sets the stored config up in the backend again, while status still
    // reports disconnected.
    assertEquals(true, success(JsSide.call(bridge::applyCurrentConfig)));
    assertEquals(PUBLIC_KEY, running().peers().get(0).publicKey().toBase64());
    assertEquals(false, status().get("connected"));

    // Without a stored config it succeeds and changes nothing.
    JsSide.call(bridge::ensureCleanState);
    assertEquals(true, success(JsSide.call(bridge::applyCurrentConfig)));
    assertNull(running());
  }

  @Test
  public void notificationShowsUpdatesAndHides() throws Exception {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification uses id 1; while disconnected it offers Connect and can be swiped away,
    // having no ongoing flag.
    JsSide.call(bridge::showNotification);
    Notification shown = shadowOf(manager).getNotification(1);
    assertEquals("VPN Disconnected", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Connect", shown.actions[0].title);
    assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);

    JsSide.call(promise -> bridge.updateNotification(true, promise));
    Notification updated = shadowOf(manager).getNotification(1);
    assertEquals("VPN Connected", updated.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Disconnect", updated.actions[0].title);
    // Connected makes it ongoing, and its first action switches to Disconnect.
    assertNotEquals(0, updated.flags & Notification.FLAG_ONGOING_EVENT);

    JsSide.call(bridge::hideNotification);
    assertEquals(0, shadowOf(manager).size());
  }

  @Test
  public void notificationActionEmitsToggleVpn() throws Exception {
    JsSide.call(bridge::showNotification);
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Sends the Connect action's PendingIntent; idling the main looper delivers it before the
    // event is read.
    shadowOf(manager).getNotification(1).actions[0].actionIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("toggleVpn", lastEvent("wgNotificationAction").getString("action"));
  }

  @Test
  public void networkChangesReachJsOnlyWhileConnected() throws Exception {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Network network = ShadowNetwork.newInstance(1);
    // Callbacks are registered before any connect, but their changes reach JS only while
    // connected.
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
    assertTrue(JsSide.events(context, "wgNetworkChanged").isEmpty());

    connect(config());
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
    assertEquals("network_available", lastEvent("wgNetworkChanged").getString("reason"));
    shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
    assertEquals("network_lost", lastEvent("wgNetworkChanged").getString("reason"));
  }
}
