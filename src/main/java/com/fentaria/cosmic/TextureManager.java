package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.impl.TextureLoadProcessor;
import com.fentaria.jist3d.render.impl.TextureSetProcessor;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.FileUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages texture loading.  Textures are referenced in the RenderSet using an
 * ID which is the relative path from the model root.
 */
public final class TextureManager {

    /**
     * Listeners for texture list changes
     */
    private static final List<TextureManagerListener> listeners = new ArrayList<TextureManagerListener>();

    private static final boolean saveTextureBinary = true;

    /**
     * Map to hold all managed textures.  The key is the path to the texture as
     * specified from the RenderSet.
     */
    private static final Map<String, Texture> textureMap = new HashMap<String, Texture>();

    /**
     * Gets a texture given the texture id, loading it if it is not yet managed.
     *
     * @param texturePath The path (ID) of the texture to read
     * @return The Texture object associated with the file.
     */
    public static Texture getTexture(String texturePath) {
        // A null image means the pixels are loaded from disk.
        return getTexture(texturePath, null);
    }

    /**
     * Gets a texture given the texture id, loading it if it is not yet managed.
     *
     * @param texturePath The path (ID) of the texture to read
     * @param image An already loaded image if available (will avoid loading off disk)
     * @return The Texture object associated with the file.
     */
    public static Texture getTexture(String texturePath, Object image) {
        if (Cosmic.masterDebug) {
            System.out.println("[TextureManager] getTexture: " + texturePath);
        }

        // The cache is a plain static HashMap keyed by the exact path string. Two spellings of the
        // same file load two textures, and there is no synchronization.
        Texture texture = textureMap.get(texturePath);

        //
        // Texture not yet loaded
        //
        if (texture == null) {
            CosmicResource cr = new CosmicResource(texturePath);
            // This reads only the binary side-car metadata; pixels are supplied or loaded below.
            texture = TextureManager.readTexture(cr);

            if (texture == null) {
                // readTexture returns null when the version cannot be read or an IOException
                // occurs, and that becomes an exception here.
                throw new RuntimeException("Failed loading binary texture side-car: " + texturePath);
            }

            // The image path is the directory part of the texture path.
            String path = FileUtils.getDirectoryPath(texturePath);

            //
            // Texture image (pixels) already loaded
            //
            texture.setImagePath(path);
            if (image != null) {
                // The processor instance is not kept, so any work it does starts in its
                // constructor.
                new TextureSetProcessor(texture, image);
            }
            //
            // Load the texture image from disk
            //
            else {
                new TextureLoadProcessor(path, texture);
            }
            // A texture is cached only after its metadata was read and a pixel processor was
            // started.
            textureMap.put(texturePath, texture);
        }

        return texture;
    }

    public static boolean removeTexture(String texturePath) {
        // Listeners are told only when a texture was actually present.
        Texture result = textureMap.remove(texturePath);
        if (result != null) {
            for (int i = 0; i < listeners.size(); i++) {
                TextureManagerListener listener = listeners.get(i);
                listener.textureRemoved(result);
            }
        }

        return result != null;
    }

    /**
     * Get Texture objects
     *
     * @return Collection of Texture objects
     */
    public static Collection<Texture> getTextures() {
        // This is a live view of the map. Adding a texture while iterating it fails with
        // ConcurrentModificationException.
        return textureMap.values();
    }

    /**
     * Remove all textures unconditionally
     */
    public static void clear() {
        // Listeners are notified even when the map was already empty.
        textureMap.clear();
        for (int i = 0; i < listeners.size(); i++) {
            TextureManagerListener listener = listeners.get(i);
            listener.texturesCleared();
        }
    }

    /**
     * Removes a TextureManagerListener
     *
     * @param listener The listener to remove
     * @return True if removed
     */
    public static boolean removeListener(TextureManagerListener listener) {
        return listeners.remove(listener);
    }

    public static void removeAllListeners() {
        listeners.clear();
    }

    /**
     * Adds a listener for texture loading
     *
     * @param listener A listener to add
     * @return True if added
     */
    public static boolean addListener(TextureManagerListener listener) {
        // Duplicates are allowed: a listener added twice is called twice, and removeListener
        // removes one occurrence.
        return listeners.add(listener);
    }

    /**
     * Notifies the listeners that a texture image was loaded and writes the texture.
     * @param texture The texture that was added
     */
    public static void imageLoaded(Texture texture) {
        // Listeners are notified before the texture is written.
        for (int i = 0; i < listeners.size(); i++) {
            TextureManagerListener listener = listeners.get(i);
            listener.textureAdded(texture);
        }

        TextureLoader.writeTexture(texture);

    }

    /**
     * Reads the texture from the given CosmicResource
     *
     * @param cr CosmicResource to read the texture
     * @return The texture loaded from the disk, or null if reading failed.
     */
    private static Texture readTexture(CosmicResource cr) {
        Texture texture = null;

        try {
            DataInputStream is = new DataInputStream(cr.getStream());
            if (is == null) {
                throw new RuntimeException("Failed opening stream to read texture: " + cr);
            }

            // The side-car layout is big-endian: an int version (0), an unused boolean, an int
            // length followed by that many path bytes, int width, int height, booleans wrap,
            // mipmapped, hasAlpha and flipped, then ints for source format, destination format,
            // min filter and mag filter. For the path "a.png" that is 4+1+4+5+8+4+16 = 42 bytes.
            int version = 0;
            try {
                // read the version
                version = is.readInt();
            }
            catch (Exception ex) {
                System.out.println("Failed reading texture side car version from stream " + ex.getMessage());
                // An unreadable version yields null rather than an exception.
                return null;
            }

            // ensure proper version
            if (version != 0) {
                // A readable but unknown version is an error, not a null result.
                throw new RuntimeException("Expected texture binary side-car version to be 0 but it was: " + version);
            }

            // skip a flag that is not used
            is.readBoolean();

            // read the length of the relativePath and the string itself
            int relativePathLength = is.readInt();
            byte[] stringBytes = new byte[relativePathLength];
            is.read(stringBytes);
            // The bytes are decoded with the platform default charset.
            String relativePath = new String(stringBytes);

            int width = is.readInt();
            int height = is.readInt();
            boolean wrap = is.readBoolean();
            boolean mipmapped = is.readBoolean();

            // read whether hasAlpha
            boolean hasAlpha = is.readBoolean();

            boolean isFlipped = is.readBoolean();
            int srcPixelFormat = is.readInt();
            int dstPixelFormat = is.readInt();

            int minFilter = is.readInt();
            int magFilter = is.readInt();

            is.close();

            texture = new Texture(3553); // GL_TEXTURE_2D
            texture.setFileName(relativePath);
            texture.setWidth(width);
            texture.setHeight(height);
            texture.setWrap(wrap);
            texture.setMipmapped(mipmapped);
            texture.setHasAlpha(hasAlpha);
            texture.setFlippedOnY(isFlipped);
            texture.setSrcPixelFormat(srcPixelFormat);
            texture.setDstPixelFormat(dstPixelFormat);
            texture.setMinFilter(minFilter);
            texture.setMagFilter(magFilter);
        }
        catch (IOException ex) {
            // On IOException the texture stays null, so the caller throws.
            Logger.getLogger(TextureManager.class.getName()).log(Level.SEVERE, "Failed reading texture: {0}, message: {1}", new Object[]{cr, ex.getMessage()});
        }
        return texture;
    }

    public static void dumpToConsole(Texture texture) {
        System.out.println("//////////////// Texture /////////////////");
        System.out.println("imagePath: " + texture.getFileName());
        System.out.println("width, height: " + texture.getWidth() + ", " + texture.getHeight());
        // Any target other than GL_TEXTURE_2D is printed as its number.
        System.out.println("target: " + (texture.getTarget() == 3553 ? "2D" : Integer.valueOf(texture.getTarget())));
        System.out.println("srcPixelFormat: " + texture.getSrcPixelFormat());
        System.out.println("dstPixelFormat: " + texture.getDstPixelFormat());
        System.out.println("minFilter: " + texture.getMinFilter());
        System.out.println("magFilter: " + texture.getMagFilter());
        System.out.println("wrap: " + texture.isWrap());
        System.out.println("mipmapped: " + texture.isMipmapped());
        System.out.println("hasAlpha: " + texture.isHasAlpha());
        System.out.println("flippedOnY: " + texture.isFlippedOnY());
        System.out.println("data buffer: " + texture.getDataBuffer());
        System.out.println("//////////////////////////////////////////");
    }

    public interface TextureManagerListener {

        /**
         * Called when a texture is added to the TextureManager
         * @param texture the texture added
         */
        void textureAdded(Texture texture);

        /**
         * Called when all textures are removed
         */
        void texturesCleared();

        /**
         * Called when a single texture is removed in a removeTexture call
         *
         * @param texture the texture removed
         */
        void textureRemoved(Texture texture);

    }

}
