/*
 * Groups UI components so that each pan call goes first to the container's own node and then to
 * every component in insertion order. The container owns only the list; adding a component does
 * not attach it to the container's node.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;

import java.util.ArrayList;
import java.util.List;

/**
 * UI component made up of sub components. The HUD adds the container's node and each of its
 * components to its root, so the components are not children of the container's node.
 */
public class UIContainer extends UIComponent {

    /**
     * Public, so callers may read or change the list directly; addComponent only appends and
     * allows duplicates, and a component added twice is panned twice.
     */
    public final List<UIComponent> components = new ArrayList<UIComponent>();

    public UIContainer() {
        // Each container gets its own node with a new Transform.
        super(new Node("UIContainer", new Transform()));
    }

    public void addComponent(UIComponent comp) {
        components.add(comp);
    }

    /**
     * The components pan with the container, as they are not under its node.
     */
    @Override
    public void panIn() {
        super.panIn();
        for (UIComponent comp : components) comp.panIn();
    }

    @Override
    public void panOut() {
        super.panOut();
        for (UIComponent comp : components) comp.panOut();
    }

    @Override
    public void setPannedIn() {
        super.setPannedIn();
        for (UIComponent comp : components) comp.setPannedIn();
    }

    @Override
    public void setPannedOut() {
        super.setPannedOut();
        for (UIComponent comp : components) comp.setPannedOut();
    }

    /**
     * Nothing of its own to refresh: the HUD refreshes each of the components it holds.
     */
    @Override
    public void refreshTextures() {
    }
}
