// Stand-in for a Kotlin one-argument function type.
package v3;

public interface l_2 {
    Object g(Object o);
}
