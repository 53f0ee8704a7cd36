/*
 * Runs a chat client's network session. A single shared instance owns a main socket to one of a
 * list of hosts and an optional second push socket, and a worker thread runs a state machine over
 * them. The send methods run on the caller's thread: each builds a Request, appends it to
 * pendingRequests and calls notifyWorker. In READY the worker takes requests in arrival order,
 * turns each into a Packet by its type code and writes it on the main or the push writer. The
 * state field and LOCK link the two sides: callers change the state or notify LOCK, and the worker
 * waits on LOCK when it has nothing to do. A dropped link moves from CLOSED to AUTHENTICATING to
 * READY through disconnect, retryReconnect and completeReconnect, while resetSession and
 * resetConnection take everything back to IDLE.
 */
package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Runnable so that the constructor can hand this instance to its own Thread. Every packet write,
 * on either socket, happens inside run on that worker. The public send methods only touch the
 * queue and shared fields, so they can return at once on the caller's thread.
 */
public class ConnectionManager implements ClientConstants, Runnable {

    /**
     * Created by the first getInstance call. The constructor sets the state to CONNECTING before
     * it starts the worker, so that first call also starts a connect attempt to the stored hosts.
     */
    private static ConnectionManager instance = null;

    /**
     * The first call runs the constructor, which loads the host list and the channel settings and
     * then starts the worker thread. Later calls return the same object.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Monitor shared by the worker and the callers. The worker waits on it in IDLE, in READY with
     * an empty queue, in CLOSED after sending the reconnect packet, and in AUTHENTICATING.
     * notifyWorker, disconnect and retryReconnect notify it.
     */
    private static final Object LOCK = new Object();

    /**
     * The run loop continues while this is false. The constructor clears it before it starts the
     * thread.
     */
    private boolean stopped;


    /**
     * Holds one of the state constants declared at the end of the class. Both caller threads and
     * the worker write it. Before each wait, the worker reads it again under LOCK, so a state
     * change followed by a notify is not lost.
     */
    byte state;


    /**
     * Consecutive failed reconnect attempts in CLOSED; reaching 3 resets the connection.
     */
    private int retryCount = 0;


    /**
     * Kept lower-cased by login and sendAccountDetails. Handshake, login and reconnect packets
     * send it as field 2, and case 94 compares it with profile targets to decide whether the local
     * cache may answer.
     */
    public String userName;


    /**
     * Plain password. Each login or reconnect encrypts it with sessionKey into passwordKey just
     * before the request is built, so a changed sessionKey takes effect on the next attempt.
     */
    public String password;


    public String displayName;


    /**
     * Set by sendKeyExchange. It becomes the active password only when applyNewPassword copies it,
     * together with newPasswordKey, into password and passwordKey.
     */
    public String newPassword;


    /**
     * Push account name, set by setAccount. The push packets built in cases 14, 21, 154 and 157 to
     * 160 put it in their fields, and connectPushRandomHost copies it into the 153 request.
     */
    public String account;


    /**
     * Push password stored by setAccount. sendRegistration encrypts it with sessionKey for the 89
     * request.
     */
    public String accountKeySource;


    /**
     * Main host list, loaded from ResourceLoader. CONNECTING swaps the host that opens to index 0.
     * selectHost moves or inserts a host there, and it can grow the array by one element.
     */
    private String hosts[] = null;


    /**
     * Port text appended to every main socket URL. The main connects in CONNECTING, SWITCHING_HOST
     * and CLOSED all use it, while the push socket uses its own fixed port.
     */
    private String port = null;


    /**
     * The device platform property, with a fixed fallback when the property is missing or empty.
     * The 97 and 152 packets carry it as field 50.
     */
    private String platform;


    private String clientId;


    /**
     * Code stored by sendCodeRequest. sendCodeConfirm encrypts it again with the current
     * sessionKey, so the confirm needs a request sent earlier.
     */
    private String secondaryKey;


    /**
     * Budget for checkConnectionTimeout. Each 120 s check takes one away, and the check after it
     * reaches 0 calls disconnect. markConnected, resetRetries and both full resets set it back to
     * 3.
     */
    private int remainingRetries = 3;


    private byte[] passwordKey;


    private byte[] newPasswordKey;


    /**
     * Key passed to every Crypto.encrypt call in this class. It is set only through setSessionKey,
     * so whatever key the caller last supplied is what login, reconnect, key exchange and code
     * requests use.
     */
    private byte[] sessionKey;


    private int screenWidth;


    private int screenHeight;


    /**
     * 0 after a main login. sendRegistrationInfo reads it to choose between loginMode and
     * pushMode. The 96 handshake in sendHandshake and SWITCHING_HOST carries it as the request
     * flag.
     */
    private byte mode;


    /**
     * Time of the last paced upload chunk. sendUploadChunk reads it on every ninth chunk to decide
     * whether to sleep one second.
     */
    private long lastChunkTime;


    /**
     * Time of the last push keep-alive check. markPushConnected sets it to 0, so the next
     * sendPushKeepAlive acts at once.
     */
    private long lastPingTime;


    /**
     * Time of the last connection check. markConnected sets it to 0: any real clock reading is
     * more than 120000 ms past 0, so the next checkConnectionTimeout acts at once.
     */
    private long lastRetryTime;


    /**
     * Time of the last paced download request, read by updateProgress on every ninth piece.
     */
    private long lastProgressTime;


    /**
     * Time of the last paced heartbeat, read by sendHeartbeat.
     */
    private long lastSendTime;


    /**
     * Passed to SettingsStore.isSessionValid by sendRegistrationInfo. When that returns true for
     * mode 0, no 97 is queued.
     */
    private long lastSyncId;


    /**
     * Up to 50 addresses added by rememberRecent, with the oldest removed first. isBlockedTarget
     * compares Resources.uploadTarget with them, ignoring case, before a direct upload.
     */
    public BoundedList blockedItems;


    /**
     * Navigation history of HistoryEntry objects, capped at 30 by sendNavigate. goBack pops from
     * the end. login clears it for a new main session.
     */
    public BoundedList recentSearches;


    /**
     * The last 69 request built by setPresence. resendPresence queues this same object again, so
     * both sends carry the same text and flag.
     */
    private Request presence;


    private PacketReader reader;


    private PacketWriter writer;


    private SocketConnection socket;

    /**
     * Chooses how disconnect drops the link. While set, every packet the worker sends also raises
     * error 41 with the offline text, unless quiet or background mode is on. Each reset and
     * disconnect clears it.
     */
    boolean closePending;

    /**
     * True while the push channel counts as logged in. sendPushKeepAlive, setPushEnabled,
     * sendConfigWithFlag and the sendUpdateInfo methods check it before they use the push side.
     */
    boolean pushActive;

    /**
     * Passed to writePush with every push packet. Every push close and full reset sets it back to
     * 0.
     */
    long pushSequence = 0L;

    /**
     * tokenA, tokenB and tokenC are copied into the 48 request by sendBookmarkSync. Every push
     * close and full reset clears all three.
     */
    String tokenA;

    String tokenB;

    String tokenC;

    /**
     * Push hosts, tried from a random start index by connectPushRandomHost and case 153.
     */
    String[] pushHosts = ClientConstants.DEFAULT_PUSH_HOSTS;


    private PushReader pushReader;


    private PacketWriter pushWriter;


    private SocketConnection pushSocket;


    /**
     * Number of CHUNK_SIZE pieces in the current upload, rounded up and at least 1. For example,
     * 10000 bytes give 10000 / 4096 = 2 with 1808 left over, so 3 chunks.
     */
    private int uploadChunks;


    /**
     * Chunks queued so far, reported as the done count in sendUploadChunk's progress call.
     */
    private int uploadSent;


    /**
     * Download pieces requested since beginRequest or prepareSearch. updateProgress increments it
     * and paces on every multiple of 9.
     */
    private int progressCount;


    /**
     * Heartbeats queued since sendTestMessage zeroed it. sendHeartbeat paces on every multiple of
     * 9.
     */
    private int requestCounter;


    /**
     * Index into pushHosts used by the next 153 connect attempt. Case 153 advances it after each
     * failure.
     */
    private int pushHostIndex;


    /**
     * The start index chosen by connectPushRandomHost. Case 153 compares the advancing index with
     * it to know when it has come round to where it began.
     */
    private int pushHostStart;


    /**
     * Used as the total in updateProgress's onProgress calls. resetTransfer sets it to 0.
     */
    int totalProgress;


    int pendingIndex;


    /**
     * The sequence number of the last follow-up download request, always the caller's seq plus
     * one.
     */
    int retrySequence;


    /**
     * Sequence of the last heartbeat; sendHeartbeat sets it to retry + 1.
     */
    int testSequence;


    /**
     * Set by startUpload and cleared by clearUpload. sendUploadChunk does nothing while it is
     * false.
     */
    boolean uploading = false;


    /**
     * Set by beginRequest and prepareSearch and cleared by clearDownload. updateProgress reports
     * and paces only while it is true.
     */
    boolean downloading = false;


    /**
     * FIFO queue of Request objects. Producers append on caller threads and the worker removes
     * from index 0. A full reset, disconnect or completeReconnect empties it, dropping anything
     * not yet sent.
     */
    private Vector pendingRequests;


    /**
     * Receives connection events, errors, progress and cached results. Every use is null-checked
     * except in sendRegistration and sendLoginDetails.
     */
    private ConnectionListener listener;


    private ConnectionManager() {

        closePending = false;
        pushActive = false;
        pushSequence = 0L;

        recentSearches = new BoundedList(30);
        blockedItems = new BoundedList(50);

        // The hosts must be non-empty strings, because the connect loops call trim on each one.
        hosts = ResourceLoader.getInstance().getHosts();

        // A stored channel string like "#a|#b" becomes a two-entry list. When none is stored,
        // three defaults are joined and saved, so the next start reads them back instead.
        String channels = SettingsStore.getInstance().getChannels();

        if (channels != null && channels.length() > 0) {
            String names[] = TextUtil.split(channels, "|");
            if (names != null && names.length > 0) {
                Resources.channelList = new BoundedList(4);
                for (int i = 0; i < names.length; i++) {
                    Resources.channelList.add(names[i]);
                }
            }
        }
        else {
            String defaults[] = { "#tip", "#ola", "#admin"};
            Resources.channelList = new BoundedList(4);
            for (int i = 0; i < defaults.length; i++) {
                Resources.channelList.add(defaults[i]);
            }
            channels = TextUtil.join(Resources.channelList);
            SettingsStore.getInstance().saveChannels(channels);
        }

        port = "1236";


        platform = System.getProperty("microedition.platform");

        if (platform == null || platform.length() == 0) {
            platform = "OlaJ2ME";
        }

        remainingRetries = 3;
        stopped = false;
        retryCount = 0;

        pendingRequests = new Vector();

        // Setting CONNECTING before the thread starts means the worker's first pass connects
        // without waiting for a notify.
        state = CONNECTING;

        lastRetryTime = 0L;

        new Thread(this).start();

    }

    /**
     * Commits the values stored by sendKeyExchange. Later logins and reconnects then encrypt the
     * new password.
     */
    void applyNewPassword() {
        password = newPassword;
        passwordKey = newPasswordKey;
    }

    void resetRetries() {
        remainingRetries = 3;
    }

    /**
     * Acts only from IDLE, so a session that is connecting, open or reconnecting is not restarted.
     * notifyWorker(false) wakes the worker from its IDLE wait.
     */
    private void startConnecting() {
        if (state == IDLE) {
            state = CONNECTING;
            notifyWorker(false);
        }
    }

    private void clearPending() {
        if (pendingRequests != null) {
            pendingRequests.removeAllElements();
        }
    }

    /**
     * Full teardown, like resetSession, except that it does nothing in IDLE. The worker calls it
     * itself after the reconnect or re-login gives up, then parks in IDLE.
     */
    void resetConnection() {

        if (state == IDLE) {
            return;
        }

        closePending = false;
        pushActive = false;
        Resources.connected = false;
        Resources.pushConnected = false;
        pushSequence = 0L;
        state = IDLE;
        tokenC = tokenB = tokenA = null;

        clearPending();

        // Readers and writers are closed before their sockets, on the main side first and then on
        // the push side.
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (socket != null) {
                socket.close();
            }
            if (pushReader != null) {
                pushReader.close();
            }
            if (pushWriter != null) {
                pushWriter.close();
            }
            if (pushSocket != null) {
                pushSocket.close();
            }
        }
        catch (Throwable ignored) {
        }

        // Nulling the references makes the next CONNECTING pass open new streams, and makes later
        // closes skip these ones.
        reader = null;
        writer = null;
        socket = null;

        pushReader = null;
        pushWriter = null;
        pushSocket = null;

        remainingRetries = 3;
        retryCount = 0;

    }

    /**
     * Two-step drop. Without closePending it does a full resetSession. With closePending set, it
     * first clears the flag, so a second call takes the full reset. It then closes the main socket
     * only, leaves the push socket open, and sends the worker to CLOSED to reconnect. In IDLE,
     * CLOSED or SWITCHING_HOST it only clears closePending.
     */
    void disconnect() {

        if (!closePending) {
            resetSession();
            return;
        }

        closePending = false;

        if (state == IDLE || state == CLOSED || state == SWITCHING_HOST) {
            return;
        }

        // Requests queued for the old socket are dropped, so nothing from before the drop is sent
        // after the reconnect.
        clearPending();

        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (socket != null) {
                socket.close();
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        Resources.connected = false;

        reader = null;
        writer = null;
        socket = null;

        // CLOSED must be set before the notify: a worker waiting in READY wakes, sees CLOSED and
        // runs the reconnect pass.
        state = CLOSED;
        try {

            synchronized (LOCK) {
                LOCK.notify();
            }

        }
        catch (Throwable ignored) {
        }

        if (listener != null) {
            listener.onDisconnected();
        }

    }

    /**
     * Acts only in CLOSED. The worker parked in CLOSED's while loop sees AUTHENTICATING, leaves
     * the loop, sets retryCount to 0, and on its next pass sends the 152 login built from the
     * stored credentials.
     */
    void retryReconnect() {

        if (state != CLOSED) {
            return;
        }

        state = AUTHENTICATING;
        try {

            synchronized (LOCK) {
                LOCK.notify();
            }

        }
        catch (Throwable ignored) {
        }

    }

    /**
     * Called once the re-login succeeds; in any other state the reconnect is treated as failed and
     * handled as a disconnect. Requests queued while offline are dropped. The state must be READY
     * before notifyWorker runs, because notifyWorker refuses to wake the worker parked in
     * AUTHENTICATING. reader and its listener must be set.
     */
    void completeReconnect() {

        if (state != AUTHENTICATING) {
            disconnect();
            return;
        }

        pendingRequests.removeAllElements();

        state = READY;

        // The listener is reached through the reader, so the one attached when the reconnect
        // socket opened receives the event.
        reader.listener.onReconnected();
        markConnected();
        notifyWorker(true);

    }

    /**
     * Drops only the push side and leaves the main socket and its state alone. Unlike
     * setPushEnabled, it also clears the three tokens.
     */
    void closePushConnection() {

        pushActive = false;
        tokenC = tokenB = tokenA = null;
        pushSequence = 0L;

        try {

            if (pushReader != null) {
                pushReader.close();
            }
            if (pushWriter != null) {
                pushWriter.close();
            }
            if (pushSocket != null) {
                pushSocket.close();
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        pushReader = null;
        pushWriter = null;
        pushSocket = null;

    }

    /**
     * Runs in every state, unlike resetConnection, so it also clears a session that was still
     * IDLE. It does not notify LOCK: a worker waiting in READY keeps waiting until the next
     * notify.
     */
    public void resetSession() {

        closePending = false;
        pushActive = false;
        Resources.connected = false;
        Resources.pushConnected = false;
        tokenC = tokenB = tokenA = null;
        pushSequence = 0L;

        state = IDLE;
        clearPending();

        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (socket != null) {
                socket.close();
            }
            if (pushReader != null) {
                pushReader.close();
            }
            if (pushWriter != null) {
                pushWriter.close();
            }
            if (pushSocket != null) {
                pushSocket.close();
            }
        }
        catch (Throwable ignored) {
        }

        reader = null;
        writer = null;
        socket = null;

        pushReader = null;
        pushWriter = null;
        pushSocket = null;

        remainingRetries = 3;
        retryCount = 0;

    }


    /**
     * Worker loop driven by state. Each pass acts once on the current state and loops again. Any
     * Throwable that escapes a state is swallowed, and the same state runs again on the next pass.
     * When the reconnect attempts in CLOSED run out or AUTHENTICATING fails, everything is reset
     * and the worker parks in IDLE until the next login. The constructor is the only place that
     * starts a worker, so nothing here starts another one.
     */
    public void run() {

        while (!stopped) {

            try {

                switch (state) {

                // The state is checked again under LOCK, so a startConnecting that ran between the
                // switch and here is not lost. The continue releases LOCK and reads the state
                // again.
                case IDLE:
                    synchronized (LOCK) {
                        try {
                            if (state == IDLE) {
                                LOCK.wait();
                            }
                        }
                        catch (Throwable ignored) {
                        }
                        continue;
                    }

                // Tries each host in order and keeps the first one that opens. The winner is
                // swapped to index 0 so SWITCHING_HOST and later connects try it first. E.g. hosts
                // [a, b, c] with only c reachable become [c, b, a].
                case CONNECTING: {
                    // i stays below hosts.length on success and on a SecurityException, which ends
                    // the loop through the break, so only a full run of failures reaches the error
                    // 1 check below.
                    int i = 0;
                    while (i < hosts.length) {
                        try {

                            socket = (SocketConnection) Connector.open((new StringBuffer()).append("socket://").append(hosts[i].trim()).append(":").append(port).toString());

                            // LINGER makes a close wait up to 5 seconds for unsent data.
                            socket.setSocketOption(SocketConnection.LINGER, 5);

                            reader = new PacketReader(socket.openInputStream());

                            writer = new PacketWriter(socket.openOutputStream());

                            // Recorded before the swap below, so it names the host that actually
                            // opened.
                            NetworkState.currentHost = hosts[i];

                            if (listener != null) {

                                reader.listener = listener;

                                listener.onConnected(hosts[i], port);

                            }

                            String tmp = hosts[0];

                            hosts[0] = hosts[i];
                            hosts[i] = tmp;

                            state = READY;

                        }
                        catch (SecurityException e) {

                            // A SecurityException stops the host walk at once with error 31,
                            // without trying the remaining hosts. The break leaves i below length,
                            // so error 1 is not raised as well.
                            state = IDLE;
                            if (listener != null) {
                                listener.onError(null, 31, null);
                            }

                        }
                        catch (Throwable e) {
                            // Any other failure moves on to the next host. The socket opened for
                            // the failed host is not reused.
                            i++;
                            continue;
                        }
                        break;

                    }

                    // Every host failed. The worker parks in IDLE with error 1, and queued
                    // requests stay queued until the next startConnecting succeeds.
                    if (i >= hosts.length) {

                        state = IDLE;
                        if (listener != null) {
                            listener.onError(null, 1, null);
                        }

                    }

                    // On success the state is READY, so the next pass starts draining requests
                    // queued while connecting, such as the 95 queued by login.
                    continue;
                }

                // Reached through selectHost, which has already put the target host at hosts[0].
                // The old streams are closed and that one host is opened. Unlike CONNECTING there
                // is no fallback to other hosts: any failure ends in IDLE.
                case SWITCHING_HOST:
                    try {

                        if (reader != null) {
                            reader.close();
                        }
                        if (writer != null) {
                            writer.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }

                        reader = null;

                        writer = null;

                        socket = null;

                        socket = (SocketConnection) Connector.open((new StringBuffer())
                                .append("socket://")
                                .append(hosts[0].trim()).append(":")
                                .append(port).toString());

                        socket.setSocketOption(SocketConnection.LINGER, 5);

                        reader = new PacketReader(socket.openInputStream());

                        writer = new PacketWriter(socket.openOutputStream());

                        if (listener != null) {
                            reader.listener = listener;
                        }

                        // READY is set before the handshake is queued, so the handshake goes out
                        // on the next pass without another notify.
                        state = READY;

                        // The handshake is appended to the end of the queue. Requests queued
                        // before the switch are therefore sent first on the new socket.
                        Request pendingRequest = new Request((short) 96);

                        pendingRequest.userName = userName;

                        pendingRequest.version = VERSION;

                        pendingRequest.protocolFlag = 0;

                        pendingRequest.flag = mode;

                        pendingRequests.addElement(pendingRequest);

                        continue;
                    }
                    catch (SecurityException e) {
                        if (listener != null) {
                            listener.onError(null, 31, null);
                        }
                    }
                    catch (Throwable e) {
                        if (listener != null) {
                            listener.onError(null, 1, null);
                        }
                    }

                    // Reached only from the two catch blocks. The error has been reported, and the
                    // worker parks in IDLE.
                    state = IDLE;

                    continue;

                // Takes one request per pass. When the queue is empty it waits on LOCK, as the
                // comment below explains.
                case READY:

                    if (pendingRequests.size() > 0) {

                        Request cr = (Request) pendingRequests.elementAt(0);

                        // The request leaves the queue before its packet is built. An exception
                        // while building reaches run's outer catch, and the request is lost
                        // without a retry.
                        pendingRequests.removeElementAt(0);

                        if (cr == null) {
                            continue;
                        }

                        short code = cr.type;

                        Packet pd = new Packet();

                        // The cases set push when the packet must go over the push socket.
                        // pushtype and pushid stay 0 for main packets and are read only when push
                        // is set.
                        pd.push = false;

                        long pushid = 0L;

                        int pushtype = 0;

                        // Each case copies fields from the Request into the Packet, using the type
                        // code as the main packet type. A case that sets pd to null sends nothing,
                        // either because the cache answered or because required data is missing.
                        switch (code) {

                        // These codes send a packet with no fields, only the type code.
                        case 0:
                        case 1:
                        case 6:
                        case 8:
                        case 37:
                        case 42:
                        case 47:
                        case 67:
                        case 81:
                        case 83:
                        case 100:
                        case 124:
                            break;

                        // Full account details from sendAccountDetails. The avatar id goes through
                        // Codec.encodeLong only when one was given, while the other fields are
                        // always put.
                        case 2: {
                            pd.put((short) 2, cr.userName);
                            pd.put((short) 43, cr.passwordKey);
                            pd.put((short) 22, cr.displayName);
                            pd.put((short) 4, cr.statusText);
                            Long avatar = cr.avatarId;
                            if (avatar != null) {
                                pd.put((short) 58, Codec.encodeLong(avatar.longValue()));
                            }
                            pd.put((short) 5, cr.phone);
                            pd.put((short) 88, cr.notifyFlag);
                            break;
                        }

                        case 5:
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;

                        case 9:
                            pd.put((short) 39, cr.extraInfo);
                            break;

                        case 11: {
                            String target = cr.target;
                            if (target != null) {
                                pd.put((short) 7, target);
                            }
                            break;
                        }

                        case 12: {
                            String name = cr.displayName;
                            String status = cr.statusText;
                            Long avatar = cr.avatarId;
                            if (name != null) {
                                pd.put((short) 22, name);
                            }
                            if (status != null) {
                                pd.put((short) 4, status);
                            }
                            if (avatar != null) {
                                pd.put((short) 58, Codec.encodeLong(avatar.longValue()));
                            }
                            byte[] data = cr.data;
                            String mediaKey = cr.mediaKey;
                            if (data != null) {
                                pd.put((short) 23, data);
                                break;
                            }
                            if (mediaKey != null) {
                                pd.put((short) 24, mediaKey);
                            }
                            break;
                        }

                        // With flag 1 (from sendMessageEach), the message goes over the push
                        // socket as one string-keyed packet for a single recipient. Otherwise one
                        // main packet carries a field 7 for each id in recipients, followed by the
                        // text.
                        case 14: {
                            String[] ids = cr.recipients;
                            if (cr.flag == 1) {
                                pd.push = true;
                                pushtype = 6;
                                pushid = 1515563606L;
                                pd.putField("1", account);
                                pd.putField("5", cr.recipient);
                                pd.putField("97", "1");
                                pd.putField("63", ";0");
                                pd.putField("64", "0");
                                pd.putField("206", "2");
                                pd.putField("14", cr.text);
                                pd.putField("450", "0");
                                break;
                            }
                            for (int i1 = 0; i1 < ids.length; i1++) {
                                pd.put((short) 7, ids[i1]);
                            }
                            pd.put((short) 8, cr.text);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 15:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 21, cr.roomName);
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;

                        case 16: {
                            pd.put((short) 7, cr.target);
                            String room = cr.roomName;
                            if (room != null) {
                                pd.put((short) 21, room);
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 17:
                            pd.put((short) 21, cr.roomName);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 18:
                            pd.put((short) 21, cr.roomName);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 19:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 21, cr.roomName);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 20:
                            pd.put((short) 21, cr.roomName);
                            pd.put((short) 26, cr.topic);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        // With flag 1 this is a push status packet. A status text selects type 198
                        // with the text joined after a fixed link prefix and the user name.
                        // Otherwise mode 2 selects type 198 with an empty value, and any other
                        // mode selects type 186. With any other flag it is a main packet: field 12
                        // always carries the mode, and the status flags, the message and the force
                        // flag are put only when set.
                        case 21: {
                            if (cr.flag == 1) {
                                pd.push = true;
                                String statusMessage = cr.statusMessage;
                                if (statusMessage != null) {
                                    pushtype = 198;
                                    pushid = 99L;
                                    pd.putField("10", "99");
                                    pd.putField("19",
                                            new StringBuffer("http://me.chat.example/").append(userName).append(" ")
                                            .append(statusMessage).toString());
                                    pd.putField("97", "1");
                                    pd.putField("47", "0");
                                    pd.putField("187", "0");
                                    break;
                                }
                                if (cr.mode == 2) {
                                    pushtype = 198;
                                    pushid = 0L;
                                    pd.putField("10", "0");
                                    pd.putField("19", null);
                                    pd.putField("97", "1");
                                    break;
                                }
                                pushtype = 186;
                                pushid = 0L;
                                pd.putField("1", account);
                                pd.putField("31", "3");
                                pd.putField("13", "1");
                                break;
                            }
                            short statusFlags = cr.statusFlags;
                            if (statusFlags != 0) {
                                pd.put((short) 45, new byte[] { (byte) statusFlags });
                            }
                            pd.put((short) 12, new byte[] { (byte) cr.mode });
                            String statusMessage = cr.statusMessage;
                            if (statusMessage != null && statusMessage.length() > 0) {
                                pd.put((short) 13, statusMessage);
                            }
                            if (cr.forceFlag) {
                                pd.put((short) 10, new byte[] { 1 });
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        // The call state is put only when it is non-zero, so a 0 state sends the
                        // call id alone.
                        case 23: {
                            pd.put((short) 200, cr.callId);
                            int callState = cr.callState;
                            if (callState != 0) {
                                pd.put((short) 204, callState);
                            }
                            break;
                        }

                        // Sent only for a non-zero item id. An id of 0 sends nothing.
                        case 24: {
                            long itemId = cr.itemId;
                            if (itemId != 0L) {
                                pd.put((short) 15, itemId);
                                break;
                            }
                            pd = null;
                            break;
                        }

                        case 25:
                            pd.put((short) 43, cr.passwordKey);
                            pd.put((short) 46, cr.newPasswordKey);
                            break;

                        case 26: {
                            String[] ids = cr.recipients;
                            if (ids != null) {
                                for (int i1 = 0; i1 < ids.length; i1++) {
                                    pd.put((short) 7, ids[i1]);
                                }
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 27: {
                            pd.put((short) 25, Codec.encodeLong(cr.groupId));
                            String[] ids = cr.recipients;
                            if (ids != null) {
                                for (int i1 = 0; i1 < ids.length; i1++) {
                                    pd.put((short) 7, ids[i1]);
                                }
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 28:
                            pd.put((short) 25, Codec.encodeLong(cr.groupId));
                            pd.put((short) 7, cr.target);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 29:
                            pd.put((short) 25, Codec.encodeLong(cr.groupId));
                            pd.put((short) 7, cr.target);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 30:
                            pd.put((short) 25, Codec.encodeLong(cr.groupId));
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 31:
                            pd.put((short) 25, cr.groupId);
                            pd.put((short) 8, cr.text);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 34:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 209, cr.options);
                            break;

                        case 39: {
                            String[] ids = cr.recipients;
                            if (ids != null) {
                                for (int i1 = 0; i1 < ids.length; i1++) {
                                    pd.put((short) 7, ids[i1]);
                                }
                            }
                            pd.put((short) 24, cr.mediaKey);
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;
                        }

                        case 40: {
                            pd.put((short) 200, cr.callId);
                            int callState = cr.callState;
                            if (callState != 0) {
                                pd.put((short) 204, callState);
                            }
                            break;
                        }

                        case 43:
                            pd.put((short) 15, cr.itemId);
                            break;

                        case 44:
                            pd.put((short) 7, cr.target);
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;

                        // Each item id is followed by its enabled byte, and missing flags default
                        // to 0. For example, ids [a, b, c] with flags [1] give 15=a, 12=1, 15=b,
                        // 12=0, 15=c, 12=0.
                        case 45: {
                            long ts[] = cr.itemIds;
                            for (int i1 = 0; i1 < ts.length; i1++) {
                                pd.put((short) 15, ts[i1]);
                                if (cr.enabledFlags != null) {
                                    if (i1 < cr.enabledFlags.length) {
                                        pd.put((short) 12, cr.enabledFlags[i1]);
                                    } else {
                                        pd.put((short) 12, (byte) 0);
                                    }
                                } else {
                                    pd.put((short) 12, (byte) 0);
                                }
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;
                        }

                        case 46:
                            pd.put((short) 15, cr.itemId);
                            if (cr.target != null) {
                                pd.put((short) 7, cr.target);
                            }
                            break;

                        case 48:
                            pd.put((short) 2, cr.userName);
                            pd.put((short) 76, cr.tokenB);
                            pd.put((short) 77, cr.tokenA);
                            pd.put((short) 53, (byte) cr.flag);
                            break;

                        case 49: {
                            String text = cr.text;
                            if (text != null) {
                                pd.put((short) 8, text);
                            }
                            // The four location values are put only when all four are present, so
                            // the packet never carries a partial set.
                            String mcc = Codec.getMcc();
                            String mnc = Codec.getMnc();
                            String lac = Codec.getLac();
                            String cellId = Codec.getCellId();
                            if (mcc != null && mnc != null && lac != null && cellId != null) {
                                pd.put((short) 81, mcc);
                                pd.put((short) 82, mnc);
                                pd.put((short) 79, lac);
                                pd.put((short) 80, cellId);
                            }
                            break;
                        }

                        case 53:
                            pd.put((short) 7, cr.target);
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;

                        case 54: {
                            pd.put((short) 7, cr.target);
                            String name = cr.displayName;
                            if (name != null && name.length() > 0) {
                                pd.put((short) 22, name);
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 55: {
                            String[] ids = cr.recipients;
                            for (int i1 = 0; i1 < ids.length; i1++) {
                                pd.put((short) 7, ids[i1]);
                            }
                            pd.put((short) 62, new byte[] { (byte) cr.broadcastType });
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 61:
                            pd.put((short) 100, cr.contactId);
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;

                        case 62:
                            pd.put((short) 100, cr.contactId);
                            if (cr.flag != 0) {
                                pd.put((short) 53, (byte) cr.flag);
                            }
                            break;

                        // Sent only after Resources.lastPollId has become positive. Before that a
                        // poll sends nothing.
                        case 68:
                            if (Resources.lastPollId > 0L) {
                                pd.put((short) 32, 1);
                                pd.put((short) 48, Resources.lastPollId);
                                break;
                            }
                            pd = null;
                            break;

                        // A request queued again by resendPresence is the same object, so it
                        // repeats the same text and urgent flag.
                        case 69:
                            if (cr.urgent) {
                                pd.put((short) 10, new byte[] { 1 });
                            }
                            pd.put((short) 32, 1);
                            pd.put((short) 47, cr.presenceText);
                            break;

                        case 72:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 43, cr.passwordKey);
                            break;

                        case 73:
                            if (cr.enable) {
                                pd.put((short) 62, (byte) 1);
                            } else {
                                pd.put((short) 62, (byte) 0);
                            }
                            pd.put((short) 7, cr.target);
                            break;

                        case 74:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 43, cr.passwordKey);
                            break;

                        case 85:
                            pd.put((short) 100, cr.contactId);
                            break;

                        case 86:
                            pd.put((short) 100, cr.contactId);
                            break;

                        case 87:
                            pd.put((short) 100, cr.contactId);
                            pd.put((short) 8, cr.text);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 89:
                            pd.put((short) 2, cr.userName);
                            pd.put((short) 43, cr.passwordKey);
                            pd.put((short) 78, cr.email);
                            pd.put((short) 73, cr.referrer);
                            pd.put((short) 53, new byte[] { (byte) cr.flag });
                            break;

                        case 90:
                            pd.put((short) 53, new byte[] { 1 });
                            break;

                        // A non-zero itemId starts a lookup from sendSearchById. Zero marks a
                        // follow-up from queueSearchChunk, which carries its sequence instead.
                        case 93:
                            if (cr.itemId != 0L) {
                                pd.put((short) 15, cr.itemId);
                                break;
                            }
                            pd.put((short) 214, Codec.encodeShort((short) cr.sequence));
                            break;

                        // The own profile (target lower-cased equal to userName) can come from the
                        // local cache unless skipCache is set. A hit reports 1 of 1 progress,
                        // hands the cached image to the listener and sends nothing. A null target
                        // is a follow-up from queueProfileImageChunk and sends only the sequence.
                        case 94: {
                            String target = cr.target;
                            if (target != null) {
                                byte[] cached = null;
                                if (target.toLowerCase().equals(userName) && !cr.skipCache) {
                                    cached = ResourceLoader.getInstance().getCachedData(target);
                                }
                                if (cached == null) {
                                    if (cr.exactName) {
                                        pd.put((short) 24, target);
                                        break;
                                    }
                                    pd.put((short) 7, target);
                                    break;
                                }
                                pd = null;
                                if (listener != null) {
                                    listener.onProgress(1, 1, cached.length, cached.length);
                                    MediaItem item = new MediaItem();
                                    item.id = Resources.downloadId;
                                    item.setName(ResourceLoader.getInstance().getCachedName(target));
                                    item.setData(cached);
                                    listener.onProfileImage(item);
                                    Resources.transferActive = false;
                                }
                                break;
                            }
                            pd.put((short) 214, Codec.encodeShort((short) cr.sequence));
                            break;
                        }

                        // Apart from the user name field, this tells the listener the login has
                        // reached stage 0 at the moment the packet is built.
                        case 95:
                            pd.put((short) 2, cr.userName);
                            if (listener != null) {
                                listener.onConnectionStage((short) 0);
                            }
                            break;

                        case 96:
                            pd.put((short) 2, cr.userName);
                            pd.put((short) 52, cr.version);
                            pd.put((short) 38, new byte[] { cr.protocolFlag });
                            if (Resources.deviceId != null) {
                                pd.put((short) 87, Resources.deviceId);
                            }
                            if (ClientConstants.CLIENT_TOKEN != null) {
                                pd.put((short) 86, ClientConstants.CLIENT_TOKEN);
                            }
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;

                        case 97: {
                            pd.put((short) 2, cr.userName);
                            pd.put((short) 43, cr.passwordKey);
                            pd.put((short) 12, (byte) cr.mode);
                            pd.put((short) 50, cr.platform);
                            pd.put((short) 51,
                                    new StringBuffer(String.valueOf(cr.screenWidth)).append("x")
                                    .append(String.valueOf(cr.screenHeight)).toString());
                            pd.put((short) 38, new byte[] { cr.protocolFlag });
                            // Extra client information is included only when
                            // Resources.sendClientInfo is set. A failure in encoding the flags is
                            // ignored, and the packet is sent without field 216.
                            if (Resources.sendClientInfo) {
                                pd.put((short) 39, ClientInfo.getInstance().getInfo());
                            }
                            try {
                                pd.put((short) 216, Codec.encodeLong(Resources.clientFlags));
                            } catch (Throwable e) {
                            }
                            pd.put((short) 218, Resources.clientOptions);
                            pd.put((short) 19, Resources.clientStatus);
                            if (OlaMEMIDlet.appParam != null) {
                                pd.put((short) 14, OlaMEMIDlet.appParam);
                            }
                            String mcc = Codec.getMcc();
                            String mnc = Codec.getMnc();
                            String lac = Codec.getLac();
                            String cellId = Codec.getCellId();
                            if (mcc != null && mnc != null && lac != null && cellId != null) {
                                pd.put((short) 81, mcc);
                                pd.put((short) 82, mnc);
                                pd.put((short) 79, lac);
                                pd.put((short) 80, cellId);
                            }
                            pd.put((short) 61, cr.clientId);
                            if (cr.flag != 0) {
                                pd.put((short) 53, new byte[] { (byte) cr.flag });
                            }
                            break;
                        }

                        case 101:
                            pd.put((short) 200, cr.callId);
                            pd.put((short) 204, cr.callState);
                            break;

                        case 102:
                            pd.put((short) 65, cr.readId);
                            break;

                        // The target is lower-cased before sending. A zero page id leaves field 72
                        // out, which is how sendNavigate asks for the first page.
                        case 103: {
                            String lid = cr.target;
                            if (lid != null) {
                                pd.put((short) 7, lid.toLowerCase());
                            }
                            long timereg = cr.pageId;
                            if (0L != timereg) {
                                pd.put((short) 72, timereg);
                            }
                            break;
                        }

                        case 104: {
                            String target = cr.target;
                            short queryType = cr.queryType;
                            String text = cr.text;
                            pd.put((short) 7, target);
                            if (queryType != 0) {
                                pd.put((short) 66, (byte) queryType);
                            }
                            if (text != null) {
                                pd.put((short) 8, text);
                            }
                            break;
                        }

                        case 105:
                            pd.put((short) 7, cr.target);
                            break;

                        case 106: {
                            String text = cr.text;
                            if (text != null) {
                                pd.put((short) 8, text);
                            }
                            String mediaKey = cr.mediaKey;
                            if (mediaKey != null) {
                                pd.put((short) 24, mediaKey);
                            }
                            long pageId = cr.pageId;
                            if (pageId != 0L) {
                                pd.put((short) 72, pageId);
                            }
                            String mcc = Codec.getMcc();
                            String mnc = Codec.getMnc();
                            String lac = Codec.getLac();
                            String cellId = Codec.getCellId();
                            if (mcc != null && mnc != null && lac != null && cellId != null) {
                                pd.put((short) 81, mcc);
                                pd.put((short) 82, mnc);
                                pd.put((short) 79, lac);
                                pd.put((short) 80, cellId);
                            }
                            break;
                        }

                        case 109:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 209, cr.options);
                            break;

                        case 111:
                            pd.put((short) 72, cr.pageId);
                            break;

                        // Phase 1 announces the upload: for example, 3 chunks, phase 1, 10000
                        // bytes, the media type unless it is 9, and the encryption and direct
                        // markers when set. Phase 2 carries one chunk's sequence and bytes, set by
                        // sendUploadChunk.
                        case 113:
                            if (cr.chunkPhase == 1) {
                                pd.put((short) 213, Codec.encodeShort((short) cr.sequence));
                                pd.put((short) 212, cr.chunkPhase);
                                pd.put((short) 37, cr.totalSize);
                                if (cr.mediaType != 9) {
                                    pd.put((short) 68, (byte) cr.mediaType);
                                }
                                if (cr.encrypted) {
                                    pd.put((short) 71, (byte) 1);
                                }
                                if (cr.directFlag == 1) {
                                    pd.put((short) 10, (byte) 1);
                                }
                                String mcc = Codec.getMcc();
                                String mnc = Codec.getMnc();
                                String lac = Codec.getLac();
                                String cellId = Codec.getCellId();
                                if (mcc != null && mnc != null && lac != null && cellId != null) {
                                    pd.put((short) 81, mcc);
                                    pd.put((short) 82, mnc);
                                    pd.put((short) 79, lac);
                                    pd.put((short) 80, cellId);
                                }
                                break;
                            }
                            pd.put((short) 214, Codec.encodeShort((short) cr.sequence));
                            pd.put((short) 23, cr.data);
                            break;

                        // Same cache rule as 94, but keyed by mediaKey and enabled by useCache. A
                        // null mediaKey is a follow-up from queueMediaChunk.
                        case 114: {
                            String mediaKey = cr.mediaKey;
                            if (mediaKey != null) {
                                byte[] cached = null;
                                if (Resources.useCache) {
                                    cached = ResourceLoader.getInstance().getCachedData(mediaKey);
                                }
                                if (cached == null) {
                                    pd.put((short) 24, mediaKey);
                                    break;
                                }
                                pd = null;
                                if (listener != null) {
                                    listener.onProgress(1, 1, cached.length, cached.length);
                                    MediaItem item = new MediaItem();
                                    item.id = Resources.downloadId;
                                    item.setName(Resources.downloadName);
                                    item.setData(cached);
                                    listener.onMediaLoaded(item);
                                    Resources.transferActive = false;
                                }
                                break;
                            }
                            pd.put((short) 214, Codec.encodeShort((short) cr.sequence));
                            break;
                        }

                        // The first test request from sendTestMessage has mediaKey "Test" and
                        // sends an empty packet. Follow-ups from sendHeartbeat have no mediaKey
                        // and carry their sequence.
                        case 115:
                            if (cr.mediaKey == null) {
                                pd.put((short) 214, Codec.encodeShort((short) cr.sequence));
                            }
                            break;

                        // The page key is put first. The packet is then dropped when a cached page
                        // was shown, or when the bookmark page was served from settings.
                        case 116: {
                            String page = cr.searchPage;
                            if (page != null) {
                                pd.put((short) 30, page);
                            }
                            if (showCachedResult(page)) {
                                pd = null;
                                break;
                            }
                            if (cacheBookmark(page)) {
                                pd = null;
                            }
                            break;
                        }

                        case 121:
                            pd.put((short) 24, cr.mediaKey);
                            pd.put((short) 12, (byte) cr.mode);
                            break;

                        // statusKind 1 sends a media key, 2 a target and message, and 3 a page id
                        // and text. Any other kind, including the 0 from sendContactStatus, sends
                        // only the target.
                        case 122:
                            switch (cr.statusKind) {
                            case 1:
                                pd.put((short) 85, cr.statusKind);
                                pd.put((short) 24, cr.mediaKey);
                                break;

                            case 2:
                                pd.put((short) 85, cr.statusKind);
                                pd.put((short) 7, cr.target);
                                pd.put((short) 13, cr.statusMessage);
                                break;

                            case 3:
                                pd.put((short) 85, cr.statusKind);
                                pd.put((short) 72, cr.pageId);
                                pd.put((short) 8, cr.text);
                                break;

                            default:
                                pd.put((short) 85, cr.statusKind);
                                pd.put((short) 7, cr.target);
                                break;
                            }
                            break;

                        case 123:
                            pd.put((short) 7, cr.target);
                            pd.put((short) 17, cr.amount);
                            pd.put((short) 43, cr.passwordKey);
                            break;

                        // Field 7 is left out when the target is the user's own name, compared
                        // ignoring case.
                        case 125:
                            if (!cr.target.toLowerCase().equals(userName.toLowerCase())) {
                                pd.put((short) 7, cr.target);
                            }
                            pd.put((short) 205, cr.sequence);
                            pd.put((short) 45, (byte) cr.statusFlags);
                            break;

                        // Opens the push socket to the current push host and, on success, sends
                        // the push login for the account over it. On failure a new 153 is queued
                        // at the end of the queue, so other requests go out before the retry.
                        case 153:
                            try {
                                pd.push = true;

                                pushSocket = (SocketConnection) Connector.open((new StringBuffer()).append("socket://").append(pushHosts[pushHostIndex].trim()).append(":").append(5050).toString());

                                pushSocket.setSocketOption(SocketConnection.LINGER, 5);

                                pushReader = new PushReader(pushSocket.openInputStream());

                                pushWriter = new PacketWriter(pushSocket.openOutputStream());

                                pushReader.setListener(listener);

                                if (listener != null) {
                                    listener.onConnectionStage((short) 1);
                                }

                                pd.push = true;
                                pushtype = 87;
                                pushid = 0L;
                                pd.putField("1", cr.userName);
                                break;
                            }
                            catch (Throwable e) {
                                pd = null;
                                // The index walks forward and wraps to 0, and it jumps to the last
                                // index once it comes back to the start. With 4 hosts and start 1
                                // the order is 1, 2, 0, 3. After index 3 fails, error 30 is
                                // reported and no further retry is queued.
                                if (pushHostIndex < pushHosts.length - 1) {
                                    pushHostIndex++;
                                    if (pushHostIndex >= pushHosts.length - 1) {
                                        pushHostIndex = 0;
                                    }
                                    if (pushHostIndex == pushHostStart) {
                                        pushHostIndex = pushHosts.length - 1;
                                    }
                                    Request pendingRequest = new Request((short) 153);
                                    pendingRequest.userName = cr.userName;
                                    pendingRequests.addElement(pendingRequest);
                                    break;
                                }
                                if (listener != null) {
                                    listener.onError(null, 30, null);
                                }
                                break;
                            }

                        // pushMode 2 selects a pushid of 0, and any other mode selects 12. Cases
                        // 155 and 156 make the same choice.
                        case 154:
                            pd.push = true;
                            pushtype = 84;
                            if (GameEngine.pushMode == 2) {
                                pushid = 0L;
                            } else {
                                pushid = 12L;
                            }
                            pd.putField("1", account);
                            pd.putField("0", account);
                            pd.putField("277", cr.tokenA);
                            pd.putField("278", cr.tokenB);
                            pd.putField("307", cr.tokenC);
                            pd.putField("244", "4194239");
                            pd.putField("2", account);
                            pd.putField("2", "1");
                            pd.putField("98", "us");
                            pd.putField("135", "9.0.0.2162");
                            break;

                        case 155:
                            pd.push = true;
                            pushtype = 4;
                            if (GameEngine.pushMode == 2) {
                                pushid = 0L;
                            } else {
                                pushid = 12L;
                            }
                            pd.putField("10", String.valueOf(pushid));
                            break;

                        case 156:
                            pd.push = true;
                            pushtype = 3;
                            if (GameEngine.pushMode == 2) {
                                pushid = 0L;
                            } else {
                                pushid = 12L;
                            }
                            pd.putField("10", String.valueOf(pushid));
                            break;

                        case 157:
                            pd.push = true;
                            pushtype = 138;
                            pushid = 0L;
                            pd.putField("0", account);
                            break;

                        // A lookup without a name sends nothing.
                        case 158: {
                            pd.push = true;
                            pushtype = 190;
                            pushid = 0L;
                            pd.putField("1", account);
                            String lookup = cr.userName;
                            if (lookup != null) {
                                pd.putField("5", lookup);
                                pd.putField("13", "1");
                                break;
                            }
                            pd = null;
                            break;
                        }

                        // The carrier number is turned into a name by TextUtil. When it has no
                        // name, nothing is sent.
                        case 159: {
                            pd.push = true;
                            pushtype = 746;
                            pushid = 0L;
                            pd.putField("1", account);
                            if (cr.displayName != null) {
                                pd.putField("69", cr.displayName);
                            }
                            pd.putField("5", cr.recipient);
                            String carrier = TextUtil.carrierName(cr.carrier);
                            if (carrier != null) {
                                pd.putField("68", carrier);
                                pd.putField("14", cr.text);
                                break;
                            }
                            pd = null;
                            break;
                        }

                        case 160:
                            pd.push = true;
                            pushtype = 251;
                            pushid = 0L;
                            pd.putField("1", account);
                            pd.putField("5", cr.recipient);
                            pd.putField("302", "430");
                            pd.putField("430", cr.paymentValue);
                            pd.putField("303", "430");
                            pd.putField("450", "0");
                            break;

                        case 161:
                            pd.push = true;
                            pushtype = 197;
                            pushid = 0L;
                            pd.putField("13", String.valueOf(cr.mode));
                            break;

                        case 255: {
                            pd.put((short) 205, cr.memberCount);
                            String[] ids = cr.recipients;
                            for (int i1 = 0; i1 < ids.length; i1++) {
                                pd.put((short) 7, ids[i1]);
                            }
                            break;
                        }

                        // Unknown type codes send nothing.
                        default:
                            pd = null;
                            break;
                        }

                        try {
                            if (pd != null) {

                                // The offline error is reported for every packet sent while
                                // closePending is set, and the packet is still written.
                                if (closePending && !Resources.quietMode && !Resources.backgroundMode && listener != null) {
                                    listener.onError(null, 41, AppContext.getInstance().textOffline);
                                }

                                if (!Resources.activityHidden && listener != null) {
                                    listener.onActivity();
                                }

                                // push packets go over the push socket
                                if (pd.push) {
                                    // A push packet is dropped when no push writer is open. A
                                    // write error in either branch is caught below, and the
                                    // request is not queued again.
                                    if (pushWriter != null) {
                                        pushWriter.writePush(pd, pushtype, pushid, pushSequence);
                                    }
                                    continue;
                                }

                                writer.write(pd, code);
                            }
                            continue;
                        }
                        catch (Throwable e) {
                            continue;
                        }
                    }

                    // Queue empty: park until notifyWorker or a state change wakes the loop. Both
                    // are checked again under LOCK, so a notify sent since the check is not lost.
                    synchronized (LOCK) {
                        try {
                            if (pendingRequests.size() == 0 && state == READY) {
                                LOCK.wait();
                            }
                        }
                        catch (Throwable ignored) {
                        }
                        continue;
                    }

                // Reconnect path. It walks the hosts like CONNECTING, but it does not swap the
                // winner or call onConnected. On an open socket it sends a 151 with the user name,
                // the version and two zero bytes, then waits until retryReconnect, a reset or
                // another state change ends the wait.
                case CLOSED:
                    if (hosts != null) {
                        try {
                            int i = 0;
                            while (i < hosts.length) {
                                try {
                                    socket = (SocketConnection) Connector.open((new StringBuffer()).append("socket://").append(hosts[i].trim()).append(":").append(port).toString());

                                    socket.setSocketOption(SocketConnection.LINGER, 5);
                                }
                                catch (Throwable e) {
                                    i++;
                                    continue;
                                }
                                break;
                            }

                            if (i < hosts.length) {

                                reader = new PacketReader(socket.openInputStream());

                                writer = new PacketWriter(socket.openOutputStream());

                                if (listener != null) {
                                    reader.listener = listener;
                                }

                                Packet pd = new Packet();

                                pd.put((short) 2, userName);

                                pd.put((short) 52, VERSION);

                                pd.put((short) 38, new byte[1]);

                                pd.put((short) 53, new byte[1]);

                                try {
                                    writer.write(pd, (short) 151);
                                }
                                catch (Throwable ignored) {
                                }

                                // Only a state change ends the wait, so another wake-up does not
                                // open a second socket.
                                synchronized (LOCK) {
                                    try {
                                        while (state == CLOSED) {
                                            LOCK.wait();
                                        }
                                    }
                                    catch (Throwable ignored) {
                                    }
                                }

                                // A successful reconnect starts the failure count again, so a
                                // later drop gets another three tries.
                                retryCount = 0;

                                continue;
                            }
                        }
                        catch (IllegalArgumentException e) {
                            // A stream that failed to open leaves the worker in CLOSED and falls
                            // through to the failure count below, like a host that did not open.
                            state = CLOSED;
                        }
                        catch (ConnectionNotFoundException e) {
                            state = CLOSED;
                        }
                        catch (IOException e) {
                            state = CLOSED;
                        }
                        catch (SecurityException e) {
                            state = CLOSED;
                        }
                    }

                    // Reached when no host opened or its streams failed. After the third failure
                    // in a row the connection is reported lost, everything is reset and the
                    // worker parks in IDLE for the next login. It sleeps 4 s after each of the
                    // first two failures, so giving up takes about 8 s of waiting plus connect time.
                    retryCount++;

                    if (retryCount >= 3) {
                        if (listener != null) {
                            listener.onConnectionLost();
                        }

                        resetConnection();

                        continue;
                    }

                    try {
                        Thread.sleep(4000L);
                        continue;
                    }
                    catch (Throwable ignored) {
                        continue;
                    }

                case AUTHENTICATING:
                    try {
                        // The password is encrypted again with the current sessionKey, so a key
                        // delivered for this reconnect is used. The size text reads like
                        // "240x320".
                        passwordKey = Crypto.encrypt(sessionKey, password);
                        Packet pd = new Packet();
                        pd.put((short) 2, userName);
                        pd.put((short) 43, passwordKey);
                        pd.put((short) 12, new byte[] { (byte) GameEngine.loginMode });
                        pd.put((short) 50, platform);
                        pd.put((short) 51,
                                (new StringBuffer()).append(screenWidth).append("x").append(screenHeight).toString());
                        pd.put((short) 38, new byte[1]);
                        pd.put((short) 61, clientId);

                        try {
                            // A write failure is ignored. The worker still waits, and only a state
                            // change from completeReconnect, disconnect or a reset moves it on.
                            writer.write(pd, (short) 152);
                        }
                        catch (Throwable ignored) {
                        }

                        synchronized (LOCK) {
                            try {
                                if (state == AUTHENTICATING) {
                                    LOCK.wait();
                                }
                            }
                            catch (Throwable t1) {
                                t1.printStackTrace();
                            }
                            continue;
                        }
                    }
                    catch (Throwable e) {
                        // A failure while building the packet (e.g. in Crypto.encrypt) reports the
                        // connection lost and resets everything. The break then leaves the switch,
                        // and the worker parks in IDLE for the next login.
                        if (listener != null) {
                            listener.onConnectionLost();
                        }
                        resetConnection();
                        break;
                    }

                default:
                    continue;
                }

                continue;
            }
            catch (Throwable ignored) {
            }
        }

    }

    /**
     * Wakes the worker thread waiting on LOCK. It never wakes the worker in AUTHENTICATING, where
     * only completeReconnect or a direct notify moves it on. Callers that must end that wait
     * therefore change the state first or notify LOCK themselves. With onlyWhenReady true it only
     * wakes the worker in READY or SWITCHING_HOST. In any other state the request stays in
     * pendingRequests until the worker next reaches READY, unless a reset clears the queue first.
     */
    private void notifyWorker(boolean onlyWhenReady) {

        if (state == AUTHENTICATING) {
            return;
        }

        if (onlyWhenReady) {
            if (state != READY && state != SWITCHING_HOST) {
                return;
            }
        }

        try {
            synchronized (LOCK) {
                LOCK.notify();
            }
        }
        catch (Throwable ignored) {
        }

    }

    /**
     * Returns the listener that incoming packets on the current socket are delivered to, or null
     * when no socket is open.
     */
    public ConnectionListener getReaderListener() {
        if (reader != null) {
            return reader.listener;
        }
        return null;
    }

    /**
     * Updates the open reader too, so packets already in flight reach the new listener. Readers
     * created later get it at connect time.
     */
    public void setListener(ConnectionListener l) {
        listener = l;
        if (reader != null) {
            reader.listener = l;
        }
    }

    /**
     * Sets lastRetryTime to 0 so that the next checkConnectionTimeout call acts at once, with a
     * fresh budget of 3.
     */
    void markConnected() {
        Resources.connected = true;
        remainingRetries = 3;
        lastRetryTime = 0L;
    }

    void markPushConnected() {
        Resources.pushConnected = true;
        lastPingTime = 0L;
    }

    /**
     * Acts at most once per 120 s. Starting from markConnected, the first call queues a 42 and
     * leaves 2, the next two leave 1 and 0, and the fourth call at least 360 s later disconnects.
     * The budget is used up even outside READY, where nothing is queued.
     */
    public void checkConnectionTimeout() {
        long t = System.currentTimeMillis();
        if (t - lastRetryTime < 120000L) {
            return;
        }
        if (remainingRetries == 0) {
            disconnect();
            return;
        }
        remainingRetries--;
        if (state == READY) {
            Request cr = new Request((short) 42);
            pendingRequests.addElement(cr);
        }
        lastRetryTime = t;
        notifyWorker(true);
    }

    /**
     * Queues a 157 keep-alive at most once per 120 s, and only while pushActive.
     */
    public void sendPushKeepAlive() {
        long t = System.currentTimeMillis();
        if (t - lastPingTime < 120000L) {
            return;
        }
        if (pushActive) {
            Request cr = new Request((short) 157);
            pendingRequests.addElement(cr);
        }
        lastPingTime = t;
        notifyWorker(true);
    }

    void setSessionKey(byte[] key) {
        sessionKey = key;
    }

    public void setDisplayName(String n) {
        displayName = n;
    }

    /**
     * Requests gated by this are dropped, not queued, unless the main connection is in READY; the
     * listener gets error 33.
     */
    private boolean isReady() {
        if (state == READY) {
            return true;
        }
        if (listener != null) {
            listener.onError(null, 33, null);
        }
        return false;
    }

    /**
     * An empty user name or password does nothing. accountType 0 starts a main login: connecting
     * is kicked off first, the credentials and screen data are kept with the user name lower-cased,
     * and a 95 is queued for the worker to send once connected. Any other accountType goes to
     * setAccount for the push account, passing pushMode on.
     */
    public void login(String username, String pass, short pushMode, byte accountType) {
        if (username == null || pass == null || username.length() <= 0 || pass.length() <= 0) {
            return;
        }
        if (accountType == 0) {
            NetworkState.autoLogin = false;
            if (recentSearches != null) {
                recentSearches.clear();
            }
            GameEngine.loginStep = 0;
            startConnecting();
            userName = username.toLowerCase();
            password = pass;
            screenWidth = GameEngine.screenWidth;
            screenHeight = GameEngine.screenHeight;
            clientId = GameEngine.clientId;
            // accountType is 0 in this branch, so mode becomes 0; sendRegistrationInfo reads it to
            // pick loginMode.
            this.mode = accountType;
            sendLogin();
        } else {
            setAccount(username, pass, pushMode);
        }
    }

    /**
     * Sets both counters to 0 and sends the first test packet. Its mediaKey makes case 115 send no
     * sequence.
     */
    public void sendTestMessage() {
        if (!isReady()) {
            return;
        }
        Resources.testCounter = 0;
        requestCounter = 0;

        testSequence = 0;
        Request cr = new Request((short) 115);
        cr.mediaKey = "Test";
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * retry 0 only records the time. For later calls, every ninth heartbeat (counter 9, 18, and so
     * on) sleeps one second on the calling thread when the previous paced one was at most 1000 ms
     * ago. The sequence sent is retry + 1.
     */
    void sendHeartbeat(int retry) {
        requestCounter++;

        if (retry > 0) {
            if (requestCounter % 9 == 0) {
                if (System.currentTimeMillis() - lastSendTime <= 1000L) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (Throwable tk) {
                        tk.printStackTrace();
                    }
                }
                lastSendTime = System.currentTimeMillis();
            }
        } else {
            lastSendTime = System.currentTimeMillis();
        }

        Request cr = new Request((short) 115);
        testSequence = retry + 1;
        cr.sequence = testSequence;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * Stores the push account and its password, sets pushMode, then queues a 90.
     */
    public void setAccount(String username, String pushPassword, short pushMode) {
        account = username;
        accountKeySource = pushPassword;
        GameEngine.pushMode = pushMode;
        Request cr = new Request((short) 90);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * A random start spreads clients over the push hosts. For example, nextInt 10 with 3 hosts
     * gives index 1. Case 153 then walks on from there.
     */
    void connectPushRandomHost() {
        Random r = new Random();
        int i1 = r.nextInt();
        if (i1 < 0) {
            i1 *= -1;
        }
        pushHostIndex = i1 % pushHosts.length;
        pushHostStart = pushHostIndex;

        Request cr = new Request((short) 153);
        cr.userName = account;

        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * No READY check: the request waits in the queue until the worker next reaches READY, unless a
     * reset clears it first.
     */
    public void sendLookup(String account) {

        Request pending = new Request((short) 158);
        pending.userName = account;


        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * The 95 goes to the end of the queue. Once CONNECTING reaches READY, the worker's next pass
     * sends it.
     */
    private void sendLogin() {

        startConnecting();
        Request pending = new Request((short) 95);
        pending.userName = userName;

        pendingRequests.addElement(pending);
        notifyWorker(false);
    }

    /**
     * Flags of 0 drop the whole session, main socket included. Any other value drops only an
     * active push socket and keeps the tokens.
     */
    public void setPushEnabled(byte flags) {
        if (flags == 0) {
            resetSession();
            return;
        }

        if (!pushActive) {
            return;
        }

        pushActive = false;
        pushSequence = 0L;

        try {
            if (pushReader != null) {
                pushReader.close();
            }
            if (pushWriter != null) {
                pushWriter.close();
            }
            if (pushSocket != null) {
                pushSocket.close();
            }
        }
        catch (Throwable ignored) {
        }

        pushReader = null;
        pushWriter = null;
        pushSocket = null;
    }

    /**
     * With push login enabled, the sync goes to the server as a 48 carrying the stored tokens.
     * Otherwise the saved items are handed straight to the listener and nothing is sent.
     */
    void sendBookmarkSync() {
        if (Resources.pushLoginEnabled) {

            Request cr = new Request((short) 48);
            cr.userName = account;
            cr.tokenB = tokenB;
            cr.tokenA = tokenA;
            cr.flag = 1;

            pendingRequests.addElement(cr);
            notifyWorker(false);
            return;

        }

        SavedItem[] tcs = SettingsStore.getInstance().getSavedItems();
        if (tcs == null || tcs.length == 0) {
            return;
        }
        if (listener != null) {
            listener.onSavedItems(tcs, (short) 1);
        }

    }

    /**
     * The opposite gate to sendBookmarkSync: the saved items are shown locally only when push
     * login is enabled.
     */
    void refreshBookmarks() {
        if (Resources.pushLoginEnabled) {
            SavedItem[] tcs = SettingsStore.getInstance().getSavedItems();
            if (tcs == null || tcs.length == 0) {
                return;
            }
            if (listener != null) {
                listener.onSavedItems(tcs, (short) 1);
            }

        }
    }

    /**
     * Builds the same 96 that SWITCHING_HOST queues, for a host switch that keeps the current
     * socket.
     */
    private void sendHandshake() {

        Request pending = new Request((short) 96);
        pending.userName = userName;
        pending.version = VERSION;
        pending.protocolFlag = 0;
        pending.flag = mode;

        pendingRequests.addElement(pending);
        notifyWorker(false);
    }

    /**
     * listener is used here without a null check, so it must be set before this is called.
     */
    void sendRegistration(String email, String referrer) {

        listener.onServerChange(null, (short) 1);

        byte[] encrypted = Crypto.encrypt(sessionKey, accountKeySource);

        Request pending = new Request((short) 89);
        pending.userName = account;
        pending.passwordKey = encrypted;
        pending.email = email;
        pending.referrer = referrer;

        pending.flag = 1;

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * pushMode 2 selects 155, and any other mode selects 156. Both are push packets.
     */
    void sendProfileRequest() {
        Request pending = null;
        if (GameEngine.pushMode == 2)
            pending = new Request((short) 155);
        else
            pending = new Request((short) 156);

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * listener is used here without a null check. The three tokens travel in the request and are
     * not stored in the fields.
     */
    void sendLoginDetails(String tokenC, String tokenA, String tokenB) {

        listener.onLoginProgress((short) 1);

        Request pending = new Request((short) 154);

        pending.tokenC = tokenC;
        pending.tokenA = tokenA;
        pending.tokenB = tokenB;

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * Switches the main connection to host h. h moves to hosts[0], swapped if already present or
     * put in front if new, and the worker reconnects there in SWITCHING_HOST. E.g. [a, b, c] with
     * c gives [c, b, a], and with d gives [d, a, b, c]. A null h keeps the current host and only
     * resends the handshake.
     */
    void selectHost(String h) {

        if (h != null) {

            if (listener != null) {
                listener.onServerChange(h, (short) 0);
            }

            int i1;
            for (i1 = 0; i1 < hosts.length; i1++) {

                if (h.equals(hosts[i1])) {

                    String s = hosts[0];
                    hosts[0] = h;
                    hosts[i1] = s;

                    break;
                }

            }

            if (i1 >= hosts.length) {

                String sa1[] = new String[hosts.length + 1];
                sa1[0] = h;
                System.arraycopy(hosts, 0, sa1, 1, hosts.length);
                hosts = sa1;

            }

            state = SWITCHING_HOST;

            notifyWorker(false);

            // The chosen host is saved, so a later start can read it back through ResourceLoader.
            ResourceLoader.getInstance().saveHost(h);

        } else {
            sendHandshake();
        }

    }

    /**
     * Skipped when mode is 0 and the stored session is still valid for lastSyncId. Otherwise the
     * password is encrypted again and a 97 is queued. The mode in the request comes from loginMode
     * for a main login and from pushMode otherwise.
     */
    public void sendRegistrationInfo() {

        if (!isReady()) {
            return;
        }

        if (mode == 0 && SettingsStore.getInstance().isSessionValid(lastSyncId)) {
            return;
        }

        if (listener != null) {
            listener.onLoginProgress((short) 0);
        }

        passwordKey = Crypto.encrypt(sessionKey, password);

        Request pending = new Request((short) 97);

        pending.userName = userName;
        pending.passwordKey = passwordKey;
        pending.platform = platform;
        pending.screenWidth = screenWidth;
        pending.screenHeight = screenHeight;
        pending.protocolFlag = 0;
        pending.flag = mode;

        if (mode == 0) {
            pending.mode = GameEngine.loginMode;
        } else {
            pending.mode = GameEngine.pushMode;
        }

        pending.clientId = clientId;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    /**
     * Like sendLogin, it starts connecting from IDLE, so it does not depend on isReady.
     */
    public void requestContacts() {
        startConnecting();

        Request pending = new Request((short) 1);

        pendingRequests.addElement(pending);
        notifyWorker(false);
    }

    /**
     * The stored userName is lower-cased, but the packet carries the name as it was typed.
     */
    public void sendAccountDetails(String username, String pass, String name, String mail, Long icon, String phone, byte notifications) {

        if (!isReady()) {
            return;
        }

        userName = username.toLowerCase();
        password = pass;

        passwordKey = Crypto.encrypt(sessionKey, pass);

        Request pending = new Request((short) 2);

        pending.userName = username;
        pending.passwordKey = passwordKey;
        pending.displayName = name;
        pending.statusText = mail;
        pending.avatarId = icon;
        pending.phone = phone;
        pending.notifyFlag = notifications;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendSettings(byte notifications) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 6);
        pending.flag = notifications;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    /**
     * A message "ola" in any case becomes "Ola!!!". With special 1, a single recipient starting
     * with '+' or a digit gets an SMS over push, and other recipients get one push 14 each. Any
     * other special value sends one main 14 to all recipients.
     */
    public void sendMessage(String ids[], String message, short special) {

        if (!isReady()) {
            return;
        }

        String i = "Ola!!!";
        if (message.toLowerCase().equals("ola")) {
            message = i;
        }

        if (special == 1) {
            if (ids.length == 1) {
                if ((ids[0]).charAt(0) == '+' || (ids[0]).charAt(0) >= '0' && (ids[0]).charAt(0) <= '9') {
                    String s1 = TextUtil.normalizePhone(ids[0]);
                    int carrier = TextUtil.carrierOf(s1);
                    sendGroupMessage(s1, carrier, message);
                } else {
                    sendMessageEach(ids, message, special);
                }
            } else {
                sendMessageEach(ids, message, special);
            }
        } else {

            Request pending = new Request((short) 14);

            pending.recipients = ids;
            pending.text = message;
            pending.flag = special;

            pendingRequests.addElement(pending);
        }

        notifyWorker(true);

    }

    /**
     * Queues one request per recipient and does not notify; sendMessage notifies once at the end.
     * "Ola!!!" is sent as "<ding>".
     */
    private void sendMessageEach(String ids[], String message, short special) {

        Request pending;

        for (int i = 0; i < ids.length; i++) {

            pending = new Request((short) 14);

            pending.recipient = ids[i];
            if (message.equals("Ola!!!"))
                pending.text = "<ding>";
            else
                pending.text = message;

            pending.flag = special;
            pendingRequests.addElement(pending);

        }

    }

    private void sendGroupMessage(String id, int version, String message) {
        // keep the whole SMS text within 160 characters
        int lines = (new StringBuffer(String.valueOf(userName))
        .append(": ").append(message)
        .append("\n")
        .append(AppContext.getInstance().textSmsSignature))
        .toString()
                .length() - 160;

        // Cuts the message by the excess. For example, user "bob", a 150-character message and a
        // 20-character signature give 3+2+150+1+20 = 176, so 16 characters are cut and the message
        // keeps 134.
        if (lines > 0) {
            message = message.substring(0, message.length() - lines);
        }

        // version is stored as the request's carrier. The text sent is the trimmed message plus a
        // newline and the signature, without the name prefix used in the length check.
        Request pending = new Request((short) 159);
        pending.userName = userName;
        pending.displayName = displayName;
        pending.recipient = id;
        pending.carrier = version;
        pending.text = (new StringBuffer(String.valueOf(message)).append("\n")
                .append(AppContext.getInstance().textSmsSignature)).toString();
        pendingRequests.addElement(pending);
    }

    /**
     * A push packet with no READY check; it waits in the queue until READY.
     */
    public void sendPaymentRequest(String id, String value) {

        Request pending = new Request((short) 160);
        pending.recipient = id;
        pending.paymentValue = value;

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * State 1 is dropped without sending; every other state queues a 44.
     */
    public void sendContactAction(String user, short state) {

        if (!isReady()) {
            return;
        }

        if (state == 1)
            return;

        Request pending = new Request((short) 44);
        pending.target = user;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendConfig(short phone_type, short phone_options, String text,
            short accountType) {

        this.sendConfigWithFlag(phone_type, phone_options, text, accountType,
                false);

    }

    /**
     * The stored login or push mode receives phone_type before 0 is mapped to 1, so the packets
     * carry 1 while the stored mode stays 0.
     */
    public void sendConfigWithFlag(short phone_type, short phone_options,
            String text, short accountType, boolean extraFlag) {
        if (!isReady()) {
            return;
        }
        SettingsStore.getInstance().saveStatusText(text);
        if (accountType == 0) {
            GameEngine.loginMode = phone_type;
        } else {
            GameEngine.pushMode = phone_type;
        }
        if (phone_type == 0) {
            phone_type = 1;
        }

        Request cr;
        // For the push account: a 161 (mode 1 for type 2, otherwise 2), then a push 21. It also
        // mirrors a main 21 when there is text and the login mode is 2.
        if(accountType == 1)
        {

        cr = new Request((short) 161);

        if(phone_type == 2)
        cr.mode = 1;
        else
        cr.mode = 2;

        pendingRequests.addElement(cr);

        cr = new Request((short) 21);
        cr.statusFlags = phone_options;
        cr.protocolFlag = 0;
        cr.mode = phone_type;
        cr.statusMessage = text;
        cr.flag = 1;

        pendingRequests.addElement(cr);

        if(text != null && GameEngine.loginMode == 2)
        {
            cr = new Request((short) 21);
            cr.statusFlags = phone_options;
            cr.protocolFlag = 0;
            cr.mode = phone_type;
            cr.statusMessage = text;
            cr.flag = 0;
            cr.forceFlag = extraFlag;

            pendingRequests.addElement(cr);
        }
        }
        else
        {
        // For the main account while push is active in mode 2: a main 21 first, and with text also
        // a 161 and a push 21. In every other case a single 21 whose flag is the account type.
        // Flag 1 cannot occur in that last branch, so it is always a main packet.
        if(GameEngine.pushMode == 2 && pushActive && accountType == 0)
        {
        cr = new Request((short) 21);
        cr.statusFlags = phone_options;
        cr.protocolFlag = 0;
        cr.mode = phone_type;
        cr.statusMessage = text;
        cr.flag = 0;
        cr.forceFlag = extraFlag;
        pendingRequests.addElement(cr);

        if(text != null)
            {
        cr = new Request((short) 161);

        if(phone_type == 2)
        cr.mode = 1;
        else
        cr.mode = 2;

        pendingRequests.addElement(cr);

        cr = new Request((short) 21);
        cr.statusFlags = phone_options;
        cr.protocolFlag = 0;
        cr.mode = phone_type;
        cr.statusMessage = text;
        cr.flag = 1;

        pendingRequests.addElement(cr);
            }
        }
        else
        {
        cr = new Request((short) 21);
        cr.statusFlags = phone_options;
        cr.protocolFlag = 0;
        cr.mode = phone_type;
        cr.statusMessage = text;
        cr.flag = accountType;
        cr.forceFlag = extraFlag;

        pendingRequests.addElement(cr);
        }
        }

        notifyWorker(true);

    }

    /**
     * A target equal to the user's own name, ignoring case, is left out, so the packet goes
     * without field 7, as clearStatus sends it.
     */
    public void sendStatus(String text) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 11);
        if (text != null) {
            if (!text.toLowerCase().equals(userName)) {
                pending.target = text;
            }
        }
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void clearStatus() {
        sendStatus(null);
    }

    /**
     * The status text is left out when it equals the default status text, ignoring case. Case 12
     * sends data instead of a media key whenever data is present.
     */
    public void sendFileMessage(String id, String path, Long size,
                byte[] data) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 12);

        pending.displayName = id;
        if (!path.toLowerCase().equals(AppContext.getInstance().textDefaultStatus.toLowerCase()))
            pending.statusText = path;
        pending.avatarId = size;
        pending.data = data;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendBinary(byte[] data, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 12);
        pending.data = data;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendText(String text, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 12);
        pending.mediaKey = text;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendLink(String id, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 17);
        pending.roomName = id;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendLinkAlt(String id, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 18);
        pending.roomName = id;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendContact(String id, String phone, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 15);
        pending.target = id;
        pending.roomName = phone;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendContactAlt(String id, String phone, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 16);
        pending.target = id;
        pending.roomName = phone;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendContactEx(String id, String phone, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 19);
        pending.target = id;
        pending.roomName = phone;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendCallInfo(String id, String key, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 54);

        pending.target = id;
        pending.displayName = key;
        pending.flag = state;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendBroadcast(String ids[], short concurrency, byte state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 55);

        pending.recipients = ids;
        pending.broadcastType = concurrency;
        pending.flag = state;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    /**
     * The new password and its key are kept for applyNewPassword. The old password is encrypted
     * with the same sessionKey for the request.
     */
    public void sendKeyExchange(String pass, String newPass) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 25);
        newPassword = newPass;
        newPasswordKey = Crypto.encrypt(sessionKey, newPassword);
        pending.passwordKey = Crypto.encrypt(sessionKey, pass);
        pending.newPasswordKey = newPasswordKey;
        pendingRequests.addElement(pending);

        notifyWorker(true);
    }

    public void sendPresence() {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 81);

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendGetProfile(long id) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 85);
        pending.contactId = id;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendGetStatus(long id) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 86);
        pending.contactId = id;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendCallBegin(long id, short cookie) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 61);
        pending.contactId = id;
        pending.flag = cookie;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendCallEnd(long id, short cookie) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 62);
        pending.contactId = id;
        pending.flag = cookie;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendNotify(long id, String text, short cookie) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 87);
        pending.contactId = id;
        pending.text = text;
        pending.flag = cookie;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendMembers(String ids[], short state) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 26);
        pending.recipients = ids;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendGroupMembers(long id, String array[], short state) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 27);
        pending.groupId = id;
        pending.recipients = array;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendGroupName(long id, String name, short state) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 28);
        pending.groupId = id;
        pending.target = name;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendGroupAdd(long id, String user, short state) {
        if (!isReady()) {
            return;
        }
        Request pending = new Request((short) 29);
        pending.groupId = id;
        pending.target = user;
        pending.flag = state;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendGroupLeave(long id, short state) {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 30);
        pending.groupId = id;
        pending.flag = state;

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendGroupDesc(long id, String text, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 31);

        pending.groupId = id;
        pending.text = text;
        pending.flag = state;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    /**
     * The second character of url picks the label: 'P' photo, 'S' sound, 'V' video, anything else
     * file. The text includes the url, an escape character, and a fixed link with the url
     * appended. It is sent as a group description through sendGroupDesc.
     */
    public void sendLinkMessage(long id, String url, short state) {

        if (!isReady()) {
            return;
        }

        String s = "";
        switch (url.charAt(1)) {
        case 'P':
            s = AppContext.getInstance().textPhoto;
        break;

        case 'S':
            s = AppContext.getInstance().textSound;
        break;

        case 'V':
            s = AppContext.getInstance().textVideo;
        break;

        default:
            s = AppContext.getInstance().textFile;
        break;
        }

        String text = (new StringBuffer())
        .append(AppContext.getInstance().textShareIntro)
        .append(" ")
        .append(s)
        .append(". ")
        .append(AppContext.getInstance().textShareLink)
        .append(" #")
        .append('\033')
        .append(url)
        .append("# ")
        .append("http://m.media.example/v=3.16/d=true/c=")
        .append(url).toString();

        sendGroupDesc(id, text, state);

    }

    public void sendAction(String text, String id, short state) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 20);

        pending.roomName = text;
        pending.topic = id;
        pending.flag = state;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendGetDirectory() {
        startConnecting();
        Request pending = new Request((short) 100);
        pendingRequests.addElement(pending);
        notifyWorker(false);
    }

    /**
     * No READY check: the request waits in the queue until READY.
     */
    public void sendAttachment(long id, int index) {

        Request pending = new Request((short) 101);
        pending.callId = id;
        pending.callState = index;

        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    public void sendReadReceipt(long id) {
        Request pending = new Request((short) 102);
        pending.readId = id;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * State 1 sends a share text marked with escape codes through sendMessage, so it takes the
     * push path. Any other state queues a 39 carrying the url as the media key.
     */
    public void sendFormattedMessage(String[] ids, String url, short state) {

        if (!isReady()) {
            return;
        }

        String s = "";
        switch (url.charAt(1)) {
        case 'P':
            s = AppContext.getInstance().textPhoto;
            break;

        case 'S':
            s = AppContext.getInstance().textSound;
            break;

        case 'V':
            s = AppContext.getInstance().textVideo;
            break;

        default:
            s = AppContext.getInstance().textFile;
            break;
        }

        if (state == 1) {

            String text = (new StringBuffer()).append("\033[1m")
              .append(account)
              .append('\033')
              .append("[x1m")
              .append(AppContext.getInstance().textSharePrefix)
              .append(s)
              .append(AppContext.getInstance().textShareSuffix)
              .append('\033')
              .append(url)
              .append("# ")
              .append("http://m.media.example/v=3.16/d=true/c=")
              .append(url).toString();

            sendMessage(ids, text, state);

        } else {

            Request pending = new Request((short) 39);

            pending.recipients = ids;
            pending.mediaKey = url;
            pending.flag = state;

            pendingRequests.addElement(pending);
            notifyWorker(true);

        }

    }

    /**
     * State 1 builds the same marked text as sendFormattedMessage. Any other state builds the
     * intro text used by sendLinkMessage and sends it with special 0, as one main 14.
     */
    public void sendFormattedBroadcast(String ids[], String url, short state) {

        if (!isReady()) {
            return;
        }

        String s = "";
        switch (url.charAt(1)) {
        case 'P':
            s = AppContext.getInstance().textPhoto;
            break;

        case 'S':
            s = AppContext.getInstance().textSound;
            break;

        case 'V':
            s = AppContext.getInstance().textVideo;
            break;

        default:
            s = AppContext.getInstance().textFile;
            break;
        }

        if (state == 1) {

            String text = (new StringBuffer()).append("\033[1m")
              .append(account)
              .append('\033')
              .append("[x1m")
              .append(AppContext.getInstance().textSharePrefix)
              .append(s)
              .append(AppContext.getInstance().textShareSuffix)
              .append('\033')
              .append(url)
              .append("# ")
              .append("http://m.media.example/v=3.16/d=true/c=")
              .append(url).toString();

            sendMessage(ids, text, state);

        } else {

            String text = (new StringBuffer()).append(AppContext.getInstance().textShareIntro)
              .append(" ")
              .append(s)
              .append(". ")
              .append(AppContext.getInstance().textShareLink)
              .append(" #")
              .append('\033')
              .append(url)
              .append("# ")
              .append("http://m.media.example/v=3.16/d=true/c=")
              .append(url).toString();

            sendMessage(ids, text, (short) 0);

        }

    }

    public void sendDonation(long id) {

        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 24);
        pending.itemId = id;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    /**
     * A key whose seventh character is '3' is treated as a profile and goes to lookupAccount.
     * Otherwise a busy transfer prompts to keep or replace it, and a free one starts a 114 media
     * download.
     */
    public void sendAccountLookup(String mediaKey) {
        if (mediaKey.length() > 6 && mediaKey.charAt(6) == '3') {
            lookupAccount(mediaKey, true, true);
            return;
        }

        if (Resources.transferActive) {

            GameEngine.hideDialog();

            String titles[] = { AppContext.getInstance().noText, AppContext.getInstance().yesText };
            Action actions[] = new Action[2];
            actions[0] = new KeepDownloadAction(this);
            actions[1] = new ReplaceDownloadAction(this, mediaKey);

            GameEngine.showDialog(AppContext.getInstance().textTransferBusy,
                    titles, actions, 1);

        } else {
            beginRequest(mediaKey);

            Request pending = new Request((short) 114);
            pending.mediaKey = mediaKey;
            pendingRequests.addElement(pending);
            notifyWorker(true);

        }
    }

    public void retryAccountLookup() {
        queueMediaChunk(0);
    }

    /**
     * seq 0 asks for sequence 1, as retryAccountLookup does. The request has no mediaKey, so case
     * 114 takes its follow-up branch.
     */
    void queueMediaChunk(int seq) {

        updateProgress(seq);
        Request pending = new Request((short) 114);
        retrySequence = seq + 1;
        pending.sequence = retrySequence;
        pendingRequests.addElement(pending);
        notifyWorker(true);

    }

    /**
     * When the connection is not READY, isReady reports error 33 and nothing is reset. The caller
     * still queues its request.
     */
    private void beginRequest(String target) {
        GameEngine.clearTransferView();
        if (!isReady()) {
            return;
        }
        Resources.downloadPaused = false;
        Resources.downloadAborted = false;
        Resources.downloadFinished = false;
        Resources.transferActive = true;
        Resources.downloadData = null;
        Resources.downloadName = target;
        Resources.downloadId = ContactInfo.ownId;
        Resources.transferOffset = 0;
        Resources.transferTotal = 0;
        progressCount = 0;
        downloading = true;
        retrySequence = 0;
        if (listener != null) {
            listener.onProgress(progressCount, PROGRESS_STEPS, Resources.transferOffset, Resources.transferTotal);
        }
    }

    /**
     * With currentAccount the name keeps its case and is sent as an exact name (field 24).
     * Otherwise it is lower-cased and sent as field 7. Only the user's own profile may use the
     * cache, and only when full is false.
     */
    public void lookupAccount(String account, boolean full, boolean currentAccount) {
        if (Resources.transferActive) {
            GameEngine.hideDialog();

            String titles[] = { AppContext.getInstance().noText, AppContext.getInstance().yesText };
            Action actions[] = new Action[2];

            actions[0] = new KeepProfileDownloadAction(this);
            actions[1] = new ReplaceProfileDownloadAction(this, account, currentAccount, full);

            GameEngine.showDialog(AppContext.getInstance().textTransferBusy, titles, actions, 1);
            return;
        }

        beginRequest(account);
        if (currentAccount) {
            Resources.currentProfile = account;
        } else {
            Resources.currentProfile = account.toLowerCase();
        }
        Request pending = new Request((short) 94);
        pending.target = Resources.currentProfile;
        if (Resources.currentProfile != null && Resources.currentProfile.equals(userName)) {
            pending.skipCache = full;
        } else {
            pending.skipCache = true;
        }
        pending.exactName = currentAccount;

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void lookupAccountSimple(String account) {
        lookupAccount(account, false, false);
    }

    private void updateProgress(int seq) {
        if (!downloading) {
            return;
        }
        progressCount++;
        if (listener != null) {
            listener.onProgress(progressCount, totalProgress, Resources.transferOffset, Resources.transferTotal);
        }
        // throttle to at most 9 requests per second
        if (seq > 0) {
            // For example, with pieces 9, 18 and 27 requested within the same second, each of
            // those calls sleeps one second on the calling thread.
            if (progressCount % 9 == 0) {
                if (System.currentTimeMillis() - lastProgressTime <= 1000L) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (Throwable tk) {
                        tk.printStackTrace();
                    }
                }
                lastProgressTime = System.currentTimeMillis();
            }
        } else {
            lastProgressTime = System.currentTimeMillis();
        }
    }

    void queueProfileImageChunk(int seq) {
        updateProgress(seq);
        Request pending = new Request((short) 94);
        retrySequence = seq + 1;
        pending.sequence = retrySequence;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendAudio(byte[] data, boolean direct) {
        if (!isReady()) {
            return;
        }
        startUpload(data, (short) 9, false, direct);
    }

    public void sendVideo(byte[] data, boolean direct) {
        if (!isReady()) {
            return;
        }
        startUpload(data, (short) 13, false, direct);
    }

    public void sendImageData(byte[] data, boolean direct) {
        if (!isReady()) {
            return;
        }
        startUpload(data, (short) 10, false, direct);
    }

    public void sendAudioEncrypted(byte[] data, boolean direct) {
        if (!isReady()) {
            return;
        }
        startUpload(data, (short) 9, true, direct);
    }

    public void sendVideoEncrypted(byte[] data, boolean direct) {
        if (!isReady()) {
            return;
        }
        startUpload(data, (short) 13, true, direct);
    }

    public void sendImageEncrypted(byte[] data, boolean direct) {
        if (!isReady()) {
            return;
        }
        startUpload(data, (short) 10, true, direct);
    }

    /**
     * A busy transfer prompts to keep or replace it, and a direct upload to a blocked target is
     * refused. After the transfer view is cleared, null data stops here. The phase 1 request
     * carries the chunk count in its sequence field.
     */
    private void startUpload(byte[] data, short mediaType, boolean encrypted, boolean direct) {
        if (Resources.transferActive) {
            GameEngine.hideDialog();

            String titles[] = { AppContext.getInstance().noText, AppContext.getInstance().yesText };
            Action actions[] = new Action[2];
            actions[0] = new KeepUploadAction(this);
            actions[1] = new ReplaceUploadAction(this, direct, data,
                    mediaType, encrypted);
            GameEngine.showDialog(
                    AppContext.getInstance().textTransferBusy, titles, actions, 1);
            return;
        }

        if (direct && isBlockedTarget()) {
            GameEngine.hideDialog();
            GameEngine.showMessage(AppContext.getInstance().textUploadBlocked);
            return;
        }

        GameEngine.clearTransferView();
        if (data == null) {
            return;
        }

        Resources.transferActive = true;
        uploading = true;

        Resources.uploadData = data;

        Resources.transferOffset = 0;
        Resources.transferTotal = data.length;
        uploadChunks = Resources.uploadData.length / CHUNK_SIZE;

        if (Resources.uploadData.length % CHUNK_SIZE > 0) {
            uploadChunks++;
        }
        if (uploadChunks <= 0) {
            uploadChunks = 1;
        }

        uploadSent = 0;

        Request pending = new Request((short) 113);
        pending.sequence = uploadChunks;
        pending.chunkPhase = 1;
        pending.mediaType = mediaType;
        pending.totalSize = data.length;
        if (direct) {
            pending.directFlag = 1;
        } else {
            pending.directFlag = 0;
        }

        pending.encrypted = encrypted;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * Every ninth chunk may sleep one second, as in updateProgress. seq is clamped to the chunk
     * range. For example, 10000 bytes at seq 2 give offset 8192 and the last 1808 bytes. Sending
     * the last chunk releases uploadData.
     */
    void sendUploadChunk(int seq) {
        if (!uploading) {
            return;
        }

        long t = System.currentTimeMillis();
        if (seq > 0) {
            if (seq % 9 == 0) {
                if (t - lastChunkTime <= 1000L) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (Throwable throwable) {
                    }
                }
                lastChunkTime = System.currentTimeMillis();
            }
        } else {
            lastChunkTime = System.currentTimeMillis();
        }

        if (seq >= uploadChunks) {
            seq = uploadChunks - 1;
        } else if (seq < 0) {
            seq = 0;
        }

        Request cr = new Request((short) 113);
        cr.sequence = seq;
        cr.chunkPhase = 2;
        Resources.transferOffset = seq * CHUNK_SIZE;

        if (seq >= uploadChunks - 1) {
            cr.setData(Resources.uploadData, Resources.transferOffset, Resources.uploadData.length
                    - Resources.transferOffset);
            Resources.uploadData = null;
        } else {
            cr.setData(Resources.uploadData, Resources.transferOffset, CHUNK_SIZE);
        }

        pendingRequests.addElement(cr);
        uploadSent++;
        if (listener != null) {
            listener.onProgress(uploadSent, uploadChunks, Resources.transferOffset, Resources.transferTotal);
        }
        notifyWorker(true);
    }

    /**
     * Compares with each blocked address, ignoring case, and returns on the first match.
     */
    private boolean isBlockedTarget() {
        if (blockedItems == null || Resources.uploadTarget == null) {
            return false;
        }
        int j = blockedItems.size();
        for (int i = 0; i < j; i++) {
            if (!((String) blockedItems.get(i)).toLowerCase().equals(
                    Resources.uploadTarget.toLowerCase())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Duplicates are allowed. At 50 entries the oldest is removed before the new one is added.
     */
    void rememberRecent(String address) {
        if (address == null) {
            return;
        }
        if (blockedItems == null) {
            return;
        }
        if (blockedItems.size() >= 50) {
            blockedItems.removeAt(0);
        }
        blockedItems.add(address);
    }

    public void clearUpload() {
        Resources.transferActive = false;
        uploading = false;
        Resources.uploadData = null;
        Resources.transferOffset = 0;
        Resources.transferTotal = 0;
        Resources.uploadTarget = null;
    }

    public void clearDownload() {
        Resources.transferActive = false;
        downloading = false;
        Resources.downloadData = null;
        Resources.transferOffset = 0;
        Resources.transferTotal = 0;
    }

    /**
     * Clears both the upload and download progress, but leaves the transferActive, uploading and
     * downloading flags as they are.
     */
    void resetTransfer() {
        Resources.uploadData = null;
        uploadChunks = 0;
        uploadSent = 0;
        totalProgress = 0;
        progressCount = 0;
        Resources.downloadData = null;
        Resources.transferOffset = 0;
        Resources.transferTotal = 0;
    }

    public void sendCallRequest(long callId, int callState) {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 23);
        pending.callId = callId;
        pending.callState = callState;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendHangup() {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 67);
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * Unless hold is set, a history entry is pushed, with the oldest removed at 30. A positive
     * numResults attaches the current page id to both the entry and the request; otherwise 0 makes
     * case 103 leave the page out.
     */
    public void sendNavigate(String category, int numResults, boolean hold) {
        if (!isReady()) {
            return;
        }

        HistoryEntry historyItem;
        historyItem = new HistoryEntry();
        historyItem.category = category;
        historyItem.pageId = 0L;

        if (!hold) {
            if (recentSearches.size() >= 30) {
                recentSearches.removeAt(0);
            }
            recentSearches.add(historyItem);
        }

        Request cr = new Request((short) 103);
        cr.target = category;
        if (numResults > 0) {
            historyItem.pageId = Resources.currentPageId;
            cr.pageId = Resources.currentPageId;
        }

        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendNavigateIndex(int numResults, boolean async) {
        sendNavigate(null, numResults, async);
    }

    private void sendQuery(String text, short numSections, String id) {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 104);
        pending.target = text;
        pending.queryType = numSections;
        pending.text = id;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendQueryWithType(String id, String source) {
        sendQuery(id, (short) 1, source);
    }

    /**
     * The listener hears about the query even when isReady has dropped it.
     */
    public void sendQueryDefault(String text) {
        sendQuery(text, (short) 0, null);
        if (listener != null) {
            listener.onQuerySent(text, (short) 0);
        }
    }

    public void sendRemove(String id) {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 105);
        pending.target = id;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * While push is active in mode 2, the same text is also queued as a push status 21.
     */
    public void sendUpdateInfo(String info, String filter) {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 106);
        pending.text = info;
        pending.mediaKey = filter;
        pendingRequests.addElement(pending);
        if (pushActive && GameEngine.pushMode == 2) {
            pending = new Request((short) 21);
            pending.protocolFlag = 0;
            pending.statusMessage = info;
            pending.flag = 1;
            pendingRequests.addElement(pending);

        }
        notifyWorker(true);
    }

    public void sendTimestamp(long pageId) {
        if (!isReady()) {
            return;
        }

        Request cr = new Request((short) 111);
        cr.pageId = pageId;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendUpdateInfoWithTime(String info, long pageId) {
        if (!isReady()) {
            return;
        }

        Request cr = new Request((short) 106);
        cr.text = info;
        cr.pageId = pageId;
        pendingRequests.addElement(cr);
        if (pushActive && GameEngine.pushMode == 2) {
            Request cr2 = new Request((short) 21);
            cr2.protocolFlag = 0;
            cr2.statusMessage = info;
            cr2.flag = 1;
            pendingRequests.addElement(cr2);
        }
        notifyWorker(true);
    }

    /**
     * options holds two bytes: the low byte of option, then 1. For example, option 300 gives bytes
     * 44 and 1. sendOption2 to sendOption7 differ only in the second byte.
     */
    public void sendOption1(String user, short option) {
        if (!isReady()) {
            return;
        }

        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(1);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendOption2(String user, short option) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(2);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendOption3(String user, short option) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(3);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendOption4(String user, short option) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(4);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendOption5(String user, short option) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(5);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendOption6(String user, short option) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(6);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendOption7(String user, short option) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        b.write(7);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * With a floor the bytes are option, 8, floor[0], floor[1], ceiling[0], ceiling[1], each bound
     * encoded by Codec.encodeShort. Without a floor they are option, 9 and the two ceiling values.
     * ceiling must hold at least two values.
     */
    public void sendOptionRange(String user, short option, int[] floor, int[] ceiling) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 109);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        cr.target = user;
        b.write(option);
        byte[] x = null;
        if (floor != null) {
            b.write(8);
            x = Codec.encodeShort((short) floor[0]);
            b.write(x, 0, x.length);
            x = Codec.encodeShort((short) floor[1]);
            b.write(x, 0, x.length);
        } else {
            b.write(9);
        }
        x = Codec.encodeShort((short) ceiling[0]);
        b.write(x, 0, x.length);
        x = Codec.encodeShort((short) ceiling[1]);
        b.write(x, 0, x.length);
        cr.options = b.toByteArray();
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * Sends the pending status as a push 21 only in push mode 2 and only when there is text.
     */
    void sendPendingNote() {
        if (GameEngine.pushMode != 2) {
            return;
        }
        if (GameEngine.pendingStatus == null || GameEngine.pendingStatus.length() <= 0) {
            return;
        }
        Request pending = new Request((short) 21);
        pending.protocolFlag = 0;
        pending.statusMessage = GameEngine.pendingStatus;
        pending.flag = 1;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * With more than one entry, the current one is popped and the previous one is requested again
     * with its page id. With one or none, the root (null, 0) is requested and the history is left
     * as it is.
     */
    public void goBack() {
        if (recentSearches.size() > 1) {
            recentSearches.removeAt(recentSearches.size() - 1);
            HistoryEntry h = (HistoryEntry) recentSearches
                    .last();
            sendNavigateWithTime(h.category, h.pageId);
        } else {
            sendNavigateWithTime(null, 0L);
        }
    }

    private void sendNavigateWithTime(String category, long pageId) {
        if (!isReady()) {
            return;
        }

        Request pending = new Request((short) 103);
        pending.target = category;
        pending.pageId = pageId;

        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void clearSearch() {
        sendSearchStart(null);
    }

    public void sendSearchStart(String page) {
        if (!isReady()) {
            return;
        }
        Resources.searchResult = null;
        Resources.searchPage = page;
        Request pending = new Request((short) 116);
        pending.searchPage = page;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    /**
     * Setting the timestamp to 0 makes the next showCachedResult treat that page as expired and
     * remove it. Only the first entry with an equal key, or both keys null, is touched.
     */
    public void clearBookmarkItem(String key) {

        try {
            if (Resources.bookmarkCache == null) {
                return;
            }
            for (int i = 0; i < Resources.bookmarkCache.size(); i++) {
                CachedPage page =
                        (CachedPage) Resources.bookmarkCache.get(i);
                if (key != null && page.getKey() != null && key.equals(page.getKey())) {
                    page.setTimestamp(0L);
                    return;
                }
                if (key == null && page.getKey() == null) {
                    page.setTimestamp(0L);
                    return;
                }
            }
        }
        catch (Throwable e) {

        }

    }

    // pages cached for less than 20 minutes are shown without asking the server
    private boolean showCachedResult(String key) {
        // A fresh hit is moved to the end of the cache and shown by its kind: 0 as a page, 1 as a
        // list, anything else as bookmarks. An entry cached at time t stays fresh until t +
        // 1200000 ms. Expired entries found along the way are removed.
        try {
            if (Resources.bookmarkCache == null) {
                return false;
            }

            for (int i = 0; i < Resources.bookmarkCache.size(); i++) {

                CachedPage page = (CachedPage) Resources.bookmarkCache.get(i);
                if (key != null && page.getKey() != null && key.equals(page.getKey())) {

                    if (page.getTimestamp() + 1200000L < System.currentTimeMillis()) {
                        Resources.bookmarkCache.removeAt(i);
                    } else {
                        Resources.bookmarkCache.removeAt(i);
                        Resources.bookmarkCache.add(page);

                        if (listener != null) {
                            switch (page.getKind()) {
                                case 0:
                                    listener.showPage(page.getTitle(), page.getContent());
                                    return true;

                                case 1:
                                    listener.showList(page.getTitle(), page.getContent());
                                    return true;

                                default:
                                    listener.showBookmarks(page.getTitle(), page.getContent());
                                    return true;
                            }
                        }
                    }

                } else if (key == null && page.getKey() == null) {

                    if (page.getTimestamp() + 1200000L < System.currentTimeMillis()) {
                        Resources.bookmarkCache.removeAt(i);
                    } else {
                        Resources.bookmarkCache.removeAt(i);
                        Resources.bookmarkCache.add(page);

                        if (listener != null) {
                            switch (page.getKind()) {
                                case 0:
                                    listener.showPage(page.getTitle(), page.getContent());
                                    return true;

                                case 1:
                                    listener.showList(page.getTitle(), page.getContent());
                                    return true;

                                default:
                                    listener.showBookmarks(page.getTitle(), page.getContent());
                                    return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
        catch (Throwable e) {
        }

        return false;
    }

    /**
     * Only the key "bookmark" is served from settings. It is cached as kind 2 under
     * Resources.searchPage (which sendSearchStart has just set), with the oldest entry removed at
     * 5. Without a listener the page is cached and false is returned, so the request is still
     * sent.
     */
    private boolean cacheBookmark(String key) {

        try {
            if (key == null) {

                return false;
            }

            if (!key.equals("bookmark")) {

                return false;
            }

            CachedPage bookmark = SettingsStore.getInstance().getBookmarkPage();
            if (Resources.bookmarkCache == null) {
                Resources.bookmarkCache = new BoundedList(5);
            }

            if (Resources.bookmarkCache.size() >= 5) {
                Resources.bookmarkCache.removeAt(0);
            }

            CachedPage current = new CachedPage();
            current.setKind((byte) 2);
            current.setTitle(bookmark.getTitle());
            current.setContent(bookmark.getContent());
            current.setKey(Resources.searchPage);
            current.setTimestamp(System.currentTimeMillis());

            Resources.bookmarkCache.add(current);

            if (listener == null) {
                return false;
            }

            listener.showBookmarks(bookmark.getTitle(), bookmark.getContent());

            return true;

        }
        catch (Throwable e) {

        }

        return false;
    }

    public void sendBlock(String jid) {
        if (canBlock(jid)) {
            Request cr = new Request((short) 121);
            cr.mediaKey = jid;
            cr.mode = 0;
            pendingRequests.addElement(cr);
            notifyWorker(true);
        }
    }

    public void sendUnblock(String jid) {
        if (canBlock(jid)) {
            Request cr = new Request((short) 121);
            cr.mediaKey = jid;
            cr.mode = 1;
            pendingRequests.addElement(cr);
            notifyWorker(true);
        }
    }

    /**
     * Returns true for every jid, so sendBlock and sendUnblock always queue their request.
     */
    private boolean canBlock(String jid) {
        return true;
    }

    public void sendContactStatus(String address) {
        Request cr = new Request((short) 122);
        cr.statusKind = 0;
        cr.target = address;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendMediaStatus(String msg) {
        Request cr = new Request((short) 122);
        cr.statusKind = 1;
        cr.mediaKey = msg;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendDetailStatus(String address, String text) {
        Request cr = new Request((short) 122);
        cr.statusKind = 2;
        cr.target = address;
        cr.statusMessage = text;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendClearHistory() {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 37);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendCallResponse(long callId, int callState) {
        if (!isReady()) {
            return;
        }
        Request cr = new Request((short) 40);
        cr.callId = callId;
        cr.callState = callState;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendSearchById(long id) {
        prepareSearch(id);

        Request pending = new Request((short) 93);
        pending.itemId = id;
        pendingRequests.addElement(pending);

        notifyWorker(true);
    }

    /**
     * Same reset as beginRequest, but the download is keyed by the given id and has no name.
     */
    private void prepareSearch(long id) {
        GameEngine.clearTransferView();
        if (!isReady()) {
            return;
        }
        Resources.downloadPaused = false;
        Resources.downloadAborted = false;
        Resources.downloadFinished = false;
        Resources.transferActive = true;
        Resources.downloadData = null;
        Resources.downloadId = id;
        Resources.downloadName = null;
        Resources.transferOffset = 0;
        Resources.transferTotal = 0;
        progressCount = 0;
        downloading = true;
        retrySequence = 0;
        if (listener != null) {
            listener.onProgress(progressCount, PROGRESS_STEPS, Resources.transferOffset, Resources.transferTotal);
        }
    }

    void queueSearchChunk(int seq) {
        updateProgress(seq);
        Request pending = new Request((short) 93);
        retrySequence = seq + 1;
        pending.sequence = retrySequence;
        pendingRequests.addElement(pending);
        notifyWorker(true);
    }

    public void sendLookupById(long id) {
        sendLookupRecord(null, id);
    }

    public void sendLookupWithId(String target, long id) {
        sendLookupRecord(target, id);
    }

    private void sendLookupRecord(String target, long id) {
        Request cr = new Request((short) 46);
        cr.target = target;
        cr.itemId = id;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendCredit(long id) {
        Request cr = new Request((short) 43);
        cr.itemId = id;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendCancel() {
        Request cr = new Request((short) 47);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * A null id array does nothing. Otherwise the user's own cached data and the current selection
     * are cleared before the 45 is queued.
     */
    public void sendSelectIds(long ids[], byte enabled[]) {
        if (ids == null) {
            return;
        }
        ResourceLoader.getInstance().clearCache(userName);
        GameEngine.clearSelection();
        Request cr = new Request((short) 45);
        cr.itemIds = ids;
        cr.enabledFlags = enabled;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void showDialog(String content) {
        Action actions[] = new Action[2];
        actions[0] = new ConfirmCostAction(this, content);
        actions[1] = GameEngine.cancelAction;
        String titles[] = new String[2];
        titles[0] = AppContext.getInstance().yesText;
        titles[1] = AppContext.getInstance().noText;
        String content_value = (new StringBuffer()).append(AppContext.getInstance().textCostPrompt)
                .append(" ").append("5,000")
                .append(" ").append(" Ken").toString();
        GameEngine.showDialog(content_value, titles, actions, 1);
    }

    /**
     * The password is encrypted with the current sessionKey, and the request is queued without a
     * READY check.
     */
    public void sendFileRecord(String user, String password, long amount) {
        byte[] key = Crypto.encrypt(sessionKey, password);
        Request cr = new Request((short) 123);
        cr.target = user;
        cr.amount = amount;
        cr.passwordKey = key;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendAck() {
        Request cr = new Request((short) 8);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendPoll() {
        Request cr = new Request((short) 68);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * Keeps the request so that resendPresence can queue the same object again later.
     */
    public void setPresence(String text, boolean urgent) {
        presence = new Request((short) 69);
        presence.presenceText = text;
        presence.urgent = urgent;
        pendingRequests.addElement(presence);
        notifyWorker(true);
    }

    public void resendPresence() {
        if (presence != null) {
            pendingRequests.addElement(presence);
            notifyWorker(true);
        }
    }

    /**
     * A null code does nothing. The code is stored for sendCodeConfirm and sent encrypted.
     */
    public void sendCodeRequest(String user, String code) {
        if (code == null) {
            return;
        }
        secondaryKey = code;
        Request cr = new Request((short) 72);
        cr.passwordKey = Crypto.encrypt(sessionKey, secondaryKey);
        cr.target = user;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void enableFlag(String value) {
        sendFlagChange(value, true);
    }

    public void disableFlag(String value) {
        sendFlagChange(value, false);
    }

    private void sendFlagChange(String value, boolean enable) {
        Request cr = new Request((short) 73);
        cr.enable = enable;
        cr.target = value;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void sendCodeConfirm(String code) {
        Request cr = new Request((short) 74);
        cr.target = code;
        cr.passwordKey = Crypto.encrypt(sessionKey, secondaryKey);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    public void setLastSyncId(long id) {
        lastSyncId = id;
    }

    public void sendRefresh() {
        Request cr = new Request((short) 124);
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * contentCount travels in the request's sequence field and goes out as field 205.
     */
    public void sendSubscribeChange(String target, int contentCount, short statusFlags) {
        Request cr = new Request((short) 125);
        cr.target = target;
        cr.sequence = contentCount;
        cr.statusFlags = statusFlags;
        pendingRequests.addElement(cr);
        notifyWorker(true);
    }

    /**
     * Sent as field 52 in the 96 handshake and in the 151 reconnect packet.
     */
    private static final String VERSION = "3.16";

    /**
     * Upload chunk size in bytes. startUpload divides by it to count the chunks, and
     * sendUploadChunk multiplies by it to find each offset.
     */
    private static final int CHUNK_SIZE = 4096;

    /**
     * The total reported in the first progress call of a download, before updateProgress switches
     * to totalProgress.
     */
    private static final int PROGRESS_STEPS = 50;

    // worker thread states
    private static final int IDLE = 0;

    private static final int CONNECTING = 1;

    private static final int SWITCHING_HOST = 3;

    private static final int READY = 4;

    private static final int CLOSED = 5;

    private static final int AUTHENTICATING = 6;

}
