/*
 * Loads a two-layer tile map and its tileset, and keeps a 240×336 off-screen buffer that wraps
 * around like a ring, so scrolling only redraws newly exposed tiles. loadMap parses the map file,
 * loads the tileset and flags the next updateView call to fill the whole buffer; createBuffer must
 * already have run so bufferGraphics exists. Each frame, updateView takes the camera position in
 * pixels and draws just the tile columns and rows that came into view. drawMap then copies the
 * screen-sized window out of the buffer, splitting it where it wraps. All state is static and
 * shared by these calls.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    private static Image mapImage, mapBuffer;
    private static Graphics bufferGraphics;
    /**
     * The prev fields hold the tile range last drawn into the buffer, which updateView compares
     * against to find new columns and rows; layerCount is 1, so drawTileRange draws only layer 0.
     */
    private static int tilesPerRow, bufferWidth, bufferHeight, prevStartX, prevEndX, prevStartY, prevEndY, layerCount = 1;
    private static byte[][] layers;
    private static int[] layerCols, layerRows, layerPixelW, layerPixelH;
    private static byte[] headerBytes;
    private static int headerCount;
	/**
	 * Set by loadMap and cleared by the next updateView.
	 */
	private static boolean loaded;
    
    static void createBuffer()
    {
        // 336 is 21 tile rows of 16 pixels and 240 is 15 columns, matching the tile range
        // updateView keeps drawn; the image is allocated only once, and later calls just refresh
        // the graphics handle.
        bufferHeight = 336;
        if (TileMap.mapBuffer == null)
        {
            bufferWidth = 240;
            TileMap.mapBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
        TileMap.bufferGraphics = mapBuffer.getGraphics();
    }
    
    public static void release()
    {
        mapImage = null;
        mapBuffer = null;
        // Expects loadMap to have run, since layers is indexed here; clearing mapBuffer makes the
        // next createBuffer allocate a new image.
        for (int i = 0; i < 2; i++)
        {
            layers[i] = null;
        }
        layerCols = null;
        layerRows = null;
        layerPixelW = null;
        layerPixelH = null;
        System.gc();
    }
    
    public static void loadMap(final int mapId)
    {
        try
        {
            final String path = "/l" + mapId + ".bin";
            final DataInputStream dataInputStream = new DataInputStream(TileMap.class.getResourceAsStream(path));
            // File layout: an unsigned short count, count four-byte header entries, then a data
            // block whose length is the first header entry read as a big-endian int.
            TileMap.headerCount = dataInputStream.readUnsignedShort();
            TileMap.headerBytes = new byte[TileMap.headerCount << 2];
            dataInputStream.readFully(TileMap.headerBytes, 0, TileMap.headerCount << 2);
            dataInputStream.skip(0L);
            final byte[] data = new byte[readInt(headerBytes, 0, 4)];
            dataInputStream.readFully(data, 0, data.length);
            dataInputStream.close();
            System.gc();
            // Layer records start at offset 1 of the data block; each holds a column count, a row
            // count, two ignored bytes and then one byte per tile in row-major order.
            int i = 1;
            TileMap.layers = new byte[2][];
            TileMap.layerCols = new int[2];
            TileMap.layerRows = new int[2];
            TileMap.layerPixelW = new int[2];
            TileMap.layerPixelH = new int[2];
            for (int j = 0; j < 2; j++)
            {
                TileMap.layerCols[j] = readShort(data, i);
                i += 2;
                TileMap.layerRows[j] = readShort(data, i);
                i += 2;
                // Shifting by 4 turns tile counts into pixels at 16 per tile.
                TileMap.layerPixelW[j] = TileMap.layerCols[j] << 4;
                TileMap.layerPixelH[j] = TileMap.layerRows[j] << 4;
                // 跳过两个字节
                i += 2;
                TileMap.layers[j] = new byte[TileMap.layerCols[j] * TileMap.layerRows[j]];
                System.arraycopy(data, i, TileMap.layers[j], 0, TileMap.layers[j].length);
                i += TileMap.layers[j].length;
            }
            try
            {
                TileMap.mapImage = Image.createImage("/l" + mapId + ".png");
                // The tileset is cut into 16-pixel cells, so tile n sits in column n % tilesPerRow
                // and row n / tilesPerRow.
                tilesPerRow = mapImage.getWidth() / 16;
            }
            catch (IOException ex)
            {
                System.out.println("load mapImage error!!!!!!!!");
            }
            // The map counts as loaded even when the tileset image failed to load.
            loaded = true;
            centerCamera();
            System.gc();
        }
        catch (Throwable t)
        {
            // Any failure, including a missing resource, reaches the caller unchanged and without
            // a checked-exception declaration.
            throw rethrow(t);
        }
    }
    
    public static void centerCamera()
    {
    	// Positions the view on the bottom 320 pixels of layer 0; e.g. 100 rows gives 1600 - 320 =
    	// 1280.
    	MainCanvas.getInstance().setViewOffset((TileMap.layerRows[0] << 4) - 320);
    }
    
    static void updateView(final int cameraX, final int cameraY)// 传进来的是摄像机位置
    {
    	// The flag is consumed here, so only the first call after loadMap redraws the full range.
    	final boolean justLoaded = loaded;
    	loaded=false;
        final int startX = cameraX / 16;
        // The visible range is 15 columns by 21 rows, exactly the buffer's size in tiles.
        final int endX = startX + 15 - 1;
        final int startY = cameraY / 16;
        final int endY = startY + 21 - 1;
        if (justLoaded)// 刚加载完地图，先画满整个缓冲
        {
            drawTileRange(startX, startY, endX, endY);
            prevStartX = startX;
            prevStartY = startY;
            prevEndX = endX;
            prevEndY = endY;
        }
        if (prevStartX != startX || prevEndX != endX)// 横向移动，只画新露出的列
        {
            int fromX;
            int toX;
            if (prevStartX < startX)
            {
                // Example: the camera moves from x 0 to 16, so startX goes 0→1 and endX 14→15;
                // only column 15 is drawn, at buffer x 15*16 % 240 = 0, over the column that
                // scrolled off.
                fromX = prevEndX + 1;
                toX = endX;
            }
            else
            {
                fromX = startX;
                toX = prevStartX - 1;
            }
            // This pass uses the new row range, and the row pass below uses the new column range,
            // so a diagonal move also fills the corner.
            drawTileRange(fromX, startY, toX, endY);
            prevStartX = startX;
            prevEndX = endX;
        }
        if (prevStartY != startY || prevEndY != endY)// 纵向移动，只画新露出的行
        {
            int fromY;
            int toY;
            if (prevStartY < startY)
            {
                fromY = prevEndY + 1;
                toY = endY;
            }
            else
            {
                fromY = startY;
                toY = prevStartY - 1;
            }
            drawTileRange(startX, fromY, endX, toY);
            prevStartY = startY;
            prevEndY = endY;
        }
    }//end
    
    // 把图块画进环形缓冲，坐标按缓冲大小回绕
    private static void drawTileRange(int startX, int startY, int endX, int endY)
    {
    	int tileSize=16;
    	
        // Ranges are clamped to layer 0's size.
        if (startX < 0)startX = 0;
        if (startY < 0)startY = 0;
        if (endX >= layerCols[0])endX =layerCols[0]-1;
        if (endY >= layerRows[0])endY =layerRows[0]-1;
        // Buffer positions start at the tile's pixel position modulo the buffer size and wrap by
        // subtraction as they advance.
        for (int bufY = startY * tileSize % bufferHeight, row = startY; row <= endY; row++)
        {
            for (int bufX = startX * tileSize% bufferWidth, col = startX; col <= endX; col++)
            {
                // The clip keeps each tile's drawRegion inside its own 16-pixel cell.
                bufferGraphics.setClip(bufX, bufY, tileSize, tileSize);
                for (int layer = 0; layer < layerCount; ++layer)
                {
                	// The low seven bits select the tileset cell, with 127 meaning empty; the high
                	// bit selects transform 2, the MIDP horizontal mirror.
                	int item = layers[layer][layerCols[layer] * row + col] & 255;
                    final int srcY = (item & 127) / tilesPerRow << 4;
                    final int srcX = (item & 127) % tilesPerRow << 4;
                    short flip=0;
                    if((item & 128)!=0){flip |= 2;}
                    if ((item & 127)!=127)// 127 表示空图块
                    {
                    	bufferGraphics.drawRegion(mapImage, srcX, srcY, tileSize, tileSize, flip, bufX, bufY, (Graphics.LEFT | Graphics.TOP));
                    }
                }
                bufX += tileSize;
                if (bufX >= bufferWidth)
                {
                    bufX -= bufferWidth;
                }
            }
            bufY += tileSize;
            if (bufY >= bufferHeight)
            {
                bufY -= bufferHeight;
            }
        }
    }
    
    static void drawMap(final Graphics g, final int viewX, final int viewY) 
    {
    	
 		// Because bufferWidth is 240, w always equals x, so the horizontal test always takes the
 		// else branch; when x is 0, its second piece has zero width.
 		int x = viewX % bufferWidth;
 		int y = viewY % bufferHeight;
 		int w = (viewX + 240) % bufferWidth;
 		// Example: viewY 100 gives y 100 and h 420 % 336 = 84; h is not above y, so buffer rows
 		// 100–335 fill screen rows 0–235 and buffer rows 0–83 fill screen rows 236–319.
 		int h = (viewY + 320) % bufferHeight;
 		// 视口跨过缓冲边界时分块贴出
		if(w>x)
		{
			if(h>y)//1
			{
			    drawViewport(g, x, y, 240, 320, 0, 0);
			}
			else//2
			{
		        drawViewport(g, x, y, 240, 320-h, 0, 0);
		        drawViewport(g, x, 0, 240, h, 0, 320-h);
			}
		}
		else
		{
			if(h>y)//3
			{
				drawViewport(g, x, y, 240-w, 320, 0, 0);
				drawViewport(g, 0, y, w, 320, 240-w, 0);
			}
			else//4
			{
	            drawViewport(g, x, y, 240-w, 320-h, 0, 0);
	            drawViewport(g, x, 0, 240-w, h, 0, 320-h);
	            drawViewport(g, 0, y,w, 320-h, 240-w, 0);
	            drawViewport(g, 0, 0, w, h, 240-w, 320-h);
			}
		}
    }

    private static void drawViewport(final Graphics g, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY)
    {
        g.setClip(destX, destY, width, height);//地图buffer坐标 贴在画面坐标
        // Clipped to the destination rectangle, the whole buffer is drawn shifted so buffer point
        // (srcX, srcY) lands on (destX, destY); 0x14 is TOP | LEFT.
        g.drawImage(TileMap.mapBuffer, -srcX  + destX, - srcY  + destY, 0x14);
    }
    
    private static short readShort(final byte[] data, int offset)
    {
        // Combines two bytes big-endian into a signed 16-bit value.
        return (short) ((data[offset++] << 8) + ((data[offset++]) & 0xFF));
    }
    
    private static int readInt(final byte[] data, int offset, final int length)
    {
        int n = 0;
        for (int i = 0; i < 4; ++i)
        {
            // Builds a big-endian int from the four bytes at offset.
            n = (n << 8 | (data[offset + i] & 0xFF));
        }
        return n;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        // T is erased, so the cast does nothing at runtime and the original throwable is thrown as
        // is; the RuntimeException return type lets callers write throw rethrow(t) to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
