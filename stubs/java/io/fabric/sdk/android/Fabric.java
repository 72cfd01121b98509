// Stand-in for Fabric's Fabric: Builder collects the context, debug flag and kits, and
// with() keeps the built instance. Nothing is started or sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    private final Context context;
    private final boolean debuggable;
    private final Kit[] kits;

    private Fabric(Context context, boolean debuggable, Kit[] kits) {
        this.context = context;
        this.debuggable = debuggable;
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        instance = fabric;
        return fabric;
    }

    public static class Builder {
        private final Context context;
        private boolean debuggable;
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, debuggable, kits);
        }
    }
}
