// Stand-in for the framework API: attaches listeners to the host's events; the host implements it.
package com.oracle.truffle.api.instrumentation;

import com.oracle.truffle.api.frame.VirtualFrame;

public abstract class Instrumenter {
    public abstract <T extends LoadSourceListener> EventBinding<T> attachLoadSourceListener(SourceSectionFilter filter, T listener, boolean includeExistingSources);

    public abstract <T extends ExecutionEventNodeFactory> EventBinding<T> attachExecutionEventFactory(SourceSectionFilter filter, T factory);

    /** Lets the host call an event node's protected hooks. */
    protected static void onEnter(ExecutionEventNode node, VirtualFrame frame) {
        node.onEnter(frame);
    }

    protected static void onReturnValue(ExecutionEventNode node, VirtualFrame frame, Object result) {
        node.onReturnValue(frame, result);
    }
}
