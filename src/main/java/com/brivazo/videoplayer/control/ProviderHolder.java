/*
 * Holds an optional Provider that maps a Context to a string, in a singleton created lazily by the
 * holder-class idiom; resolve returns null while no provider is set.
 */
package com.brivazo.videoplayer.control;

import android.content.Context;

public class ProviderHolder {
    public interface Provider {
        String provide(Context context);
    }

    private ProviderHolder() {
    }

    public static ProviderHolder getInstance() {
        return Holder.INSTANCE;
    }

    private Provider provider;

    public String resolve(Context context) {
        return provider == null ? null : provider.provide(context);
    }

    private static final class Holder {
        static final ProviderHolder INSTANCE = new ProviderHolder();
    }
}
