// Stand-in for a Kotlin coroutine internal type.
package g3;

public class X_2 {
    public static int h;
}
