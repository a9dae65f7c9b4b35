/*
 * Tracks which keys are down in a growable bit set indexed by key code; repeating a press or
 * release changes nothing, and a negative key code throws IndexOutOfBoundsException.
 */
package com.fentaria.input;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Down state of the keys, by key code. InputManager sets a key on its press event and clears it on
 * its release event.
 */
public final class InputState implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final BitSet down = new BitSet();

  public void keyPressed(final int keyCode)
  {
    down.set(keyCode);
  }

  public void keyReleased(final int keyCode)
  {
    down.clear(keyCode);
  }

  /**
   * @return true from the press of the key until its release.
   */
  public boolean isKeyPressed(final int keyCode)
  {
    return down.get(keyCode);
  }
}
