package com.syrevio.server;

import android.util.Log;

import com.syrevio.callback.TransCallback;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Runs the one push server that phones and PCs upload files to.
 */
public final class ControlManager {

    private static final String TAG = "ControlManager";
    private static final int DEFAULT_PORT = 9978;
    private static final int PORT_TRIES = 10;
    private static final ControlManager INSTANCE = new ControlManager();

    private PushServer mServer;

    private ControlManager() {
    }

    public static ControlManager get() {
        return INSTANCE;
    }

    /**
     * Starts the server on all interfaces, on the default port or, when it is taken, one of the next
     * ports. A running server is kept and told the new callback.
     */
    public synchronized void startServer(TransCallback callback) {
        if (mServer != null) {
            mServer.setCallback(callback);
            return;
        }
        for (int port = DEFAULT_PORT; port < DEFAULT_PORT + PORT_TRIES; port++) {
            PushServer server = new PushServer(port, callback);
            try {
                server.start();
                mServer = server;
                return;
            } catch (IOException e) {
                Log.w(TAG, "port " + port + " is taken", e);
            }
        }
    }

    /**
     * "http://address:port/", where the address is 127.0.0.1 when local, else the device's LAN IPv4
     * address (127.0.0.1 when it has none).
     */
    public String getAddress(boolean local) {
        int port = mServer != null ? mServer.getListeningPort() : DEFAULT_PORT;
        return "http://" + (local ? "127.0.0.1" : getLanAddress()) + ":" + port + "/";
    }

    private static String getLanAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress() && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.w(TAG, "no network interfaces", e);
        }
        return "127.0.0.1";
    }
}
