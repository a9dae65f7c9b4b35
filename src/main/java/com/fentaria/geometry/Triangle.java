package com.fentaria.geometry;

/**
 * A topology class storing three vertices and three edges associated with a triangle.
 * 
 */
public final class Triangle
{
	/** One of three vertices of the triangle. */
	public Vertex v1;

	/** One of three vertices of the triangle. */
	public Vertex v2;

	/** One of three vertices of the triangle. */
	public Vertex v3;

	/** One of three edges of the triangle. */
	public Edge e1;

	/** One of three edges of the triangle. */
	public Edge e2;

	/** One of three edges of the triangle. */
	public Edge e3;

	/** Marker that the triangle has been changed by a collapse. */
	public boolean mark = false;

	/**
	 * Constructs an empty triangle.
	 */
	public Triangle()
	{
		// Starts with placeholder vertices; the edges stay null until assigned.
		v1 = new Vertex();
		v2 = new Vertex();
		v3 = new Vertex();
	}

	/**
	 * Generates a specific string representing this object.
	 * 
	 * @return string showing the contents of this object
	 */
	public String toStringLong()
	{
		return "Triangle: v1: "+v1+" v2: "+v2+" v3: "+v3 + "\n"
			+"e1: "+e1 + "\n"
			+"e2: "+e2 + "\n"
			+"e3: "+e3 + "\n"
			+"mark "+mark;
	}

	/**
	 * Determines the number of degenerate vertices in this triangle.
	 * @return 0 if no degenerates, 1 if one degenerate, and 2 if all degenerates
	 */
	public int classify()
	{
		int type = 0;
		if(v1.coord.isEquivalent(v2.coord)) type++;
		if(v2.coord.isEquivalent(v3.coord)) type++;
		if(v3.coord.isEquivalent(v1.coord)) type++;
		// All three pairs equal means every vertex coincides; three counts are reported as 2, so 1
		// means exactly two vertices coincide.
		if(type == 3) type = 2;
		return type;
	}

	/**
	 * Removes this triangle from the triangle lists of its vertices and clears the vertex references.
	 */
	public void removeFromAllVertices()
	{
		if(mark) {}
		if(v1 != null) v1.triangles.remove(this);
		if(v2 != null) v2.triangles.remove(this);
		if(v3 != null) v3.triangles.remove(this);
		// The vertices are nulled after unlinking, so a second call does nothing and vertex
		// lookups then return null.
		v1 = null;
		v2 = null;
		v3 = null;
	}

	/**
	 * Removes this triangle from its edges and clears the edge references.
	 */
	public void removeFromAllEdges()
	{
		// Each edge clears only the side that holds this triangle; an edge that does not reference
		// it is unchanged.
		if(e1 != null) e1.clearTriangle(this);
		if(e2 != null) e2.clearTriangle(this);
		if(e3 != null) e3.clearTriangle(this);
		e1 = null;
		e2 = null;
		e3 = null;
	}

	/**
	 * Replaces a vertex defined for this triangle.
	 * 
	 * @param match vertex to be replaced
	 * @param replacement replacement vertex
	 * 
	 * @return true if the match has succeeded during replacement
	 */
	public boolean replaceVertex(Vertex match, Vertex replacement)
	{
		boolean success = false;
		if(v1 == match)
		{
			v1 = replacement;
		}
		else if(v2 == match)
		{
			v2 = replacement;
		}
		else if(v3 == match)
		{
			v3 = replacement;
		}

		// change vertex for associated edges
		if(e1!=null) e1.replaceVertex(match, replacement);
		if(e2!=null) e2.replaceVertex(match, replacement);
		if(e3!=null) e3.replaceVertex(match, replacement);
		success = true;
		return success;
	}

	/**
	 * Replaces an edge of this triangle with another edge.
	 * 
	 * @param match edge to be replaced
	 * @param replacement replacement edge
	 * 
	 * @return true if the edge was matched and replaced
	 */
	public boolean replaceEdge(Edge match, Edge replacement)
	{
		// Matches by identity and replaces only the first matching slot; on false the triangle is
		// unchanged.
		if(e1 == match)
		{
			e1 = replacement;
			return true;
		}
		else if(e2 == match)
		{
			e2 = replacement;
			return true;
		}
		else if(e3 == match)
		{
			e3 = replacement;
			return true;
		}
		return false;
	}

	/**
	 * Get an edge of the triangle adjacent to the input edge.
	 * @param edge input and output edge to search for adjacent edges on this triangle
	 * @return the edge adjacent to the seach edge (or null if non found)
	 */
	public Edge getAdjacentEdge(Edge edge)
	{
		// check edge1
		if(e1 != null && edge != e1 && (e1.v1 == edge.v1 || e1.v2 == edge.v1))
		{
			return e1;
		}

		// check edge2
		if(e2 != null && edge != e2 && (e2.v1 == edge.v1 || e2.v2 == edge.v1))
		{
			return e2;
		}

		// check edge3
		if(e3 != null && edge != e3 && (e3.v1 == edge.v1 || e3.v2 == edge.v1))
		{
			return e3;
		}

// Reached when no other edge touches edge.v1; the state is printed before null is returned.
System.out.println("getAdjacentEdge null edge "+edge);
System.out.println("getAdjacentEdge null e1   "+e1);
System.out.println("getAdjacentEdge null e2   "+e2);
System.out.println("getAdjacentEdge null e3   "+e3);

		return null;
	}

	/**
	 * Get an edge of the triangle opposite to the input edge.
	 * @param edge input and output edge to search for adjacent edges on this triangle
	 * @return the edge opposite the seach edge (or null if non found)
	 */
	public Edge getOppositeEdge(Edge edge)
	{
		// check edge1
		if(e1 != null && edge != e1 && e1.v1 != edge.v1 && e1.v2 != edge.v1)
		{
			return e1;
		}

		// check edge2
		if(e2 != null && edge != e2 && e2.v1 != edge.v1 && e2.v2 != edge.v1)
		{
			return e2;
		}

		// check edge3
		if(e3!=null && edge != e3 && e3.v1 != edge.v1 && e3.v2 != edge.v1)
		{
			return e3;
		}

		return null;
	}

	/**
	 * Get the vertex of the triangle opposite the input edge.
	 * @param edge input edge to seach for the opposite vertex
	 * @return the vertex opposite the edge (or null if the edge is not defined for this triangle)
	 */
	public Vertex getOppositeVertex(Edge edge)
	{
		// check edge1
		if(e1 == edge)
		{
			return v3;
		}

		// check edge2
		if(e2 == edge)
		{
			return v1;
		}

		// check edge3
		if(e3 == edge)
		{
			return v2;
		}

		return null;
	}

}
