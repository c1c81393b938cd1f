// Stand-in for the framework API: the receiver doesn't answer this message.
package com.oracle.truffle.api.interop;

public final class UnsupportedMessageException extends InteropException {
    private UnsupportedMessageException(String message) {
        super(message);
    }

    public static UnsupportedMessageException create() {
        return new UnsupportedMessageException("Message not supported");
    }
}
