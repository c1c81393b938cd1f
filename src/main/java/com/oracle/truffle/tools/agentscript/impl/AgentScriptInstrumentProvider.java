/*
 * Registers the instrument with Truffle under the id and version taken from AgentScript, and
 * builds an AgentScriptInstrument when the framework asks for one.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.instrumentation.TruffleInstrument;
import com.oracle.truffle.tools.agentscript.AgentScript;

import java.util.Arrays;
import java.util.Collection;

@GeneratedBy(AgentScriptInstrument.class)
@TruffleInstrument.Registration(name = "Agent Script", id = AgentScript.ID, version = AgentScript.VERSION)
public final class AgentScriptInstrumentProvider implements TruffleInstrument.Provider {
    public AgentScriptInstrumentProvider() {
    }

    public String getInstrumentClassName() {
        return "com.oracle.truffle.tools.agentscript.impl.AgentScriptInstrument";
    }

    public TruffleInstrument create() {
        return new AgentScriptInstrument();
    }

    public Collection<String> getServicesClassNames() {
        // Services are listed by class name, so a lookup for a Function or an AgentScript service
        // can find this instrument before it is created.
        return Arrays.asList("java.util.function.Function", "com.oracle.truffle.tools.agentscript.AgentScript");
    }
}
