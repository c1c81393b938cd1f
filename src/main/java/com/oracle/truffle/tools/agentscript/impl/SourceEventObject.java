/*
 * Exposes a loaded Source to a 'source' hook as a read-only object with three members, name,
 * characters and language. Each of them is read from the Source when it is accessed.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.source.Source;

import java.util.Arrays;

/**
 * The event that a 'source' hook gets for each guest source: its name, characters and language.
 */
@ExportLibrary(InteropLibrary.class)
final class SourceEventObject implements TruffleObject {
    /**
     * This order is what Object.keys(s) shows: name,characters,language.
     */
    private static final String[] MEMBERS = {"name", "characters", "language"};
    private final Source source;

    SourceEventObject(Source source) {
        this.source = source;
    }

    @ExportMessage
    static boolean hasMembers(SourceEventObject obj) {
        return true;
    }

    @ExportMessage
    static Object getMembers(SourceEventObject obj, boolean includeInternal) {
        return new ArrayObject((Object[]) MEMBERS);
    }

    @ExportMessage
    static boolean isMemberReadable(SourceEventObject obj, String member) {
        return Arrays.asList(MEMBERS).contains(member);
    }

    @ExportMessage
    static Object readMember(SourceEventObject obj, String member) throws UnknownIdentifierException {
        switch (member) {
            case "name":
                return obj.source.getName();
            case "characters":
                // Converted to a String so the guest receives a plain string instead of a
                // CharSequence.
                return obj.source.getCharacters().toString();
            case "language":
                return obj.source.getLanguage();
            default:
                // Names outside MEMBERS, such as size, fail here. A JavaScript guest reads them as
                // undefined, while a direct interop read throws.
                throw UnknownIdentifierException.create(member);
        }
    }
}
