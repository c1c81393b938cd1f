/*
 * Deprecated service interface whose constants name the instrument; registering a source always
 * throws UnsupportedOperationException.
 */
package com.oracle.truffle.tools.agentscript;

import com.oracle.truffle.api.source.Source;

@Deprecated
public interface AgentScript {
    @Deprecated
    String ID = "agentscript";

    @Deprecated
    String VERSION = "1.2";

    @Deprecated
    default void registerAgentScript(Source file) {
        throw new UnsupportedOperationException();
    }
}
