// Replacement for AmneziaWG's ParseException (see README).
package org.amnezia.awg.config;

public final class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
