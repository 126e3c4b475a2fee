// Stand-in for the obfuscated b.a.a.a.UidConverter: the system user name Android gives an app's uid
// ("u<user>_a<app>", e.g. 10057 -> "u0_a57"), as CvsServer writes it into its passwd file.
package b.a.a.a;

public class UidConverter {
    public static String convert(int uid) {
        int user = uid / 100000;
        int app = uid % 100000;
        if (app == 0)
            return "root";
        if (app == 1000)
            return "system";
        if (app == 2000)
            return "shell";
        if (app >= 99000 && app <= 99999)
            return "u" + user + "_i" + (app - 99000);
        if (app >= 10000)
            return "u" + user + "_a" + (app - 10000);
        return Integer.toString(uid);
    }
}
