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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A string-keyed property map saved and loaded under a name. The static binaryFiles flag chooses
 * the format for every capsule at once: Java serialization, or a text properties file.
 */
public class KeyValueCapsule implements Serializable
{
    private static final long   serialVersionUID = 1L;
    public static boolean       binaryFiles = false;
    /**
     * Text loads read from loadPath, while saves and binary loads use savePath. The two
     * directories differ.
     */
    static String               loadPath = "assets"+File.separator+"KeyValueCapsules"+File.separator;
    static String               savePath = "assets"+File.separator + "assets" + File.separator + "KeyValueCapsules"+File.separator;
    static String               fileExtension = ".kvc";

    String name;
    Map<String, Object>         map = new HashMap<String, Object>();

    public static void main(String args[])
    {
        KeyValueCapsule cap = new KeyValueCapsule("test");
        cap.load();
        cap.putBoolean("test2", true);
        cap.save();
    }
    
    /**
     * This KeyValueCapsule saves/loads external properties - binary if enabled or ascii
     * @param name - name used for opening and saving the Map data structure 
     */

    public KeyValueCapsule(String name)
    {
        this.name = name;
    }

    /**
     * Creates a KeyValueCapsule by copying "other" KeyValueCapsule
     *
     * @param other
     */

    public KeyValueCapsule(KeyValueCapsule other)
    {
        set(other);
    }

    /**
     * Copies "other" KeyValueCapsule to this KeyValueCapsule.
     *
     * @param other
     */
    public void set(KeyValueCapsule other)
    {
        // This is a shallow copy: the new map holds the same value objects, so a stored Vector3f
        // is shared between the copies.
        this.name = other.name;
        map.clear();
        map.putAll(other.map);
    }

    /**
	 * Saves the map of properties.
	 * Will save binary if binaryFiles is enabled
	 */
    public void save()
    {
        // The whole object is serialized, name included, so every map value must be Serializable.
        // A NotSerializableException is an IOException and is only printed here.
        if(binaryFiles){
            String filePath = savePath+name + fileExtension;
            System.out.println("KeyValueCapsule Save  to "+filePath);

            FileOutputStream fos = null;
            ObjectOutputStream out = null;
            try {
                new File(filePath).getParentFile().mkdirs();
                fos = new FileOutputStream(filePath);
                out = new ObjectOutputStream(fos);
                out.writeObject(this);
                out.close();
            } catch (IOException ex) {
                System.out.println(ex);
            }
        }
        else{
            Properties props = new Properties();
            // In text form every value is stored through toString, and null is stored as the
            // string "null". After a text load, all values come back as Strings.
            for(String key: map.keySet()){
                Object value = map.get(key);
                props.setProperty(key, (value == null)? "null": value.toString());
            }
            try{
                File file = new File(savePath+name+fileExtension);
                // Creates the target directory on the first save.
                file.getParentFile().mkdirs();
                DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
                props.store(os, "CosmicEngine KeyValueCapsule");
                os.close();
                System.out.println("KeyValueCapsule: "+map.size()+" properties saved to: "+file);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(KeyValueCapsule.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(KeyValueCapsule.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
	 * Loads the map of properties from either binary or ascii format
	 * depending upon the binaryFiles value
	 * 
	 * @return this (fluent design pattern)
	 */
    public KeyValueCapsule load()
    {
        // The map is cleared first, so a failed load leaves the capsule empty rather than holding
        // its old entries.
        map.clear();
        if(binaryFiles){
            File file = new File(savePath+name+fileExtension);
            System.out.println("KeyValueCapsule Load from "+file);
            KeyValueCapsule capsule = null;

            FileInputStream fis = null;
            ObjectInputStream in = null;
            try {
                fis = new FileInputStream(file);
                in = new ObjectInputStream(fis);
                capsule = (KeyValueCapsule) in.readObject();
                in.close();
            } catch (Exception ex) {
                System.out.println(ex);
            }
            if(capsule != null){
                // Only the map entries are taken from the file; this capsule keeps its own name.
                map.putAll(capsule.map);
            }
            else{
                System.out.println("ERROR - KeyValueCapsule capsule was not loaded");
            }
        }
        else{
            Properties props = new Properties();
            try{
                CosmicResource resource = new CosmicResource(loadPath+name+fileExtension);
                InputStream is = resource.getStream();
                if (is == null) {
                    throw new FileNotFoundException(resource.getRelativePath());
                }
                props.load(is);
                is.close();
                System.out.println("KeyValueCapsule: "+props.size()+" properties loaded from: "+resource);
            }catch(IOException ex){
                Logger.getLogger(KeyValueCapsule.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Values stay Strings here; the typed getters parse them when asked.
            for(String key: props.stringPropertyNames()){
                String value = props.getProperty(key);
                map.put(key, value);
            }
        }
        return this;
    }

    /**
     * Returns the map data structure
     * 
     * @return - a {@link Map} of properties
     */
    public Map<String, Object> getMap(){
        return map;
    }

    /**
     * Clears the map data structure
     */
    public void clear(){
        map.clear();
    }
    
    /**
	 * <pre>
	 * Removes the property from HashMap
	 * </pre>
	 * @param key - property key
	 * @return the removed object
	 */

    public Object remove(String key)
    {
        return map.remove(key);
    }

    /**
     * Returns true if this map contains the key 
     * @param key
     * @return
     */
    public boolean contains(String key)
    {
        return map.containsKey(key);
    }
 
    /**
     * Returns the Boolean found under the key property.
     * If key exists in map data structure, the Boolean value
     * stored will be returned. If key does NOT exist in 
     * the map data structure, the default must be supplied
     * and will be returned.
     * 
     * @param key - of property
     * @param defValue - default value to return if key
     * does NOT exist
     * @return boolean value to return
     */
    public boolean getBoolean(String key, boolean defValue){
        // A Boolean is returned as is and a String is parsed; any other type, or a missing key,
        // gives defValue. Boolean.parseBoolean returns false for any text other than "true",
        // ignoring case.
        Object result = map.get(key);
        if(result instanceof Boolean)
            return (Boolean)result;
        else if(result instanceof String)
            return Boolean.parseBoolean((String)result);
        return defValue;
    }
    
    /**
     * Returns the Float found under the key property.
     * If key exists in map data structure, the Float value
     * stored will be returned. If key does NOT exist in 
     * the map data structure, the default must be supplied
     * and will be returned.
     * 
     * @param key - of property
     * @param defValue - default value to return if key
     * does NOT exist
     * @return float value to return
     */
    public float getFloat(String key, float defValue){
        // Only a Float or a String counts. A stored Integer 3 returns defValue, not 3.0. A String
        // that is not a number throws NumberFormatException.
        Object result = map.get(key);
        if(result instanceof Float)
            return (Float)result;
        else if(result instanceof String)
            return Float.parseFloat((String)result);
        return defValue;
    }
    
    /**
     * Returns the Integer found under the key property.
     * If key exists in map data structure, the Integer value
     * stored will be returned. If key does NOT exist in 
     * the map data structure, the default must be supplied
     * and will be returned.
     * 
     * @param key - of property
     * @param defValue - default value to return if key
     * does NOT exist
     * @return int to return
     */
    public int getInt(String key, int defValue)
    {
        // A stored Long or Float returns defValue, and a malformed String throws
        // NumberFormatException.
        Object result = map.get(key);
        if(result instanceof Integer)
            return (Integer)result;
        else if(result instanceof String)
            return Integer.parseInt((String)result);
        return defValue;
    }
    
    /**
     * Returns the long found under the key property.
     * If key exists in map data structure, the long value
     * stored will be returned. If key does NOT exist in 
     * the map data structure, the default must be supplied
     * and will be returned.
     * 
     * @param key - of property
     * @param defValue - default value to return if key
     * does NOT exist
     * @return long value to return
     */
    public long getLong(String key, long defValue){
        // A stored Integer returns defValue, because only Long and String are accepted.
        Object result = map.get(key);
        if(result instanceof Long)
            return (Long)result;
        else if(result instanceof String)
            return Long.parseLong((String)result);
        return defValue;
    }
    
    /**
     * Returns the String found under the key property.
     * If key exists in map data structure, the String value
     * stored will be returned. If key does NOT exist in 
     * the map data structure, the default must be supplied
     * and will be returned.
     * 
     * @param key - of property
     * @param defValue - default value to return if key
     * does NOT exist
     * @return String value to return
     */
    public String getString(String key, String defValue){
        // A non-String value, such as a Boolean put with putBoolean, returns defValue.
        Object result = map.get(key);
        if(result instanceof String)
            return (String)result;
        return defValue;
    }
    
    /**
     * Returns the Vector3f found under the key property.
     *
     * Converts the vector from Vector3f to String when saving, 
     * so the inverse process, converting from a String
     * to Vector3f needs to be done upon load.
     * 
     * @param key - of property
     * @return Vector3f to return
     */
    public Vector3f getVec(String key){
        // A parsed String is replaced in the map by the resulting vector. Later calls therefore
        // return that same instance, and changes to it change the stored value.
        Object result = map.get(key);
        if(result instanceof Vector3f)
            return (Vector3f)result;
        else if(result instanceof String){
            Vector3f vec = new Vector3f().fromString((String)result);
            map.put(key, vec);
            return vec;
        }
        // A missing key gives a new vector that is not stored, so changes to it are lost.
        return new Vector3f();
    }
    
    /**
     * Puts the Vector3f vec to the key property
     * 
     * @param key
     * @param vec - Vector3f to save
     */
    
    public void putVec(String key, Vector3f vec){
        // The reference is stored without copying, so later changes to vec show up in the map.
        map.put(key, vec);
    }
    
    /**
     * Puts the boolean value into key property
     * 
     * @param key
     * @param value
     */
    public void putBoolean(String key, boolean value)
    {
        map.put(key, value);
    }
    
    /**
     * Puts the float value into key property
     * @param key
     * @param value
     */
    public void putFloat(String key, float value)
    {
        map.put(key, value);
    }
    
    /**
     * Puts the int value into key property
     * 
     * @param key
     * @param value
     */
    public void putInt(String key, int value)
    {
        map.put(key, value);
    }
    
    /**
     * Puts the long value into key property
     * 
     * @param key
     * @param value
     */
    public void putLong(String key, long value)
    {
        map.put(key, value);
    }
    
    /**
     * Puts the String value into key property
     *
     * @param key
     * @param value
     */
    public void putString(String key, String value)
    {
        map.put(key, value);
    }

    /**
     * Gets the name of the KeyValueCapsule
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the kvc name
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns true if using binary files, otherwise false
     * if using ascii
     * @return
     */
    public boolean isBinaryFiles() {
        return binaryFiles;
    }

    /**
     * Set to true to use binary files rather than ascii files
     * @param binary - binaryFiles, set to true in order to enable
     */
    public void setBinaryFiles(boolean binaryFiles) {
        // This writes the static flag, which changes the format for every KeyValueCapsule, not
        // just this one.
        KeyValueCapsule.binaryFiles = binaryFiles;
    }

}
