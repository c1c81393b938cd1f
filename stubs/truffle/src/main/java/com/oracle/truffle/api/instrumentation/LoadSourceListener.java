// Stand-in for the framework API: told of each guest source that the host loads.
package com.oracle.truffle.api.instrumentation;

public interface LoadSourceListener {
    void onLoad(LoadSourceEvent event);
}
