// Stand-in for a Kotlin coroutine wrapper holding one element.
package R3;

public class h_2 {
    public final j2.A_2 a;

    public h_2(j2.A_2 a) {
        this.a = a;
    }
}
