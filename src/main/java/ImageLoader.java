import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLoader implements ImageLoader2 {

    private ImageLoader() {}

    private static ImageLoader instance = null;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public final Image[] loadImages(String path, int index) {
        Image[] images = new Image[3];

        if(path.equals("/explosion.anu")) {
            switch(index) {
                case 0:
                    images[0] = loadImage("/explosion.png");
                    break;
                case 1:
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
            images[0] = loadImage("/laser.png");
        }
        else if(path.equals("/lrsoft.anu")) {
            images[0] = loadImage("/lrsoft.png");
        }else if(path.equals("/tower.anu")) {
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
            images[0] = loadImage("/wave.png");
        }else if(path.equals("/trdFinalBoss.anu")) {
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

    public final Image[] loadImages(String path, int index, int intX, int intY, int width, int height) {
        Image tmp = null;

        if(path.equals("/battlePlane.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/battlePlane.png");
                    break;
                case 1:
                    tmp = loadImage("/bpEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/battlePlaneShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/menu.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/menu.png");
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/firstMiddleBoss.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/firstMiddleBoss.png");
                    break;
                case 1:
                    tmp = loadImage("/firstMiddleBossEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/firMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/secFinalBoss.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/secFinalBoss.png");
                    break;
                case 1:
                    tmp = loadImage("/SecFinalBossShadow.png");
                    break;
                case 2:
                    tmp = loadImage("/secFinalBossEffect.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/trdMidBoss.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/trdMidBoss.png");
                    break;
                case 1:
                    tmp = loadImage("/trdMidBossEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/trdMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/trdFinalBoss.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/trdFinalBoss.png");
                    break;
                case 1:
                    tmp = loadImage("/trdFinalBossEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/wave1.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/wave.anu")) {
        	tmp = loadImage("/wave.png");
        }else if(path.equals("/batPlane.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/batPlane.png");
                    break;
                case 1:
                    tmp = loadImage("/batPlaneEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/batShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/result.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/resLine.png");
                    break;
                case 1:
                    tmp = loadImage("/loss.png");
                    break;
                case 2:
                    tmp = loadImage("/lossEff.png");
                    break;
                case 3:
                    tmp = loadImage("/win.png");
                    break;
                case 4:
                    tmp = loadImage("/winEff.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/secMidBoss.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/secMidBoss.png");
                    break;
                case 1:
                    tmp = loadImage("/secMidBossEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/secMidBossShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/firePlane.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/firePlane.png");
                    break;
                case 1:
                    tmp = loadImage("/firePlaneEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/firePlaneShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/tower.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/tower.png");
                    break;
                case 1:
                    tmp = loadImage("/towerHit.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/lrsoft.anu")) {
            tmp = loadImage("/lrsoft.png");
        }else if(path.equals("/laser.anu")) {
        	tmp = loadImage("/laser.png");
        }else if(path.equals("/attackPlane.anu")){
            switch(index) {
                case 0:
                    tmp = loadImage("/attackPlane.png");
                    break;
                case 1:
                    tmp = loadImage("/attackPlaneEffect.png");
                    break;
                case 2:
                    tmp = loadImage("/attackShadow.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/bossEffect2.anu")) {
            tmp = loadImage("/bossEffect2.png");
        }else if(path.equals("/load.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/load.png");
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }else if(path.equals("/ui.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/ui.png");
                    break;
                default:
                    break;
            }
        }else if(path.equals("/titleSprite.anu")) {
            switch(index) {
                case 0:
                    tmp = loadImage("/titleSprite.png");
                    break;
                case 1:
                    tmp = loadImage("/is.png");
                    break;
                default:
                    break;
            }
        }

        Image[] images = new Image[3];
        images[0] = Image.createImage(tmp, intX, intY, width, height, Sprite.TRANS_NONE);

        return images;
    }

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
