package com.fentaria.loaders;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.AppearanceManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.TexCoordGeneration;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves CSG files.
 *
 */
public final class CSGLoader2_2
        extends LoaderBase {

    /**
     * Exception thrown when a CSG file header is not recognized.
     */
    public static class UnrecognizedFormatException
            extends IOException {

        public UnrecognizedFormatException(final String message) {
            super(message);
        }
    }
    static final int magicNumber = 1668507490;      // 63 73 67 62  "csgb"
    static final int versionNumber = 0x2020000;     // major 2, minor 2
    static final int versionCompatibleMask = 0x2020000;
    /**
     * The prefix to use when attempting to load textures.
     */
    public String textureLoadPath = "";
    
    /**
     * When true, textures are flipped vertically when loaded.
     */
    public boolean flipYTextures = true;
    
    static final short MESH = 0x0;
    static final short NODE = 0x1;
    static
    {
        VERSION = "2.2.0";
        VERSION_DATE = "August 2011";
        msgHeader = "[CSG] ";
        name = "CSG Loader";
    }
    /**
     * hashmap used to map objects to indicies.
     */
    static final LinkedHashMap nodeMap = new LinkedHashMap();
    /**
     * hashmap to keep track of node ids for file saving, to find children nodes
     */
    static final HashMap nodeIdMap = new HashMap();
    static int index = 0;
    static String textureSavePath = "";

    /**
     * Load a CSG formated Node tree.
     *
     * @param dis
     *                The stream to read from.
     * @return The retrieved Node object.
     */
    public Node load(final DataInputStream dis)
            throws IOException {
        dumpLoaderInfo( "" );
        int shapeCount=0;
        long timer = System.currentTimeMillis();
        readHeader(dis);

        boolean done = false;
        Node root = null;
        List<Node> nodeList = new ArrayList<Node>();
        while (!done) {
            boolean inRecord = false;
            try {
                int objectType = dis.readInt();
                inRecord = true;
                if (objectType == MESH) {
                    final String nodeName = readString(dis);
                    final ShapeNode meshNode = new ShapeNode(nodeName);
                    nodeList.add(meshNode);
                    final float[] matFloats = readMatrix(dis);
                    meshNode.setTransformMatrix(new Transform(new Matrix(matFloats)));
                    final int faceCount = readCount(dis, 3 * 2);
                    short[] indicesM = new short[faceCount * 3];
                    for (int i = 0; i < faceCount * 3; i++) {
                        indicesM[i] = (short) dis.readInt();
                    }
                    final int coordCount = readCount(dis, 3 * 4);
                    float[] coordsM = new float[coordCount * 3];
                    for (int i = 0; i < coordCount * 3; i++) {
                        coordsM[i] = dis.readFloat();
                    }
                    final int normalsCount = readCount(dis, 3 * 4);
                    float[] normalsM = new float[normalsCount * 3];
                    for (int i = 0; i < normalsCount * 3; i++) {
                        normalsM[i] = dis.readFloat();
                    }
                    final int colorCount = readCount(dis, 4 * 4);
                    final float[] colors = new float[colorCount * 4];
                    for (int i=0;i<colorCount*4;i+=4) {
                        colors[i  ] = dis.readFloat();
                        colors[i+1] = dis.readFloat();
                        colors[i+2] = dis.readFloat();
                        colors[i+3] = 1.0f;
                    }
                    final int uvSetCount = readCount(dis, 1);
                    float[][] uvsM = new float[Math.max(2, uvSetCount)][];
                    for (int j = 0; j < uvSetCount; j++) {
                        final int uvsCount = readCount(dis, 2);
                        uvsM[j] = new float[uvsCount * 2];
                        for (int i = 0; i < uvsCount * 2; i++) {
                            uvsM[j][i] = dis.readFloat();
                        }
                    }
                    final String materialName = readString(dis);
                    final int layerCount = readCount(dis, 1);
                    if (layerCount > uvsM.length) {
                        throw new IOException("Invalid texture layer count: " + layerCount);
                    }
                    final int[] uvSetID = new int[layerCount];
                    final String[] textureFile = new String[layerCount];
                    for (int j = 0; j < layerCount; j++) {
                        uvSetID[j] = dis.readInt();
                        textureFile[j] = readString(dis);
                    }


                    final ShortBuffer iBuffer =
                            ByteBuffer.allocateDirect(indicesM.length * 2).order(ByteOrder.nativeOrder()).
                            asShortBuffer();
                    iBuffer.put(indicesM);

                    final FloatBuffer vBuffer =
                            ByteBuffer.allocateDirect(coordsM.length * 4).order(ByteOrder.nativeOrder()).
                            asFloatBuffer();
                    vBuffer.put(coordsM);

                    final FloatBuffer nBuffer =
                            ByteBuffer.allocateDirect(normalsM.length * 4).order(ByteOrder.nativeOrder()).
                            asFloatBuffer();
                    nBuffer.put(normalsM);

                    final FloatBuffer cBuffer =
                            ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).
                            asFloatBuffer();
                    cBuffer.put(colors);
                    
                    shapeCount++;
                    final Shape shape = new Shape(nodeName);
                    Util.setIdentity(shape.matrix);
                    shape.getGeometry().staticHint=false;
                    shape.getGeometry().vertexBuffer.setBuffer(vBuffer);
                    shape.getGeometry().normalBuffer.setBuffer(nBuffer);
                    shape.getGeometry().textureCoordArray = new  DataBuffer[layerCount];
                    for (int i=0;i<layerCount;i++)
                    {
                        shape.getGeometry().textureCoordArray[i] = new DataBuffer();
                        shape.getGeometry().textureCoordArray[i].allocateBuffer(uvsM[i], false);  
                    }
                    shape.getGeometry().indicesBuffer.setBuffer(iBuffer);


                    final com.fentaria.jist3d.render.TextureStageState[] textureStageStates = new com.fentaria.jist3d.render.TextureStageState[layerCount];
                    for (int i = 0; i < layerCount; i++) 
                    {
                        String relativePath = textureFile[i];
                        relativePath = textureLoadPath + relativePath;
                        // use the texture loader to write texture . . . (3553 = GL_TEXTURE_2D)
                        String texturePath = TextureLoader.writeTexture(new Texture(3553, relativePath, flipYTextures));
                     
                        // get the cosmic texture to get the alpha channel information . . .
                        Texture texture = TextureManager.getTexture(texturePath);
                        
                        textureStageStates[i] = new com.fentaria.jist3d.render.TextureStageState();
                        textureStageStates[i].texture = texture;
                        textureStageStates[i].texCoordGeneration = new TexCoordGeneration();

                        if (texture.hasAlpha)
                        {
                            shape.appearance.hasAlpha = true;
                            shape.appearance.depthBufferWriteEnable = false;
                        }
                    }
                    
                    shape.getAppearance().textureStageState = textureStageStates;
                    shape.getAppearance().uvToTextureMap = uvSetID;
                    shape.getAppearance().material = new com.fentaria.jist3d.render.Material();
                    shape.getAppearance().material.lightingEnable = true;
                    shape.setAppearance(AppearanceManager.getAppearanceInstance(shape.getAppearance()));
                    meshNode.generateShapeBounds(coordsM);
                    meshNode.setShape(shape);
                } else if (objectType < 10 && objectType > 0) {
                    final String nodeName = readString(dis);
                    final Node node = new Node(nodeName);
                    nodeList.add(node);
                    final float[] matFloats = readMatrix(dis);
                    node.setTransformMatrix(new Transform(new Matrix(matFloats)));
                    readChildrenIds(dis, node, nodeList);

                }
            } catch (EOFException ex) {
                // The file may end only between records; an end inside one is truncated data.
                if (inRecord) {
                    throw ex;
                }
                System.out.println(ex);
                done = true;
            }
        }


        root = nodeList.get(nodeList.size() - 1);
        root.setTransformMatrix(new Transform());
        root.calculateWorldBounds();
        final long endTime = System.currentTimeMillis();
        final long deltaTime = endTime - timer;
        return root;
    }

    /**
     * Reads a header out of the DataInputStream.
     *
     * @param dis
     *                The stream to read from.
     */
    private static void readHeader(final DataInputStream dis)
            throws IOException {
        final int magicNumberIn = dis.readInt();
        if (magicNumberIn != magicNumber) {
            throw new UnrecognizedFormatException("Header identification invalid or unrecognizable");
        }
        int versionIn = dis.readInt();
        versionIn >>= 16;
        versionIn <<= 16;
        if (versionIn != versionCompatibleMask) {
            final int majorVersion = versionIn >> 24;
            final int minorVersion = (versionIn & 0x00FF0000) >> 16;
            throw new UnrecognizedFormatException("Incompatible version number: " + majorVersion + "." + minorVersion);
        }
    }

    /**
     * Writes the necessary headers to a DataOutputStream.
     *
     * @param dos
     *                The stream to write too.
     */
    private static void writeHeader(final DataOutputStream dos)
            throws IOException {
        dos.writeInt(magicNumber);
        dos.writeInt(versionNumber);
    }

    /**
     * Reads an element count from the DataInputStream and checks that it is
     * not negative and that count * elementSize fits into an int.
     *
     * @param dis
     *                The stream to read from.
     * @param elementSize
     *                The size of one element.
     * @return The count read from the stream.
     */
    private static int readCount(final DataInputStream dis, final int elementSize)
            throws IOException {
        final int count = dis.readInt();
        if (count < 0 || count > Integer.MAX_VALUE / elementSize) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

    /**
     * Read a string of unknown length from the DataInputStream.
     *
     * @param dis
     *                The stream to read from.
     * @return The string read from the stream.
     */
    private static String readString(final DataInputStream dis)
            throws IOException {
        String string = null;
        final int stringLength = dis.readInt();
        if (stringLength > 1000) {
            throw new RuntimeException("Failed loading... corrupted stream?");

        }
        final byte[] bytes = new byte[stringLength];
        dis.read(bytes);
        string = new String(bytes);
        return string;
    }

    /**
     * Writes a string of unknown length to a DataOutputStream.
     *
     * @param dos
     *                The stream to write too.
     * @param string
     *                The string to write.
     */
    private static void writeString(final DataOutputStream dos, final String string)
            throws IOException {
        final byte[] bytes = string.getBytes();
        final int stringLength = bytes.length;
        dos.writeInt(stringLength);
        if (stringLength > 1000) {
            throw new RuntimeException("Failed saving... String to large");
        }
        dos.write(bytes);
    }

    /**
     * Reads a 4x4 matrix as 16 float values from the DataInputStream.
     *
     * @param dis
     *                The stream to read from.
     * @return A 16 element float source.
     */
    private static float[] readMatrix(final DataInputStream dis)
            throws IOException {
        final float[] matFloats = new float[16];
        for (int i = 0; i < 16; i++) {
            matFloats[i] = dis.readFloat();
        }
        return matFloats;
    }

    /**
     * Writes a 4x4 matrix as 16 float values to the DataOutputStream.
     *
     * @param dos
     *                The stream to write too.
     * @param matFloats
     *                A 16 element float source.
     */
    private static void writeMatrix(DataOutputStream dos, float[] matFloats)
            throws IOException {
        for (int i = 0; i < 16; i++) {
            dos.writeFloat(matFloats[i]);
        }
    }

    /**
     * Reads a block of unknown number of children nodes from the DataInputStream.
     * Adds those children nodes to the Group Node.
     *
     * @param dis
     *                The stream to read from.
     * @param nodeList
     *                The list to read ids from.
     * @param group
     *                The Node to add children nodes too.
     */
    private static void readChildrenIds(final DataInputStream dis, final Node group,
            final List<Node> nodeList)
            throws IOException {


        //Reading child ids and then adding those children to the group node
        final int numOKids = readCount(dis, 1);
        for (int j = 0; j < numOKids; j++) {
            final int childId = dis.readInt();
            if (childId < 0 || childId >= nodeList.size()) {
                throw new IOException("Invalid child id: " + childId);
            }
            group.addChild(nodeList.get(childId));
        }


    }

    /**
     * Write a block of children node ids from the List.
     *
     * @param dos
     *                The stream to write too.
     * @param children
     *                The list to read from.
     */
    private static void writeChildrenIds(final DataOutputStream dos, final List<Node> children)
            throws IOException {
        dos.writeInt(children.size());
        for (int j = 0; j < children.size(); j++) {
            final Integer id = (Integer) nodeIdMap.get(children.get(j));
            dos.writeInt(id.intValue());
        }
    }

    /**
     * Writes a CSG formated Node tree.
     *
     * @param dos
     *                The stream to write too.
     * @param filepath
     *                The new file name.
     * @param node
     *                The Node to start at.
     */
    public static void save(final DataOutputStream dos, final String filepath,
            final Node node) {

        nodeMap.clear();
        nodeIdMap.clear();
        index = 0;
        final int slash = filepath.lastIndexOf("/");
        textureSavePath = slash >= 0 ? filepath.substring(0, slash) : "";
        loadHashMaps(node);
        try {
            final long timer = System.currentTimeMillis();
            //Writing header infomation
            CSGLoader2_2.writeHeader(dos);
            CSGLoader2_2.writeHashMap(dos);
            dos.close();
            final long endTime = System.currentTimeMillis();
            final long deltaTime = endTime - timer;
        } catch (IOException ex) {
            Logger.getLogger(CSGLoader2_2.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * builds two hashmaps based on a node.
     */
    private static void loadHashMaps(final Node node) {
        loadHashMap(node);
        final Collection set = nodeMap.values();
        final Object[] list = set.toArray();
        for (int i = 0; i < list.length; i++) {
            nodeIdMap.put(list[i], new Integer(i));
        }

    }

    /**
     * recursive Method to build a hashmap.
     */
    private static void loadHashMap(final Node node) {
        if (node == null) {
            return;
        }
        if (node.children != null) {
            for (int i = 0; i < node.children.size(); i++) {
                loadHashMap(node.children.get(i));
            }
        }
        final Object out = nodeMap.put(new Integer(node.hashCode()), node);

        if (out == null) {
            index++;
        }
    }

    /**
     * Writes hashmap to Data Output.
     */
    private static void writeHashMap(final DataOutputStream dos) {

        final Collection set = nodeMap.values();  //Puts the values into a collection.

        final Object[] list = set.toArray();      //All the values are placed in an array of objects



        for (int i = 0; i < list.length; i++) {
            writeNode(dos, (Node) list[i]);

        }
    }

    /**
     * Writes out node object type as an int, then writes the necassary
     * information for that node.
     */
    private static void writeNode(final DataOutputStream dos, final Node node) {
        float[] matrix;
        try {
            if (node instanceof ShapeNode) {
                final ShapeNode sNode = (ShapeNode) node;
                dos.writeInt(MESH); //Stream type indicator
                writeString(dos, node.getName()); //Node name

                //Transform matrix
                matrix = new float[16];
                node.getTransform().getLocalMatrix().getFloatArray(matrix);
                writeMatrix(dos, matrix);

                final Shape shape = ((ShapeNode) node).shape;

                final short[] indices = new short[shape.geometry.indicesBuffer.buffer.limit()];
                shape.geometry.indicesBuffer.buffer.rewind();
                 ((ShortBuffer) shape.geometry.indicesBuffer.buffer).get(indices);
                dos.writeInt(indices.length / 3);
                for (int i = 0; i < indices.length; i++) {
                    dos.writeInt(indices[i]);
                }
                //coordinate Buffer
                writeFloatBuffer(dos, (FloatBuffer) shape.geometry.vertexBuffer.buffer, 3);

                //normal Buffer
                writeFloatBuffer(dos, (FloatBuffer) shape.geometry.normalBuffer.buffer, 3);

                //color Buffer
                if (shape.geometry.colorBuffer.buffer != null) {
                    writeFloatBuffer(dos, (FloatBuffer) shape.geometry.colorBuffer.buffer, 3);
                } else {
                    final int coordsCount = shape.geometry.vertexBuffer.buffer.limit() / 3;
                    dos.writeInt(coordsCount);
                    for (int i = 0; i < coordsCount * 3; i++) {
                        dos.writeFloat(1f);
                    }
                }

                //UV Buffers which are managed by the UV buffer array
                int uvSetCount;
                if (shape.geometry.textureCoordArray != null) {
                    uvSetCount = shape.geometry.textureCoordArray.length;
                    dos.writeInt(uvSetCount);
                    for (int j = 0; j < uvSetCount; j++) {
                        writeFloatBuffer(dos, (FloatBuffer) shape.geometry.textureCoordArray[j].buffer, 2);
                    }
                } else {
                    uvSetCount = 1;
                    final int coordsCount = shape.geometry.vertexBuffer.buffer.limit() / 3;
                    dos.writeInt(uvSetCount);
                    for (int j = 0; j < uvSetCount; j++) {
                        dos.writeInt(coordsCount);
                        for (int i = 0; i < coordsCount * 2; i++) {
                            dos.writeFloat(1f);
                        }
                    }
                }


                writeString(dos, "Material");

                int layerCount = 0;
                if (shape.appearance.textureStageState != null) {
                    layerCount = shape.appearance.textureStageState.length;
                    dos.writeInt(layerCount);
                    for (int j = 0; j < layerCount; j++) {
                        dos.writeInt(j);
                        String filename = (shape.appearance.textureStageState[j].texture).getFileName();
                        writeString(dos, filename);

                    }


                } else {
                    dos.writeInt(layerCount);
                    for (int j = 0; j < layerCount; j++) {
                        dos.writeInt(j);
                        String filename = "null.png";
                        writeString(dos, filename);

                    }

                }

            } else if (node instanceof Node) {
                dos.writeInt(NODE); //Stream type indicator
                writeString(dos, node.getName()); //Node name


                //Transform matrix
                matrix = new float[16];
                node.getTransform().getLocalMatrix().getFloatArray(matrix);
                writeMatrix(dos, matrix);


                //Writing child ids
                writeChildrenIds(dos, node.children);
            }
        } catch (IOException ex) {
            System.out.println(ex);
            Logger.getLogger(CSGLoader2_2.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }

    }

    /**
     * Converts FloatBuffers to float array.
     * Writes out FloatBuffer length
     * then the float data to Data Output
     */
    private static void writeFloatBuffer(final DataOutputStream dos, final FloatBuffer buffer, final int stride)
            throws IOException {
        final float[] data = new float[buffer.limit()];
        buffer.rewind();
        buffer.get(data);
        dos.writeInt(data.length / stride);

        for (int i = 0; i < data.length; i++) {
            dos.writeFloat(data[i]);
        }

    }
}
