// Stand-in for Play services OnFailureListener (tasks SDK internals, not served).
package tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
