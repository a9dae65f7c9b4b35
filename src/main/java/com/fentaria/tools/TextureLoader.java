package com.fentaria.tools;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.utils.FileUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.opengl.GL;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/**
 * Uploads images as 2D textures. It uses the JOGL GL object when one is given, otherwise the
 * static LWJGL bindings on the current context.
 */
public final class TextureLoader {

  public static final boolean debugOutput = false;

  /**
   * Call this function to load the texture from the filepath specified, the texture will be stored
   * in the texture pointer parameter
   *
   */
  public static void loadTextureImage(String filepath, Texture texture, GL gl) {

    // Get the image from the resource directory as a buffered image
    CosmicResource cr;
    // An empty filepath loads the file name as it stands; otherwise the two are joined with the
    // platform separator.
    if (filepath.equals("")) {
      cr = new CosmicResource(texture.getFileName());
    } else {
      cr = new CosmicResource(filepath + File.separator + texture.getFileName());
    }
    BufferedImage image = ImageLoader.loadImage(cr);

    // A failed load throws instead of leaving the texture without data.
    if (image == null) {
      throw new RuntimeException("Failed loading image from: " + cr);
    }

    // Set width and height
    texture.setWidth(image.getWidth(null));
    texture.setHeight(image.getHeight(null));

    // Get the image data as a byte buffer
    ByteBuffer imageByteBuffer = ImageLoader.getImageData(image, texture.isFlippedOnY());

    texture.getDataBuffer().setBuffer(imageByteBuffer);

    // A null gl selects the LWJGL path, which needs an LWJGL context current on this thread.
    if (gl == null) {
      loadTextureLWJGL(texture, image, imageByteBuffer);
      return;
    }


    // Create a texture id
    gl.glActiveTexture(GL.GL_TEXTURE0);
    gl.glEnable(GL.GL_TEXTURE_2D);
    // Every call generates a fresh texture name into the texture's id slot and binds it to unit 0.
    gl.glGenTextures(1, texture.getDataBuffer().getIdPtr(), 0);
    gl.glBindTexture(GL.GL_TEXTURE_2D, texture.getDataBuffer().getId());

    // Linear magnification
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

    // Minification filter, mipmapped if requested
     if (texture.isMipmapped()) {
     gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
     } else {
     gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
     }

    // Automatic mipmap generation
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_GENERATE_MIPMAP, 1);

    // Alpha follows the image's color model
    texture.setHasAlpha(image.getColorModel().hasAlpha());

    // Variable to store the image format
    int internalFormat = GL.GL_RGB;
    int format = GL.GL_RGB;
    // The upload format must match the byte layout of the buffer. It follows whether the image's
    // colour model has alpha.
    if (texture.isHasAlpha()) {
      // Format in memory
      internalFormat = GL.GL_RGBA;
      // Format we are using
      format = GL.GL_RGBA;
    }

    // Rewind the buffer before uploading it
    texture.getDataBuffer().getBuffer().rewind();

    // Level 0 is the base image. GL_GENERATE_MIPMAP was set before this upload so the driver
    // builds the lower levels from it. Auto-generation is requested even when the texture is not
    // mipmapped.
    int level = 0;
    // 0 means no border.
    int hasBorder = 0;


    gl.glTexImage2D(GL.GL_TEXTURE_2D, level, internalFormat, texture.getWidth(),
        texture.getHeight(), hasBorder, format, GL.GL_UNSIGNED_BYTE, texture.getDataBuffer().getBuffer());
  }// End method
  
  /**
   * LWJGL counterpart of the JOGL steps above, with the same parameter order. It uploads the
   * buffer passed in rather than reading it back from the texture.
   */
  public static void loadTextureLWJGL(Texture texture, BufferedImage image, ByteBuffer imageByteBuffer) {

    // Create a texture id
    GL13.glActiveTexture(GL13.GL_TEXTURE0);
    GL11.glEnable(GL11.GL_TEXTURE_2D);
    
    GL11.glGenTextures(texture.getDataBuffer().idPointerB);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getDataBuffer().getId());

    // Linear magnification
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

    // Minification filter, mipmapped if requested
     if (texture.isMipmapped()) {
     GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
     } else {
       GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
     }

    // Automatic mipmap generation
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL14.GL_GENERATE_MIPMAP, 1);

    // Alpha follows the image's color model
    texture.setHasAlpha(image.getColorModel().hasAlpha());

    // Variable to store the image format
    int internalFormat = GL11.GL_RGB;
    int format = GL11.GL_RGB;
    if (texture.isHasAlpha()) {
      // Format in memory
      internalFormat = GL11.GL_RGBA;
      // Format we are using
      format = GL11.GL_RGBA;
    }

    // Rewind the buffer before uploading it
    texture.getDataBuffer().getBuffer().rewind();

    int level = 0;
    int hasBorder = 0;


    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, internalFormat, texture.getWidth(),
        texture.getHeight(), hasBorder, format, GL11.GL_UNSIGNED_BYTE, imageByteBuffer);
  }// End method

  /**
   * Generate this textures image using a simple image. No error checking like the
   * loadTextureImage method.
   * @param texture Texture
   * @param image BufferedImage
   */
  public static void setTextureImage(Texture texture, BufferedImage image, GL gl) {

    // Unlike loadTextureImage, this always uses a mipmapped GL_LINEAR_MIPMAP_NEAREST min filter,
    // whatever isMipmapped() says.
    if (image == null) {
      throw new RuntimeException("Failed set image from: ");
    }

    // Set width and height
    texture.setWidth(image.getWidth(null));
    texture.setHeight(image.getHeight(null));

    // Get the image data as a byte buffer
    ByteBuffer imageByteBuffer = ImageLoader.getImageData(image, texture.isFlippedOnY());

    texture.getDataBuffer().setBuffer(imageByteBuffer);

    if (gl == null) {
      setTextureImageLWJGL(texture, image, imageByteBuffer);
      return;
    }
    // Create a texture id
    gl.glActiveTexture(GL.GL_TEXTURE0);
    gl.glEnable(GL.GL_TEXTURE_2D);
    gl.glGenTextures(1, texture.getDataBuffer().getIdPtr(), 0);
    gl.glBindTexture(GL.GL_TEXTURE_2D, texture.getDataBuffer().getId());

    // Linear magnification
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

    // Mipmapped minification filter
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_NEAREST);

    // Automatic mipmap generation
    gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_GENERATE_MIPMAP, 1);

    // Alpha follows the image's color model
    texture.setHasAlpha(image.getColorModel().hasAlpha());

    // Variable to store the image format
    int internalFormat = GL.GL_RGB;
    int format = GL.GL_RGB;
    if (texture.isHasAlpha()) {
      // Format in memory
      internalFormat = GL.GL_RGBA;
      // Format we are using
      format = GL.GL_RGBA;
    }

    // Rewind the buffer before uploading it
    texture.getDataBuffer().getBuffer().rewind();

    int level = 0;
    int hasBorder = 0;


    gl.glTexImage2D(GL.GL_TEXTURE_2D, level, internalFormat, texture.getWidth(),
        texture.getHeight(), hasBorder, format, GL.GL_UNSIGNED_BYTE, texture.getDataBuffer().getBuffer());
  }// End method
  
  /**
   * LWJGL counterpart of setTextureImage, with the same fixed mipmapped min filter.
   */
  private static void setTextureImageLWJGL(Texture texture, BufferedImage image, ByteBuffer imageByteBuffer) {

    // Create a texture id
    GL13.glActiveTexture(GL13.GL_TEXTURE0);
    GL11.glEnable(GL11.GL_TEXTURE_2D);
    
    GL11.glGenTextures(texture.getDataBuffer().idPointerB);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getDataBuffer().getId());

    // Linear magnification
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

    // Mipmapped minification filter
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_NEAREST);

    // Automatic mipmap generation
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL14.GL_GENERATE_MIPMAP, 1);

    // Alpha follows the image's color model
    texture.setHasAlpha(image.getColorModel().hasAlpha());

    // Variable to store the image format
    int internalFormat = GL11.GL_RGB;
    int format = GL11.GL_RGB;
    if (texture.isHasAlpha()) {
      // Format in memory
      internalFormat = GL11.GL_RGBA;
      // Format we are using
      format = GL11.GL_RGBA;
    }

    // Rewind the buffer before uploading it
    texture.getDataBuffer().getBuffer().rewind();

    int level = 0;
    int hasBorder = 0;


    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, internalFormat, texture.getWidth(),
        texture.getHeight(), hasBorder, format, GL11.GL_UNSIGNED_BYTE, imageByteBuffer);

  }// End method


  private static void buildMipmap(GL gl, Image bitmap) {
  }

  /**
   * Returns the side-car path: the file name without its extension plus ".tex", prefixed by the
   * image path when that is not empty. The file itself is written under "assets" only when
   * Cosmic.writeTextureSideCars is set. In both branches the returned path is the same.
   */
  public static String writeTexture(Texture texture) {
    if (Cosmic.writeTextureSideCars) {
      String texturePath = null;
      try {
        String fileName = texture.getFileName();
        texturePath = FileUtils.getPathWithoutExtension(fileName) + ".tex";

        if (!texture.getImagePath().equals("")) {
          texturePath = texture.getImagePath() + File.separator + texturePath;
        }

        // True only for GL_TEXTURE_2D; any other target is stored as false.
        boolean target = texture.getTarget() == GL.GL_TEXTURE_2D;

        // Write out the side car for faster data loading
        String file = "assets" + File.separator + texturePath;
        // Never null, since the path always starts with "assets" and a separator.
        File parentFile = new File(file).getParentFile();
        parentFile.mkdirs();
        // Layout, in order: int version 0, boolean target, int name length, name bytes, width,
        // height, wrap, mipmapped, alpha, flipped, then the four int formats and filters. A reader
        // must follow this exact order. writeBytes keeps only the low byte of each char, so the
        // length equals the byte count.
        DataOutputStream os = new DataOutputStream(new FileOutputStream(file));

        // Version number
        os.writeInt(0);

        // Texture type
        os.writeBoolean(target);
        os.writeInt(fileName.length());
        os.writeBytes(fileName);

        // Texture loading settings
        os.writeInt(texture.getWidth());
        os.writeInt(texture.getHeight());
        os.writeBoolean(texture.isWrap());
        os.writeBoolean(texture.isMipmapped());
        os.writeBoolean(texture.isHasAlpha());
        os.writeBoolean(texture.isFlippedOnY());

        // Texture parameters
        os.writeInt(texture.getSrcPixelFormat());
        os.writeInt(texture.getDstPixelFormat());
        os.writeInt(texture.getMinFilter());
        os.writeInt(texture.getMagFilter());

        // Done
        os.close();

      } catch (FileNotFoundException ex) {
        // Failures are only logged; the path is still returned.
        Logger.getLogger(TextureManager.class.getName()).log(Level.SEVERE,
            "Failed writing texture side-car file: {0}, message:  {1}", new Object[] {texture, ex.getMessage()});
      } catch (IOException ex) {
        Logger.getLogger(TextureManager.class.getName()).log(Level.SEVERE,
            "Failed writing texture side-car file: {0}, message:  {1}", new Object[] {texture, ex.getMessage()});
      }
      return texturePath;
    } else {

      String texturePath = null;
      String fileName = texture.getFileName();
      texturePath = FileUtils.getPathWithoutExtension(fileName) + ".tex";

      if (!texture.getImagePath().equals("")) {
        texturePath = texture.getImagePath() + File.separator + texturePath;
      }

      System.out.println("Texture path: " + texturePath);
      return texturePath;
    }

  }
}
