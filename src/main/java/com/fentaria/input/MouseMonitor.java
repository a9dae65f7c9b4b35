package com.fentaria.input;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;

/**
 * Accumulates mouse state from the event stream: position, per-event delta, button-down flags and
 * per-button multi-click counts.
 */
public final class MouseMonitor
{
  private int deltaX = 0;

  private int deltaY = 0;

  private int currentX = 0;

  private int currentY = 0;

  private int previousX = 0;

  private int previousY = 0;

  private int lastPressedX = 0;

  private int lastPressedY = 0;

  private boolean leftMouseButtonDown = false;

  private boolean rightMouseButtonDown = false;

  private boolean middleMouseButtonDown = false;

  private int leftMouseClicks = 0;

  private int middleMouseClicks = 0;

  private int rightMouseClicks = 0;

  // Compared against System.nanoTime() differences, so this is in nanoseconds.
  private long maximumMultiClickDelay = 250000000L;

  private long currentButtonPressTime = 0;

  private long previousButtonPressTime = 0;

  private long deltaButtonPressTime = 0;

  /**
   * Updates the <code>MouseMonitor</code> based upon input from the <code>MouseEvent</code>
   * supplied in the parameters.
   *
   * @param me The current <code>MouseEvent</code> that <code>MouseMonitor</code>
   *           will be based upon.
   */
  public void monitorMouse( final MouseEvent me )
  {

    currentX = me.getX();
    currentY = me.getY();

    // The delta is measured from the previous event of any kind. The first event after
    // construction is measured from (0,0), so a first event at (100,40) gives a delta of (100,40).
    deltaX = currentX - previousX;
    deltaY = currentY - previousY;
    previousX = me.getX();
    previousY = me.getY();

    if( me.getID() == MouseEvent.MOUSE_PRESSED )
    {
      lastPressedX = me.getX();
      lastPressedY = me.getY();
      // nanoTime is only meaningful as a difference. The counts start at zero, so the first press
      // counts as 1 either way.
      currentButtonPressTime = System.nanoTime();
      deltaButtonPressTime = currentButtonPressTime - previousButtonPressTime;

      previousButtonPressTime = currentButtonPressTime;

      // A press more than the delay after the previous press of any button resets all three
      // counts. The default delay is 250 ms. Presses at 0, 200 and 500 ms give left counts of 1, 2
      // and 1.
      if( deltaButtonPressTime > maximumMultiClickDelay )
      {
        rightMouseClicks = 0;
        middleMouseClicks = 0;
        leftMouseClicks = 0;
      }

      // These are separate ifs, not else-if, so an event that reports several buttons updates each
      // of them.
      if( SwingUtilities.isRightMouseButton( me ) )
      {
        rightMouseButtonDown = true;
        rightMouseClicks++;
      }

      if( SwingUtilities.isLeftMouseButton( me ) )
      {
        leftMouseButtonDown = true;
        leftMouseClicks++;
      }

      if( SwingUtilities.isMiddleMouseButton( me ) )
      {
        middleMouseButtonDown = true;
        middleMouseClicks++;
      }
    }
    else if( me.getID() == MouseEvent.MOUSE_RELEASED )
    {
      // A release changes only the down flags. The click counts and the last pressed position stay
      // as they are.
      if( SwingUtilities.isRightMouseButton( me ) )
      {
        rightMouseButtonDown = false;
      }

      if( SwingUtilities.isLeftMouseButton( me ) )
      {
        leftMouseButtonDown = false;
      }

      if( SwingUtilities.isMiddleMouseButton( me ) )
      {
        middleMouseButtonDown = false;
      }
    }
  }

  /**
   * Returns the mouse wheel scroll amount.
   *
   * @param me MouseEvent
   *
   * @return int 0, if no scrolling has occurred or a positive or negative value if scrolling has occurred.
   */
  public static int getMouseScroll( final MouseEvent me )
  {
    // getWheelRotation is negative when the wheel turns away from the user and positive when it
    // turns toward them.
    if( me.getID() == MouseEvent.MOUSE_WHEEL )
    {
      if( me instanceof MouseWheelEvent )
        return ( (MouseWheelEvent) me ).getWheelRotation();

    }

    return 0;
  }

  /**
   * Returns if the <code>MouseEvent</code> has the mouse pressed in the position defined by <code>MouseEvent</code>.
   *
   * @param me <code>MouseEvent</code> that has information regarding the state
   *           of the mouse.
   *
   * @return true if the mouse button specified in the <code>MouseEvent</code> is down.
   */
  public static boolean isRightMouseButtonPressed( final MouseEvent me )
  {
    // Checks only this event, not the tracked state. It is true only on the press event itself,
    // unlike isRightMouseButtonDown.
    return me.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isRightMouseButton( me );
  }


  /**
   * Returns if the <code>MouseEvent</code> has the mouse pressed in the position defined by <code>MouseEvent</code>.
   *
   * @param me <code>MouseEvent</code> that has information regarding the state
   *           of the mouse.
   *
   * @return true if the mouse button specified in the <code>MouseEvent</code> is down.
   */
  public static boolean isMiddleMouseButtonPressed( final MouseEvent me )
  {
    return me.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isMiddleMouseButton( me );
  }


  /**
   * Returns if the <code>MouseEvent</code> has the mouse pressed in the position defined by <code>MouseEvent</code>.
   *
   * @param me <code>MouseEvent</code> that has information regarding the state
   *           of the mouse.
   *
   * @return true if the mouse button specified in the <code>MouseEvent</code> is down.
   */
  public static boolean isLeftMouseButtonPressed( final MouseEvent me )
  {
    return me.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton( me );
  }


  /**
   * Returns the number of clicks in a row that the Left Mouse button has experienced.
   *
   * @return the number of clicks
   */
  public int getLeftMouseClicks()
  {
    return leftMouseClicks;
  }

  /**
   * Returns the number of clicks in a row that the Middle Mouse button has experienced.
   *
   * @return the number of clicks
   */
  public int getMiddleMouseClicks()
  {
    return middleMouseClicks;
  }

  /**
   * Returns the number of clicks in a row that the Right Mouse button has experienced.
   *
   * @return the number of clicks
   */
  public int getRightMouseClicks()
  {
    return rightMouseClicks;
  }


  public long getMaximumMultiClickDelay()
  {
    return maximumMultiClickDelay;
  }

  public void setMaximumMultiClickDelay( final long maximumMultiClickDelay )
  {
    // The value is in nanoseconds, so 500 ms is 500000000L.
    this.maximumMultiClickDelay = maximumMultiClickDelay;
  }

  public long getDeltaButtonPressTime()
  {
    return deltaButtonPressTime;
  }

  /**
   * Component coordinates, taken from MouseEvent.getX/getY.
   */
  public int getLastPressedX()
  {
    return lastPressedX;
  }

  public int getLastPressedY()
  {
    return lastPressedY;
  }

  public int getCurrentX()
  {
    return currentX;
  }

  public int getCurrentY()
  {
    return currentY;
  }

  public int getDeltaX()
  {
    return deltaX;
  }

  public int getDeltaY()
  {
    return deltaY;
  }

  public boolean isLeftMouseButtonDown()
  {
    return leftMouseButtonDown;
  }

  public boolean isMiddleMouseButtonDown()
  {
    return middleMouseButtonDown;
  }

  public boolean isRightMouseButtonDown()
  {
    return rightMouseButtonDown;
  }
}
