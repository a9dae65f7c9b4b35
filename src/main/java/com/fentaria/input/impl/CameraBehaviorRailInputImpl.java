/*
 * Accumulates two rotation angles from mouse movement while the right button is held, using the
 * same previous-minus-current deltas scaled by rotationScale as the first-person handler but with
 * no option for the left button.
 */
package com.fentaria.input.impl;

import com.fentaria.cosmic.CameraBehaviorRail;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class CameraBehaviorRailInputImpl implements CameraBehaviorRail.CameraBehaviorRailInputHandler
{
  private int prevX = 0;
  private int prevY = 0;

  private float rotationScale = 0.2f;

  private float xRotation = 0;
  private float yRotation = 0;

  public CameraBehaviorRailInputImpl()
  {
  }

  /**
   * Rotation about the x axis, accumulated from vertical mouse movement.
   *
   * @return the x rotation
   */
  public float getXRotation()
  {
    // The vertical deltas accumulate in yRotation, so the two getters read each other's field.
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

  public void update()
  {

  }

  public void processKeyEvent( final KeyEvent keyEvent )
  {

  }

  public void processMouseEvent( final MouseEvent me )
  {
    int x = me.getX();
    int y = me.getY();


    if( SwingUtilities.isRightMouseButton( me ) )
    {
      float dx = (float)( prevX - x );
      float dy = (float)( prevY - y );

      xRotation += dx * rotationScale;

      yRotation += dy * rotationScale;
    }

    // Stored on every event so the first right-button delta starts from the last seen pointer
    // position; at scale 0.2 a move from x 40 to x 30 adds 2 to xRotation.
    prevX = x;
    prevY = y;
  }

  public float getRotationScale()
  {
    return rotationScale;
  }

  public void setRotationScale( float rotationScale )
  {
    this.rotationScale = rotationScale;
  }
}
