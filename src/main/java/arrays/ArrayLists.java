package arrays;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ArrayLists {
    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
