// Stand-in for the framework API: gives a receiver the library that its class exports, or one
// with the default answers; a dispatched library looks that up for each message.
package com.oracle.truffle.api.library;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class LibraryFactory<T extends Library> {
    private static final Map<Class<?>, LibraryFactory<?>> FACTORIES = new ConcurrentHashMap<>();
    private final Class<T> library;
    /** Makes a library that answers every message with its default. */
    final Supplier<T> plain;
    private final T uncached;

    public LibraryFactory(Class<T> library, Supplier<T> plain) {
        this.library = library;
        this.plain = plain;
        this.uncached = createDispatched(0);
        FACTORIES.put(library, this);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Library> LibraryFactory<T> resolve(Class<T> library) {
        try {
            Class.forName(library.getName(), true, library.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return (LibraryFactory<T>) FACTORIES.get(library);
    }

    public T getUncached() {
        return uncached;
    }

    public T getUncached(Object receiver) {
        return export(receiver, false);
    }

    public T create(Object receiver) {
        return export(receiver, true);
    }

    /** There is no compiler to specialise for, so no limit applies. */
    public T createDispatched(int limit) {
        T dispatched = plain.get();
        dispatched.router = (receiver, message) -> new Object[]{getUncached(receiver), receiver};
        return dispatched;
    }

    private T export(Object receiver, boolean cached) {
        LibraryExport<?> export = receiver == null ? null : LibraryExport.find(library, receiver.getClass());
        if (export == null) {
            return plain.get();
        }
        return library.cast(cached ? export.createCached(receiver) : export.createUncached(receiver));
    }
}
