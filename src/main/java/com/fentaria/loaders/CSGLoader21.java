/*
 * Reads and writes a little-endian binary scene format: three header bytes, then a flat run of
 * records, each either a mesh record or a group record. Loading turns records into ShapeNodes and
 * Nodes in file order, builds direct buffers and texture stage state for meshes, and links each
 * group to earlier records by their position in the file. Saving walks the tree children first,
 * records each node's position in two static maps, then writes the records in that order. The maps
 * are static, so each save clears and reuses shared state, and two saves running at once would
 * interfere.
 */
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
 * Loader and saver for csg files.
 */
public final class CSGLoader21 {
    /**
     * When set, load and save print each record, count and value they handle to standard output.
     */
    static boolean debug = false;
    /**
     * Record type tags written as the first little-endian int of each record; load also treats any
     * type from 1 to 9 as a group record.
     */
    final static short MESH = 0,  NODE = 1;

    /**
     * Loads a csg mesh file from a data stream.
     * Skips a csg header of three bytes: c s g
     * @param dis data stream to load from.
     * @return root node of the loaded scene.
     */
    public static Node load(DataInputStream dis) {
        // Counts the mesh records turned into shapes; nothing else reads it.
        int shapeCount = 0;

        long timer = System.currentTimeMillis();
        // Just eat header
        try {
            // The three header bytes are consumed without checking that they spell csg.
            dis.read();
            dis.read();
            dis.read();
        } catch (IOException ex) {
            System.out.println(ex);
        }

        // The loop ends only when the stream runs out between two records; any other failure is
        // rethrown.
        boolean done = false;
        Node root = null;

        // Records in file order; a record's index in this list is the id that later group records
        // use to name it as a child.
        List<Node> nodeList = new ArrayList<Node>();

        while (!done) {
            // Reset for each record so the EOF handler can tell a clean end between records from
            // one that stops partway through a record.
            boolean inRecord = false;
            try {
                int objectType;
                // Values in the file are stored little-endian.
                objectType = Integer.reverseBytes(dis.readInt());
                inRecord = true;
                // Mesh records hold, in order: name, 16-float matrix, faces, coordinates, normals,
                // colors, UV sets, a material name and texture layers.
                if (objectType == MESH) {
                    if (debug) {
                        System.out.println("Loading MESH...");
                    }
                    // READ MESH name
                    String nodeName = readString(dis);
                    if (debug) {
                        System.out.println("MESH name " + nodeName);
                    }

                    // The node is added to the list before its data is read, so its id is fixed by
                    // record order even if the record later fails.
                    ShapeNode meshNode = new ShapeNode(nodeName);
                    nodeList.add(meshNode);
                    // READ matrix
                    float[] matFloats = readMatrix(dis);
                    if (debug) {
                        for (int i = 0; i < 16; i++) {
                            System.out.print(matFloats[i] + " ");
                        }
                        System.out.println("");
                    }
                    // The 16 floats from the file are taken as the node's local transform; the
                    // root's transform is replaced after loading.
                    meshNode.setTransformMatrix(new Transform(new Matrix(matFloats)));


                    // READ indices
                    int faceCount = readCount(dis, 6);
                    if (debug) {
                        System.out.println("    MESH faceCount: " + faceCount);
                    }
                    // Each face is three indices, so 4 faces give a 12-entry array.
                    short[] indicesM = new short[faceCount * 3];
                    if (debug) {
                        System.out.print("Indices ");
                    }
                    for (int i = 0; i < faceCount * 3; i++) {
                        // Each index takes four bytes in the file but is kept as a 16-bit short,
                        // as the index buffer requires.
                        indicesM[i] = (short) Integer.reverseBytes(dis.readInt());
                        if (debug) {
                            System.out.print(indicesM[i] + " ");
                        }
                    }
                    if (debug) {
                        System.out.println();
                    }
                    // READ vertex Coords
                    int coordCount = readCount(dis, 12);
                    if (debug) {
                        System.out.println("    MESH coordCount: " + coordCount);
                    }
                    // Three floats per vertex; a coordCount of 8 reads 24 floats.
                    float[] coordsM = new float[coordCount * 3];
                    for (int i = 0; i < coordCount * 3; i++) {
                        coordsM[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                    }
                    // READ vertex Normals
                    int normalsCount = readCount(dis, 12);
                    if (debug) {
                        System.out.println("    MESH normalsCount: " + normalsCount);
                    }
                    float[] normalsM = new float[normalsCount * 3];
                    for (int i = 0; i < normalsCount * 3; i++) {
                        normalsM[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                    }
                    // READ vertex Colors
                    int colorCount = readCount(dis, 16);
                    if (debug) {
                        System.out.println("    MESH colorCount: " + colorCount);
                    }
                    // The file stores three floats per color and the alpha is filled in here, so
                    // each color takes four slots in the array.
                    float[] colors = new float[colorCount * 4];
                    for (int i = 0; i < colorCount * 4; i += 4) {
                        colors[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        colors[i + 1] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        colors[i + 2] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        // Alpha is not stored in the file and is always set to opaque.
                        colors[i + 3] = 1.0f;
                    }
                    // READ UVs
                    int uvSetCount = readCount(dis, 1);
                    if (debug) {
                        System.out.println("    MESH uvSetCount: " + uvSetCount);
                    }
					// At least two slots are made, so up to two texture layers pass the check
					// below even when the file has fewer UV sets; slots past uvSetCount stay null.
					float[][] uvsM = new float[Math.max(2, uvSetCount)][];
                    for (int j = 0; j < uvSetCount; j++) {
                        int uvsCount = readCount(dis, 8);

                        // Two floats per UV; each set carries its own count.
                        uvsM[j] = new float[uvsCount * 2];
                        for (int i = 0; i < uvsCount * 2; i++) {
                            uvsM[j][i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        }
                    }

                    // Material name is skipped
                    readString(dis);

                    // READ Material
                    int layerCount = readCount(dis, 1);
                    // A layer index past the UV array is rejected here, before it could index uvsM
                    // in the geometry loop below.
                    if (layerCount > uvsM.length) {
                        throw new IOException("Invalid texture layer count " + layerCount);
                    }
                    int[] uvSetID = new int[layerCount];
                    String[] textureFile = new String[layerCount];
                    for (int j = 0; j < layerCount; j++) {
                        // The UV set that this texture layer uses; it is stored on the appearance
                        // as uvToTextureMap.
                        uvSetID[j] = Integer.reverseBytes(dis.readInt());
                        textureFile[j] = readString(dis);
                    }

                    // Generate CSG geometry
                    ShortBuffer iBuffer = ByteBuffer.allocateDirect(
                            indicesM.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
                    // Direct buffers in native byte order are filled from the arrays; their
                    // positions are left at the end after each put.
                    iBuffer.put(indicesM);
                    FloatBuffer vBuffer = ByteBuffer.allocateDirect(
                            coordsM.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    vBuffer.put(coordsM);
                    FloatBuffer nBuffer = ByteBuffer.allocateDirect(
                            normalsM.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    nBuffer.put(normalsM);
                    FloatBuffer cBuffer = ByteBuffer.allocateDirect(
                            colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    cBuffer.put(colors);

                    // Counted only once every field of the mesh has been read.
                    shapeCount++;
// Generate CSG scene
                    Shape shape = new Shape(nodeName);
                    // The shape's own matrix is reset to identity, since placement comes from the
                    // enclosing node's transform.
                    com.fentaria.vecmath.Util.setIdentity(shape.matrix);

                    // Marks the geometry as not static; what that affects lies in the render
                    // classes.
                    shape.getGeometry().staticHint = false;

                    shape.getGeometry().vertexBuffer.setBuffer(vBuffer);
                    shape.getGeometry().normalBuffer.setBuffer(nBuffer);
                    // One texture coordinate buffer per texture layer, filled from the UV set with
                    // the same index, not from uvSetID.
                    shape.getGeometry().textureCoordArray = new DataBuffer[layerCount];

                    for (int i = 0; i < layerCount; i++) {
                        shape.getGeometry().textureCoordArray[i] = new DataBuffer();
                        shape.getGeometry().textureCoordArray[i].allocateBuffer(uvsM[i], false);
                    }

                    shape.getGeometry().indicesBuffer.setBuffer(iBuffer);

                    // Load Material and texture associations
                    TextureStageState[] textureStageStates = new TextureStageState[layerCount];
                    for (int i = 0; i < layerCount; i++) {

                        String relativePath = textureFile[i];
                        if (debug) {
                            System.out.println(" Texture layer " + i + " image file: " + relativePath);
                        }

                        // Load texture into system here (3553 = GL_TEXTURE_2D)
                        String texturePath = TextureLoader.writeTexture(
                                new Texture(3553, relativePath, true));

                        // The texture is looked up by the path writeTexture returned, not by the
                        // raw name from the file.
                        Texture texture = TextureManager.getTexture(texturePath);

                        // Load
                        textureStageStates[i] = new TextureStageState();
                        textureStageStates[i].texture = texture;
                        textureStageStates[i].texCoordGeneration = new TexCoordGeneration();

                        // Any layer with alpha marks the whole appearance as transparent and turns
                        // off depth writes for it.
                        if (texture.hasAlpha) {
                            shape.appearance.hasAlpha = true;
                            shape.appearance.depthBufferWriteEnable = false;
                        }
                    }
                    shape.getAppearance().textureStageState = textureStageStates;
                    shape.getAppearance().uvToTextureMap = uvSetID;
                    shape.getAppearance().material = new Material();
                    shape.getAppearance().material.lightingEnable = true;
                    // The appearance just filled in is replaced by whatever instance the manager
                    // returns for it.
                    shape.setAppearance(AppearanceManager.getAppearanceInstance(shape.getAppearance()));

                    // Bounds come from the raw coordinate array before the shape is attached.
                    meshNode.generateShapeBounds(coordsM);
                    meshNode.setShape(shape);
                } else if (objectType < 10 && objectType > 0) {

                    // READ NODE name
                    String nodeName = readString(dis);
                    if (debug) {
                        System.out.println("Loading NODE: " + nodeName);
                    }

                    // A group record holds a name, a matrix and a list of child ids.
                    Node node = new Node(nodeName);
                    nodeList.add(node);
                    // READ matrix
                    float[] matFloats = readMatrix(dis);
                    node.setTransformMatrix(new Transform(new Matrix(matFloats)));

                    // READ child ids
                    if (debug) {
                        System.out.println("about to load children ids");
                    }
                    // Children must already be in nodeList, so a group can only name records that
                    // came before it.
                    readChildrenIds(dis, node, nodeList);
                } else {
                    // Only the four type bytes are consumed, so the loop goes on reading the next
                    // int from the following bytes.
                    System.out.println("Unknown objecy type in CSGLoader: " + objectType);
                }
            } catch (EOFException ex) {
                // The file may end only between records; an end inside one is truncated data.
                if (inRecord) {
                    // The stream ended partway through a record, so the data is truncated and
                    // loading stops with an exception.
                    throw new RuntimeException(ex);
                }
                System.out.println(ex);
                // End of stream between records is the normal end of the file.
                done = true;
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        // assume the last node in "nodeList" is the root
        root = nodeList.get(nodeList.size() - 1);

        // Whatever matrix the root record stored is discarded; the root gets a fresh Transform.
        root.setTransformMatrix(new Transform());

        // World bounds are computed once, from the root down, after the whole tree is linked.
        root.calculateWorldBounds();

        long endTime = System.currentTimeMillis();
        long deltaTime = endTime - timer;
        System.out.println("It took " + deltaTime / 1000f + " seconds to load " + root.getName());


        return root;
    }

    /**
     * Reads a little-endian int length followed by the bytes of a string.
     * @param dis data stream
     * @return string object
     */
    private static String readString(DataInputStream dis) throws IOException {
        String string = null;
        int stringLength = Integer.reverseBytes(dis.readInt());
        // Lengths outside 0 to 1000 bytes are taken as a sign of a corrupt stream.
        if (stringLength < 0 || stringLength > 1000) {
            throw new RuntimeException("Failed loading... corrupted stream?");
        }
        byte[] bytes = new byte[stringLength];
        dis.readFully(bytes);
        // Bytes are decoded with the platform's default charset, as writeString encodes them.
        string = new String(bytes);

        return string;
    }

    /**
     * Reads a little-endian element count and checks that it is not negative
     * and that count * elementSize fits in an int.
     * @param dis data stream
     * @param elementSize number of bytes the caller allocates per element
     * @return element count
     */
    private static int readCount(DataInputStream dis, int elementSize) throws IOException {
        int count = Integer.reverseBytes(dis.readInt());
        // The upper limit keeps count times elementSize within an int; with elementSize 12, counts
        // over 178956970 are rejected, since 178956970 * 12 = 2147483640.
        if (count < 0 || count > Integer.MAX_VALUE / elementSize) {
            throw new IOException("Invalid element count " + count);
        }
        return count;
    }

    /**
     * Writes a little-endian int length followed by the bytes of a string.
     * @param dos data stream
     * @param string string to write
     */
    private static void writeString(DataOutputStream dos, String string) throws IOException {
        // Encoded with the platform's default charset; the length written is in bytes, not
        // characters.
        byte[] bytes = string.getBytes();
        int stringLength = bytes.length;

        // Writes the number of valid bytes to read
        dos.writeInt(Integer.reverseBytes(stringLength));
        if (debug) {
            System.out.println("    String length: " + stringLength);
        }
        // The length has already been written when this check throws.
        if (stringLength > 1000) {
            throw new RuntimeException("Failed saving... String to large");
        }
        dos.write(bytes);
        if (debug) {
            System.out.println("    String: " + string);
        }
    }

    /**
     * Reads a matrix.
     * @param dis data stream
     * @return the 16 matrix values
     */
    private static float[] readMatrix(DataInputStream dis) throws IOException {
        float[] matFloats = new float[16];
        for (int i = 0; i < 16; i++) {
            // Sixteen little-endian floats, in the order getFloatArray gives them on save.
            matFloats[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
        }

        return matFloats;
    }

    /**
     * Writes a matrix.
     * @param dos data stream
     * @param matFloats the 16 matrix values
     */
    private static void writeMatrix(DataOutputStream dos, float[] matFloats) throws IOException {
        for (int i = 0; i < 16; i++) {
            // Each float's bits are byte-reversed, so readMatrix restores the same values.
            dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(matFloats[i])));
        }
    }

    /**
     * Reads child ids and attaches the already loaded nodes with those ids to the group.
     * @param dis data stream
     */
    private static void readChildrenIds(DataInputStream dis, Node group, List<Node> nodeList) throws IOException {
        int numOKids = Integer.reverseBytes(dis.readInt());
        if (debug) {
            System.out.println("Node children count: " + numOKids);
        }
        for (int j = 0; j < numOKids; j++) {
            int childId = Integer.reverseBytes(dis.readInt());
            if (debug) {
                System.out.print(" " + childId);
            }
            // An id must name a record already read; ids to later records or negative ids stop the
            // load.
            if (childId < 0 || childId >= nodeList.size()) {
                throw new IOException("Invalid child id " + childId);
            }
            // The same loaded node can be added to more than one group if several ids name it.
            group.addChild(nodeList.get(childId));
        }
        if (debug) {
            System.out.println();
        }
    }

    /**
     * Writes the child count followed by the id of each child.
     * @param dos data stream
     * @param children child nodes
     */
    private static void writeChildrenIds(DataOutputStream dos, List<Node> children) throws IOException {
        dos.writeInt(Integer.reverseBytes(children.size()));
        if (debug) {
            System.out.println("writeChildrenIds:children count: " + children.size());
        }
        for (int j = 0; j < children.size(); j++) {
            if (debug) {
                System.out.println("nodeIdMap.get(children.get(j): " + nodeIdMap.get(children.get(j)));
            }
            // Ids come from nodeIdMap, so loadHashMaps must have run before any record is written.
            Integer id = (Integer) nodeIdMap.get(children.get(j));
            dos.writeInt(Integer.reverseBytes(id));
        }
    }

    /**
     * Nodes keyed by hashCode, in the order first added, which is the order records are written.
     */
    final static LinkedHashMap nodeMap = new LinkedHashMap();
    /**
     * Maps each node in nodeMap to its position there, which is the child id written for it.
     */
    final static HashMap nodeIdMap = new HashMap();
    /**
     * Counts distinct hash keys added during the current save; it is only printed in debug output.
     */
    static int index = 0;

    /**
     * Saves a csg mesh file to a data stream and closes it.
     * @param dos data stream to write to.
     * @param node root node to save.
     */
    public static void save(DataOutputStream dos, Node node) {
        // The static maps are cleared first, so entries left from an earlier save are not written
        // again.
        nodeMap.clear();
        nodeIdMap.clear();
        index = 0;
        // Positions must be known before writing, because a group record writes the ids of its
        // children.
        loadHashMaps(node);

        try {
            long timer = System.currentTimeMillis();

            // The same three header bytes that load skips.
            dos.writeByte('c');
            dos.writeByte('s');
            dos.writeByte('g');
            // Records go out in nodeMap order, children before parents, so the root is written
            // last, where load expects it.
            writeHashMap(dos);
            // The stream is closed here, so the caller cannot write to it afterwards.
            dos.close();

            long endTime = System.currentTimeMillis();
            long deltaTime = endTime - timer;
            System.out.println("It took " + deltaTime / 1000f + " seconds to save " + node.getName());
        } catch (IOException ex) {
            Logger.getLogger(CSGLoader21.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * After nodeMap is filled, each node's id is its index in nodeMap's values; for a tree of two
     * leaves under a root, the leaves get 0 and 1 and the root gets 2.
     */
    private static void loadHashMaps(Node node) {
        loadHashMap(node);

        Collection set = nodeMap.values();
        Object[] list = set.toArray();
        // Ids follow LinkedHashMap order, the same order writeHashMap walks, so ids and record
        // positions match.
        for (int i = 0; i < list.length; i++) {
            nodeIdMap.put(list[i], new Integer(i));
        }
    }

    /**
     * Looks through each Node, from the base up and hashes them together for writing.
     * @param node
     */
    private static void loadHashMap(Node node) {
        // A null child is skipped, so it gets no record.
        if (node == null) {
            return;
        }
        if (node.children != null) {
            // Children are hashed before their parent
            for (int i = 0; i < node.children.size(); i++) {
                loadHashMap(node.children.get(i));
            }
        }

        // Keyed by hashCode rather than by the node, so a node reached twice maps to one entry and
        // keeps its first position.
        Object out = nodeMap.put(new Integer(node.hashCode()), node);
        // Only a new key counts toward index.
        if (out == null) {
            if (debug) {
                System.out.println("Hashing  " + index + " " + node);
            }
            index++;
        } else if (out != null && out != node) {
            // Two different Nodes share a hashCode. Just to warn for now...
            if (debug) {
                System.out.println("ERROR in HashMap " + out + " " + node);
            }
        } else {
            // Shared reference already being used.
            if (debug) {
                System.out.println("Shared ref " + out + " " + node);
            }
        }
    }

    /**
     * Writes one record per nodeMap value, in insertion order.
     */
    private static void writeHashMap(DataOutputStream dos) {
        Collection set = nodeMap.values();
        Object[] list = set.toArray();
        for (int i = 0; i < list.length; i++) {
            if (debug) {
                System.out.println("Node = " + i + " " + list[i]);
            }
            writeNode(dos, (Node) list[i]);
        }
    }

    /**
     * ShapeNodes are written as mesh records and all other nodes as group records, in the field
     * order load reads them.
     */
    private static void writeNode(DataOutputStream dos, Node node) {
        try {
            // Check to see if it is a ShapeNode.
            if (node instanceof ShapeNode) {
                ShapeNode sNode = (ShapeNode) node;
                // Write Mesh
                dos.writeInt(Integer.reverseBytes(MESH));
                // Write out Node Name
                writeString(dos, node.getName());
                // write matrix
                float[] matrix = new float[16];
                // The local matrix is written, not the world matrix, matching how load sets each
                // node's transform.
                node.getTransform().getLocalMatrix().getFloatArray(matrix);
                writeMatrix(dos, matrix);

                Shape shape = sNode.shape;

                // write indices array
                short[] indices = new short[shape.geometry.indicesBuffer.buffer.limit()];
                // Rewound so the get reads from the start of the buffer.
                shape.geometry.indicesBuffer.buffer.rewind();
                ((ShortBuffer) shape.geometry.indicesBuffer.buffer).get(indices);
                // The face count is the index count divided by three, matching the readCount for
                // faces on load.
                dos.writeInt(Integer.reverseBytes(indices.length / 3));
                if (debug) {
                    System.out.println("Writing faceCount: " + indices.length / 3);
                }
                for (int i = 0; i < indices.length; i++) {
                    // Each short index is widened to a four-byte int, as load expects.
                    dos.writeInt(Integer.reverseBytes(indices[i]));
                }

                // write vertices
                writeFloatBuffer(dos, (FloatBuffer) shape.geometry.vertexBuffer.buffer, 3);

                // write normals
                writeFloatBuffer(dos, (FloatBuffer) shape.geometry.normalBuffer.buffer, 3);

                // write Colors
                if (shape.geometry.colorBuffer.buffer != null) {
                    writeFloatBuffer(dos, (FloatBuffer) shape.geometry.colorBuffer.buffer, 3);
                } else {
                    // With no color buffer, one white color of three floats is written per vertex,
                    // so the color count matches the vertex count.
                    int coordsCount = shape.geometry.vertexBuffer.buffer.limit() / 3;
                    if (debug) {
                        System.out.println("CSGSaver:write colors:size " + coordsCount);
                    }
                    // A mesh of 8 vertices gets a count of 8 and then 24 floats of 1.0.
                    dos.writeInt(Integer.reverseBytes(coordsCount));
                    for (int i = 0; i < coordsCount * 3; i++) {
                        dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(1.0f)));
                    }
                }

                // write UVs
                if (shape.geometry.textureCoordArray != null) {
                    // One UV set is written per texture coordinate buffer, each with its own
                    // count.
                    int uvSetCount = shape.geometry.textureCoordArray.length;
                    dos.writeInt(Integer.reverseBytes(uvSetCount));
                    for (int j = 0; j < uvSetCount; j++) {
                        writeFloatBuffer(dos, (FloatBuffer) shape.geometry.textureCoordArray[j].buffer, 2);
                    }

                } else {
                    // With no UV buffers, a single set is written with one (1, 1) pair per vertex.
                    int uvSetCount = 1;

                    int coordsCount = shape.geometry.vertexBuffer.buffer.limit() / 3;
                    dos.writeInt(Integer.reverseBytes(uvSetCount));
                    for (int j = 0; j < uvSetCount; j++) {
                        dos.writeInt(Integer.reverseBytes(coordsCount));
                        for (int i = 0; i < coordsCount * 2; i++) {
                            dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(1.0f)));
                        }
                    }
                }

                // write Material
                writeString(dos, "Material");

                // write Textures
                if (shape.appearance.textureStageState != null) {
                    int layerCount = shape.appearance.textureStageState.length;
                    dos.writeInt(Integer.reverseBytes(layerCount));
                    for (int j = 0; j < layerCount; j++) {
                        // Layer j is always written as using UV set j.
                        dos.writeInt(Integer.reverseBytes(j));
                        writeString(dos, shape.appearance.textureStageState[j].texture.getFileName());
                        if (debug) {
                            System.out.println("imagePath " + shape.appearance.textureStageState[j].texture.getFileName());
                        }
                    }
                } else {
                    // Without texture stages, only a zero layer count is written and the loop body
                    // never runs.
                    int layerCount = 0;
                    dos.writeInt(Integer.reverseBytes(layerCount));
                    for (int j = 0; j < layerCount; j++) {
                        dos.writeInt(Integer.reverseBytes(j));
                        writeString(dos, "null.png");
                        if (debug) {
                            System.out.println("imagePath " + shape.appearance.textureStageState[j].texture.getFileName());
                        }
                    }
                }
            } else if (node instanceof Node) {
                // Group records carry no geometry: only name, matrix and child ids.
                dos.writeInt(Integer.reverseBytes(NODE));
                // Write out Node Name
                writeString(dos, node.getName());

                // write matrix
                float[] matrix = new float[16];
                node.getTransform().getLocalMatrix().getFloatArray(matrix);
                writeMatrix(dos, matrix);

                // write child ids
                if (debug) {
                    System.out.println("writeNode:children count: " + node.children.size());
                }
                // Child ids point to records written earlier, since children were placed in
                // nodeMap before this node.
                writeChildrenIds(dos, node.children);

            }
        } catch (IOException ex) {
            System.out.println(ex);
            Logger.getLogger(CSGLoader21.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes the element count (values divided by stride), then every value from the buffer's
     * start up to its limit.
     */
    private static void writeFloatBuffer(DataOutputStream dos, FloatBuffer buffer, int stride) throws IOException {
        float[] data = new float[buffer.limit()];
        buffer.rewind();
        buffer.get(data);

        if (debug) {
            System.out.println("CSGSaver:writeFloatBuffer:size " + data.length / stride);
        }
        // A buffer of 24 floats with stride 3 writes a count of 8, then 24 floats.
        dos.writeInt(Integer.reverseBytes(data.length / stride));
        for (int i = 0; i < data.length; i++) {
            dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(data[i])));
        }
    }
}
