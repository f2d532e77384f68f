// Replacement for AmneziaWG's BackendException (see README): why the tunnel could not change state,
// with the values that the reason's text takes.
package org.amnezia.awg.backend;

public final class BackendException extends Exception {
  private final Reason reason;
  private final Object[] format;

  public BackendException(Reason reason, Object... format) {
    super(reason.name());
    this.reason = reason;
    this.format = format;
  }

  public Reason getReason() {
    return reason;
  }

  public Object[] getFormat() {
    return format;
  }

  public enum Reason {
    VPN_NOT_AUTHORIZED,
    UNABLE_TO_START_VPN,
    TUN_CREATION_ERROR,
    GO_ACTIVATION_ERROR_CODE,
    DNS_RESOLUTION_FAILURE,
    TUNNEL_MISSING_CONFIG
  }
}
