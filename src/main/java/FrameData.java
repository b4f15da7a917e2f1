import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Animation data read from an .anu file. Layout, big-endian:
// images: byte count, each a short module count and (x, y, w, h) shorts a module;
// markers: short count, (w, h) shorts each; arcs, lines, rects, roundRects: short count,
// then 5, 3, 3 and 5 ints each; parts: short count, each a short entry count and
// (index, x, y, flags) shorts an entry; frames: short count, (part, duration, dx, dy) shorts;
// animations: short count, (first frame, last frame) shorts.
public final class FrameData {
    public short[] animFrameRanges;
    public short[] frameInfo;
    public short[] frameModuleRanges;
    public short[] frameModules;
    public short[] modules;
    public short[] markerSizes;
    public int[] arcs;
    public int[] lines;
    public int[] rects;
    public int[] roundRects;
    public Vector images = new Vector();
    public boolean slicedImages;
    public int[] imageModuleStart;

    /**
     * Reads the whole file in layout order. A short file ends in an EOFException, and a missing
     * resource fails at the first read.
     */
    public static FrameData load(String path, boolean sliced, ImageLoader2 loader) throws IOException {
        DataInputStream in = new DataInputStream(FrameData.class.getResourceAsStream(path));
        FrameData data = new FrameData();
        data.slicedImages = sliced;
        // The byte is signed, so a count above 127 turns negative and the array allocation throws.
        int imageCount = in.readByte();
        data.imageModuleStart = new int[imageCount];
        short[][] imageModules = new short[imageCount][];
        int moduleCount = 0;
        for (int i = 0; i < imageCount; i++) {
            // Counted in modules, not shorts. Images of 3 and 2 modules start at 0 and 3, so the
            // second is copied to short 12.
            data.imageModuleStart[i] = moduleCount;
            imageModules[i] = readShorts(in, in.readShort() * 4);
            moduleCount += imageModules[i].length / 4;
        }
        data.modules = new short[moduleCount * 4];
        for (int i = 0; i < imageCount; i++) {
            short[] m = imageModules[i];
            System.arraycopy(m, 0, data.modules, data.imageModuleStart[i] * 4, m.length);
            // Sliced, each image stores an Image[][] with one entry per module. Otherwise it
            // stores a single Image[], and readers must cast by slicedImages.
            if (sliced) {
                Image[][] pieces = new Image[m.length / 4][];
                for (int j = 0; j < pieces.length; j++) {
                    pieces[j] = loader.loadImages(path, i, m[j * 4], m[j * 4 + 1], m[j * 4 + 2], m[j * 4 + 3]);
                }
                data.images.addElement(pieces);
            } else {
                data.images.addElement(loader.loadImages(path, i));
            }
        }
        data.markerSizes = readShorts(in, in.readShort() * 2);
        data.arcs = readInts(in, in.readShort() * 5);
        data.lines = readInts(in, in.readShort() * 3);
        data.rects = readInts(in, in.readShort() * 3);
        data.roundRects = readInts(in, in.readShort() * 5);
        int partCount = in.readShort();
        data.frameModuleRanges = new short[partCount * 2];
        Vector parts = new Vector();
        int length = 0;
        for (int i = 0; i < partCount; i++) {
            short[] entries = readShorts(in, in.readShort() * 4);
            // Each part gets a start and end offset, in shorts, into frameModules. Parts of 2 and
            // 1 entries get (0, 8) and (8, 12). The cast wraps past 32767.
            data.frameModuleRanges[i * 2] = (short) length;
            length += entries.length;
            data.frameModuleRanges[i * 2 + 1] = (short) length;
            parts.addElement(entries);
        }
        data.frameModules = new short[length];
        for (int i = 0; i < partCount; i++) {
            short[] entries = (short[]) parts.elementAt(i);
            System.arraycopy(entries, 0, data.frameModules, data.frameModuleRanges[i * 2], entries.length);
        }
        // Frames take four shorts each and animations two, so counts index them as i * 4 and i *
        // 2.
        data.frameInfo = readShorts(in, in.readShort() * 4);
        data.animFrameRanges = readShorts(in, in.readShort() * 2);
        in.close();
        return data;
    }

    private static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private static int[] readInts(DataInputStream in, int count) throws IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
