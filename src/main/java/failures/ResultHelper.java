package failures;

import result.Failure;

public abstract class ResultHelper {
    public static Failure createFailure(Throwable exception) {
        return new Failure(exception);
    }
}
