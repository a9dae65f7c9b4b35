/*
 * Keeps an ordered list of input clients with one of them selected, and forwards each key or mouse
 * event only to the selected one, dropping events while none is selected. Next and previous step
 * through the list with wraparound, setInputClient replaces the list with one selected client, and
 * addInputClient appends without changing the selection.
 */
package com.fentaria.input;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public final class InputClientGroup implements InputManager.InputClient
{
  private InputManager.InputClient currentInputClient = null;
  private final List<InputManager.InputClient> inputClientsList = new ArrayList<InputManager.InputClient>();

  public InputClientGroup()
  {
  }

  public void nextInputClient()
  {
    if (inputClientsList.isEmpty())
      return;

    // indexOf finds the first match, or -1 when the selection is null or absent, so the step below
    // then lands on element 0; with [a, b, c] and c selected, index 3 is past the end and wraps to
    // a.
    int index = inputClientsList.indexOf(currentInputClient);
    index++;
    if (index > inputClientsList.size() - 1)
      currentInputClient = inputClientsList.get(0);
    else
      currentInputClient = inputClientsList.get(index);
  }


  public void previousInputClient()
  {
    if (inputClientsList.isEmpty())
      return;

    int index = inputClientsList.indexOf(currentInputClient);
    index--;
    // A selection absent from the list gives -1 - 1 = -2, which also wraps to the last element.
    if (index < 0)
      currentInputClient = inputClientsList.get(inputClientsList.size() - 1);
    else
      currentInputClient = inputClientsList.get(index);
  }

  public void clearInputClients()
  {
    if (inputClientsList.isEmpty())
      return;

    // The first element survives and becomes the selection, even if another client was selected
    // before.
    currentInputClient = inputClientsList.get(0);
    inputClientsList.clear();
    inputClientsList.add(currentInputClient);
  }

  public InputManager.InputClient setInputClient(final InputManager.InputClient defaultScheme)
  {
    currentInputClient = defaultScheme;
    inputClientsList.clear();
    inputClientsList.add(currentInputClient);
    return currentInputClient;
  }

  public void addInputClient(final InputManager.InputClient scheme)
  {
    inputClientsList.add(scheme);
  }

  public boolean removeInputClient(final InputManager.InputClient scheme)
  {
    // Only the selected client is refused; true is returned even when scheme was not in the list.
    if (currentInputClient != scheme)
    {
      inputClientsList.remove(scheme);
      return true;
    }

    return false;
  }

  public InputManager.InputClient getSelectedInputClient()
  {
    return this.currentInputClient;
  }

  public void processKeyEvent(final KeyEvent keyEvent)
  {
    if (currentInputClient != null)
    {
      currentInputClient.processKeyEvent(keyEvent);
    }
  }

  public void processMouseEvent(final MouseEvent mouseEvent)
  {
    if (currentInputClient != null)
    {
      currentInputClient.processMouseEvent(mouseEvent);
    }
  }
}
