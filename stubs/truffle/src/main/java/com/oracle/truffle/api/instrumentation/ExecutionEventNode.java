// Stand-in for the framework API: called before a guest node runs and after it returns.
package com.oracle.truffle.api.instrumentation;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;

public abstract class ExecutionEventNode extends Node {
    protected void onEnter(VirtualFrame frame) {
    }

    /**
     * No onReturnExceptional hook, unlike Truffle's.
     */
    protected void onReturnValue(VirtualFrame frame, Object result) {
    }
}
