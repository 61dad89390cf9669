package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

/**
 * Stand-in for the socket library: sends the pulse frame every pulse frequency. Each pulse that
 * nothing feeds counts as lost; at the options' number of lost pulses the connection is closed.
 */
public class PulseManager {
    private final ConnectionManager manager;
    private IPulseSendable sendable;
    private Thread thread;
    private volatile int lostTimes;

    PulseManager(ConnectionManager manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    public synchronized void pulse() {
        dead();
        lostTimes = 0;
        thread = new Thread(this::run, "pulse");
        thread.setDaemon(true);
        thread.start();
    }

    public void feed() {
        lostTimes = 0;
    }

    synchronized void dead() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && manager.isConnect()) {
                if (lostTimes >= manager.getOption().getPulseFeedLoseTimes()) {
                    manager.close(new java.io.IOException("pulse lost " + lostTimes + " times"));
                    return;
                }
                if (sendable != null) {
                    manager.send(sendable);
                    lostTimes++;
                    manager.pulseSent(sendable);
                }
                Thread.sleep(manager.getOption().getPulseFrequency());
            }
        } catch (InterruptedException e) {
            // stopped by dead()
        }
    }
}
