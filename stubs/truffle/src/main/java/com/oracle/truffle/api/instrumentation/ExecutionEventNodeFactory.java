// Stand-in for the framework API: makes the event node for each selected guest node.
package com.oracle.truffle.api.instrumentation;

public interface ExecutionEventNodeFactory {
    ExecutionEventNode create(EventContext context);
}
