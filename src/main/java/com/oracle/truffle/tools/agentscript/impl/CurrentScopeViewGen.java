/*
 * Exports InteropLibrary for CurrentScopeView by delegation. Only hasMembers and getMembers are
 * handled here; every other interop message goes to the view's scope field through a delegate
 * library. The uncached path looks up libraries on each call. The cached path keeps a child
 * library for the scope it was built for, and on the first getMembers call it inserts a second,
 * dispatched library under the node lock. Both libraries are passed to CurrentScopeView.getMembers
 * together with the internal flag. The static block registers the export for CurrentScopeView.
 */
package com.oracle.truffle.tools.agentscript.impl;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.utilities.FinalBitSet;

import java.util.concurrent.locks.Lock;

@GeneratedBy(CurrentScopeView.class)
final class CurrentScopeViewGen {
    /**
     * Used both to build the delegating wrappers and to look up libraries for the scope and for
     * other values.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    @GeneratedBy(CurrentScopeView.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {
        /**
         * The messages this export handles itself; any message not in this set goes to the object
         * returned by readDelegateExport.
         */
        static final FinalBitSet ENABLED_MESSAGES;

        private InteropLibraryExports() {
            super(InteropLibrary.class, CurrentScopeView.class, false, false, 0);
        }

        protected InteropLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof CurrentScopeView;

            // createDelegate wraps the export so that messages outside ENABLED_MESSAGES reach the
            // scope's library; each request gets a new Uncached instance.
            return LibraryExport.createDelegate(CurrentScopeViewGen.INTEROP_LIBRARY_, new InteropLibraryExports.Uncached());
        }

        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof CurrentScopeView;

            // The cached variant is built per receiver because its constructor binds a library to
            // that receiver's scope.
            return LibraryExport.createDelegate(CurrentScopeViewGen.INTEROP_LIBRARY_, new InteropLibraryExports.Cached(receiverValue));
        }

        static {
            // The names must match the InteropLibrary methods overridden in Uncached and Cached
            // below.
            ENABLED_MESSAGES = LibraryExport.createMessageBitSet(CurrentScopeViewGen.INTEROP_LIBRARY_, new String[]{"hasMembers", "getMembers"});
        }

        @GeneratedBy(CurrentScopeView.class)
        private static final class Uncached extends InteropLibrary implements DelegateExport {
            protected Uncached() {
            }

            public FinalBitSet getDelegateExportMessages() {
                return InteropLibraryExports.ENABLED_MESSAGES;
            }

            public Object readDelegateExport(Object thiz) {
                // The scope field is the target for every message that this export does not handle
                // itself.
                return ((CurrentScopeView) thiz).scope;
            }

            public Library getDelegateExportLibrary(Object delegate) {
                // A fresh uncached lookup for each delegate, with nothing cached.
                return CurrentScopeViewGen.INTEROP_LIBRARY_.getUncached(delegate);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof CurrentScopeView) || CurrentScopeViewGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                return receiver instanceof CurrentScopeView;
            }

            public boolean isAdoptable() {
                return false;
            }

            public NodeCost getCost() {
                return NodeCost.MEGAMORPHIC;
            }

            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object arg0Value) {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                return ((CurrentScopeView) arg0Value).hasMembers();
            }

            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object arg0Value, boolean arg1Value) throws UnsupportedMessageException {
                assert this.accepts(arg0Value) : "Invalid library usage. Library does not accept given receiver.";
                CurrentScopeView castReceiver = (CurrentScopeView) arg0Value;
                // The scope gets its own uncached library, and the generic uncached library goes
                // in as the third argument for any other value that CurrentScopeView needs to
                // query.
                return castReceiver.getMembers(arg1Value, CurrentScopeViewGen.INTEROP_LIBRARY_.getUncached(castReceiver.scope), CurrentScopeViewGen.INTEROP_LIBRARY_.getUncached());
            }
        }

        @GeneratedBy(CurrentScopeView.class)
        private static final class Cached extends InteropLibrary implements DelegateExport {
            @Node.Child
            private InteropLibrary receiverScopeLibrary;
            @CompilerDirectives.CompilationFinal
            private volatile int state;
            @Node.Child
            private InteropLibrary parentScopeLibrary;

            protected Cached(Object arg0Value) {
                CurrentScopeView castReceiver = (CurrentScopeView) arg0Value;
                // insert adopts the new library as a child of this node.
                this.receiverScopeLibrary = super.insert(CurrentScopeViewGen.INTEROP_LIBRARY_.create(castReceiver.scope));
            }

            public FinalBitSet getDelegateExportMessages() {
                return InteropLibraryExports.ENABLED_MESSAGES;
            }

            public Object readDelegateExport(Object thiz) {
                return ((CurrentScopeView) thiz).scope;
            }

            public Library getDelegateExportLibrary(Object delegate) {
                return this.receiverScopeLibrary;
            }

            public boolean accepts(Object arg0Value) {
                assert !(arg0Value instanceof CurrentScopeView) || CurrentScopeViewGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(arg0Value) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";

                // Both checks must pass: the receiver must be a CurrentScopeView, and its scope
                // must still fit receiverScopeLibrary. If either fails, the framework uses another
                // cached instance or the uncached one.
                return arg0Value instanceof CurrentScopeView && this.receiverScopeLibrary.accepts(((CurrentScopeView) arg0Value).scope);
            }

            public boolean hasMembers(Object arg0Value) {
                assert arg0Value instanceof CurrentScopeView : "Invalid library usage. Library does not accept given receiver.";

                // A cached library must be adopted into an AST before it runs messages; the assert
                // checks this when assertions are enabled.
                assert this.assertAdopted();
                return ((CurrentScopeView) arg0Value).hasMembers();
            }

            public Object getMembers(Object arg0Value, boolean arg1Value) throws UnsupportedMessageException {
                assert arg0Value instanceof CurrentScopeView : "Invalid library usage. Library does not accept given receiver.";

                assert this.assertAdopted();
                CurrentScopeView castReceiver = (CurrentScopeView) arg0Value;
                // Once specialized, both libraries are ready; otherwise control leaves compiled
                // code and invalidates it, so the new state is seen when the code is compiled
                // again.
                if (this.state != 0) {
                    return castReceiver.getMembers(arg1Value, this.receiverScopeLibrary, this.parentScopeLibrary);
                } else {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    return this.getMembersAndSpecialize(arg0Value, arg1Value);
                }
            }

            /**
             * The lock stops concurrent first calls from racing while they insert
             * parentScopeLibrary and set the state bit. It is released before getMembers runs, so
             * the member lookup runs unlocked. hasLock tells the finally block whether it must
             * still unlock, as it must when insert throws.
             */
            private Object getMembersAndSpecialize(Object arg0Value, boolean arg1Value) throws UnsupportedMessageException {
                Lock lock = this.getLock();
                boolean hasLock = true;
                lock.lock();

                Object result;
                try {
                    CurrentScopeView castReceiver = (CurrentScopeView) arg0Value;
                    // A dispatched library with a limit of 5 caches up to five receiver shapes
                    // before it falls back to generic dispatch.
                    this.parentScopeLibrary = super.insert(CurrentScopeViewGen.INTEROP_LIBRARY_.createDispatched(5));

                    // Set after the child is inserted, so a reader that sees a nonzero state
                    // through this volatile field also sees the inserted library.
                    this.state |= 1;
                    lock.unlock();
                    hasLock = false;
                    result = castReceiver.getMembers(arg1Value, this.receiverScopeLibrary, this.parentScopeLibrary);
                } finally {
                    if (hasLock) {
                        lock.unlock();
                    }

                }

                return result;
            }

            public NodeCost getCost() {
                // UNINITIALIZED before the first getMembers and MONOMORPHIC after it.
                return this.state == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
            }
        }
    }

    static {
        // Registers the single InteropLibrary export for the CurrentScopeView class.
        LibraryExport.register(CurrentScopeView.class, new LibraryExport<?>[]{new InteropLibraryExports()});
    }
}
