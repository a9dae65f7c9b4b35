/*
 * Welds triangles into a shared topology and separately compacts triangle vertices into an indexed
 * array. buildTopoogy replaces each triangle's vertices with the first stored vertex at an
 * equivalent position, adds the triangle to that vertex's list, then creates or reuses one edge
 * per side and records the triangle on it. Vertices and edges live in two maps that persist across
 * calls, so every triangle of one mesh must go through the same instance. compactAndIndexifyVec is
 * static and uses neither map.
 */
package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.HashMap;

public class VertexMap
{

    /**
     * Incremented on every makeConnectedEdge call, including reused edges, so it reaches three per
     * triangle rather than the number of distinct edges.
     */
    public int edgeCount = 0;
    public HashMap map = new HashMap();
    public HashMap eMap = new HashMap();

    public VertexMap()
    {
    }

    public Vertex get(Vertex vertex)
    {
        // A vertex at another position under the same hash moves the lookup on to the next key, so
        // only equivalent positions are welded.
        int key = vector3fHash(vertex.coord);
        Object obj = map.get(key);
        Vertex result = vertex;

        while (obj != null && !vertex.coord.isEquivalent(((Vertex) obj).coord))
        {
            obj = map.get(++key);
        }

        // Check for NULL
        if (obj != null)
        {
            result = (Vertex) obj;
        }
        else
        {
            // The key here is the first free slot after probing, so a later lookup of an
            // equivalent coord walks the same chain and lands on this vertex.
            map.put(key, vertex);
        }

        return (result);
    }

    public Edge get(Edge edge)
    {
        // Edges are found by hash alone, with no coordinate comparison; the reversed order is
        // tried next so a neighbour walking B to A reuses the edge stored as A to B, while only
        // the forward key is ever stored.
        Object obj = eMap.get(edgeHash(edge.v1.coord, edge.v2.coord));
        Edge result = edge;

        // Check for NULL
        if (obj != null)
        {
            result = (Edge) obj;
        }
        else
        {
            obj = eMap.get(edgeHash(edge.v2.coord, edge.v1.coord));
            if (obj != null)
            {
                result = (Edge) obj;
            }
            else
            {
                eMap.put(edgeHash(edge.v1.coord, edge.v2.coord), edge);
            }
        }

        return (result);
    }
    public static final int PRIME = 37;

    public static int edgeHash(Vector3f vec1, Vector3f vec2)
    {
        int seed = 137;

        // Each component uses a different shift and the seed is order-dependent, so swapping vec1
        // and vec2 gives a different key.
        seed = hash(seed, (Float.floatToIntBits(vec1.x) >> 8));
        seed = hash(seed, (Float.floatToIntBits(vec1.y) >> 7));
        seed = hash(seed, (Float.floatToIntBits(vec1.z) >> 6));
        seed = hash(seed, (Float.floatToIntBits(vec2.x) >> 8));
        seed = hash(seed, (Float.floatToIntBits(vec2.y) >> 7));
        seed = hash(seed, (Float.floatToIntBits(vec2.z) >> 6));

        return (seed);
    }

    public static int vector3fHash(Vector3f vec)
    {
        int seed = 137;

        // Shifting by 7 drops the lowest mantissa bits, so nearly equal floats can share a key;
        // get(Vertex) then settles it with isEquivalent.
        seed = hash(seed, (Float.floatToIntBits(vec.x) >> 7));
        seed = hash(seed, (Float.floatToIntBits(vec.y) >> 7));
        seed = hash(seed, (Float.floatToIntBits(vec.z) >> 7));

        return (seed);
    }

    public static int hash(int seed, int anInt)
    {
        return (seed * PRIME + anInt);
    }

    public void buildTopoogy(Triangle triangle)
    {
        // Vertices are welded before any edge is built because makeConnectedEdge stores the welded
        // vertices in each new Edge.
        triangle.v1 = get(triangle.v1);
        triangle.v1.triangles.add(triangle);

        triangle.v2 = get(triangle.v2);
        triangle.v2.triangles.add(triangle);

        triangle.v3 = get(triangle.v3);
        triangle.v3.triangles.add(triangle);

        triangle.e1 = makeConnectedEdge(triangle, triangle.v1, triangle.v2);
        triangle.e2 = makeConnectedEdge(triangle, triangle.v2, triangle.v3);
        triangle.e3 = makeConnectedEdge(triangle, triangle.v3, triangle.v1);
    }

    public Edge makeConnectedEdge(Triangle triangle, Vertex v1, Vertex v2)
    {
        Edge e = new Edge();
        e.v1 = v1;
        e.v2 = v2;

        e = get(e);
        // The first triangle on an edge takes triLeft and the second triRight; a third leaves the
        // edge unchanged and only prints an error.
        if (e.triLeft == null)
        {
            e.triLeft = triangle;
        }
        else if (e.triRight == null)
        {
            e.triRight = triangle;
        }
        else
        {
            System.out.println("ERROR: Edge faces filled!");
        }
        edgeCount++;
        return e;
    }

    /**
     * Method to build an index list from a set of triangles.
     * Compacts vertex usage.
     **/
    public static Vector3f[] compactAndIndexifyVec(Triangle[] triangle, short[] faceIndices)
    {
        short count = 0;
        boolean found = false;
        // Sized for the worst case of three distinct vertices per triangle; faceIndices needs at
        // least triangle.length*3 entries, and a null triangle leaves its three slots untouched.
        Vector3f[] vertsBuffer = new Vector3f[triangle.length * 3];

        for (int i = 0; i < vertsBuffer.length; i++)
        {
            vertsBuffer[i] = new Vector3f();
        }

        for (int i = 0; i < triangle.length; i++)
        {
            if (triangle[i] != null)
            {
                found = false;
                // Linear search over the vertices kept so far. For two triangles sharing a side,
                // the first gets indices 0,1,2, the second reuses two of them and adds 3, giving
                // four compact vertices.
                for (short j = 0; j < count; j++)
                {
                    if (triangle[i].v1.coord.isEquivalent(vertsBuffer[j]))
                    {
                        faceIndices[i * 3] = j;
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    vertsBuffer[count].set(triangle[i].v1.coord);
                    faceIndices[i * 3] = count;
                    count++;
                }
                found = false;
                for (short j = 0; j < count; j++)
                {
                    if (triangle[i].v2.coord.isEquivalent(vertsBuffer[j]))
                    {
                        faceIndices[i * 3 + 1] = j;
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    vertsBuffer[count].set(triangle[i].v2.coord);
                    faceIndices[i * 3 + 1] = count;
                    count++;
                }

                found = false;
                for (short j = 0; j < count; j++)
                {
                    if (triangle[i].v3.coord.isEquivalent(vertsBuffer[j]))
                    {
                        faceIndices[i * 3 + 2] = j;
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    vertsBuffer[count].set(triangle[i].v3.coord);
                    faceIndices[i * 3 + 2] = count;
                    count++;
                }
            }
        }
        // Copies only the count vertices actually used, dropping the unused tail of the buffer.
        Vector3f[] vertsCompact = new Vector3f[count];

        for (short j = 0; j < count; j++)
        {
            vertsCompact[j] = new Vector3f();
            vertsCompact[j].set(vertsBuffer[j]);
        }
        return vertsCompact;
    }
}
