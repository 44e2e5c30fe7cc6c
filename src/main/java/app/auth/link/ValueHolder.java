/*
 * Immutable holder for a single string fixed at construction.
 */
package app.auth.link;

public final class ValueHolder {
    public final String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
