package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the uni-app host SDK's module base, which no registry serves: the host hands each
 * module the instance of the page that calls it.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
