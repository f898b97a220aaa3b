/*
 * Boots the packed game JAR in a headless MicroEmulator at 240x320, passes through the emulator's
 * launcher where one shows, and keeps the running MIDlet in a static field. Tests then read and
 * write the game's fields and call its methods by reflection through dotted paths, feed key events
 * through the display, and paint the canvas into an image to check pixels. Standard output is teed
 * into a buffer so timeouts and tests can show what the game printed. start must run before
 * anything else, since every helper goes through midlet or the current display.
 */
package com.main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the packed MIDlet JAR headless in MicroEmulator, as a phone installs it, and reaches into it by reflection. */
final class Phone {
    /**
     * MIDP-style negative key codes for the emulator's display; number keys are sent as their
     * characters, such as '5'.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** everything the game printed since the phone started */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static Object midlet;

    /** starts the game from the phone's launcher and waits for the main menu */
    static Object start() {
        // The Tee is installed once, since start runs again after the game exits and a second Tee
        // would copy every write twice.
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
        // The JAR path comes from the midlet.jar system property; snapshot and teleport assume the
        // 240x320 size.
        Headless.main(new String[]{"--resizableDevice", "240", "320", System.getProperty("midlet.jar")});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 10000);
        return launch();
    }

    /** the first thing the game showed on the phone's display */
    static String firstShown;

    /** starts the game (with the launcher's Start, where it shows) and waits for the main menu */
    static Object launch() {
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getMIDletAccess() != null, 10000);
        Object launcher = MIDletBridge.getCurrentMIDlet();
        // Any other MIDlet here is the emulator's launcher list, whose Start command opens the
        // game.
        if (!launcher.getClass().getName().equals("com.main.Midlet")) {
            // the launcher's Start command, which its soft key gives
            call(launcher, "commandAction", get(launcher.getClass(), "CMD_LAUNCH"), get(launcher, "menuList"));
        }
        waitFor(() -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.main.Midlet")
                && display().getCurrent() != null, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Taken before waiting for the canvas, so it records the splash that MenuTest expects
        // first.
        firstShown = display().getCurrent().getClass().getSimpleName();
        waitFor(() -> display().getCurrent() == get(midlet, "canvas"), 10000);
        waitForScreen("MenuScreen", 5000);
        return midlet;
    }

    /** chooses a main menu item with the right key and 5, as the player does */
    static void choose(int item) {
        waitForScreen("MenuScreen", 5000);
        // At most six RIGHT presses: over the six menu items one of them must reach item, else the
        // menu is stuck.
        for (int presses = 0; integer(screen(), "selectedItem") != item; presses++) {
            assertTrue("the menu does not step", presses < 6);
            press(RIGHT);
        }
        press(FIRE);
    }

    /** from wherever the game is, back to the main menu, then a new game, and waits for stage 1 */
    static void newGame() {
        toMenu();
        choose(0);
        waitForScreen("MainScene", 10000);
        sleep(200);
    }

    static void toMenu() {
        if (!screenName().equals("MenuScreen")) {
            // gameState 2 is set before showMenu, as the game-over screen does on its way to the
            // menu.
            setGlobal("gameState", 2);
            call(midlet, "showMenu");
        }
        waitForScreen("MenuScreen", 5000);
    }

    /** puts an enemy on a tile of the stage, where EnemyManager keeps it */
    static void place(Object enemy, int tileX, int tileY) {
        set(enemy, "pixelX", tileX << 4);
        set(enemy, "pixelY", tileY << 4);
        set(enemy, "tileX", tileX);
        set(enemy, "tileY", tileY);
    }

    /** stops the game loop, so that a test steps the game itself */
    static void pause() {
        Object canvas = get(midlet, "canvas");
        set(canvas, "running", false);
        Thread loop = (Thread) get(canvas, "thread");
        try {
            // The join gives up after five seconds without failing, so a loop still inside a frame
            // may outlive the call.
            loop.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** starts the game loop again */
    static void resume() {
        Object canvas = get(midlet, "canvas");
        set(canvas, "running", true);
        // A fresh Thread is needed because a finished one cannot be started again.
        Thread loop = new Thread((Runnable) canvas);
        set(canvas, "thread", loop);
        loop.start();
    }

    /** one turn of the game loop: paint, then update, as GameCanvas.run does */
    static int[] step() {
        // Painting first and updating after keeps the order of a loop turn; frameCounter is bumped
        // by hand since the loop is not running.
        int[] rgb = snapshot();
        call(screen(), "update");
        Object canvas = get(midlet, "canvas");
        set(canvas, "frameCounter", integer(canvas, "frameCounter") + 1);
        return rgb;
    }

    /** puts the player on a tile of the stage, the map scrolled to it as at a stage's start */
    static void teleport(int tileX, int tileY) {
        Object map = get(midlet, "worldMap");
        // map.tiles[0] is indexed by column and each column by row, so these two lengths give the
        // map's size.
        int columns = ((Object[]) get(map, "map.tiles.0")).length;
        int rows = ((int[]) get(map, "map.tiles.0.0")).length;
        // Centres the tile where the map allows: tileX 5 gives min(0, 120 - 80) = 0, the left
        // edge; tileX 20 on a 40-column map gives -200, above the limit -(39 * 16 - 240) = -384,
        // and the hero lands at -200 + 320 + 8 = 128.
        int scrollX = Math.max(Math.min(0, 120 - (tileX << 4)), -((columns - 1) * 16 - 240));
        int scrollY = Math.max(Math.min(0, 121 - (tileY << 4)), -((rows - 1) * 16 - 243));
        set(map, "scrollX", scrollX);
        set(map, "scrollY", scrollY);
        set(midlet, "hero.posX", scrollX + (tileX << 4) + 8);
        set(midlet, "hero.posY", scrollY + (tileY << 4) + 8);
        set(midlet, "hero.tileX", tileX);
        set(midlet, "hero.tileY", tileY);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
        // The pause gives the game's loop time to react before the next check.
        sleep(120);
    }

    static void hold(int key, long millis) {
        DisplayAccess display = display();
        display.keyPressed(key);
        sleep(millis);
        display.keyReleased(key);
        sleep(80);
    }

    static Class<?> gameClass(String name) {
        try {
            // Loading through the MIDlet's class loader reaches the class as the running game
            // loaded it, with its static fields.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** a field of the game, by a dotted path from an object or from a class of the game */
    static Object get(Object from, String path) {
        Object value = from;
        // Each segment is a field name, or an index when the value so far is an array:
        // "enemies.enemies.0" is the first enemy.
        for (String name : path.split("\\.")) {
            value = field(value, name).get0();
        }
        return value;
    }

    static void set(Object from, String path, Object value) {
        int dot = path.lastIndexOf('.');
        // Without a dot lastIndexOf gives -1, so the owner is from and the whole path is the field
        // name.
        Object owner = dot < 0 ? from : get(from, path.substring(0, dot));
        field(owner, path.substring(dot + 1)).set0(value);
    }

    static int integer(Object from, String path) {
        return ((Number) get(from, path)).intValue();
    }

    static Object globals(String name) {
        return get(gameClass("unnamed.Globals"), name);
    }

    static int global(String name) {
        return ((Number) globals(name)).intValue();
    }

    static void setGlobal(String name, Object value) {
        set(gameClass("unnamed.Globals"), name, value);
    }

    /** the screen the game canvas shows now */
    static Object screen() {
        return get(midlet, "canvas.screen");
    }

    static String screenName() {
        return screen().getClass().getSimpleName();
    }

    static void waitForScreen(String name, long millis) {
        waitFor(() -> screenName().equals(name), millis);
    }

    static Object call(Object target, String name, Object... args) {
        // A Class target means a static method, invoked with a null receiver; superclasses are
        // searched for inherited private methods. A method that throws surfaces as an
        // AssertionError wrapping the InvocationTargetException.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** what the game canvas draws now, as RGB pixels of 240x320 */
    static int[] snapshot() {
        Image image = Image.createImage(240, 320);
        Object canvas = get(midlet, "canvas");
        // The canvas's monitor is held while painting, and the image's ARGB pixels are then read
        // row by row.
        synchronized (canvas) {
            call(canvas, "paint", image.getGraphics());
        }
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static int pixel(int[] rgb, int x, int y) {
        // Row-major with 240 per row, and the mask drops alpha: pixel (120, 100) is element 24120.
        return rgb[y * 240 + x] & 0xFFFFFF;
    }

    static String output() {
        return new String(printed.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms; on timeout the error carries all the game's output.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the game printed:\n" + output());
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Accessor field(Object owner, String name) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Object target = owner instanceof Class ? null : owner;
        // Arrays are checked first: their element name is a decimal index, read with
        // java.lang.reflect.Array.
        if (owner.getClass().isArray()) {
            return new Accessor(null, owner, Integer.parseInt(name));
        }
        // Walks up superclasses since getDeclaredField sees only the class's own fields; for a
        // Class owner target stays null, so the field must be static.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return new Accessor(field, target, -1);
            } catch (NoSuchFieldException ignore) {
            }
        }
        throw new AssertionError("no field " + name + " on " + owner);
    }

    /**
     * Points at either a field (index -1) or an array element (field null).
     */
    private static final class Accessor {
        final Field field;
        final Object target;
        final int index;

        Accessor(Field field, Object target, int index) {
            this.field = field;
            this.target = target;
            this.index = index;
        }

        Object get0() {
            try {
                return field == null ? java.lang.reflect.Array.get(target, index) : field.get(target);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }

        void set0(Object value) {
            try {
                if (field == null) {
                    java.lang.reflect.Array.set(target, index, value);
                } else {
                    field.set(target, value);
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final class Tee extends PrintStream {
        Tee(PrintStream out) {
            // Autoflush is on, and every byte also goes to printed under its lock, so writes from
            // different threads don't interleave within the buffer.
            super(out, true);
        }

        public void write(int b) {
            super.write(b);
            synchronized (printed) {
                printed.write(b);
            }
        }

        public void write(byte[] buffer, int offset, int length) {
            super.write(buffer, offset, length);
            synchronized (printed) {
                printed.write(buffer, offset, length);
            }
        }
    }

    private Phone() {
    }
}
