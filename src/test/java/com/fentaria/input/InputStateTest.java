/*
 * Checks key tracking in InputState: a key counts as pressed from its press until its release,
 * codes above 255 are tracked too, and repeated presses or stray releases do not change other
 * keys. It also checks that the shared InputManager updates its key state only on pressed and
 * released events, ignoring typed events.
 */
package com.fentaria.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.Test;

public class InputStateTest {

	@Test
	public void keyIsPressedFromPressUntilRelease() {
		InputState keys = new InputState();
		// A new state reports no key pressed.
		assertFalse(keys.isKeyPressed(KeyEvent.VK_W));

		keys.keyPressed(KeyEvent.VK_W);
		keys.keyPressed(KeyEvent.VK_SHIFT);
		// codes beyond the first 256 are tracked as well
		keys.keyPressed(KeyEvent.VK_F13);
		assertTrue(keys.isKeyPressed(KeyEvent.VK_W));
		assertTrue(keys.isKeyPressed(KeyEvent.VK_SHIFT));
		assertTrue(keys.isKeyPressed(KeyEvent.VK_F13));
		assertFalse(keys.isKeyPressed(KeyEvent.VK_A));

		keys.keyReleased(KeyEvent.VK_W);
		assertFalse(keys.isKeyPressed(KeyEvent.VK_W));
		assertTrue(keys.isKeyPressed(KeyEvent.VK_SHIFT));
		// a second press of a held key and a release of a free key change nothing else
		keys.keyPressed(KeyEvent.VK_SHIFT);
		// Releasing a key that was never pressed is harmless.
		keys.keyReleased(KeyEvent.VK_A);
		assertTrue(keys.isKeyPressed(KeyEvent.VK_SHIFT));
		assertFalse(keys.isKeyPressed(KeyEvent.VK_A));
	}

	@Test
	public void managerTracksPressAndReleaseEventsOnly() {
		JPanel source = new JPanel();
		// InputManager.inst is shared, and getKeys returns the state its events update, so the
		// checks read the state after each event.
		InputState keys = InputManager.inst.getKeys();

		InputManager.inst.processKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		assertTrue(keys.isKeyPressed(KeyEvent.VK_UP));

		// A typed event carries VK_UNDEFINED; it must neither release VK_UP nor mark any key.
		InputManager.inst.processKeyEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'u'));
		assertTrue(keys.isKeyPressed(KeyEvent.VK_UP));
		assertFalse(keys.isKeyPressed(KeyEvent.VK_UNDEFINED));

		InputManager.inst.processKeyEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		assertFalse(keys.isKeyPressed(KeyEvent.VK_UP));
	}
}
