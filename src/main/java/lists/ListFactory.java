package lists;

import java.util.Arrays;
import java.util.List;

public abstract class ListFactory {
    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }
}
