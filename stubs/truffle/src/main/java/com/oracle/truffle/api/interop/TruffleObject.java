// Stand-in for the framework API: marks an object that answers interop messages.
package com.oracle.truffle.api.interop;

public interface TruffleObject {
}
