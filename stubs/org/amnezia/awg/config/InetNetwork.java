// Replacement for AmneziaWG's InetNetwork (see README): an address and its prefix length.
package org.amnezia.awg.config;

import java.net.Inet4Address;
import java.net.InetAddress;

public record InetNetwork(InetAddress address, int mask) {
  /** Takes an address with an optional /prefix; without one, the prefix is the whole address. */
  public static InetNetwork parse(String network) throws ParseException {
    int slash = network.indexOf('/');
    InetAddress address = InetAddresses.parse(slash < 0 ? network : network.substring(0, slash));
    int bits = address instanceof Inet4Address ? 32 : 128;
    if (slash < 0) {
      return new InetNetwork(address, bits);
    }
    String prefix = network.substring(slash + 1);
    if (prefix.matches("\\d{1,3}") && Integer.parseInt(prefix) <= bits) {
      return new InetNetwork(address, Integer.parseInt(prefix));
    }
    throw new ParseException("Invalid network prefix: " + network);
  }
}
