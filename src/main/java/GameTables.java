/**
 * Holds the game's constant data as interface fields, which are implicitly public static final, so
 * an implementing class can read them by bare name. Lookups go by index, and many tables run in
 * parallel, so an entry added to one must go at the same position in its partners. Only the array
 * references are final; their elements can still be overwritten at run time.
 */
public interface GameTables {
    byte[] startLives = {0x4, 0x2, 0x0};

    /**
     * Thirteen entries, ending at 0 after a taper down from 8.
     */
    byte[] jumpRise = {0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x7, 0x5, 0x3, 0x1, 0x0};

    /**
     * Rises 0, 1, 3, 5, then stays at 8; jumpRise holds the same steps falling.
     */
    byte[] fallSpeeds = {0x0, 0x1, 0x3, 0x5, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8,
    0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8,
    0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8,
    0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8, 0x8};

    byte[] playerWidths = {50, 50};

    byte[] playerHeights = {50, 50};

    /**
     * Six entries each, as projFrames has six rows; startScreenY needs short because 253 to 261
     * exceed a byte.
     */
    short[] startScreenX = {30, 30, 30, 20, 40, 40};

    short[] startScreenY = {50, 50, 50, 253, 261, 254};

    /**
     * The rows have different lengths, 17 and 15, so an index into the second row must stay below
     * 15.
     */
    byte[][] poseActions = {
        {1, 0, 8, 3, 4, 5, 15, 16, 17, 10, 7, 16, 3, 18, 11, 12, 13},
        {1, 1, 6, 0, 0, 0, 12, 12, 12, 3, 7, 12, 12, 1, 11}
    };

    /**
     * The rows hold one to four entries, so each must be bounded by its own length.
     */
    byte[][] projFrames = {
        {0, 1}, {6, 7}, {13, 15, 17, 18}, {24}, {2, 3, 4, 5}, {21}
    };

    /**
     * Seven entries, like mapRows, stageCharacter, startCameraX and each startCameraY row; int
     * because 128, 256 and 240 exceed a byte.
     */
    int[] mapColumns = {43, 128, 256, 27, 11, 14, 240};

    int[] mapRows = {28, 13, 13, 43, 13, 15, 14};

    int[] stageCharacter = {0, 0, 1, 0, 0, 0, 0};

    /**
     * Sixteen entries, the same count as enemyHeights.
     */
    byte[] enemyWidths = {38, 38, 40, 40, 29, 24, 24, 29, 86, 69, 24, 56, 86, 43, 29, 29};

    byte[] enemyHeights = {42, 42, 56, 42, 24, 28, 28, 24, 55, 41, 24, 40, 50, 36, 24, 24};

    /**
     * Fifteen entries; the largest, 80, still fits under the byte limit of 127.
     */
    byte[] enemyStartHp = {2, 1, 1, 2, 1, 2, 1, 2, 2, 3, 60, 80, 40, 70, 7};

    byte[] enemyDamage = {2, 3, 5, 2, 2, 3, 2, 15, 2, 2, 5, 8, 5, 3, 2, 2, 2};

    /**
     * Zero length, so any loop over it runs no times.
     */
    byte[] emptyBytes = {};

    /**
     * Thirty entries, the same count as enemyGuns.
     */
    byte[] moveOffsets = {
    0, 0, 0, 0, 0, 0, 0, 0, 0, -8, 0, -2, 3, -1, 3, -3, 1, 2, 4, 1, 4, 4, 28, 5, 0, 2, 0, 0, 0, 0
    };

    /**
     * Seventeen rows, each opening with a distinct value between 0 and 18, and holding seven or
     * nine values.
     */
    byte[][] bodyTable = {
        {0, -8, 8, -1, -30, 20, -21, 0, -40}, {1, -10, 10, -6, -35, 12, -24, -6, -45},
        {5, -11, 8, -1, -23, -1, -1}, {6, -6, 11, 0, -24, -16, -18},
        {9, -10, 11, -1, -17, -27, -13}, {8, -11, 11, -16, -35, -19, -23},
        {7, -12, 12, -9, -33, -16, -23}, {11, -12, 12, 0, -27, -1, -1},
        {10, -12, 12, 0, -27, -17, -22, -10, 12}, {12, -12, 12, 0, -27, -1, -1},
        {15, -42, 42, 0, -38, 14, -28}, {2, -9, 9, 0, -34, -1, -1},
        {16, -34, 34, -8, -48, 0, 0}, {18, -10, 10, 0, -36, 0, 0},
        {17, -11, 11, 0, -32, 0, 0}, {14, -43, 43, 0, -50, 0, 0}, {13, -43, 43, 0, -50, 0, 0}
    };

    /**
     * Fourteen distinct values from 0 to 14, so no two indices map to the same entry.
     */
    byte[] spawnTypeMap = {0, 1, 4, 3, 2, 6, 5, 7, 14, 13, 8, 10, 12, 11};

    /**
     * Fifteen rows whose lengths run from six to thirteen; several hold -1.
     */
    byte[][] stateActions = {
        {3, -1, 0, 4, 5, 6}, {1, -1, -1, 0, -1, 2}, {1, 2, -1, 6, -1, 10},
        {0, 0, 0, 1, 0, 2}, {0, 0, 0, 1, 3, 4}, {0, 0, 3, 4, 0, 6, -1, -1, 2},
        {0, 0, 1, 2, 0, 6, -1, -1, -1, 5, 4, 3}, {0, 0, 0, 0, 0, 0, 0, 1},
        {0, 0, 0, 2, 0, 4}, {0, 0, 0, 0, 0, 0}, {1, 1, 1, 2, 0, 4, 3, 2},
        {0, 0, 0, 8, 11, 12, 0, 1, 5, 6, 7, 2, 2},
        {0, 0, -1, 0, 5, 7, 1, 4, 2, 3, 2}, {0, 0, 1, 3, 0, 6, 1, 2, 5, 2, 0},
        {0, 0, 0, 0, 0, 0}
    };

    /**
     * Holds -1, 0 and 1, plus a single 99 at index 14.
     */
    byte[] enemyGuns = {
        -1, 0, 0, 0, 0, -1, 0, -1, 0, -1, 1, 0, 0, 0, 99, -1, -1, -1, -1,
        -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Twenty-two entries, all between 20 and 51.
     */
    byte[] enemyDelays = {20, 50, 50, 50, 50, 50, 50, 50, 50, 50, 35, 50, 20, 50, 50, 20,
    20, 20, 42, 48, 49, 51
    };

    /**
     * Eight entries, the same count as aimMuzzleY, aimActions and flyerActions.
     */
    byte[] aimMuzzleX = {-30, 30, 3, 3, 21, 24, -21, -24};

    byte[] aimMuzzleY = {-13, -13, 8, 8, -1, -26, -1, -26};

    /**
     * Twenty values, all between -42 and 12.
     */
    int[] specialShotOffsets = {
        12, -24, 10, 0, 7, -36, 7, -7, -6, -42, 0, -10, -17, -38, -7, -7,
        -28, -24, -10, 0
    };

    byte[] bossAimTable = {8, -29, -17, 8, 29, -17, 9, -2, 8, 8, -29, -17, 10, 22, 0, 8,
    29, -17, 10, -22, 0, 8, -29, -17
    };

    byte[] aimActions = {8, 8, 7, 3, 0, 9, 0, 9};

    byte[] flyerActions = {1, 1, 0, 0, 1, 1, 1, 1};

    int[] startCameraX = {0, 0, 0, 0, -30, -20, 30};

    /**
     * Two rows, each as long as mapColumns.
     */
    int[][] startCameraY = {
        {0, 80, 55, 408, -72, -40, 288}, {130, 80, 55, 20, 48, 64, 50}
    };

    /**
     * Six rows of two strings each, written as Unicode escapes.
     */
    String[][] chapterTable = {
        {"\u524d  \u7ae0", "\u8840  \u503a"}, {"\u7b2c\u4e00\u7ae0", "\u51b3  \u610f"},
        {"\u7b2c\u4e8c\u7ae0", "\u627e  \u5bfb"}, {"\u7b2c\u4e09\u7ae0", "\u8ffd  \u51fb"},
        {"\u7b2c\u56db\u7ae0", "\u5bf9  \u51b3"}, {"\u672b  \u7ae0", "\u4f7f  \u547d"}
    };

    /**
     * Eight strings; the first holds only spaces.
     */
    String[] infoTexts = {
        "   ", "\u793a\u4f8b\u5de5\u4f5c\u5ba4",
        "\u7535\u5b50\u90ae\u7bb1\uff1a", "help@studio.example", "\u5b98\u65b9\u7f51\u5740\uff1a", "www.studio.example",
        "\u8054\u7cfb\u7535\u8bdd\uff1a", "000-00000000"
    };
}
