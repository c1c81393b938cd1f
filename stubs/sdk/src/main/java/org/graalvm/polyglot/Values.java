// Stand-in for the host: where JavaScript values and interop objects meet. Rhino's objects, arrays
// and functions, and the scopes of guest frames, answer interop messages; an interop object
// reaches JavaScript wrapped, and unwraps when it is handed back.
package org.graalvm.polyglot;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.NodeLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.nodes.Node;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

final class Values extends InteropLibrary {
    /** A guest frame's variables: its own, then those of each enclosing scope. */
    record Scope(Scriptable object) {
    }

    static void register() {
        export(InteropLibrary.class, new Values(), ScriptableObject.class, Scope.class);
        export(NodeLibrary.class, new NodeLibrary() {
            @Override
            public Object getScope(Object node, VirtualFrame frame, boolean nodeEnter) {
                return new Scope(((JavaScript.Call) frame).activation);
            }
        }, Node.class);
    }

    private static <T extends Library> void export(Class<T> library, T answers, Class<?>... receiverClasses) {
        LibraryExport<T> export = new LibraryExport<>(library, Object.class, false, false, 0) {
            @Override
            protected T createUncached(Object receiver) {
                return answers;
            }

            @Override
            protected T createCached(Object receiver) {
                return answers;
            }
        };
        for (Class<?> receiverClass : receiverClasses) {
            LibraryExport.register(receiverClass, export);
        }
    }

    static Object toJS(Object value) {
        return value instanceof TruffleObject ? new Interop(value) : value;
    }

    static Object toJava(Object value) {
        return value instanceof Interop interop ? interop.value : value instanceof CharSequence ? value.toString() : value;
    }

    static Object[] allToJS(Object[] values) {
        return Stream.of(values).map(Values::toJS).toArray();
    }

    private static Scriptable object(Object receiver) {
        return receiver instanceof Scope scope ? scope.object() : (Scriptable) receiver;
    }

    /** The next scope that encloses a scope's object; a plain object has none. */
    private static Scriptable enclosing(Object receiver, Scriptable object) {
        return receiver instanceof Scope ? object.getParentScope() : null;
    }

    private static Scriptable holder(Object receiver, String member) {
        Scriptable object = object(receiver);
        while (object != null && !ScriptableObject.hasProperty(object, member)) {
            object = enclosing(receiver, object);
        }
        return object;
    }

    private static Scriptable existingHolder(Object receiver, String member) throws UnknownIdentifierException {
        Scriptable holder = holder(receiver, member);
        if (holder == null) {
            throw UnknownIdentifierException.create(member);
        }
        return holder;
    }

    private static NativeArray array(Object receiver) throws UnsupportedMessageException {
        if (receiver instanceof NativeArray array) {
            return array;
        }
        throw UnsupportedMessageException.create();
    }

    /** One instance answers for every receiver. */
    @Override
    public boolean isAdoptable() {
        return false;
    }

    @Override
    public boolean hasMembers(Object receiver) {
        return true;
    }

    @Override
    public Object getMembers(Object receiver, boolean includeInternal) {
        List<Object> keys = new ArrayList<>();
        for (Scriptable object = object(receiver); object != null; object = enclosing(receiver, object)) {
            for (Object id : object.getIds()) {
                keys.add(String.valueOf(id));
            }
        }
        return new NativeArray(keys.toArray());
    }

    @Override
    public boolean isMemberReadable(Object receiver, String member) {
        return holder(receiver, member) != null;
    }

    @Override
    public Object readMember(Object receiver, String member) throws UnknownIdentifierException {
        return toJava(ScriptableObject.getProperty(existingHolder(receiver, member), member));
    }

    @Override
    public boolean isMemberModifiable(Object receiver, String member) {
        // Every member that is found counts as modifiable here, read-only properties too, where
        // InteropLibrary reports only members that exist and can be written.
        return holder(receiver, member) != null;
    }

    @Override
    public void writeMember(Object receiver, String member, Object value) throws UnknownIdentifierException {
        ScriptableObject.putProperty(existingHolder(receiver, member), member, toJS(value));
    }

    @Override
    public boolean hasArrayElements(Object receiver) {
        return receiver instanceof NativeArray;
    }

    @Override
    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        return array(receiver).getLength();
    }

    @Override
    public boolean isArrayElementReadable(Object receiver, long index) {
        return receiver instanceof NativeArray array && index >= 0 && index < array.getLength();
    }

    @Override
    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        NativeArray array = array(receiver);
        if (index < 0 || index >= array.getLength()) {
            throw InvalidArrayIndexException.create(index);
        }
        return toJava(array.get((int) index, array));
    }

    @Override
    public Object execute(Object receiver, Object... arguments) throws UnsupportedMessageException {
        if (!(receiver instanceof Function function)) {
            throw UnsupportedMessageException.create();
        }
        Scriptable top = ScriptableObject.getTopLevelScope(function);
        return toJava(function.call(Context.getCurrentContext(), top, top, allToJS(arguments)));
    }

    @Override
    public boolean hasScopeParent(Object receiver) {
        return receiver instanceof Scope scope && scope.object().getParentScope() != null;
    }

    @Override
    public Object getScopeParent(Object receiver) throws UnsupportedMessageException {
        if (!hasScopeParent(receiver)) {
            throw UnsupportedMessageException.create();
        }
        return new Scope(object(receiver).getParentScope());
    }

    /** An interop object as JavaScript sees it: its members are properties, the invocable ones functions. */
    static final class Interop extends ScriptableObject {
        private final Object value;
        private final InteropLibrary library;

        Interop(Object value) {
            this.value = value;
            this.library = InteropLibrary.getUncached(value);
        }

        @Override
        public String getClassName() {
            return "Interop";
        }

        @Override
        public Object get(String name, Scriptable start) {
            if (library.isMemberInvocable(value, name)) {
                return new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return answer(() -> library.invokeMember(value, name, Stream.of(args).map(Values::toJava).toArray()));
                    }
                };
            }
            return library.isMemberReadable(value, name) ? answer(() -> library.readMember(value, name)) : NOT_FOUND;
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return library.isMemberInvocable(value, name) || library.isMemberReadable(value, name);
        }

        @Override
        public void put(String name, Scriptable start, Object newValue) {
            answer(() -> {
                library.writeMember(value, name, toJava(newValue));
                return null;
            });
        }

        @Override
        public Object get(int index, Scriptable start) {
            return library.hasArrayElements(value) ? answer(() -> library.readArrayElement(value, index)) : NOT_FOUND;
        }

        @Override
        public Object[] getIds() {
            return (Object[]) answer(() -> {
                Object keys = library.getMembers(value, false);
                InteropLibrary keysLibrary = InteropLibrary.getUncached(keys);
                Object[] ids = new Object[(int) keysLibrary.getArraySize(keys)];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = keysLibrary.asString(keysLibrary.readArrayElement(keys, i));
                }
                return ids;
            });
        }

        @Override
        public Object getDefaultValue(Class<?> hint) {
            return library.toDisplayString(value, true);
        }

        private interface Message {
            Object send() throws InteropException;
        }

        /** Sends a message; a message that fails is a TypeError for the script. */
        private static Object answer(Message message) {
            try {
                return toJS(message.send());
            } catch (InteropException e) {
                throw ScriptRuntime.typeError(e.getMessage());
            }
        }
    }
}
