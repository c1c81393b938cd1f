/*
 * Makes VariablesObject an interop object whose members can be listed, read and written, with most
 * operations going through an InteropLibrary for the receiver's scope field. The registered export
 * offers two variants. The uncached one looks up a library for scope on every message. The cached
 * one creates that library once as an adopted child, and accepts only receivers whose scope that
 * child still accepts. Every message casts the receiver and forwards it to a static method of
 * VariablesObject; all messages except hasMembers also pass the scope library.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(VariablesObject.class)
final class VariablesObjectGen {

    /**
     * Resolved once and used only in assertions that reject receivers reporting their own dynamic
     * dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Supplies InteropLibrary instances for the scope value: uncached per message, or cached as a
     * child of a Cached instance.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // Runs on class initialization and ties VariablesObject to the export below.
        LibraryExport.register(VariablesObject.class, new InteropLibraryExports());
    }

    private VariablesObjectGen() {
    }

    @GeneratedBy(VariablesObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof VariablesObject;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof VariablesObject;
            // Each cached library is a new object, because its child library is created for this
            // receiver's scope; UNCACHED, by contrast, is shared.
            return new Cached(receiver);
        }

        private InteropLibraryExports() {
            super(InteropLibrary.class, VariablesObject.class, false, false, 0);
        }

        /**
         * The uncached instance has no fields, so one object serves all receivers.
         */
        private static final Uncached UNCACHED = new Uncached();

        @GeneratedBy(VariablesObject.class)
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // hasMembers is the only message that does not take a scope library, so its answer
                // is independent of the scope value.
                return VariablesObject.hasMembers((VariablesObject) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                // Looks up an uncached library for the scope currently held by the receiver, so a
                // receiver whose scope changes is still handled.
                return VariablesObject.getMembers(castReceiver, includeInternal, INTEROP_LIBRARY_.getUncached(castReceiver.scope));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver, String member) throws UnknownIdentifierException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                // Reads resolve against the current scope through a library fetched for this call;
                // for example, three reads on one receiver do three lookups.
                return VariablesObject.readMember(castReceiver, member, INTEROP_LIBRARY_.getUncached(castReceiver.scope));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                return VariablesObject.isMemberReadable(castReceiver, member, INTEROP_LIBRARY_.getUncached(castReceiver.scope));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void writeMember(Object receiver, String member, Object value) throws UnknownIdentifierException, UnsupportedTypeException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                // Writes also go through a freshly fetched scope library, so they act on the same
                // scope value that a read in the same state would see.
                VariablesObject.writeMember(castReceiver, member, value, INTEROP_LIBRARY_.getUncached(castReceiver.scope));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberModifiable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                // The modifiable and insertable checks receive the same kind of library as
                // writeMember, so their answers are judged through the same scope value as a write
                // would be.
                return VariablesObject.isMemberModifiable(castReceiver, member, INTEROP_LIBRARY_.getUncached(castReceiver.scope));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberInsertable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                return VariablesObject.isMemberInsertable(castReceiver, member, INTEROP_LIBRARY_.getUncached(castReceiver.scope));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof VariablesObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // The uncached variant checks only the type, because it never holds a library
                // bound to one particular scope value.
                return receiver instanceof VariablesObject;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so the shared instance is never attached to a single parent node.
                return false;
            }

            @Override
            public NodeCost getCost() {
                // Reported as megamorphic because this one instance handles every receiver
                // generically.
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(VariablesObject.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Library specialized to the scope value seen at construction, kept as a child node so
             * that it is part of this node's tree.
             */
            @Node.Child private InteropLibrary scopeInteropLibrary;

            protected Cached(Object receiver) {
                VariablesObject castReceiver = (VariablesObject) receiver;
                // insert adopts the created library with this node as its parent; every later
                // message reuses it instead of doing a lookup.
                this.scopeInteropLibrary = super.insert(INTEROP_LIBRARY_.create(castReceiver.scope));
            }

            @Override
            public boolean hasMembers(Object receiver) {
                // Asserts only the Java type; the scope acceptance that accepts adds is not
                // repeated here.
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                return VariablesObject.hasMembers((VariablesObject) receiver);
            }

            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                // Each message in this variant passes the same child library, so all of them share
                // one specialization for the scope value.
                return VariablesObject.getMembers(castReceiver, includeInternal, this.scopeInteropLibrary);
            }

            @Override
            public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                return VariablesObject.readMember(castReceiver, member, this.scopeInteropLibrary);
            }

            @Override
            public boolean isMemberReadable(Object receiver, String member) {
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                return VariablesObject.isMemberReadable(castReceiver, member, this.scopeInteropLibrary);
            }

            @Override
            public void writeMember(Object receiver, String member, Object value) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                // Writes reuse the child library too, so reading and writing stay consistent with
                // the scope this instance accepted.
                VariablesObject.writeMember(castReceiver, member, value, this.scopeInteropLibrary);
            }

            @Override
            public boolean isMemberModifiable(Object receiver, String member) {
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                return VariablesObject.isMemberModifiable(castReceiver, member, this.scopeInteropLibrary);
            }

            @Override
            public boolean isMemberInsertable(Object receiver, String member) {
                assert receiver instanceof VariablesObject : "Invalid library usage. Library does not accept given receiver.";
                VariablesObject castReceiver = (VariablesObject) receiver;
                return VariablesObject.isMemberInsertable(castReceiver, member, this.scopeInteropLibrary);
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof VariablesObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // A receiver is accepted only if the child library also accepts its scope. When
                // scope holds a value the child cannot handle, this returns false and the caller
                // must obtain another library for that receiver.
                return receiver instanceof VariablesObject && 
                this.scopeInteropLibrary.accepts(((VariablesObject)receiver).scope)
                ;
            }

            @Override
            public NodeCost getCost() {
                // Reported as monomorphic because each instance is bound to one scope
                // specialization.
                return NodeCost.MONOMORPHIC;
            }
        }
    }
}
