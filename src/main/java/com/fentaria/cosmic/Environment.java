/*
 * Wraps a scene instance as a component of its own new entity, named "Environment", alongside
 * render and collision components built from that same scene. One instance at a time is held as
 * the current environment in a static field, which set() makes live in the shared entity manager
 * and remove() detaches. Picking either snaps a position to terrain height or casts a ray through
 * the collision component. When the scene is terrain-backed, the blob helpers convert between
 * world positions and cells of the terrain's grid through TerrainFactory.
 */
package com.fentaria.cosmic;

import com.fentaria.collision.PickCollectionImpl;
import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.terrain.BlobFinder;
import com.fentaria.cosmic.terrain.CollisionTerrain;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.cosmic.terrain.Terrain;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.scene.SceneInstance;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class Environment extends EntityComponent {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by get(), set(), remove() and both static pick() methods; null means no current
     * environment.
     */
    private static Environment inst = null;

    /**
     * get the current privilaged environment in the engine. this is the
     * current envonment being rendererd in the main renderer.
     * there can only be one current environmant.
     * @return current environment.
     */
    public static Environment get() {
        return inst;
    }

    /**
     * env must be non-null, since isLive() is called on it. The entity is inserted at index 0, so
     * it comes first in the manager's list; if it is already live, only the current reference
     * changes.
     */
    public static void set(Environment env) {
        inst = env;
        if (!env.isLive()) {
            EntityManager.inst.addEntity(env.getEntity(), 0);
        }
    }

    /**
     * removeFromParent() detaches the entity from its parent, or from its entity manager when it
     * has no parent; inst is cleared either way.
     */
    public static void remove() {    
        CosmicDebug.clearAll();
        if(inst!=null){
            System.out.println("Removing current environmnet");
            inst.getEntity().removeFromParent();
        }else{
            System.out.println("No environment set, not removing environment!");
        }
        inst = null;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////                   
    public static Vector3f pick(Vector3f pos) {
        // pos is adjusted in place and the same object is returned, unchanged when no environment
        // is set.
        if (inst != null) {
            inst.pickEnvironment(pos);
        }
        return pos;
    }

    public static PickResult pick(Vector3f origin, Vector3f direction) {
        // Returns null both when no environment is set and when the ray hits nothing.
        if (inst != null) {
            return inst.pickEnvironment(origin, direction);
        }
        return null;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////                
    private float waterLevel = 4.0f;
    private boolean waterEnabled = true;
    /////////////////////////////////////////////////////////////////////////////////////////////                           
    public static final int ground = -1;
    public static final int saltWater = 0;
    public static final int freshWater = 1;
    public static final int beach = 2;
    public static final int bank = 3;
    public static final int swampmaybe = 4;
    public static final int medow = 5;
    /////////////////////////////////////////////////////////////////////////////////////////////                       
    private SceneInstance scene;
    private SceneInstanceTerrain terrainScene;

    public Environment(SceneInstance scene) {
        // The entity field is assigned directly; addComponent then registers this component under
        // Environment.class. Nothing is activated here because the new entity is not in a manager
        // until set() adds it.
        entity = new Entity("Environment");
        this.scene = scene;
        terrainScene = scene instanceof SceneInstanceTerrain ? (SceneInstanceTerrain) scene : null;
        entity.addComponent(Environment.class, this);

        // The scene is assembled before the render and collision components are built from it.
        scene.assemble();

        RenderComponent rcsg = new RenderComponentSceneGraph(scene);
        // Keying by the base classes lets getComponent(RenderComponent.class) find these, and
        // setComponentDirect fills the direct fields that the getters below cast.
        entity.addComponent(RenderComponent.class, rcsg);

        CollisionComponentSceneGraph ccsg = new CollisionComponentSceneGraph(scene);
        entity.addComponent(CollisionComponent.class, ccsg);
        ccsg.setCollisionManagerException(true);
        ccsg.setPickable(false);
    }

    /**
     * sets pos.y to the terrain height when pos lies within the terrain bounds.
     * @param pos position to adjust
     */
    public void pickEnvironment(Vector3f pos) {
        // terrainScene is null for scenes that are not SceneInstanceTerrain; then, or outside the
        // terrain bounds, pos is left unchanged.
        if (terrainScene != null && terrainScene.getTerrain().bounds.intersect(pos)) {
            pos.y = getCollisionTerrain().getHeight(pos.x, pos.z);
        }
    }

    public PickResult pickEnvironment(Vector3f origin, Vector3f direction) {
        PickResult.PickResultCollection results = new PickCollectionImpl();
        entity.collisionComponent.check(origin, direction, results);
        if (results.size() > 0) {
            // The hit at index 0 of the result collection is returned.
            return results.get(0);
        }
        return null;
    }

    public RenderComponentSceneGraph getRenderComponent() {
        return (RenderComponentSceneGraph) entity.renderComponent;
    }

    public CollisionComponentSceneGraph getCollisionComponent() {
        return (CollisionComponentSceneGraph) entity.collisionComponent;
    }

    public float getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(float waterLevel) {
        this.waterLevel = waterLevel;
    }

    public boolean isWaterEnabled() {
        return waterEnabled;
    }

    public void setWaterEnabled(boolean waterEnabled) {
        this.waterEnabled = waterEnabled;
    }

    /**
     * The terrain accessors and blob helpers below dereference terrainScene, so they require a
     * terrain-backed scene.
     */
    public CollisionTerrain getCollisionTerrain() {
        return terrainScene.getCollisionTerrain();
    }

    public Terrain getTerrain() {
        return terrainScene.getTerrain();
    }

    public SceneInstanceTerrain getTerrainScene() {
        return terrainScene;
    }

    public void filterAndSortBlobs() {
        // The list returned by the terrain is edited in place, by removal through the iterator and
        // then by sorting.
        ArrayList<BlobFinder.Blob> blobList = terrainScene.getTerrain().getMeadowsBlobList();
        System.out.printf("Found %d medow blobs:\n", blobList.size());
        Iterator<BlobFinder.Blob> it = blobList.iterator();
        while (it.hasNext()) {
            BlobFinder.Blob blob = it.next();
            if (blob.mass < 10) {
                it.remove();
            }
        }
        System.out.printf("Only %d blobs remain:\n", blobList.size());
        Collections.sort(blobList, new Comparator<BlobFinder.Blob>() {

            @Override
            public int compare(BlobFinder.Blob o1, BlobFinder.Blob o2) {
                // Sorts by descending mass: masses 4, 25 and 12 leave 25 then 12, since 4 was
                // removed for being under 10.
                return o2.mass - o1.mass;
            }
        });
    }

    /**
     * convert from blob space to world space.
     * @param blob blob (unused)
     * @param row row
     * @param col col
     * @param out holds world space value on return.
     * @return world space value
     */
    public Vector2f convertFromBlob(BlobFinder.Blob blob, int row, int col, Vector2f out) {
        float xSize = terrainScene.rowSize;
        float ySize = terrainScene.colSize;
        // Grid dimensions come from the collision surface: i is its row count, j the length of its
        // first row.
        int i = terrainScene.getCollisionTerrain().surface.length;
        int j = terrainScene.getCollisionTerrain().surface[0].length;

        TerrainFactory.convertFromBlob(row, col, i, j, xSize, ySize, out);
        return out;

    }
    /**
     * Shared scratch output, overwritten by every convertToBlob and getBlobValue call on any
     * instance.
     */
    public static final Vector2f blobUV = new Vector2f();

    /**
     * converts world space to blob space.
     * @param x
     * @param z
     * @param out holds the blob coordinates on return.
     * @return out
     */
    public Vector2i convertToBlob(float x, float z, Vector2i out) {
        float xSize = terrainScene.rowSize;
        float ySize = terrainScene.colSize;
        TerrainFactory.convertToBlob(terrainScene.rowLength, terrainScene.colLength, xSize, ySize, x, z, out, blobUV);
        return out;

    }

    public short getBlobValue(float x, float z) {
        float xSize = terrainScene.rowSize;
        float ySize = terrainScene.colSize;
        // A fresh Vector2i is used per call; the blob map value at the converted cell is narrowed
        // to short.
        Vector2i blob = new Vector2i();
        TerrainFactory.convertToBlob(terrainScene.rowLength, terrainScene.colLength, xSize, ySize, x, z, blob, blobUV);
        return (short) terrainScene.getTerrain().getBlobMap().get(blob.x, blob.y);
    }
}
