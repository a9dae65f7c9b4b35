package com.fentaria.scene.particles;

import java.io.Serializable;

/**
 * 
 * Particle management system (implemented as a particle linked list and utilized
 * internally only). In addition singular particle list handles storage and
 * emission of particles via a stack based enumeration protocol. Particle lists
 * can therefore be considered pools of sorts and their indices manipulated by
 * the group reference.
 * 
 */
public final class ParticleList implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Pointer to the first particle in our list */
	protected Particle head=null;
	/** Integer representing number of particles in our list */
	protected int	   count=0;

	public Particle head()
	{
		return head;
	}

	/**
	 * Returns null when empty. The popped particle is detached from the rest of the list.
	 */
	public Particle pop()
	{
		if (head == null)
		{
			return null;
		}

		Particle out = head;
		head = head.next;
		out.next = null; // make sure we don't keep pointing to the particle list

		count--;
		return out;
	}

	public void push(Particle p)
	{
		// Insert the particle in our linked list
		p.next = head;
		head = p;

		count++;
	}

	/**
	 * prev must be p's predecessor; it is ignored when p is the head. Unlike pop, p.next is left
	 * unchanged.
	 */
	public void remove(Particle prev, Particle p)
	{
		if (p == head) // first one in the list
		{
			pop();
			return;
		}

		// Pull out of list
		prev.next = p.next;

		count--;
	}

	public boolean isEmpty()
	{
		if (head == null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The particles themselves keep their next links.
	 */
	public void empty()
	{
		head = null;
		count = 0;
	}

	/** How many particles are in this list? */
	public int getCount()
	{
		return count;
	}
}
