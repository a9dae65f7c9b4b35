package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/** 
  A vertex consist of a Vector3f coordinate and a list of all it's connected 
  triangles.
*/

public final class Vertex
{
  public Vector3f coord;

  public int index = -1;
  public ArrayList triangles = new ArrayList();

  public Vertex()
  {
  }

  /**
   * Asks each of vertIn's triangles to replace vertIn with this vertex, then takes over vertIn's
   * triangle list.
   */
  public void merge(Vertex vertIn)
  {
    for (int i = 0; i < vertIn.triangles.size(); i++)
    {
      Triangle tri = (Triangle)vertIn.triangles.get(i);
      if (!tri.replaceVertex(vertIn, this))
      {}
    }
    triangles.addAll(vertIn.triangles);
  }

  
}
