package lists;

import java.util.Arrays;

public abstract class ArrayViews {
    public static Iterable asIterable(Object[] array) {
        return Arrays.asList(array);
    }
}
