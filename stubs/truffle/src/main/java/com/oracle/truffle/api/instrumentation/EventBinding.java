// Stand-in for the framework API: an attached listener or factory, until it is disposed.
package com.oracle.truffle.api.instrumentation;

import java.util.function.Consumer;

public final class EventBinding<T> {
    private final T element;
    private final Consumer<EventBinding<T>> onDispose;

    public EventBinding(T element, Consumer<EventBinding<T>> onDispose) {
        this.element = element;
        this.onDispose = onDispose;
    }

    public T getElement() {
        return element;
    }

    /**
     * Keeps no disposed state, unlike Truffle's.
     */
    public void dispose() {
        onDispose.accept(this);
    }
}
