// Stand-in for the framework API: there is no compiler, so these only mark the code.
package com.oracle.truffle.api;

public final class CompilerDirectives {
    private CompilerDirectives() {
    }

    public @interface TruffleBoundary {
    }

    public @interface CompilationFinal {
    }

    public static void transferToInterpreterAndInvalidate() {
    }
}
