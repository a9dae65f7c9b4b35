/*
 * Static facade over the engine's singleton managers. It sets up the renderer and the collision,
 * physics and animation managers, and stores and fetches shared objects keyed by class through
 * EntityManager user data. It also builds camera behaviors bound to the main camera, creates
 * entities, and defers mouse picking to a single render update where the GL handle is at hand. The
 * scratch vectors are shared buffers: the setScratch methods overwrite and return them, and both
 * pick methods write scratch1 and scratch2. A caller holding one of them therefore sees it change.
 */
package com.fentaria;

import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.CameraBehaviorThirdPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.CosmicCamera;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentManager;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.animation.AnimationComponentManager;
import com.fentaria.input.InputManager;
import com.fentaria.input.impl.CameraBehaviorFirstPersonInputImpl;
import com.fentaria.input.impl.CameraBehaviorRailInputImpl;
import com.fentaria.input.impl.CameraBehaviorThirdPersonInputImpl;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.impl.RenderManagerImpl;
import com.fentaria.jist3d.render.impl.RenderSetRendererImpl;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;
import com.fentaria.tools.editor.EditorControls;
import com.fentaria.tools.editor.EditorToolBar;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.swing.SwingUtilities;

/**
 * Utility class of Cosmic Engine
 *
 */
public final class Cosmic {

    /**
     * Filled by CosmicEngine.main with the command line.
     */
    public static String[] args = null;
    /**
     * AppletWrapper.init sets this to false.
     */
    public static boolean writeTextureSideCars = true;
    public static boolean masterDebug = false;
    public static boolean printFPS = false;
    /**
     * The scratch objects are global and unsynchronized; a value read from one stays valid only
     * until the next write to it.
     */
    public static final Matrix scratchMatrix1 = new Matrix();
    public static final Vector3f scratch1 = new Vector3f();
    public static final Vector3f scratch2 = new Vector3f();
    public static final Vector3f scratch3 = new Vector3f();
    public static final Vector3f scratch4 = new Vector3f();

    /**
     * Returns the shared instance, not a copy: after a = setScratch1(1,2,3) and then
     * setScratch1(4,5,6), a reads (4,5,6).
     */
    public static Vector3f setScratch1(float x, float y, float z) {
        scratch1.set(x, y, z);
        return scratch1;
    }

    public static Vector3f setScratch1(Vector3f other) {
        scratch1.set(other);
        return scratch1;
    }

    public static Vector3f setScratch2(float x, float y, float z) {
        scratch2.set(x, y, z);
        return scratch2;
    }

    public static Vector3f setScratch3(float x, float y, float z) {
        scratch3.set(x, y, z);
        return scratch3;
    }

    public static Vector3f setScratch4(float x, float y, float z) {
        scratch4.set(x, y, z);
        return scratch4;
    }

    public static void initializeRenderManager() {
        System.out.println("Initialize Render Manager");
        // Installs the JOGL-based renderer and manager pair; LWJGLDisplay.start installs LWJGL
        // implementations instead.
        RenderComponentManager.inst.initialize(new RenderSetRendererImpl(), new RenderManagerImpl());
    }

    public static void initializeManagers() {

        System.out.println("Initialize Collision Manager");
        CollisionComponentManager.inst.initialize();

        System.out.println("Initialize Physics Manager");
        PhysicsComponentManager.inst.initialize();

        System.out.println("Initialize Animation Manager");
        // Each call builds a new animation manager and registers it through Engine.putManager.
        AnimationComponentManager animationManager = new AnimationComponentManager("DefaultAnimationManager");
        animationManager.initialize();
        Engine.putManager(animationManager);

        //Setup debug
        System.out.println("Initialize CosmicDebug");
        // The debug entity is set up after the collision, physics and animation managers.
        CosmicDebug.initEntity();
    }

    /**
     * Returns whatever was stored under exactly this class key, typed as T.
     */
    public static <T> T getUserData(Class<T> key) {
        return EntityManager.inst.getUserData(key);
    }

    public static void addUserData(Class key, Object data) {
        EntityManager.inst.addUserData(key, data);
    }

    public static void setTitle(String title, String iconImagePath) {
        // Acts only when a GLDisplay was stored under GLDisplay.class, as CosmicEngine.run does,
        // and that display has a frame; otherwise nothing happens.
        GLDisplay glDisplay = EntityManager.inst.getUserData(GLDisplay.class);
        if (glDisplay != null && glDisplay.getFrame() != null) {
            glDisplay.getFrame().setTitle(title);
            if (iconImagePath != null) {
                try {
                    // A failed icon load is logged, and the title already set stays.
                    glDisplay.getFrame().setIconImage(ImageIO.read(new CosmicResource(iconImagePath).getURL()));
                } catch (IOException ex) {
                    Logger.getLogger(Cosmic.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public static void disableMasterDebug() {
        // Clears the flag and also switches off physics debug drawing.
        masterDebug = false;
        PhysicsComponentManager.setDebugVisualization(false);
    }

    public static void openEditorWindows(){
        // The Swing editor windows are built on the event dispatch thread through invokeLater, so
        // this returns before they exist.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                CosmicExplorer.openWindow();
                EditorToolBar.openWindow();
                EditorControls.get();
            }
        });
    }

    public static boolean initHUD(CameraBehavior camereBehavior) {
        return RenderComponentManager.inst.initHUD(camereBehavior);
    }

    public static HUDComponent getHUDComponent() {
        // Returns null when no HUD has been set up.
        HUD hud = RenderComponentManager.inst.getHUD();
        if (hud != null) {
            return hud.getEntity().getComponent(HUDComponent.class);
        }
        return null;
    }

    public static Texture getTexture(String imagePath) {
        // 3553 is GL_TEXTURE_2D
        String texturePath = TextureLoader.writeTexture(new Texture(3553, imagePath, false));
        // writeTexture returns a path, and TextureManager uses that path as the lookup key.
        return TextureManager.getTexture(texturePath);
    }

    //--------------------------------
    //
    //grab points to the managers
    //
    //--------------------------------
    public InputManager getInputManager() {
        return InputManager.inst;
    }

    public RenderComponentManager getRenderComponentManager() {
        return RenderComponentManager.inst;
    }

    public ProcessorComponentManager getProcessorComponentManager() {
        return ProcessorComponentManager.inst;
    }

    //--------------------------------
    //
    //Camera Manipulation
    //
    //--------------------------------
    public static CameraBehaviorFirstPerson createFirstPersonCameraBehavior() {
        // Like the other camera factories, this binds the behavior to the main camera held by
        // RenderComponentManager.
        CameraBehaviorFirstPerson camereBehavior = new CameraBehaviorFirstPerson(
                RenderComponentManager.inst.getCamera(),
                new CameraBehaviorFirstPersonInputImpl());
        return camereBehavior;
    }

    public static CameraBehaviorRail createRailCameraBehavior(Vector3f[] points, float loopsPerSecond) {
        CameraBehaviorRail camereBehavior = new CameraBehaviorRail(
                RenderComponentManager.inst.getCamera(),
                new CameraBehaviorRailInputImpl(), points, loopsPerSecond);
        return camereBehavior;
    }

    //Create a default 3rd person camera
    public static CameraBehaviorThirdPerson createThirdPersonCameraBehavior(
            Vector3f targetPosition,
            Vector3f positionOffset,
            Vector3f lookAtOffset) {

        CameraBehaviorThirdPerson cameraBehavior = new CameraBehaviorThirdPerson(
                RenderComponentManager.inst.getCamera(),
                new CameraBehaviorThirdPersonInputImpl(), positionOffset, lookAtOffset);

        // The target is set after construction; only the two offsets go to the constructor.
        cameraBehavior.setTargetTranslation(targetPosition);

        return cameraBehavior;
    }

    public static CosmicCamera getMainCamera() {
        return RenderComponentManager.inst.getCamera();
    }

    public static CameraBehavior getMainCameraBehavior() {
        return CameraBehavior.getMainCamera();
    }

    //--------------------------------
    //
    //Entity Tools
    //
    //--------------------------------
    public static Entity createUpdateEntity(String name, DeltaUpdatable updatable) {
        Entity entity = new Entity(name);
        entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(updatable, true));
        // Registered with EntityManager at once, unlike createModelEntity.
        EntityManager.inst.addEntity(entity);

        return entity;
    }

    public static Entity createModelEntity(CosmicResource res) {
        // The model and the entity are both named "Environment", whatever resource is given.
        SceneInstanceModel model = new SceneInstanceModel("Environment");
        model.setExternalReference(res);
        model.assemble();

        Entity envEntity = new Entity("Environment");
        RenderComponent rcsg = new RenderComponentSceneGraph(model);
        envEntity.addComponent(RenderComponent.class, rcsg);
        CollisionComponentSceneGraph ccsg = new CollisionComponentSceneGraph(model);
        envEntity.addComponent(CollisionComponent.class, ccsg);

        // The entity is returned without being added to EntityManager, so the caller must register
        // it.
        return envEntity;
    }

    //--------------------------------
    //
    //pick
    //
    //--------------------------------
    public static void pick(final PickResult.PickResultsListener listener){
        // The work runs in renderUpdate, which receives the GL handle needed to unproject the
        // mouse position.
        new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate(){

            @Override
            public void renderUpdate(Object glHandle) {
                int mouseX = InputManager.inst.getMouse().getCurrentX();
                int mouseY = InputManager.inst.getMouse().getCurrentY();

                Vector3f nearPoint = Cosmic.scratch1;
                Vector3f farPoint = Cosmic.scratch2;
                // Fills nearPoint and farPoint with the world-space points under the mouse.
                RenderManagerImpl.getWorldSpaceFromScreenSpace(
                        mouseX, mouseY,
                        nearPoint,
                        farPoint,
                        (GL) glHandle);
                // Turns farPoint into the unit ray direction, e.g. near (0,0,1) and far (0,0,-9)
                // give (0,0,-10), then (0,0,-1).
                farPoint.sub(nearPoint);
                farPoint.normalize();

                // Queries the collision manager for a result collection, whereas pickEnvironment
                // asks Environment for a single PickResult.
                PickResult.PickResultCollection results = CollisionComponentManager.inst.pick(nearPoint, farPoint);
                listener.onPick(results);
            }
        };
    }

    public static void pickEnvironment(final PickResult.PickResultListener listener){
        new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate(){

            @Override
            public void renderUpdate(Object glHandle) {
                int mouseX = InputManager.inst.getMouse().getCurrentX();
                int mouseY = InputManager.inst.getMouse().getCurrentY();

                // The same shared scratch vectors are overwritten here.
                Vector3f nearPoint = Cosmic.scratch1;
                Vector3f farPoint = Cosmic.scratch2;
                RenderManagerImpl.getWorldSpaceFromScreenSpace(
                        mouseX, mouseY,
                        nearPoint,
                        farPoint,
                        (GL) glHandle);
                farPoint.sub(nearPoint);
                farPoint.normalize();

                PickResult result = Environment.pick(nearPoint, farPoint);
                listener.onPick(result);
            }
        };
    }
}
