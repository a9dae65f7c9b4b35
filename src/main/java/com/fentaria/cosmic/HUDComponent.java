/*
 * Keeps the wrapped UI component's inner UIComponent registered with the HUD from
 * RenderComponentManager while the entity is live. activated adds it, deactivated removes it, and
 * setComponent swaps the old one out for the new one. selectHUDComponentsWithPoint walks the
 * wrapper tree recursively and collects every visible UI component that contains the point within
 * the given radius.
 */
package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.tools.explorer.CosmicExplorer;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity component that identifies this entity as a HUD element.
 * 
 */
public class HUDComponent extends EntityComponent {
	private static final long serialVersionUID = 1L;

	private CosmicUIComponent					component;
	
	public HUDComponent(CosmicUIComponent component) {
		this.component = component;
	}

	public CosmicUIComponent getComponent() {
		return component;
	}

	public void setComponent(CosmicUIComponent component) {
		// With no HUD, only the field changes. Otherwise the old UI component is removed whether
		// or not the entity is live, and the new one is added only while live. When a HUD exists,
		// the argument must not be null, since its getComponent is called.
		HUD hud = RenderComponentManager.inst.getHUD();
		if (hud != null) {
			if (this.component != null && this.component.getComponent() != null) {
				hud.removeComponent(this.component.getComponent());
			}
			if (component.getComponent() != null) {
				if (isLive()) {
					hud.addComponent(component.getComponent());
				}
			}
		}
		this.component = component;
	}
	
	@Override
	protected void activated() {
		if (component != null && component.getComponent() != null) {
			HUD hud = RenderComponentManager.inst.getHUD();
			if (hud != null) {
				hud.addComponent(component.getComponent());
			}
		}
	}

	@Override
	protected void deactivated(Entity ent) {
		if (component != null && component.getComponent() != null) {
			HUD hud = RenderComponentManager.inst.getHUD();
			if (hud != null) {
				hud.removeComponent(component.getComponent());
			}
		}
	}
		
	public void initialize() {
		component.initialize();
	}
	
	/**
	 * Results come in depth-first order with each parent before its children. For example, a
	 * visible container and one sub-component that both contain the point give [container,
	 * sub-component].
	 */
	public List<CosmicUIComponent> selectHUDComponentsWithPoint(
			int mouseX, int mouseY, float radius) {
		List<CosmicUIComponent> selected = new ArrayList<CosmicUIComponent>();
		selectHUDComponentWithPointRec(component, selected, mouseX, mouseY, radius);
		
		return selected;
	}
	
	private void selectHUDComponentWithPointRec(CosmicUIComponent cosmicComp,
			List<CosmicUIComponent> selected, int mouseX, int mouseY, float radius) {
		UIComponent comp = cosmicComp.getComponent();
		
		// A wrapper with no UI component ends the walk here, so its sub-components are never
		// visited, even if it is a container.
		if (comp == null) {
			return;
		}
		
		if (comp.isVisible() && comp.isPointInside(mouseX, mouseY, radius)) {
			// Each hit selects the entity of Cosmic.getHUDComponent() in the explorer, not the
			// entity of this component.
			CosmicExplorer.get().selectEntity(Cosmic.getHUDComponent().entity);
			System.out.println("HUDComponent selected: " + cosmicComp.name);
			selected.add(cosmicComp);
		}
		
		// Sub-components are searched even when their parent is hidden or missed the point.
		if (cosmicComp instanceof CosmicUIContainer) {
			CosmicUIContainer cosmicContainer = (CosmicUIContainer)cosmicComp;
			for (CosmicUIComponent subComp : cosmicContainer.getSubComponents()) {
				selectHUDComponentWithPointRec(subComp, selected, mouseX, mouseY, radius);
			}
		}
	}
}
