package com.fentaria.scene;

/**
 * A node grouping a set of objects that is assembled as its own entity before being added to the scene.
 */
public class SceneInstance extends Node {
    private static final long serialVersionUID = 1L;

    public SceneInstance(String name) {
        super(name, new Transform());
    }

    /**
     * Empty hook; subclasses build their child nodes here.
     */
    public void assemble() {
    }
}
