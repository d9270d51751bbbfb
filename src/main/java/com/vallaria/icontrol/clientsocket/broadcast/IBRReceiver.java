package com.vallaria.icontrol.clientsocket.broadcast;

/**
 * Called on BRReceiver's listening thread (onClear on the thread calling close()).
 */
public interface IBRReceiver {
    /**
     * Called for every announcement, including repeats from a box already known.
     */
    void onReceive(BRMsg msg);

    void onClear();

    /**
     * msg is the last announcement of the box that timed out.
     */
    void onRemove(BRMsg msg);
}
