package lists;

import java.util.function.Function;

import tls.ResourceCloser;

public abstract class IterableJoiner {
    /**
     * Joins the items; a null or masked separator, prefix or postfix (mask bits 1, 2, 4) is ", ",
     * "" and "".
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function transform, int mask) {
        if (separator == null || (mask & 1) != 0) {
            separator = ", ";
        }
        StringBuilder builder = new StringBuilder(prefix == null || (mask & 2) != 0 ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (++count > 1) {
                builder.append(separator);
            }
            ResourceCloser.appendElement(builder, item, transform);
        }
        return builder.append(postfix == null || (mask & 4) != 0 ? "" : postfix).toString();
    }
}
