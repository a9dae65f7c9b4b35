package com.fentaria.input;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared through inst. Each event first updates the key state or mouse monitor, then goes to every
 * registered client in the order they were added.
 */
public final class InputManager
{
  private final List<InputClient> clients = new ArrayList<InputClient>();
  private final InputState keys = new InputState();
  private final MouseMonitor mouse = new MouseMonitor();

  public static final InputManager inst = new InputManager();

  public void processKeyEvent(final KeyEvent keyEvent)
  {
    // Only press and release change key state. KEY_TYPED events reach the clients but leave the
    // key state alone.
    if (keyEvent.getID() == KeyEvent.KEY_PRESSED)
    {
      keys.keyPressed(keyEvent.getKeyCode());
    }
    else if (keyEvent.getID() == KeyEvent.KEY_RELEASED)
    {
      keys.keyReleased(keyEvent.getKeyCode());
    }

    // The size is read on each pass, so a client added during dispatch also receives the current
    // event.
    for (int i = 0; i < clients.size(); i++)
    {
      clients.get(i).processKeyEvent(keyEvent);
    }
  }

  public void processMouseEvent(final MouseEvent mouseEvent)
  {
    // The monitor is updated before dispatch, so clients that read getMouse() already see this
    // event's position and buttons.
    mouse.monitorMouse(mouseEvent);

    for (int i = 0; i < clients.size(); i++)
    {
      clients.get(i).processMouseEvent(mouseEvent);
    }
  }

  public void addInputClient(final InputClient client)
  {
    clients.add(client);
  }

  public void removeInputClient(final InputClient client)
  {
    clients.remove(client);
  }

  public InputState getKeys()
  {
    return keys;
  }

  public MouseMonitor getMouse()
  {
    return mouse;
  }


  /**
   * Sets the value of the Number Lock key to the indicated value.
   *
   * @param bool The new status of the key.
   *
   * @return True if the function succeeded, else false.
   */
  public static boolean numlock(final boolean bool)
  {
    Toolkit tool = Toolkit.getDefaultToolkit();
    try
    {
      // Toolkit throws here when the platform cannot set this key. Any exception is reported as
      // false.
      tool.setLockingKeyState(KeyEvent.VK_NUM_LOCK, bool);
      return true;
    }
    catch (Exception err)
    {
      return false;
    }
  }

  /**
   * Sets the value of the Caps Lock key to the indicated value.
   *
   * @param bool The new status of the key.
   *
   * @return True if the function succeeded, else false.
   */
  public static boolean capslock(final boolean bool)
  {
    Toolkit tool = Toolkit.getDefaultToolkit();
    try
    {
      tool.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, bool);
      return true;
    }
    catch (Exception err)
    {
      return false;
    }
  }

  /**
   * Sets the value of the Scroll Lock key to the indicated value.
   *
   * @param bool The new status of the key.
   *
   * @return True if the function succeeded, else false.
   */
  public static boolean scrolllock(final boolean bool) {
      Toolkit tool = Toolkit.getDefaultToolkit();
      try{
          tool.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, bool);
          return true;
      } catch (Exception err){
          return false;
      }
  }

  /**
   * For an object to receive Key and Mouse events from the <code>InputManager</code>
   * it must implement this interface.
   */
  public interface InputClient extends Serializable
  {
    /**
     * Processes input from the <code>KeyEvent</code>
     *
     * @param keyEvent the current <code>KeyEvent</code>.
     */
    public void processKeyEvent(final KeyEvent keyEvent);

    /**
     * Processes input from the <code>MouseEvent</code>
     *
     * @param mouseEvent the current <code>MouseEvent</code>.
     */
    public void processMouseEvent(final MouseEvent mouseEvent);
  }
}
