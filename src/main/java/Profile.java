import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The player slots, kept in the record store "profiles": the active slot, then one name a slot
 * ("" for an empty one).
 */
public final class Profile {

    private static final String STORE = "profiles";

    /** The slot names; an empty slot holds null, or text 188 once listed for the chooser. */
    public static String[] names = new String[3];
    public static int[] slots = {0, 1, 2};
    public static int current;
    public static int active = -1;

    public static boolean[] profileFlags = new boolean[3];
    public static int profileIndex;
    public static int slotIndex;
    public static boolean[] slotLocked = new boolean[3];
    public static int selectedSlot;
    public static Screen screenProfile;

    /** The record as save() made it, written by commit(). */
    private static byte[] record;

    public static void load() {
        // Slots without a name in a short record stay null; the exception ends the read.
        names = new String[slots.length];
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas2.readRecord(STORE)));
            active = in.readInt();
            for (int i = 0; i < names.length; i++) {
                String name = in.readUTF();
                // An empty slot is stored as "" and read back as null.
                names[i] = name.length() > 0 ? name : null;
            }
            in.close();
        } catch (Exception e) {
            // no record yet: every slot is empty
        }
        // active stays -1 until a slot is chosen, and the chooser then starts on slot 0.
        current = active < 0 ? 0 : active;
    }

    /** Lists the names for the chooser, an empty slot shown with text 188. */
    public static void loadNames() {
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                names[i] = GameCanvas2.texts[188];
            }
        }
    }

    public static void refreshList() {
        loadNames();
    }

    public static void refresh() {
        refreshList();
    }

    public static boolean exists(String name) {
        for (int i = 0; i < names.length; i++) {
            // Null names are skipped, but name itself must not be null.
            if (name.equals(names[i])) {
                return true;
            }
        }
        return false;
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(active);
            for (int i = 0; i < names.length; i++) {
                // The text 188 placeholder is written back as "", so it never reaches the store.
                out.writeUTF(names[i] == null || names[i].equals(GameCanvas2.texts[188]) ? "" : names[i]);
            }
            out.close();
            // record changes only on success; commit writes whatever save built last.
            record = bytes.toByteArray();
        } catch (Exception e) {
        }
    }

    public static void commit() {
        try {
            // The whole store is replaced, not updated record by record.
            GameCanvas2.replaceRecordStore(STORE, record);
        } catch (Exception e) {
        }
    }

    public static Sprite getSprite(int n) {
        return GameCanvas2.hudSprites == null ? null : GameCanvas2.hudSprites[n];
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        Portraits.drawFrame(g, x, y, width, height);
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean filled) {
        if (filled) {
            // The area is filled black first, so the frame is drawn over it.
            g.setColor(0);
            g.fillRect(x, y, width, height);
        }
        drawFrame(g, x, y, width, height);
    }
}
