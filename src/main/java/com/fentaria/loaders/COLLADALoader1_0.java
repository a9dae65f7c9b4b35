package com.fentaria.loaders;

import com.fentaria.vecmath.Matrix4f;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* This is batch loader for loading Google Sketchup Collada models.
*/

public class COLLADALoader1_0 {
    
    // visitor interface for processing each element found
    
    interface ElementProcessor {
        /**
         * Callback run once for each element a traversal matches.
         */
        public void process(Element node);
    }
    
    // to aid in immediate addressing of parsed xml elements 
    // and for cross linking
    static final HashMap nodeTable = new HashMap();
    
    // File to be read from
    static String xmlFile = "/Users/someone/Models/Carrot.dae";

    public static boolean debug = true;
    
    public static void main(String[] arg) {
        
        // A model that fails to load ends the program with status 1.
        if (new COLLADALoader1_0().load(arg.length > 0 ? arg[0] : xmlFile) == null)
            System.exit(1);
        
    }
    
    /** The document read by the last load. */
    Document doc;

    /**
     * Loads the COLLADA file at xmlFileIn. A missing file prints a message and gives null.
     */
    public CVisualScene load(String xmlFileIn) {
        try {
            return load(new DataInputStream(new FileInputStream(xmlFileIn)));
        } catch (FileNotFoundException e) {
            return load((DataInputStream) null);
        }
    }

    /**
     * The libraries are loaded in a fixed order because later steps resolve earlier ones through
     * nodeTable. Polygons look up materials and effects, nodes look up geometries, and
     * instance_visual_scene looks up scenes. All kinds share one id namespace in that static
     * table, which is never cleared, so a repeated id replaces the earlier entry, also across
     * calls.
     */
    public CVisualScene load(DataInputStream in) {
        
        try {
            long timer = System.currentTimeMillis();
        
            // not using at this point
            BufferedReader userInput = new BufferedReader(new InputStreamReader(System.in));
        
            // A missing stream prints a message and the method returns null.
            if (in != null) {
            
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // setFeature throws ParserConfigurationException when the parser does not
                // recognise a feature, which ends in the catch below and returns null.
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();

                // parse xml file
        
                doc = builder.parse(in);
                NodeList list;
        
                //load image library
        
                list = doc.getElementsByTagName("library_images");
                for (int i = 0; i <list.getLength(); i++) {
                    Node n = list.item(i);
                    processChildrenElements(n, "image", new ElementProcessor() {
                        @Override
                        public void process(Element node) {
                            loadImage(node);
                            }
                        });
                }
        
                //load material library
        
                list = doc.getElementsByTagName("library_materials");
                for (int i = 0; i <list.getLength(); i++) {
                    Node n = list.item(i);
                    processChildrenElements(n, "material", new ElementProcessor() {
                        @Override
                        public void process(Element node) {
                            loadMaterial(node);
                            }
                        });
                }   
        
                //load effects library
        
                list = doc.getElementsByTagName("library_effects");
                for (int i = 0; i <list.getLength(); i++) {
                    Node n = list.item(i);
                    processChildrenElements(n, "effect", new ElementProcessor() {
                        @Override
                        public void process(Element node) {
                            loadEffect(node);
                            }
                        });
                }   
        
                //load geometry library
        
                list = doc.getElementsByTagName("library_geometries");
                for (int i = 0; i < list.getLength(); i++) {
                    Node n = list.item(i);
                    processChildrenElements(n, "geometry", new ElementProcessor() {
                        @Override
                        public void process(Element node) {
                            loadGeometry(node);
                            }
                        });
                } 
        
                //load visual scene library
        
                list = doc.getElementsByTagName("library_visual_scenes");
                for (int i = 0; i < list.getLength(); i++) {
                    Node n = list.item(i);
                    processChildrenElements(n, "visual_scene", new ElementProcessor() {
                        @Override
                        public void process(Element node) {
                            CVisualScene s = loadVisualScene(node);
                            // Stored under its id so the instance_visual_scene lookup below can
                            // find it; this must finish before that loop.
                            nodeTable.put(s.id, s);
                            }
                        });
                } 
        
                //load later instanced visual scenes
                
                list = doc.getElementsByTagName("instance_visual_scene");
                CVisualScene res = null;
                // When several instance_visual_scene elements exist, the one last in document
                // order decides the result.
                for (int i = 0; i < list.getLength(); i++) {
                    Element n = (Element)list.item(i);
                    String sceneName = n.getAttribute("url");
                    // url values are fragment references such as "#scene1"; dropping the first
                    // character gives the id "scene1" under which the scene was stored.
                    sceneName = sceneName.substring(1);
                    if (debug) 
                        System.out.println(sceneName);
                    res = (CVisualScene)nodeTable.get(sceneName);
                }
        
                long endTime = System.currentTimeMillis();
                long deltaTime = endTime - timer;
                // Milliseconds divided by 1000f give seconds, so 1500 ms prints 1.5.
                System.out.println("It took " + deltaTime / 1000f + " seconds to load " + res.children.get(0).name);
                return res;
        
            } else
                System.out.println("File not found!");
        
        } catch (Exception e) {
            // Any exception while loading, including parse and number format errors, is printed and
            // the caller gets null, as for a missing file.
            e.printStackTrace();
        };
        
        return null;
        
    }

    static void loadImage(Element element) {
        final CImage image = new CImage();
        if (debug)
            System.out.println("loadImage:Element Name: " + element.getNodeName());

        image.id = element.getAttribute("id");
        image.name = element.getAttribute("name");
  
        processChildrenElements(element, "init_from", new ElementProcessor() {
            @Override
            public void process(Element node) {
                image.initFrom = node.getTextContent();
            }
        });
        
        if (debug)
            System.out.println("loadImage:file name: " + image.initFrom);
        
        nodeTable.put(image.id, image);      
    }

    static void loadMaterial(Element element) {
        final CMaterial material = new CMaterial();
        if (debug) 
            System.out.println("loadMaterial:Element Name: " + element.getNodeName());

        material.id = element.getAttribute("id");
        material.name = element.getAttribute("name");
 
        processChildrenElements(element, "instance_effect", new ElementProcessor() {
            @Override
            public void process(Element node) {
                material.instance_effect_url = node.getAttribute("url");
            }
        });
        
        nodeTable.put(material.id, material);  
    }
    
    static void loadEffect(Element element) {
        final CEffect effect = new CEffect();
        if (debug) 
            System.out.println("loadEffect:Element Name: " + element.getNodeName());
        effect.id = element.getAttribute("id");
        effect.name = element.getAttribute("name");
        
        // texture sits several levels below the effect, so all descendants are searched; the last
        // one found wins.
        processAllChildrenElements(element, "texture", new ElementProcessor() {
            @Override
            public void process(Element node) {
               effect.texture = node.getAttribute("texture");
            }
        });
        
        // The texture usually names a sampler newparam, whose source names a surface newparam,
        // whose init_from names the image; two steps by sid lead to the image id. A texture that
        // names the image id directly matches no sid and is kept.
        final HashMap params = new HashMap();
        processAllChildrenElements(element, "newparam", new ElementProcessor() {
            @Override
            public void process(Element node) {
               NodeList ref = node.getElementsByTagName(node.getElementsByTagName("sampler2D").getLength() > 0 ? "source" : "init_from");
               if (ref.getLength() > 0)
                   params.put(node.getAttribute("sid"), ref.item(0).getTextContent());
            }
        });
        for (int i = 0; i < 2 && params.containsKey(effect.texture); i++)
            effect.texture = (String)params.get(effect.texture);
        
        processAllChildrenElements(element, "transparent", new ElementProcessor() {
            @Override
            public void process(Element node) {
               effect.hasAlpha = node.getElementsByTagName("texture").getLength() > 0;
            }
        });
        
        if (debug)
            System.out.println("effect:texture: " + effect.texture);
        nodeTable.put(effect.id, effect);    
    }

    static void loadGeometry(Element geomElem) {
        
        final CGeometry geoemtry = new CGeometry();
        if (debug)
            System.out.println("loadGeometry:Element Name: " + geomElem.getNodeName());
        
        geoemtry.id = geomElem.getAttribute("id");
        geoemtry.name = geomElem.getAttribute("name");
        if (debug)
            System.out.println("    id: " + geoemtry.id + " name: " + geoemtry.name);
        
        processAllChildrenElements(geomElem, "mesh", new ElementProcessor() {
            @Override
            public void process(Element node) {
               geoemtry.mesh = loadMesh(node);
            }
        });  
        nodeTable.put(geoemtry.id, geoemtry);
    }

    static CMesh loadMesh(Element meshElem) {
        final CMesh mesh = new CMesh();
        
        if (debug)
            System.out.println("loadMesh");
        if(meshElem == null)  {
            if (debug)
                System.out.println("Error: loadMesh NULL mesh node");
            return null;
        }
        
        // Sources and vertices have to be in nodeTable before polygons and triangles are read,
        // because loadPolygons resolves them by id.
        processAllChildrenElements(meshElem, "source", new ElementProcessor() {
            @Override
            public void process(Element node) {
               loadSource(node);
            }
        }); 
        
        processChildrenElements(meshElem, "vertices", new ElementProcessor() {
            @Override
            public void process(Element node) {
                final CVertices vertices = new CVertices();
                vertices.id = node.getAttribute("id");
                processChildrenElements(node, "input", new ElementProcessor() {
                    @Override
                    public void process(Element node) {
                        vertices.inputs.add(node);
                        if (debug)
                            System.out.println("loadMesh:vertices:input: " + node.getAttribute("semantic"));
                    }
                });
                nodeTable.put(vertices.id, vertices);
            }
        }); 
        
        // Polygons and triangles elements both go through loadPolygons. Each call adds its own
        // CPolygons, with its sources, index and float arrays, to the mesh.
        processAllChildrenElements(meshElem, "polygons", new ElementProcessor() {
            @Override
            public void process(Element node) {
                loadPolygons(mesh, node);
            }
        }); 
           
        processAllChildrenElements(meshElem, "triangles", new ElementProcessor() {
            @Override
            public void process(Element node) {
                loadPolygons(mesh, node);
            }
        }); 
        
        return mesh;
    }
    
    static void loadSource(Element element) {
        final CSource source = new CSource();
        source.id = element.getAttribute("id");
        source.name = element.getAttribute("name");

        processAllChildrenElements(element, "float_array", new ElementProcessor() {
            @Override
            public void process(Element node) {
                // getAttribute returns an empty string when count is absent, and Integer.valueOf
                // throws NumberFormatException for that or any non-integer text.
                source.count = Integer.valueOf(node.getAttribute("count"));
                if (debug)
                    System.out.println("Float Array count = " + source.count);
                String value;
                value = node.getTextContent();
                source.data = XMLParserUtils.stringToFloatArray(value);
            }
        }); 
             
        nodeTable.put(source.id, source);
    }

    static void loadPolygons(CMesh meshIn, Element element) {
        
        // the polygons geometry element data extends the CMesh data structure
        
        if (debug)
            System.out.println("loadPolygons:Element Name: " + element.getNodeName());
        final CPolygons polygons = new CPolygons();
        polygons.materialName = element.getAttribute("material");
        polygons.material = (CMaterial)nodeTable.get(polygons.materialName);
        if (debug)
            System.out.println("loadPolygons:material: " + polygons.material);
        // The material-to-effect and effect-to-image links are made here rather than when
        // materials load, because effects load after materials. The effect null check makes this
        // happen once per material, and later polygons sharing it reuse the link.
        if (polygons.material != null && polygons.material.effect == null) {
            // complete link with effects, if not yet linked
            String effectID = polygons.material.instance_effect_url;
            effectID = effectID.substring(1);
            polygons.material.effect = (CEffect)nodeTable.get(effectID);
            if (debug)
                System.out.println("polygons.material.effect: " + polygons.material.effect);
            if (polygons.material.effect.texture != null) {
                // loadEffect has already followed any sampler and surface to the image id; unlike
                // url attributes, no leading character is removed.
                polygons.material.effect.image = (CImage)nodeTable.get(polygons.material.effect.texture);
                if (debug)
                    System.out.println("effect:image file: " + polygons.material.effect.image.initFrom);
            }
        }

        // The count attribute is required; without it Integer.valueOf throws.
        polygons.count = Integer.valueOf(element.getAttribute("count"));      
        final CMesh mesh = meshIn;
        
        processAllChildrenElements(element, "input", new ElementProcessor() {
            @Override
            public void process(Element node) {
                String sourceAliasName, sourceName;
                String semanticTypeName = node.getAttribute("semantic");
                if (debug)
                    System.out.println("input:semanticTypeName " + semanticTypeName);
                // Semantics are matched ignoring case; inputs with any other semantic are skipped.
                if (semanticTypeName.equalsIgnoreCase("VERTEX")) {
                    sourceAliasName = node.getAttribute("source");
                    if (debug)
                        System.out.println("sourceAliasName: " + sourceAliasName);
                    sourceAliasName = sourceAliasName.substring(1);
                    Object o = nodeTable.get(sourceAliasName);
                    if (debug)
                        System.out.println("Vertex Source " + o);
                    if (o instanceof CVertices) {
                        if (debug)
                            System.out.println("Vertex Source is CSourceAlias" + o);
                        mesh.vertices = (CVertices)o; 
                        sourceName = ((CVertices)o).getSourceBySemantic("POSITION");
                        if (debug) 
                            System.out.println("Vertex Source is CSourceAlias name" + sourceName);
                        sourceName = sourceName.substring(1);
                        polygons.vertex = (CSource)nodeTable.get(sourceName);
                        String sourceNameNormal = ((CVertices)o).getSourceBySemantic("NORMAL");
                        if (debug)
                            System.out.println("Normal Source is CSourceAlias name" + sourceNameNormal);
                        // A NORMAL input on the polygons element itself, handled later in document
                        // order, replaces the normal set here.
                        if (sourceNameNormal != null) {
                            sourceNameNormal = sourceNameNormal.substring(1);
                            polygons.normal = (CSource)nodeTable.get(sourceNameNormal);
                        }
                    }

                } else if (semanticTypeName.equalsIgnoreCase("NORMAL")) {
                    // shouldn't have to do this but just in case
                    // it may have been set already above
                    sourceName = node.getAttribute("source");
                    if (debug)
                        System.out.println("sourceName: " + sourceName);
                    sourceName = sourceName.substring(1);
                    polygons.normal = (CSource)nodeTable.get(sourceName);

                    
                } else if (semanticTypeName.equalsIgnoreCase("TEXCOORD")) {
                    sourceName = node.getAttribute("source");
                    if (debug)
                        System.out.println("sourceName: " + sourceName);
                    sourceName = sourceName.substring(1);
                    polygons.texcord = (CSource)nodeTable.get(sourceName);

                    
                } else if (semanticTypeName.equalsIgnoreCase("COLOR")) {
                    sourceName = node.getAttribute("source");
                    if (debug)
                        System.out.println("sourceName: " + sourceName);
                    sourceName = sourceName.substring(1);
                    polygons.color = (CSource)nodeTable.get(sourceName);
                }
                
            }
        });
        
        processAllChildrenElements(element, "p", new ElementProcessor() {
            @Override
            public void process(Element node) {
                CPIndices pIndices = new CPIndices();
                String value;
                value = node.getTextContent();
                pIndices.indices = XMLParserUtils.stringToIntArray(value);
                polygons.pIndices.add(pIndices);
            }
        });
        
        if (debug)
            System.out.println("Precompacted indices count: " + polygons.pIndices.size() * 3);
        
        // compacting polygon facet indices turning into triangles
        // this will determine an array that accesses only the indices
        // that will construct the model surface with unique data
        
        VertexMap vMap = new VertexMap();
        // index is the next unused compacted slot and indexOut the next position in the output
        // array. That array holds polygons.count * 3 entries, three per polygon or triangle.
        int index = 0;
        int indexOut = 0;
        // since the polygons always represent triangles
        short[] indices = new short[polygons.count * 3];
        // the triangle defining facet indices
        // A group holds coord, normal and texcoord, each only when its input is present; a missing
        // one reads the coord index instead. A color input adds one more int that is not read.
        int nSlot = polygons.normal != null ? 1 : 0;
        int tSlot = polygons.texcord != null ? nSlot + 1 : 0;
        int stride = Math.max(nSlot, tSlot) + 1;
        if (polygons.color != null) 
            stride++;
        
        // need to handle polygons as well as triangles
        boolean polygonOrTriangles = true;
        // The tag is compared ignoring case; anything not named triangles is treated as polygons.
        if (element.getTagName().equalsIgnoreCase("triangles")) 
            polygonOrTriangles = false;
        
        if (polygonOrTriangles) {
            // Each p element yields one triangle from its first three index groups only. Each
            // group is stride ints laid out as coord, normal, texcoord. With stride 3, "4 4 1 5 5
            // 2 6 6 3" gives sets (4,4,1), (5,5,2), (6,6,3).
            for (int i = 0; i < polygons.pIndices.size(); i++) {
                int pIndicesIndex = 0;
                CPIndices pIndices = polygons.pIndices.get(i);
                VertexIndexSet vis = new VertexIndexSet(index, pIndices.indices[pIndicesIndex], pIndices.indices[pIndicesIndex+nSlot], pIndices.indices[pIndicesIndex+tSlot]);
                indices[indexOut] = (short)vMap.checkForDuplicateIndices(vis);
                // The map hands back the offered index only when the triple is new, so equality
                // means a fresh slot was used and the counter must advance. A repeat returns an
                // earlier, smaller index and the counter stays. For triples (0,0,0), (1,1,1),
                // (0,0,0) the output is 0, 1, 0 and index ends at 2.
                if (indices[indexOut] == index) {
                    index++;
                }
                indexOut++;
                pIndicesIndex += stride;
                vis = new VertexIndexSet(index, pIndices.indices[pIndicesIndex], pIndices.indices[pIndicesIndex+nSlot], pIndices.indices[pIndicesIndex+tSlot]);
                indices[indexOut] = (short)vMap.checkForDuplicateIndices(vis);
                if (indices[indexOut] == index) {
                    index++;
                }
                indexOut++;
                pIndicesIndex += stride;
                vis = new VertexIndexSet(index, pIndices.indices[pIndicesIndex], pIndices.indices[pIndicesIndex+nSlot], pIndices.indices[pIndicesIndex+tSlot]);
                indices[indexOut] = (short)vMap.checkForDuplicateIndices(vis);
                if (indices[indexOut] == index) {
                    index++;
                }
                indexOut++;
            }
        } else {
            if (debug)
                System.out.println("Using Triangles element");
            if (debug)
                System.out.println("mesh.vertices " + mesh.vertices);
            if (debug)
                System.out.println("mesh.vertices.inputs.size " + mesh.vertices.inputs.size());
            // More than one input under vertices means position and normal share one index, so p
            // holds pairs rather than triples.
            if (mesh.vertices.inputs.size() > 1) {
                // set by SketchUp
                // apparently the vertices section contains indices for both positions
                // and normals and the index value is same for both
                if (debug)
                    System.out.println("Using same position and normal indices");
                if (debug)
                    System.out.println("polygons.normal " + polygons.normal);
                // Only the first p element is read in the triangles branch.
                CPIndices pIndices = polygons.pIndices.get(0);
                // here we'll map the normal index to position index
                // stride is two when a texcoord input is present and one otherwise, because
                // the vertex index also serves as the normal index
                int pStep = polygons.texcord != null ? 2 : 1;
                for (int i = 0; i < pIndices.indices.length; i += pStep) {
                    // Each pair is position then texcoord, and the position index is reused as the
                    // normal index. The pair "5 2" becomes coord 5, normal 5, texcoord 2.
                    VertexIndexSet vis = new VertexIndexSet(index, pIndices.indices[i], pIndices.indices[i], pStep == 2 ? pIndices.indices[i+1] : 0);
                    indices[indexOut] = (short)vMap.checkForDuplicateIndices(vis);
                    if (indices[indexOut] == index) {
                        index++;
                    }
                    indexOut++;
                }
            } else {
                if (debug)
                    System.out.println("Using position only indices");
                CPIndices pIndices = polygons.pIndices.get(0);
                // Each group is taken as coord, normal, texcoord, holding only the inputs present.
                for (int i = 0; i < pIndices.indices.length; i += Math.max(nSlot, tSlot) + 1) {
                    VertexIndexSet vis = new VertexIndexSet(index, pIndices.indices[i], pIndices.indices[i+nSlot], pIndices.indices[i+tSlot]);
                    indices[indexOut] = (short)vMap.checkForDuplicateIndices(vis);
                    if (indices[indexOut] == index) {
                        index++;
                    }
                    indexOut++;
                }
            }
        }
        
        if (debug)
            System.out.println("Compacted data array count: " + index);
        
        mesh.polygons.add(polygons);
        
        polygons.compactedIndices = indices;
        
        // init with correct size arrays
        
        polygons.coords = new float[index * 3];
        polygons.normals = new float[index * 3];
        polygons.texcoords = new float[index * 2];
        
        int coordIndex = 0;
        int texcoordIndex = 0;
        
        // The map is a LinkedHashMap, so values come back in the order each distinct triple was
        // first seen. That is also the order compacted indices were handed out, which is why the
        // running coordIndex here lands at vertex index * 3.
        Iterator it = vMap.map.values().iterator();
        while (it.hasNext()) {
            VertexIndexSet vis = (VertexIndexSet)it.next();
                // Source arrays are flat, three floats per position or normal and two per
                // texcoord. coordIndex 4 reads data[12] to data[14], and texcoordIndex 4 reads
                // data[8] and data[9].
                polygons.coords[coordIndex] = polygons.vertex.data[vis.coordIndex * 3];
                polygons.coords[coordIndex + 1] = polygons.vertex.data[vis.coordIndex * 3 + 1];
                polygons.coords[coordIndex + 2] = polygons.vertex.data[vis.coordIndex * 3 + 2];
                if (polygons.normal != null) {
                polygons.normals[coordIndex] = polygons.normal.data[vis.normalIndex * 3];
                polygons.normals[coordIndex + 1] = polygons.normal.data[vis.normalIndex * 3 + 1];
                polygons.normals[coordIndex + 2] = polygons.normal.data[vis.normalIndex * 3 + 2];
                }
                if (polygons.texcord != null) {
                polygons.texcoords[texcoordIndex] = polygons.texcord.data[vis.texcoordIndex * 2];
                polygons.texcoords[texcoordIndex + 1] = polygons.texcord.data[vis.texcoordIndex * 2 + 1];
                }
                coordIndex += 3;
                texcoordIndex += 2;
        };
    }

    static CVisualScene loadVisualScene(Element element) {
        final CVisualScene vScene = new CVisualScene();
        if (debug)
            System.out.println("Element Name: " + element.getNodeName());
        vScene.id = element.getAttribute("id");
        vScene.name = element.getAttribute("name");
        if (debug)
            System.out.println("    id: " + vScene.id + " name: " + vScene.name);
        // two levels of nodes!!!! for modeled objects...
        // first one only for imported .obj file which ends up with <node> tag of its own

        processChildrenElements(element, "node", new ElementProcessor() {
            @Override
            public void process(Element node) {
                vScene.children.add(loadNode(node));
            }
        }); 
        
        return vScene;
    }
    
    public static class CNodeBase {
        public String id;
        public String name;

        @Override
        public String toString() {
            // Appends Object's toString, the class name and hash code, after id and name.
            return "id: " + id + " name: " + name + super.toString();
            }
    }
    
    public static final class CImage extends CNodeBase {
        public String initFrom;
    }
    
    public static final class CMaterial extends CNodeBase {
        public String instance_effect_url;
        public CEffect effect;
        
    }
    
    public static final class CEffect extends CNodeBase {
        public String texture;
        public String texcoord;
        public CImage image;
        /** Set when the effect's transparent element takes its alpha from a texture. */
        public boolean hasAlpha;
        /** A second texture layer's image; this loader reads one layer, so it stays null. */
        public CImage image1;
    }
    
    /**
     * The root of a scene: a node with an identity matrix and no geometry.
     */
    public static final class CVisualScene extends CNode {
        }
        
    public static class CNode extends CNodeBase {
        public ArrayList<CNode> children = new ArrayList();
        /** Identity unless the node has a matrix element. */
        public Matrix4f matrix = new Matrix4f();
        public CGeometry instance_geometry;
    }
    
    public static final class CGeometry extends CNodeBase {
        public CMesh mesh;
    }
    
    public static final class CMesh {
        public CVertices vertices;
        /** One entry per polygons or triangles element, each with its own material. */
        public ArrayList<CPolygons> polygons = new ArrayList();
        @Override
        public String toString() {
            return "vertices: " + vertices + "\n" +
            "polygons: " + polygons + "\n" +
            super.toString();
        }
    }

     public static final class CSource extends CNodeBase {
        public int count;
        public String floatArrayId;
        public float[] data;
        
        @Override
        public String toString() {
            return "count: " + count + " floatArrayId: " + floatArrayId + " data: " + data + " " + super.toString();
        }
    }
     
    public static final class CVertices {
        public String id;
        ArrayList<Element> inputs = new ArrayList();

        /**
         * Returns the source of the first input whose semantic matches ignoring case.
         */
        String getSourceBySemantic(String semantic) {
            for(int i = 0; i < inputs.size(); i++) {
                Element e = inputs.get(i);
                if (e.getAttribute("semantic").equalsIgnoreCase(semantic))
                    return e.getAttribute("source");
            }
            // this happens in cases like SketchUp that grumbles when exporting
            // Error: Model of class VertexLinearBuilder being imported but kIMP_MESH_GEOMETRY is not supported
            return null;
        }
    }


//    <polygons count="1">
//
//        <input offset="0" semantic="VERTEX" source="#WoodFloor_polys-vertices"/>
//
//            <p>0 0 2 2 3 3 4 4 5 5 6 6 7 7</p>
    
    public static final class CPolygons {
        public String materialName;
        public CMaterial material;
        public int count;
        // to handle multiple p elements
        public ArrayList<CPIndices> pIndices = new ArrayList();
        public CSource vertex;
        public CSource normal;
        public CSource texcord;
        public CSource color;
        public short[] compactedIndices;
        public float[] coords;
        public float[] normals;
        public float[] texcoords;
        /** Coordinates for CEffect.image1; null like it. */
        public float[] texcoords1;

    }
    
    public static final class CPIndices {
        public int[] indices;
    }
    
    /**
     * Holds one vertex's indices into the position, normal and texcoord sources, plus the
     * compacted slot it was first given.
     */
    static class VertexIndexSet {
        public VertexIndexSet(int i, int c, int n, int t) {
            index = i; // index is only used for the compacted array
            coordIndex = c;
            normalIndex = n;
            texcoordIndex = t;
        }
        
        int index;
        int coordIndex;
        int normalIndex;
        int texcoordIndex;
        
        public int hash() {
            int hash = 7;
            hash = 67 * hash + this.coordIndex;
            hash = 67 * hash + this.normalIndex;
            hash = 67 * hash + this.texcoordIndex;
            return hash;
        }
    }
    
    static class VertexMap {
        LinkedHashMap map = new LinkedHashMap();
        /**
         * Returns the index stored with the first set that had the same coord, normal and texcoord
         * triple; otherwise it stores this set and returns its own index. Callers must pass the
         * next unused index so new entries are numbered consecutively from 0. A stored index is
         * never changed afterwards.
         */
        public int checkForDuplicateIndices(VertexIndexSet vis) {
            // keyed on the full index triple so distinct vertices never collide
            Object key = Arrays.asList(vis.coordIndex, vis.normalIndex, vis.texcoordIndex);
            if(map.containsKey(key)) {
                vis = (VertexIndexSet)map.get(key);
                return vis.index;
            } else {
                map.put(key, vis);
                return vis.index;
            }
        }
    }

//<library_effects>
//	<effect id="Marble_Countertop_Grey-effect" name="Marble_Countertop_Grey">
//		<profile_COMMON>
//			<newparam sid="Marble_Countertop_Grey_dae-surface">
//				<surface type="2D">
//					<init_from>Marble_Countertop_GreyImage_0</init_from>
//					<format>JPG</format>
//				</surface>
//			</newparam>
//			<newparam sid="Marble_Countertop_Grey_dae-sampler">
//				<sampler2D>
//					<source>Marble_Countertop_Grey_dae-surface</source>
//				</sampler2D>
//			</newparam>
//			<technique sid="COMMON">
//				<lambert>
//					<diffuse>
//						<texture texture="Marble_Countertop_Grey_dae-sampler" texcoord="Marble_Countertop_Grey-texture"/>
//					</diffuse>
//					<reflectivity>
//						<float sid="specular">0</float>
//					</reflectivity>
//				</lambert>
//			</technique>
//		</profile_COMMON>
//	</effect>
//</library_effects>
     
    static void processAllChildrenElements(Element element, String nameOfType, ElementProcessor visitor) {
        // not using Element.getChildNode because that also returns Text Nodes!
        NodeList elementList = element.getElementsByTagName(nameOfType);
        // getElementsByTagName matches every descendant in document order with an exact tag name,
        // not just direct children. Visitors that assign a field therefore keep the last match.
        for (int i = 0; i < elementList.getLength(); i++) {
            Element e = (Element)elementList.item(i);
            visitor.process(e);
        }
    } 
    
     /**
      * Only direct children are visited, text and comment nodes are skipped, and the tag name is
      * compared ignoring case.
      */
     static void processChildrenElements(Node node, String nameOfType, ElementProcessor visitor) {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if (n instanceof Element) {
                Element e = (Element)n;
                if (e.getTagName().equalsIgnoreCase(nameOfType))
                    visitor.process(e);
            }
        }
    } 
    
    public static final String PACKAGE_SEPARATOR = ".";

    /**
     * "a.b.C" gives "C"; a name without a dot comes back unchanged.
     */
    public static String stripPackageName(String classname) {
        int idx = classname.lastIndexOf(PACKAGE_SEPARATOR);
        if (idx != -1) {
          return classname.substring(idx + 1, classname.length());
        }
        return classname;
      }

    /**
     * Child nodes, the matrix and instance_geometry are taken from direct children only; deeper
     * nodes come in through the child's own load. The geometry must already be in nodeTable,
     * otherwise instance_geometry stays null.
     */
    static CNode loadNode(Element element) {
        final CNode node = new CNode();
        if (debug)
            System.out.println("loadNode Name: " + element.getNodeName());
        node.id = element.getAttribute("id");
        node.name = element.getAttribute("name");
        if (debug)
            System.out.println("    id: " + node.id + " name: " + node.name + " " +
                    element.hashCode());
        // three levels of children nodes!!!! for modeled objects...
        // first one only for imported .obj file which ends up with <node> tag of its own
        // last one is for exported SketchUp model
        final CNode theNode = node;

        processChildrenElements(element, "node", new ElementProcessor() {
            @Override
            public void process(Element node) {
               theNode.children.add(loadNode(node));
            }
        }); 

        processChildrenElements(element, "matrix", new ElementProcessor() {
            @Override
            public void process(Element node) {
               theNode.matrix = loadMatrix(node);
            }
        }); 
        
        processChildrenElements(element, "instance_geometry", new ElementProcessor() {
            @Override
            public void process(Element node) {
               String aliasName = node.getAttribute("url");
               // Strips the leading '#' of the url fragment to get the geometry id.
               aliasName = aliasName.substring(1);
               if (debug)
                    System.out.println("getting " + aliasName);
               theNode.instance_geometry = (CGeometry)nodeTable.get(aliasName);
            }
        }); 
        return node;
    }

    static Matrix4f loadMatrix(Element element) {
        String value;
        value = element.getTextContent();
        // The element text is split into floats and passed straight to the Matrix4f constructor.
        return new Matrix4f(XMLParserUtils.stringToFloatArray(value));
    }

    // dump methods for debugging
    
    static void dumpVisualScenes(ArrayList<CVisualScene> list, String indent) {
        System.out.println("dumping VisualScenes");
        for (int i = 0; i < list.size(); i++) {
            System.out.println(indent + "Scene #" + (i+1));
            dumpVisualScene(list.get(i), indent + "   ");
        }
    }
    
    static void dumpVisualScene(CVisualScene node, String indent) {
        System.out.println(indent + stripPackageName(node.getClass().getCanonicalName()) + " " + node);
        for (int i = 0; i < node.children.size(); i++) {
            dumpCNode(node.children.get(i), indent + "   ");
            }
    }
    
    static void dumpCNode(CNode node, String indent) {
        System.out.println(indent + stripPackageName(node.getClass().getCanonicalName()) + " " + node);
        System.out.println(indent + "matrix: \n" + node.matrix);
        if (node.instance_geometry != null) {
            System.out.println(indent + "instance_geometry: " + node.instance_geometry);
            System.out.println(indent + "instance_geometry:mesh: " + node.instance_geometry.mesh);
        }
        for (int i = 0; i < node.children.size(); i++)
            dumpCNode(node.children.get(i), indent + "   ");
    }

}
