// Replacement for AmneziaWG's BadConfigException (see README).
package org.amnezia.awg.config;

public final class BadConfigException extends Exception {
  public BadConfigException(String message) {
    super(message);
  }
}
