package com.vallaria.icontrol.clientsocket.broadcast;

import android.text.TextUtils;

import com.vallaria.icontrol.clientsocket.util.Constants;
import com.vallaria.icontrol.clientsocket.util.LG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on UDP port Constants.BROADCAST_PORT for the boxes' announcements: a JSON datagram with
 * the BRMsg fields (msgType 1), repeated by each box every few seconds. It keeps the boxes heard,
 * by device id, tells the receivers of each announcement, and drops a box that has not announced
 * for Constants.DEVICE_TIMEOUT ms.
 */
public class BRReceiver {
    /**
     * Single instance for the process, built on the first Instance() call and kept after close(),
     * so init() can start it listening again.
     */
    private static BRReceiver instance;

    /**
     * Copy-on-write, so a receiver may add or remove receivers from inside a callback; the running
     * loop keeps iterating over the list as it was when the loop began.
     */
    private final List<IBRReceiver> mReceivers = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the device id (the data field). Every key here also has a time in mLastSeen, and
     * both maps are only touched under this object's lock.
     */
    private final Map<String, BRMsg> mDevices = new HashMap<>();
    private final Map<String, Long> mLastSeen = new HashMap<>();
    /**
     * Null while not listening. A listening thread compares its own socket with this field to tell
     * whether it still belongs to the current session.
     */
    private DatagramSocket mSocket;

    public static synchronized BRReceiver Instance() {
        if (instance == null) {
            instance = new BRReceiver();
        }
        return instance;
    }

    private BRReceiver() {}

    /**
     * Starts listening; does nothing while already listening.
     */
    public synchronized void init() {
        if (mSocket != null) return;
        final DatagramSocket socket;
        try {
            // Created unbound because SO_REUSEADDR only takes effect when set before bind().
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            // Makes receive() return at least once a second, so expired boxes are dropped even
            // when no datagram arrives.
            socket.setSoTimeout(1000);
            // Bound to the wildcard address, so announcements arriving on any local interface are
            // received.
            socket.bind(new InetSocketAddress(Constants.BROADCAST_PORT));
        } catch (IOException e) {
            LG.i("BRReceiver init failed. " + e);
            return;
        }
        // The thread gets its own reference, so it keeps using the old socket after close() or a
        // later init(), and its results are then discarded.
        mSocket = socket;
        new Thread("BRReceiver") {
            @Override
            public void run() {
                listen(socket);
            }
        }.start();
        LG.d("BRReceiver listening on " + Constants.BROADCAST_PORT);
    }

    public void addReceivers(IBRReceiver receiver) {
        if (receiver != null) mReceivers.add(receiver);
    }

    public void removeReceivers(IBRReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * Stops listening, forgets every box, tells the receivers onClear and then drops them.
     */
    public synchronized void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        mDevices.clear();
        mLastSeen.clear();
        for (IBRReceiver r : mReceivers) {
            r.onClear();
        }
        mReceivers.clear();
    }

    public synchronized boolean isDeviceAvailable(String id) {
        return id != null && mDevices.containsKey(id);
    }

    public synchronized String GetDeviceIp(String id) {
        BRMsg msg = id == null ? null : mDevices.get(id);
        return msg == null ? null : msg.ip;
    }

    private void listen(DatagramSocket socket) {
        // One buffer is reused for every datagram. A datagram longer than 2048 bytes is truncated,
        // and the cut JSON then fails to parse and is ignored.
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                BRMsg msg = parse(packet);
                if (msg != null) announced(socket, msg);
            } catch (SocketTimeoutException e) {
                // no datagram this second: only the expiry check below
            } catch (IOException e) {
                // close() makes receive() throw, so that case is not logged.
                if (!socket.isClosed()) LG.i("BRReceiver receive failed. " + e);
            }
            // Runs after every datagram and every one-second timeout.
            dropExpired(socket);
        }
        LG.d("BRReceiver stopped.");
    }

    /**
     * The ip field may be left out; the sender's address is taken then. Datagrams without a
     * device id or that are not announcements are ignored.
     */
    private BRMsg parse(DatagramPacket packet) {
        try {
            // UnsupportedEncodingException is an IOException, so it is covered by the catch below,
            // and so is any malformed JSON.
            JSONObject json = new JSONObject(new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8"));
            BRMsg msg = new BRMsg();
            msg.ip = json.optString("ip");
            if (TextUtils.isEmpty(msg.ip)) msg.ip = packet.getAddress().getHostAddress();
            msg.data = json.optString("data");
            msg.msgType = json.optInt("msgType");
            msg.model = json.optString("model");
            msg.port = json.optInt("port");
            msg.port2 = json.optInt("port2");
            msg.mbit = json.optInt("mbit");
            msg.mframe = json.optInt("mframe");
            msg.audio = json.optInt("audio");
            // The device id is the data field, and only msgType 1 counts as an announcement.
            return TextUtils.isEmpty(msg.data) || msg.msgType != 1 ? null : msg;
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    private synchronized void announced(DatagramSocket socket, BRMsg msg) {
        // A thread whose socket was closed must not refill the maps of a newer session.
        if (socket != mSocket) return;
        // A repeat announcement replaces the stored one, so the latest ip and ports win.
        mDevices.put(msg.data, msg);
        mLastSeen.put(msg.data, System.currentTimeMillis());
        for (IBRReceiver r : mReceivers) {
            // Called while this lock is held, so a slow receiver also delays isDeviceAvailable()
            // and GetDeviceIp() callers on other threads.
            r.onReceive(msg);
        }
    }

    private synchronized void dropExpired(DatagramSocket socket) {
        if (socket != mSocket) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = mLastSeen.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            // The comparison is strict. With DEVICE_TIMEOUT 10000, a box last heard at t=0 is
            // dropped at the first check after t=10000, up to about 11 s given the one-second
            // receive timeout.
            if (now - entry.getValue() > Constants.DEVICE_TIMEOUT) {
                it.remove();
                // Never null here, because both maps always hold the same keys.
                BRMsg msg = mDevices.remove(entry.getKey());
                LG.i("BRReceiver device gone. id = " + entry.getKey());
                for (IBRReceiver r : mReceivers) {
                    r.onRemove(msg);
                }
            }
        }
    }
}
