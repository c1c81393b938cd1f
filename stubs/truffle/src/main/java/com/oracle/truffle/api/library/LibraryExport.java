// Stand-in for the framework API: a class's answers to a library's messages, registered for it.
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.utilities.FinalBitSet;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LibraryExport<T extends Library> {
    private static final Map<Class<?>, List<LibraryExport<?>>> EXPORTS = new ConcurrentHashMap<>();
    private static final List<String> MESSAGES = new ArrayList<>();
    private final Class<? extends T> library;

    /**
     * Only library is kept. Unlike the framework, receiverClass, isDefaultExport, isAOT and
     * priority are ignored, so default exports and their priorities play no part in find.
     */
    protected LibraryExport(Class<? extends T> library, Class<?> receiverClass, boolean isDefaultExport, boolean isAOT, int priority) {
        this.library = library;
    }

    protected abstract T createUncached(Object receiver);

    protected abstract T createCached(Object receiver);

    public static void register(Class<?> receiverClass, LibraryExport<?>... exports) {
        EXPORTS.computeIfAbsent(receiverClass, c -> new CopyOnWriteArrayList<>()).addAll(List.of(exports));
    }

    /** The export of library for receiverClass or its nearest superclass that has one. */
    static LibraryExport<?> find(Class<?> library, Class<?> receiverClass) {
        for (Class<?> c = receiverClass; c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(ExportLibrary.class)) {
                try {
                    // The generated class registers the export when it is loaded.
                    Class.forName(c.getPackageName() + "." + c.getSimpleName() + "Gen", true, c.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (LibraryExport<?> export : EXPORTS.getOrDefault(c, List.of())) {
                if (export.library == library) {
                    return export;
                }
            }
        }
        return null;
    }

    /** Answers the messages in the export's bit set through it, and sends every other one on. */
    public static <T extends Library> T createDelegate(LibraryFactory<T> factory, T export) {
        DelegateExport delegating = (DelegateExport) export;
        T delegate = factory.plain.get();
        delegate.adopt(export);
        delegate.router = (receiver, message) -> {
            if (delegating.getDelegateExportMessages().get(messageId(message))) {
                return new Object[]{export, receiver};
            }
            Object to = delegating.readDelegateExport(receiver);
            return new Object[]{delegating.getDelegateExportLibrary(to), to};
        };
        return delegate;
    }

    /**
     * The factory is ignored. Ids come from one list shared by all libraries, in first-seen order.
     */
    public static FinalBitSet createMessageBitSet(LibraryFactory<?> factory, String... messages) {
        BitSet bits = new BitSet();
        for (String message : messages) {
            bits.set(messageId(message));
        }
        return FinalBitSet.valueOf(bits);
    }

    private static synchronized int messageId(String message) {
        if (!MESSAGES.contains(message)) {
            MESSAGES.add(message);
        }
        return MESSAGES.indexOf(message);
    }

    public interface DelegateExport {
        FinalBitSet getDelegateExportMessages();

        Object readDelegateExport(Object receiver);

        Library getDelegateExportLibrary(Object delegate);
    }
}
