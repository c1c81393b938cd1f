/*
 * Exports Truffle's InteropLibrary for ArrayObject so that interop callers can read it as an
 * array. Each supported message casts the receiver and forwards to the ArrayObject method of the
 * same name. No per-receiver state is kept, so one shared uncached instance and one shared cached
 * instance serve all ArrayObject values. The static block registers the export for ArrayObject,
 * and the framework needs that registration before it can resolve the library for the class.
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
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(ArrayObject.class)
final class ArrayObjectGen {
    /**
     * Used only inside assertions, to check that an ArrayObject receiver does not also declare
     * dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(ArrayObject.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {
        /**
         * Both instances are stateless, so every receiver and call site shares them instead of
         * creating new ones.
         */
        private static final InteropLibraryExports.Uncached UNCACHED = new InteropLibraryExports.Uncached();
        private static final InteropLibraryExports.Cached CACHE = new InteropLibraryExports.Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, ArrayObject.class, false, false, 0);
        }

        /**
         * Any ArrayObject gets the same instance; the assert checks the receiver type only when
         * assertions are enabled.
         */
        protected InteropLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof ArrayObject;

            return UNCACHED;
        }

        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof ArrayObject;

            return CACHE;
        }

        @GeneratedBy(ArrayObject.class)
        private static final class Uncached extends InteropLibrary {
            protected Uncached() {
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof ArrayObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof ArrayObject;
            }

            /**
             * Not adoptable, so this singleton is never inserted into an AST as a child node.
             */
            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                // Reported as MEGAMORPHIC because it serves any receiver without specializing.
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public Object readArrayElement(Object arg0Value, long arg1Value) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).readArrayElement(arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasArrayElements(Object arg0Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).hasArrayElements();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object arg0Value, long arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).isArrayElementReadable(arg1Value);
            }

            @CompilerDirectives.TruffleBoundary
            public long getArraySize(Object arg0Value) throws UnsupportedMessageException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).getArraySize();
            }
        }

        @GeneratedBy(ArrayObject.class)
        private static final class Cached extends InteropLibrary {
            protected Cached() {
            }

            public boolean accepts(Object arg0Value) {
                assert !(arg0Value instanceof ArrayObject) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(arg0Value) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                // Acceptance is by type alone, which is why one cached instance can serve every
                // ArrayObject.
                return arg0Value instanceof ArrayObject;
            }

            /**
             * It holds no child nodes or fields, so it too stays unadopted and shared.
             */
            public boolean isAdoptable() {
                return false;
            }

            public Object readArrayElement(Object arg0Value, long arg1Value) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).readArrayElement(arg1Value);
            }

            public boolean hasArrayElements(Object arg0Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).hasArrayElements();
            }

            public boolean isArrayElementReadable(Object arg0Value, long arg1Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).isArrayElementReadable(arg1Value);
            }

            public long getArraySize(Object arg0Value) throws UnsupportedMessageException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((ArrayObject) arg0Value).getArraySize();
            }
        }
    }

    static {
        // Registers the single InteropLibrary export for the ArrayObject class.
        LibraryExport.register(ArrayObject.class, new LibraryExport<?>[]{new InteropLibraryExports()});
    }
}
