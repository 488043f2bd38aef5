// Stand-in for a Kotlin coroutine object holding an int.
package f3;

public class c_2 {
    public final int a;

    public c_2(int a) {
        this.a = a;
    }
}
