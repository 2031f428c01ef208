// Stand-in for DSBridge (wendu.dsbridge), which cannot be had here: hands the result of an async JS-called method back to the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /**
     * DSBridge's own handler also has complete() and setProgressData; only complete(T) exists
     * here.
     */
    void complete(T retValue);
}
