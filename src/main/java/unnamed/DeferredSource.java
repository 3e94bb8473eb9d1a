/*
 * Input of TaskRunner's kind 1 job, which wraps it in a DeferredWrapper.
 */
package unnamed;

public interface DeferredSource {
}
