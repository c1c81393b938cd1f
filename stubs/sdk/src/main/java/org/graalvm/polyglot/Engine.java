// Stand-in for the host that loads instruments and runs languages. An engine runs JavaScript
// through Mozilla Rhino, creates each instrument when one of its services is first looked up, and
// starts from the command line.
package org.graalvm.polyglot;

import com.oracle.truffle.api.instrumentation.TruffleInstrument;
import com.oracle.truffle.api.source.Source;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Function;

public final class Engine {
    private final JavaScript javaScript = new JavaScript();
    private final Map<String, TruffleInstrument.Env> instruments = new HashMap<>();

    private Engine() {
    }

    public static Engine create() {
        return new Engine();
    }

    /** The service of the type that the instrument with the id registers, creating it first. */
    public <T> T lookup(String instrumentId, Class<T> type) {
        for (TruffleInstrument.Provider provider : ServiceLoader.load(TruffleInstrument.Provider.class)) {
            TruffleInstrument.Registration registration = provider.getClass().getAnnotation(TruffleInstrument.Registration.class);
            if (registration != null && registration.id().equals(instrumentId)) {
                if (!provider.getServicesClassNames().contains(type.getName())) {
                    throw new IllegalArgumentException("Instrument " + instrumentId + " offers no service " + type.getName());
                }
                return instruments.computeIfAbsent(instrumentId, id -> new TruffleInstrument.Env(provider.create(), javaScript, javaScript::parse)).lookup(type);
            }
        }
        throw new IllegalArgumentException("No instrument " + instrumentId);
    }

    /** Runs a guest JavaScript source and answers its completion value. */
    public Object eval(Source source) {
        return javaScript.eval(source);
    }

    /** Applies instrument ID's Function service to each --ID=FILE, then runs each other file. */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        Engine engine = create();
        Arrays.sort(args, Comparator.comparing(arg -> !arg.startsWith("--")));
        try {
            for (String arg : args) {
                if (arg.startsWith("--")) {
                    int split = arg.indexOf('=');
                    engine.lookup(arg.substring(2, split), Function.class).apply(read(arg.substring(split + 1)));
                } else {
                    engine.eval(read(arg));
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    private static Source read(String file) throws IOException {
        return Source.newBuilder("js", Files.readString(Path.of(file)), file).build();
    }
}
