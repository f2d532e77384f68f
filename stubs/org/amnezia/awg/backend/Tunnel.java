// Replacement for AmneziaWG's Tunnel (see README).
package org.amnezia.awg.backend;

public interface Tunnel {
  String getName();

  void onStateChange(State newState);

  enum State {
    DOWN,
    UP
  }
}
