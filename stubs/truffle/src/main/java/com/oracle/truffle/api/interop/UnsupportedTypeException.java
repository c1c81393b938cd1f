// Stand-in for the framework API: an argument has the wrong type; the hint says what was expected.
package com.oracle.truffle.api.interop;

public final class UnsupportedTypeException extends InteropException {
    private UnsupportedTypeException(String message) {
        super(message);
    }

    /**
     * The supplied values are dropped in this stub, unlike Truffle, which keeps them.
     */
    public static UnsupportedTypeException create(Object[] suppliedValues, String hint) {
        return new UnsupportedTypeException(hint);
    }
}
