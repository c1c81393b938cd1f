// Stand-in for the framework API: only the members that the instrument and the stand-in host call.
module org.graalvm.truffle {
    exports com.oracle.truffle.api;
    exports com.oracle.truffle.api.dsl;
    exports com.oracle.truffle.api.frame;
    exports com.oracle.truffle.api.instrumentation;
    exports com.oracle.truffle.api.interop;
    exports com.oracle.truffle.api.library;
    exports com.oracle.truffle.api.nodes;
    exports com.oracle.truffle.api.source;
    exports com.oracle.truffle.api.utilities;
}
