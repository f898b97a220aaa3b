/*
 * Loads a tile map from the text resource "<path>.sup". The text is split into tokens at commas
 * and semicolons, and header values are read as the token after each key. Each layer is filled
 * from rows tagged with the map name, an underscore and the layer number. Entries named
 * mapAnimation are then collected, and every tile equal to an animation's second field is replaced
 * by that animation's id, numbered from 1001 upward. Tiles are indexed as tiles[layer][x][y].
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TileMap {
    private int layerCount;
    private int mapWidth;
    private int mapHeight;
    public int tileWidth;
    public int[][][] tiles;
    private int[][] animations;

    public TileMap(String path) {

        this.load(path);
    }

    private String[] readTokens(String path) {
        int total = 0;
        String[] tokens = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            InputStream is = this.getClass().getResourceAsStream(path);

            int ch;
            while ((ch = is.read()) != -1) {
                bos.write(ch);
            }

            byte[] data = bos.toByteArray();
            bos.reset();

            int i;
            for (i = 0; i < data.length; ++i) {
                // Line breaks become spaces, so they land inside tokens and are removed by trim.
                if (data[i] == '\r' || data[i] == '\n') {
                    data[i] = ' ';
                }

                if (data[i] == ',') {
                    ++total;
                }

                if (data[i] == ';') {
                    // A semicolon ends a token and also adds its own ";" token, so it counts two;
                    // for example "a,b;c," yields a, b, ; and c. Text after the last delimiter is
                    // not kept.
                    total += 2;
                }
            }

            tokens = new String[total];
            int index = 0;

            for (i = 0; i < data.length; ++i) {
                if (data[i] == ',') {
                    // Splitting on single bytes keeps UTF-8 characters whole, because multi-byte
                    // sequences never contain the ASCII delimiters.
                    tokens[index++] = new String(bos.toByteArray(), "UTF-8").trim();
                    bos.reset();
                } else if (data[i] == ';') {
                    tokens[index++] = new String(bos.toByteArray(), "UTF-8").trim();
                    tokens[index++] = ";";
                    bos.reset();
                } else {
                    bos.write(data[i]);
                }
            }

            is.close();
            bos.close();
            return tokens;
        } catch (Exception e) {
            // On failure this returns null if reading failed before the array was made, otherwise
            // the array as filled so far.
            return tokens;
        }
    }

    private void load(String path) {
        String name = null;
        String mapPath = path + ".sup";
        String[] tokens = this.readTokens(mapPath);
        int animCount = 0;

        int width;
        int height;
        for (width = 0; width < tokens.length; ++width) {
            if (tokens[width].equals("layerNum")) {
                this.layerCount = Integer.parseInt(tokens[width + 1]);
            }

            if (tokens[width].equals("mapWidth")) {
                this.mapWidth = Integer.parseInt(tokens[width + 1]);
            }

            if (tokens[width].equals("mapHeight")) {
                this.mapHeight = Integer.parseInt(tokens[width + 1]);
            }

            if (tokens[width].equals("tileWidth")) {
                this.tileWidth = Integer.parseInt(tokens[width + 1]);
            }

            if (tokens[width].equals("tileHeight")) {
                height = Integer.parseInt(tokens[width + 1]);
            }

            if (tokens[width].equals("mapAnimation")) {
                ++animCount;
            }
        }

        this.tiles = new int[this.layerCount][this.mapWidth][this.mapHeight];
        this.animations = new int[animCount][4];
        // Example: "/map/stage1" gives the name "stage1", so layer 0 rows are tagged "stage1_0";
        // with no slash the whole path is used.
        name = path.substring(lastIndexOf(path, '/', false) + 1, path.length());
        int animId = -1;
        width = 0;

        for (int k = 0; k < this.layerCount; ++k) {
            int row = 0;
            for (height = 0; height < tokens.length && row != this.mapHeight; ++height) {
                if (tokens[height].equals(name + "_" + k)) {
                    for (int x = height; x < this.mapWidth + height; ++x) {
                        // The mapWidth tokens after a tag form one row, and file values are stored
                        // less one, so 0 becomes -1.
                        this.tiles[k][x - height][row] = Integer.parseInt(tokens[x + 1]) - 1;
                    }

                    ++row;
                    // Remembers the last row tag found, so the animation scan starts after the
                    // layer data.
                    width = height;
                }
            }
        }

        // Animation ids start at 1001 and go up by one per mapAnimation entry, in file order.
        animCount = 1000;

        int i;
        for (i = width; i < tokens.length; ++i) {
            if (tokens[i].equals("mapAnimation")) {
                ++animId;
                ++animCount;
                // Each entry contributes three values, and the second one selects which tile value
                // gets replaced.
                this.animations[animId][0] = Integer.parseInt(tokens[i + 1]);
                this.animations[animId][1] = Integer.parseInt(tokens[i + 2]);
                this.animations[animId][2] = Integer.parseInt(tokens[i + 3]);
                this.animations[animId][3] = animCount;
            }
        }

        for (i = 0; i < this.layerCount; ++i) {
            for (int j = 0; j < this.mapWidth; ++j) {
                for (int k = 0; k < this.mapHeight; ++k) {
                    for (int index = 0; index < this.animations.length; ++index) {
                        if (this.animations[index][1] == this.tiles[i][j][k]) {
                            this.tiles[i][j][k] = this.animations[index][3];
                        }
                    }
                }
            }
        }

        System.gc();
    }

    // Always searches for '/', whatever character is passed.
    private static int lastIndexOf(String path, char ch, boolean afterSlash) {
        int index = -1;

        for (int i = 0; i < path.length(); ++i) {
            if (path.charAt(i) == '/') {
                index = i;
            }
        }

        return index;
    }
}
