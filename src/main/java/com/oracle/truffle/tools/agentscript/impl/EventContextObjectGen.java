/*
 * Exports InteropLibrary for EventContextObject, so guest code sees it as an object with readable
 * and invocable members and a display string. Each message casts the receiver and forwards to
 * EventContextObject. Member listing, readability, invocation and invocability go to static
 * methods that take the object; readMember and toDisplayString go to instance methods. Both
 * variants are stateless singletons shared by every receiver. Uncached puts each call behind a
 * TruffleBoundary for slow paths, while Cached leaves the calls open to inlining. The static block
 * registers the export for EventContextObject.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(EventContextObject.class)
final class EventContextObjectGen {
    /**
     * Used only inside assertions, to check that an EventContextObject receiver does not also
     * declare dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(EventContextObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {
        /**
         * Neither variant holds state, so one instance of each is shared across every receiver and
         * call site.
         */
        private static final InteropLibraryExports.Uncached UNCACHED = new InteropLibraryExports.Uncached();
        private static final InteropLibraryExports.Cached CACHE = new InteropLibraryExports.Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, EventContextObject.class, false, false, 0);
        }

        /**
         * Returns the one shared instance whatever the receiver; the assert only checks the type
         * when assertions are enabled.
         */
        protected InteropLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof EventContextObject;

            return UNCACHED;
        }

        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof EventContextObject;

            return CACHE;
        }

        @GeneratedBy(EventContextObject.class)
        private static final class Uncached extends InteropLibrary {
            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof EventContextObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof EventContextObject;
            }

            public boolean isAdoptable() {
                // Not adoptable, so the shared singleton is never made a child node in an AST.
                return false;
            }

            public NodeCost getCost() {
                // Reported as MEGAMORPHIC because it serves any receiver without specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object arg0Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.hasMembers((EventContextObject) arg0Value);
            }

            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object arg0Value, boolean arg1Value) throws UnsupportedMessageException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                // The boolean is the interop includeInternal flag and is passed through unchanged.
                return EventContextObject.getMembers((EventContextObject) arg0Value, arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object arg0Value, String arg1Value) throws UnsupportedMessageException, UnknownIdentifierException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                // UnknownIdentifierException and UnsupportedMessageException from readMember reach
                // the interop caller unchanged.
                return ((EventContextObject) arg0Value).readMember(arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object arg0Value, String arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.isMemberReadable((EventContextObject) arg0Value, arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            public Object invokeMember(Object arg0Value, String arg1Value, Object... arg2Value) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                // The argument array is passed as is; arity, type and unknown-member errors
                // surface through the exceptions this method declares.
                return EventContextObject.invokeMember((EventContextObject) arg0Value, arg1Value, arg2Value);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isMemberInvocable(Object arg0Value, String arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.isMemberInvocable((EventContextObject) arg0Value, arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object arg0Value, boolean arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                // The boolean is the allowSideEffects flag of toDisplayString and is passed
                // through unchanged.
                return ((EventContextObject) arg0Value).toDisplayString(arg1Value);
            }
        }

        @GeneratedBy(EventContextObject.class)
        private static final class Cached extends InteropLibrary {
            protected Cached() {
            }

            public boolean accepts(Object arg0Value) {
                assert !(arg0Value instanceof EventContextObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(arg0Value) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                // Acceptance is by type alone, so one cached instance fits every
                // EventContextObject.
                return arg0Value instanceof EventContextObject;
            }

            public boolean isAdoptable() {
                // It has no child nodes or fields, so it is kept unadopted and shared like the
                // uncached instance.
                return false;
            }

            public boolean hasMembers(Object arg0Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.hasMembers((EventContextObject) arg0Value);
            }

            public Object getMembers(Object arg0Value, boolean arg1Value) throws UnsupportedMessageException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.getMembers((EventContextObject) arg0Value, arg1Value);
            }

            public Object readMember(Object arg0Value, String arg1Value) throws UnsupportedMessageException, UnknownIdentifierException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((EventContextObject) arg0Value).readMember(arg1Value);
            }

            public boolean isMemberReadable(Object arg0Value, String arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.isMemberReadable((EventContextObject) arg0Value, arg1Value);
            }

            public Object invokeMember(Object arg0Value, String arg1Value, Object... arg2Value) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                // Forwards to the same static method as the uncached path, so both paths behave
                // alike for any member name.
                return EventContextObject.invokeMember((EventContextObject) arg0Value, arg1Value, arg2Value);
            }

            public boolean isMemberInvocable(Object arg0Value, String arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return EventContextObject.isMemberInvocable((EventContextObject) arg0Value, arg1Value);
            }

            public Object toDisplayString(Object arg0Value, boolean arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((EventContextObject) arg0Value).toDisplayString(arg1Value);
            }
        }
    }

    static {
        // Registers the single InteropLibrary export for the EventContextObject class.
        LibraryExport.register(EventContextObject.class, new LibraryExport<?>[]{new InteropLibraryExports()});
    }
}
