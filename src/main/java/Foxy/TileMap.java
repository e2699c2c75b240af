/*
 * Holds a two-layer grid of 24-pixel tiles read from a resource, keeps a scroll position that
 * follows a target rectangle, and draws the visible part of each layer. loadMap must run before
 * anything reads tiles, since it fills the array and sets mapWidth and mapHeight from its size.
 * updateScroll turns the target's position into scrollX, scrollY and the first visible column and
 * row, and both draw methods start from those values, so it runs before drawing. incrementTile,
 * decrementTile and getTile read or change the same array directly.
 */
package Foxy;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * Marks an empty foreground cell that drawForeground skips; a stored byte of 64 becomes this
     * value after readMapData subtracts 65.
     */
    int emptyTile = -1;
    public static byte[] walkableTiles     = {0, 1, 2, 29, 30, 31, 32, 33, 34, 35, 36};
    public static byte[] doorColumns     = {24, 30, 3, 24, 7};                       
    public static byte[] doorRows    = {1, 1, 1, 2, 1};
    /**
     * Indexed [layer][row][col]; layer 0 is drawn in full as background, layer 1 as foreground.
     */
    byte[][][] tiles;

    /**
     * Defaults until loadMap replaces them with the column and row counts times 24.
     */
    int mapWidth = 792;
    int mapHeight = 192;

    int targetPx; int targetPy;
    int tileCols; int tileRows; int firstCol; int firstRow;
    int scrollX;
    int scrollY;
    int layerCount; int rowCount; int colCount;

    /**
     * updateScroll and centerHorizontally read target without a null check, so setTarget must come
     * first.
     */
    private Rect target; private boolean locked;

    public Image[] tileImages;

    public final void  setTarget(Rect r)
    {
        target = r;
    }

    public final void  setLocked(boolean lockedValue, int x, int y)
    {
        locked = lockedValue;
    }

    public final void  loadMap(int mapIndex)
    {
        // loadMap(3) reads the resource /map/map_3.ws.
        tiles = readMapData((new StringBuffer()).append("/map/map_").append(mapIndex).append(".ws").toString());
        tileRows = tiles[0].length;
        tileCols = tiles[0][0].length;
        mapWidth = tileCols * 24;
        mapHeight = tileRows * 24;
    }

    /**
     * Reads three header bytes for the layer, row and column counts, then every tile in layer,
     * row, column order, subtracting 65 from each byte, so a stored 70 becomes 5. An exception is
     * printed and the array, possibly only partly filled, is still returned.
     */
    private byte[][][] readMapData(String path)
    {
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("").append(path).toString()));
        try
        {
            layerCount = dataInputStream.readByte() - 65;
            rowCount = dataInputStream.readByte() - 65;
            colCount = dataInputStream.readByte() - 65;
            tiles = new byte[layerCount][rowCount][colCount];
            for(int i = 0; i < layerCount; i++)
            {                                   
                for(int j = 0; j < rowCount; j++)
                {
                    for(int k = 0; k < colCount; k++)
                    {
                        tiles[i][j][k] = (byte)(dataInputStream.readByte() - 65);
                    }
            
                }
            
            }
        
            dataInputStream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return tiles;
    }

    /**
     * With mapWidth 792 and target.x 750, scrollX becomes 662; 662 + 176 = 838 exceeds 792, so it
     * is clamped to 616 and the 176-pixel view stays inside the map. A target at x 88 or less
     * leaves scrollX unchanged.
     */
    public final void  centerHorizontally()
    {
        if(target.x > 88)
        {
            scrollX = target.x - 88;
            if(scrollX + 176 > mapWidth)
            {
                scrollX = mapWidth - 176;
            }
        }
    }

    /**
     * The view follows the target only while it is more than half a screen (88 × 104 px) from each
     * edge. Near an edge the last scroll value is kept, except that the left edge snaps back to 0.
     * When locked, only firstCol and firstRow are recomputed.
     */
    public final void  updateScroll()
    {
        if(!locked)
        {//work out where to scroll from/to
            targetPx = target.x;
            // The vertical reference point is 20 px below the target's top.
            targetPy = target.y + 20;
            if(targetPx > 88 && mapWidth - targetPx > 88)
            {
                scrollX = targetPx - 88;
            }
            if(targetPy > 104 && mapHeight - targetPy > 104)
            {
                scrollY = targetPy - 104;
            }
            if(targetPx < 88 && scrollX > 0)
            {
                scrollX = 0;
            }
        }
        // Integer division gives the first visible tile: scrollX 100 yields column 4, and the
        // leftover 4 px are subtracted when drawing.
        firstCol = scrollX / 24;
        firstRow = scrollY / 24;
        if(firstCol < 0)
        {
            firstCol = 0;
        }
        if(firstRow < 0)
        {
            firstRow = 0;
        }
    }

    public final int getScrollX()
    {
        return scrollX;
    }

    public final int getScrollY()
    {
        return scrollY;
    }

    /**
     * Walks layer 0 column by column from firstCol and firstRow. The first tile starts at offsetX
     * + firstCol * 24 - scrollX, up to 23 px left of offsetX, and a tile is drawn only while its
     * corner is above -24 and below 200 across and 232 down; later tiles are visited but skipped.
     */
    public final void  drawBackground(Graphics g, int offsetX, int offsetY) //paint background layer
    {
        int tx = 0;
        int ty = 0;
    
        tx = offsetX + firstCol * 24 - scrollX;
        int topY = offsetY + firstRow * 24 - scrollY;
        ty = topY;
        for(int i = firstCol; i < tiles[0][0].length; i++)
        {
            for(int j = firstRow; j < tiles[0].length; j++)
            {
                if(ty > -24 && tx > -24)
                {
                    if(tx < 200 && ty < 232)//with the off screen parts
                    {
                        // An anchor of 0 is treated as TOP|LEFT by MIDP.
                        g.drawImage(tileImages[tiles[0][j][i]], tx, ty, 0);//[layer][row][col]
                    }
                }
            
                ty += 24;
            }
            // Back to the top row before moving one column right.
            ty = topY;
            tx += 24;
        }
    }

    /**
     * Same walk as drawBackground over layer 1, but cells equal to emptyTile are not drawn, so the
     * background shows through.
     */
    public final void  drawForeground(Graphics g, int offsetX, int offsetY) //Foreground layer
    {
        int tx = 0;
        int ty = 0;
        tx = offsetX + firstCol * 24 - scrollX;
        ty = offsetY + firstRow * 24 - scrollY;
    
        for(int i = firstCol; i < tiles[1][0].length; i++)
        {
            for(int j = firstRow; j < tiles[1].length; j++)
            {    
                if(ty > -24 && tx > -24)
                {
                    if(tx < 200 && ty < 232 && tiles[1][j][i] != emptyTile)
                    {
                        g.drawImage(tileImages[tiles[1][j][i]], tx, ty, 0);
                    }
                
                }
                ty += 24;
            }

            ty = offsetY + firstRow * 24 - scrollY;
            tx += 24;
        }

    }

    /**
     * Changes the layer-0 tile at col,row and the one below it by one, so row + 1 must lie inside
     * the map; decrementTile reverses it.
     */
    public final void  incrementTile(int col, int row)
    {
        tiles[0][row][col]++;
        tiles[0][row + 1][col]++;
    }

    public final void  decrementTile(int col, int row)
    {
        tiles[0][row][col]--;
        tiles[0][row + 1][col]--;
    }

    /**
     * x and y are pixels: x 50, y 30 reads column 2, row 1. No bounds check is made.
     */
    public final byte getTile(int layer, int x, int y)
    {
        int col = x / 24;
        int row = y / 24;
        return tiles[layer][row][col];
    }

}
