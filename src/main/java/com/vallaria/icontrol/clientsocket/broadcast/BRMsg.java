package com.vallaria.icontrol.clientsocket.broadcast;

/**
 * One announcement of a TV box, as the box sends it in a JSON datagram with these field names.
 */
public class BRMsg {
    /**
     * Fields are matched to JSON keys by name; renaming one leaves it unfilled.
     */
    public String ip;
    /** The box's device id. */
    public String data;
    /** 1 = announce. */
    public int msgType;
    public String model;
    public int port;
    public int port2;
    public int mbit;
    public int mframe;
    public int audio;
}
