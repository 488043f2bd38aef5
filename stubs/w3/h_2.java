// Stand-in for Kotlin stdlib null-check intrinsics.
package w3;

public class h_2 {
    public static void d(Object o, String expr) {
        if (o == null) throw new NullPointerException(expr + " must not be null");
    }

    public static void e(Object o, String name) {
        if (o == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }
}
