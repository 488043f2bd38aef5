// Stand-in for a Kotlin coroutine internal type.
package D3;

public class t {}
