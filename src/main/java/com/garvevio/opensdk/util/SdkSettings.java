/*
 * Holds the SDK's server address, channel name and sign method in one instance. init stores the
 * sign method and reads the server URL from the app's manifest meta-data, while the channel is set
 * on its own through setChannelName.
 */
package com.garvevio.opensdk.util;

import android.content.Context;
import android.os.Bundle;

/**
 * Settings of the SDK: the server address (manifest meta-data com.garvevio.SERVER_URL), the channel
 * and the sign method.
 */
public class SdkSettings {
    private String serverUrl;
    private String channelName;
    private String signMethod;

    public void init(Context context, String signMethod) {
        this.signMethod = signMethod;
        Bundle metaData = OpenSdkUtils.getMetaData(context);
        // With no meta-data bundle the server URL keeps its prior value, which is null before any
        // successful read.
        if (metaData != null) {
            serverUrl = metaData.getString("com.garvevio.SERVER_URL");
        }
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSignMethod() {
        return signMethod;
    }
}
