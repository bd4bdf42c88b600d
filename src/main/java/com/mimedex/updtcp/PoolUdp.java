package com.mimedex.updtcp;

import java.net.DatagramSocket;
import java.net.SocketException;

public class PoolUdp implements Runnable {

    public static DatagramSocket s = null;
    protected final int MAX_AVAILABLE = 100;
    protected boolean isStopped = false;

    public PoolUdp(int port) {
        if (s == null) {
            try {
                s = new DatagramSocket(port);
                isStopped = false;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
    }

}
