/*
 * Builds FrameData by hand: one 1 by 4 image, one module and three animations of a single frame
 * each. The tests check that an actor plays the animation it is asked for and that a Sprite draws
 * a module flipped by its entry flags. A third test checks how TrigTable.tintImage recolours
 * pixels.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Frames and images as the game draws them: an actor's animations, a flipped module, a tint.
public class DrawTest {
    @BeforeClass
    public static void startEmulator() {
        GameDriver.start();
    }

    // one image of four rows (red, green, blue, yellow); its one module is the top two rows
    private static FrameData frames(int moduleFlags) {
        FrameData data = new FrameData();
        data.images.addElement(new Image[] { Image.createRGBImage(
                new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 }, 1, 4, false) });
        data.imageModuleStart = new int[1];
        // The module is at x 0, y 0, with width 1 and height 2: the red and green rows.
        data.modules = new short[] { 0, 0, 1, 2 };
        data.frameModuleRanges = new short[] { 0, 4 };
        // One part with one entry: module 0 at (0, 0) with the given flags, where the flip test
        // passes 4.
        data.frameModules = new short[] { 0, 0, 0, (short) moduleFlags };
        // Three zeroed frames of four shorts each, all showing part 0 with no offset.
        data.frameInfo = new short[12];
        // Animations 0, 1 and 2 each span only their own frame.
        data.animFrameRanges = new short[] { 0, 0, 1, 1, 2, 2 };
        return data;
    }

    @Test
    public void actorPlaysTheAnimationAskedFor() {
        Bullet actor = new Bullet();
        actor.bindFrames(frames(0));
        actor.playAnimation(2);
        assertEquals(2, actor.getRenderer().getAnimIndex());
    }

    @Test
    public void verticallyFlippedModuleShowsItsOwnRowsUpsideDown() {
        Sprite sprite = new Sprite(frames(4), 0, 0);
        sprite.setAnimation(0);
        Image screen = Image.createImage(1, 2);
        sprite.draw(screen.getGraphics());
        int[] rgb = new int[2];
        screen.getRGB(rgb, 0, 1, 0, 0, 1, 2);
        // Flipped, green lands on top and red below.
        assertEquals(0x00FF00, rgb[0] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[1] & 0xFFFFFF);
    }

    @Test
    public void tintColoursOpaquePixelsAndKeepsClearOnes() {
        Image tinted = TrigTable.tintImage(Image.createRGBImage(new int[] { 0, 0xFF102030 }, 2, 1, true), 0xFF0000);
        int[] rgb = new int[2];
        tinted.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        assertEquals(0, rgb[0] >>> 24);
        // Alpha comes out as 0x64 and the tint colour replaces the pixel's own colour.
        assertEquals(0x64FF0000, rgb[1]);
    }
}
