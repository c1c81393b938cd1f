// Stand-in for the framework API: the receiver has no member of that name.
package com.oracle.truffle.api.interop;

public final class UnknownIdentifierException extends InteropException {
    private UnknownIdentifierException(String message) {
        super(message);
    }

    public static UnknownIdentifierException create(String unknownIdentifier) {
        return new UnknownIdentifierException("Unknown identifier: " + unknownIdentifier);
    }
}
