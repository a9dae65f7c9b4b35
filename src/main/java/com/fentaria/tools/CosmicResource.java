package com.fentaria.tools;

import com.fentaria.Cosmic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *
 * Class used by the engine to relieve the need to deal with a specific resource
 * manager implementation.  Resources are read from the jar if they are
 * found as a resource, otherwise, the resource is read on the files system or as a url
 * 
 */
public final class CosmicResource implements Serializable {

    /** Used for java serialization only */
    private static final long serialVersionUID = 1L;
    /**
     * Prefix for loading resource from a URL path.
     */
    private static String pathPrefix = null;
    /**
     * The assets folder of the application for desktop mode.
     */
    private static String appFolder = null;
    /** Class whose resource lookup is used to find resources in the jar */
    public static Class loaderClass = Cosmic.class;
    /** Resource path relative to where the applet jar resides or the asset exists */
    private final String relativePath;
    /** If true, then do not use the url path prefix as the source for resources.  If the resource is
     * not in the jar, it is loaded from the application folder instead. */
    private boolean ignorePathPrefix = false;

    // One time static initialization
    static {
        try {
            // The trailing separator lets callers append a relative path directly. If this throws,
            // for example a SecurityException from getProperty, appFolder stays null until
            // setAppFolder is called.
            appFolder = System.getProperty("user.dir") + File.separator + "assets" + File.separator;
            System.out.println("Application assets folder: " + appFolder);
        } catch (Exception ex) {
            System.out.println("FAILED setting application assets folder: "+ex.getMessage());
        }
    }

    /**
     * @param relativePath Resource path relative to where the applet jar resides or the asset exists
     */
    public CosmicResource(String relativePath) {
        if (relativePath == null) {
            throw new RuntimeException("Can not create a CosmicResource with a null relative path");
        }
        // Both separator styles are reduced to the platform one, so "tex/a.png" and "tex\\a.png"
        // produce the same relativePath and compare equal.
        relativePath = relativePath.replace("/", File.separator);
        relativePath = relativePath.replace("\\", File.separator);
        this.relativePath = relativePath;
    }

    /**
     * Gets the URL for the resource, looking in the packaged jar first and if
     * not present there, then the paths are relative to a configurable URL
     * prefix or the application folder
     * @return the URL to the resource.  If null, the resource could not be found
     */
    public URL getURL() {
        // Class.getResource needs forward slashes. A path without a leading "/" is resolved
        // relative to loaderClass's package.
        URL result = loaderClass.getResource(relativePath.replace("\\", "/"));
        if (result == null) {
            // Well, not in the jar for this loader class, try the project assets folder
            if (pathPrefix != null && !ignorePathPrefix) {
                try {
                    if (Cosmic.masterDebug) System.out.println("Loading resource from the URL: " + pathPrefix + relativePath);
                    result = new URL(pathPrefix + relativePath);
                } catch (MalformedURLException ex) {
                    System.out.println(ex);
                }
            } else {
                // Desktop application
                try {
                    if (Cosmic.masterDebug) System.out.println("Loading resource from the application folder: " + relativePath);
                    // Building a file URL does not check that the file exists, so a non-null
                    // result here can still fail when opened.
                    result = new URL(getFilePath());
                } catch (MalformedURLException ex) {
                    System.out.println(ex);
                }
            }
        } else {
            if (Cosmic.masterDebug) System.out.println("Loading resource from jar: " + result);
        }

        // Null is returned only when no URL could be built. A non-null URL does not prove the
        // resource exists.
        if (result == null) {
            System.out.println("FAILED loading resource: " + relativePath);
            return null;
        }
        return result;
    }

    /**
     * Gets the stream for this resource or null if not found
     * @return the stream
     */
    public InputStream getStream() {
        URL result = getURL();
        if (result == null) {
            return null;
        }
        InputStream stream = null;
        try {
            // The caller owns the returned stream and must close it. If openStream fails, the
            // result is null, the same as when the resource is not found.
            stream = result.openStream();
        } catch (IOException ex) {
            System.out.println("FAILED opening stream: " + ex);
            return null;
        }
        return stream;
    }

    /**
     * Gets the relative path of the resource, it's the same for JAR and URL and....file
     * @return the relative path
     */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * The absolute location of this file on the hard drive, that way, we can support loading resource file AS a
     * resource file.
     * @return the file URL of the resource in the application folder
     */
    public String getFilePath() {
        String fileProtocol = "file:///" + appFolder+File.separatorChar;
        return fileProtocol + relativePath;
    }
    
    /**
     * The location of this file in the application folder, without a protocol
     * @return the plain file path of the resource
     */
    public String getFilePathSimple() {
        String fileProtocol = appFolder+File.separatorChar;
        return fileProtocol + relativePath;        
    }

    @Override
    public String toString() {
        return relativePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CosmicResource other = (CosmicResource) obj;
        // The reference check covers the case where both are null. The constructor never leaves
        // relativePath null, though. ignorePathPrefix is not compared, so two resources differing
        // only in that flag are equal.
        if (this.relativePath != other.relativePath && (this.relativePath == null || !this.relativePath.equals(other.relativePath))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Only relativePath is hashed, which keeps this consistent with equals. The hash is 59*5 +
        // relativePath.hashCode(), so 295 + h.
        hash = 59 * hash + (this.relativePath != null ? this.relativePath.hashCode() : 0);
        return hash;
    }

    /**
     * Gets the prefix for any resource lookups using URLs.  If not set, then
     * the resource path is assumed to be a file on the file system, either relative
     * or absolute (absolute not tested at all).
     * @return the pathPrefix
     */
    public static String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * Sets the prefix to this resource's url
     * @param pathPrefix the pathPrefix to set
     */
    public static void setPathPrefix(String pathPrefix) {
        // This field is static, so the change applies to every instance's later getURL calls.
        // Static fields are not serialized, so a deserialized resource uses whatever prefix the
        // receiving JVM has set.
        CosmicResource.pathPrefix = pathPrefix;
    }

    /**
     * @return the application assets folder
     */
    public static String getAppFolder() {
        return appFolder;
    }

    /**
     * @param appFolder the application assets folder to set
     */
    public static void setAppFolder(String appFolder) {
        CosmicResource.appFolder = appFolder;
    }

    /**
     * @return the ignorePathPrefix
     */
    public boolean isIgnorePathPrefix() {
        return ignorePathPrefix;
    }

    /**
     * If set to true, then this resource will not attempt to use the path prefix.  Instead
     * it will load the resource from the same relative path in a different folder location.
     * @param ignorePathPrefix the ignorePathPrefix to set
     */
    public CosmicResource setIgnorePathPrefix(boolean ignorePathPrefix) {
        // When true, lookups that miss the jar go to appFolder even if a path prefix is set.
        this.ignorePathPrefix = ignorePathPrefix;
        return this; // allow for chaining
    }
}
