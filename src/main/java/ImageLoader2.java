/*
 * Gives FrameData.load its images: each image whole, or one module's region.
 */
import javax.microedition.lcdui.Image;

public interface ImageLoader2 {
    public abstract Image[] loadImages(String path, int index);
    public abstract Image[] loadImages(String path, int index, int x, int y, int width, int height);
}
