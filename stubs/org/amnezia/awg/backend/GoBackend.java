// Plain stand-in of AmneziaWG's GoBackend (see README): the tunnel device and its Go engine are not
// rebuilt. It refuses to bring a tunnel up without VPN consent, keeps the running config and tells
// the tunnel its state. No packets flow here: every peer's counters start at zero, and only a
// test's own call records traffic.
package org.amnezia.awg.backend;

import android.content.Context;
import android.net.VpnService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.amnezia.awg.config.Config;
import org.amnezia.awg.config.Peer;
import org.amnezia.awg.crypto.Key;

public final class GoBackend {
  private final Context context;
  private final Map<Key, Statistics.PeerStats> traffic = new HashMap<>();
  private Tunnel runningTunnel;
  private Config config;

  public GoBackend(Context context) {
    this.context = context;
  }

  public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config)
      throws BackendException {
    if (state == Tunnel.State.UP && VpnService.prepare(context) != null) {
      throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
    }
    boolean up = state == Tunnel.State.UP;
    runningTunnel = up ? tunnel : null;
    this.config = up ? config : null;
    traffic.clear();
    tunnel.onStateChange(state);
    return state;
  }

  /** One entry for each peer of the running config; none when the tunnel is down. */
  public synchronized Statistics getStatistics(Tunnel tunnel) {
    Map<Key, Statistics.PeerStats> peers = new LinkedHashMap<>();
    if (tunnel == runningTunnel) {
      for (Peer peer : config.peers()) {
        peers.put(
            peer.publicKey(),
            traffic.getOrDefault(peer.publicKey(), new Statistics.PeerStats(0, 0, 0)));
      }
    }
    return new Statistics(peers);
  }

  /** For tests only: records traffic and a handshake for a peer of the running tunnel. */
  public synchronized void recordTraffic(
      Key peer, long rxBytes, long txBytes, long handshakeMillis) {
    traffic.put(peer, new Statistics.PeerStats(rxBytes, txBytes, handshakeMillis));
  }
}
