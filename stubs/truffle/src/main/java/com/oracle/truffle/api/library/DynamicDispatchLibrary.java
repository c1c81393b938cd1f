// Stand-in for the framework API: the class a receiver wants its messages dispatched to, if any.
package com.oracle.truffle.api.library;

public abstract class DynamicDispatchLibrary extends Library {
    private static final LibraryFactory<DynamicDispatchLibrary> FACTORY = new LibraryFactory<>(DynamicDispatchLibrary.class, () -> new DynamicDispatchLibrary() {
    });

    public Class<?> dispatch(Object receiver) {
        Object[] next = forward(receiver, "dispatch");
        return next == null ? null : ((DynamicDispatchLibrary) next[0]).dispatch(next[1]);
    }
}
