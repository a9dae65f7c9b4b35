/*
 * Copies the engine source tree from a fixed desktop folder into a fixed Android project folder
 * through FileUtils.copy. A filter skips version-control entries, excluded package prefixes and
 * named desktop-only files. It runs once from main and prints progress to the console.
 */
package com.fentaria.tools;

import com.fentaria.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to do various android porting tasks
 */
public class AndroidPortUtil {

    /**
     * Bootstrap
     * @param args
     */
    public static void main(String[] args) {
        System.out.println("AndroidPortUtil CosmicEngine");
        String path = "C:/Development/CosmicDev/";
        String engineSourceDir = path + "CosmicDesktop/src";
        String destDir = path + "CosmicAndroid";
        final String[] engineExludedPackages = {"input", "impl", "tools", "openal", "app"};
        final String[] engineExludedFiles = {"SceneManager.java", "RGBFrame.java", "TerrainFactoryDebug.java", "Cosmic.java",
            "CosmicEngine.java", "AppletWrapper.java", 
            "GLDisplay.java", "GLDisplayListener.java", "HelpOverlay.java"};

        try {
            FileUtils.copy(new File(engineSourceDir), new File(destDir), new FileFilter() {

                @Override
                public boolean accept(File file) {
                    // Every rule is checked and any match rejects the entry. Package names are
                    // matched with startsWith, so "application" is excluded by "app" and
                    // "inputs.java" by "input".
                    boolean result = true;
                    String name = file.getName();
                    if(name.endsWith(".svn")) {
                        result = false;
                    }
                    for(int i = 0; i < engineExludedPackages.length; i++) {
                        if(name.startsWith(engineExludedPackages[i])) {
                            result = false;
                        }
                    }
                    for(int i = 0; i < engineExludedFiles.length; i++) {
                        // Case-insensitive, so "cosmic.java" matches "Cosmic.java" as well.
                        if(name.equalsIgnoreCase(engineExludedFiles[i])) {
                            result = false;
                        }
                    }
                    return result;
                }
            });
        } catch (IOException ex) {
            // The failure is only logged and not rethrown, so "Done" still prints after a partial
            // copy.
            Logger.getLogger(AndroidPortUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        System.out.println("Done");
    }
}
