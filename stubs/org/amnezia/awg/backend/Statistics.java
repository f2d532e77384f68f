// Replacement for AmneziaWG's Statistics (see README): the counters of a tunnel, per peer.
package org.amnezia.awg.backend;

import java.util.Map;

import org.amnezia.awg.crypto.Key;

public final class Statistics {
  private final Map<Key, PeerStats> peers;

  Statistics(Map<Key, PeerStats> peers) {
    this.peers = peers;
  }

  public Key[] peers() {
    return peers.keySet().toArray(new Key[0]);
  }

  public PeerStats peer(Key peer) {
    return peers.get(peer);
  }

  public long totalRx() {
    return peers.values().stream().mapToLong(PeerStats::rxBytes).sum();
  }

  public long totalTx() {
    return peers.values().stream().mapToLong(PeerStats::txBytes).sum();
  }

  /** 0 as the handshake means the peer has completed none. */
  public record PeerStats(long rxBytes, long txBytes, long latestHandshakeEpochMillis) {}
}
