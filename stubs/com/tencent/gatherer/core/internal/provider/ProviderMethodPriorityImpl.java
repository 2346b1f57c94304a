// Stand-in for the ticket SDK's lookup order (com.tencent.gatherer...ProviderMethodPriorityImpl): where to look
// for a ticket, in turn.
package com.tencent.gatherer.core.internal.provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProviderMethodPriorityImpl {
    public static final int INTERFACE = 0;
    public static final int CACHE = 1;
    public static final int FILE = 2;

    private final List<Integer> methods;

    private ProviderMethodPriorityImpl(List<Integer> methods) {
        this.methods = Collections.unmodifiableList(methods);
    }

    public List<Integer> methods() {
        return methods;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final List<Integer> methods = new ArrayList<Integer>();

        public Builder firstInterface() {
            methods.add(INTERFACE);
            return this;
        }

        public Builder firstCache() {
            methods.add(CACHE);
            return this;
        }

        public Builder secondFile() {
            methods.add(FILE);
            return this;
        }

        public ProviderMethodPriorityImpl build() {
            return new ProviderMethodPriorityImpl(new ArrayList<Integer>(methods));
        }
    }
}
