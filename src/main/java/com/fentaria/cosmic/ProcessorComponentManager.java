package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RendererManagerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Invokes custom update delegate methods for attached {@link ProcessorComponent}s. By default,
 * the update delegate is invoked in the manager's worker thread but it can be made to run 
 * in the render thread using the {@link ProcessorComponent} field.
 * <p>
 * Work is done in two threads: the manager's own worker thread and the
 * render thread.
 * </p><p>
 * The member toggle <b>pause</b> stops the worker thread's processing.
 * </p>
 */
public final class ProcessorComponentManager extends Thread {
	/**
	 * The singleton instance
	 */
	public static final ProcessorComponentManager inst = new ProcessorComponentManager();
	
	/**
	 * True once the manager thread has been started.
	 */
	private boolean initialized = false;

	/**
	 * When true, causes the thread to exit when it finishes processing all the components.
	 */
	private boolean killSwitch = false;
	
	/**
	 * While true, the worker thread does not process its components.
	 */
	private boolean pause = false;
	
	/**
	 * The list of all processor components in the regular processor component manager.
	 */
	private final List<ProcessorComponent> comps = new ArrayList<ProcessorComponent>();

	/**
	 * The list of all processor components that run in the render thread. These components
	 * are processed only from the render thread, ie.: they are not processed in the
	 * processor manager's thread.
	 */
	private final List<ProcessorComponent> renderThreadComps = new ArrayList<ProcessorComponent>();

	/**
	 * Components removed from their owning entity but not yet removed
	 * from the list of comps within the manager.
	 */
	private final List<ProcessorComponent> pendingRemovals = new ArrayList<ProcessorComponent>();

	/**
	 * Components removed from their owning entity but not yet removed
	 * from the list of render thread comps within the manager.
	 */
	private final List<ProcessorComponent> pendingRemovalsRenderThread = new ArrayList<ProcessorComponent>();



// ----------------------------------------------------------------------
// Internal
// ----------------------------------------------------------------------

    /**
     * Private construction.
     */
	private ProcessorComponentManager() {
	
		// Names the worker thread so it can be identified in thread dumps.
		setName( "Processor Manager Thread");
	}
	
	/**
	 * The comparator used to sort the render thread components. Lowest prioritized items come 
	 * first.
	 */
	static class PQsort implements Comparator<ProcessorComponent> {
	    // Overriding compare()to compare two ProcessorComponent objects
	    public int compare( ProcessorComponent pc1, ProcessorComponent pc2) {
	    	// Ascending priority order. Collections.sort is stable, so equal priorities keep their
	    	// insertion order.
	    	return pc1.priority - pc2.priority;
	    }
	}
	
	
// ----------------------------------------------------------------------
// Public Methods
// ----------------------------------------------------------------------

//  Initialization  ----------------------------------------------------

	/**
	 * Initializes the manager and starts its thread.
	 */
	public void initialize() {
		// Thread.start may only be called once, so later initialize calls do nothing.
		if( initialized == false) {
			initialized = true;
			start();
		}
	}
	

//  Properties  --------------------------------------------------------
	
	/**
	 * If true then the processing thread is paused otherwise it is running.
	 * @param pause When true the processing thread pauses.
	 */
	public void setPause( boolean pause) {
		// The worker checks this every 300 ms. Render-thread components are not affected by
		// pausing.
		this.pause = pause;
	}
	public boolean getPause() {
		return this.pause;
	}
	
	@Override
	public void run() {
		
		// Checked once per pass, so the thread exits only after finishing its current pass and
		// sleep.
		while( killSwitch == false) {
			while (pause) {
				try {
					sleep( 300, 0);
				} catch (InterruptedException e) {
					System.out.println(e);
				}
			}

			// Update standard components
			synchronized( comps) {
				// Call all components via update method:
				for( int i = 0; i < comps.size(); i++) {
					// Runs under the comps lock. addComponent and removeComponent for worker
					// components wait until the pass ends.
					if( pendingRemovals.contains( comps.get( i))) {
						continue;
					}
					comps.get( i).updateComponent();
				}
				
				// Remove all components that need to be:
				for( int i = 0; i < pendingRemovals.size(); i++) {
					comps.remove( pendingRemovals.get( i));
				}
				pendingRemovals.clear();
			}
	        // Each pass is followed by a yield and about 30 ms of sleep, so worker components are
	        // not stepped at a fixed rate.
	        Thread.yield();
						
			// Sleep this thread for a while
			try {
				sleep( 30, 0);
			} catch (InterruptedException e) {
				System.out.println( e);
			}
		}
	}
	
//  Components  --------------------------------------------------------

	void addComponent( ProcessorComponent comp) {
		
        // The sort runs after every add, so render-thread components are always in priority order.
        if(comp.isRunInRenderThread()) {
			synchronized( renderThreadComps) {
				renderThreadComps.add(comp);
				// Sort so that lower priority values run first
				Collections.sort(renderThreadComps, new PQsort());
			}
        } else {
			synchronized( comps) {
				comps.add( comp);
			}
        }
        
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).processorComponentAdded( comp);
        }
	}
	
	// Here it updated the pendingRemovals to that the manager knowns which component need to get deleted
	void removeComponent( ProcessorComponent comp, Entity previousOwner) {

		// Removal is queued, not immediate. It is taken out of the list at the end of the next
		// pass of the matching thread.
		if(comp.isRunInRenderThread()) {
			synchronized( renderThreadComps) {
				pendingRemovalsRenderThread.add(comp);
			}
		} else {
			synchronized( comps) {
				pendingRemovals.add(comp);
			}
		}
		
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).processorComponentRemoved( comp, previousOwner);
        }
	}

	/**
	 * Driven from the render thread. Each component is updated, then given renderUpdate if it is a
	 * RenderUpdatable, and pending removals are applied last.
	 */
	public void renderThreadUpdate(Object glHandle) {
		synchronized( renderThreadComps) {
			for(int i=0; i<renderThreadComps.size(); i++) {
				ProcessorComponent comp = renderThreadComps.get(i);
				if( pendingRemovalsRenderThread.contains( comp)) {
					continue;
				}
				comp.updateComponent();
                if(comp instanceof RendererManagerBase.RenderUpdatable) {
                    RendererManagerBase.RenderUpdatable rcu = (RendererManagerBase.RenderUpdatable)comp;
                    rcu.renderUpdate(glHandle);
                }
			}

			// Remove all components that need to be:
			for( int i = 0; i < pendingRemovalsRenderThread.size(); i++) {
				renderThreadComps.remove( pendingRemovalsRenderThread.get( i));
			}
			pendingRemovalsRenderThread.clear();
		}
	}
	
	public boolean isKillSwitch() {
		return killSwitch;
	}

	public void setKillSwitch(boolean killSwitch) {
		// Checked only at the top of the worker loop; components already being processed finish
		// first.
		this.killSwitch = killSwitch;
	}

    public interface ProcessorComponentManagerListener
    {
        void processorComponentAdded( ProcessorComponent comp);
        void processorComponentRemoved( ProcessorComponent comp, Entity previousOwner);
    }
    
    /**
     * Listeners are called after the lists are changed, outside the list locks.
     */
    private List<ProcessorComponentManagerListener> listeners = new ArrayList<ProcessorComponentManager.ProcessorComponentManagerListener>();
    
    public void addListener(ProcessorComponentManagerListener lis) {
        listeners.add(lis);
    }
    public void removeListener(ProcessorComponentManagerListener lis) {
        listeners.remove(lis);
    }
    public void removeAllListeners() {
        listeners.clear();
    }

}
