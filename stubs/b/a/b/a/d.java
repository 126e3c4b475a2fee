// Stand-in for the obfuscated IPv6 network class b.a.b.a.d: hands on to java-ipv6's IPv6Network.
package b.a.b.a;

import com.googlecode.ipv6.IPv6Network;

public class d {
    private final IPv6Network network;

    d(IPv6Network network) { this.network = network; }

    /** Parses a network in CIDR form. */
    public static d a(String cidr) { return new d(IPv6Network.fromString(cidr)); }

    /** Whether the network contains the address. */
    public boolean a(a_2 address) { return network.contains(address.address); }
}
