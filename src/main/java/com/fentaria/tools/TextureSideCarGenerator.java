package com.fentaria.tools;

import com.fentaria.jist3d.render.Texture;

import java.io.File;

import javax.media.opengl.GL;

/**
 * Walks a folder tree and replaces texture side cars with fresh ones for every .png and .jpg.
 */
public class TextureSideCarGenerator {
	
	public static void main(String[] args){
		File assetsFolder = new File("D:/Development/CosmicDev/CosmicDesktop/assets");
		generateSideCars(assetsFolder);
	}//end main
	
	
	//Generate sidecars for all textures in the (sub)folders
	public static void generateSideCars(File folder){
		generateSideCars(folder, false);
	}//end generateSideCars
	
	//Generate sidecars for all textures in the (sub)folders
	public static void generateSideCars(File folder, boolean flipY){
		System.out.println("Generate side cars for textures in: "+ folder);
		// Listed once, so each folder is cleared of .tex files before any side car is written in
		// it.
		File[] files = folder.listFiles();
		

    // Ok, now delete all side car texture files
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (!file.isDirectory()) {
        // Get the full path
        String assetPath = file.getAbsolutePath().substring(file.getAbsolutePath().indexOf("assets") + 6);

        // Delete existing texture side cars
        if (assetPath.endsWith(".tex")) {
          file.delete();
        }
      }
    }
    
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			
			//Recursive call the folder
			if(file.isDirectory()){
				generateSideCars(file, flipY);
			}else{
				//Get the full path
				String assetPath = file.getAbsolutePath().substring(file.getAbsolutePath().indexOf("assets") + 6);
				// Case-sensitive, so ".PNG" or ".jpeg" files are skipped.
				if(assetPath.endsWith(".png") || assetPath.endsWith(".jpg")){
					System.out.println("Write sidecar for: " + assetPath);
					TextureLoader.writeTexture(new Texture(GL.GL_TEXTURE_2D, assetPath, flipY));
				}
			}
		}
	}//end generateSideCars
	
}//end TextureSideCarGenerator
