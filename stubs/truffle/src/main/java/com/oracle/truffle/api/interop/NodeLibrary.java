// Stand-in for the framework API: what a guest node tells about itself, answered by the host.
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

public abstract class NodeLibrary extends Library {
    private static final LibraryFactory<NodeLibrary> FACTORY = new LibraryFactory<>(NodeLibrary.class, () -> new NodeLibrary() {
    });

    public static NodeLibrary getUncached() {
        return FACTORY.getUncached();
    }

    /** The scope of the node's variables in the frame, on entering the node or on leaving it. */
    public Object getScope(Object node, VirtualFrame frame, boolean nodeEnter) throws UnsupportedMessageException {
        Object[] next = forward(node, "getScope");
        if (next == null) {
            throw UnsupportedMessageException.create();
        }
        return ((NodeLibrary) next[0]).getScope(next[1], frame, nodeEnter);
    }
}
