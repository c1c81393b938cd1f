// Stand-in for the framework API: a guest source that the host loaded.
package com.oracle.truffle.api.instrumentation;

import com.oracle.truffle.api.source.Source;

public final class LoadSourceEvent {
    private final Source source;

    public LoadSourceEvent(Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }
}
