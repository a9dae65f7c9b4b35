/*
 * Drives editor user interface code through its singletons: the explorer, the editor controls and
 * the entity manager, which keep their state from one test to the next. Tests cover entity
 * selection and its inspector, clicks outside Select mode, the water level and damping spinners,
 * clearing debug drawing, component constructors and the matrix spinner. Work that touches the
 * explorer runs on the Swing event thread through invokeAndWait, while constructor builds run on
 * their own thread so any dialog they show can be closed.
 */
package com.fentaria.tools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstanceCube;
import com.fentaria.scene.SceneInstanceLines;
import com.fentaria.scene.SphereBounds;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.explorer.EntityTreeNode;
import com.fentaria.tools.explorer.constructors.ConstructorButtons;
import com.fentaria.tools.explorer.constructors.GameComponentConstructor;
import com.fentaria.tools.explorer.constructors.RenderComponentConstructor;
import com.fentaria.tools.explorer.inspectors.EntityInspector;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.MatrixSpinner;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EditorSelectionTest {

	/** Selecting an entity node in the explorer shows its inspector at once. */
	@Test
	public void selectedEntityShowsItsInspector() throws Exception {
		Entity entity = selectNewEntity("Inspected");
		CosmicExplorer explorer = CosmicExplorer.get();
		EntityTreeNode node = (EntityTreeNode) explorer.getSelectedTreeNode();
		// The selected tree node wraps the entity just added, and its panel is an EntityInspector
		// placed inside the explorer.
		assertSame(entity, node.getDataObject());
		assertTrue(node.getPanel() instanceof EntityInspector);
		assertTrue(SwingUtilities.isDescendingFrom(node.getPanel(), explorer));
	}

	/** Outside Select mode a click leaves the selection alone. */
	@Test
	public void frustumSelectsOnlyInSelectMode() throws Exception {
		final Entity ground = new Entity("Ground");
		new GameComponent("Ground", ground);
		final CosmicExplorer explorer = CosmicExplorer.get();
		final EditorControls controls = EditorControls.get();
		// invokeAndWait returns only after the click is handled, so the assertion sees its result.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				EntityManager.inst.addEntity(ground);
				explorer.entityAdded(ground);
				explorer.getEntityTree().clearSelection();
				// View mode is set after the selection is cleared; the left-button release at
				// (10,10) that follows must then select nothing.
				controls.setMode(EditorControls.MainModes.ViewMode);
				controls.processMouseEvent(new MouseEvent(explorer, MouseEvent.MOUSE_RELEASED, 0,
						InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertNull(explorer.getSelectedTreeNode());
	}

	/** The water level spinner of an environment's node steps by 0.1 and sets the level. */
	@Test
	public void environmentWaterLevelSpinnerSteps() {
		Environment env = new Environment(new SceneInstanceLines("Environment"));
		float start = env.getWaterLevel();
		JSpinner spinner = null;
		// The loop keeps the last JSpinner among the panel's direct children and expects it to
		// drive the water level.
		for (Component c : new EntityComponentTreeNode(env).getPanel().getComponents())
			if (c instanceof JSpinner)
				spinner = (JSpinner) c;
		// One step up from the current value must raise the level by 0.1.
		spinner.setValue(spinner.getNextValue());
		assertEquals(start + 0.1f, env.getWaterLevel(), 1e-4f);
	}

	/** The physics manager's water damp spinner still steps after refresh has set it. */
	@Test
	public void waterDampSpinnerStepsAfterRefresh() throws Exception {
		final EntityInspector inspector = new EntityInspector();
		inspector.setEntity(new Entity("PhysicsComponentManager"));
		// Order matters: the entity is set, the panel built, then refreshed from the entity.
		inspector.initialize();
		inspector.refresh();
		// getNextValue must still give a value once refresh has set the spinner.
		assertNotNull(findWaterSpinner(inspector).getNextValue());
	}

	/** Clear Debug while a bounding volume is shown; the component then moves. */
	@Test
	public void clearDebugThenMoveVisualizedComponent() {
		CollisionComponentSphere cc = new CollisionComponentSphere(new SphereBounds(new Vector3f(), 1f), null);
		cc.setDebugVisualizationBV(true);
		// There is no assertion: the test passes if moving the component after the debug drawing
		// was cleared throws nothing.
		CosmicDebug.clearAll();
		cc.notifyTranslationUpdate(new Vector3f(1, 2, 3));
	}

	/** A Cube render component is built onto the selected entity. */
	@Test
	public void cubeRenderComponentIsBuilt() throws Exception {
		Entity entity = selectNewEntity("Boxed");
		RenderComponentConstructor constructor = new RenderComponentConstructor();
		// The first combo box found in the constructor picks the cube type.
		find(constructor, JComboBox.class).setSelectedItem("Cube");
		// The build runs through buildClosingDialogs so a dialog cannot block it.
		assertNotNull(buildClosingDialogs(constructor));
		assertTrue(entity.getComponent(RenderComponent.class).getSceneInst() instanceof SceneInstanceCube);
	}

	/** A game object type that cannot be loaded leaves the entity its old game component. */
	@Test
	public void failedGameObjectKeepsTheOldComponent() throws Exception {
		Entity entity = selectNewEntity("Played");
		GameComponent old = new GameComponent("Old", entity);
		GameComponentConstructor constructor = new GameComponentConstructor();
		find(constructor, JComboBox.class).setSelectedItem("no.such.GameObject");
		// An unknown class name makes build give null, and the entity keeps the component it had.
		assertNull(buildClosingDialogs(constructor));
		assertSame(old, entity.getComponent(GameComponent.class));
	}

	/** Editing a matrix spinner's column writes it into the matrix of its adapter. */
	@Test
	public void matrixSpinnerEditsReachTheMatrix() {
		Matrix matrix = new Matrix();
		MatrixSpinner spinner = new MatrixSpinner("m", new MatrixSpinner.MatrixSpinnerAdapter(matrix));
		Matrix shown = new Matrix();
		shown.setTranslation(1, 2, 3);
		// Setting the spinner's value writes through the adapter into matrix; x and z must match
		// exactly.
		spinner.setValue(shown);
		Vector3f t = matrix.getTranslation(new Vector3f());
		assertEquals(1, t.x, 0);
		assertEquals(3, t.z, 0);
	}

	private static Entity selectNewEntity(final String name) throws Exception {
		final Entity entity = new Entity(name);
		// Adds, announces and selects the entity on the event thread, waiting until that is done.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				EntityManager.inst.addEntity(entity);
				CosmicExplorer.get().entityAdded(entity);
				CosmicExplorer.get().selectEntityTreeNode(entity);
			}
		});
		return entity;
	}

	/** Builds on another thread and closes any message dialog the build shows. */
	private static Object buildClosingDialogs(final ConstructorButtons.CosmicConstructor constructor) throws Exception {
		// A one-element array lets the anonymous thread hand its result back.
		final Object[] built = new Object[1];
		Thread thread = new Thread() {
			public void run() {
				built[0] = constructor.build();
			}
		};
		thread.start();
		// Polls while the build runs: showing dialogs are disposed on the event thread, and
		// join(100) caps each wait so dialogs opened later are also caught.
		while (thread.isAlive()) {
			for (final Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							w.dispose();
						}
					});
			thread.join(100);
		}
		// Read after the thread has ended, so the build's write is visible; it is null if build
		// returned null.
		return built[0];
	}

	private static <T> T find(Container c, Class<T> type) {
		// Depth-first in component order: the first match wins, and null comes back when none is
		// found.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static JSpinner findWaterSpinner(Container c) {
		for (Component child : c.getComponents()) {
			// Matches a FloatSpinner by its label and returns the JSpinner inside it, searching
			// depth-first like find.
			if (child instanceof FloatSpinner && "Water Level".equals(((FloatSpinner) child).getLabel()))
				return ((FloatSpinner) child).getSpinner();
			if (child instanceof Container) {
				JSpinner found = findWaterSpinner((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
