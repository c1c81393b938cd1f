// Stand-in for the framework API: selects the nodes that carry any of its tags.
package com.oracle.truffle.api.instrumentation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SourceSectionFilter {
    public static final SourceSectionFilter ANY = new SourceSectionFilter(null);
    private final Set<Class<?>> tags;

    private SourceSectionFilter(Set<Class<?>> tags) {
        this.tags = tags;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** For the host: whether a node with the tag is selected. */
    public boolean includes(Class<?> tag) {
        return tags == null || tags.contains(tag);
    }

    public static final class Builder {
        private final Set<Class<?>> tags = new HashSet<>();

        public Builder tagIs(Class<?>... anyOf) {
            tags.addAll(List.of(anyOf));
            return this;
        }

        public SourceSectionFilter build() {
            // Without tagIs this selects nothing; Truffle's filter selects all.
            return new SourceSectionFilter(Set.copyOf(tags));
        }
    }
}
