// Stand-in for a Kotlin coroutine element type.
package P3;

public class d_2 {}
