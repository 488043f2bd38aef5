// Stand-in for a Kotlin no-argument function type.
package v3;

public interface a_2 {
    Object a();
}
