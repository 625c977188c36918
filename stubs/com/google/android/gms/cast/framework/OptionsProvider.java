// Stand-in for the Cast framework (not served here): the app class, named in the manifest's meta-data
// CastContext.OPTIONS_PROVIDER_KEY, that gives the framework its options.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * The SDK's getAdditionalSessionProviders is absent here.
 */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);
}
