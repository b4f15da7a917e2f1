/*
 * Provides fixed-point trigonometry plus small drawing helpers for a 240×320 screen. sineLookup
 * reads a degree-indexed table whose entry at index 90 is 256. cosPoints and sinPoints use it to
 * build twenty-value arrays at 18-degree steps, scaled by 6. The other methods tint an image, test
 * rectangle overlap, clear the screen and draw wrapped text; they share no state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrigTable
{
    private static int[] sineTable, cosCache, sinCache;

    static
    {
        // Indexed by whole degrees; values peak at 256 at index 90 and turn negative in the second
        // half.
        sineTable = new int[]
        {
        0,
        4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 128, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 
        232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256, 255, 255, 255, 255, 255, 254, 254, 253, 252, 252, 251, 250, 249, 248, 247, 246, 244, 243, 242, 240, 238, 237, 235, 233, 232, 230, 228, 226, 
        223, 221, 219, 217, 214, 212, 209, 207, 204, 201, 198, 196, 193, 190, 187, 184, 181, 177, 174, 171, 167, 164, 161, 157, 154, 150, 146, 143, 139, 135, 131, 128, 124, 120, 116, 112, 108, 104, 100, 95, 91, 87, 83, 79, 74, 70, 66, 61, 57, 53, 48, 44, 40, 35, 31, 26, 22, 17, 13, 8, 4,
        -1, -5, -9, -14, -18, -23, -27, -32, -36, -41, -45, -49, -54, -58, -62, -67, -71, -75, -80, -84, -88, -92, -96, -101, -105, -109, -113, -117, -121, -125, -128, -132, -136, -140, -144, -147, -151, -155, -158, -162, -165, -168, -172, -175, -178, -182, -185, -188, -191, -194, -197, -199, -202, -205, -208, -210, -213, -215, -218, -220, -222, -224, -227, -229, -231, 
        -233, -234, -236, -238, -239, -241, -243, -244, -245, -247, -248, -249, -250, -251, -252, -253, -253, -254, -255, -255, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -256, -255, -255, -254, -253, -253, -252, -251, -250, -249, -248, -247, -245, -244, -243, -241, -239, -238, -236, -234, -233, -231, -229, -227, -224, -222, -220, -218, -215, -213, -210, 
        -208, -205, -202, -199, -197, -194, -191, -188, -185, -182, -178, -175, -172, -168, -165, -162, -158, -155, -151, -147, -144, -140, -136, -132, -129, -125, -121, -117, -113, -109, -105, -101, -96, -92, -88, -84, -80, -75, -71, -67, -62, -58, -54, -49, -45, -41, -36, -32, -27, -23, -18, -14, -9, -5,
        };
    }
    
    private static int sineLookup(int angle)
    {
        // Negative angles are raised by 360 until non-negative, and % 360 folds large positive
        // ones.
        while (angle < 0)
        {
            angle += 360;
        }
        return sineTable[(angle % 360)];
    }
    
    public static int[] cosPoints(final int CX, final int CY, final int RX, final int RY)
    {
        cosCache = new int[20];
        for (int i = 0; i < 20; i++)
        {
            // Reads angle 540 - 18i, the sinPoints angle plus 90 degrees; e.g. i = 5 reads index
            // 90, giving 256 * 6 = 1536. Each call allocates a new array and replaces the cached
            // one.
            cosCache[i] = sineLookup(450 - 18 * i + 90) * 6;
        }
        return cosCache;
    }
    
    public static int[] sinPoints(final int CX, final int CY, final int RX, final int RY)
    {
        sinCache = new int[20];
        for (int i = 0; i < 20; i++)
        {
            // Angles descend from 450 in 18-degree steps; i = 0 reads index 90 for 1536, and i = 5
            // reads 360, i.e. index 0, for 0.
            sinCache[i] = sineLookup(450 - 18 * i) * 6;
        }
        return sinCache;
    }
    
	public static Image tintImage(Image img,int color)
	{
	    int tmpRGB[] = new int[img.getWidth()*img.getHeight()];
	    img.getRGB(tmpRGB, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
	    
	    for(int i=0;i<tmpRGB.length;i++)
	    {
	    	// Only pixels whose ARGB value is exactly 0 are kept; every other pixel, opaque black
	    	// included, becomes the tint colour with alpha 0x64.
	    	if(tmpRGB[i]!=0)
	    	{
	    		tmpRGB[i]=0x64000000 | (color & 0xFFFFFF);
	    	}
	    }
	    return Image.createRGBImage(tmpRGB, img.getWidth(), img.getHeight(), true);
	}
    
    public static boolean rectsIntersect(int rect1_x, int rect1_y, int rect1_w, int rect1_h, int rect2_x, int rect2_y, int rect2_w, int rect2_h)
    {
        // Edges are inclusive, so rectangles that only touch count as overlapping; e.g. x 0 width
        // 10 and x 10 width 5 intersect.
        return (rect2_y + rect2_h >= rect1_y && rect2_y <= rect1_y + rect1_h && rect2_x + rect2_w >= rect1_x && rect2_x <= rect1_x + rect1_w);
    }
    
    public static void fillScreen(final Graphics g, final int color)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }
    
    public static int drawWrappedText(final Graphics g, String text, final int maxWidth, final int x, int y, final int lineHeight, final int anchor)
    {
        while (true)
        {
            int i = 0;
            int width = 0;
            final Font font = g.getFont();
            // 0 表示剩余文字可一行画完
            int breakAt = 0;
            while (i < text.length())
            {
                // Breaking just after the newline lets the drawing step below drop it from the
                // line.
                if (text.charAt(i) == '\n')
                {
                    breakAt = i + 1;
                    break;
                }
                // The character that pushes width past maxWidth starts the next line; if the first
                // character alone is too wide, breakAt stays 0 and the rest of the text is drawn
                // on one line.
                if ((width += (font.charWidth(text.charAt(i)))) > maxWidth)
                {
                    breakAt = i;
                    break;
                }
                ++i;
            }
            int end = breakAt;
            if (breakAt == 0)
            {
                break;
            }
            if (text.charAt(end - 1) == '\n')
            {
                g.drawString(text.substring(0, end - 1), x, y, anchor);
            }
            else
            {
                g.drawString(text.substring(0, end), x, y, anchor);
            }
            text = text.substring(end, text.length());
            y += lineHeight;
        }
        g.drawString(text, x, y, anchor);
        // Returns the y just below the last line drawn; e.g. "ab\ncd" draws "ab" at y and "cd" at
        // y + lineHeight, returning y + 2 * lineHeight.
        return y + lineHeight;
    }
}
