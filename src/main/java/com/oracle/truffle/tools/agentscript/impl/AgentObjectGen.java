/*
 * Registers the InteropLibrary export for AgentObject and supplies the library instances that
 * carry its messages. The static initializer registers InteropLibraryExports once, when the class
 * is initialized. That export hands back one shared Uncached instance and one shared Cached
 * instance for every AgentObject, rather than one per receiver. Both forward hasMembers,
 * getMembers, isMemberInvocable and invokeMember to AgentObject's static methods after asserting
 * that they accept the receiver, and acceptance depends only on the receiver's class.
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

/**
 * Written by hand in the form of the generated exports beside it.
 */
@GeneratedBy(AgentObject.class)
final class AgentObjectGen {

    /**
     * Used only inside the accepts assertions, to check that no AgentObject resolves to a dynamic
     * dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Ties AgentObject to its InteropLibrary export; this runs once per class initialization.
        LibraryExport.register(AgentObject.class, new InteropLibraryExports());
    }

    /**
     * Not instantiable; the class holds only static state.
     */
    private AgentObjectGen() {
    }

    @GeneratedBy(AgentObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // The assert catches a foreign receiver only when assertions are enabled. Otherwise
            // the same instance is handed out for any receiver.
            assert receiver instanceof AgentObject;
            // Neither variant keeps per-receiver state, so one instance serves all AgentObjects.
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof AgentObject;
            return CACHE;
        }

        private InteropLibraryExports() {
            // Declares this export for InteropLibrary on receivers of the exact class AgentObject.
            super(InteropLibrary.class, AgentObject.class, false, false, 0);
        }

        /**
         * Both are created eagerly with the export and never replaced.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(AgentObject.class)
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            /**
             * TruffleBoundary keeps partial evaluation from inlining the uncached path into
             * compiled code.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver) {
                // With assertions off, a wrong receiver would fail at the cast below as a
                // ClassCastException instead.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return AgentObject.hasMembers((AgentObject) receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // includeInternal is passed on, but AgentObject answers the same list either way.
                return AgentObject.getMembers((AgentObject) receiver, includeInternal);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberInvocable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return AgentObject.isMemberInvocable((AgentObject) receiver, member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The varargs array is passed on as AgentObject's args, so its length is the count
                // that invokeMember checks against two.
                return AgentObject.invokeMember((AgentObject) receiver, member, arguments);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // The assertion holds either for receivers that are not AgentObjects or for
                // AgentObjects that have no dynamic dispatch target.
                assert !(receiver instanceof AgentObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Acceptance is by class alone, which is why one shared instance can serve every
                // AgentObject.
                return receiver instanceof AgentObject;
            }

            @Override
            public boolean isAdoptable() {
                // The uncached instance is shared and used outside any node tree, so it must never
                // get a parent.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reports the uncached instance as handling any receiver without specialisation.
                return NodeCost.MEGAMORPHIC;
            }
        }

        /**
         * Forwards the same four messages as Uncached, but without TruffleBoundary, so compiled
         * code can inline the calls into AgentObject.
         */
        @GeneratedBy(AgentObject.class)
        private static final class Cached extends InteropLibrary {

            protected Cached() {
            }

            @Override
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return AgentObject.hasMembers((AgentObject) receiver);
            }

            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return AgentObject.getMembers((AgentObject) receiver, includeInternal);
            }

            @Override
            public boolean isMemberInvocable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return AgentObject.isMemberInvocable((AgentObject) receiver, member);
            }

            @Override
            public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return AgentObject.invokeMember((AgentObject) receiver, member, arguments);
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof AgentObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Same class-only check as in Uncached, so every AgentObject gets this shared
                // instance.
                return receiver instanceof AgentObject;
            }

            /**
             * Shared by all receivers, so it must not be adopted.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }
        }
    }
}
