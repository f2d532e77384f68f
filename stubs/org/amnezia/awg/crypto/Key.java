// Replacement for AmneziaWG's Key (see README): a 32-byte Curve25519 key and its base64 text.
package org.amnezia.awg.crypto;

import java.util.Arrays;
import java.util.Base64;

public final class Key {
  private final byte[] key;

  Key(byte[] key) {
    this.key = key.clone();
  }

  /** Takes exactly 32 bytes in standard padded base64: 44 characters, ending in one '='. */
  public static Key fromBase64(String str) throws KeyFormatException {
    if (str.length() == 44) {
      try {
        byte[] key = Base64.getDecoder().decode(str);
        if (key.length == 32) {
          return new Key(key);
        }
      } catch (IllegalArgumentException ignored) {
      }
    }
    throw new KeyFormatException("Key is not 32 bytes of base64");
  }

  public String toBase64() {
    return Base64.getEncoder().encodeToString(key);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Key && Arrays.equals(key, ((Key) other).key);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(key);
  }
}
