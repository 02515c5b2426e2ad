// Stand-in for the uni-app SDK (the host program that loads the modules; not served by any registry).
package io.dcloud.feature.uniapp.bridge;

/**
 * The page's JS callback: invoke answers once, invokeAndKeepAlive keeps it for later answers.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
