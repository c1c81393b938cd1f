// Stand-in for the framework API: the messages that objects answer to each other. Each message
// goes on where the library's router sends it, or gets its default answer: Java strings and
// booleans answer as such, and anything else has no members, no elements and no value.
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

public abstract class InteropLibrary extends Library {
    private static final LibraryFactory<InteropLibrary> FACTORY = new LibraryFactory<>(InteropLibrary.class, () -> new InteropLibrary() {
    });

    public static InteropLibrary getUncached() {
        return FACTORY.getUncached();
    }

    public static InteropLibrary getUncached(Object receiver) {
        return FACTORY.getUncached(receiver);
    }

    private Object[] next(Object receiver, String message) throws UnsupportedMessageException {
        Object[] next = forward(receiver, message);
        if (next == null) {
            throw UnsupportedMessageException.create();
        }
        return next;
    }

    private static InteropLibrary library(Object[] next) {
        return (InteropLibrary) next[0];
    }

    public boolean hasMembers(Object receiver) {
        Object[] next = forward(receiver, "hasMembers");
        return next != null && library(next).hasMembers(next[1]);
    }

    public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
        Object[] next = next(receiver, "getMembers");
        return library(next).getMembers(next[1], includeInternal);
    }

    public boolean isMemberReadable(Object receiver, String member) {
        Object[] next = forward(receiver, "isMemberReadable");
        return next != null && library(next).isMemberReadable(next[1], member);
    }

    public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        Object[] next = next(receiver, "readMember");
        return library(next).readMember(next[1], member);
    }

    public boolean isMemberModifiable(Object receiver, String member) {
        Object[] next = forward(receiver, "isMemberModifiable");
        return next != null && library(next).isMemberModifiable(next[1], member);
    }

    public boolean isMemberInsertable(Object receiver, String member) {
        Object[] next = forward(receiver, "isMemberInsertable");
        return next != null && library(next).isMemberInsertable(next[1], member);
    }

    public void writeMember(Object receiver, String member, Object value) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
        Object[] next = next(receiver, "writeMember");
        library(next).writeMember(next[1], member, value);
    }

    public boolean isMemberInvocable(Object receiver, String member) {
        Object[] next = forward(receiver, "isMemberInvocable");
        return next != null && library(next).isMemberInvocable(next[1], member);
    }

    public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        Object[] next = next(receiver, "invokeMember");
        return library(next).invokeMember(next[1], member, arguments);
    }

    public boolean hasArrayElements(Object receiver) {
        Object[] next = forward(receiver, "hasArrayElements");
        return next != null && library(next).hasArrayElements(next[1]);
    }

    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        Object[] next = next(receiver, "getArraySize");
        return library(next).getArraySize(next[1]);
    }

    public boolean isArrayElementReadable(Object receiver, long index) {
        Object[] next = forward(receiver, "isArrayElementReadable");
        return next != null && library(next).isArrayElementReadable(next[1], index);
    }

    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        Object[] next = next(receiver, "readArrayElement");
        return library(next).readArrayElement(next[1], index);
    }

    public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        Object[] next = next(receiver, "execute");
        return library(next).execute(next[1], arguments);
    }

    public String asString(Object receiver) throws UnsupportedMessageException {
        Object[] next = forward(receiver, "asString");
        if (next != null) {
            return library(next).asString(next[1]);
        } else if (receiver instanceof String) {
            return (String) receiver;
        }
        throw UnsupportedMessageException.create();
    }

    public boolean asBoolean(Object receiver) throws UnsupportedMessageException {
        Object[] next = forward(receiver, "asBoolean");
        if (next != null) {
            return library(next).asBoolean(next[1]);
        } else if (receiver instanceof Boolean) {
            return (Boolean) receiver;
        }
        throw UnsupportedMessageException.create();
    }

    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        Object[] next = forward(receiver, "toDisplayString");
        return next == null ? String.valueOf(receiver) : library(next).toDisplayString(next[1], allowSideEffects);
    }

    public boolean hasScopeParent(Object receiver) {
        Object[] next = forward(receiver, "hasScopeParent");
        return next != null && library(next).hasScopeParent(next[1]);
    }

    public Object getScopeParent(Object receiver) throws UnsupportedMessageException {
        Object[] next = next(receiver, "getScopeParent");
        return library(next).getScopeParent(next[1]);
    }
}
