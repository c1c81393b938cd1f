/*
 * Presents a scope as the frame that hooks receive. It forwards member listing and reads and
 * writes, as well as the readable, modifiable and insertable checks, to the scope through a cached
 * InteropLibrary, and answers only hasMembers itself. No copy of the variables is kept, so a write
 * through frame changes the guest's variable: the test sets b to 10 and the program then prints
 * 10.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * The frame that a hook gets: the variables of a scope, read, written and listed through it.
 */
@ExportLibrary(InteropLibrary.class)
final class VariablesObject implements TruffleObject {
    /**
     * In hooks this is a CurrentScopeView, so the key list holds only the current scope's
     * variables while reads still reach outer ones.
     */
    final Object scope;

    VariablesObject(Object scope) {
        this.scope = scope;
    }

    @ExportMessage
    static boolean hasMembers(VariablesObject obj) {
        return true;
    }

    @ExportMessage
    static Object getMembers(VariablesObject obj, boolean includeInternal, @CachedLibrary("obj.scope") InteropLibrary interop) throws UnsupportedMessageException {
        // Keys come in the scope's order, for example a,arguments,b in f.
        return interop.getMembers(obj.scope, includeInternal);
    }

    @ExportMessage
    static Object readMember(VariablesObject obj, String member, @CachedLibrary("obj.scope") InteropLibrary interop) throws UnknownIdentifierException, UnsupportedMessageException {
        // An unknown name throws UnknownIdentifierException from the scope, and a JavaScript guest
        // sees that as undefined.
        return interop.readMember(obj.scope, member);
    }

    @ExportMessage
    static boolean isMemberReadable(VariablesObject obj, String member, @CachedLibrary("obj.scope") InteropLibrary interop) {
        return interop.isMemberReadable(obj.scope, member);
    }

    @ExportMessage
    static void writeMember(VariablesObject obj, String member, Object value, @CachedLibrary("obj.scope") InteropLibrary interop) throws UnknownIdentifierException, UnsupportedTypeException, UnsupportedMessageException {
        // The value is passed on unchanged, and rejection by the scope surfaces as its own
        // exception.
        interop.writeMember(obj.scope, member, value);
    }

    @ExportMessage
    static boolean isMemberModifiable(VariablesObject obj, String member, @CachedLibrary("obj.scope") InteropLibrary interop) {
        return interop.isMemberModifiable(obj.scope, member);
    }

    @ExportMessage
    static boolean isMemberInsertable(VariablesObject obj, String member, @CachedLibrary("obj.scope") InteropLibrary interop) {
        return interop.isMemberInsertable(obj.scope, member);
    }
}
