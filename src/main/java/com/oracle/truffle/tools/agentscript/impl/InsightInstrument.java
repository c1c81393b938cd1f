package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.instrumentation.TruffleInstrument;
import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.tools.agentscript.AgentScript;

import java.util.function.Function;

/**
 * Runs agent scripts beside the guest program. Its one service applies an agent script and answers
 * a handle that detaches the agent's hooks when it is closed.
 */
class InsightInstrument extends TruffleInstrument {
    @Override
    protected void onCreate(Env env) {
        // The one Service is registered in onCreate, so engine lookups of this instrument find it.
        env.registerService(new Service(env));
    }

    @SuppressWarnings("deprecation")
    private static final class Service implements Function<Source, AutoCloseable>, AgentScript {
        private final Env env;

        Service(Env env) {
            this.env = env;
        }

        @Override
        public AutoCloseable apply(Source source) {
            // Each script gets a fresh agent, so closing one handle detaches only that script's
            // hooks.
            AgentObject agent = new AgentObject(env);
            // The script is parsed with one argument named agent and then called with this agent
            // object.
            env.parse(source, "agent").call(agent);
            return agent::close;
        }

        @Override
        public void registerAgentScript(Source file) {
            // The handle is dropped, so hooks added this way stay attached for the life of the
            // engine.
            apply(file);
        }
    }
}
