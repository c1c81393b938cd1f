// Stand-in for the host that loads instruments and runs languages: JavaScript only, through Mozilla Rhino.
module org.graalvm.sdk {
    requires org.graalvm.truffle;
    requires org.mozilla.rhino;

    exports org.graalvm.polyglot;

    uses com.oracle.truffle.api.instrumentation.TruffleInstrument.Provider;
}
