// Stand-in for a DataStore corruption exception.
package J;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
