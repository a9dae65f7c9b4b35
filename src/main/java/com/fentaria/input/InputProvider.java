package com.fentaria.input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Mouse and Key Input Listener for the Canvas.
 */
public final class InputProvider implements MouseListener, MouseMotionListener, KeyListener
{


  /**
   * A single shared listener. Register it on a component as its mouse, mouse motion and key
   * listener. Every callback passes the event unchanged to InputManager.inst, where all state
   * tracking and routing happen.
   */
  public static final InputProvider inst = new InputProvider();


  /**
   * Private, so inst is the only instance.
   */
  private InputProvider()
  {
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  public void mouseClicked( final MouseEvent e )
  {
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  public void mousePressed( final MouseEvent e )
  {
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  public void mouseReleased( final MouseEvent e )
  {
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  public void mouseEntered( final MouseEvent e )
  {
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  public void mouseExited( final MouseEvent e )
  {
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  public void mouseDragged( final MouseEvent e )
  {
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * The given mouse listener.
   *
   * @param e the current MouseEvent.
   */
  @Override
  public void mouseMoved( final MouseEvent e )
  {
    // Moves and drags take the same path as presses, so the MouseMonitor deltas and the handlers'
    // previous positions follow the pointer whether or not a button is held.
    InputManager.inst.processMouseEvent( e );
  }

  /**
   * Routed toward the input manager.
   *
   * @param e the current KeyEvent.
   */
  public void keyTyped( final KeyEvent e )
  {
    // Typed events are forwarded too, but InputManager does not change key state for them.
    InputManager.inst.processKeyEvent( e );
  }

  /**
   * Routed toward the input manager.
   *
   * @param e the current KeyEvent.
   */
  public void keyPressed( final KeyEvent e )
  {
    InputManager.inst.processKeyEvent( e );
  }

  /**
   * Routed toward the input manager.
   *
   * @param e the current KeyEvent.
   */
  public void keyReleased( final KeyEvent e )
  {
    InputManager.inst.processKeyEvent( e );
  }
}
