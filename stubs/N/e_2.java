// Stand-in for a DataStore preferences key.
package N;

public class e_2 {
    public final String name;

    public e_2(String name) {
        this.name = name;
    }

    public boolean equals(Object o) {
        return o instanceof e_2 && ((e_2) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
