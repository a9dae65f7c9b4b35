package com.fentaria.geometry;

/**
 * A topology class storing two vertices and two triangles that share the edge.
 * 
 */
public final class Edge
{
	/** One of two vertices of the edge. */
	public Vertex v1;

	/** One of two vertices of the edge. */
	public Vertex v2;

	/** The left triangle associated with the edge. */
	public Triangle triLeft;

	/** The right triangle associated with the edge. */
	public Triangle triRight;

	/** Marker used for base mesh simplification to indicate when the edge has been modified. */
	public boolean mod = false;

	/**
	 * Constructs an empty edge.
	 */
	public Edge()
	{
		// A new edge starts with two distinct placeholder vertices, not nulls, so toString and the
		// vertex comparisons work before real vertices are assigned.
		v1 = new Vertex();
		v2 = new Vertex();
	}

	/**
	 * Replaces a triangle adjacent to this edge with null.
	 * 
	 * @param triIn triangle to be removed from this edge
	 */
	public boolean clearTriangle(Triangle triIn)
	{
		// Matches by identity and checks the left side first, so if both sides hold the same
		// triangle only triLeft is cleared; false means the triangle was not on this edge.
		if (triLeft == triIn)
		{
			triLeft = null;
			return true;
		}
		else if (triRight == triIn)
		{
			triRight = null;
			return true;
		}
		return false;
	}

	/**
	 * Drops references only; triangles and vertices that still point at this edge are not updated.
	 */
	public void clear()
	{
		v1 = null;
		v2 = null;
		triLeft = null;
		triRight = null;
	}

	/**
	 * Only the first matching slot is replaced, and false means neither vertex matched.
	 */
	public boolean replaceVertex(Vertex match, Vertex replacement)
	{
		if (v1 == match)
		{
			v1 = replacement;
			return true;
		}
		else if (v2 == match)
		{
			v2 = replacement;
			return true;
		}
		return false;
	}

	/**
	 * Merges the vertices of the edge at the mid point of the edge. This method is used for simplification of a base mesh and collapses the
	 * triangles on both sides of the edge.
	 */
	public void collapseToMidPoint()
	{
		// remove right triangle vertices from vertex triangle sets and perform collapse
		if (triRight != null)
		{
			// The adjacent edge shares this edge's v1 and the opposite edge does not, so after v2
			// merges into v1 the two coincide; the adjacent edge inherits the neighbour across the
			// opposite edge.
			Edge edgeAdjR = triRight.getAdjacentEdge(this);
			Edge edgeOppR = triRight.getOppositeEdge(this);
			Triangle triOppR = null;
			if (edgeOppR != null)
			{
				// triOppR stays null when the opposite edge is a boundary, and then the adjacent
				// edge becomes a boundary.
				if (edgeOppR.triLeft == triRight)
					triOppR = edgeOppR.triRight;
				else
					triOppR = edgeOppR.triLeft;
			}
			if (edgeAdjR != null)
			{
				if (edgeAdjR.triLeft == triRight)
					edgeAdjR.triLeft = triOppR;
				else
					edgeAdjR.triRight = triOppR;
				if (triOppR != null)
				{
					// Stitches the neighbour onto the surviving edge so no triangle still refers
					// to the discarded opposite edge.
					if (!triOppR.replaceEdge(edgeOppR, edgeAdjR))
						System.out.println("ERROR:triOpp.replaceEdge:: failed to match edge RIGHT");
				}
			}

			// remove from vertex lists
			triRight.removeFromAllVertices();
			triRight.mark = true;
			// This also nulls triRight on this edge, so the left block below only sees triLeft.
			triRight.removeFromAllEdges();
		}

		// remove left triangle vertices from vertex triangle sets and perform collapse
		if (triLeft != null)
		{
			Edge edgeAdjL = triLeft.getAdjacentEdge(this);
			Edge edgeOppL = triLeft.getOppositeEdge(this);
			Triangle triOppL = null;
			if (edgeOppL != null)
			{
				if (edgeOppL.triLeft == triLeft)
					triOppL = edgeOppL.triRight;
				else
					triOppL = edgeOppL.triLeft;
			}
			if (edgeAdjL != null)
			{
				if (edgeAdjL.triLeft == triLeft)
					edgeAdjL.triLeft = triOppL;
				else
					edgeAdjL.triRight = triOppL;
				if (triOppL != null)
				{
					if (!triOppL.replaceEdge(edgeOppL, edgeAdjL))
						System.out.println("ERROR:triOpp.replaceEdge:: failed to match edge LEFT");
				}
			}

			// remove from vertex lists
			triLeft.removeFromAllVertices();
			triLeft.mark = true;
			triLeft.removeFromAllEdges();
		}

		// merge v2 with v1 and reset coord to be the mid point
		v1.merge(v2);
		// Midpoint example: v1 at (0,0,0) and v2 at (2,4,0) both end at (1,2,0).
		v1.coord.add(v2.coord);
		v1.coord.scale(0.5f);
		v2.coord.set(v1.coord);

		mod = true;
	}

	/**
	 * Collapses the given triangle, using this edge as the primary edge. The adjacent edge takes over the
	 * opposite edge's connection and the triangle is removed from its vertices and marked.
	 * 
	 * @param tri triangle to collapse
	 */
	public void collapseTriangle(Triangle tri)
	{
		// get collapsed edges
		Edge edgeAdj = tri.getAdjacentEdge(this);
		// Precondition: the opposite edge and a triangle across it must exist, since edgeOpp and
		// triOpp are dereferenced without null checks.
		Edge edgeOpp = tri.getOppositeEdge(this);
		Triangle triOpp = null;
		if (edgeOpp.triLeft == tri)
			triOpp = edgeOpp.triRight;
		else
			triOpp = edgeOpp.triLeft;

		// remap edgeAdj connecting edgeOpp and replace edge1
		if (edgeAdj.triLeft == tri)
			edgeAdj.triLeft = triOpp;
		else
			edgeAdj.triRight = triOpp;

		// remap edgeOpp to edgeAdj
		triOpp.replaceEdge(edgeOpp, edgeAdj);

		// remove triangle from vertex lists
		tri.removeFromAllVertices();
		// Unlike collapseToMidPoint, the triangle stays linked to its edges.
		tri.mark = true;
	}

	@Override
	public String toString()
	{
		return "Edge: v1: " + v1 + " v2: " + v2 + " triL: " + triLeft + " triR:" + triRight + " mod: " + mod;
	}
}
