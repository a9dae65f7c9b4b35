/*
 * Routes mouse presses and releases, with their pointer coordinates, to the HUD given at
 * construction; other mouse events and all key events are ignored.
 */
package com.fentaria.input.impl;

import com.fentaria.cosmic.UI.HUD;
import com.fentaria.input.InputManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class HUDInputImpl implements InputManager.InputClient
{
  HUD hud;

  public HUDInputImpl( HUD hud )
  {
    this.hud = hud;
  }


  public void processKeyEvent( KeyEvent keyEvent )
  {

  }

  public void processMouseEvent( MouseEvent mouseEvent )
  {
    int xMouse = mouseEvent.getX();
    int yMouse = mouseEvent.getY();

    // Clicks, moves and drags reach neither HUD method.
    if( mouseEvent.getID() == MouseEvent.MOUSE_PRESSED )
    {
      hud.processPressed( xMouse, yMouse );
    }
    else if( mouseEvent.getID() == MouseEvent.MOUSE_RELEASED )
    {
      hud.processReleased( xMouse, yMouse );
    }
  }
}
