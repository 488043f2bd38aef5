// Stand-in for a Kotlin coroutine internal type.
package g3;

public class f0_2 {
    public static int h;
}
