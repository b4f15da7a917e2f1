/*
 * Plays frame animations described by a FrameData table and draws each frame's elements (image
 * modules, arcs, lines, rectangles, rounded rectangles) onto a MIDP Graphics. setAnimation selects
 * an animation and resets to frame 0. advance, called once per tick, holds each frame for its
 * duration, steps or loops, and reports per-frame movement through applyOffset. draw renders the
 * current frame's part at the origin given by getOffsetX and getOffsetY. Subclasses supply that
 * origin, the flip mode (0 none, 1 horizontal, 2 vertical) and the frame-change and end hooks;
 * flipped image draws go through Nokia DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class FramePlayer {
    /**
     * Frame to resume at after the last one; a negative value means play once and call onAnimEnd.
     */
    private int loopFrame;
    private int frame;
    private int frameCount;
    private int animIndex;
    /**
     * Ticks spent on the current frame, compared with that frame's duration in advance.
     */
    private int tick;
    /**
     * Part (element list) of the current frame, cached by setFrame and read by draw and the marker
     * methods.
     */
    private int partIndex;
    private FrameData frameData;
    /**
     * Reused result of findMarker, overwritten on every successful call, so callers must copy the
     * values before calling again.
     */
    private int[] outBuffer;

    public FramePlayer(FrameData data) {
        outBuffer = new int[4];
        frameData = data;
    }

    public final void setAnimation(int index) {
        animIndex = index;
        // animFrameRanges stores first and last frame index in pairs, so animation 2 uses entries
        // 4 and 5; a range of 10 to 13 gives frameCount 4.
        int rangeIndex = animIndex << 1;
        frameCount = (frameData.animFrameRanges[(rangeIndex + 1)] - frameData.animFrameRanges[rangeIndex]) + 1;
        setFrame(0);
        // Runs after frame 0 is set, so the hook already sees the new part.
        onFrameChanged();
    }

    public final int getAnimIndex() {
        return animIndex;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        tick = 0;
        // frameInfo holds four shorts per frame: part index, duration, dx and dy; slot 0 is the
        // part.
        int frameIndex = frameData.animFrameRanges[animIndex << 1] + this.frame;
        partIndex = frameData.frameInfo[frameIndex << 2];
    }

     public final void setLoopFrame(int loop) { loopFrame = loop; }

    public final int countMarkers() {
        int count = 0;
        // frameModuleRanges gives the start and end of the part's entries in frameModules, four
        // per element (index, x, y, flags). pos += 3 skips the first three and pos++ consumes the
        // flags.
        int pos = frameData.frameModuleRanges[partIndex << 1];
        short end = frameData.frameModuleRanges[(partIndex << 1) + 1];
        while(pos < end) {
            pos += 3;
            // Flags value 15 marks a marker entry, which draw renders as nothing.
            if((byte)frameData.frameModules[pos++] == 15)
                count++;
        }
        return count;
    }

    /**
     * index is zero-based among marker entries only: index 1 returns the second entry whose flags
     * are 15.
     */
    public final int[] findMarker(int index) {
        int found = -1;
        int pos = frameData.frameModuleRanges[partIndex << 1];
        for(short end = frameData.frameModuleRanges[(partIndex << 1) + 1];
            pos < end;) {
            short markerId = frameData.frameModules[pos++];
            int x = frameData.frameModules[pos++];
            int y = frameData.frameModules[pos++];
            byte flags = (byte)frameData.frameModules[pos++];
            if(flags == 15) {
                found++;
                if(found == index) {
                    // The entry's index field selects a width and height pair in markerSizes.
                    int sizeIndex = markerId << 1;
                    outBuffer[2] = frameData.markerSizes[sizeIndex];
                    outBuffer[3] = frameData.markerSizes[sizeIndex + 1];

                    byte flip = getFlip();
                    // Mirrored like drawn boxes, x becomes -x - width: x 4 with width 6 gives -10,
                    // so the box spans -10 to -4, the mirror of 4 to 10.
                    if(flip == 1) //horizontal
                        x = -x - outBuffer[2];
                    else if(flip == 2) //vertical
                        y = -y - outBuffer[3];

                    outBuffer[0] = x;
                    outBuffer[1] = y;

                    return outBuffer;
                }
            }
        }
        // Reached when the part has no more than index markers.
        return null;
    }

    public final void advance() {
        int frameIndex = frameData.animFrameRanges[animIndex << 1] + frame;
        // The frame holds while tick is below its duration (frameInfo slot 1). After setAnimation
        // tick starts at 0, so a first frame of duration 3 holds for three calls and changes on
        // the fourth.
        if(tick < frameData.frameInfo[(frameIndex << 2) + 1]) {//duration
            tick++;
            return;
        }
        if(frame >= frameCount - 1) {
            // Playing once: onAnimEnd fires and the last frame stays. tick is left unchanged, so
            // every later call fires the hook again until a new animation or frame is set.
            if(loopFrame < 0) {// no loop
                onAnimEnd();
                return;
            }
            // One less because setFrame below adds one; with loopFrame 2 playback continues at
            // frame 2.
            frame = loopFrame - 1;// continue from the loop frame
        }
        setFrame(frame + 1);

        // frame now refers to the newly entered frame, whose dx and dy (frameInfo slots 2 and 3)
        // give the movement.
        int nextIndex = frameData.animFrameRanges[animIndex << 1] + frame;
        short dx = frameData.frameInfo[(nextIndex << 2) + 2];
        short dy = frameData.frameInfo[(nextIndex << 2) + 3];

        // mirror the movement offset along the flip axis
        applyOffset(getFlip() == 1 ? -dx : dx, getFlip() == 2 ? -dy : dy);
        // Counts the switching call as the new frame's first tick, so a frame of duration 3
        // entered here holds for two calls and switches on the third.
        tick++;
    }

    //render frame
    public final void draw(Graphics graphics) {
        int pos = frameData.frameModuleRanges[partIndex << 1];

        int end = frameData.frameModuleRanges[(partIndex << 1) + 1];

        // The clip is saved because image modules narrow it with clipRect. It is restored after
        // each element.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        while(pos < end) {
            short index = frameData.frameModules[pos++];
            short offsetX = frameData.frameModules[pos++];
            short offsetY = frameData.frameModules[pos++];
            byte flags = (byte)frameData.frameModules[pos++];
            // Low bit 0 marks an image module. Bits 3 to 7 give the image index (0 to 31) and bits
            // 0 to 2 the transform, whose upper two bits are the module's own flip.
            if((flags & 1) == 0) {
                byte imageIndex = (byte)((flags & 0xf8) >> 3);
                byte transform = (byte)(flags & 7);
                byte moduleFlip = (byte)(transform >> 1);
                // modules stores four shorts per module: source x, source y, width and height.
                int moduleIndex = index << 2;
                int srcX = frameData.modules[moduleIndex++];
                int srcY = frameData.modules[moduleIndex++];
                short moduleWidth = frameData.modules[moduleIndex++];
                short moduleHeight = frameData.modules[moduleIndex];
                byte flip = 0;
                byte actorFlip = getFlip();
                // Equal flips cancel (module 1 with actor 1 gives 0). A flip combined with none
                // keeps it (0 with 2 gives 2). Horizontal with vertical is skipped with only a
                // message.
                if(moduleFlip == actorFlip) {//set flip mode
                    flip = 0; //no flip
                } else if (moduleFlip == 0 || actorFlip == 0) {
                    flip = (byte)(moduleFlip + actorFlip); //flip v or h
                } else {// both flips requested
                    System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    continue;
                }
                int x = offsetX;
                int y = offsetY;
                // Placement is mirrored by the actor's flip alone; the combined flip only sets
                // which way the pixels face.
                if(actorFlip == 1) //horizontal
                    x = -x - moduleWidth;
                else if(actorFlip == 2) //vertical
                    y = -y - moduleHeight;

                // In sliced mode every module is its own Image, kept per image index in an
                // Image[][] and looked up by module index minus that image's first module index.
                if(frameData.slicedImages) {
                    Image gameImage = ((Image[][])frameData.images.elementAt(imageIndex))
                            [index - frameData.imageModuleStart[imageIndex]][0];
                    int drawX = x + getOffsetX();
                    int drawY = y + getOffsetY();
                    switch(flip) {
                        case 0:
                            // Anchor 20 is TOP | LEFT, so drawX and drawY are the image's top-left
                            // corner.
                            graphics.drawImage(gameImage, drawX, drawY, 20);
                            break;
                        case 1:
                            DirectUtils.getDirectGraphics(graphics).drawImage(gameImage, drawX, drawY, 20, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 2:
                            DirectUtils.getDirectGraphics(graphics).drawImage(gameImage, drawX, drawY, 20, DirectGraphics.FLIP_VERTICAL);
                            break;
                    }
                } else {
                    // Sheet mode: the whole sheet is drawn shifted by the module's source position
                    // and clipped to the module rectangle, so only that module shows.
                    Image gameImages[] = (Image[])frameData.images.elementAt(imageIndex);
                    // A flipped sheet is drawn mirrored, so the source position moves to the other
                    // side: sheet width 64, srcX 8 and width 16 give srcX 40.
                    if(flip == 1)
                        srcX = gameImages[0].getWidth() - moduleWidth - srcX;
                    else
                    if(flip == 2)
                        srcY = gameImages[0].getHeight() - moduleHeight - srcY;
                    int drawX = x + getOffsetX();
                    int drawY = y + getOffsetY();
                    // Intersects with the current clip, which is why the saved clip is put back
                    // after each element.
                    graphics.clipRect(drawX, drawY, moduleWidth, moduleHeight);
                    switch(flip) {
                        case 0:
                            graphics.drawImage(gameImages[0], drawX - srcX, drawY - srcY, 20);
                            break;
                        case 1:
                            DirectUtils.getDirectGraphics(graphics).drawImage(gameImages[0], drawX - srcX, drawY - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
                            break;
                        case 2:
                            DirectUtils.getDirectGraphics(graphics).drawImage(gameImages[0], drawX - srcX, drawY - srcY, 20, DirectGraphics.FLIP_VERTICAL);
                            break;
                    }
                }
            } else
                if(flags == 1 || flags == 3) {
                    // arcs stores five ints per shape: width, height, start angle, arc angle and
                    // colour.
                    int shape = index * 5;
                    int width = frameData.arcs[shape];
                    int height = frameData.arcs[shape + 1];
                    int startAngle = frameData.arcs[shape + 2];
                    int arcAngle = frameData.arcs[shape + 3];
                    int color = frameData.arcs[shape + 4];
                    boolean filled = flags == 3;
                    int x = offsetX;
                    int y = offsetY;
                    switch(getFlip()) {
                        default:
                            break;
                        case 1:
                            x = -x - width;
                            break;
                        case 2:
                            y = -y - height;
                            break;
                    }
                    x += getOffsetX();
                    y += getOffsetY();
                    graphics.setColor(color);
                    if(filled)
                        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
                    else
                        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
                } else
                    if(flags == 5) {
                        // lines stores the end point and colour per line. The start is the element
                        // offset, and both ends are relative to the drawing origin.
                        int shape = index * 3;
                        int endX = frameData.lines[shape];
                        int endY = frameData.lines[shape + 1];
                        int color = frameData.lines[shape + 2];
                        int startX = offsetX;
                        int startY = offsetY;
                        switch(getFlip()) {
                            default:
                                break;
                            case 1:
                                // Points mirror by plain negation, with no width subtracted.
                                startX = -startX;
                                endX = -endX;
                                break;
                            case 2:
                                startY = -startY;
                                endY = -endY;
                                break;
                        }
                        startX += getOffsetX();
                        endX += getOffsetX();
                        startY += getOffsetY();
                        endY += getOffsetY();
                        graphics.setColor(color);
                        graphics.drawLine(startX, startY, endX, endY);
                    } else
                        if(flags == 7 || flags == 9) {
                            // rects stores width, height and colour per rectangle.
                            int shape = index * 3;
                            int width = frameData.rects[shape];
                            int height = frameData.rects[shape + 1];
                            int color = frameData.rects[shape + 2];
                            boolean filled = flags == 9;
                            int x = offsetX;
                            int y = offsetY;
                            graphics.setColor(color);
                            switch(getFlip()) {
                                default:
                                    break;
                                case 1:
                                    x = -x - width;
                                    break;
                                case 2:
                                    y = -y - height;
                                    break;
                            }
                            x += getOffsetX();
                            y += getOffsetY();
                            if(filled)
                                graphics.fillRect(x, y, width, height);
                            else
                                graphics.drawRect(x, y, width, height);
                        } else
                            if(flags == 11 || flags == 13) {
                                // roundRects stores width, height, arc width, arc height and
                                // colour per shape.
                                int shape = index * 5;
                                int width = frameData.roundRects[shape];
                                int height = frameData.roundRects[shape + 1];
                                int arcWidth = frameData.roundRects[shape + 2];
                                int arcHeight = frameData.roundRects[shape + 3];
                                int color = frameData.roundRects[shape + 4];
                                boolean filled = flags == 13;
                                int x = offsetX;
                                int y = offsetY;
                                switch(getFlip()) {
                                    default:
                                        break;
                                    case 1:
                                        x = -x - width;
                                        break;
                                    case 2:
                                        y = -y - height;
                                        break;
                                }
                                x += getOffsetX();
                                y += getOffsetY();
                                graphics.setColor(color);
                                if(filled)
                                    graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
                                else
                                    graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
                            }
            // Restoring after every element keeps one module's clipRect from cutting off later
            // elements.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Screen x of the frame's origin; every element offset is added to it.
     */
    protected abstract int getOffsetX();

    protected abstract int getOffsetY();

    /**
     * Receives the entered frame's movement, already mirrored for the flip mode.
     */
    protected abstract void applyOffset(int dx, int dy);

    /**
     * 0 for no flip, 1 for horizontal and 2 for vertical, as draw and findMarker interpret it.
     */
    protected abstract byte getFlip();

    /**
     * Called by setAnimation after the first frame is set.
     */
    protected abstract void onFrameChanged();

    /**
     * Called by advance when a play-once animation has passed its last frame.
     */
    protected abstract void onAnimEnd();
}
