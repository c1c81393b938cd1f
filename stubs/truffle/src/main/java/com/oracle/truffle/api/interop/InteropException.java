// Stand-in for the framework API: a message that can't be answered for its receiver.
package com.oracle.truffle.api.interop;

public abstract class InteropException extends Exception {
    InteropException(String message) {
        super(message);
    }
}
