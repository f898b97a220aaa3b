/*
 * Static state shared across screens: scene and game-state codes, item flags, weapon levels,
 * screen sizes and the common font. It also holds helpers for image loading, fixed-point sine and
 * cosine by whole degree, and bounded random numbers.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Globals {

    public static int gameState = 1;
    public static int nextAction = 1;
    public static boolean soundOn = false;
    public static int currentScene;
    public static int previousScene;

    public static boolean hasHealProp = true;
    public static boolean hasInsuranceProp = true;
    public static boolean hasShieldProp = true;
    public static int playerHp = 0;
    public static int weapon;
    /**
     * Midlet save and load read and write these as three ints, in index order.
     */
    public static int[] weaponLevels = new int[3];

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();
    /**
     * GameCanvas sets these to 240, 243 and 320; they stay zero until that constructor runs.
     */
    public static int screenWidthUnits;
    public static int viewHeight;
    public static int screenHeight;

    static {
        Globals.font.charWidth('好');
    }

    private static Random random = new Random();

    public static  Image loadImage(String path) {
        try {
            // Example: "talk/talknpc0" loads "/talk/talknpc0.png"; any failure prints the error
            // and returns null, so callers may get null.
            return Image.createImage("/" + path + ".png");
        } catch (Exception e) {
            System.out.println("----------------"+e);
            return null;
        }
    }

    // Lookup tables in fixed point, 1048576 = 1.0
    public static int sin(int angle) {
        int[] sinTable = new int[]{1, 18290, 36576, 54850, 73107, 91343, 109550, 127724, 145860, 163950,
                181991, 199977, 217902, 235760, 253547, 271257, 288884, 306423, 323868,
                341216, 358459, 375594, 392614, 409514, 426290, 442937, 459448, 475820,
                492047, 508124, 524046, 539810, 555408, 570838, 586094, 601172, 616067,
                630774, 645289, 659609, 673727, 687640, 701344, 714835, 728108, 741159,
                753985, 766582, 778945, 791072, 802957, 814598, 825992, 837134, 848021,
                858650, 869018, 879121, 888957, 898523, 907814, 916830, 925567, 934022,
                942193, 950077, 957672, 964976, 971986, 978700, 985116, 991233, 997048,
                1002559, 1007766, 1012666, 1017257, 1021540, 1025511, 1029170, 1032516, 1035548,
                1038265, 1040665, 1042750, 1044516, 1045965, 1047096, 1047908, 1048401, 1048575};
        // Valid only for 0 to 360 degrees; other angles index outside the table and throw. Results
        // are negated from 0 to 180 and positive above 180, for example sin(30) returns -524046
        // and sin(210) returns 524046.
        return angle >= 0 && angle <= 90 ? -sinTable[angle]
                : (angle > 90 && angle <= 180 ? -sinTable[180 - angle] : (angle > 180 && angle <= 270 ? sinTable[angle - 180] : sinTable[360 - angle]));
    }

    public static int cos(int angle) {
        int[] cosTable = new int[]{1048576, 1048416, 1047937, 1047140, 1046024, 1044589, 1042837, 1040767, 1038381, 1035679,
                1032661, 1029330, 1025685, 1021728, 1017460, 1012882, 1007996, 1002804, 997306,
                991505, 985402, 978999, 972299, 965302, 958012, 950430, 942559, 934401,
                925959, 917235, 908232, 898953, 889400, 879576, 869485, 859129, 848512,
                837636, 826506, 815124, 803494, 791619, 779504, 767151, 754565, 741750,
                728709, 715445, 701965, 688270, 674366, 660257, 645947, 631441, 616742,
                601856, 586786, 571538, 556116, 540525, 524770, 508854, 492784, 476564,
                460199, 443693, 427053, 410283, 393388, 376373, 359244, 342005, 324663,
                307221, 289686, 272063, 254357, 236574, 218719, 200797, 182814, 164775,
                146686, 128553, 110381, 92175, 73940, 55684, 37410, 19125, 835};
        // Same 0 to 360 range. For example, cos(120) returns -cosTable[60] = -524770, and cos(300)
        // returns cosTable[60].
        return angle >= 0 && angle <= 90 ? cosTable[angle]
                : (angle > 90 && angle <= 180 ? -cosTable[180 - angle] : (angle >= 180 && angle <= 270 ? -cosTable[angle - 180] : cosTable[360 - angle]));
    }

    public static int randomInt(int min, int max) {
        // The unsigned shift clears the sign bit so the remainder is never negative, giving min to
        // max inclusive; randomInt(1, 10) gives 1 to 10. Expects max >= min, because max = min - 1
        // divides by zero.
        return (random.nextInt() >>> 1) % (max + 1 - min) + min;
    }
}
