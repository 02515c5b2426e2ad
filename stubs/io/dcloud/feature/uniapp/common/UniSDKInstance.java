// Stand-in for the uni-app SDK (the host program that loads the modules; not served by any registry).
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * The host's page instance that a module runs in.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
