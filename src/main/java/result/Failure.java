package result;

/**
 * The outcome of a step that threw; FailureCheck tells it from a value.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
