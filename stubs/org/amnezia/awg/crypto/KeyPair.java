// Replacement for AmneziaWG's KeyPair (see README): a fresh Curve25519 key pair, made by the JDK's
// X25519.
package org.amnezia.awg.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;

public final class KeyPair {
  private final Key privateKey;
  private final Key publicKey;

  public KeyPair() {
    try {
      java.security.KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
      privateKey = new Key(((XECPrivateKey) pair.getPrivate()).getScalar().orElseThrow());
      publicKey = new Key(littleEndian(((XECPublicKey) pair.getPublic()).getU()));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The public u-coordinate as the 32 little-endian bytes that a Curve25519 key is. */
  private static byte[] littleEndian(BigInteger u) {
    byte[] bigEndian = u.toByteArray();
    byte[] key = new byte[32];
    for (int i = 0; i < 32 && i < bigEndian.length; i++) {
      key[i] = bigEndian[bigEndian.length - 1 - i];
    }
    return key;
  }

  public Key getPrivateKey() {
    return privateKey;
  }

  public Key getPublicKey() {
    return publicKey;
  }
}
