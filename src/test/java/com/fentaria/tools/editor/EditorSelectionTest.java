/*
 * These tests check the editor UI. They select an entity in the CosmicExplorer tree and expect its
 * inspector, click in the view while not in Select mode, and step the water spinners in component
 * panels. One test clears debug drawing and then moves a collision component that was being
 * visualized. The explorer, EditorControls and EntityManager are shared instances, so entities
 * added here remain for later tests. Work that touches the live explorer runs on the Swing event
 * thread through `invokeAndWait`.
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
import com.fentaria.scene.SceneInstanceLines;
import com.fentaria.scene.SphereBounds;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.explorer.EntityTreeNode;
import com.fentaria.tools.explorer.inspectors.EntityInspector;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EditorSelectionTest {

	/** Selecting an entity node in the explorer shows its inspector at once. */
	@Test
	public void selectedEntityShowsItsInspector() throws Exception {
		final Entity entity = new Entity("Inspected");
		final CosmicExplorer explorer = CosmicExplorer.get();
		// `invokeAndWait` blocks until the event thread has run the block, so the assertions below
		// see the finished selection.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				EntityManager.inst.addEntity(entity);
				explorer.entityAdded(entity);
				explorer.selectEntityTreeNode(entity);
			}
		});
		EntityTreeNode node = (EntityTreeNode) explorer.getSelectedTreeNode();
		assertSame(entity, node.getDataObject());
		assertTrue(node.getPanel() instanceof EntityInspector);
		// The inspector must be placed inside the explorer's own component tree, not merely
		// created.
		assertTrue(SwingUtilities.isDescendingFrom(node.getPanel(), explorer));
	}

	/** Outside Select mode a click leaves the selection alone. */
	@Test
	public void frustumSelectsOnlyInSelectMode() throws Exception {
		final Entity ground = new Entity("Ground");
		// The component is created with `ground` as its entity, so the entity has a component a
		// click could pick.
		new GameComponent("Ground", ground);
		final CosmicExplorer explorer = CosmicExplorer.get();
		final EditorControls controls = EditorControls.get();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				EntityManager.inst.addEntity(ground);
				explorer.entityAdded(ground);
				// Clearing the selection first means any node selected afterwards could only come
				// from the click.
				explorer.getEntityTree().clearSelection();
				controls.setMode(EditorControls.MainModes.ViewMode);
				// A button-1 release at (10,10) with one click, sent in ViewMode.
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
		// Only the panel's direct children are searched, and the last JSpinner found is kept. If
		// there is none, the test fails with a null pointer.
		for (Component c : new EntityComponentTreeNode(env).getPanel().getComponents())
			if (c instanceof JSpinner)
				spinner = (JSpinner) c;
		// Setting the next value steps by the spinner's increment, which must raise the level by
		// 0.1.
		spinner.setValue(spinner.getNextValue());
		assertEquals(start + 0.1f, env.getWaterLevel(), 1e-4f);
	}

	/** The physics manager's water damp spinner still steps after refresh has set it. */
	@Test
	public void waterDampSpinnerStepsAfterRefresh() throws Exception {
		final EntityInspector inspector = new EntityInspector();
		inspector.setEntity(new Entity("PhysicsComponentManager"));
		// `initialize` builds the panel, and `refresh` then sets the spinner's value from the
		// entity.
		inspector.initialize();
		inspector.refresh();
		// A null next value would mean the spinner can no longer step.
		assertNotNull(findWaterSpinner(inspector).getNextValue());
	}

	/** Clear Debug while a bounding volume is shown; the component then moves. */
	@Test
	public void clearDebugThenMoveVisualizedComponent() {
		// The test passes if the translation update throws nothing after debug drawing was
		// cleared. It makes no assertions.
		CollisionComponentSphere cc = new CollisionComponentSphere(new SphereBounds(new Vector3f(), 1f), null);
		cc.setDebugVisualizationBV(true);
		CosmicDebug.clearAll();
		cc.notifyTranslationUpdate(new Vector3f(1, 2, 3));
	}

	/**
	 * This walks nested containers depth first and returns the first FloatSpinner labelled "Water
	 * Level", or null when there is none.
	 */
	private static JSpinner findWaterSpinner(Container c) {
		for (Component child : c.getComponents()) {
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
