package com.fentaria.loaders;

import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.CosmicResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches loaded scene roots per resource and hands out copies, so callers never hold the cached
 * tree. getScene and getSceneCOLLADA share one cache.
 */
public final class SceneManager
{
    private static final List<SceneManagerListener> listeners = new ArrayList<SceneManagerListener>();
    private static final Map<CosmicResource, Node> sceneMap = new HashMap<CosmicResource, Node>();

    public static SceneInstanceModel getScene(CosmicResource cr)
    {
        return getScene(cr, false);
    }
    /**
     * Created on the first CSG load and reused after that. Its texture path is fixed at that time.
     */
    static CSGLoader2_2 csgLoader = null;

    /**
     * Static scene manager function for allowing users to store and determine
     * which of the loaded scenes have been used and which still need to be
     * loaded.
     *
     * @param cr the resource to read the scene from.
     * @param deepGeometryCopy will perform a deep copy of any geometry shapes
     * instead of a shallow copy
     * @return returns a SceneInstanceModel which contains all the information of the
     * shape(s) nodes read from the file.
     */
    public static SceneInstanceModel getScene(CosmicResource cr, boolean deepGeometryCopy)
    {
        // COLLADA files (.dae) are read by the COLLADA loader, everything else as binary CSG.
        if (cr.getRelativePath().endsWith(".dae"))
        {
            return getSceneCOLLADA(cr, deepGeometryCopy, false);
        }
        // The lookup relies on CosmicResource equality. A resource loaded once is not read again
        // until clear().
        Node sceneRoot = sceneMap.get(cr);
        if (sceneRoot == null)
        {
            DataInputStream dis = new DataInputStream(cr.getStream());
            if (csgLoader == null)
            {
                csgLoader = new CSGLoader2_2();
                csgLoader.textureLoadPath = "assets/models/csg/";
            }
            try
            {
                sceneRoot = csgLoader.load(dis);
            }
            catch (IOException ex)
            {
                // Only logged here. The null root below turns the failure into a RuntimeException.
                Logger.getLogger(SceneManager.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (sceneRoot == null)
            {
                throw new RuntimeException("Failed loading scene (binary CSG file): " + cr);
            }

            System.out.println("Adding to scene map: " + cr);
            sceneMap.put(cr, sceneRoot);
            // Listeners are told only when a scene is first loaded, not on cache hits.
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).sceneAdded(sceneRoot, cr);
            }
        }

        // Every call returns a fresh copy, so the cached root stays unchanged.
        SceneInstanceModel sceneInst = copyScene(sceneRoot, deepGeometryCopy);

        sceneInst.setExternalReference(cr);

        return sceneInst;
    }

    /**
     * Static scene manager function for allowing users to store and determine
     * which of the loaded scenes have been used and which still need to be
     * loaded.
     *
     * @param cr the resource to read the scene from.
     * @param deepGeometryCopy will perform a deep copy of any geometry shapes
     * instead of a shallow copy
     * @return returns a SceneInstanceModel which contains all the information of the
     * shape(s) nodes read from the file.
     */
    public static SceneInstanceModel getSceneCOLLADA(CosmicResource cr, boolean deepGeometryCopy, boolean makeJoints)
    {
        // Shares the cache with getScene, so makeJoints only matters on the first load of a
        // resource. Later calls return copies of that first tree, whichever loader built it.
        Node sceneRoot = sceneMap.get(cr);
        if (sceneRoot == null)
        {
            DataInputStream dis = new DataInputStream(cr.getStream());
            COLLADALoader1_1 cLoader = new COLLADALoader1_1();
			String loadPath = "assets/models/dae/";
            // A new builder is made per load, so materials are not shared between files.
            SceneBuilder sceneBuilder = new SceneBuilder(loadPath);
            sceneBuilder.makeJoints = makeJoints;

            COLLADALoader1_1.CVisualScene scene = cLoader.load(dis);
            COLLADALoader1_1.CNode cNode = scene;
            sceneRoot = sceneBuilder.build(cNode);
            sceneRoot.calculateWorldBounds();
            if (sceneRoot == null)
            {
                throw new RuntimeException("Failed loading scene (binary CSG file): " + cr);
            }

            System.out.println("Adding to scene map: " + cr);
            sceneMap.put(cr, sceneRoot);
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).sceneAdded(sceneRoot, cr);
            }
        }

        SceneInstanceModel sceneInst = copyScene(sceneRoot, deepGeometryCopy);

        sceneInst.setExternalReference(cr);

        return sceneInst;
    }

    /**
     * This will copy a scene and return the copied scene. A scene is defined
     * as a node structure containing Nodes, ShapeNodes, JointNodes or any
     * combination there.
     *
     * @param sceneRoot the root of the scene to be copied.
     * @param deepGeometryCopy a flag to indicate if the complete copy
     *  should perform a deep copy or a shallow copy of geometry.
     * @return the root SceneInstanceModel of the copied scene.
     */
    public static SceneInstanceModel copyScene(Node sceneRoot, boolean deepGeometryCopy)
    {
        // The copied tree is wrapped in a new SceneInstanceModel named after the root.
        SceneInstanceModel sceneInst = new SceneInstanceModel(sceneRoot.getName());
        Node result = copySceneRec(sceneRoot, deepGeometryCopy);
        sceneInst.addChild(result);
        return sceneInst;
    }

    /**
     * A recursive occurrance for the copying Node structures containing
     * Node and ShapeNodes or JointNodes.
     * 
     * @param node the node of the current structure to copy.
     * @param deepGeometryCopy a flag to indicate if the complete copy
     *  should perform a deep copy or a shallow copy of geometry.
     * @return the copied node
     */
    public static Node copySceneRec(Node node, boolean deepGeometryCopy)
    {
        Node result = null;
        // A JointNode's children are copied into the copy's animationNode, the same place
        // SceneBuilder puts them.
        if (node instanceof JointNode)
        {
            JointNode jnode = (JointNode) node;
            result = new JointNode(jnode);
            int size = jnode.children.size();
            for (int i = 0; i < size; i++)
            {
                ((JointNode) result).animationNode.addChild(copySceneRec(jnode.getChild(i), deepGeometryCopy));
            }
        }
        else
        {
            if (node instanceof ShapeNode)
            {
                // deepGeometryCopy only matters for ShapeNodes.
                result = new ShapeNode((ShapeNode) node, deepGeometryCopy);
            }
            else
            {
                result = new Node(node);
            }

            int size = node.children.size();
            for (int i = 0; i < size; i++)
            {
                result.addChild(copySceneRec(node.getChild(i), deepGeometryCopy));
            }
        }

        return result;
    }

    public static Collection<Node> getScenes()
    {
        // A live view of the cache, which changes as scenes are loaded or cleared.
        return sceneMap.values();
    }

    public static void clear()
    {
        // Listeners stay registered and are told of the clear.
        sceneMap.clear();
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).scenesCleared();
        }
    }

    public static boolean removeListener(SceneManagerListener lis)
    {
        return listeners.remove(lis);
    }

    public static void removeAllListeners()
    {
        listeners.clear();
    }

    public static boolean addListener(SceneManagerListener e)
    {
        return listeners.add(e);
    }

    public static interface SceneManagerListener
    {
        public void sceneAdded(Node sceneRoot, CosmicResource cr);

        public void scenesCleared();
    }
}
