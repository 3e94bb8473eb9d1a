/*
 * Box around a job state that is still incomplete; value is the boxed state.
 */
package unnamed;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
