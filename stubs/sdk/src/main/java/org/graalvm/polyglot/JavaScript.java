// Stand-in for the host: runs JavaScript through Mozilla Rhino, interpreted with its debugger on,
// and turns the debugger's callbacks into the framework's load-source and execution events. Each
// function body and each file's top-level code (named after the file) is a root node; each line
// run is a statement.
package org.graalvm.polyglot;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.instrumentation.EventBinding;
import com.oracle.truffle.api.instrumentation.EventContext;
import com.oracle.truffle.api.instrumentation.ExecutionEventNode;
import com.oracle.truffle.api.instrumentation.ExecutionEventNodeFactory;
import com.oracle.truffle.api.instrumentation.Instrumenter;
import com.oracle.truffle.api.instrumentation.LoadSourceEvent;
import com.oracle.truffle.api.instrumentation.LoadSourceListener;
import com.oracle.truffle.api.instrumentation.SourceSectionFilter;
import com.oracle.truffle.api.instrumentation.StandardTags;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.api.source.SourceSection;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

final class JavaScript extends Instrumenter implements Debugger {
    static {
        Values.register();
    }

    private final List<Source> sources = new ArrayList<>();
    private final List<Map.Entry<EventBinding<?>, SourceSectionFilter>> bindings = new CopyOnWriteArrayList<>();
    /** The event node of each binding for each instrumented node, made when it is first needed. */
    private final Map<List<Object>, ExecutionEventNode> eventNodes = new HashMap<>();
    private final Map<DebuggableScript, Body> guestCode = new IdentityHashMap<>();
    private final ScriptableObject global = run(cx -> {
        ScriptableObject scope = cx.initStandardObjects();
        scope.defineProperty("print", new LambdaFunction(scope, "print", 1, (c, s, thisObj, args) -> {
            System.out.println(Stream.of(args).map(Context::toString).collect(Collectors.joining(" ")));
            return Undefined.instance;
        }), ScriptableObject.DONTENUM);
        return scope;
    });
    /** The guest source being compiled; null while an instrument's script is. */
    private Source compiling;
    /** An error of a return hook, which Rhino drops: it is thrown at the next event, or when the guest ends. */
    private RuntimeException pendingError;

    private <T> T run(Function<Context, T> action) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setGeneratingDebug(true);
            cx.setDebugger(this, null);
            cx.setLanguageVersion(Context.VERSION_ES6);
            return action.apply(cx);
        } finally {
            Context.exit();
        }
    }

    Object eval(Source source) {
        return run(cx -> {
            Script script;
            compiling = source;
            try {
                script = cx.compileString(source.getCharacters().toString(), source.getName(), 1, null);
            } finally {
                compiling = null;
            }
            sources.add(source);
            for (Map.Entry<EventBinding<?>, SourceSectionFilter> binding : bindings) {
                if (binding.getKey().getElement() instanceof LoadSourceListener listener) {
                    listener.onLoad(new LoadSourceEvent(source));
                }
            }
            Object result = script.exec(cx, global);
            throwPendingError();
            return result;
        });
    }

    CallTarget parse(Source source, String[] argumentNames) {
        String text = "function(" + String.join(", ", argumentNames) + ") {" + source.getCharacters() + "\n}";
        org.mozilla.javascript.Function function = run(cx -> cx.compileFunction(global, text, source.getName(), 1, null));
        return arguments -> run(cx -> function.call(cx, global, global, Values.allToJS(arguments)));
    }

    /**
     * The filter is not applied to load-source listeners, here or in eval: every guest source is
     * reported, where Truffle reports only the sources that the filter selects.
     */
    @Override
    public <T extends LoadSourceListener> EventBinding<T> attachLoadSourceListener(SourceSectionFilter filter, T listener, boolean includeExistingSources) {
        if (includeExistingSources) {
            for (Source source : List.copyOf(sources)) {
                listener.onLoad(new LoadSourceEvent(source));
            }
        }
        return attach(filter, listener);
    }

    @Override
    public <T extends ExecutionEventNodeFactory> EventBinding<T> attachExecutionEventFactory(SourceSectionFilter filter, T factory) {
        return attach(filter, factory);
    }

    private <T> EventBinding<T> attach(SourceSectionFilter filter, T element) {
        EventBinding<T> binding = new EventBinding<>(element, disposed -> bindings.removeIf(entry -> entry.getKey() == disposed));
        bindings.add(Map.entry(binding, filter));
        return binding;
    }

    private void throwPendingError() {
        RuntimeException error = pendingError;
        pendingError = null;
        if (error != null) {
            throw error;
        }
    }

    private void fire(EventContext context, Call frame, boolean enter, Object result) {
        throwPendingError();
        // Only root and statement nodes raise events here, so a filter that selects ExpressionTag
        // alone is never matched, and a filter is checked by tag only, never by source section,
        // unlike Truffle.
        Class<?> tag = context.getInstrumentedNode() instanceof RootNode ? StandardTags.RootTag.class : StandardTags.StatementTag.class;
        for (Map.Entry<EventBinding<?>, SourceSectionFilter> binding : bindings) {
            if (binding.getKey().getElement() instanceof ExecutionEventNodeFactory factory && binding.getValue().includes(tag)) {
                ExecutionEventNode node = eventNodes.computeIfAbsent(List.of(binding.getKey(), context), key -> factory.create(context));
                if (enter) {
                    onEnter(node, frame);
                } else {
                    onReturnValue(node, frame, result);
                }
            }
        }
    }

    /** Rhino tells of each function of a guest source here, before it runs. */
    @Override
    public void handleCompilationDone(Context cx, DebuggableScript script, String text) {
        if (compiling != null) {
            int[] lines = script.getLineNumbers();
            SourceSection first = compiling.createSection(IntStream.of(lines).min().orElse(1));
            SourceSection last = compiling.createSection(IntStream.of(lines).max().orElse(1));
            int end = last.getCharIndex() + last.getCharLength();
            guestCode.put(script, new Body(script.isFunction() ? script.getFunctionName() : compiling.getName(), compiling.createSection(first.getCharIndex(), end - first.getCharIndex())));
        }
    }

    @Override
    public DebugFrame getFrame(Context cx, DebuggableScript script) {
        Body body = guestCode.get(script);
        return body == null ? null : new Call(body);
    }

    /** A guest function's body, or a file's top-level code, with a statement node for each line. */
    private static final class Body extends RootNode {
        private final String name;
        private final EventContext context;
        private final Map<Integer, EventContext> lines = new HashMap<>();

        Body(String name, SourceSection section) {
            this.name = name;
            this.context = new EventContext(this, section);
        }

        @Override
        public String getName() {
            return name;
        }

        EventContext line(int lineNumber) {
            return lines.computeIfAbsent(lineNumber, line -> new EventContext(insert(new Node() {
            }), context.getInstrumentedSourceSection().getSource().createSection(line)));
        }
    }

    /** One run of a guest function; its activation holds the variables. */
    final class Call implements DebugFrame, VirtualFrame {
        private final Body body;
        Scriptable activation;
        private EventContext line;

        Call(Body body) {
            this.body = body;
        }

        @Override
        public void onEnter(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            activation = scope;
            fire(body.context, this, true, null);
        }

        @Override
        public void onLineChange(Context cx, int lineNumber) {
            leaveLine();
            line = body.line(lineNumber);
            fire(line, this, true, null);
        }

        @Override
        public void onExit(Context cx, boolean byThrow, Object resultOrException) {
            try {
                // A guest function that ends by a throw raises no return event here, where Truffle
                // reports it to the event node's onReturnExceptional hook.
                if (!byThrow) {
                    leaveLine();
                    fire(body.context, this, false, resultOrException);
                }
            } catch (RuntimeException e) {
                pendingError = e;
            }
        }

        private void leaveLine() {
            if (line != null) {
                fire(line, this, false, null);
            }
        }

        @Override
        public void onExceptionThrown(Context cx, Throwable ex) {
        }

        @Override
        public void onDebuggerStatement(Context cx) {
        }
    }
}
