// Replacement for AmneziaWG's Config (see README): one interface and its peers.
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.List;

public record Config(Interface iface, List<Peer> peers) {
  public static final class Builder {
    private final List<Peer> peers = new ArrayList<>();
    private Interface iface;

    public Builder setInterface(Interface iface) {
      this.iface = iface;
      return this;
    }

    public Builder addPeer(Peer peer) {
      peers.add(peer);
      return this;
    }

    public Config build() {
      return new Config(iface, List.copyOf(peers));
    }
  }
}
