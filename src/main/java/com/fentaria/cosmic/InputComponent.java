package com.fentaria.cosmic;

import com.fentaria.input.InputManager;

/**
 * Input component that links an Entity to the InputManager.
 */
public class InputComponent extends EntityComponent {
	private static final long serialVersionUID = 1L;

	private InputManager.InputClient							inputHandler;
	
	public InputComponent(InputManager.InputClient inputHandler) {
		this.inputHandler = inputHandler;
	}

	public InputManager.InputClient getInputHandler() {
		return inputHandler;
	}

	public void setInputHandler(InputManager.InputClient inputHandler) {
		// The old handler is unregistered only while live. The new one, if not null, is
		// registered only while live.
		if (this.inputHandler != null) {
			if (isLive()) {
				InputManager.inst.removeInputClient(this.inputHandler);
			}
		}
		this.inputHandler = inputHandler;
		if (inputHandler != null && isLive()) {
			InputManager.inst.addInputClient(inputHandler);
		}
	}
	
	@Override
	protected void activated() {
		// Registration follows activation, and deactivated() removes the same handler.
		if (inputHandler != null) {
			InputManager.inst.addInputClient(inputHandler);
		}
	}

	@Override
	protected void deactivated(Entity ent) {
		if (inputHandler != null) {
			InputManager.inst.removeInputClient(inputHandler);
		}
	}
}
