package callback;

/** The result that the watch service's Facebook callback receives; nothing reads a member of it. */
public class CallbackResult {
}
