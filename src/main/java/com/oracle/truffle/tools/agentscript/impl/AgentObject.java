/*
 * Lets an agent script subscribe guest functions to engine events through one invocable member,
 * on. invokeMember checks the member name and the argument count, reads the event type as a
 * string, and then attaches one of two things: a load-source listener, or an execution event
 * factory whose filter comes from the config's roots, statements and expressions flags. Each
 * binding this produces is kept in a list owned by the agent, so close can dispose of all of them.
 * on answers the agent itself, so calls can be chained.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.instrumentation.EventBinding;
import com.oracle.truffle.api.instrumentation.EventContext;
import com.oracle.truffle.api.instrumentation.ExecutionEventNode;
import com.oracle.truffle.api.instrumentation.Instrumenter;
import com.oracle.truffle.api.instrumentation.SourceSectionFilter;
import com.oracle.truffle.api.instrumentation.StandardTags;
import com.oracle.truffle.api.instrumentation.TruffleInstrument;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.NodeLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent object of an agent script. agent.on(type, fn, config) attaches a hook and answers the
 * agent; closing the agent detaches every hook that it attached.
 */
@ExportLibrary(InteropLibrary.class)
final class AgentObject implements TruffleObject {
    /**
     * The members of an 'enter' or 'return' config, and the tags of the nodes that each selects.
     */
    private static final String[] SELECTORS = {"roots", "statements", "expressions"};
    /**
     * Index-aligned with SELECTORS: selector i turns on TAGS[i], so both arrays must keep the same
     * length and order.
     */
    private static final Class<?>[] TAGS = {StandardTags.RootTag.class, StandardTags.StatementTag.class, StandardTags.ExpressionTag.class};
    private final TruffleInstrument.Env env;
    /**
     * Bindings attached by on, in attach order; close disposes of each of them.
     */
    private final List<EventBinding<?>> bindings = new ArrayList<>();

    AgentObject(TruffleInstrument.Env env) {
        this.env = env;
    }

    /**
     * Detaches every hook of this agent. After this, a closed handle stops the source hook from
     * printing in the test.
     */
    void close() {
        bindings.forEach(EventBinding::dispose);
    }

    @ExportMessage
    static boolean hasMembers(AgentObject obj) {
        return true;
    }

    @ExportMessage
    static Object getMembers(AgentObject obj, boolean includeInternal) {
        // A fresh one-element list holding "on", which matches the only name isMemberInvocable
        // accepts; includeInternal makes no difference.
        return new ArrayObject("on");
    }

    @ExportMessage
    static boolean isMemberInvocable(AgentObject obj, String member) {
        return member.equals("on");
    }

    @ExportMessage
    static Object invokeMember(AgentObject obj, String member, Object[] args) throws UnknownIdentifierException, ArityException, UnsupportedTypeException, UnsupportedMessageException {
        // Any name other than "on" is reported as an unknown identifier before the arguments are
        // looked at.
        if (!isMemberInvocable(obj, member)) {
            throw UnknownIdentifierException.create(member);
        }
        // Fewer than two arguments fails with an expected range of two to three. The config is
        // only needed for 'enter' and 'return', and filter checks for it. Arguments beyond the
        // third are never read.
        if (args.length < 2) {
            throw ArityException.create(2, 3, args.length);
        }
        // asString throws UnsupportedMessageException when the first argument is not a string.
        String type = InteropLibrary.getUncached().asString(args[0]);
        Object fn = args[1];
        Instrumenter instrumenter = obj.env.getInstrumenter();
        switch (type) {
            case "source":
                // The final true asks for sources loaded before the attach as well as later ones,
                // so an agent added after a guest ran still sees that guest's source. A checked
                // interop failure from the hook is rethrown unchecked because the listener cannot
                // declare it.
                obj.bindings.add(instrumenter.attachLoadSourceListener(SourceSectionFilter.ANY, event -> {
                    try {
                        InteropLibrary.getUncached().execute(fn, new SourceEventObject(event.getSource()));
                    } catch (InteropException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }, true));
                break;
            case "enter":
            case "return":
                // filter runs before anything is attached, so a missing or empty config fails
                // without leaving a binding behind. The factory makes one HookNode per
                // instrumented node, and the flag chooses entry or return.
                obj.bindings.add(instrumenter.attachExecutionEventFactory(filter(type, args), context -> new HookNode(context, fn, type.equals("enter"))));
                break;
            default:
                // For example, 'exit' ends up here with the message "Unknown event type 'exit'",
                // and nothing is added to bindings.
                throw UnsupportedTypeException.create(args, "Unknown event type '" + type + "'");
        }
        return obj;
    }

    /**
     * Builds a filter matching nodes that carry any selected tag. For example, { roots: true,
     * statements: true } gives [RootTag, StatementTag], and { roots: false } selects nothing and
     * fails.
     */
    private static SourceSectionFilter filter(String type, Object[] args) throws UnsupportedTypeException, UnsupportedMessageException, UnknownIdentifierException {
        if (args.length < 3) {
            throw UnsupportedTypeException.create(args, "'" + type + "' needs a config, such as { roots: true }");
        }
        InteropLibrary interop = InteropLibrary.getUncached();
        List<Class<?>> tags = new ArrayList<>();
        for (int i = 0; i < SELECTORS.length; i++) {
            // A selector counts only when the member is readable and true. Missing members are
            // skipped, while a present non-boolean makes asBoolean throw
            // UnsupportedMessageException.
            if (interop.isMemberReadable(args[2], SELECTORS[i]) && interop.asBoolean(interop.readMember(args[2], SELECTORS[i]))) {
                tags.add(TAGS[i]);
            }
        }
        if (tags.isEmpty()) {
            throw UnsupportedTypeException.create(args, "The config of '" + type + "' selects none of roots, statements and expressions");
        }
        return SourceSectionFilter.newBuilder().tagIs(tags.toArray(new Class<?>[0])).build();
    }

    /**
     * Calls an 'enter' hook before its node runs, or a 'return' hook after the node returns, with
     * the ctx and the frame of the node's current scope.
     */
    private static final class HookNode extends ExecutionEventNode {
        /**
         * Gives the instrumented node for the scope lookup and the source section for the ctx
         * object.
         */
        private final EventContext context;
        private final Object fn;
        private final boolean enter;

        HookNode(EventContext context, Object fn, boolean enter) {
            this.context = context;
            this.fn = fn;
            this.enter = enter;
        }

        @Override
        protected void onEnter(VirtualFrame frame) {
            // One node class serves both hook kinds, so each callback fires only for its own kind.
            if (enter) {
                hook(frame, null);
            }
        }

        @Override
        protected void onReturnValue(VirtualFrame frame, Object result) {
            if (!enter) {
                hook(frame, result);
            }
        }

        private void hook(VirtualFrame frame, Object result) {
            try {
                // The third argument is true for enter hooks and false for return hooks, which
                // chooses the scope as it is at node entry or at exit. Wrapping it in
                // CurrentScopeView limits the frame's key list to the node's own variables.
                Object scope = NodeLibrary.getUncached().getScope(context.getInstrumentedNode(), frame, enter);
                // result is null for enter hooks, so ctx.returnValue(frame) answers null there.
                InteropLibrary.getUncached().execute(fn, new EventContextObject(context, result), new VariablesObject(new CurrentScopeView(scope)));
            } catch (InteropException e) {
                // Callbacks of ExecutionEventNode cannot throw checked exceptions, so interop
                // failures such as a non-executable fn surface as IllegalStateException.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
