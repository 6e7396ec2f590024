/*
 * Scrolls a tile map through an off-screen image used as a ring buffer: the buffer holds one more
 * column and row of tiles than the view, and when the scroll crosses a tile boundary only the
 * column or row coming into view is redrawn, into the buffer slot that just left it.
 * screenOffsetX/Y mark where the view's top-left lies in the buffer and subPixelX/Y the offset
 * inside a tile; render draws the buffer four times so wrapped slots line up on screen. Set
 * tileset, call loadTiles, then drawTiles once before scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileScroller {

    public GameLoopCanvas owner;

    public Image tileset;
    private short tileWidth;
    private short tileHeight;

    private short viewColumns;
    private short viewRows;
    private short viewPixelWidth;
    private short viewPixelHeight;
    /**
     * Cells per map row in cells; the larger of map and view columns.
     */
    private short rowStride;
    private int cellCount;
    private short mapColumns;
    private short mapRows;
    private short mapPixelWidth;
    private short mapPixelHeight;
    private int tileOffsetX; // tile-level scroll.
    private int tileOffsetY;
    private int subPixelX;       // sub-tile-level scroll.
    private int subPixelY;
    /**
     * Pixels moved by each scroll call.
     */
    private int speedX;
    private int speedY;
    /**
     * Set when the view is at least as wide as the map; scrolling calls on that axis then return
     * at once.
     */
    private boolean noScrollX;
    private boolean noScrollY;
    /**
     * Row-major tile ids, index = column + row * rowStride.
     */
    public short[] cells;

    private Image buffer; // off-screen buffer.
    private Graphics bufferGraphics; // off-screen graphics.

    private int screenOffsetX; // buffer x of the column scrolled in last

    private int screenOffsetY; // buffer y of the row scrolled in last

    public final void loadTiles(ResourceReader reader) {
        for (int row = 0; row < mapRows; row++)
            for (int col = 0; col < mapColumns; col++) { // iterate across each map element.
                // Reads mapRows * mapColumns pairs of bytes in row order.
                int lowByte = (reader.readByte()) & 0xff; // little-endian 16-bit tile id: low byte first
                int highByte = (reader.readByte()) & 0xff;
                int id = (highByte << 8) | lowByte;
                cells[cellIndex(col, row)] = (short) id;
            }
        // The start row is (mapPixelHeight - 320) / 8 - 1; with 100 rows of 8 pixels that is (800
        // - 320) / 8 - 1 = 59.
        resetScroll(0, (mapPixelHeight - 320) / 8 - 1);
    }

    public TileScroller(GameLoopCanvas owner, short tileWidth, short tileHeight,
                        short viewColumns, short viewRows,
                        short mapColumns, short mapRows,
                        int speedX, int speedY) {
        this.owner = owner;
        short strideColumns = mapColumns;
        int cellRows = mapRows;
        tileset = null;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.speedX = speedX;
        this.speedY = speedY;
        noScrollX = false;
        noScrollY = false;
        // Example: 8x8 tiles, view 30x40, map 30x100 gives noScrollX, stride 30, 3000 cells,
        // stored view 31x41, a 248-pixel view height and a 240x328 buffer.
        if (viewColumns >= mapColumns) {
            noScrollX = true;
            strideColumns = viewColumns;
        }
        if (viewRows >= mapRows) {
            noScrollY = true;
            cellRows = viewRows + 1;
        }
        // One extra column and row hold the tile partly visible while scrolling.
        this.viewColumns = (short) (viewColumns + 1);
        this.viewRows = (short) (viewRows + 1);
        this.mapColumns = mapColumns;
        this.mapRows = mapRows;
        viewPixelWidth = (short) (this.viewColumns * this.tileWidth);
        viewPixelHeight = (short) (this.viewRows * this.tileHeight);
        mapPixelWidth = (short) (this.mapColumns * this.tileWidth);
        mapPixelHeight = (short) (this.mapRows * this.tileHeight);
        rowStride = strideColumns;
        cellCount = rowStride * cellRows;
        short bgBufferWidth = viewPixelWidth;
        if (noScrollX) bgBufferWidth = mapPixelWidth;
        short bgBufferHeight = viewPixelHeight;
        if (noScrollY) bgBufferHeight = mapPixelHeight;
        cells = new short[cellCount];
        buffer = Image.createImage(bgBufferWidth, bgBufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    private int cellIndex(int cellOffsetX, int cellOffsetY) {
        // Negative rows wrap into 0..24: -1 becomes 23, -24 becomes 24.
        if (cellOffsetY < 0)
            cellOffsetY = 24 - (-cellOffsetY) % 24;
        int index = cellOffsetX + cellOffsetY * rowStride;
        // The index is clamped into the array, so out-of-range cells read the first or last cell.
        if (index < 0) index = 0;
        if (index >= cellCount) index = cellCount - 1;
        return index;
    }

    private int rowOffset(int cellOffsetY) {
        if (cellOffsetY < 0)
            cellOffsetY = 24 - (-cellOffsetY) % 24;
        // Rows at or past the map height give the offset of the row just past the map.
        if (cellOffsetY >= mapRows)
            return mapRows * rowStride;
        else
            return cellOffsetY * rowStride;
    }

    private void resetScroll(int cellOffsetX, int cellOffsetY) {
        tileOffsetX = cellOffsetX;
        tileOffsetY = cellOffsetY;
        subPixelX = 0;
        subPixelY = 0;
        // Zeroed buffer origins match drawTiles, which fills the buffer from its top-left, so
        // drawTiles should follow a reset.
        screenOffsetX = 0;
        screenOffsetY = 0;
    }

    public final void drawTiles() {
        int viewColCount = viewColumns;
        int viewRowCount = viewRows;
        if (noScrollX) viewColCount = mapColumns + 1;
        if (noScrollY) viewRowCount = mapRows;
        for (int row = 0; row < viewRowCount; row++)
            for (int col = 0; col < viewColCount; col++) {
                int drawX = col * tileWidth;
                int drawY = row * tileHeight;
                // Cells past the map's right or bottom edge are skipped, leaving those buffer
                // pixels as they were.
                if (col + tileOffsetX < mapColumns && row + tileOffsetY < mapRows) {
                    int cellIndex = cellIndex(col + tileOffsetX, row + tileOffsetY);
                    int tileId = cells[cellIndex];
                    // The low 5 bits of an id pick the tileset row and the rest the column, each
                    // times 8: id 37 reads from x 8, y 40.
                    int sourceY = (tileId & 0b11111) << 3;
                    int sourceX = (tileId >> 5) << 3;
                    bufferGraphics.drawRegion(tileset, sourceX, sourceY, tileWidth, tileHeight,
                            0, drawX, drawY, 0);
                }
            }
    }

    public final int getScrollX() {
        // Tile 3 with sub-pixel 5 and 8-pixel tiles gives 29.
        return (tileOffsetX * tileWidth) + subPixelX;
    }

    public final int getScrollY() {
        return (tileOffsetY * tileHeight) + subPixelY;
    }

    public final void scrollLeft() {
        if (noScrollX) return;
        int oldCellOffsetX = tileOffsetX;
        subPixelX -= speedX;
        // A negative sub-pixel borrows a tile: speed 3 from 1 gives -2, then 6 with the tile
        // offset one lower.
        if (subPixelX < 0) {
            subPixelX = subPixelX + tileWidth;
            tileOffsetX--;
            if (tileOffsetX < 0) {
                // At the left edge both offsets stop at 0.
                tileOffsetX = 0;
                subPixelX = 0;
            }
        }
        if (oldCellOffsetX != tileOffsetX) {
            // The buffer column left of the view wraps to the last slot and receives the new
            // leftmost map column.
            screenOffsetX = screenOffsetX - tileWidth;
            if (screenOffsetX < 0) {
                screenOffsetX = viewPixelWidth - tileWidth;
            }
            int drawX = screenOffsetX;
            int drawY = screenOffsetY;
            int cellStart = cellIndex(tileOffsetX, tileOffsetY);
            int cellEnd = cellStart + rowOffset(viewRows);
            // When the tile row is negative, cell indices beyond 24 rows are moved back by 24
            // rows.
            int wrapCells = 24 * rowStride;
            if (noScrollY) cellEnd = cellStart + rowOffset(mapRows);
            for (int cellIndex = cellStart; cellIndex < cellEnd; cellIndex += rowStride) {
                int wrappedIndex = cellIndex;
                if (tileOffsetY < 0 && wrappedIndex > wrapCells)
                    wrappedIndex -= wrapCells;
                int tileId = cells[wrappedIndex];
                int sourceY = (tileId & 0b11111) << 3;
                int sourceX = (tileId >> 5) << 3;
                bufferGraphics.drawRegion(tileset, sourceX, sourceY, tileWidth, tileHeight,
                        0, drawX, drawY, 0);
                drawY += tileHeight;
                // Rows wrap in the buffer, matching the vertical ring position.
                if (drawY >= viewPixelHeight) drawY = 0;
            }
        }
    }

    public final void scrollRight() {
        if (noScrollX) return;
        int oldCellOffsetX = tileOffsetX;
        subPixelX += speedX;
        // Only a sub-pixel above the tile width advances a tile, so reaching exactly tileWidth
        // keeps the current tile.
        if (subPixelX > tileWidth) {
            subPixelX -= tileWidth;
            tileOffsetX++;
            if (tileOffsetX > mapColumns - viewColumns) {
                tileOffsetX = mapColumns - viewColumns;
                // At the right limit the sub-pixel is pinned at a full tile, which
                // canScrollForward checks.
                subPixelX = tileWidth;
            }
        }
        if (oldCellOffsetX != tileOffsetX) {
            int drawX = screenOffsetX;
            int drawY = screenOffsetY;
            // The new rightmost visible map column is drawn into the slot that just scrolled off
            // the left, then the ring origin moves one tile right, wrapping to 0.
            int cellStart = tileOffsetX + viewColumns - 1 + rowOffset(tileOffsetY);
            int cellEnd = cellStart + rowOffset(viewRows);
            int wrapCells = 24 * rowStride;
            if (noScrollY) cellEnd = cellStart + rowOffset(mapRows);
            for (int cellIndex = cellStart; cellIndex < cellEnd; cellIndex += rowStride) {
                int wrappedIndex = cellIndex;
                if (tileOffsetY < 0 && wrappedIndex > wrapCells)
                    wrappedIndex -= wrapCells;
                int tileId = cells[wrappedIndex];
                int sourceY = (tileId & 0b11111) << 3;
                int sourceX = (tileId >> 5) << 3;
                bufferGraphics.drawRegion(tileset, sourceX, sourceY, tileWidth, tileHeight, 0, drawX, drawY, 0);
                drawY += tileHeight;
                if (drawY >= viewPixelHeight) drawY = 0;
            }
            screenOffsetX += tileWidth;
            if (screenOffsetX >= viewPixelWidth) screenOffsetX = 0;
        }
    }

    public final void scrollUp() {
        if (noScrollY) return;
        int oldCellOffsetY = tileOffsetY;
        subPixelY -= speedY;
        // There is no upper limit, so the tile row can go negative and cellIndex wraps it.
        if (subPixelY < 0) {
            subPixelY = subPixelY + tileHeight;
            tileOffsetY--;
        }
        if (oldCellOffsetY != tileOffsetY) {
            screenOffsetY = screenOffsetY - tileHeight;
            // The buffer row above the view wraps to the bottom slot and gets the new top map row,
            // drawn left to right with x wrapping.
            if (screenOffsetY < 0) screenOffsetY = viewPixelHeight - tileHeight;
            int drawX = screenOffsetX;
            int drawY = screenOffsetY;
            int cellStart = cellIndex(tileOffsetX, tileOffsetY);
            int cellEnd = cellStart + viewColumns;
            if (noScrollX) cellEnd = cellStart + mapColumns + 1;
            for (int cellIndex = cellStart; cellIndex < cellEnd; cellIndex++) {
                int tileId = cells[cellIndex];
                int sourceY = (tileId & 0b11111) << 3;
                int sourceX = (tileId >> 5) << 3;
                bufferGraphics.drawRegion(tileset, sourceX, sourceY, tileWidth, tileHeight, 0, drawX, drawY, 0);
                drawX += tileWidth;
                if (drawX >= viewPixelWidth) drawX = 0;
            }
        }
    }

    public final boolean canScrollBack() {
        if ((subPixelX > 0) || (tileOffsetX > 0)) return true;
        return false;
    }

    public final boolean canScrollForward() {
        // False only when the tile offset is at its right limit and the sub-pixel is pinned at a
        // full tile.
        if (subPixelX >= tileWidth && tileOffsetX >= mapColumns - viewColumns)
            return false;
        return true;
    }

    public final void render(Graphics graphics) {
        // Drawing is clipped to a 240x320 area at the origin.
        graphics.setClip(0, 0, 240, 320);
        // The buffer point at the view's top-left lands on screen 0; with offset 16 and sub-pixel
        // 3, x is -19 and the wrapped copy starts at 248 - 19 = 229.
        int x = -(screenOffsetX + subPixelX);
        int y = -(screenOffsetY + subPixelY);
        int x2 = viewPixelWidth + x;
        int y2 = viewPixelHeight + y;

        // Four copies cover every split of the ring buffer across the right and bottom edges.
        graphics.drawImage(buffer, x, y, 0);
        graphics.drawImage(buffer, x2, y, 0);
        graphics.drawImage(buffer, x, y2, 0);
        graphics.drawImage(buffer, x2, y2, 0);
    }

}
