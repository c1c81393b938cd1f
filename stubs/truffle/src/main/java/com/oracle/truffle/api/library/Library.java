// Stand-in for the framework API: the base of every library. A message that a library doesn't
// answer itself goes where its router sends it, or gets the message's default answer.
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.Node;

import java.util.function.BiFunction;

public abstract class Library extends Node {
    /** Answers {library, receiver} for a receiver and a message name. */
    BiFunction<Object, String, Object[]> router;

    /**
     * This stub accepts every receiver; Truffle's generated libraries check the receiver.
     */
    public boolean accepts(Object receiver) {
        return true;
    }

    /** The library and receiver that the message goes on to, or null for its default answer. */
    protected final Object[] forward(Object receiver, String message) {
        return router == null ? null : router.apply(receiver, message);
    }

    void adopt(Node child) {
        insert(child);
    }
}
