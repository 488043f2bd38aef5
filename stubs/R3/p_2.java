// Stand-in for a Kotlin coroutine singleton.
package R3;

public class p_2 {
    public static final p_2 a = new p_2();
}
