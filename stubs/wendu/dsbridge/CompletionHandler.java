// Stand-in for DSBridge-Android's wendu.dsbridge.CompletionHandler (not served): how an
// asynchronous Java method answers a JS call, written from the project's callers.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    // Last answer; the JS callback is removed after it.
    void complete(T retValue);

    // Ends the call without a value.
    void complete();

    // Intermediate answer; the JS callback stays registered.
    void setProgressData(T value);
}
