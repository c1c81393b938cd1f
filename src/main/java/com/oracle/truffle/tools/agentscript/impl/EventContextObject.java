/*
 * Wraps an instrumentation event context as the ctx object a hook receives. It reads nine location
 * members from the node's source section and root node, and answers the stored return value
 * through the returnValue method. MEMBERS drives both listing and readability, so readMember's
 * switch has to cover exactly the same names. toDisplayString prints the root name followed by the
 * source name, line and column.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.instrumentation.EventContext;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.source.SourceSection;

import java.util.Arrays;

/**
 * The ctx that an 'enter' or 'return' hook gets: where the node is, and what it returned.
 */
@ExportLibrary(InteropLibrary.class)
final class EventContextObject implements TruffleObject {
    /**
     * This order is what Object.keys(ctx) shows. returnValue is invocable but is neither listed
     * nor readable.
     */
    private static final String[] MEMBERS = {"name", "source", "characters", "line", "endLine", "column", "endColumn", "charIndex", "charLength"};
    private final EventContext context;
    /**
     * The value that the node returned, in a return hook; null in an enter hook.
     */
    private final Object returnValue;

    EventContextObject(EventContext context, Object returnValue) {
        this.context = context;
        this.returnValue = returnValue;
    }

    @ExportMessage
    static boolean hasMembers(EventContextObject obj) {
        return true;
    }

    @ExportMessage
    static Object getMembers(EventContextObject obj, boolean includeInternal) {
        return new ArrayObject((Object[]) MEMBERS);
    }

    @ExportMessage
    static boolean isMemberReadable(EventContextObject obj, String member) {
        return Arrays.asList(MEMBERS).contains(member);
    }

    @ExportMessage
    Object readMember(String member) throws UnknownIdentifierException {
        SourceSection section = context.getInstrumentedSourceSection();
        switch (member) {
            case "name":
                // For top-level code, the test sees the source name guest.js here.
                return context.getInstrumentedNode().getRootNode().getName();
            case "source":
                return new SourceEventObject(section.getSource());
            case "characters":
                return section.getCharacters().toString();
            case "line":
                return section.getStartLine();
            case "endLine":
                return section.getEndLine();
            case "column":
                return section.getStartColumn();
            case "endColumn":
                return section.getEndColumn();
            case "charIndex":
                return section.getCharIndex();
            case "charLength":
                return section.getCharLength();
            default:
                throw UnknownIdentifierException.create(member);
        }
    }

    @ExportMessage
    static boolean isMemberInvocable(EventContextObject obj, String member) {
        // returnValue is a method rather than a readable member, because it is called with the
        // frame.
        return member.equals("returnValue");
    }

    /**
     * returnValue(frame) answers the value that the node returned.
     */
    @ExportMessage
    static Object invokeMember(EventContextObject obj, String member, Object[] args) throws UnknownIdentifierException, ArityException {
        if (!isMemberInvocable(obj, member)) {
            throw UnknownIdentifierException.create(member);
        }
        // The frame argument is checked only for its count: ctx.returnValue() with no argument
        // fails with "expected 1 arguments, got 0".
        if (args.length != 1) {
            throw ArityException.create(1, 1, args.length);
        }
        // null in enter hooks, which the guest prints as null.
        return obj.returnValue;
    }

    @ExportMessage
    Object toDisplayString(boolean allowSideEffects) {
        SourceSection section = context.getInstrumentedSourceSection();
        return context.getInstrumentedNode().getRootNode().getName() + " (" + section.getSource().getName() + ":" + section.getStartLine() + ":" + section.getStartColumn() + ")";
    }
}
