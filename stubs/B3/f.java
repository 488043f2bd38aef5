// Stand-in for Kotlin stdlib string extensions.
package B3;

public class f {
    public static CharSequence i0(CharSequence s) {
        return s.toString().strip();
    }

    public static String h0(int n, String s) {
        return s.substring(0, Math.min(n, s.length()));
    }

    public static boolean S(CharSequence s, CharSequence sub) {
        return s.toString().contains(sub);
    }

    public static String g0(String s, String d) {
        int i = s.indexOf(d);
        return i < 0 ? s : s.substring(i + d.length());
    }

    public static int Z(int mask, CharSequence s, String sub) {
        return s.toString().indexOf(sub);
    }

    public static boolean Y(CharSequence s) {
        return s.toString().isBlank();
    }
}
