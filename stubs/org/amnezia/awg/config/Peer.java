// Replacement for AmneziaWG's Peer (see README): the remote side of the tunnel.
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.List;

import org.amnezia.awg.crypto.Key;

/**
 * Peer built through Builder; an unset endpoint stays null in this stub, whereas AmneziaWG's
 * Peer.getEndpoint() returns an empty Optional.
 */
public record Peer(Key publicKey, InetEndpoint endpoint, List<InetNetwork> allowedIps) {
  public static final class Builder {
    private final List<InetNetwork> allowedIps = new ArrayList<>();
    private Key publicKey;
    private InetEndpoint endpoint;

    public Builder setPublicKey(Key publicKey) {
      this.publicKey = publicKey;
      return this;
    }

    public Builder setEndpoint(InetEndpoint endpoint) {
      this.endpoint = endpoint;
      return this;
    }

    public Builder addAllowedIp(InetNetwork allowedIp) {
      allowedIps.add(allowedIp);
      return this;
    }

    public Peer build() throws BadConfigException {
      if (publicKey == null) {
        throw new BadConfigException("Peer has no public key");
      }
      return new Peer(publicKey, endpoint, List.copyOf(allowedIps));
    }
  }
}
