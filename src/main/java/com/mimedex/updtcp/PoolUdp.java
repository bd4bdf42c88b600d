/*
 * Holds one UDP socket in a static field shared by every instance. The first construction binds it
 * to its port, and later constructions reuse that socket whatever port they pass.
 */
package com.mimedex.updtcp;

import java.net.DatagramSocket;
import java.net.SocketException;

public class PoolUdp implements Runnable {

    public static DatagramSocket sharedSocket = null;
    protected final int MAX_AVAILABLE = 100;
    protected boolean isStopped = false;

    public PoolUdp(int port) {
        if (sharedSocket == null) {
            try {
                sharedSocket = new DatagramSocket(port);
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
