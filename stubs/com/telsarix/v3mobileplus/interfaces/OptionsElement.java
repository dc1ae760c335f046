// Stands in for the antivirus vendor's client SDK (options passed with command 4 of V3MobilePlusCtl).
package com.telsarix.v3mobileplus.interfaces;

import android.content.Context;

public class OptionsElement {
    private final int rootCheckScope;

    private OptionsElement(Builder builder) {
        rootCheckScope = builder.rootCheckScope;
    }

    public int getRootCheckScope() {
        return rootCheckScope;
    }

    public static class Builder {
        private int rootCheckScope;

        public Builder(Context context) {
        }

        public Builder setRootCheckScope(int scope) {
            rootCheckScope = scope;
            return this;
        }

        public OptionsElement build() {
            return new OptionsElement(this);
        }
    }
}
