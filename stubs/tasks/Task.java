// Stand-in for a Play services Task (tasks SDK internals, not served): a finished task.
package tasks;

public class Task {
    private final Exception exception;
    public Task(Exception exception) { this.exception = exception; }
    public Exception getException() { return exception; }
}
