package com.fentaria.tools;

import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.ProcessorComponent;
import com.sun.opengl.util.Screenshot;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.opengl.GLException;

/**
 * Static helper that saves numbered screenshots into screenShotFolder. The pixels are not read
 * here; each shot is handed to a ProcessorComponent that captures it on its next update.
 */
public final class ScreenShotTaker {

    /**
     * Take screen shots into this directory
     */
    public static File screenShotFolder = new File(System.getProperty("user.home") + "/ScreenShots/");
    /**
     * The current picture number to save to
     */
    private static int picNum = 0;
    static ImageWriteParam iwp = null;
    static ImageWriter iwriter = null;

    static {
        // Built once at class load and shared by every shot. Iterator.next() throws if no jpeg
        // writer is registered, which makes class initialisation fail.
        Iterator iter = ImageIO.getImageWritersByFormatName("jpeg");
        iwriter = (ImageWriter) iter.next();

        iwp = iwriter.getDefaultWriteParam();
        // Explicit mode is needed for setCompressionQuality to take effect; 1.0 asks for the least
        // compression.
        iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        iwp.setCompressionQuality(1.0f);
    }//end static
    /**
     * Picture width to record
     */
    static int pictureWidth = CosmicEngine.SCREEN_WIDTH;
    /**
     * Picture height to record
     */
    static int pictureHeight = CosmicEngine.SCREEN_HEIGHT;

    /**
     * Sets the size of the captured image
     * @param width image width
     * @param height image height
     */
    public static void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }//end setPictureSize

    /**
     * Take a screen shot of our window and save it to a file
     */
    public static void screenShot() {
        //When we are starting make sure our directory exists and num off the files we find in there so we can
        //start at the next number
        if (picNum == 0) {
            // The scan only runs while picNum is 0, normally once per run. mkdirs() returns false
            // for a folder that already exists, hence the exists() check.
            if (screenShotFolder.mkdirs() || screenShotFolder.exists()) {
                File[] files = screenShotFolder.listFiles();
                for (File f : files) {
                    //Found a screen shot
                    if (f.getName().startsWith("pic")) {
                        String name = f.getName();
                        // The number is the text between "pic" and the first '.'. For example
                        // "pic12.jpg" gives "12", and an empty result such as "pic.jpg" counts as
                        // 0.
                        int start = name.indexOf("pic") + 3;
                        int end = name.indexOf(".");
                        if (end < start) {
                            continue;
                        }
                        String number = name.substring(start, end);
                        System.out.println("The number is: " + number);
                        int n = 0;
                        if (number.equals("") == false) {
                            try {
                                n = Integer.parseInt(number);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                        }
                        //See if this is bigger
                        if (picNum <= n) {
                            // picNum ends one past the highest number found, so with pic12.jpg
                            // present the next shot is pic13.
                            picNum = n + 1;
                        }
                    }
                }
            }
        }//end if
        
        //Create a component and have it take the shot.
        new ScreenShotProcessor();
        
    }//end screenShot

    /**
     * Created already activated, so updateComponent runs once and then deactivates the component
     * again.
     */
    public static class ScreenShotProcessor extends ProcessorComponent {
        public ScreenShotProcessor() {
            super(true);
            activated();
        }

        @Override
        public void updateComponent() {
            File file = new File(screenShotFolder, "pic" + picNum + ".jpg");
            System.out.println("Taking screen shot " + file.getName());
            try {
                BufferedImage bImage = Screenshot.readToBufferedImage(pictureWidth, pictureHeight);
                FileOutputStream fos = new FileOutputStream(file);
                ImageOutputStream ios = null;
                try {
                    ios = ImageIO.createImageOutputStream(fos);
                    iwriter.setOutput(ios);
                    IIOImage imageout = new IIOImage(bImage, null, null);
                    iwriter.write(null, imageout, iwp);
                } finally {
                    try {
                        if (ios != null) {
                            ios.close();
                        }
                    } finally {
                        fos.close();
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(ScreenShotProcessor.class.getName()).log(Level.SEVERE, null, ex);
            } catch (GLException ex) {
                Logger.getLogger(ScreenShotProcessor.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Advances even when the capture or write failed, so a failed number is not reused.
            picNum++;
            System.out.println("Done taking screen shot " + file.getPath());
            deactivated(null);
        }   
        
    }
}//end class
