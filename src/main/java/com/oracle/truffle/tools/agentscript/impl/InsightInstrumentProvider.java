/*
 * Describes the instrument registered with id insight and name Insight: its class name, a factory
 * that creates InsightInstrument, and the one service class it declares.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.instrumentation.TruffleInstrument;
import com.oracle.truffle.tools.agentscript.AgentScript;

import java.util.Arrays;
import java.util.Collection;

@GeneratedBy(InsightInstrument.class)
@TruffleInstrument.Registration(name = "Insight", id = "insight", version = AgentScript.VERSION)
public final class InsightInstrumentProvider implements TruffleInstrument.Provider {
    public InsightInstrumentProvider() {
    }

    public String getInstrumentClassName() {
        return "com.oracle.truffle.tools.agentscript.impl.InsightInstrument";
    }

    public TruffleInstrument create() {
        return new InsightInstrument();
    }

    public Collection<String> getServicesClassNames() {
        // Function is the only service class listed, so looking up AgentScript on insight throws
        // IllegalArgumentException.
        return Arrays.asList("java.util.function.Function");
    }
}
