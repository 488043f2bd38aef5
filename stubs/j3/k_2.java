// Stand-in for the Kotlin Unit value.
package j3;

public class k_2 {
    public static final k_2 a = new k_2();
}
