package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the socket library: connects on a thread of its own, reads frames with the
 * options' reader protocol, writes what senders parse() in order on one writer thread, and tells
 * the registered adapters about connection, frames, pulses and disconnection.
 */
public class ConnectionManager implements IConnectionManager {
    private static final int CONNECT_TIMEOUT = 5000;

    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private OkSocketOptions options = new OkSocketOptions.Builder(new OkSocketOptions()).build();
    private volatile Socket socket;
    private volatile boolean connected;
    private ExecutorService writer;

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public synchronized void connect() {
        if (socket != null) {
            return;
        }
        socket = new Socket();
        writer = Executors.newSingleThreadExecutor();
        Thread thread = new Thread(this::connectAndRead, "socket " + info.getIp() + ":" + info.getPort());
        thread.setDaemon(true);
        thread.start();
    }

    private void connectAndRead() {
        Socket current = socket;
        try {
            current.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT);
        } catch (IOException e) {
            closeQuietly(current);
            for (SocketActionAdapter receiver : receivers) {
                receiver.onSocketConnectionFailed(info, SocketActionAdapter.ACTION_CONNECTION_FAILED, e);
            }
            return;
        }
        connected = true;
        for (SocketActionAdapter receiver : receivers) {
            receiver.onSocketConnectionSuccess(info, SocketActionAdapter.ACTION_CONNECTION_SUCCESS);
        }
        Exception reason;
        try {
            DataInputStream in = new DataInputStream(current.getInputStream());
            while (true) {
                IReaderProtocol protocol = options.getReaderProtocol();
                byte[] header = new byte[protocol.getHeaderLength()];
                in.readFully(header);
                int bodyLength = protocol.getBodyLength(header, options.getReadByteOrder());
                byte[] body = new byte[Math.max(bodyLength, 0)];
                in.readFully(body);
                OriginalData data = new OriginalData(body);
                for (SocketActionAdapter receiver : receivers) {
                    receiver.onSocketReadResponse(info, SocketActionAdapter.ACTION_READ_COMPLETE, data);
                }
            }
        } catch (IOException e) {
            reason = e;
        }
        close(reason);
    }

    // Ends the connection once; the adapters hear of it with the reason.
    void close(Exception reason) {
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
        }
        pulseManager.dead();
        writer.shutdownNow();
        closeQuietly(socket);
        for (SocketActionAdapter receiver : receivers) {
            receiver.onSocketDisconnection(info, SocketActionAdapter.ACTION_DISCONNECTION, reason);
        }
    }

    @Override
    public void disconnect() {
        close(null);
        closeQuietly(socket);
    }

    @Override
    public boolean isConnect() {
        return connected;
    }

    @Override
    public synchronized void send(ISendable sendable) {
        if (!connected) {
            return;
        }
        byte[] bytes = sendable.parse();
        Socket current = socket;
        writer.execute(() -> {
            try {
                OutputStream out = current.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close(e);
            }
        });
    }

    void pulseSent(IPulseSendable sendable) {
        for (SocketActionAdapter receiver : receivers) {
            receiver.onPulseSend(info, sendable);
        }
    }

    @Override
    public void registerReceiver(SocketActionAdapter adapter) {
        if (!receivers.contains(adapter)) {
            receivers.add(adapter);
        }
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter adapter) {
        receivers.remove(adapter);
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public void option(OkSocketOptions options) {
        this.options = options;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
