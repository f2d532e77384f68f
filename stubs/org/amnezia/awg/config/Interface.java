// Replacement for AmneziaWG's Interface (see README): the local side of the tunnel, with its
// junk-packet and magic-header obfuscation. A value left unset is null and keeps the engine's
// default.
package org.amnezia.awg.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.amnezia.awg.crypto.Key;

public record Interface(
    List<InetNetwork> addresses,
    List<InetAddress> dnsServers,
    Key privateKey,
    Integer mtu,
    Integer junkPacketCount,
    Integer junkPacketMinSize,
    Integer junkPacketMaxSize,
    Integer initPacketJunkSize,
    Integer responsePacketJunkSize,
    String initPacketMagicHeader,
    String responsePacketMagicHeader,
    String underloadPacketMagicHeader,
    String transportPacketMagicHeader) {

  public static final class Builder {
    private final List<InetNetwork> addresses = new ArrayList<>();
    private final List<InetAddress> dnsServers = new ArrayList<>();
    private Key privateKey;
    private Integer mtu;
    private Integer junkPacketCount;
    private Integer junkPacketMinSize;
    private Integer junkPacketMaxSize;
    private Integer initPacketJunkSize;
    private Integer responsePacketJunkSize;
    private String initPacketMagicHeader;
    private String responsePacketMagicHeader;
    private String underloadPacketMagicHeader;
    private String transportPacketMagicHeader;

    /** Takes a comma-separated list of addresses, each with an optional /prefix. */
    public Builder parseAddresses(CharSequence addresses) throws ParseException {
      for (String address : addresses.toString().split(",")) {
        this.addresses.add(InetNetwork.parse(address.trim()));
      }
      return this;
    }

    public Builder addDnsServer(InetAddress dnsServer) {
      dnsServers.add(dnsServer);
      return this;
    }

    public Builder setPrivateKey(Key privateKey) {
      this.privateKey = privateKey;
      return this;
    }

    public Builder setMtu(int mtu) {
      this.mtu = mtu;
      return this;
    }

    public Builder setJunkPacketCount(int junkPacketCount) {
      this.junkPacketCount = junkPacketCount;
      return this;
    }

    public Builder setJunkPacketMinSize(int junkPacketMinSize) {
      this.junkPacketMinSize = junkPacketMinSize;
      return this;
    }

    public Builder setJunkPacketMaxSize(int junkPacketMaxSize) {
      this.junkPacketMaxSize = junkPacketMaxSize;
      return this;
    }

    public Builder setInitPacketJunkSize(int initPacketJunkSize) {
      this.initPacketJunkSize = initPacketJunkSize;
      return this;
    }

    public Builder setResponsePacketJunkSize(int responsePacketJunkSize) {
      this.responsePacketJunkSize = responsePacketJunkSize;
      return this;
    }

    public Builder setInitPacketMagicHeader(String initPacketMagicHeader) {
      this.initPacketMagicHeader = initPacketMagicHeader;
      return this;
    }

    public Builder setResponsePacketMagicHeader(String responsePacketMagicHeader) {
      this.responsePacketMagicHeader = responsePacketMagicHeader;
      return this;
    }

    public Builder setUnderloadPacketMagicHeader(String underloadPacketMagicHeader) {
      this.underloadPacketMagicHeader = underloadPacketMagicHeader;
      return this;
    }

    public Builder setTransportPacketMagicHeader(String transportPacketMagicHeader) {
      this.transportPacketMagicHeader = transportPacketMagicHeader;
      return this;
    }

    public Interface build() throws BadConfigException {
      if (privateKey == null) {
        throw new BadConfigException("Interface has no private key");
      }
      return new Interface(
          List.copyOf(addresses),
          List.copyOf(dnsServers),
          privateKey,
          mtu,
          junkPacketCount,
          junkPacketMinSize,
          junkPacketMaxSize,
          initPacketJunkSize,
          responsePacketJunkSize,
          initPacketMagicHeader,
          responsePacketMagicHeader,
          underloadPacketMagicHeader,
          transportPacketMagicHeader);
    }
  }
}
