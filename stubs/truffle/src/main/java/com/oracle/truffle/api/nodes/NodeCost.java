// Stand-in for the framework API: how specialised a node is.
package com.oracle.truffle.api.nodes;

public enum NodeCost {
    UNINITIALIZED,
    MONOMORPHIC,
    MEGAMORPHIC
}
