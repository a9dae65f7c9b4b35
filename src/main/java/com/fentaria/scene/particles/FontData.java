/*
 * Loads a bitmap font's per-character layout from a text resource into a 256-entry table indexed
 * by character id. loadFontFile opens the resource and builds a tokenizer with
 * getDefaultTokenStream. It then hands both to loadMain on a fresh instance, which scans for
 * "char" records and fills one FontDataChar per record. A parse or index failure inside loadMain
 * prints a message and returns null rather than throwing.
 */
package com.fentaria.scene.particles;

import com.fentaria.tools.CosmicResource;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StreamTokenizer;

public final class FontData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Indexed by character id. Entries stay null for ids the file never defines, and a repeated id
     * replaces the earlier record.
     */
    public final FontDataChar[] charTable;

    /**
     * Creates a new instance of FontData
     */
    public FontData() {
        charTable = new FontDataChar[256];
    }

    /**
     * Content that cannot be parsed gives null, not an exception; only opening the resource or
     * building the reader can throw from here.
     */
    static public FontData loadFontFile(final String fileName) throws Exception {
        final InputStream inputStream = new CosmicResource(fileName).getStream();
        System.out.println("Loading... " + fileName);
        final java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(inputStream));
        final StreamTokenizer stream = getDefaultTokenStream(br);
        final FontData fd = new FontData();
        return fd.loadMain(fileName, br, stream);
    }

    static public StreamTokenizer getDefaultTokenStream(
            final java.io.BufferedReader br) {
        StreamTokenizer stream = null;
        try {
            stream = new StreamTokenizer(br);
            stream.eolIsSignificant(false);
            stream.commentChar('#');
            stream.quoteChar('"');
            stream.wordChars('_', '_');
            stream.wordChars('{', '{');
            stream.wordChars('}', '}');
            stream.wordChars(')', ')');
            stream.wordChars('(', '(');
            stream.wordChars(',', ',');
            stream.wordChars('/', '/');
            stream.wordChars('\\', '\\');
            stream.wordChars(';', ';');
            // Treating '=' as whitespace splits a pair such as id=65 into the word id followed by
            // the number 65, which is what loadMain's tag-then-value reads rely on.
            stream.whitespaceChars('=', '=');
            stream.wordChars('.', '.');
            stream.eolIsSignificant(false);
            return stream;
        } catch (final Exception e) {
            System.out.println(e);
            return null;
        }
    }

    private FontData loadMain(final String filename,
            final java.io.BufferedReader br, final StreamTokenizer stream) {
        try {
            boolean done = false;

            while (!done) {
                if (-1 == stream.nextToken()) {
                    done = true;
                }
                // Only a word token equal to char starts a record; all other tokens, such as
                // header lines, are skipped one by one.
                if ("char".equals(stream.sval)) {
                    final FontDataChar fdc = new FontDataChar();
                    // Fields are read by position, not by tag name: each is a tag token followed
                    // by its value, in the order id, x, y, width, height, xoffset, yoffset,
                    // xadvance, page, so a record laid out differently fills the wrong fields.
                    stream.nextToken();// ID Tag
                    stream.nextToken();// Actual ID
                    fdc.id = (int) stream.nval;

                    // An id outside 0 to 255 throws ArrayIndexOutOfBoundsException, which is
                    // caught below so the whole load yields null.
                    charTable[(fdc.id)] = fdc;

                    stream.nextToken();// X Tag
                    stream.nextToken();// Actual x
                    fdc.x = (int) stream.nval;

                    stream.nextToken();// Y Tag
                    stream.nextToken();// Actual y
                    fdc.y = (int) stream.nval;

                    stream.nextToken();// W Tag
                    stream.nextToken();// Actual w
                    fdc.width = (int) stream.nval;

                    stream.nextToken();// H Tag
                    stream.nextToken();// Actual h
                    fdc.height = (int) stream.nval;

                    stream.nextToken();// XOffset Tag
                    stream.nextToken();// Actual xoff
                    fdc.xoffset = (int) stream.nval;

                    stream.nextToken();// YOffset Tag
                    stream.nextToken();// Actual yoff
                    fdc.yoffset = (int) stream.nval;

                    stream.nextToken();// Xadv Tag
                    stream.nextToken();// Actual xadv
                    fdc.xadvance = (int) stream.nval;

                    stream.nextToken();// page Tag
                    stream.nextToken();// Actual page
                    fdc.page = (int) stream.nval;
                }
            }
            return this;

        } catch (final java.io.IOException e) {
            // Both handlers print the same message and fall through to return null.
            System.out
                    .println("Error: Not a .FLT file or incorrect .FLT header");
            e.printStackTrace();
        } catch (final Exception e) {
            System.out
                    .println("Error: Not a .FLT file or incorrect .FLT header");
            e.printStackTrace();
        }
        return null;
    }
}
