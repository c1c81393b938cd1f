package com.oracle.truffle.tools.agentscript.impl;

/**
 * The instrument under the id agentscript, which also offers the AgentScript service.
 */
final class AgentScriptInstrument extends InsightInstrument {
}
