// Stand-in for the framework API: the kinds of node that a filter can select.
package com.oracle.truffle.api.instrumentation;

public final class StandardTags {
    private StandardTags() {
    }

    public static final class RootTag {
    }

    public static final class StatementTag {
    }

    public static final class ExpressionTag {
    }
}
