package tls;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

public abstract class ResourceCloser {
    /** Closes the resource; while cause is set, a close error is added to it as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    public static void appendElement(Appendable appendable, Object element, Function transform) {
        try {
            if (transform != null) {
                appendable.append((CharSequence) transform.apply(element));
            } else if (element == null || element instanceof CharSequence) {
                appendable.append((CharSequence) element);
            } else if (element instanceof Character) {
                appendable.append((Character) element);
            } else {
                appendable.append(String.valueOf(element));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
