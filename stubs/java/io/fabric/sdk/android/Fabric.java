// Stand-in for Fabric (io.fabric.sdk.android, not served): sets up the kits it is given; here it
// logs which kits started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private final Object[] kits;
    private final boolean debuggable;

    private Fabric(Object[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /**
     * This only logs the kits, where Fabric's with starts each kit and keeps the instance as its
     * singleton.
     */
    public static Fabric with(Fabric fabric) {
        Log.i("Fabric", "Initializing kits " + Arrays.toString(fabric.kits) + (fabric.debuggable ? " (debuggable)" : ""));
        return fabric;
    }

    public static class Builder {
        private Object[] kits = new Object[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
