// Stand-in for the framework API: the root of a tree of nodes, such as a function body.
package com.oracle.truffle.api.nodes;

public abstract class RootNode extends Node {
    public String getName() {
        return null;
    }
}
