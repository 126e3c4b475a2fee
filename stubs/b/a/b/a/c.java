// Stand-in for the obfuscated IPv6 address range class b.a.b.a.c: hands on to java-ipv6's IPv6AddressRange.
package b.a.b.a;

import com.googlecode.ipv6.IPv6AddressRange;

public class c {
    private final IPv6AddressRange range;

    public c(a_2 first, a_2 last) { range = IPv6AddressRange.fromFirstAndLast(first.address, last.address); }

    /** Whether the range contains the address. */
    public boolean a(a_2 address) { return range.contains(address.address); }
}
