// Stand-in for a failure listener holder (tasks SDK internals, not served).
package tasks;

public class FailureListenerHolder {
    public final Object lock = new Object();
    public OnFailureListener listener;
    public FailureListenerHolder(OnFailureListener listener) { this.listener = listener; }
}
