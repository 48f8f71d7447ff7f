/*
 * Builds a colon-separated lowercase hex MAC string from the first of two fixed interface names
 * that reports a hardware address.
 */
package com.syrevio.util;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class SystemProperty {

    private SystemProperty() {
    }

    /**
     * The MAC address of eth0, else of wlan0, as "aa:bb:cc:dd:ee:ff"; empty when neither has one.
     */
    public static String getDeviceMacAddress() {
        // Order matters: eth0 wins whenever both interfaces have an address.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                // getByName gives null for an unknown name and getHardwareAddress may give null or
                // an empty array, so all three fall through to the next name.
                byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : mac) {
                        // %02x pads and reads the byte unsigned, so 10 gives "0a" and -1 gives
                        // "ff"; no colon goes before the first byte.
                        builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return builder.toString();
                }
            } catch (SocketException ignored) {
                // try the next interface
            }
        }
        return "";
    }
}
