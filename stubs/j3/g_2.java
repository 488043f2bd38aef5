// Stand-in for a Kotlin stdlib internal type.
package j3;

public class g_2 {}
