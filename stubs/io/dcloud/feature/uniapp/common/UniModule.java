// Stand-in for the uni-app SDK (the host program that loads the modules; not served by any registry).
package io.dcloud.feature.uniapp.common;

/**
 * Base of a native module; the host sets the instance that gives the module its context.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
