// Stand-in for a Firebase sessions singleton.
package j2;

public class A_2 {
    public static final A_2 a = new A_2();
}
