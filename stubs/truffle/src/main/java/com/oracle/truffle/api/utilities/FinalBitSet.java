// Stand-in for the framework API: an unchangeable set of bits.
package com.oracle.truffle.api.utilities;

import java.util.BitSet;

public final class FinalBitSet {
    private final BitSet bits;

    private FinalBitSet(BitSet bits) {
        this.bits = bits;
    }

    public static FinalBitSet valueOf(BitSet bits) {
        return new FinalBitSet((BitSet) bits.clone());
    }

    public boolean get(int index) {
        return bits.get(index);
    }
}
