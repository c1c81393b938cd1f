// Stand-in for the framework API: the number of arguments is wrong.
package com.oracle.truffle.api.interop;

public final class ArityException extends InteropException {
    private ArityException(String message) {
        super(message);
    }

    public static ArityException create(int expectedMinArity, int expectedMaxArity, int actualArity) {
        return new ArityException("Arity error: expected " + expectedMinArity + (expectedMaxArity == expectedMinArity ? "" : " to " + expectedMaxArity) + " arguments, got " + actualArity);
    }
}
