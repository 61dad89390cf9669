package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/**
 * Stand-in for the socket library: one TCP connection, its options, its listeners and its pulse.
 */
public interface IConnectionManager {
    void connect();

    void disconnect();

    boolean isConnect();

    void send(ISendable sendable);

    void registerReceiver(SocketActionAdapter adapter);

    void unRegisterReceiver(SocketActionAdapter adapter);

    OkSocketOptions getOption();

    void option(OkSocketOptions options);

    PulseManager getPulseManager();
}
