/*
 * Holds fixed game tables as public static arrays: enemyStats has ten three-int rows, and stages
 * holds sixteen lists of five-int entries. The static initializer fills stages once, when the
 * class is first loaded. No code here reads or changes either table, so callers index the arrays
 * directly.
 */
package unnamed;

public final class StageData
{
    /**
     * Ten rows of three ints each, indexed 0 to 9. The first value ranges from 10 to 20000, and
     * the other two stay at or below 150. The first value of every stages entry also falls between
     * 0 and 9, the same range as these row indices.
     */
    public static int[][] enemyStats = new int[][]{new int[]{10, 2, 3}, new int[]{10, 3, 3}, new int[]{150, 7, 10}, new int[]{100, 5, 7}, new int[]{150, 2, 10}, new int[]{200, 5, 15}, new int[]{200, 5, 15}, new int[]{20000, 10, 150}, new int[]{15000, 5, 100}, new int[]{10000, 8, 120}};

    /**
     * Entries per stage, five ints each.
     */
    public static int[][][] stages;
    /**
     * Runs once during class initialization, so other classes that read stages find it already
     * filled.
     */
    static
    {
        
            // All sixteen slots, 0 to 15, are assigned below, so no stage row is left null. The
            // //stageN labels count from one, so stage2 sits at index 1.
            stages = new int[16][][];
            // In every entry the fourth value is 0 or 1 and the fifth is 3 or 5. The fifth is 5
            // throughout indices 0 and 9 to 15, 3 throughout indices 1 to 7, and mixed in index 8.
            // Indices 4, 10 and 15 each hold a single entry, with first values 9, 8 and 7.
            stages[0] = new int[][]{new int[]{0, 11, 16, 0, 5},new int[]{0, 23, 18, 0, 5},new int[]{1, 21, 7, 1, 5},new int[]{1, 19, 11, 1, 5},new int[]{1, 29, 6, 1, 5},new int[]{5, 17, 1, 0, 5}, new int[]{5, 34, 16, 0, 5}};

            //stage2
            stages[1] =new int[][]{new int[]{1, 10, 22, 1, 3}, new int[]{2, 10, 7, 0, 5},new int[]{0, 15, 11, 0, 3},new int[]{1, 5, 16, 1, 3},new int[]{1, 7, 14, 1, 3}};

            //stage3
            stages[2] = new int[][]{new int[]{3, 10, 20, 1, 3},new int[]{3, 10, 6, 1, 3},new int[]{0, 15, 11, 0, 3},new int[]{0, 3, 11, 0, 3},new int[]{1, 1, 15, 1, 3}};

            //stage4
            stages[3] = new int[][]{new int[]{3, 12, 6, 1, 3},new int[]{0, 19, 16, 0, 3},new int[]{0, 18, 6, 0, 3},new int[]{5, 26, 10, 0, 3},new int[]{1, 23, 12, 1, 3},new int[]{1, 33, 14, 1, 3},new int[]{0, 31, 5, 0, 3}};

            //stage5
            stages[4] = new int[][]{new int[]{9, 13, 8, 0, 3}};

            //stage6
            stages[5] = new int[][]{new int[]{0, 6, 10, 0, 3},new int[]{1, 14, 12, 1, 3},new int[]{5, 13, 4, 0, 3},new int[]{1, 24, 11, 1, 3},new int[]{1, 28, 9, 1, 3},new int[]{1, 33, 18, 1, 3}};

            //stage7
            stages[6] = new int[][]{new int[]{4, 12, 11, 0, 3},new int[]{1, 16, 9, 1, 3},new int[]{3, 23, 11, 1, 3},new int[]{1, 19, 14, 1, 3},new int[]{3, 32, 15, 1, 3}
            };

            //stage8
            stages[7] = new int[][]{new int[]{5, 1, 28, 0, 3},new int[]{5, 18, 27, 0, 3},new int[]{4, 14, 22, 0, 3},new int[]{4, 4, 20, 0, 3},new int[]{1, 6, 15, 1, 3},new int[]{3, 8, 4, 1, 3},new int[]{4, 5, 2, 0, 3}};

            //stage9
            stages[8] = new int[][]{new int[]{5, 10, 30, 1, 5},new int[]{1, 17, 23, 1, 5},new int[]{4, 7, 23, 0, 3},new int[]{5, 7, 13, 0, 3},new int[]{1, 16, 10, 1, 5},new int[]{1, 4, 8, 1, 5},new int[]{1, 3, 5, 1, 5}};

            //stage10
            stages[9] = new int[][]{new int[]{4, 17, 24, 0, 5},new int[]{2, 13, 6, 0, 5},new int[]{1, 6, 17, 1, 5},new int[]{3, 9, 13, 1, 5},new int[]{4, 9, 23, 0, 5}};

            //stage11
            stages[10] = new int[][]{new int[]{8, 9, 5, 0, 5}};

            //stage12
            stages[11] = new int[][]{new int[]{1, 10, 9, 1, 5},new int[]{5, 16, 5, 0, 5},new int[]{1, 16, 13, 1, 5},new int[]{4, 25, 13, 0, 5},new int[]{5, 33, 14, 0, 5},new int[]{5, 26, 5, 0, 5}};

            //stage13
            stages[12] = new int[][]{new int[]{1, 3, 32, 1, 5},new int[]{6, 16, 32, 0, 5},new int[]{0, 18, 19, 0, 5},new int[]{4, 8, 20, 0, 5},new int[]{1, 3, 21, 1, 5},new int[]{1, 4, 23, 1, 5},new int[]{5, 2, 8, 0, 5},new int[]{5, 16, 6, 0, 5}};
            //stage14
            stages[13] = new int[][]{new int[]{6, 2, 31, 0, 5},new int[]{0, 13, 27, 0, 5},new int[]{1, 18, 32, 1, 5},new int[]{1, 13, 20, 1, 5},new int[]{4, 8, 14, 0, 5},new int[]{1, 15, 7, 1, 5},new int[]{1, 16, 9, 1, 5},new int[]{1, 3, 6, 1, 5},new int[]{1, 2, 9, 1, 5},new int[]{4, 7, 6, 0, 5}};

            //stage15
            stages[14] = new int[][]{new int[]{5, 1, 29, 0, 5},new int[]{6, 9, 36, 0, 5},new int[]{5, 8, 27, 0, 5},new int[]{4, 16, 27, 0, 5},new int[]{4, 7, 15, 0, 5},new int[]{1, 2, 19, 1, 5},new int[]{4, 16, 9, 0, 5},new int[]{5, 2, 7, 0, 5}};

            //stage16
            stages[15] = new int[][]{new int[]{7, 9, 9, 0, 5}};

        
    }
}
