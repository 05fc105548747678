/*
 * Drives a GameMIDlet inside MicroEmulator without a window, so tests can press keys and read the
 * game's private state. init builds the emulator once. start then launches a fresh MIDlet and
 * returns its GameScreen, where press sends keys and get, set, getInt and is reach fields by
 * reflection. await polls a condition, and the scene, continue and quit helpers are built from
 * these. save and saved write and read the record in the "store" record store, so a test can seed
 * or check the game's save.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs GameMIDlet in MicroEmulator with no window, as org.microemu.app.Headless does, with the
 * record stores in memory, and reads the game's fields for the tests.
 */
final class Emulator {
    /**
     * Built once by init and kept for every later test in the same JVM; null means the emulator is
     * not yet set up.
     */
    private static Common common;

    /**
     * Synchronized so two callers cannot build two emulators. The context hands MicroEmulator
     * headless parts and loads resources through the running MIDlet's class.
     */
    static synchronized void init() {
        if (common != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        // "--rms memory" is what makes the cast to MemoryRecordStoreManager in clearRecordStores
        // hold; the device is 240 by 320, the size textIn and the tests paint at.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    static void clearRecordStores() {
        // Dropping every store before start gives a test a game with no save, or lets the test
        // write its own save first.
        init();
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
    }

    /** Starts a new GameMIDlet and waits until its screen is shown. */
    static GameScreen start() throws Exception {
        init();
        // Clears any MIDlet context left on this thread by an earlier start before the new
        // GameMIDlet is built.
        MIDletBridge.setThreadMIDletContext(null);
        GameMIDlet midlet = new GameMIDlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Display display = Display.getDisplay(midlet);
        // Polls every 10 ms for at most 500 tries, about 5 s. If nothing is shown by then, the
        // method returns null.
        for (int i = 0; i < 500 && display.getCurrent() == null; i++) {
            Thread.sleep(10);
        }
        return (GameScreen) display.getCurrent();
    }

    static Object get(Object screen, String name) throws Exception {
        // Only fields declared in GameScreen itself are found, private ones included; an inherited
        // field raises NoSuchFieldException.
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    static void set(Object screen, String name, Object value) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(screen, value);
    }

    static int getInt(Object screen, String name) throws Exception {
        // Going through Number lets byte, short and int fields all be read as int.
        return ((Number) get(screen, name)).intValue();
    }

    static boolean is(Object screen, String name) throws Exception {
        return ((Boolean) get(screen, name)).booleanValue();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to two minutes for the condition; returns whether it came. */
    static boolean await(Condition condition) throws Exception {
        // The condition is tested before the deadline, so one that already holds returns true at
        // once. Otherwise it is retried every 5 ms for up to 120000 ms.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    private static void check(boolean reached, String what) {
        if (!reached) {
            throw new AssertionError(what + " not reached");
        }
    }

    /** Presses 5 on each line of the running scene until it ends; returns the lines shown. */
    static int playScene(final GameScreen screen) throws Exception {
        int lines = 0;
        // Each round waits until a line is shown or the scene has ended, and presses 5 only on a
        // shown line, so the count is the rounds that found text.
        while (!is(screen, "sceneDone")) {
            check(await(() -> is(screen, "textShown") || is(screen, "sceneDone")), "scene line");
            if (is(screen, "textShown")) {
                press(screen, 53);
                lines++;
            }
        }
        return lines;
    }

    /** Paints the screen; whether anything but black lies in the 16 rows from top, x 5..204. */
    static boolean textIn(GameScreen screen, int top) {
        Image image = Image.createImage(240, 320);
        screen.paint(image.getGraphics());
        int[] band = new int[200 * 16];
        // Copies a 200 by 16 band starting at x 5, y top, with scan length 200. Masking off the
        // alpha byte makes any non-black colour count as text.
        image.getRGB(band, 0, 200, 5, top, 200, 16);
        for (int rgb : band) {
            if ((rgb & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** Writes a save record in the layout of GameScreen.saveGame. */
    static void save(int score, int stage, int lives, boolean sound) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The order must match what the game reads: score, a zero int, stage, lives, five int and
        // UTF pairs, two booleans with the sound flag second, then an int 1.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(score);
        out.writeInt(0);
        out.writeInt(stage);
        out.writeInt(lives);
        for (int i = 0; i < 5; i++) {
            out.writeInt(0);
            out.writeUTF("AAA");
        }
        out.writeBoolean(true);
        out.writeBoolean(sound);
        out.writeInt(1);
        byte[] data = bytes.toByteArray();
        RecordStore store = RecordStore.openRecordStore("store", true);
        // A fresh store's first record gets id 1, so later calls overwrite that same record, which
        // saved reads.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** The saved stage and sound flag: {stage, sound ? 1 : 0}. */
    static int[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("store", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Skips the fields around stage and the sound flag, in the order save writes them.
        in.readInt();
        in.readInt();
        int stage = in.readInt();
        in.readInt();
        for (int i = 0; i < 5; i++) {
            in.readInt();
            in.readUTF();
        }
        in.readBoolean();
        return new int[] {stage, in.readBoolean() ? 1 : 0};
    }

    /** Starts the game with a save at the given stage and chooses Continue in the menu. */
    static GameScreen continueAt(int stage) throws Exception {
        clearRecordStores();
        GameScreen screen = start();
        continueAt(screen, stage);
        return screen;
    }

    /** From the menu, or from play through the pause menu's quit, continues a save at the stage. */
    static void continueAt(final GameScreen screen, int stage) throws Exception {
        // The save has 3 lives and sound on, so the continued game starts with sound enabled.
        save(0, stage, 3, true);
        if (is(screen, "playing")) {
            quit(screen);
        }
        check(await(() -> getInt(screen, "gameState") == 1), "main menu");
        set(screen, "menuIndex", 1);
        press(screen, -6);
        check(await(() -> is(screen, "playing") && getInt(screen, "stage") == stage), "stage loaded");
    }

    /** From play, opens the pause menu and chooses quit. */
    static void quit(final GameScreen screen) throws Exception {
        press(screen, -6);
        check(await(() -> is(screen, "paused")), "pause menu");
        // 52 moves the pause menu's cursor to Quit, and the left soft key chooses it.
        press(screen, 52, -6);
    }

    static void press(GameScreen screen, int... keys) throws Exception {
        // Each key is held 30 ms and then released for 30 ms, so the game can see the press and
        // the release before the next key.
        for (int key : keys) {
            screen.keyPressed(key);
            Thread.sleep(30);
            screen.keyReleased(key);
            Thread.sleep(30);
        }
    }
}
