// Stand-in for the framework API: runs what the host parsed.
package com.oracle.truffle.api;

public interface CallTarget {
    Object call(Object... arguments);
}
