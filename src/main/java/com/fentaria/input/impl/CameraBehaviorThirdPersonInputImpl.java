/*
 * Orbits a third-person camera by rotating its owner's position offset in place while the right
 * mouse button is dragged, and reports zoom requests by polling the Home and End keys in the
 * shared key state. Nothing happens until setCameraBehavior supplies an owner; after that every
 * mouse event first calls dontReset on it.
 */
package com.fentaria.input.impl;

import com.fentaria.cosmic.CameraBehaviorThirdPerson;
import com.fentaria.cosmic.CosmicCamera;
import com.fentaria.input.InputManager;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class CameraBehaviorThirdPersonInputImpl implements CameraBehaviorThirdPerson.CameraBehaviorThirdPersonInputHandler
{
  private CameraBehaviorThirdPerson owner = null;
  private int prevX = 0;
  private int prevY = 0;

  private final Matrix scratchMat = new Matrix();
  private final Vector3f scrathVec = new Vector3f();

  public CameraBehaviorThirdPersonInputImpl()
  {

  }

  public boolean isZoomingIn()
  {
    return InputManager.inst.getKeys().isKeyPressed( KeyEvent.VK_HOME );
  }

  public boolean isZoomingOut()
  {
    return InputManager.inst.getKeys().isKeyPressed( KeyEvent.VK_END );
  }

  public void processMouseEvent( final MouseEvent me )
  {
    if( owner == null )
    {
      // Returning here also skips storing prevX and prevY, so the first delta after an owner is
      // set is measured from the last position seen with an owner, or from 0.
      return;
    }

    owner.dontReset();

    int x = me.getX();
    int y = me.getY();


    if( SwingUtilities.isRightMouseButton( me ) )
    {
      float dx = (float)( prevX - x );
      // Unlike dx, the vertical delta is current minus previous, and its sign is then mirrored by
      // flipZ according to the side of z the offset lies on.
      float dy = (float)( y - prevY );

      Vector3f positionOffset = owner.getPositionOffset();

      float flipZ = -1;
      if( positionOffset.z > 0 )
      {
        flipZ = 1;
      }


      float xAxisRotation;
      float yAxisRotation;

      xAxisRotation = dx * owner.getxRotationInputFactor();

      yAxisRotation = dy * owner.getyRotationInputFactor() * flipZ;

      if( owner.isDisableYAxisRotation() )
      {
        yAxisRotation = 0;
      }
      else
      {
        scrathVec.set( positionOffset );
        scrathVec.normalize();

        // Stop tilting further once the offset points almost straight up.
        float upGuard = scrathVec.dot( CosmicCamera.up );
        // Above 0.9, only a positive yAxisRotation is dropped when flipZ is -1 and only a negative
        // one when flipZ is 1; the other direction still applies.
        if( upGuard > 0.9f )
        {
          if( flipZ == -1 && yAxisRotation > 0 )
          {
            yAxisRotation = 0;
          }
          else if( flipZ == 1 && yAxisRotation < 0 )
          {
            yAxisRotation = 0;
          }
        }
      }


      scratchMat.setRotation( new Vector3f( yAxisRotation, xAxisRotation, 0 ) );
      scratchMat.transformNormal( positionOffset );

      if( owner.isEnableGround0CameraCollision() )
      {
        // The clamp runs after the rotation, so a drag that swings the offset below the ground
        // height keeps the rotated x and z but has y lifted to that height.
        if( positionOffset.y < owner.getGround0Height() )
        {
          positionOffset.y = owner.getGround0Height();
        }
      }
    }

    prevX = x;
    prevY = y;
  }


  public void setCameraBehavior( CameraBehaviorThirdPerson cameraBehavior )
  {
    this.owner = cameraBehavior;
  }

  public void processKeyEvent( KeyEvent keyEvent )
  {

  }
}
