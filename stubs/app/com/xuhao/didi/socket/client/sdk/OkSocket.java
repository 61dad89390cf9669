package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.ConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

/**
 * Stand-in for the socket library (not served by the registry): opens a connection manager for
 * an address; nothing connects until connect() is called.
 */
public class OkSocket {
    public static IConnectionManager open(ConnectionInfo info) {
        return new ConnectionManager(info);
    }
}
