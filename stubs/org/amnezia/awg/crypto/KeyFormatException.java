// Replacement for AmneziaWG's KeyFormatException (see README).
package org.amnezia.awg.crypto;

public final class KeyFormatException extends Exception {
  public KeyFormatException(String message) {
    super(message);
  }
}
