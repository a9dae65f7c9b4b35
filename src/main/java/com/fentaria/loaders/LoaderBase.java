/*
 * Shared base for the loaders: static name, version and message-header strings that a subclass's
 * static initializer overwrites, console message helpers that all go through msg, and a banner
 * printed at the start of a load.
 */
package com.fentaria.loaders;

public class LoaderBase {

    public static final boolean debug = false;

    static String VERSION = new String("1.0.0");
    static String VERSION_DATE = new String("August 2011");
    static String msgHeader = "[LoaderBase] ";
    static String name = "LoaderBase";
    /**
     * Per instance, so the boxed title prints once per loader object while the loading lines print
     * on every call.
     */
    boolean firstLoad = true;

    static String getMsgHeader() {
        return msgHeader;
    }

    public static String getVersion() {
        return VERSION;
    }

    static String getVersionDate() {
        return VERSION_DATE;
    }

    static String getLoaderName() {
        return name;
    }

    /**
     * message for when method names are important
     * @param methodName
     * @param text
     */
    static void methodMsg(String methodName, String text) {
        // debug is a constant false, so methodMsg prints nothing.
        if (debug) {
            msg("[" + methodName + "] " + text);
        }
    }

    /**
     *  basic message
     * @param text
     * @return 
     */
    static boolean msg(String text) {
        // Each message starts with the current msgHeader, which a subclass may replace.
        System.out.println(getMsgHeader() + text);
        return true;
    }

    /**
     * indented message
     * @param text
     * @return 
     */
    static boolean msgI(String text) {
        msg("    " + text);
        return true;
    }

    protected static String getM() {
        
        return null;
    }

    protected void dumpLoaderInfo(String filename) {
        if (firstLoad) {
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            System.out.println("  " + getLoaderName() + " for Cosmic Engine ");
            System.out.println("  " + getVersionDate() + ", version " + getVersion());
            System.out.println("  Cosmic Interactive");
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            firstLoad = false;
        }



        System.out.println("");
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        msg("  " + getLoaderName() + " Loading Model...");
        msg("  " + filename);
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }
    

}
