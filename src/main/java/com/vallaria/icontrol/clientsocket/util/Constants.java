package com.vallaria.icontrol.clientsocket.util;

/**
 * Values shared by the broadcast listener and the command connection. The write timer also checks
 * IDLE_TIMEOUT itself, besides the connection's own idle timeout.
 */
public class Constants {
    /** Milliseconds allowed for building the command connection to the box. */
    public static final int CONNECT_TIMEOUT = 5000;
    /** Milliseconds without data from the box after which the command connection is closed. */
    public static final int IDLE_TIMEOUT = 15000;
    /** Sent when nothing else goes out for 3 s; the box answers with the same text. */
    public static final String HEART_BEAT = "000000";

    /** UDP port on which the boxes announce themselves with a JSON BRMsg datagram. */
    public static final int BROADCAST_PORT = 8097;
    /** Milliseconds without an announcement after which a box counts as gone. */
    public static final long DEVICE_TIMEOUT = 10000;
}
