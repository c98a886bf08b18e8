package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host SDK's JavaScript callback, which no registry serves: the host
 * implements it to hand a result back to the page's JavaScript.
 */
public interface UniJSCallback {
    /**
     * Only invoke is declared here, while the uni-app SDK's callback also offers
     * invokeAndKeepAlive for answering more than once.
     */
    void invoke(Object data);
}
