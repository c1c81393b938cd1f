// Stand-in for the framework API: the index lies outside the array.
package com.oracle.truffle.api.interop;

public final class InvalidArrayIndexException extends InteropException {
    private InvalidArrayIndexException(String message) {
        super(message);
    }

    public static InvalidArrayIndexException create(long invalidIndex) {
        return new InvalidArrayIndexException("Invalid array index: " + invalidIndex);
    }
}
