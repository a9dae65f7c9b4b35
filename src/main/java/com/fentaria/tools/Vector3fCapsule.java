/*
 * Keeps a named list of Vector3f points and saves or loads it either as a serialized Java object
 * or as a text properties file, depending on the shared static binaryFiles flag. In text form each
 * vector is a property whose key is its list index and whose value is "x,y,z", and load reads
 * those keys back in index order. Binary saves and loads both use savePath. Text saves write to
 * savePath, while text loads read from loadPath through CosmicResource. Each load clears the list
 * first, so a load that fails leaves it empty.
 */
package com.fentaria.tools;

import com.fentaria.vecmath.Vector3f;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Vector3fCapsule implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The flag is static, so changing it through any instance switches the format for every
	 * capsule.
	 */
	public static boolean binaryFiles = false; /* Set to true by default if your application does not require human readable properties files.  Otherwise 
	its generally useful to do this once on a per use case basis by calling setBinaryFiles(boolean) */
	static String loadPath = "assets" + File.separator + "Vector3fCapsules" + File.separator;
	static String savePath = "assets" + File.separator + "assets" + File.separator + "Vector3fCapsules" + File.separator;
	static String fileExtension = ".v3c";
	String  name;
	/**
	 * set copies the element references, so after set both capsules share the same Vector3f
	 * objects.
	 */
	List<Vector3f> list = new ArrayList<Vector3f>();

	/**
	 * Loads the capsule named "test", appends (1,2,3) and writes it back in the current format.
	 */
	public static void main(String args[]) {
		Vector3fCapsule cap = new Vector3fCapsule("test");
		cap.load();
		cap.getList().add( new Vector3f(1, 2, 3) );
		cap.save();
	}

	public Vector3fCapsule(String name) {
		this.name = name;
	}

	public Vector3fCapsule(Vector3fCapsule other) {
		super();
		set(other);
	}

	public void set(Vector3fCapsule other) {
		this.name = other.name;
		list.clear();
		list.addAll(other.list);
	}

	public void save() {
		if( binaryFiles ) {
			String filePath = savePath + name + fileExtension;
			System.out.println("Vector3fCapsule Save  to " + filePath);
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				new File(filePath).getParentFile().mkdirs();
				fos = new FileOutputStream(filePath);
				out = new ObjectOutputStream(fos);
				// Writes the whole capsule, name included, but load keeps only the list from the
				// object it reads.
				out.writeObject(this);
				out.close();
			} catch (IOException ex) {
				System.out.println(ex);
			}
		} else {
			Properties props = new Properties();
			int index = 0;
			for( Vector3f vec: list ) {
				// Keys are decimal indexes from 0, so three vectors give keys 0, 1 and 2 with
				// values such as "1.0,2.0,3.0".
				String propName = Integer.toString(index++);
				props.setProperty(propName, vec.x + "," + vec.y + "," + vec.z);
			}
			try {
				File file = new File( savePath + name + fileExtension );
				// Creates the missing folders for a text save, as the binary branch does.
				file.getParentFile().mkdirs();
				DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
	
				props.store( os, "CosmicEngine Vector3fCapsule");
				os.close();
				System.out.println("Vector3fCapsule: " + list.size() + " properties saved to: " + file);
			} catch (FileNotFoundException ex) {
				Logger.getLogger(Vector3fCapsule.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IOException ex) {
				Logger.getLogger(Vector3fCapsule.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public Vector3fCapsule load() {
		list.clear();
		if( binaryFiles ) {
			File file = new File( savePath + name + fileExtension);
			System.out.println("Vector3fCapsule Load from " + file);
			FileInputStream fis = null;
			ObjectInputStream in = null;

			Vector3fCapsule capsule = null;
			try {
				fis = new FileInputStream(file);
				in = new ObjectInputStream(fis);
				capsule = (Vector3fCapsule) in.readObject();
				in.close();
			} catch (Exception ex) {
				System.out.println(ex);
			}
			// capsule stays null if the file is missing or can't be read or cast, and then the
			// list stays empty.
			if (capsule != null) {
				list.addAll( capsule.list );
			} else {
				System.out.println("ERROR - Vector3fCapsule capsule was not loaded");
			}
		} else {
			Properties props = new Properties();
			try {
				CosmicResource resource = new CosmicResource( loadPath + name + fileExtension );
				InputStream is = resource.getStream();
				if( is == null ) {
					throw new FileNotFoundException( resource.getRelativePath() );
				}
				props.load( is );
				is.close();
				System.out.println("Vector3fCapsule: " + props.size() + " properties loaded from: " + resource);
			} catch (IOException ex) {
				Logger.getLogger(Vector3fCapsule.class.getName()).log(Level.SEVERE, null, ex);
			}
			// Keys 0 to size-1 are read. If the file holds keys 0, 1 and 3, size is 3: index 2
			// yields a default vector and key 3 is never read.
			for( int i = 0 ; i < props.size() ; i++ ) {
				Vector3f vec = new Vector3f();
				String value = props.getProperty( String.valueOf(i) );
				if( value != null ) {
					StringTokenizer tok = new StringTokenizer(value, ",");
					if( tok.hasMoreTokens() ) {
						// A component that is missing keeps its default, so "1,2" sets only x and
						// y. A token that isn't a number throws NumberFormatException, which this
						// method doesn't catch.
						vec.x = Float.valueOf( tok.nextToken() );
					}
					if( tok.hasMoreTokens() ) {
						vec.y = Float.valueOf( tok.nextToken() );
					}
					if( tok.hasMoreTokens() ) {
						vec.z = Float.valueOf( tok.nextToken() );
					}
				}
				list.add(vec);
			}
		}
		return this;
	}

	public List<Vector3f> getList() {
		return list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBinaryFiles() {
		return binaryFiles;
	}

	/**
	 * Writes the static field, so every instance sees the change.
	 */
	public void setBinaryFiles(boolean binaryFiles) {
		Vector3fCapsule.binaryFiles = binaryFiles;
	}

}
