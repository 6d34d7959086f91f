import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Persists and checks the unlock state.
 *
 * Flow
 * ----
 * 1. {@link #load(String)} stores the server URL and reads the last known
 *    state from the record store.
 * 2. {@link #checkServer()} asks the server over GET and, on a numeric
 *    answer, records the new unlock level and calls {@link #save()}.
 * 3. {@link #unlock()} marks the content as unlocked and persists it.
 *
 * States
 * ------
 *   STATE_IDLE     — no answer received yet
 *   STATE_VALID    — server answered with a level from 1 to 3
 *   STATE_ERROR    — connection failure or empty answer
 *   STATE_EXPIRED  — server answered 0
 */
public final class UnlockStatus {

    // -------------------------------------------------------------------------
    // Static state
    // -------------------------------------------------------------------------

    /** The URL string passed in by the caller. */
    private static String serverUrl;

    /** Buffer that accumulates the bytes read from the server response. */
    private static StringBuffer response;

    // -------------------------------------------------------------------------
    // Public fields
    // -------------------------------------------------------------------------

    /** Current state: one of the STATE_* constants below. */
    public static int status;

    /** Default idle state — no answer yet. */
    public static int STATE_IDLE = 1;

    /** Server answered with a valid level. */
    public static int STATE_VALID = 2;

    /** Connection failure or empty answer. */
    private static int STATE_ERROR = 3;

    /** Server answered 0. */
    public static int STATE_EXPIRED = 4;

    /** Unlock flag, read from and written to the record store. */
    public static boolean unlocked;

    // -------------------------------------------------------------------------
    // Entry points
    // -------------------------------------------------------------------------

    /**
     * Initialise state from the persistent store.
     *
     * @param url URL of the server used by {@link #checkServer()}
     */
    public static void load(String url) {
        // Defaults are set first, so a missing or unreadable record leaves the flag false and the
        // status idle; unlockLevel keeps its previous value if reading fails before it.
        unlocked   = false;
        serverUrl  = url;
        status     = STATE_IDLE;

        try {
            // Read the record "glu-micro-transaction" from the record store
            byte[] raw = GameCanvas2.readRecord("glu-micro-transaction");

            // A null record makes this constructor throw, which lands in the catch below.
            ByteArrayInputStream   bys = new ByteArrayInputStream(raw);
            DataInputStream        dis = new DataInputStream(bys);

            // Layout: [unlocked (boolean)] [unlockLevel (byte)]
            unlocked                  = dis.readBoolean();
            GameEngine.unlockLevel    = dis.readByte();

            new StringBuffer()
                .append("unlockCheck ")
                .append(unlocked)
                .toString();

            dis.close();
            bys.close();
        } catch (Exception e) {
            // Record absent or corrupt — keep the defaults
        }
    }

    /**
     * Perform the server-side check.
     *
     * On HTTP 200 the response body is parsed as a single integer:
     *   - value > 0 and ≤ 3  → valid; unlockLevel = value + 1
     *   - value == 0         → expired
     * Any non-empty body is then persisted. An empty body, another
     * response code or any exception sets the error state.
     */
    public static void checkServer() {
        final int HTTP_OK = 200;

        HttpConnection conn = null;
        InputStream    in   = null;

        int code   = 0;
        // Both are reset on every call, so status reflects only this check.
        response   = null;
        status     = STATE_IDLE;

        try {
            conn = (HttpConnection) Connector.open(serverUrl);
            conn.setRequestMethod(HttpConnection.GET);

            conn.setRequestProperty(
                "User-Agent",
                "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

            code = conn.getResponseCode();

            if (code == HTTP_OK) {
                response = new StringBuffer();
                in = ((InputConnection) conn).openDataInputStream();

                int ch;
                // Each byte becomes one char, so only single-byte text, such as ASCII digits,
                // parses as expected.
                while ((ch = in.read()) != -1) {
                    response.append((char) ch);
                }

                System.out.println(response);

                if (response.length() > 0) {
                    // Whitespace or any non-digit, including a trailing newline, makes parseInt
                    // throw, and the check ends in the error state.
                    int result = Integer.parseInt(response.toString());

                    // For example, an answer of 1 stores level 2, and an answer of 3 stores level
                    // 4. Negative answers, or answers above 3, leave the status idle but are still
                    // saved.
                    if (result > 0 && result <= 3) {
                        status = STATE_VALID;
                        GameEngine.unlockLevel = result + 1;
                    } else if (result == 0) {
                        status = STATE_EXPIRED;
                    }

                    // Persist whatever we learned from this check
                    unlocked = false;
                    save();
                } else {
                    status = STATE_ERROR;
                }
            } else {
                System.out.println("Error in opening HTTP Connection. Error#" + code);
                status = STATE_ERROR;
            }

            if (in   != null) in.close();
            if (conn != null) conn.close();

        } catch (Exception e) {
            System.out.println("Failed " + e.getMessage());
            status = STATE_ERROR;
        }
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    /**
     * Write the current unlocked flag and level to persistent storage.
     *
     * Stored as one boolean followed by one byte.
     */
    private static void save() {
        final String RECORD_ID = "glu-micro-transaction";

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream      dos = new DataOutputStream(bos);

            dos.writeBoolean(unlocked);
            // Only the low 8 bits are stored; the levels 2 to 4 set by checkServer fit.
            dos.writeByte((byte) GameEngine.unlockLevel);

            // The record name must match the one read in load.
            GameCanvas2.replaceRecordStore(RECORD_ID, bos.toByteArray());

            dos.close();
            bos.close();
        } catch (Exception e) {
            // Persistence failure is non-fatal; status is still in memory
        }
    }

    // -------------------------------------------------------------------------
    // Full unlock
    // -------------------------------------------------------------------------

    /**
     * Mark the content as unlocked and persist the state.
     */
    public static void unlock() {
        unlocked = true;
        // The current unlockLevel is saved unchanged alongside the flag.
        save();
    }
}
