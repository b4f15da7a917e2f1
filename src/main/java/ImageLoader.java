/*
 * Maps an animation file path and an image slot index to a PNG resource and loads it as a MIDP
 * Image. The first loadImages overload returns the whole image; the second crops a rectangle out
 * of it. The two overloads know different sets of paths. Both return a three-element array in
 * which only element 0 is ever assigned. getInstance hands out one shared loader, while the static
 * loadImage can be used without it. Nothing is cached: each call loads a new Image from the
 * resources.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader implements ImageLoader2 {

    /**
     * Private, so only getInstance creates the loader.
     */
    private ImageLoader() {}

    private static ImageLoader instance = null;

    /**
     * Creates the loader on first use; later calls return the same object.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * An unknown path or unlisted index leaves images[0] null and returns the array anyway;
     * callers must check element 0.
     */
    public final Image[] loadImages(String path, int index) {
        Image[] images = new Image[3];

        // Paths must match exactly, including the leading slash and letter case.
        if(path.equals("/explosion.anu")) {
            switch(index) {
                case 0:
                    images[0] = loadImage("/explosion.png");
                    break;
                case 1:
                // Slots 1 and 2 fall through to default, so only index 0 loads an image for this
                // path.
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/emyExplosion.anu")) {
            switch(index) {
                case 0:
                    images[0] = loadImage("/emyExplosion.png");
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/dialogue.anu")) {
            // The three slots of this path load three unrelated pictures.
            switch(index) {
                case 0:
                    images[0] = loadImage("/diaoFrm.png");
                    break;
                case 1:
                    images[0] = loadImage("/nFrm.png");
                    break;
                case 2:
                    images[0] = loadImage("/mActIcon.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/firstFinalBoss.anu")) {
            // The only path in this overload with a fourth slot, index 3.
            switch(index) {
                case 0:
                    images[0] = loadImage("/firstFinalBoss.png");
                    break;
                case 1:
                    images[0] = loadImage("/firstFinalBossEffect.png");
                    break;
                case 2:
                    images[0] = loadImage("/firFinalBossShadow.png");
                    break;
                case 3:
                    images[0] = loadImage("/firFinalBossA.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/aircraft.anu")){
            // Slot 2 has no image for this path.
            switch(index) {
                case 0:
                    images[0] = loadImage("/aircraft.png");
                    break;
                case 1:
                    images[0] = loadImage("/aircraftEffect.png");
                    break;
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/attackPlane.anu")){
            // The file names give the slot order here as sprite, effect and shadow; several later
            // paths follow the same order.
            switch(index) {
                case 0:
                    images[0] = loadImage("/attackPlane.png");
                    break;
                case 1:
                    images[0] = loadImage("/attackPlaneEffect.png");
                    break;
                case 2:
                    images[0] = loadImage("/attackShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/laser.anu")){
            // Ignores index, so every slot returns the same picture.
            images[0] = loadImage("/laser.png");
        }
        else if(path.equals("/lrsoft.anu")) {
            // Ignores index as well.
            images[0] = loadImage("/lrsoft.png");
        }else if(path.equals("/tower.anu")) {
            // Only two slots; index 2 and above leave the array empty.
            switch(index) {
                case 0:
                    images[0] = loadImage("/tower.png");
                    break;
                case 1:
                    images[0] = loadImage("/towerHit.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/firePlane.anu")) {
            switch(index) {
                case 0:
                    images[0] = loadImage("/firePlane.png");
                    break;
                case 1:
                    images[0] = loadImage("/firePlaneEffect.png");
                    break;
                case 2:
                    images[0] = loadImage("/firePlaneShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/secMidBoss.anu")) {
            // Same slot order as firePlane: sprite, effect, shadow.
            switch(index) {
                case 0:
                    images[0] = loadImage("/secMidBoss.png");
                    break;
                case 1:
                    images[0] = loadImage("/secMidBossEffect.png");
                    break;
                case 2:
                    images[0] = loadImage("/secMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/titleSprite.anu")) {
            // Slot 1 loads "/is.png".
            switch(index) {
                case 0:
                    images[0] = loadImage("/titleSprite.png");
                    break;
                case 1:
                    images[0] = loadImage("/is.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/battlePlane.anu")) {
            switch(index) {
                case 0:
                    images[0] = loadImage("/battlePlane.png");
                    break;
                case 1:
                    images[0] = loadImage("/bpEffect.png");
                    break;
                case 2:
                    images[0] = loadImage("/battlePlaneShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/secFinalBoss.anu")) {
            // The shadow sits in slot 1 and the effect in slot 2, the reverse of the other boss
            // paths.
            switch(index) {
                case 0:
                    images[0] = loadImage("/secFinalBoss.png");
                    break;
                case 1:
                    images[0] = loadImage("/SecFinalBossShadow.png");
                    break;
                case 2:
                    images[0] = loadImage("/secFinalBossEffect.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/wave.anu")) {
            // Ignores index.
            images[0] = loadImage("/wave.png");
        }else if(path.equals("/trdFinalBoss.anu")) {
            // Slot 2 loads "/wave1.png", the image the second overload also uses for this path.
            switch(index) {
                case 0:
                    images[0] = loadImage("/trdFinalBoss.png");
                    break;
                case 1:
                    images[0] = loadImage("/trdFinalBossEffect.png");
                    break;
                case 2:
                    images[0] = loadImage("/wave1.png");
                    break;
                default:
                    break;
            }
        }
        return images;
    }

    /**
     * Loads the matched image, then copies the region x, y, width, height out of it. The path and
     * index must match a case below and the image must load, because the crop needs a source
     * image. MIDP's createImage also needs the region to lie inside that image.
     */
    public final Image[] loadImages(String path, int index, int x, int y, int width, int height) {
        // Stays null when no case matches or when loadImage fails.
        Image image = null;

        if(path.equals("/battlePlane.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/battlePlane.png");
                    break;
                case 1:
                    image = loadImage("/bpEffect.png");
                    break;
                case 2:
                    image = loadImage("/battlePlaneShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/menu.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/menu.png");
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/firstMiddleBoss.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/firstMiddleBoss.png");
                    break;
                case 1:
                    image = loadImage("/firstMiddleBossEffect.png");
                    break;
                case 2:
                    image = loadImage("/firMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/secFinalBoss.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/secFinalBoss.png");
                    break;
                case 1:
                    image = loadImage("/SecFinalBossShadow.png");
                    break;
                case 2:
                    image = loadImage("/secFinalBossEffect.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/trdMidBoss.anu")) {
            // Path known only to this overload.
            switch(index) {
                case 0:
                    image = loadImage("/trdMidBoss.png");
                    break;
                case 1:
                    image = loadImage("/trdMidBossEffect.png");
                    break;
                case 2:
                    image = loadImage("/trdMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/trdFinalBoss.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/trdFinalBoss.png");
                    break;
                case 1:
                    image = loadImage("/trdFinalBossEffect.png");
                    break;
                case 2:
                    image = loadImage("/wave1.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/wave.anu")) {
        	// Ignores index.
        	image = loadImage("/wave.png");
        }else if(path.equals("/batPlane.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/batPlane.png");
                    break;
                case 1:
                    image = loadImage("/batPlaneEffect.png");
                    break;
                case 2:
                    image = loadImage("/batShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/result.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/resLine.png");
                    break;
                case 1:
                    image = loadImage("/loss.png");
                    break;
                case 2:
                    image = loadImage("/lossEff.png");
                    break;
                case 3:
                    image = loadImage("/win.png");
                    break;
                case 4:
                    image = loadImage("/winEff.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/secMidBoss.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/secMidBoss.png");
                    break;
                case 1:
                    image = loadImage("/secMidBossEffect.png");
                    break;
                case 2:
                    image = loadImage("/secMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/firePlane.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/firePlane.png");
                    break;
                case 1:
                    image = loadImage("/firePlaneEffect.png");
                    break;
                case 2:
                    image = loadImage("/firePlaneShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/tower.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/tower.png");
                    break;
                case 1:
                    image = loadImage("/towerHit.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/lrsoft.anu")) {
            // Ignores index.
            image = loadImage("/lrsoft.png");
        }else if(path.equals("/laser.anu")) {
        	image = loadImage("/laser.png");
        }else if(path.equals("/attackPlane.anu")){
            switch(index) {
                case 0:
                    image = loadImage("/attackPlane.png");
                    break;
                case 1:
                    image = loadImage("/attackPlaneEffect.png");
                    break;
                case 2:
                    image = loadImage("/attackShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/bossEffect2.anu")) {
            image = loadImage("/bossEffect2.png");
        }else if(path.equals("/load.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/load.png");
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/ui.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/ui.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/titleSprite.anu")) {
            switch(index) {
                case 0:
                    image = loadImage("/titleSprite.png");
                    break;
                case 1:
                    image = loadImage("/is.png");
                    break;
                default:
                    break;
            }
        }

        // Only element 0 is assigned, matching the other overload's layout.
        Image[] images = new Image[3];
        // TRANS_NONE copies the region without rotation or mirroring, and MIDP returns it as an
        // immutable image.
        images[0] = Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);

        return images;
    }

    /**
     * Static helper that returns null when the resource cannot be loaded, for example when it is
     * missing or cannot be decoded. The error is only printed, so callers get null rather than an
     * exception.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
        	img = Image.createImage(path);
        }catch(Exception ex) {
            System.out.println(new StringBuffer("Error loading Image ").append(path).toString());
        }
        return img;
    }
}
