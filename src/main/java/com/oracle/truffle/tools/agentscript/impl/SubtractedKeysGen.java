/*
 * Exposes CurrentScopeView.SubtractedKeys to interop as an array through a registered export with
 * an uncached and a cached library variant. The array flag and the array size come straight from
 * the receiver's own methods. Element reads and readability checks also receive an InteropLibrary
 * obtained for the receiver's allKeys field. The uncached variant looks that library up on every
 * call. The cached variant creates it once per instance as an adopted child node, and then accepts
 * only receivers whose allKeys the child still accepts.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(CurrentScopeView.SubtractedKeys.class)
final class SubtractedKeysGen {

    /**
     * Used only in assertions that reject receivers reporting their own dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Supplies InteropLibrary instances for the allKeys value: uncached ones fetched per call, or
     * cached ones created to be inserted as child nodes.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // Runs on class initialization and registers the export for
        // CurrentScopeView.SubtractedKeys.
        LibraryExport.register(CurrentScopeView.SubtractedKeys.class, new InteropLibraryExports());
    }

    private SubtractedKeysGen() {
    }

    @GeneratedBy(CurrentScopeView.SubtractedKeys.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof CurrentScopeView.SubtractedKeys;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof CurrentScopeView.SubtractedKeys;
            // Unlike UNCACHED, each cached library is a new object, because it holds a child
            // library created for this particular receiver's allKeys.
            return new Cached(receiver);
        }

        private InteropLibraryExports() {
            super(InteropLibrary.class, CurrentScopeView.SubtractedKeys.class, false, false, 0);
        }

        /**
         * One stateless uncached instance is shared by every receiver.
         */
        private static final Uncached UNCACHED = new Uncached();

        @GeneratedBy(CurrentScopeView.SubtractedKeys.class)
        private static final class Uncached extends InteropLibrary {

            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasArrayElements(Object receiver) {
                // Checks the receiver only when assertions are enabled; the cast below is what
                // fails on a wrong type otherwise.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((CurrentScopeView.SubtractedKeys) receiver).hasArrayElements();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((CurrentScopeView.SubtractedKeys) receiver).getArraySize();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readArrayElement(Object receiver, long index) throws InvalidArrayIndexException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                CurrentScopeView.SubtractedKeys castReceiver = (CurrentScopeView.SubtractedKeys) receiver;
                // The uncached library for allKeys is fetched anew on each call, so this path
                // works for whatever allKeys holds at that moment; for example, reading index 0
                // and then index 1 does two lookups.
                return castReceiver.readArrayElement(index, INTEROP_LIBRARY_.getUncached(castReceiver.allKeys));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                CurrentScopeView.SubtractedKeys castReceiver = (CurrentScopeView.SubtractedKeys) receiver;
                // Uses the same per-call lookup as readArrayElement, so readability is judged
                // through a library for the current allKeys value.
                return castReceiver.isArrayElementReadable(index, INTEROP_LIBRARY_.getUncached(castReceiver.allKeys));
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof CurrentScopeView.SubtractedKeys) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Only the type is checked: no allKeys check is needed here because the library
                // for allKeys is obtained per call.
                return receiver instanceof CurrentScopeView.SubtractedKeys;
            }

            @Override
            public boolean isAdoptable() {
                // Not adoptable, so the shared uncached instance is never attached to one parent
                // node.
                return false;
            }

            @Override
            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }
        }

        @GeneratedBy(CurrentScopeView.SubtractedKeys.class)
        private static final class Cached extends InteropLibrary {

            /**
             * Child library specialized to the allKeys value seen when this instance was built. It
             * is marked as a child so that it is part of this node's tree.
             */
            @Node.Child private InteropLibrary allKeysInteropLibrary;

            protected Cached(Object receiver) {
                CurrentScopeView.SubtractedKeys castReceiver = (CurrentScopeView.SubtractedKeys) receiver;
                // insert adopts the new library so that this node becomes its parent.
                this.allKeysInteropLibrary = super.insert(INTEROP_LIBRARY_.create(castReceiver.allKeys));
            }

            @Override
            public boolean hasArrayElements(Object receiver) {
                // Asserts only the Java type, not the extra allKeys acceptance that accepts adds.
                assert receiver instanceof CurrentScopeView.SubtractedKeys : "Invalid library usage. Library does not accept given receiver.";
                return ((CurrentScopeView.SubtractedKeys) receiver).hasArrayElements();
            }

            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert receiver instanceof CurrentScopeView.SubtractedKeys : "Invalid library usage. Library does not accept given receiver.";
                return ((CurrentScopeView.SubtractedKeys) receiver).getArraySize();
            }

            @Override
            public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert receiver instanceof CurrentScopeView.SubtractedKeys : "Invalid library usage. Library does not accept given receiver.";
                CurrentScopeView.SubtractedKeys castReceiver = (CurrentScopeView.SubtractedKeys) receiver;
                // Reuses the child library, so this path does no lookup per call.
                return castReceiver.readArrayElement(index, this.allKeysInteropLibrary);
            }

            @Override
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert receiver instanceof CurrentScopeView.SubtractedKeys : "Invalid library usage. Library does not accept given receiver.";
                CurrentScopeView.SubtractedKeys castReceiver = (CurrentScopeView.SubtractedKeys) receiver;
                return castReceiver.isArrayElementReadable(index, this.allKeysInteropLibrary);
            }

            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof CurrentScopeView.SubtractedKeys) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // A receiver is accepted only if the child library also accepts its allKeys. When
                // allKeys holds a value the child cannot handle, this returns false and the caller
                // must obtain another library instance for that receiver.
                return receiver instanceof CurrentScopeView.SubtractedKeys && 
                this.allKeysInteropLibrary.accepts(((CurrentScopeView.SubtractedKeys)receiver).allKeys)
                ;
            }

            @Override
            public NodeCost getCost() {
                // Reported as monomorphic because each instance is bound to one allKeys
                // specialization.
                return NodeCost.MONOMORPHIC;
            }
        }
    }
}
