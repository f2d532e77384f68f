/*
 * Bridges a React Native layer to a WireGuard-style tunnel run by GoBackend. A JS connect call is
 * parsed into a WireGuardConfig and checked against the system VPN consent. If consent is needed,
 * the promise and config are parked until onActivityResult or onHostResume settles them. Tunnel
 * state changes run in order on one background thread, while a separate scheduled task polls
 * backend statistics. Both paths write the shared volatile fields connected, handshakeTime, rx and
 * tx, and send them to JS as events. A network callback and a notification broadcast receiver are
 * registered in the constructor and unregistered in invalidate.
 */
package com.talnebex.app.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.amnezia.awg.backend.BackendException;
import org.amnezia.awg.backend.GoBackend;
import org.amnezia.awg.backend.Statistics;
import org.amnezia.awg.backend.Tunnel;
import org.amnezia.awg.config.BadConfigException;
import org.amnezia.awg.config.Config;
import org.amnezia.awg.config.InetAddresses;
import org.amnezia.awg.config.InetEndpoint;
import org.amnezia.awg.config.InetNetwork;
import org.amnezia.awg.config.Interface;
import org.amnezia.awg.config.ParseException;
import org.amnezia.awg.config.Peer;
import org.amnezia.awg.crypto.Key;
import org.amnezia.awg.crypto.KeyFormatException;
import org.amnezia.awg.crypto.KeyPair;

/**
 * Implements the activity and lifecycle listeners so it receives the VPN consent result and host
 * resumes that finish a parked connect.
 */
public final class HelperBridgeModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {
  private static final String TAG = "HelperBridge";
  /**
   * Event names JS subscribes to through the device event emitter; renaming any of these breaks
   * the JS listeners.
   */
  private static final String EVENT_STATUS = "wgStatus";
  private static final String EVENT_ERROR = "wgError";
  private static final String EVENT_TRAFFIC = "wgTraffic";
  private static final String EVENT_NETWORK_CHANGED = "wgNetworkChanged";
  private static final String EVENT_NOTIFICATION_ACTION = "wgNotificationAction";
  /**
   * Only results carrying this request code are treated as the VPN consent answer in
   * onActivityResult.
   */
  private static final int VPN_REQUEST_CODE = 1201;

  private final ReactApplicationContext reactContext;
  private final GoBackend backend;
  /**
   * One worker thread runs connect, disconnect, clean-up and apply in submission order, so
   * backend.setState calls never overlap and never block the bridge thread.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Statistics polling gets its own thread, so a slow tunnel change queued on executor does not
   * delay traffic sampling.
   */
  private final ScheduledExecutorService trafficExecutor = Executors.newSingleThreadScheduledExecutor();
  /**
   * The same Tunnel instance is passed to every setState and getStatistics call, so the backend
   * treats all of them as one tunnel.
   */
  private final Tunnel tunnel = new SimpleTunnel("warp-vpn");
  /**
   * Read and replaced only inside the synchronized start and stop methods.
   */
  private ScheduledFuture<?> trafficTask;
  /**
   * Volatile because these fields are written on the executor or polling threads and read on the
   * bridge thread and in network callbacks.
   */
  private volatile boolean connected;
  private volatile Long handshakeTime;
  private volatile double rx;
  private volatile double tx;
  /**
   * Set together when consent is requested and cleared together by whichever callback settles
   * them; both non-null means a connect is waiting for consent.
   */
  private Promise pendingPermissionPromise;
  private WireGuardConfig pendingPermissionConfig;
  /**
   * Last config handed to connectInternal; applyCurrentConfig reuses it, ensureCleanState clears
   * it, and disconnectWireGuard leaves it in place.
   */
  private WireGuardConfig currentConfig;
  private ConnectivityManager.NetworkCallback networkCallback;
  private BroadcastReceiver notificationActionReceiver;
  /**
   * Created on first use by getNotificationManager.
   */
  private VpnNotificationManager notificationManager;

  public HelperBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.backend = new GoBackend(reactContext);
    reactContext.addActivityEventListener(this);
    reactContext.addLifecycleEventListener(this);
    // Registered for the module's whole lifetime; the callbacks themselves drop events while no
    // tunnel is up.
    registerNetworkCallback();
    registerNotificationActionReceiver();
  }

  /**
   * Watches networks with internet capability and forwards availability changes to JS; any failure
   * is only logged, so the module still works without network events.
   */
  private void registerNetworkCallback() {
    try {
      final ConnectivityManager cm = (ConnectivityManager)
        reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm == null) return;

      NetworkRequest request = new NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build();

      networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
          // Gated on connected so JS hears about network changes only while the tunnel is up.
          if (!connected) return;
          Log.d(TAG, "Network available: " + network);
          emitNetworkChanged("network_available");
        }

        @Override
        public void onLost(Network network) {
          if (!connected) return;
          Log.d(TAG, "Network lost: " + network);
          emitNetworkChanged("network_lost");
        }
      };

      cm.registerNetworkCallback(request, networkCallback);
    } catch (Exception e) {
      Log.w(TAG, "Failed to register network callback", e);
    }
  }

  /**
   * Sends the reason string, either network_available or network_lost, as the wgNetworkChanged
   * payload.
   */
  private void emitNetworkChanged(String reason) {
    WritableMap payload = Arguments.createMap();
    payload.putString("reason", reason);
    emitEvent(EVENT_NETWORK_CHANGED, payload);
  }

  /**
   * Turns taps on the notification's toggle action into a wgNotificationAction event for JS;
   * registration failure is logged and not rethrown.
   */
  private void registerNotificationActionReceiver() {
    try {
      notificationActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent == null || intent.getAction() == null) return;
          
          String action = null;
          // Only the toggle action is mapped; any other action leaves action null and no event is
          // sent.
          if (VpnNotificationManager.ACTION_TOGGLE_VPN.equals(intent.getAction())) {
            action = "toggleVpn";
          }
          
          if (action != null) {
            WritableMap payload = Arguments.createMap();
            payload.putString("action", action);
            emitEvent(EVENT_NOTIFICATION_ACTION, payload);
          }
        }
      };

      // The filter admits only the toggle action, matching the single case handled in onReceive.
      IntentFilter filter = new IntentFilter(VpnNotificationManager.ACTION_TOGGLE_VPN);
      
      // On Android 13+ the receiver is registered as not exported
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        reactContext.registerReceiver(notificationActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        reactContext.registerReceiver(notificationActionReceiver, filter);
      }
    } catch (Exception e) {
      Log.w(TAG, "Failed to register notification action receiver", e);
    }
  }

  /**
   * Builds the manager on first call and returns the same instance afterwards, so connected state
   * set by updateNotification persists between calls.
   */
  private VpnNotificationManager getNotificationManager() {
    if (notificationManager == null) {
      notificationManager = new VpnNotificationManager(reactContext);
    }
    return notificationManager;
  }

  @Override
  public String getName() {
    return "HelperBridge";
  }

  /**
   * Resolves null instead of rejecting when the system returns no id or only whitespace, e.g. "  "
   * trims to empty and yields null.
   */
  @ReactMethod
  public void getDeviceId(Promise promise) {
    try {
      ContentResolver resolver = reactContext.getContentResolver();
      String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
      if (id == null || id.trim().isEmpty()) {
        promise.resolve(null);
        return;
      }
      promise.resolve(id);
    } catch (Exception e) {
      promise.reject("DEVICE_ID_ERROR", e);
    }
  }

  /**
   * Generates a fresh key pair and returns both keys as Base64. A 32-byte key encodes to 44 Base64
   * characters (11 groups of 4), so any other length is rejected as a format error.
   */
  @ReactMethod
  public void generateKeyPair(Promise promise) {
    try {
      KeyPair pair = new KeyPair();
      WritableMap payload = Arguments.createMap();
      String privateKey = pair.getPrivateKey().toBase64();
      String publicKey = pair.getPublicKey().toBase64();
      if (privateKey.length() != 44 || publicKey.length() != 44) {
        promise.reject("WG_KEYPAIR_FORMAT_ERROR", "Invalid key length");
        return;
      }
      payload.putString("privateKey", privateKey);
      payload.putString("publicKey", publicKey);
      promise.resolve(payload);
    } catch (Exception e) {
      promise.reject("WG_KEYPAIR_ERROR", e);
    }
  }

  /**
   * Parses the map first, so a bad config fails before any permission prompt. VpnService.prepare
   * returns null when consent already exists, and the connect then goes straight to
   * connectInternal.
   */
  @ReactMethod
  public void connectWireGuard(ReadableMap config, Promise promise) {
    final WireGuardConfig wgConfig;
    try {
      wgConfig = WireGuardConfig.fromReadableMap(config);
    } catch (Exception e) {
      // Config errors are reported twice, as a wgError event and as a promise rejection, and the
      // same pattern is used by the other failure paths.
      emitError(e.getMessage() == null ? "Invalid config" : e.getMessage());
      promise.reject("WG_CONFIG_ERROR", e);
      return;
    }

    Intent prepareIntent = VpnService.prepare(reactContext);
    if (prepareIntent != null) {
      Activity activity = getCurrentActivity();
      // The consent dialog needs a foreground activity to launch from; without one the connect is
      // rejected.
      if (activity == null) {
        emitError("VPN permission activity not available");
        promise.reject("WG_VPN_ACTIVITY_MISSING", "VPN permission activity not available");
        return;
      }
      // The promise and config are parked here. They are settled later by onActivityResult or by
      // onHostResume, whichever sees the grant first. An earlier connect still waiting for consent
      // is rejected, so its caller is not left hanging.
      if (pendingPermissionPromise != null) {
        pendingPermissionPromise.reject("WG_CONNECT_SUPERSEDED", "Superseded by a newer connect");
      }
      pendingPermissionPromise = promise;
      pendingPermissionConfig = wgConfig;
      Log.i(TAG, "Requesting VPN permission");
      activity.startActivityForResult(prepareIntent, VPN_REQUEST_CODE);
      return;
    }

    connectInternal(wgConfig, promise);
  }

  /**
   * Runs on the ordered executor, so a disconnect issued after a connect waits for that connect to
   * finish. Counters and status are reset only after setState DOWN returns; if it throws, the
   * fields keep their old values and the promise is rejected.
   */
  @ReactMethod
  public void disconnectWireGuard(Promise promise) {
    executor.execute(() -> {
      try {
        backend.setState(tunnel, Tunnel.State.DOWN, null);
        connected = false;
        handshakeTime = null;
        rx = 0;
        tx = 0;
        // Polling stops here so a sample already in flight cannot refill rx and tx after they were
        // zeroed.
        stopTrafficInternal();
        emitStatus();
        emitTraffic();
        WritableMap payload = Arguments.createMap();
        payload.putBoolean("success", true);
        promise.resolve(payload);
      } catch (Exception e) {
        emitError(e.getMessage() == null ? "Disconnect failed" : e.getMessage());
        promise.reject("WG_DISCONNECT_ERROR", e);
      }
    });
  }

  /**
   * Answers from the cached fields without calling the backend, so values are as fresh as the last
   * poll or state change.
   */
  @ReactMethod
  public void getWireGuardStatus(Promise promise) {
    promise.resolve(buildStatusMap());
  }

  /**
   * Replaces any running poll with a new one at the given interval, clamped to at least 250 ms.
   */
  @ReactMethod
  public void startTraffic(int intervalMs, Promise promise) {
    startTrafficInternal(intervalMs);
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("success", true);
    promise.resolve(payload);
  }

  @ReactMethod
  public void stopTraffic(Promise promise) {
    stopTrafficInternal();
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("success", true);
    promise.resolve(payload);
  }

  /**
   * Returns the last polled counters, not a fresh backend reading.
   */
  @ReactMethod
  public void getTrafficStats(Promise promise) {
    WritableMap payload = Arguments.createMap();
    payload.putDouble("rx", rx);
    payload.putDouble("tx", tx);
    promise.resolve(payload);
  }

  /**
   * Forces a known idle state: a failing DOWN is ignored, every cached field including
   * currentConfig is reset, and the promise resolves with success either way.
   */
  @ReactMethod
  public void ensureCleanState(Promise promise) {
    executor.execute(() -> {
      try {
        backend.setState(tunnel, Tunnel.State.DOWN, null);
      } catch (Exception ignored) {
      }
      connected = false;
      handshakeTime = null;
      rx = 0;
      tx = 0;
      currentConfig = null;
      stopTrafficInternal();
      emitStatus();
      emitTraffic();
      WritableMap payload = Arguments.createMap();
      payload.putBoolean("success", true);
      promise.resolve(payload);
    });
  }

  /**
   * Shows or refreshes the notification using the manager's current connected flag.
   */
  @ReactMethod
  public void showNotification(Promise promise) {
    getNotificationManager().updateNotification();
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("success", true);
    promise.resolve(payload);
  }

  @ReactMethod
  public void hideNotification(Promise promise) {
    getNotificationManager().cancelNotification();
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("success", true);
    promise.resolve(payload);
  }

  /**
   * Stores the given connected flag on the manager before refreshing, so the notification reflects
   * JS-side state rather than this module's connected field.
   */
  @ReactMethod
  public void updateNotification(boolean vpnConnected, Promise promise) {
    VpnNotificationManager nm = getNotificationManager();
    nm.setVpnConnected(vpnConnected);
    nm.updateNotification();
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("success", true);
    promise.resolve(payload);
  }

  /**
   * Clears the parked pair before checking it, so a consent result is acted on at most once.
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode != VPN_REQUEST_CODE) return;
    Promise promise = pendingPermissionPromise;
    WireGuardConfig config = pendingPermissionConfig;
    pendingPermissionPromise = null;
    pendingPermissionConfig = null;
    // Both fields are null when onHostResume has already consumed them, which prevents a second
    // connect for the same request.
    if (promise == null || config == null) return;
    // A refusal resolves with success false and permissionRequired true instead of rejecting, so
    // JS can tell refusal from failure.
    if (resultCode != Activity.RESULT_OK) {
      Log.w(TAG, "VPN permission denied");
      WritableMap payload = Arguments.createMap();
      payload.putBoolean("success", false);
      payload.putBoolean("permissionRequired", true);
      promise.resolve(payload);
      return;
    }
    Log.i(TAG, "VPN permission granted (onActivityResult)");
    connectInternal(config, promise);
  }

  @Override
  public void onNewIntent(Intent intent) {
  }

  /**
   * Leaves the parked pair in place while consent is still missing, so onActivityResult can still
   * resolve it as a refusal.
   */
  @Override
  public void onHostResume() {
    // Fallback: continue a pending connect once the VPN permission is in place
    Promise promise = pendingPermissionPromise;
    WireGuardConfig config = pendingPermissionConfig;
    if (promise == null || config == null) return;
    Intent prepare = VpnService.prepare(reactContext);
    // null means permission was granted
    if (prepare == null) {
      pendingPermissionPromise = null;
      pendingPermissionConfig = null;
      Log.i(TAG, "VPN permission granted (onHostResume)");
      connectInternal(config, promise);
    }
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
  }

  /** Called when the bridge is torn down or reloaded, so the old module lets go of the context. */
  @Override
  public void invalidate() {
    // Each step has its own try block, so a failed unregister does not stop the executors from
    // being shut down.
    try {
      ConnectivityManager cm = (ConnectivityManager)
        reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null && networkCallback != null) cm.unregisterNetworkCallback(networkCallback);
    } catch (Exception e) {
      Log.w(TAG, "Failed to unregister network callback", e);
    }
    try {
      if (notificationActionReceiver != null) reactContext.unregisterReceiver(notificationActionReceiver);
    } catch (Exception e) {
      Log.w(TAG, "Failed to unregister notification action receiver", e);
    }
    // shutdown lets an already queued connect or disconnect finish, while polling is interrupted
    // at once with shutdownNow.
    executor.shutdown();
    trafficExecutor.shutdownNow();
  }

  /**
   * Stores the config first, builds the backend Config, and brings the tunnel up on the executor.
   * connected becomes true only after setState returns, and handshakeTime stays null until a poll
   * sees a handshake.
   */
  private void connectInternal(WireGuardConfig config, Promise promise) {
    executor.execute(() -> {
      try {
        currentConfig = config;
        Config configObj = buildConfig(config);
        backend.setState(tunnel, Tunnel.State.UP, configObj);
        connected = true;
        handshakeTime = null;
        emitStatus();
        WritableMap payload = Arguments.createMap();
        payload.putBoolean("success", true);
        promise.resolve(payload);
      } catch (Exception e) {
        // Backend failures are turned into a readable reason by describeBackendException; other
        // exceptions use their message or a fixed fallback.
        if (e instanceof BackendException) {
          emitError(describeBackendException((BackendException) e));
        } else {
          emitError(e.getMessage() == null ? "Connect failed" : e.getMessage());
        }
        Log.e(TAG, "Connect failed", e);
        promise.reject("WG_CONNECT_ERROR", e);
      }
    });
  }

  /**
   * Reapplies the stored config with setState UP without touching connected or emitting status.
   * When no config is stored, it resolves success and does nothing.
   */
  @ReactMethod
  public void applyCurrentConfig(Promise promise) {
    executor.execute(() -> {
      try {
        WireGuardConfig config = currentConfig;
        if (config == null) {
          WritableMap payload = Arguments.createMap();
          payload.putBoolean("success", true);
          promise.resolve(payload);
          return;
        }
        Config configObj = buildConfig(config);
        backend.setState(tunnel, Tunnel.State.UP, configObj);
        WritableMap payload = Arguments.createMap();
        payload.putBoolean("success", true);
        promise.resolve(payload);
      } catch (Exception e) {
        emitError(e.getMessage() == null ? "Apply routes failed" : e.getMessage());
        promise.reject("WG_APPLY_ERROR", e);
      }
    });
  }

  /**
   * Synchronized with stopTrafficInternal so the cancel and the replacement of trafficTask happen
   * as one step. The first sample runs immediately; for example, intervalMs 100 becomes 250 ms and
   * 1000 stays 1000 ms.
   */
  private synchronized void startTrafficInternal(int intervalMs) {
    stopTrafficInternal();
    trafficTask = trafficExecutor.scheduleAtFixedRate(() -> {
      // The task keeps firing while disconnected but skips the backend call, so it needs no
      // restart after a reconnect.
      if (!connected) return;
      try {
        Statistics stats = backend.getStatistics(tunnel);
        rx = stats.totalRx();
        tx = stats.totalTx();
        // Takes the newest handshake over all peers; for example, peer times 0 and 1700 give 1700.
        // A result of 0 means no handshake yet and is reported as null.
        long latest = 0;
        for (Key key : stats.peers()) {
          Statistics.PeerStats peerStats = stats.peer(key);
          if (peerStats != null) {
            latest = Math.max(latest, peerStats.latestHandshakeEpochMillis());
          }
        }
        handshakeTime = latest == 0 ? null : latest;
        emitTraffic();
        emitStatus();
      } catch (Exception ignored) {
      }
    }, 0, Math.max(intervalMs, 250), TimeUnit.MILLISECONDS);
  }

  /**
   * cancel(true) interrupts a poll that is mid-run, and clearing the field lets a later start
   * create a fresh task.
   */
  private synchronized void stopTrafficInternal() {
    ScheduledFuture<?> task = trafficTask;
    if (task != null) {
      task.cancel(true);
      trafficTask = null;
    }
  }

  /**
   * Maps the parsed fields onto one interface and a single peer. Null or empty values are skipped
   * and left to the library builders' defaults or checks. Parse and key errors propagate as
   * checked exceptions to connectInternal or applyCurrentConfig.
   */
  private Config buildConfig(WireGuardConfig config) throws BadConfigException, KeyFormatException, ParseException {
    Interface.Builder ifaceBuilder = new Interface.Builder();
    if (config.interfaceAddress != null && !config.interfaceAddress.isEmpty()) {
      ifaceBuilder.parseAddresses(config.interfaceAddress);
    }
    if (config.privateKey != null && !config.privateKey.isEmpty()) {
      ifaceBuilder.setPrivateKey(Key.fromBase64(config.privateKey));
    }
    if (config.jc != null) ifaceBuilder.setJunkPacketCount(config.jc);
    if (config.jmin != null) ifaceBuilder.setJunkPacketMinSize(config.jmin);
    if (config.jmax != null) ifaceBuilder.setJunkPacketMaxSize(config.jmax);
    if (config.s1 != null) ifaceBuilder.setInitPacketJunkSize(config.s1);
    if (config.s2 != null) ifaceBuilder.setResponsePacketJunkSize(config.s2);
    // The four header values arrive as integers but these setters take strings, so each is
    // converted with String.valueOf.
    if (config.h1 != null) ifaceBuilder.setInitPacketMagicHeader(String.valueOf(config.h1));
    if (config.h2 != null) ifaceBuilder.setResponsePacketMagicHeader(String.valueOf(config.h2));
    if (config.h3 != null) ifaceBuilder.setUnderloadPacketMagicHeader(String.valueOf(config.h3));
    if (config.h4 != null) ifaceBuilder.setTransportPacketMagicHeader(String.valueOf(config.h4));
    if (config.mtu != null) ifaceBuilder.setMtu(config.mtu);
    // Empty or null DNS entries are skipped instead of being passed to InetAddresses.parse.
    for (String dns : config.dns) {
      if (dns != null && !dns.isEmpty()) {
        ifaceBuilder.addDnsServer(InetAddresses.parse(dns));
      }
    }

    Peer.Builder peerBuilder = new Peer.Builder();
    if (config.publicKey != null && !config.publicKey.isEmpty()) {
      peerBuilder.setPublicKey(Key.fromBase64(config.publicKey));
    }
    if (config.endpoint != null && !config.endpoint.isEmpty()) {
      peerBuilder.setEndpoint(InetEndpoint.parse(config.endpoint));
    }
    for (String ip : config.allowedIPs) {
      if (ip != null && !ip.isEmpty()) {
        peerBuilder.addAllowedIp(InetNetwork.parse(ip));
      }
    }

    Config.Builder configBuilder = new Config.Builder();
    configBuilder.setInterface(ifaceBuilder.build());
    configBuilder.addPeer(peerBuilder.build());
    return configBuilder.build();
  }

  private void emitStatus() {
    emitEvent(EVENT_STATUS, buildStatusMap());
  }

  private void emitTraffic() {
    WritableMap payload = Arguments.createMap();
    payload.putDouble("rx", rx);
    payload.putDouble("tx", tx);
    emitEvent(EVENT_TRAFFIC, payload);
  }

  private void emitError(String message) {
    WritableMap payload = Arguments.createMap();
    payload.putString("message", message);
    emitEvent(EVENT_ERROR, payload);
  }

  /**
   * Builds the status payload shared by getWireGuardStatus and the wgStatus event. The
   * epoch-millisecond handshake is sent as a double, which holds such values exactly below 2^53. A
   * missing handshake is sent as an explicit null key.
   */
  private WritableMap buildStatusMap() {
    WritableMap payload = Arguments.createMap();
    payload.putBoolean("connected", connected);
    // Copied to a local once so the null check and the put read the same value while the poller
    // may be rewriting the field.
    Long handshake = handshakeTime;
    if (handshake == null) {
      payload.putNull("handshakeTime");
    } else {
      payload.putDouble("handshakeTime", handshake);
    }
    payload.putDouble("rx", rx);
    payload.putDouble("tx", tx);
    return payload;
  }

  /**
   * Sends the event through the JS device event emitter, which is how every status, traffic,
   * error, network and notification event reaches JS.
   */
  private void emitEvent(String event, WritableMap payload) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(event, payload);
  }

  /**
   * Maps the backend's failure reason to a message for the wgError event; reasons not listed fall
   * back to "Connect failed".
   */
  private String describeBackendException(BackendException e) {
    switch (e.getReason()) {
      case VPN_NOT_AUTHORIZED:
        return "VPN permission not granted";
      case UNABLE_TO_START_VPN:
        return "Unable to start VPN service";
      case TUN_CREATION_ERROR:
        return "Failed to create tunnel device";
      case GO_ACTIVATION_ERROR_CODE:
        return "Go backend activation failed (code " + extractBackendCode(e) + ")";
      case DNS_RESOLUTION_FAILURE:
        return "DNS resolution failed";
      case TUNNEL_MISSING_CONFIG:
        return "Missing tunnel configuration";
      default:
        return "Connect failed";
    }
  }

  /**
   * Uses the first format argument as the activation code, and returns "unknown" when the array is
   * missing, empty or starts with null.
   */
  private String extractBackendCode(BackendException e) {
    Object[] format = e.getFormat();
    if (format == null || format.length == 0 || format[0] == null) {
      return "unknown";
    }
    return String.valueOf(format[0]);
  }

  /**
   * Minimal Tunnel that only supplies a name and ignores state callbacks; the module tracks state
   * in its own fields.
   */
  private static final class SimpleTunnel implements Tunnel {
    private final String name;

    private SimpleTunnel(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public void onStateChange(State newState) {
    }
  }

  /**
   * Holds the fields parsed from the JS connect map. A null Integer or String means the key was
   * absent or null, while both lists are always non-null but may be empty.
   */
  private static final class WireGuardConfig {
    private final String interfaceAddress;
    private final String privateKey;
    private final String publicKey;
    private final String endpoint;
    private final List<String> allowedIPs;
    private final List<String> dns;
    private final Integer mtu;
    private final Integer jc;
    private final Integer jmin;
    private final Integer jmax;
    private final Integer s1;
    private final Integer s2;
    private final Integer h1;
    private final Integer h2;
    private final Integer h3;
    private final Integer h4;

    private WireGuardConfig(
      String interfaceAddress,
      String privateKey,
      String publicKey,
      String endpoint,
      List<String> allowedIPs,
      List<String> dns,
      Integer mtu,
      Integer jc,
      Integer jmin,
      Integer jmax,
      Integer s1,
      Integer s2,
      Integer h1,
      Integer h2,
      Integer h3,
      Integer h4
    ) {
      this.interfaceAddress = interfaceAddress;
      this.privateKey = privateKey;
      this.publicKey = publicKey;
      this.endpoint = endpoint;
      this.allowedIPs = allowedIPs;
      this.dns = dns;
      this.mtu = mtu;
      this.jc = jc;
      this.jmin = jmin;
      this.jmax = jmax;
      this.s1 = s1;
      this.s2 = s2;
      this.h1 = h1;
      this.h2 = h2;
      this.h3 = h3;
      this.h4 = h4;
    }

    @SuppressWarnings("ConstantConditions")
    static WireGuardConfig fromReadableMap(ReadableMap map) {
      String interfaceAddress = map.hasKey("interfaceAddress") && !map.isNull("interfaceAddress")
        ? map.getString("interfaceAddress")
        : null;
      String privateKey = map.hasKey("privateKey") && !map.isNull("privateKey")
        ? map.getString("privateKey")
        : null;
      String publicKey = map.hasKey("publicKey") && !map.isNull("publicKey")
        ? map.getString("publicKey")
        : null;
      String endpoint = map.hasKey("endpoint") && !map.isNull("endpoint")
        ? map.getString("endpoint")
        : null;
      Integer mtu = map.hasKey("mtu") && !map.isNull("mtu")
        ? map.getInt("mtu")
        : null;
      Integer jc = null;
      Integer jmin = null;
      Integer jmax = null;
      Integer s1 = null;
      Integer s2 = null;
      Integer h1 = null;
      Integer h2 = null;
      Integer h3 = null;
      Integer h4 = null;
      if (map.hasKey("obfuscation") && !map.isNull("obfuscation")) {
        ReadableMap obfuscation = map.getMap("obfuscation");
        if (obfuscation != null) {
          jc = obfuscation.hasKey("jc") && !obfuscation.isNull("jc")
            ? obfuscation.getInt("jc")
            : null;
          jmin = obfuscation.hasKey("jmin") && !obfuscation.isNull("jmin")
            ? obfuscation.getInt("jmin")
            : null;
          jmax = obfuscation.hasKey("jmax") && !obfuscation.isNull("jmax")
            ? obfuscation.getInt("jmax")
            : null;
          s1 = obfuscation.hasKey("s1") && !obfuscation.isNull("s1")
            ? obfuscation.getInt("s1")
            : null;
          s2 = obfuscation.hasKey("s2") && !obfuscation.isNull("s2")
            ? obfuscation.getInt("s2")
            : null;
          h1 = obfuscation.hasKey("h1") && !obfuscation.isNull("h1")
            ? obfuscation.getInt("h1")
            : null;
          h2 = obfuscation.hasKey("h2") && !obfuscation.isNull("h2")
            ? obfuscation.getInt("h2")
            : null;
          h3 = obfuscation.hasKey("h3") && !obfuscation.isNull("h3")
            ? obfuscation.getInt("h3")
            : null;
          h4 = obfuscation.hasKey("h4") && !obfuscation.isNull("h4")
            ? obfuscation.getInt("h4")
            : null;
        }
      }
      List<String> allowedIPs = new ArrayList<>();
      if (map.hasKey("allowedIPs") && !map.isNull("allowedIPs")) {
        ReadableArray arr = map.getArray("allowedIPs");
        if (arr != null) {
          for (int i = 0; i < arr.size(); i++) {
            // Null array entries are dropped, so the list holds only real strings for buildConfig
            // to filter further.
            String value = arr.getString(i);
            if (value != null) allowedIPs.add(value);
          }
        }
      }
      List<String> dns = new ArrayList<>();
      if (map.hasKey("dns") && !map.isNull("dns")) {
        ReadableArray arr = map.getArray("dns");
        if (arr != null) {
          for (int i = 0; i < arr.size(); i++) {
            String value = arr.getString(i);
            if (value != null) dns.add(value);
          }
        }
      }
      return new WireGuardConfig(
        interfaceAddress,
        privateKey,
        publicKey,
        endpoint,
        allowedIPs,
        dns,
        mtu,
        jc,
        jmin,
        jmax,
        s1,
        s2,
        h1,
        h2,
        h3,
        h4
      );
    }
  }
}
