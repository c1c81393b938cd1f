// Stand-in for the framework API: the guest node that an event node watches, and its section.
package com.oracle.truffle.api.instrumentation;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.source.SourceSection;

public final class EventContext {
    private final Node node;
    private final SourceSection section;

    public EventContext(Node node, SourceSection section) {
        this.node = node;
        this.section = section;
    }

    public Node getInstrumentedNode() {
        return node;
    }

    public SourceSection getInstrumentedSourceSection() {
        return section;
    }
}
