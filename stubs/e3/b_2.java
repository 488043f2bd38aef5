// Stand-in for a Kotlin coroutine object holding an int.
package e3;

public class b_2 {
    public final int a;

    public b_2(int a) {
        this.a = a;
    }
}
