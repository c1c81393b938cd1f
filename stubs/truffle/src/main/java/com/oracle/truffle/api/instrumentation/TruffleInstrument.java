// Stand-in for the framework API: a tool that the host loads and hands an Env.
package com.oracle.truffle.api.instrumentation;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.source.Source;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

public abstract class TruffleInstrument {
    protected abstract void onCreate(Env env);

    /** Read by the host from the instrument's provider. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Registration {
        String name();

        String id();

        String version();
    }

    public interface Provider {
        TruffleInstrument create();

        Collection<String> getServicesClassNames();
    }

    public static final class Env {
        private final Instrumenter instrumenter;
        private final BiFunction<Source, String[], CallTarget> parser;
        private final List<Object> services = new ArrayList<>();

        /** The host makes one for each instrument that it creates, which is set up here. */
        public Env(TruffleInstrument instrument, Instrumenter instrumenter, BiFunction<Source, String[], CallTarget> parser) {
            this.instrumenter = instrumenter;
            this.parser = parser;
            instrument.onCreate(this);
        }

        public void registerService(Object service) {
            services.add(service);
        }

        /** For the host: the registered service that is a type, or null. */
        public <T> T lookup(Class<T> type) {
            return services.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
        }

        public Instrumenter getInstrumenter() {
            return instrumenter;
        }

        /** Parses a script, not instrumented, as a function of the named arguments. */
        public CallTarget parse(Source source, String... argumentNames) {
            return parser.apply(source, argumentNames);
        }
    }
}
