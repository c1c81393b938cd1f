/*
 * Exposes a fixed Java array to guests as a read-only interop array. Reads check the index against
 * the bounds first and report out-of-range indexes as InvalidArrayIndexException.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * A fixed array of values, such as the member names of an object.
 */
@ExportLibrary(InteropLibrary.class)
final class ArrayObject implements TruffleObject {
    /**
     * The array given is kept as is, with no copy.
     */
    private final Object[] values;

    ArrayObject(Object... values) {
        this.values = values;
    }

    @ExportMessage
    boolean hasArrayElements() {
        return true;
    }

    @ExportMessage
    long getArraySize() {
        return values.length;
    }

    @ExportMessage
    boolean isArrayElementReadable(long index) {
        // Valid indexes run from 0 to length - 1. For new ArrayObject("on"), indexes 1 and -1
        // fail.
        return index >= 0 && index < values.length;
    }

    @ExportMessage
    Object readArrayElement(long index) throws InvalidArrayIndexException {
        if (!isArrayElementReadable(index)) {
            throw InvalidArrayIndexException.create(index);
        }
        // The cast to int cannot overflow, because index is already below values.length.
        return values[(int) index];
    }
}
