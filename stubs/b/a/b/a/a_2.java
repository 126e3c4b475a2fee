// Stand-in for the obfuscated IPv6 address class b.a.b.a.a_2: hands on to java-ipv6's IPv6Address.
package b.a.b.a;

import com.googlecode.ipv6.IPv6Address;

public class a_2 {
    final IPv6Address address;

    a_2(IPv6Address address) { this.address = address; }

    /** Parses an IPv6 address. */
    public static a_2 a(String text) { return new a_2(IPv6Address.fromString(text)); }
}
