/*
 * Runs a real-time scene editor as a single shared instance that receives input events and
 * per-frame updates and passes each one on to a set of plugins stored by class key. It owns a
 * visualization scene-graph root, rendered through an editor entity, and each plugin hangs its
 * helper meshes under that root when it is added. setMode pushes each mode change to every plugin,
 * and each built-in plugin turns itself on or off from its own table of modes. The built-in
 * plugins toggle the camera's left-click viewing, move and resize a selection sphere from keys,
 * and drag a selection frustum with the mouse that picks the first entity or HUD component inside
 * it. The editor itself also handles the global keys for screenshots, camera speed and reopening
 * the tool windows.
 */
package com.fentaria.tools.editor;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.input.InputManager;
import com.fentaria.input.InputState;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.ScreenShotTaker;
import com.fentaria.tools.SelectionVolume;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Enables the developer to edit the Cosmic scene in real-time and adjust settings.
 *
 */
public final class EditorControls implements InputManager.InputClient, DeltaUpdatable {

    //<editor-fold defaultstate="collapsed" desc="EditorPlugin Interface">
    public interface EditorPlugin extends InputManager.InputClient, DeltaUpdatable {

        /**
         * addPlugin calls this with the owning editor after the plugin's nodes are attached;
         * removePlugin and removeAllPlugins call it with null after the nodes are detached.
         */
        void setEditor(EditorControls editor);

        /**
         * Called once, from addPlugin, with the editor's visualization root; plugins attach their
         * helper meshes here so they render through the editor entity.
         */
        void addVisualizationNodes(Node visualizationRoot);

        void removeVisualizationNodes(Node visualizationRoot);

        /**
         * setMode calls this on every registered plugin for each mode change; the built-in plugins
         * decide their enabled state here.
         */
        void setMode(MainModes mode);

        void setEnabled(boolean enable);

        boolean isEnabled();
    }

    /**
     * Gives an empty body to every plugin callback and keeps an enabled flag that starts false, so
     * a subclass overrides only the callbacks it needs.
     */
    public static class EditorPluginAdapter implements EditorControls.EditorPlugin {

        private boolean enabled = false;

        public void setEditor(EditorControls editor) {
        }

        public void addVisualizationNodes(Node visualizationRoot) {
        }

        public void removeVisualizationNodes(Node visualizationRoot) {
        }

        public void processKeyEvent(KeyEvent keyEvent) {
        }

        public void processMouseEvent(MouseEvent mouseEvent) {
        }

        public void update(float deltaTime) {
        }

        public void setEnabled(boolean enable) {
            this.enabled = enable;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setMode(MainModes mode) {
        }
    }

    //</editor-fold>
    private static EditorControls instance = null;

    /**
     * Creates the editor on the first call; that first call also registers an entity with the
     * EntityManager and an input client with the InputManager.
     */
    public static EditorControls get() {
        if (instance == null) {
            instance = new EditorControls();
        }
        return instance;
    }

    public static boolean isSelectedTool() {
        if (instance == null) {
            // With no editor created yet, the effective mode is view mode.
            return false;
        }
        // Any mode other than ViewMode counts as a selected tool.
        return instance.getMode() != MainModes.ViewMode;
    }

    /**
     * The windows are opened first, then get() makes sure the editor exists and has registered for
     * input and updates.
     */
    public static void openEditorWindows() {
        CosmicExplorer.openWindow();
        EditorToolBar.openWindow();
        EditorControls.get();
    }

    /**
     * The first call with true builds the origin triad and attaches it; later calls only toggle
     * its render-stop flag, so the node stays in the scene graph once it has been created.
     */
    public void showOrigin(boolean show) {
        if (show) {
            if (originTriad == null) {
                originTriad = new ShapeNode("Origin", GeoUtils.makeOriginTriad());
                visualizationRoot.addChild(originTriad);
            } else {
                originTriad.setRenderStop(false);
            }
        } else {
            if (originTriad != null) {
                originTriad.setRenderStop(true);
            }
        }
    }

    /**
     * Bindings to keys while in editor.
     *
     */
    public static enum KeyBindings {

        /**
         * Every binding here has modifier 0, and the handlers compare only the key code, so a
         * binding still fires while Shift is held; the sphere plugin reads Shift separately as a
         * speed multiplier.
         */
        ScreenShot(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), "Take a screen shot"),
        BoundsVisualizationToggle(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), "Toggle bounds visualizations"),
        VertexNormalsVisualizationToggle(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), "Toggle vertex normals visualizations"),
        WireframeToggle(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), "Toggle wireframe"),
        CameraSpeedIncrease(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), "Increase camera speed"),
        CameraSpeedDecrease(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), "Decrease camera speed"),
        SelectionSphereMoveRight(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "Move selection sphere along the positive X axis"),
        SelectionSphereMoveLeft(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "Move selection sphere along the negative X axis"),
        SelectionSphereMoveUp(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "Move selection sphere along the positive Y axis"),
        SelectionSphereMoveDown(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "Move selection sphere along the negative Y axis"),
        SelectionSphereMoveBackwards(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Move selection sphere along the positive Z axis"),
        SelectionSphereMoveForwards(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Move selection sphere along the negative Z axis"),
        SelectionSphereIncreaseRadius(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, 0), "Increase the radius of the selection sphere"),
        SelectionSphereDecreaseRadius(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, 0), "Decrease the radius of the selection sphere");
        public KeyStroke stroke;
        public String description;

        KeyBindings(KeyStroke stroke, String description) {
            this.stroke = stroke;
            this.description = description;
        }

        /**
         * Returns true if any modifier bit of the binding overlaps the given mask; since every
         * binding here has modifier 0, the result is false for any input.
         */
        public boolean checkModifiers(int modifiers) {
            return (stroke.getModifiers() & modifiers) != 0;
        }
    }
    /**
     * Keyed by the class passed to addPlugin; being a HashMap, the order in which plugins receive
     * updates, events and mode changes is unspecified.
     */
    private final Map<Class, EditorPlugin> pluginMap = new HashMap<Class, EditorPlugin>();
    private InputState takenKeys = new InputState();
    private ShapeNode originTriad;
    /**
     * Read by SelectionFrustumPlugin on mouse release to choose between picking HUD components and
     * picking world entities.
     */
    private boolean HUDSpace = false;
    private Entity editorEntity = new Entity("CosmicEditor");
    /**
     * Rendered through the RenderComponentSceneGraph that the constructor attaches to
     * editorEntity; plugins and the origin triad hang their meshes here.
     */
    private Node visualizationRoot = new Node("CosmicEditor Visualization Root", new Transform());

    /**
     * Handles the editor being in different top level modes.
     *
     */
    public static enum MainModes {

        ViewMode,
        SelectMode,
        MoveMode,
        RotateMode,
        EraseMode,
        PaintMode,
        PhysicsMode,
    }
    /**
     * Starts in ViewMode, which matches the default that isSelectedTool reports before the editor
     * exists.
     */
    private MainModes mode = MainModes.ViewMode;
    /**
     * Field initializers run before the constructor body, so these plugins and the visualization
     * root already exist when the constructor registers them.
     */
    private EditorPlugin viewHandler = new ViewPlugin();
    private EditorPlugin selectionFrustumHandler = new SelectionFrustumPlugin();
    private EditorPlugin selectionSphereHandler = new SelectionSpherePlugin();
    /**
     * Receives the editor while it is still being constructed; pluginMap and visualizationRoot are
     * declared earlier, so they are already initialized at that point.
     */
    private PhysicsEditorControls physicsEditor = new PhysicsEditorControls(this);
    private PaletteControls paletteControls = new PaletteControls();

    /**
     * The plugins are registered before the entity and the input client are, so each plugin has
     * its nodes attached and its editor set before any event or update can reach it.
     */
    private EditorControls() {
        // Add plug ins.
        addPlugin(ViewPlugin.class, viewHandler);
        addPlugin(SelectionFrustumPlugin.class, selectionFrustumHandler);
        addPlugin(SelectionSpherePlugin.class, selectionSphereHandler);
        addPlugin(PhysicsEditorControls.class, physicsEditor);
        addPlugin(PaletteControls.class, paletteControls);
        // The render component is attached before the entity goes to the EntityManager, so the
        // visualization root is part of the entity from the moment it is added.
        editorEntity.addComponent(RenderComponent.class, new RenderComponentSceneGraph(visualizationRoot));
        EntityManager.inst.addEntity(editorEntity);
        InputManager.inst.addInputClient(this);
        // The editor is its own update target: its update method fans out to every plugin's
        // update.
        editorEntity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(this, true));
        registerHelpDisplay();
    }

    /**
     * Stores the mode and then broadcasts it; plugins added later do not receive the current mode
     * until the next call.
     */
    public void setMode(MainModes mode) {
        this.mode = mode;
        for (EditorPlugin addOn : pluginMap.values()) {
            addOn.setMode(mode);
        }
    }

    public MainModes getMode() {
        return mode;
    }

    /**
     * Each plugin receives the same deltaTime; disabled plugins are still called and must check
     * isEnabled themselves, as SelectionSpherePlugin does.
     */
    public void update(float deltaTime) {
        for (EditorPlugin addOn : pluginMap.values()) {
            addOn.update(deltaTime);
        }
    }

    /**
     * Plugins see every key event first, including releases; the editor's own bindings below react
     * only to KEY_PRESSED.
     */
    public void processKeyEvent(KeyEvent ke) {
        for (EditorPlugin addOn : pluginMap.values()) {
            addOn.processKeyEvent(ke);
        }

        // These checks read the InputManager's key state rather than the event's own key code, so
        // a binding acts on any KEY_PRESSED event while its key is reported pressed, not only on
        // the event for that key.
        InputState keys = InputManager.inst.getKeys();
        if (ke.getID() == KeyEvent.KEY_PRESSED) {
            // Screen shots.
            if (keys.isKeyPressed(KeyBindings.ScreenShot.stroke.getKeyCode())) {
                ScreenShotTaker.screenShot();
            }

            // Speed controlling.
            float cameraSpeedStep = .1f;
            // Each press scales the speed by 10%, so it changes geometrically: 10 m/s rises to 11,
            // and decreasing from 11 gives 9.9, not 10.
            if (keys.isKeyPressed(KeyBindings.CameraSpeedIncrease.stroke.getKeyCode())) {
                CameraBehavior cam = CameraBehavior.getMainCamera();
                // Only first-person cameras have a speed to adjust; for any other main camera the
                // key does nothing.
                if (cam instanceof CameraBehaviorFirstPerson) {
                    CameraBehaviorFirstPerson camF = (CameraBehaviorFirstPerson) cam;
                    float speed = camF.getMetersPerSecond();
                    camF.setMetersPerSecond(speed + (speed * cameraSpeedStep));
                    System.out.println("Camera speed: " + camF.getMetersPerSecond() + " meters per second");
                }
            }
            if (keys.isKeyPressed(KeyBindings.CameraSpeedDecrease.stroke.getKeyCode())) {
                CameraBehavior cam = CameraBehavior.getMainCamera();
                if (cam instanceof CameraBehaviorFirstPerson) {
                    CameraBehaviorFirstPerson camF = (CameraBehaviorFirstPerson) cam;
                    float speed = camF.getMetersPerSecond();
                    // A decrease multiplies the speed by 0.9, so it approaches zero but never
                    // reaches it or goes below it from a positive start.
                    camF.setMetersPerSecond(speed - (speed * cameraSpeedStep));
                    System.out.println("Camera speed: " + camF.getMetersPerSecond() + " meters per second");
                }
            }
            // Reopens the explorer and toolbar windows in the same way as openEditorWindows,
            // without touching the editor instance.
            if (keys.isKeyPressed(KeyEvent.VK_N)) {
                CosmicExplorer.openWindow();
                EditorToolBar.openWindow();
            }
            if (keys.isKeyPressed(KeyEvent.VK_F2)) {

            }
            if (keys.isKeyPressed(KeyEvent.VK_F3)) {
            }
        }
    }

    /**
     * Mouse events go only to the plugins; the editor itself binds no mouse actions.
     */
    public void processMouseEvent(MouseEvent me) {

        for (EditorPlugin addOn : pluginMap.values()) {
            addOn.processMouseEvent(me);
        }
    }

    public Node getVisualizationRoot() {
        return visualizationRoot;
    }

    private void registerHelpDisplay() {
    }

    //<editor-fold defaultstate="collapsed" desc="Sub-Editors Accessors.">
    public PhysicsEditorControls getPhysicsEditor() {
        return physicsEditor;
    }

    public PaletteControls getPaletteControls() {
        return paletteControls;
    }

    /**
     * The flag is only stored here; SelectionFrustumPlugin reads it straight from the shared
     * instance.
     */
    public boolean isHUDSpace() {
        return HUDSpace;
    }

    public void setHUDSpace(boolean HUDSpace) {
        this.HUDSpace = HUDSpace;
    }
    //</editor-fold>

    public final void addPlugin(Class key, EditorPlugin plugin) {
        // put replaces any plugin already stored under the same key; the new plugin's nodes are
        // attached before it learns its editor.
        pluginMap.put(key, plugin);
        plugin.addVisualizationNodes(visualizationRoot);
        plugin.setEditor(this);
    }

    public void removePlugin(Class key) {
        // An unknown key removes nothing, and in that case no callbacks run.
        EditorPlugin plugin = pluginMap.remove(key);
        if (plugin != null) {
            plugin.removeVisualizationNodes(visualizationRoot);
            plugin.setEditor(null);
        }
    }

    public void removeAllPlugins() {
        // Each plugin is detached and loses its editor before the map is cleared, so no plugin is
        // left with nodes under the root after the call.
        for (EditorPlugin plugin : pluginMap.values()) {
            plugin.removeVisualizationNodes(visualizationRoot);
            plugin.setEditor(null);
        }
        pluginMap.clear();
    }

    public <T extends EditorPlugin> T getPlugin(Class<T> key) {
        // The cast is unchecked: if the plugin stored under this key is not a T, the
        // ClassCastException surfaces where the caller uses the result.
        return (T) pluginMap.get(key);
    }

    public boolean hasPlugin(Class key) {
        return getPlugin(key) != null;
    }

    public Iterable<EditorControls.EditorPlugin> getPlugins() {
        // Returns the map's live values view; adding or removing plugins while iterating over it
        // throws ConcurrentModificationException.
        return pluginMap.values();
    }

    /**
     * Enabled from construction and shown in no mode table, so it reacts to every mode change.
     */
    public static class ViewPlugin extends EditorControls.EditorPluginAdapter {

        public ViewPlugin() {
            setEnabled(true);
        }

        @Override
        public void setMode(MainModes mode) {
            // In ViewMode a left click on a first-person camera controls the view; in every other
            // mode that behaviour is switched off. Nothing happens if the plugin is disabled or
            // the camera is of another type.
            if (isEnabled()) {
                if (mode == MainModes.ViewMode) {
                    CameraBehavior cam = CameraBehavior.getMainCamera();
                    if (cam instanceof CameraBehaviorFirstPerson) {
                        ((CameraBehaviorFirstPerson) cam).setLeftMouseClickToViewEnabled(true);
                    }
                } else {
                    CameraBehavior cam = CameraBehavior.getMainCamera();
                    if (cam instanceof CameraBehaviorFirstPerson) {
                        ((CameraBehaviorFirstPerson) cam).setLeftMouseClickToViewEnabled(false);
                    }
                }
            }
        }
    }

    public static class SelectionSpherePlugin extends EditorControls.EditorPluginAdapter {

        /**
         * Indexed by MainModes ordinal; setMode looks up the enabled state here, and the
         * constructor enables only SelectMode and PaintMode.
         */
        private boolean[] modesEnabled = new boolean[MainModes.values().length];
        private Vector3f selectionSphereCenter = new Vector3f();
        private float selectionSphereRadius = 1;
        private ShapeNode selectionSphere;
        private boolean flatSelectionSphereMovement = true;
        private Vector3f scratch1 = new Vector3f(), scratch2 = new Vector3f();

        public SelectionSpherePlugin() {
            for (int i = 0; i < MainModes.values().length; i++) {
                modesEnabled[i] = false;
            }
            modesEnabled[MainModes.SelectMode.ordinal()] = true;
            modesEnabled[MainModes.PaintMode.ordinal()] = true;
            // The mesh is built as a unit sphere and sized each frame by scaling its transform by
            // selectionSphereRadius, so the radius field alone sets its size.
            selectionSphere = new ShapeNode("Selection Sphere", GeoUtils.makeSphere(new Vector3f(1.0f, 1.0f, 1.0f), 1));
            selectionSphere.getShapeBounds().set(new Vector3f(), selectionSphereRadius);
            // Render as lines.
            selectionSphere.getShape().getGeometry().glType = 1;
            selectionSphere.getShape().getAppearance().material.lightingEnable = false;
            // Hidden until setMode enables the plugin; the adapter's enabled flag also starts
            // false, which keeps the two states in step.
            selectionSphere.setRenderStop(true);
        }

        @Override
        public void setMode(EditorControls.MainModes mode) {
            // Also shows or hides the sphere mesh through the overridden setEnabled.
            setEnabled(modesEnabled[mode.ordinal()]);
        }

        @Override
        public void update(float deltaTime) {
            // The center and radius change only while the plugin is enabled, so they keep their
            // values across mode switches.
            if (!isEnabled()) {
                return;
            }
            InputState keys = InputManager.inst.getKeys();
            // Selection Sphere Controls: Move, Resize.
            scratch1.set(0.0f, 0.0f, 0.0f);
            // scratch1 collects a direction from the pressed keys: right adds the camera's right
            // vector and left subtracts it, so pressing both cancels out. Forwards subtracts and
            // Backwards adds the camera's forward vector.
            if (keys.isKeyPressed(EditorControls.KeyBindings.SelectionSphereMoveLeft.stroke.getKeyCode())) {
                if (flatSelectionSphereMovement) {
                    Cosmic.getMainCamera().getCameraRight(scratch2);
                    // In flat mode the vertical part is dropped and the vector renormalized, so
                    // the sphere stays at its height whatever the camera's pitch.
                    scratch2.y = 0.0f;
                    scratch2.normalize();
                    scratch1.sub(scratch2);
                } else {
                    Cosmic.getMainCamera().getCameraRight(scratch2);
                    scratch1.sub(scratch2);
                }
            }
            if (keys.isKeyPressed(EditorControls.KeyBindings.SelectionSphereMoveRight.stroke.getKeyCode())) {
                if (flatSelectionSphereMovement) {
                    Cosmic.getMainCamera().getCameraRight(scratch2);
                    scratch2.y = 0.0f;
                    scratch2.normalize();
                    scratch1.add(scratch2);
                } else {
                    Cosmic.getMainCamera().getCameraRight(scratch2);
                    scratch1.add(scratch2);
                }
            }
            if (keys.isKeyPressed(EditorControls.KeyBindings.SelectionSphereMoveForwards.stroke.getKeyCode())) {
                if (flatSelectionSphereMovement) {
                    Cosmic.getMainCamera().getCameraForward(scratch2);
                    scratch2.y = 0.0f;
                    scratch2.normalize();
                    scratch1.sub(scratch2);
                } else {
                    Cosmic.getMainCamera().getCameraForward(scratch2);
                    scratch1.sub(scratch2);
                }
            }
            if (keys.isKeyPressed(EditorControls.KeyBindings.SelectionSphereMoveBackwards.stroke.getKeyCode())) {
                if (flatSelectionSphereMovement) {
                    Cosmic.getMainCamera().getCameraForward(scratch2);
                    scratch2.y = 0.0f;
                    scratch2.normalize();
                    scratch1.add(scratch2);
                } else {
                    Cosmic.getMainCamera().getCameraForward(scratch2);
                    scratch1.add(scratch2);
                }
            }

            // With no key pressed, or opposite keys cancelling, the center is left untouched.
            if ((scratch1.x != 0) || (scratch1.y != 0) || (scratch1.z != 0)) {
                float selectionSphereMetersPerSecondShiftScalar = 3.0f;
                float selectionSphereMetersPerSecond = 100.0f;
                // Distance is 100 units per second, times 3 with Shift: at deltaTime 0.016 one key
                // moves 1.6, or 4.8 with Shift; two flat perpendicular keys give a diagonal about
                // 1.41 times as long.
                scratch1.scale(deltaTime * selectionSphereMetersPerSecond);
                if (keys.isKeyPressed(KeyEvent.VK_SHIFT)) {
                    scratch1.scale(selectionSphereMetersPerSecondShiftScalar);
                }
                selectionSphereCenter.add(scratch1);
            }

            // Selection sphere resizing.
            {
                float selectionSphereRadiusStep = 10.0f;
                float selectionSphereRadiusShiftScalar = 3.0f;
                float shiftScalar = 1.0f;
                // Shift triples the resize rate in the same way it triples movement.
                if (keys.isKeyPressed(KeyEvent.VK_SHIFT)) {
                    shiftScalar = selectionSphereRadiusShiftScalar;
                }
                if (keys.isKeyPressed(EditorControls.KeyBindings.SelectionSphereDecreaseRadius.stroke.getKeyCode())) {
                    // Shrinks by 10 per second, clamped at 0: with Shift and deltaTime 0.5 the
                    // radius drops by 15, so 12 becomes 0 rather than -3.
                    selectionSphereRadius -= (selectionSphereRadiusStep * deltaTime) * shiftScalar;
                    if (selectionSphereRadius < 0.0f) {
                        selectionSphereRadius = 0.0f;
                    }
                    System.out.println("Selection sphere radius: " + selectionSphereRadius);
                }
                // Growth has no upper bound, and the radius is printed on every frame the key is
                // held.
                if (keys.isKeyPressed(EditorControls.KeyBindings.SelectionSphereIncreaseRadius.stroke.getKeyCode())) {
                    selectionSphereRadius += (selectionSphereRadiusStep * deltaTime) * shiftScalar;
                    System.out.println("Selection sphere radius: " + selectionSphereRadius);
                }
            }
            // The local matrix is edited in place on every enabled frame, and the dirty flag is
            // set because the transform is not changed through a setter.
            selectionSphere.getTransform().getLocalMatrix().setTranslation(selectionSphereCenter);
            selectionSphere.getTransform().getLocalMatrix().setScale(selectionSphereRadius);
            selectionSphere.getTransform().dirty = true;
        }

        @Override
        public void setEnabled(boolean enable) {
            // Keeps the mesh visible exactly while the plugin is enabled.
            super.setEnabled(enable);
            selectionSphere.setRenderStop(!enable);
        }

        public boolean isFlatSelectionSphereMovement() {
            return flatSelectionSphereMovement;
        }

        public void setFlatSelectionSphereMovement(boolean flatSelectionSphereMovement) {
            this.flatSelectionSphereMovement = flatSelectionSphereMovement;
        }

        public float getSelectionSphereRadius() {
            return selectionSphereRadius;
        }

        /**
         * Copies into the caller's vector, so callers cannot change the internal center.
         */
        public void getSelectionSphereCenter(Vector3f center) {
            center.set(selectionSphereCenter);
        }

        public void addVisualizationNodes(Node visualizationRoot) {
            visualizationRoot.addChild(selectionSphere);
        }

        public void removeVisualizationNodes(Node visualizationRoot) {
            visualizationRoot.removeChild(selectionSphere);
        }
    }

    public static class SelectionFrustumPlugin extends EditorControls.EditorPluginAdapter {

        /**
         * Indexed by MainModes ordinal; only SelectMode enables this plugin.
         */
        private boolean[] modesEnabled = new boolean[MainModes.values().length];
        private SelectionVolume selectionVolume = new SelectionVolume();
        private ShapeNode selectionVolumeMesh;
        private List<Vector3f> linePointsScratch = new ArrayList<Vector3f>();
        private boolean selectCollisionComponents = false, selectRenderComponents = false;

        public SelectionFrustumPlugin() {
            for (int i = 0; i < MainModes.values().length; i++) {
                modesEnabled[i] = false;
            }
            modesEnabled[MainModes.SelectMode.ordinal()] = true;
            Shape selectionFrustumShape = new Shape("Selection Frustum");
            // The line shape starts with two points at the origin, so it holds valid geometry
            // before the first drag replaces them with the frustum lines.
            GeoUtils.initializeLineShape(selectionFrustumShape, 1);
            selectionVolumeMesh = new ShapeNode("Selection Frustum", selectionFrustumShape);
            selectionVolumeMesh.setRenderStop(true);
            this.linePointsScratch.add(new Vector3f());
            this.linePointsScratch.add(new Vector3f());
            GeoUtils.setLinePoints(selectionVolumeMesh.getShape(), linePointsScratch);
        }

        @Override
        public void setMode(EditorControls.MainModes mode) {
            setEnabled(modesEnabled[mode.ordinal()]);
        }

        public void processKeyEvent(KeyEvent keyEvent) {
        }

        public void processMouseEvent(MouseEvent me) {
            // Only left-button events matter; SwingUtilities checks the event's modifiers, so
            // left-button drags pass the test too.
            if (isEnabled() && SwingUtilities.isLeftMouseButton(me)) {
                if ((me.getID() == MouseEvent.MOUSE_PRESSED)) {
                    // startSelection needs the GL handle, so the start is done inside the
                    // renderUpdate callback that receives it rather than here; the mouse position
                    // is read at callback time from the InputManager, not from the event.
                    new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {
                        public void renderUpdate(final Object glHandle) {
                            int mouseX = InputManager.inst.getMouse().getCurrentX();
                            int mouseY = InputManager.inst.getMouse().getCurrentY();
                            selectionVolume.startSelection(mouseX, mouseY, glHandle);
                            updateSelectionVolumeVisualization();
                        }
                    };
                }
                if (me.getID() == MouseEvent.MOUSE_DRAGGED) {
                    new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {
                        public void renderUpdate(final Object glHandle) {
                            int mouseX = InputManager.inst.getMouse().getCurrentX();
                            int mouseY = InputManager.inst.getMouse().getCurrentY();
                            // Each drag event queues another callback that extends the volume and
                            // rebuilds the frustum lines drawn by the mesh.
                            selectionVolume.dragSelection(mouseX, mouseY, glHandle);
                            updateSelectionVolumeVisualization();
                        }
                    };
                }
                if ((me.getID() == MouseEvent.MOUSE_RELEASED)) {
                    // Selection on release runs at once on this thread; HUDSpace is read through
                    // the shared instance, which was set when the editor constructor that created
                    // this plugin returned.
                    if (EditorControls.instance.HUDSpace) {
                        selectHUDComponentsInVolume();
                    } else {
                        selectObjectsInVolume();
                    }
                }
            }
        }

        private void selectHUDComponentsInVolume() {
            // Starts a depth-first search from the HUD's root component; at most one component is
            // selected.
            HUDComponent hud = Cosmic.getHUDComponent();
            selectHUDComponentsInVolumeRec(hud.getComponent());
        }

        private void selectObjectsInVolume() {
            // Stops at the first top-level entity whose tree yields a hit, so each release selects
            // at most one entity.
            for (int i = 0; i < EntityManager.inst.entityCount(); i++) {
                Entity en = EntityManager.inst.getEntity(i);
                if (selectObjectsInVolumeRec(en)) {
                    break;
                }
            }
        }

        private boolean selectHUDComponentsInVolumeRec(CosmicUIComponent cosmicComp) {
            // A wrapper with no UI component ends the search for this branch, including its
            // children.
            UIComponent comp = cosmicComp.getComponent();
            if (comp == null) {
                return false;
            }

            Vector3f compPos = null;
            // The position comes from the in-panned or out-panned matrix depending on the
            // component's state, written into the shared Cosmic.scratch1 vector.
            if (comp.isPannedIn()) {
                compPos = comp.matIn.getTranslation(Cosmic.scratch1);
            } else {
                compPos = comp.matOut.getTranslation(Cosmic.scratch1);
            }
            // The HUD x is the screen x times hudExtentsX; the volume test takes the screen x.
            compPos.x /= HUD.hudExtentsX;

            // A visible component inside the volume wins before its children are checked; an
            // invisible one is skipped, but its children are still searched.
            if (comp.isVisible() && selectionVolume.isInsideScreenSpace(compPos)) {
                CosmicExplorer.get().selectEntityTreeNode(cosmicComp);
                System.out.println("Selected: " + cosmicComp.name);
                return true;
            }
            if (cosmicComp instanceof CosmicUIContainer) {
                CosmicUIContainer container = (CosmicUIContainer) cosmicComp;
                for (CosmicUIComponent subComp : container.getSubComponents()) {
                    boolean found = selectHUDComponentsInVolumeRec(subComp);
                    if (found) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean selectObjectsInVolumeRec(Entity en) {

            // The center is taken from the game component when it has an entity, otherwise from
            // the collision component or the render component, each only if its flag is set; both
            // flags start false, so by default only game-component entities can be picked
            // directly.
            Vector3f entityPos = null;

            // Get a good center point.
            if (en.gameComponent != null && en.gameComponent.entity != null) { // Game components are our first choice.
                Vector3f pos = new Vector3f();
                en.gameComponent.getPosition(pos);
                entityPos = pos;
            } else if (selectCollisionComponents && en.collisionComponent != null) {
                Vector3f pos = new Vector3f();
                en.collisionComponent.getPosition(pos);
                entityPos = pos;
            } else if (selectRenderComponents && en.renderComponent != null) {
                Vector3f pos = new Vector3f();
                en.renderComponent.getPosition(pos);
                entityPos = pos;
            }

            // Select the object if it's center is in the selection volume.
            if (entityPos != null && selectionVolume.isInside(entityPos)) {
                // A parent inside the volume is selected before its sub-entities are looked at.
                CosmicExplorer.get().selectEntity(en);
                return true;
            }

            // Search sub entities.
            for (int i = 0; i < en.subEntityCount(); i++) {
                // Recurses depth-first and returns on the first hit, so later siblings are not
                // checked.
                boolean found = selectObjectsInVolumeRec(en.getEntity(i));
                if (found) {
                    return true;
                }
            }
            return false;
        }

        public void setEnabled(boolean enable) {
            super.setEnabled(enable);
            // Hides the frustum mesh whenever the plugin is disabled; a release does not hide it
            // while the plugin stays enabled.
            selectionVolumeMesh.setRenderStop(!enable);
        }

        private void updateSelectionVolumeVisualization() {
            // linePointsScratch is refilled by the volume and then pushed into the line shape, so
            // the list is reused between drags.
            selectionVolume.getFrustumLines(linePointsScratch);
            GeoUtils.setLinePoints(selectionVolumeMesh.getShape(), linePointsScratch);
        }

        public SelectionVolume getSelectionVolume() {
            return selectionVolume;
        }

        public void addVisualizationNodes(Node visualizationRoot) {
            visualizationRoot.addChild(selectionVolumeMesh);
        }

        public void removeVisualizationNodes(Node visualizationRoot) {
            visualizationRoot.removeChild(selectionVolumeMesh);

        }

        public boolean isSelectCollisionComponents() {
            return selectCollisionComponents;
        }

        public void setSelectCollisionComponents(boolean selectCollisionComponents) {
            this.selectCollisionComponents = selectCollisionComponents;
        }

        public boolean isSelectRenderComponents() {
            return selectRenderComponents;
        }

        public void setSelectRenderComponents(boolean selectRenderComponents) {
            this.selectRenderComponents = selectRenderComponents;
        }
    }

}
