/*
 * Draws a tile-based level: layer 0 of map.tiles, indexed [layer][column][row], picks tile images
 * from one sheet, and layer 1 decides movement and marks cells that show a blinking tip. The
 * constructor centres the scroll offsets on the main scene's spawn tile and clamps them to the map
 * edges. canMove tests the layer-1 cell next to a tile. render draws only the columns and rows
 * near the hero, then scans all of layer 1 for tip cells.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap2 {
    // 瓦片宽高
    public int tileWidth = 0;
    public int tileHeight = 0;

    // 引用外部类
    private Midlet midlet;
    private Image tileSheet;

    // 地图
    public TileMap map;
    // 偏移量
    public int scrollX = 0;
    public int scrollY = 0;

    private Image tipImage;

    private int firstCol;
    private int firstRow;
    private int lastCol;
    private int lastRow;

    public boolean drawn = false;

    public TileMap2(Midlet midlet, String tilePath, String levelPath) {
        this.midlet = midlet;
        tipImage= Globals.loadImage("map/tip");

        tileSheet = Globals.loadImage(tilePath);
        this.map = new TileMap(levelPath);

        tileWidth = map.tileWidth;
        tileHeight = map.tileWidth;

        // 初始化偏移量（以第一层为基准）
        this.scrollX = -(this.midlet.mainScene.spawnX << 4) + (Globals.screenWidthUnits>>1) ;
        scrollX = scrollX >= 0 ? 0 : scrollX;
        scrollX = scrollX <= -((map.tiles[0].length-1)*tileWidth-Globals.screenWidthUnits) ? -((map.tiles[0].length-1)*tileWidth-Globals.screenWidthUnits) : scrollX;

        // Same as the horizontal case, but uses viewHeight and the row count.
        this.scrollY = -(this.midlet.mainScene.spawnY << 4) + (Globals.viewHeight>>1);
        scrollY = scrollY >= 0 ? 0 : scrollY;
        scrollY = scrollY <= -((map.tiles[0][0].length-1)*tileHeight-Globals.viewHeight) ? -((map.tiles[0][0].length-1)*tileHeight-Globals.viewHeight) : scrollY;
    }

    /**
     * tx and ty are clamped into [1, length-2] so the neighbour index stays inside the array; for
     * example, tx 0 is tested as tx 1. A neighbour value of 0 or 1 blocks movement. Directions 0–3
     * are down, up, left and right, and any other value returns false.
     */
    public final boolean canMove(int tx, int ty, int direction) {
        tx = tx >= map.tiles[1].length-2 ? map.tiles[1].length-2 : tx;
        tx = tx <= 1 ? 1 : tx;

        ty = ty >= map.tiles[1][tx].length-2 ? map.tiles[1][tx].length-2 : ty;
        ty = ty <= 1 ? 1 : ty;

        switch (direction) {
            case 0: // 下
                if (map.tiles[1][tx][ty + 1] == 0 || map.tiles[1][tx][ty + 1] == 1) {
                    return false;
                }
                break;
            case 1: // 上
                if (map.tiles[1][tx][ty - 1] == 0 || map.tiles[1][tx][ty - 1] == 1) {
                    return false;
                }
                break;
            case 2: // 左
                if (map.tiles[1][tx - 1][ty] ==  0 || map.tiles[1][tx - 1][ty] ==  1) {
                    return false;
                }
                break;
            case 3: // 右
                if (map.tiles[1][tx + 1][ty] ==  0 || map.tiles[1][tx + 1][ty] ==  1) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }
    public final void render(Graphics g) {
        // The subtraction reduces to posX, so firstCol = tileX - (posX >> 4) - 2. For example,
        // tileX 20 and posX 100 give 12. lastCol on a 240 px screen gives 20 + 8 + 2 = 30 and is
        // used as an exclusive bound.
        firstCol = this.midlet.hero.tileX -  ((Globals.screenWidthUnits - (Globals.screenWidthUnits - this.midlet.hero.posX)) >> 4) - 2;
        firstCol = firstCol <= 0 ? 0 : firstCol;
        firstRow = this.midlet.hero.tileY - ((Globals.viewHeight - (Globals.viewHeight - this.midlet.hero.posY)) >> 4) - 2;
        firstRow = firstRow <= 0 ? 0 : firstRow;
        lastCol = this.midlet.hero.tileX + ((Globals.screenWidthUnits - this.midlet.hero.posX) >> 4) + 2;
        lastCol = lastCol >= map.tiles[0].length ? map.tiles[0].length : lastCol;
        // The extra 16 adds one more row below, on top of the 2-tile margin.
        lastRow = this.midlet.hero.tileY + ((Globals.viewHeight + 16 - this.midlet.hero.posY) >> 4) + 2;
        lastRow = lastRow >= map.tiles[0][0].length ? map.tiles[0][0].length : lastRow;
        for (int col = firstCol; col < lastCol; col++) {

            for (int row = firstRow; row < lastRow; row++) {
                int tile = map.tiles[0][col][row];

                // The clip limits drawing to one cell, and the sheet is shifted so the wanted tile
                // lands there. With a 128 px sheet and 16 px tiles there are 8 tiles per row, so
                // tile 11 is column 3, row 1, and the sheet is shifted left 48 and up 16.
                g.setClip(scrollX + col * tileWidth, scrollY + row * tileHeight, tileWidth, tileHeight);
                g.drawImage(tileSheet, scrollX + col * tileWidth - tile % (tileSheet.getWidth() / tileWidth)
                        * tileWidth, scrollY + row * tileHeight - tile / (tileSheet.getWidth() / tileWidth)
                        * tileHeight, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
            }
        }
        g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
        // The scan covers the whole of layer 1 every frame, not just the visible window, and every
        // value below -5 shows a tip.
        for (int y = 0; y < this.map.tiles[1][0].length; y++) {
        	for (int x = 0; x < this.map.tiles[0].length; x++) {
        		if (this.map.tiles[1][x][y] < -5) {
        			// The clip is half the image wide. On even frames the image is centred a
        			// quarter-width left of the cell, showing its right half; on odd frames it is
        			// centred a quarter-width right, showing its left half. The two halves
        			// alternate as a two-frame animation.
        			g.setClip(scrollX + (x << 4) - (tipImage.getWidth() >> 2),
                            scrollY + (y << 4) - (tipImage.getHeight() >> 1), (tipImage.getWidth() >> 1), tipImage.getHeight());
        			if (Midlet.canvas.frameCounter % 2 == 0) {
        				g.drawImage(tipImage, scrollX + (x << 4) - (tipImage.getWidth() >> 1) / 2, scrollY + (y << 4), Graphics.HCENTER | Graphics.VCENTER);
        			} else {
        				g.drawImage(tipImage, scrollX + (x << 4) + (tipImage.getWidth() >> 1) / 2, scrollY + (y << 4), Graphics.HCENTER | Graphics.VCENTER);
        			}
        		}
        	}
        }
        g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
        drawn = true;
    }
}
