// Stand-in for the framework API: a node in a tree, adopted by its parent.
package com.oracle.truffle.api.nodes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Node {
    private static final Lock LOCK = new ReentrantLock();
    private Node parent;

    @Target(ElementType.FIELD)
    public @interface Child {
    }

    public final RootNode getRootNode() {
        Node node = this;
        while (node != null && !(node instanceof RootNode)) {
            node = node.parent;
        }
        return (RootNode) node;
    }

    protected final <T extends Node> T insert(T child) {
        if (child != null && child.isAdoptable()) {
            ((Node) child).parent = this;
        }
        return child;
    }

    /**
     * Every node shares one lock in this stub; Truffle locks per root node.
     */
    public final Lock getLock() {
        return LOCK;
    }

    public boolean isAdoptable() {
        return true;
    }

    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    protected final boolean assertAdopted() {
        return parent != null;
    }
}
