/*
 * Groups named subcomponents under one UIContainer. The list of subcomponents is serialized with
 * the container, so loading a container brings back its whole tree. initialize builds the
 * container first, then initializes each subcomponent in list order and adds its UIComponent to
 * the container. clear walks the tree so the whole group can be initialized again.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.tools.CosmicResource;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Meta data for UI container components (those made up of subcomponents)
 * 
 */
public class CosmicUIContainer extends CosmicUIComponent
{	
	static final long				serialVersionUID = 7790318799406890681L;
    /**
     * Not transient, so every subcomponent's serializable settings are saved and loaded along with
     * the container.
     */
    List<CosmicUIComponent>			subComponents = new ArrayList<CosmicUIComponent>();
	transient UIContainer			container = null;
	
	
		
	
	
	public CosmicUIContainer ()
	{
		this("CosmicUIContainer_NoName");
	}
	
	
	
	public CosmicUIContainer (String name)
	{
		this.name = name;
	}
	
	
	
	/**
	 * Copies the list contents, not the subcomponents themselves, so both containers share the
	 * same subcomponent objects.
	 */
	public void set (CosmicUIContainer other)
	{
		super.set(other);
		container = other.container;
		subComponents.clear();
		subComponents.addAll(other.subComponents);
	}
	
	
	
	public void clear()
	{
		super.clear();
		for (CosmicUIComponent comp : subComponents)
		{
			comp.clear();
		}
		container = null;
	}
	
        
	/**
	 * The container must exist before initializeSubComponents, which adds each child's component
	 * to it.
	 */
	public void initialize()
	{
		System.out.println("CosmicUIContainer initializing: " + name);
		initializeUIContainer();
		initializeSubComponents();
		notifyInitialized();
	}
 
	
	
	/**
	 * Calling this a second time without clear makes the subcomponents' own initializers throw on
	 * their non-null root or component.
	 */
	public void initializeSubComponents ()
	{
		for (CosmicUIComponent comp : subComponents)
		{
			comp.initialize();
			container.addComponent(comp.getComponent());
		}
	}
	
	
        
	protected void initializeUIContainer ()
	{
	    if (container != null)
	        throw new RuntimeException("initializing a none null CosmicUIContainer: " + name);
	    
	    container = new UIContainer();
	    component = container;
	    
		initializeUIComponentFields();
	}
	
	
	
	/**
	 * Find the component with the given name from the subcomponents.
	 */
	public CosmicUIComponent find (String name)
	{
		// Linear search that returns the first subcomponent whose name matches, or null if none
		// does; nested containers are not searched.
		for (CosmicUIComponent comp : subComponents)
		{
			if (comp.name.equals(name))
				return comp;
		}
		return null;
	}
	
	
	
	/**
	 * Add a sub component.
	 */
	public void addSubComponent (CosmicUIComponent comp)
	{
		subComponents.add(comp);
	}
	
	
	
	/**
	 * Remove sub component.
	 */
	public void removeSubComponent (CosmicUIComponent comp)
	{
		subComponents.remove(comp);
	}
	
	
	
	/**
	 * Returns the live list, so changes made through it affect later saves and initialization.
	 */
	public List<CosmicUIComponent> getSubComponents ()
	{
		return subComponents;
	}
	
	
	
	public UIContainer getContainer ()
	{
		return container;
	}
	
	
	
	public static CosmicUIContainer load (String filePath)
	{
		System.out.println("Load CosmicUIContainer from " + filePath);

		CosmicResource resource = new CosmicResource(filePath);
		CosmicUIContainer comp = null;
		ObjectInputStream in = null;
		try 
		{
			in = new ObjectInputStream(resource.getStream());
			comp = (CosmicUIContainer) in.readObject();
			in.close();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}	
		
		return comp;
	}

}
