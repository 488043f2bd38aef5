// Stand-in for a Kotlin coroutine shared empty-array holder.
package R3;

public class k_2 {
    public static final P3.d_2[] a = new P3.d_2[0];
}
