// Replacement for AmneziaWG's InetEndpoint (see README): a peer's host and port. The host is kept
// as text; the tunnel resolves it when it connects.
package org.amnezia.awg.config;

import java.net.Inet6Address;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record InetEndpoint(String host, int port) {
  private static final Pattern ENDPOINT =
      Pattern.compile("(?:\\[([^\\]]+)]|([^:\\[\\]\\s]+)):(\\d{1,5})");

  /** Takes host:port or [IPv6]:port, with a port from 0 to 65535. */
  public static InetEndpoint parse(String endpoint) throws ParseException {
    Matcher matcher = ENDPOINT.matcher(endpoint);
    if (matcher.matches() && Integer.parseInt(matcher.group(3)) <= 65535) {
      String host = matcher.group(2);
      if (host == null) {
        host = matcher.group(1);
        if (!(InetAddresses.parse(host) instanceof Inet6Address)) {
          throw new ParseException("Not an IPv6 address in brackets: " + endpoint);
        }
      }
      return new InetEndpoint(host, Integer.parseInt(matcher.group(3)));
    }
    throw new ParseException("Invalid endpoint: " + endpoint);
  }
}
