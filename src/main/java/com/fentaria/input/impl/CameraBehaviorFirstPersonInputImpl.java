/*
 * Turns mouse drags into two accumulated rotation angles for a first-person camera, receiving key
 * and mouse events through the handler interface it implements. Each mouse event whose button is
 * an enabled look button (right by default, left optional) adds the pointer's movement since the
 * previous event, scaled by rotationScale, to the angles, and resetRotation sets both back to
 * zero.
 */
package com.fentaria.input.impl;

import com.fentaria.cosmic.CameraBehaviorFirstPerson;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class CameraBehaviorFirstPersonInputImpl implements CameraBehaviorFirstPerson.CameraBehaviorFirstPersonInputHandler
{
  /**
   * Static key codes, shared by every instance; reassigning one changes the binding everywhere.
   */
  public static int forwardKey = KeyEvent.VK_W;
  public static int backwardKey = KeyEvent.VK_S;
  public static int rightKey = KeyEvent.VK_D;
  public static int leftKey = KeyEvent.VK_A;
  public static int upKey = KeyEvent.VK_E;
  public static int downKey = KeyEvent.VK_Q;
  public static int speedModifier = KeyEvent.VK_SHIFT;
  public static int upKeyAlt = KeyEvent.VK_PAGE_UP;
  public static int downKeyAlt = KeyEvent.VK_PAGE_DOWN;

  private int prevX = 0;
  private int prevY = 0;

  private boolean leftMouseClickToViewEnabled = false;
  private boolean rightMouseClickToViewEnabled = true;

  private float rotationScale = 0.2f;

  /**
   * Holds scaled horizontal deltas, so it is what getYRotation returns; yRotation holds vertical
   * deltas and backs getXRotation.
   */
  private float xRotation = 0;
  private float yRotation = 0;

  public CameraBehaviorFirstPersonInputImpl()
  {

  }

  /**
   * Rotation about the x axis, accumulated from vertical mouse movement.
   *
   * @return the x rotation
   */
  public float getXRotation()
  {
    return yRotation;
  }

  /**
   * Rotation about the y axis, accumulated from horizontal mouse movement.
   *
   * @return the y rotation
   */
  public float getYRotation()
  {
    return xRotation;
  }


  public void setScreenSize( int width, int height )
  {
  }

  public void processKeyEvent( final KeyEvent keyEvent )
  {

  }

  public void processMouseEvent( final MouseEvent me )
  {
    int x = me.getX();
    int y = me.getY();

    boolean leftButtonMouseLook = false;
    if( leftMouseClickToViewEnabled && SwingUtilities.isLeftMouseButton( me ) )
    {
      leftButtonMouseLook = true;
    }

    boolean rightButtonMouseLook = false;
    if( rightMouseClickToViewEnabled && SwingUtilities.isRightMouseButton( me ) )
    {
      rightButtonMouseLook = true;
    }

    if( rightButtonMouseLook || leftButtonMouseLook )
    {
      // Deltas are previous minus current: moving from (100, 50) to (90, 60) gives dx = 10 and dy
      // = -10, which at the default scale of 0.2 adds 2 to xRotation and -2 to yRotation.
      float dx = (float)( prevX - x );
      float dy = (float)( prevY - y );

      xRotation += dx * rotationScale;

      yRotation += dy * rotationScale;
    }

    // The last position is stored on every event, button or not, so a drag's first delta is
    // measured from the last seen pointer position rather than jumping from an old one.
    prevX = x;
    prevY = y;
  }

  public void setLeftMouseClickToViewEnabled( boolean enable )
  {
    leftMouseClickToViewEnabled = enable;
  }

  public boolean isLeftMouseClickToViewEnabled()
  {
    return leftMouseClickToViewEnabled;
  }

  public boolean isRightMouseClickToViewEnabled()
  {
    return rightMouseClickToViewEnabled;
  }

  public void setRightMouseClickToViewEnabled( boolean rightMouseClickToViewEnabled )
  {
    this.rightMouseClickToViewEnabled = rightMouseClickToViewEnabled;
  }

  public float getRotationScale()
  {
    return rotationScale;
  }

  public void setRotationScale( float rotationScale )
  {
    this.rotationScale = rotationScale;
  }

  public void resetRotation()
  {
    xRotation = 0;
    yRotation = 0;
  }
}
