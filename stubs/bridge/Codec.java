// Stand-in for a Flutter plugin codec.
package bridge;

public class Codec {
}
