package result;

import kotlin.Result.Failure;

public abstract class FailureCheck {
    /** The exception of a Failure, or null for any other value. */
    public static Throwable exceptionOf(Object outcome) {
        return outcome instanceof Failure ? ((Failure) outcome).exception : null;
    }
}
