package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * A scope whose member list holds only its own variables, not those of its parent scope. Every
 * other message goes to the scope itself.
 */
@ExportLibrary(value = InteropLibrary.class, delegateTo = "scope")
final class CurrentScopeView implements TruffleObject {
    /**
     * Every message that is not exported here goes to this scope through delegateTo.
     */
    final Object scope;

    CurrentScopeView(Object scope) {
        this.scope = scope;
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    /**
     * A scope lists its own variables first, then all that its parent lists, so the current ones
     * are the first (all - parent's) keys.
     */
    @ExportMessage
    Object getMembers(boolean includeInternal, @CachedLibrary("this.scope") InteropLibrary scopeLibrary, @CachedLibrary(limit = "5") InteropLibrary parentScopeLibrary) throws UnsupportedMessageException {
        Object allKeys = scopeLibrary.getMembers(scope, includeInternal);
        // Without a parent scope, every key belongs to the scope itself.
        if (!scopeLibrary.hasScopeParent(scope)) {
            return allKeys;
        }
        // The parent is a different receiver from scope, so it gets its own library, cached for up
        // to 5 receivers.
        Object parentKeys = parentScopeLibrary.getMembers(scopeLibrary.getScopeParent(scope), includeInternal);
        InteropLibrary keys = InteropLibrary.getUncached();
        // This relies on allKeys ending with exactly the parent's keys.
        return new SubtractedKeys(allKeys, keys.getArraySize(allKeys) - keys.getArraySize(parentKeys));
    }

    /**
     * The first keys of allKeys.
     */
    @ExportLibrary(InteropLibrary.class)
    static final class SubtractedKeys implements TruffleObject {
        final Object allKeys;
        private final long size;

        SubtractedKeys(Object allKeys, long size) {
            this.allKeys = allKeys;
            this.size = size;
        }

        @ExportMessage
        boolean hasArrayElements() {
            return true;
        }

        @ExportMessage
        long getArraySize() {
            return size;
        }

        @ExportMessage
        boolean isArrayElementReadable(long index, @CachedLibrary("this.allKeys") InteropLibrary interop) {
            // An index is readable only within the first size keys, and only where allKeys itself
            // has that element.
            return index >= 0 && index < size && interop.isArrayElementReadable(allKeys, index);
        }

        @ExportMessage
        Object readArrayElement(long index, @CachedLibrary("this.allKeys") InteropLibrary interop) throws InvalidArrayIndexException, UnsupportedMessageException {
            // Indices at or past size are rejected even though allKeys holds them, because those
            // are the parent's keys.
            if (index < 0 || index >= size) {
                throw InvalidArrayIndexException.create(index);
            }
            return interop.readArrayElement(allKeys, index);
        }
    }
}
