// Stand-in for a Kotlin coroutine internal type.
package R3;

public class m {}
