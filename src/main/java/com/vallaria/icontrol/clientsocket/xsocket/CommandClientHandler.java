/*
 * Keeps one command connection to a device over xSocket, sending "|"-terminated text messages and
 * handing each received message to a registered receiver. start records the target in static
 * fields and spawns a thread that waits for wifi and for BRReceiver to see the device, then opens
 * a NonBlockingConnection with a fresh handler instance. That handler's onConnect runs a 100 ms
 * timer which drains the shared send queue, sends heartbeats and closes the link once no data has
 * arrived for the idle timeout. onDisconnect then runs the connect thread again, so the link keeps
 * coming back until stop sets the target IP to null.
 */
package com.vallaria.icontrol.clientsocket.xsocket;

import com.vallaria.icontrol.clientsocket.broadcast.BRReceiver;
import com.vallaria.icontrol.clientsocket.util.Constants;
import com.vallaria.icontrol.clientsocket.util.LG;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

public class CommandClientHandler implements IDataHandler, IConnectHandler, IDisconnectHandler, IIdleTimeoutHandler, IConnectionTimeoutHandler {
    /**
     * Shared by every handler instance; closeSocket nulls it before closing so onDisconnect can
     * tell a replaced link from a dropped one.
     */
    private static INonBlockingConnection mNbc = null;
    private static String mDeviceID;
    /**
     * A non-null value means a connection is wanted: the wait loops and the connect loop run only
     * while it is set, so stop ends them by setting it to null.
     */
    private static String mIp;
    private static int mPort;
    /**
     * Outgoing messages shared by all instances; access is guarded by locking the queue itself.
     */
    private static Queue<String> queue = new LinkedList<>();
    /**
     * Replaced by each connect attempt, so Instance() returns the handler of the newest
     * connection.
     */
    private static CommandClientHandler instance = null;

    private static Vector<ISocketReceiver> mReceivers = new Vector<>();

    public static CommandClientHandler Instance()  {
        if (instance == null) {
            instance = new CommandClientHandler();
        }
        return instance;
    }

    private CommandClientHandler() {}

    /**
     * Per instance, so each connection made with a new handler starts with its own timer and
     * clocks.
     */
    private Timer timer = null;
    private long lastHeartbeatTime = System.currentTimeMillis();
    /**
     * Updated on every onData call; the write timer closes the link once this is older than the
     * idle timeout.
     */
    private long lastActivityTime = System.currentTimeMillis();
    public void wifiStateChanged() {
        // Only a lost wifi is acted on: closing makes onDisconnect see wifi down and restart the
        // connect thread, which then waits in waitWifiConnected.
        if (!NetworkConnectChangedReceiver.isWifiConnected) {
            socketStateChange(null, false);
            closeSocket();
        }
    }

    private void waitWifiConnected() {
        // Polls every 500 ms and also ends when stop clears the IP.
        while (!NetworkConnectChangedReceiver.isWifiConnected && mIp!=null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mIp != null) LG.d("CommandClientHandler wifi connected.----------------------");
    }

    private void waitDeviceAvailable() {
        while ( mIp != null) {
            LG.d("CommandClientHandler waitDeviceAvailable.");
            if (!BRReceiver.Instance().isDeviceAvailable(mDeviceID)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                LG.d("CommandClientHandler device available.----------------------");
                // The address BRReceiver reports for the device replaces the one given to start.
                mIp = BRReceiver.Instance().GetDeviceIp(mDeviceID);
                LG.i("CommandClientHandler device available now.");
                break;
            }
        }
    }

    public synchronized void start(String destId, String destIp, int port, ISocketReceiver receiver) {
        if (destIp==null || destId==null) return;
        // A second start for the same device, ignoring case, keeps the current link and receiver;
        // stop must clear the ID before it can connect to that device again.
        if (mDeviceID!=null && mDeviceID.equalsIgnoreCase(destId)) {
            LG.d("CommandClientHandler start return.ip is same.-----------------------------------");
            return;
        }
        LG.d("CommandClientHandler start. ip = "+destIp+" id = "+destId+" port = "+port);
        mDeviceID = destId;
        mIp = destIp;
        mPort = port;
        // Only one receiver is kept: each start replaces the previous one.
        mReceivers.clear();
        mReceivers.add(receiver);
        startSocket();
    }

    private void startSocket() {
        if (mIp==null) return;
        // Runs on the caller's thread, which is held for the 500 ms pause inside closeSocket when
        // a link existed.
        closeSocket();
        Thread connectThread = new Thread() {
            @Override
            public void run() {
                while(mIp!=null) {
                    try {
                        LG.d("CommandClientHandler startSocket thread.-----------------------------------");
                        waitWifiConnected();
                        waitDeviceAvailable();
                        // Rechecked because stop may have run during the waits.
                        if (mIp != null) {
                            // A new handler per link gives it a fresh timer and timestamps; the
                            // connection calls back into this instance.
                            instance = new CommandClientHandler();
                            mNbc = new NonBlockingConnection(mIp, mPort, instance);
                            mNbc.setAutoflush(false);
                            mNbc.setConnectionTimeoutMillis(Constants.CONNECT_TIMEOUT);
                            mNbc.setIdleTimeoutMillis(Constants.IDLE_TIMEOUT);
                        }
                        // Leaves the loop after one successful open; later reconnects come from
                        // onDisconnect.
                        break;
                    } catch (Exception e) {
                        mNbc = null;
                        e.printStackTrace();
                        // On failure the receivers get the error and the attempt repeats after one
                        // second, going through the wifi and device waits again.
                        instance.socketStartError(mIp, e.getLocalizedMessage());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        };
        connectThread.start();
    }

    private synchronized void closeSocket() {
        if (mNbc != null) {
            INonBlockingConnection nbc = mNbc;
            // Cleared before closing: the onDisconnect that the close fires then knows this link
            // was replaced, and starts no second connect while wifi is up.
            mNbc = null;
            try {
                nbc.close(); //it will disconnect
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stop() {
        LG.i("CommandClientHandler stop.");
        // Clearing the IP ends the wait and connect loops and makes any later startSocket return
        // at once.
        mDeviceID = null;
        mIp = null;
        mPort = 0;

        synchronized (queue) {
            queue.clear();
        }

            try {
                if (timer!=null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        try {
            if (mNbc != null) {
                mNbc.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = null;
        mNbc = null;
    }

    public void send(String msg) {
        // Messages sent while there is no connection are dropped, not queued; with a LinkedList
        // the offer itself always succeeds.
        if (mNbc != null) {
            synchronized (queue) {
                if (!queue.offer(msg)) {
                }
            }
        }
    }

    @Override
    public boolean onConnect(INonBlockingConnection nbc) throws IOException, BufferUnderflowException, MaxReadSizeExceededException {
        socketStateChange(nbc.getId(), true);
        if (timer == null) {
            timer = new Timer();
        }
        // Runs on the timer's thread every 100 ms, starting 100 ms after connect.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Drops whatever was written after the last mark, so a message whose write
                    // failed on an earlier tick is not sent half-done.
                    nbc.resetToWriteMark();
                    if (queue.size() > 0) {
                        String content;
                        // The size check is outside the lock, so poll can return null if stop
                        // cleared the queue meanwhile; the null check covers that.
                        while (queue.size() > 0) {
                            synchronized (queue) {
                                content = queue.poll();
                            }
                            if (content != null) {
                                // Each message gets its own mark, then the "|" delimiter the peer
                                // splits on, and an explicit flush since autoflush is off.
                                nbc.markWritePosition();
                                nbc.write(content);
                                nbc.write("|");
                                nbc.flush();
                            }
                        }
                    } else {
                        // A heartbeat goes only on ticks with an empty queue, and sending messages
                        // does not reset this clock; with 100 ms ticks an idle link gets one about
                        // every 3.1 s.
                        if (System.currentTimeMillis() - lastHeartbeatTime > 3000) {
                            nbc.markWritePosition();
                            nbc.write(Constants.HEART_BEAT);
                            nbc.write("|");
                            nbc.flush();
                            lastHeartbeatTime = System.currentTimeMillis();
                        }
                    }
                    //check idle timeout
                    if (System.currentTimeMillis() - lastActivityTime > Constants.IDLE_TIMEOUT) {
                        lastActivityTime = System.currentTimeMillis();
                        nbc.close();
                    }
                } catch (BufferOverflowException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100, 100);

        return true;
    }

    @Override
    public boolean onDisconnect(INonBlockingConnection nbc) throws IOException {
        // Receivers get this connection's ID with state false.
        socketStateChange(nbc.getId(), false);
        // Cancels the timer of the handler that owned this link.
        if (timer != null) {
            timer.cancel(); timer = null;
        }
        // Reconnects when the current link dropped, or waits for the wifi to come back.
        if (nbc == mNbc || !NetworkConnectChangedReceiver.isWifiConnected) {
            // After stop this returns at once, since the IP is then null.
            startSocket();
        }
        return true;
    }

    @Override
    public boolean onData(INonBlockingConnection nbc) throws IOException, BufferUnderflowException, ClosedChannelException,
            MaxReadSizeExceededException {
        lastActivityTime = System.currentTimeMillis();
        try {
            // Returns to where the last unfinished read began, so bytes kept after a missing
            // delimiter are read again whole.
            nbc.resetToReadMark();
            nbc.markReadPosition();
            // Throws BufferUnderflowException until a "|" has arrived, which is swallowed with the
            // read mark left set; for example "ab" then "c|" arriving in two calls: the first
            // fails, the second resets and reads "abc".
            String content = nbc.readStringByDelimiter("|");
            nbc.removeReadMark();
            // Only the first delimited message is read in this call.
            dataReceived(nbc.getId(), content);
        } catch (BufferUnderflowException e) {
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onConnectionTimeout(INonBlockingConnection arg0) throws IOException {
        return true;
    }

    @Override
    public boolean onIdleTimeout(INonBlockingConnection arg0) throws IOException {
        return true;
    }

    /**
     * Receivers are static, so any instance reports to the same list.
     */
    public void socketStartError(String ip, String e) {
        LG.i("CommandClientHandler socketStartError. detail = "+e+" ip = "+ip);
        for (ISocketReceiver r : mReceivers) {
            r.startError(ip, e);
        }
    }

    private void dataReceived(String id, String content) {
        for (ISocketReceiver r : mReceivers) {
            r.onData(id, content);
        }
    }

    private void socketStateChange(String id, boolean state) {
        LG.i("CommandClientHandler socketStateChange. state = "+state+" id = "+id+" receivers = "+mReceivers);
        for (ISocketReceiver r : mReceivers) {
            r.onStateChange(id, state);
        }
    }
}
