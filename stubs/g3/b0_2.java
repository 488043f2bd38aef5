// Stand-in for a Kotlin coroutine internal type.
package g3;

public class b0_2 {
    public static int c;
}
