/*
 * Connects SourceEventObject to the Truffle interop protocol so that guest code can list and read
 * its members. A static initializer registers an export with two library variants, one for
 * uncached calls and one for use inside cached nodes. Both variants cast the receiver and forward
 * hasMembers, getMembers, isMemberReadable and readMember to static methods on SourceEventObject.
 * Neither variant keeps any per-receiver data, so one shared instance of each is handed out for
 * every receiver.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(SourceEventObject.class)
final class SourceEventObjectGen {

    /**
     * Resolved once and used only inside assertions, to check that a receiver does not report its
     * own dynamic dispatch target, which this statically bound export does not expect.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Runs when this class is initialized, and ties SourceEventObject to the export defined
        // below.
        LibraryExport.register(SourceEventObject.class, new InteropLibraryExports());
    }

    private SourceEventObjectGen() {
    }

    @GeneratedBy(SourceEventObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // Both factory methods use the receiver only in the assertion, because the libraries
            // they return hold no receiver-specific data.
            assert receiver instanceof SourceEventObject;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            // The cached variant is also a single shared instance: it has no fields or child
            // nodes, so one object can serve every call site.
            assert receiver instanceof SourceEventObject;
            return CACHE;
        }

        private InteropLibraryExports() {
            super(InteropLibrary.class, SourceEventObject.class, false, false, 0);
        }

        /**
         * Both instances are created eagerly with the class and are stateless, so sharing them
         * across threads and receivers needs no coordination.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        @GeneratedBy(SourceEventObject.class)
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver) {
                // This check runs only when assertions are enabled; without it, a foreign receiver
                // fails at the cast below with a ClassCastException.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.hasMembers((SourceEventObject) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.getMembers((SourceEventObject) receiver, 
                includeInternal);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.isMemberReadable((SourceEventObject) receiver, 
                member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.readMember((SourceEventObject) receiver, 
                member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                // The assertion fails if a SourceEventObject reports a dynamic dispatch class,
                // because this export binds to the receiver's Java class directly.
                assert !(receiver instanceof SourceEventObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Acceptance is a plain type check, so any SourceEventObject is accepted and every
                // other object is rejected.
                return receiver instanceof SourceEventObject;
            }

            @Override
            public boolean isAdoptable() {
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reported as megamorphic because this single instance handles every receiver
                // through the same generic path.
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(SourceEventObject.class)
        private static final class Cached extends InteropLibrary {

            protected Cached() {
            }

            /**
             * Forwards to the same static methods as the uncached variant, but without
             * TruffleBoundary, so the calls can be inlined when compiled.
             */
            @Override
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.hasMembers((SourceEventObject) receiver);
            }

            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.getMembers((SourceEventObject) receiver, 
                includeInternal);
            }

            @Override
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.isMemberReadable((SourceEventObject) receiver, 
                member);
            }

            @Override
            public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return SourceEventObject.readMember((SourceEventObject) receiver, 
                member);
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof SourceEventObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof SourceEventObject;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable either: as a shared singleton it must not be attached to any
                // single parent node.
                return false;
            }
        }
    }
}
