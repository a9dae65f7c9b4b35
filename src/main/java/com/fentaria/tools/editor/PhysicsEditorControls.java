/*
 * Editor plugin that drives one ParticleBody from keyboard and mouse input while the editor is in
 * physics mode. Key presses act on the current body, and key releases handle commands that do not
 * need a body, such as the picking explosion, the move-force step and help. Mouse releases rebuild
 * a particle selection from the selection frustum, and the constraints whose two ends are both
 * selected follow that selection. setBody must run before the save and reset commands, because it
 * sizes the saved position lists to the body's particle count.
 */
package com.fentaria.tools.editor;

import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.CosmicCamera;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.impl.RenderManagerImpl;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.StickConstraint;
import com.fentaria.physics.TerrainPatch;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Node;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.swing.SwingUtilities;

/**
 * Handles Physics animation specific inputs, represented by {@link EditorControls.MainModes#PhysicsMode}
 * 
 * 
 */
public final class PhysicsEditorControls implements EditorControls.EditorPlugin {

	/**
	 * Which modes does this plugin support?
	 */
	private final boolean[] modesEnabled = new boolean[EditorControls.MainModes.values().length];
	/**
	 * Should this editor be running?
	 */
	private boolean enabled = false;

	/**
	 * Editor utilities
	 */
	private EditorControls controls;

	/**
	 * The ParticleBody that is currently worked with
	 */
	private ParticleBody body = null;
	/**
	 * Saved particle positions, used for reset
	 */
	private final List<Vector3f> particleSavedPositions = new ArrayList<Vector3f>();
	/**
	 * Previous positions saved alongside particleSavedPositions, index for index, so a reset
	 * restores both halves of each particle's Verlet state.
	 */
	private final List<Vector3f> particleSavedPreviousPositions = new ArrayList<Vector3f>();

	/**
	 * Indices into body.particles, not particle references; setBody empties the list so old
	 * indices never reach a new body.
	 */
	private final List<Integer> selectedParticles = new ArrayList<Integer>();
	/**
	 * Holds only constraints whose two particles are both in selectedParticles;
	 * updateSelectedConstraints rebuilds it from scratch.
	 */
	private final List<StickConstraint> selectedConstraints = new ArrayList<StickConstraint>();

	/**
	 * Changed in steps of 10 by the bracket keys, with a floor of 10; from the initial 1, one '['
	 * gives -9, which is clamped to 10.
	 */
	private float moveParticleForce = 1f;

	/**
	 * Constant force handed to the body while gravityOn is true; it is not applied until
	 * setGravityOn runs.
	 */
	private final Vector3f gravity = new Vector3f(0, -98, 0);
	private boolean gravityOn = true;

	private final Vector3f scratch = new Vector3f();

	/**
	 * Constructor.
	 * 
	 */
	public PhysicsEditorControls(EditorControls controls) {
		this.controls = controls;

		// Every mode starts disabled, and only PhysicsMode is then switched on, so setMode enables
		// this plugin for that one mode.
		for (int i = 0; i < EditorControls.MainModes.values().length; ++i)
			modesEnabled[i] = false;

		modesEnabled[EditorControls.MainModes.PhysicsMode.ordinal()] = true;

		registerHelpDisplay();
	}

	@Override
	public void setMode(EditorControls.MainModes mode) {
		// The mode's ordinal indexes modesEnabled, which is sized from MainModes.values(), so
		// every mode has a slot.
		setEnabled(modesEnabled[mode.ordinal()]);
	}

	@Override
	public void update(float deltaTime) {
		if (!enabled)
			return;

		InputManager.inst.getKeys();

		// Terrain painting runs before the body check, so it works even when no body is set.
		updateInputCheckTerrainPatchPainting(deltaTime);

		if (body == null)
			return;

		float fwd = 2.0f;
		float back = 2.0f;
		float turn = 2.0f;
		float fly = 2.0f;
	}

	private TerrainPatch currentTerrainPatch = new TerrainPatch(new PhysicsMaterial(0, 0));
	private float[] terrainPatchColor = { 0.9f, 0.9f, 0.9f, 1.0f };

	private void updateInputCheckTerrainPatchPainting(float deltaTime) {
	}

	/**
	 * Applies the same offset to each particle flagged collidable and skips the rest.
	 */
	private void moveAllCollidableParticles(Vector3f move) {

		for (int i = 0; i < body.particlesSize; ++i)
			if (body.particles[i].collidable)
				body.particles[i].moveCurrentPosition(move);
	}

	private void moveSelectedParticles(Vector3f move) {

		// Selected indices point into body.particles; setBody clears them, so they stay in range
		// for the current body.
		for (int i = 0; i < selectedParticles.size(); ++i) {
			int selectedParticle = selectedParticles.get(i);
			body.particles[selectedParticle].moveCurrentPosition(move);
		}
	}

	/**
	 * Set the single ParticleBody to work with
	 * 
	 * @param body
	 */
	public void setBody(ParticleBody body) {
		this.body = body;
		selectedParticles.clear();
		selectedConstraints.clear();

		if (body != null) {
			// The visualizer gets the live selection lists, so later in-place edits to them show
			// up without another call.
			body.getVisualizer().setSelectedParticles(selectedParticles, selectedConstraints);
			particleSavedPositions.clear();
			particleSavedPreviousPositions.clear();
			for (int i = 0; i < body.particlesSize; ++i) {
				// Current and previous positions are both taken from currentPosition, so a reset
				// straight after setBody leaves each particle with no Verlet velocity.
				particleSavedPositions.add(new Vector3f(body.particles[i].currentPosition));
				particleSavedPreviousPositions.add(new Vector3f(body.particles[i].currentPosition));
			}
		}
	}

	public void processKeyEventForBody(KeyEvent ke) {
		if (!enabled)
			return;

		// Body-specific commands react on KEY_PRESSED; processKeyEvent handles its common commands
		// on KEY_RELEASED.
		if (ke.getID() == KeyEvent.KEY_PRESSED) {

			if (ke.getKeyCode() == KeyEvent.VK_SLASH) {
			}

			// *********************************
			// Force body specific actions
			// *********************************
			if (ke.getKeyCode() == KeyEvent.VK_C && !ke.isControlDown()) {
				worstConstraintsOnSelection();
			}
			if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
				deleteConstraintsOnSelection();
			}
			if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				body.stop();
			}

			if (ke.getKeyCode() == KeyEvent.VK_M) {
				if (ke.isControlDown()) {
					if (selectedParticles.isEmpty())
						body.clearParticlesMoveableState();
					else
						body.setParticlesMoveableState(selectedParticles, true);
				}
				// Toggling and the sphere refresh run for every M press, with or without Ctrl.
				body.toggleParticlesMoveableState(selectedParticles);
				body.getVisualizer().refreshSpheres();
			}
			if (ke.getKeyCode() == KeyEvent.VK_A && ke.isControlDown()) {
				selectAll();
			}
			if (ke.getKeyCode() == KeyEvent.VK_R) {
				resetParticlePositions();
			}
			if (ke.getKeyCode() == KeyEvent.VK_F) {
				saveResetParticlePositions();
			}
			if (ke.getKeyCode() == KeyEvent.VK_G) {
				toggleGravity();
			}
			if (ke.getKeyCode() == KeyEvent.VK_P) {
				togglePause();
			}

			if (ke.getKeyCode() == KeyEvent.VK_ADD) {
				int relax = body.getNumberOfIterations();
				++relax;
				// Relaxation iterations stay within 1..7; for example 7 plus 1 gives 8, which is
				// clamped back to 7.
				if (relax > 7)
					relax = 7;
				body.setNumberOfIterations(relax);

				System.out.println("Number of iterations for relaxation of constraints: " + relax);
			}
			if (ke.getKeyCode() == KeyEvent.VK_SUBTRACT) {
				int relax = body.getNumberOfIterations();
				--relax;
				if (relax < 1)
					relax = 1;
				body.setNumberOfIterations(relax);
				System.out.println("Number of iterations for relaxation of constraints: " + relax);
			}
		}
	}

	/**
	 * Reused by togglePause to receive the camera position.
	 */
	Vector3f tmpVec = new Vector3f();

	@Override
	public void processKeyEvent(KeyEvent ke) {
		if (!enabled)
			return;

		// *********************************
		// If any ParticleBody is set, handle keys, otherwise only handle common keys
		// *********************************
		if (body != null)
			processKeyEventForBody(ke);

		if (ke.getID() == KeyEvent.KEY_RELEASED) {

			if (ke.getKeyCode() == KeyEvent.VK_B) {
				// The pick needs the GL handle, which is only passed into renderUpdate, so the ray
				// is built there from the current mouse position.
				new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {
					@Override
					public void renderUpdate(Object glHandle) {
						GL gl = (GL) glHandle;
						Vector3f nearPoint = new Vector3f();
						Vector3f farPoint = new Vector3f();
						RenderManagerImpl.getWorldSpaceFromScreenSpace(InputManager.inst.getMouse().getCurrentX(), InputManager.inst.getMouse().getCurrentY(), nearPoint, farPoint, gl);
						// The far point minus the near point, normalized, gives the ray direction
						// passed to Environment.pick together with the near point.
						farPoint.sub(nearPoint);
						farPoint.normalize();

						PickResult pr = Environment.pick(nearPoint, farPoint);
						if (pr != null) {
							// On a hit, an explosion is fired at the picked position and the
							// terrain around it is marked with the dark terrain colour.
							PhysicsComponentManager.inst.fireExplosion(pr.getPosition(), 15f, 1f);
							PhysicsComponentManager.markTerrain(pr.getPosition(), 10f, PhysicsComponentManager.terrainDarkColor);
						} else {
							System.out.println("Explosion missed");
						}
					}
				};
			}

			if (ke.getKeyCode() == KeyEvent.VK_R && ke.isControlDown()) {
				saveResetParticlePositions();
			}

			if (ke.getKeyCode() == KeyEvent.VK_OPEN_BRACKET) {
				moveParticleForce -= 10;
				if (moveParticleForce < 10)
					moveParticleForce = 10;
			}
			if (ke.getKeyCode() == KeyEvent.VK_CLOSE_BRACKET) {
				moveParticleForce += 10;
			}

			if (ke.getKeyCode() == KeyEvent.VK_V && ke.isControlDown())
				loadJavaBinary();

			if (ke.getKeyCode() == KeyEvent.VK_H || ke.getKeyCode() == KeyEvent.VK_BACK_QUOTE)
				printHelp();
		}
	}

	@Override
	public void processMouseEvent(MouseEvent me) {
		if (!enabled)
			return;

		// Runs only on a left-button release with a body set and the selection frustum plugin
		// present, since the selection volume comes from that plugin.
		if (SwingUtilities.isLeftMouseButton(me) && me.getID() == MouseEvent.MOUSE_RELEASED && body != null && controls.hasPlugin(EditorControls.SelectionFrustumPlugin.class)) {
			for (int i = 0; i < selectedParticles.size(); ++i)
				body.particlesExternalForces[selectedParticles.get(i)].set(MathUtils.zero);
			selectedParticles.clear();

			for (int i = 0; i < body.particlesSize; ++i) {
				Vector3f pos = body.particles[i].currentPosition;

				// Particles are tested by their current position against the selection volume, and
				// the index of each particle inside it is kept.
				if (controls.getPlugin(EditorControls.SelectionFrustumPlugin.class).getSelectionVolume().isInside(pos))
					selectedParticles.add(i);
			}
			updateSelectedConstraints();
			body.getVisualizer().setSelectedParticles(selectedParticles, selectedConstraints);
		}
	}

	/**
	 * Relies on the saved lists holding at least particlesSize entries, which setBody guarantees
	 * for the same body.
	 */
	public void resetParticlePositions() {
		System.out.println("resetParticlePositions");
		if (body != null)
			for (int i = 0; i < body.particlesSize; ++i) {
				body.particles[i].currentPosition.set(particleSavedPositions.get(i));
				body.particles[i].previousPosition.set(particleSavedPreviousPositions.get(i));
			}
	}

	public void saveResetParticlePositions() {
		System.out.println("saveResetParticlePositions");
		if (body != null)
			for (int i = 0; i < body.particlesSize; ++i) {
				// Overwrites the saved vectors in place rather than adding new ones, so the list
				// sizes stay as setBody made them.
				particleSavedPositions.get(i).set(body.particles[i].currentPosition);
				particleSavedPreviousPositions.get(i).set(body.particles[i].previousPosition);
			}
	}

	public void selectAll() {
		System.out.println("selectAll");
		selectedParticles.clear();
		for (int i = 0; i < body.particlesSize; ++i) {
			selectedParticles.add(i);
		}
		selectedConstraints.clear();
		// The constraint list filled here is cleared and rebuilt by updateSelectedConstraints on
		// the next line, which with every particle selected keeps each constraint whose two ends
		// are found in body.particles.
		selectedConstraints.addAll(body.getConstraints());
		updateSelectedConstraints();
		if (body != null)
			body.getVisualizer().setSelectedParticles(selectedParticles, selectedConstraints);
	}

	public boolean isGravityOn() {
		return gravityOn;
	}

	public void setGravityOn(boolean state) {
		gravityOn = state;
		// With no body the flag still changes, but the force is only pushed to a body while one is
		// set.
		if (body != null)
			if (gravityOn)
				body.setConstantForce(gravity);
			else
				body.setConstantForce(MathUtils.zero);
		System.out.println("Gravity: " + isGravityOn());
	}

	public void toggleGravity() {
		setGravityOn(!isGravityOn());
	}

	public void togglePause() {
		if (body != null) {
			body.setEnabled(!body.isEnabled());
			System.out.println("PAUSE " + body.isEnabled());
		}
		// The camera position and heading are printed on every call, whether or not a body is set.
		CosmicCamera camera = RenderComponentManager.inst.getCamera();
		System.out.println("Camera position: " + camera.getCameraPosition(tmpVec) + " heading: " + camera.getCameraForward(new Vector3f()));
	}

	public void toggleVisualizations() {
		if (body != null) {
			System.out.println("Toggle visualization");
			body.getVisualizer().setEnabled(!body.getVisualizer().isEnabled());
		}
	}

	public void deleteConstraintsOnSelection() {
		System.out.println("deleteConstraintsOnSelection");
		// The whole selected-constraint list is passed in one call; the selection is then emptied
		// and the visualizer refreshed.
		body.removeConstraint(selectedConstraints);
		selectedConstraints.clear();
		body.getVisualizer().setSelectedParticles(selectedParticles, selectedConstraints);
	}

	public void loadJavaBinary() {
		System.out.println("Not implemented - loadJavaBinary");
	}

	private void worstConstraintsOnSelection() {
		System.out.println("worstConstraintsOnSelection");
		// The body generates constraints for the selected particle indices;
		// updateSelectedConstraints then picks up those whose two ends are both selected.
		body.setWorstConstraints(selectedParticles, true);
		updateSelectedConstraints();
		body.getVisualizer().setSelectedParticles(selectedParticles, selectedConstraints);
	}

	private void saveFiles() {

		System.out.println("Not implemented - saveFiles");
	}

	private void updateSelectedConstraints() {
		selectedConstraints.clear();
		// A constraint is selected only when both of its particles are selected; for example, with
		// particles 2 and 5 selected, a stick 2–5 is kept and a stick 2–6 is not.
		for (int i = 0; i < body.getConstraints().size(); ++i) {
			VerletParticle cp1 = body.getConstraints().get(i).getParticle1();
			VerletParticle cp2 = body.getConstraints().get(i).getParticle2();

			int cp1Index = indexOf(body.particles, cp1);
			int cp2Index = indexOf(body.particles, cp2);
			// A particle missing from the array gives index -1, which never matches because
			// selected indices are never negative.
			if (selectedParticles.contains(cp1Index) && selectedParticles.contains(cp2Index))
				selectedConstraints.add(body.getConstraints().get(i));
		}
	}

	/**
	 * Compares by reference with ==, not equals, and scans the full array length rather than
	 * particlesSize; returns -1 when the element is not found.
	 */
	private int indexOf(Object[] array, Object element) {
		int size = array.length;
		for (int i = 0; i < size; ++i)
			if (array[i] == element) {
				return i;
			}
		return -1;
	}

	private void registerHelpDisplay() {

	}

	private void printHelp() {
		System.out.println("------------------------------------------------------------------------------");
		System.out.println("Verlet Mesh Editor by Example Studio\n");
		System.out.println("H       -   print help");
		System.out.println("V       -   toggle visualizations");
		System.out.println("Space   -   pause the simulation");
		System.out.println("G       -   toggle gravity");
		System.out.println("R       -   reset the particles to original position");
		System.out.println("M       -   toggle moveable state on selection");
		System.out.println("Ctrl M  -   clear moveable state on selection or all if none is selected");
		System.out.println("C       -   generate worst constraints on selection");
		System.out.println("Delete  -   delete selected constraints");
		System.out.println("+, -    -   change number of iterations for constraints relaxation");
		System.out.println("Ctrl A  -   select all");
		System.out.println("Ctrl C  -   save");
		System.out.println("Ctrl V  -   load");
		System.out.println("------------------------------------------------------------------------------");
	}

	@Override
	public void addVisualizationNodes(Node visualizationRoot) {
	}

	@Override
	public void removeVisualizationNodes(Node visualizationRoot) {
	}

	/**
	 * Set through setEditor; the constructor's argument is kept separately in controls, which the
	 * mouse handler uses.
	 */
	private EditorControls editor = null;

	@Override
	public void setEditor(EditorControls editor) {
		this.editor = editor;
	}

	@Override
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
}
