/**
 * Module that re-exports the SDK and Truffle to its users and provides both instrument providers
 * to the Truffle service loader.
 */
module org.graalvm.tools.insight {
    requires transitive org.graalvm.sdk;
    requires transitive org.graalvm.truffle;

    provides com.oracle.truffle.api.instrumentation.TruffleInstrument.Provider with
        com.oracle.truffle.tools.agentscript.impl.AgentScriptInstrumentProvider,
        com.oracle.truffle.tools.agentscript.impl.InsightInstrumentProvider;
}
