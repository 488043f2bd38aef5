// Stand-in for a Firebase sessions singleton.
package m2;

public class k_2 {
    public static final k_2 b = new k_2();
}
