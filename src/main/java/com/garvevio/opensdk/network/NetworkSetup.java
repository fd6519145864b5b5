package com.garvevio.opensdk.network;

/** Holds the NetworkClient that HttpClient sends through. */
public class NetworkSetup {
    private static NetworkClient client;

    public static void setClient(NetworkClient networkClient) {
        client = networkClient;
    }

    public static NetworkClient getClient() {
        return client;
    }
}
