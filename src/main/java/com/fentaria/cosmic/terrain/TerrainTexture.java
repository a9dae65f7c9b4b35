/*
 * Renders a terrain patch into a BGR byte image of textureWidth × textureHeight texels.
 * makeTexture walks the texels row by row and maps each one to a point on the terrain plane. It
 * looks up the collision triangle under that point and interpolates the triangle's vertex normals
 * to get the shading. It then picks a base color, either straight from a height color table or by
 * blending the getColor results for the four surrounding blob cells. getColor combines the height
 * table with a normal-based color, the blend helpers and random darkening noise, and uses the
 * instance's colorScratch buffer, so two calls on one instance running at the same time share that
 * buffer.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.collision.CollisionUtil;
import com.fentaria.jist3d.render.Light;
import com.fentaria.jist3d.render.VectorMatrixUtils;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

public final class TerrainTexture {
    
    final static boolean     debugColors = false;
    /**
     * Fraction of maxHeight above which terrain counts as snow; both makeTexture and getColor
     * multiply it by maxHeight, e.g. 0.8 with maxHeight 100 puts the snow line at 80.
     */
    float                    snowCap;
    /**
     * Lowest shading factor: the lit shading is remapped into the range ambient to 1, and the
     * shadow pass never lets it fall below this value.
     */
    float                    ambient;
    /**
     * Rain-shadow value above which a blob corner is recolored as bush (blob type 6), provided the
     * texel height is at least 0.9 × waterLine.
     */
    float                    moisureWeight;
    
    /**
     * Scratch buffer that getColor fills with the normal-based color before blending it into its
     * output; it belongs to the instance, not to a call.
     */
    final float[] colorScratch = new float[3];
    final float[] colorScratch2 = new float[3];
    
    // Half of Integer.MAX_VALUE, used as the random noise threshold.
    final static int halfInt = Integer.MAX_VALUE / 2;

    /**
     * Make a texture for this polar patch.
     * 
     * @param surfaceRadius The surface radius (in game).
     * @param polarRadius The polar radius (in game).
     * @param textureWidth The pixel width of the output image.
     * @param textureHeight The pixel height of the output image.
     * @param terrain The terrain object.
     * @param rainShadow The rain shadow (moisture) height field.
     * @param useCoords Triangle coords array.
     * @param useNormals Triangle normals array.
     * @param waterLine The waterline for this world (terrain).
     * @param maxHeight The maxHeight for this world (terrain).
     * @param light The Light, or null for a default light.
     * @param randomIn The random generator, or null to create one.
     */
    public ByteImage makeTexture(float surfaceRadius, float polarRadius, int textureWidth, int textureHeight, final Terrain terrain, final HeightField rainShadow,
                                        final float[] useCoords, final float[] useNormals, 
                                        float waterLine, float maxHeight, final Light light, final FastRandom randomIn) {
        // With no light given, a fresh Light is pointed along (-1, 1, 0), which becomes roughly
        // (-0.707, 0.707, 0) after normalizing.
        final Light useLight = light == null ? new Light() : light;
        
        if (light == null) {
            useLight.lightVector[0] = -1;
            useLight.lightVector[1] = 1;
            useLight.lightVector[2] = 0;
            useLight.lightVector[3] = 0;
        }
        // A unit light vector keeps the dot product with the unit normal below within -1 to 1.
        VectorMatrixUtils.normalize3f(useLight.lightVector);

        final FastRandom useRandom = randomIn != null ? randomIn : new FastRandom();
        
        // Absolute snow height, e.g. maxHeight 100 and snowCap 0.8 give 80; the color table below
        // places its snow step at this height.
        final float snowCap_ = maxHeight * snowCap;
        
        // Allocate the image.
        byte[] colorData = new byte[textureWidth * textureHeight * 3];
        // Write position in colorData, advanced by 3 per texel in row-major order, so texel (x, y)
        // starts at (y * textureWidth + x) * 3.
        int dataIndex = 0;
        
        int texelX, texelY;
        
        Vector3f normal0 = new Vector3f();
        Vector3f normal1 = new Vector3f();
        Vector3f normal2 = new Vector3f();
        
        Vector2f coord0 = new Vector2f();
        Vector2f coord1 = new Vector2f();
        Vector2f coord2 = new Vector2f();
        Vector2f edge1 = new Vector2f();
        Vector2f edge2 = new Vector2f();

        Vector2f baryCoord = new Vector2f();
        Vector3f normalPoint = new Vector3f();
        
        // Triangle whose coordinates, normals and edges were last loaded; neighbouring texels
        // often fall in the same triangle, so the vertex data is reread only when the triangle
        // changes.
        TerrainCollisionTriangle lastTriangle = null;
        
        int colors[] = new int[3];
        float color_f[] = new float[3];
        float color1[] = new float[3];
        float color2[] = new float[3];
        float color3[] = new float[3];
        float color4[] = new float[3];
        
        // Define the colortables.
        ColorTable[] colorTables = new ColorTable[5];
        colorTables[0] = new ColorTable();
        colorTables[1] = new ColorTable();
        colorTables[2] = new ColorTable();
        colorTables[3] = new ColorTable();
        colorTables[4] = new ColorTable();
        
        // Water and land colors by height.
        colorTables[0].colors.add(new ColorTable.HeightColor(0, 0.1f, 0.1f, 0.5f));
        // Table 0 maps absolute height to color: dark blue from 0 to 0.1 × waterLine, lighter blue
        // by 0.7 × waterLine, sand at the waterline, white from 1.25 × waterLine, then a ramp to
        // (1, 0.3, 0.5) at the snow height.
        colorTables[0].colors.add(new ColorTable.HeightColor(0.1f*waterLine, 0.1f, 0.1f, 0.5f));
        colorTables[0].colors.add(new ColorTable.HeightColor(0.7f*waterLine, 0.4f, 0.6f, 1f));
        colorTables[0].colors.add(new ColorTable.HeightColor(waterLine, 1f, 1f, 0.6f));
        colorTables[0].colors.add(new ColorTable.HeightColor(waterLine*1.25f, 1f, 1f, 1f));
        colorTables[0].colors.add(new ColorTable.HeightColor(waterLine*1.5f, 1f, 1f, 1f));
        // Two entries share the snow height, so the color jumps from (1, 0.3, 0.5) to white there
        // instead of blending.
        colorTables[0].colors.add(new ColorTable.HeightColor(snowCap_, 1f, 0.3f, 0.5f));
        // Snow cap and above = white.
        colorTables[0].colors.add(new ColorTable.HeightColor(snowCap_, 1f, 1f, 1f));
        colorTables[0].colors.add(new ColorTable.HeightColor(maxHeight, 1f, 1f, 1f));
        
        // Same config for all the tables, for now.
        colorTables[1] = colorTables[0];
        // Tables 1 to 3 are the same object as table 0, so the bake loop below bakes that one
        // table four times; the code here reads only tables 0 and 4.
        colorTables[2] = colorTables[0];
        colorTables[3] = colorTables[0];
        
        // Table 4 is the bush palette that getColor uses for blob type 6: dark blue at 0, pale
        // yellow at the waterline, ochre midway to maxHeight and light yellow at the top.
        colorTables[4].colors.add(new ColorTable.HeightColor(0, 0.1f, 0.1f, 0.5f));
        colorTables[4].colors.add(new ColorTable.HeightColor(waterLine, 1f, 0.9607843137254902f, 0.5372549019607843f));
        colorTables[4].colors.add(new ColorTable.HeightColor((waterLine + maxHeight) / 2.0f, 0.803921568627451f, 0.6823529411764706f, 0.2f));
        colorTables[4].colors.add(new ColorTable.HeightColor(maxHeight, 1f, 1f, 0.8f));
        
        // Bake the color tables.
        for (int i = 0; i < colorTables.length; i++) {
            // Each table is baked once here, before any lookup in the texel loop.
            colorTables[i].bakeTable();
        }
       
        
        final CollisionTerrain useTerrain = terrain.getCollisionTerrain();
        
        // Texel / polar blob look up vectors.
        Vector2i texel00 = new Vector2i();
        
        Vector2f texelUV = new Vector2f();
        
        Vector2f point2 = new Vector2f();
        
        float heightPrevious = 0;
        
        // Amount by which the remembered shadow height drops after every texel; e.g. surfaceRadius
        // 4000 and maxHeight 100 give 4000 / 100 / 40 = 1 height unit per texel.
        float shadowNerf = surfaceRadius / maxHeight / 40.f;
        
        // blendCount counts consecutive lit texels and blendHeadCount consecutive shadowed ones.
        // Like heightPrevious, they are never reset per row, so they carry over from the end of
        // one row to the start of the next, and texels with no triangle leave them unchanged.
        int blendCount = 0;
        int blendHeadCount = 0;
        
        // Scales a texel index to a fraction of about 0 to 1, using a divisor slightly larger than
        // the texture size. E.g. width 512 and surfaceRadius 1000 give 1 / 512.256, so after the
        // centering and scaling below texel 0 maps to -500 and texel 511 to about 497.5.
        float xCompress = 1.f / (textureWidth + (textureWidth/surfaceRadius * 0.5f));
        float yCompress = 1.f / (textureHeight + (textureHeight/polarRadius * 0.5f));
        
        // Processes texels.
        for (texelY = 0; texelY < textureHeight; texelY++) {
            for (texelX = 0; texelX < textureWidth; texelX++) {

                // Centered on zero: x runs from -surfaceRadius/2 up to just short of
                // +surfaceRadius/2.
                float xExpanded = texelX * xCompress;
                xExpanded -= 0.5f;
                xExpanded *= surfaceRadius;

                // Same mapping for y, against polarRadius.
                float yExpanded = texelY * yCompress;
                yExpanded -= 0.5f;
                yExpanded *= polarRadius;
                
                // Find the triangle that is in this texel.
                TerrainCollisionTriangle collisionTriangle = useTerrain.getCollisionTriangle(xExpanded, yExpanded);
                // A null triangle means the point lies outside the collision terrain; that texel
                // gets the height-0 table color in the else branch.
                if (collisionTriangle != null) {
                    
                    point2.x = xExpanded;
                    point2.y = yExpanded;
                    // Converts the point into the blob-grid cell texel00 and the in-cell position
                    // texelUV; both feed the four-corner blob lookup and the bilinear weights
                    // below.
                    TerrainFactory.convertToBlob(useTerrain.surface.length, useTerrain.surface[0].length, 
                                                surfaceRadius, polarRadius, 
                                                point2.x, point2.y, 
                                                texel00, texelUV);
                    
                    // Shading.
                    float color_normal_dot = ambient;
                    
                    // Lookup the normals -- only for changed triangles.
                    if (collisionTriangle != lastTriangle) {
                        // Each offset indexes the x component of a vertex in useCoords and
                        // useNormals; +1 and +2 address its y and z.
                        int vertIndex0 = collisionTriangle.vertexArrayOffset0;
                        int vertIndex0_y = collisionTriangle.vertexArrayOffset0 + 1;
                        int vertIndex0_z = collisionTriangle.vertexArrayOffset0 + 2;
                        int vertIndex1 = collisionTriangle.vertexArrayOffset1;
                        int vertIndex1_y = collisionTriangle.vertexArrayOffset1 + 1;
                        int vertIndex1_z = collisionTriangle.vertexArrayOffset1 + 2;
                        int vertIndex2 = collisionTriangle.vertexArrayOffset2;
                        int vertIndex2_y = collisionTriangle.vertexArrayOffset2 + 1;
                        int vertIndex2_z = collisionTriangle.vertexArrayOffset2 + 2;

                        // Triangles are projected onto the x/z plane (the y component is skipped),
                        // matching the 2D point passed to the barycentric lookup.
                        coord0.x = useCoords[vertIndex0];
                        coord0.y = useCoords[vertIndex0_z];
                        
                        coord1.x = useCoords[vertIndex1];
                        coord1.y = useCoords[vertIndex1_z];

                        coord2.x = useCoords[vertIndex2];
                        coord2.y = useCoords[vertIndex2_z];

                        normal0.x = useNormals[vertIndex0];
                        normal0.y = useNormals[vertIndex0_y];
                        normal0.z = useNormals[vertIndex0_z];

                        normal1.x = useNormals[vertIndex1];
                        normal1.y = useNormals[vertIndex1_y];
                        normal1.z = useNormals[vertIndex1_z];

                        normal2.x = useNormals[vertIndex2];
                        normal2.y = useNormals[vertIndex2_y];
                        normal2.z = useNormals[vertIndex2_z];
                        
                        // edge1 and edge2 run from vertex 0 to vertices 1 and 2; they depend only
                        // on the triangle, so they are cached with the rest.
                        edge1.set(coord1);
                        edge1.sub(coord0);
                        edge2.set(coord2);
                        edge2.sub(coord0);
                    }
                    
                    // Runs for every texel, since the point moves even when the triangle repeats;
                    // baryCoord.x weights vertex 1 and baryCoord.y weights vertex 2.
                    CollisionUtil.getBarycentricCoordsFromEdges(coord0, edge1, edge2, point2, baryCoord);
                    
                    // Compute the 'barycentric' normal.
                    float baryZ = 1f - (baryCoord.x + baryCoord.y);
                    // Vertex 0 takes the remaining weight 1 - x - y; the result is renormalized
                    // because a weighted blend of unit normals is generally shorter than unit
                    // length.
                    normalPoint.x = (normal0.x * baryZ) + (normal1.x * baryCoord.x) + (normal2.x * baryCoord.y);
                    normalPoint.y = (normal0.y * baryZ) + (normal1.y * baryCoord.x) + (normal2.y * baryCoord.y);
                    normalPoint.z = (normal0.z * baryZ) + (normal1.z * baryCoord.x) + (normal2.z * baryCoord.y);
                    normalPoint.normalize();
                    
                    // The shading is the dot product of the normal and the light vector.
                    color_normal_dot = normalPoint.x * useLight.lightVector[0] + normalPoint.y * useLight.lightVector[1] + normalPoint.z * useLight.lightVector[2];

                    // Convert to range ambient -- 1.
                    color_normal_dot = color_normal_dot * (1.f - ambient) + ambient;
                    
                    // Clip shading values.
                    color_normal_dot = color_normal_dot < 0 ? 0 : color_normal_dot;
                    
                    // Set the last triangle.
                    lastTriangle = collisionTriangle;

                    // Shadow: track a running maximum height that drops slowly along the row,
                    // and blend the shading towards ambient on the first few texels of each run.
                    float heightPoint = useTerrain.getHeight(point2.x, point2.y);
                    
                    // Shadow pass: a texel higher than the decaying remembered height is lit and
                    // becomes the new maximum, and a lit run fades in over two texels, at 1/3 and
                    // then 2/3 of the way from ambient to full shading. With ambient 0.2 and
                    // shading 0.8, the first lit texel gets 0.4, the second 0.6 and the third 0.8.
                    if (heightPoint > heightPrevious) {
                        blendHeadCount = 0;
                        heightPrevious = heightPoint;
                        
                        if (blendCount == 0) {
                            color_normal_dot = ambient + (color_normal_dot - ambient) * 0.3333f;
                        } else if (blendCount == 1) {
                            color_normal_dot = ambient + (color_normal_dot - ambient) * 0.6666f;
                        }
                        color_normal_dot = color_normal_dot < ambient ? ambient : color_normal_dot;
                        blendCount++;

                    } else {
                        // A texel below the remembered height is in shadow: the first keeps 2/3 of
                        // its light above ambient, the second 1/3, and from the third on it is
                        // plain ambient, e.g. 0.6, 0.4, 0.2 with the numbers above.
                        blendCount = 0;
                        if (blendHeadCount == 0) {
                            color_normal_dot = ambient + (color_normal_dot - ambient) * 0.6666f;
                        } else if (blendHeadCount == 1) {
                            color_normal_dot = ambient + (color_normal_dot - ambient) * 0.3333f;
                        }
                        else {
                            color_normal_dot = ambient;
                        }
                        color_normal_dot = color_normal_dot < ambient ? ambient : color_normal_dot;
                        blendHeadCount++;
                    }
                    
                    // Clamping at zero keeps negative heights from dragging the remembered height
                    // down; after the decrement that follows, it is at most shadowNerf below zero.
                    if (heightPrevious < 0) {
                        heightPrevious = 0;
                    }
                    // We gradually peter out.
                    heightPrevious -= shadowNerf;
                    
                    // Water texels get 5% more light, capped at 1.
                    if (heightPoint <= waterLine) {
                        // All water is lighter than normal.
                        color_normal_dot *= 1.05f;
                        color_normal_dot = color_normal_dot > 1f ? 1f : color_normal_dot;
                    }
                    
                    if (heightPoint <= waterLine * 0.5) {
                        // Fade the shading out towards deep water.
                        float effect = heightPoint / (waterLine * 0.5f);
                        // Linear fade toward full brightness: effect is 1 at half the waterline
                        // and 0 at height 0, so shading 0.6 at a quarter of the waterline (effect
                        // 0.5) becomes 0.8.
                        color_normal_dot = 1 + ((color_normal_dot - 1) * effect);
                    }
                    
                    // Map borders get the plain height color.
                    if (texelX <  ( 1 *  (textureWidth / useTerrain.surface.length)) ||
                        texelY <  ( 1 * (textureHeight / useTerrain.surface[0].length)) ||
                        texelX > textureWidth - (( 1 *  (textureWidth / useTerrain.surface.length))) ||
                        texelY > textureHeight - (( 1 * (textureHeight / useTerrain.surface[0].length)))) {
                        
                        // The border band is one blob cell wide, computed with integer division:
                        // e.g. width 512 over 64 cells gives 8, so texelX below 8 or above 504
                        // takes table 0 directly, with no shading and no blob blend.
                        colorTables[0].getInterpolatedColor(heightPoint, color_f);

                    } else {

                        // Most land.
                        if (heightPoint < maxHeight) {

                            // Lookup the blob types of the four surrounding blob corners.
                            // If above the moisture weight, set as bush.
                            int offset00 = rainShadow.computeOffset(texel00.x, texel00.y);
                            // Corner 0 is read by direct array offset, while corners 1 to 3 at x+1
                            // and/or y+1 use the accessor methods, so both grids must extend one
                            // cell past texel00.
                            int blobType0 = terrain.getBlobMap().data[offset00];
                            float temperature = rainShadow.heights[offset00];
                            // Bush override: a wet corner (rain-shadow value over moisureWeight)
                            // becomes blob type 6, which getColor paints from table 4. The same
                            // test is repeated for each corner, and every test uses this texel's
                            // height, not the corner's.
                            if (temperature > moisureWeight && heightPoint >= waterLine*0.9f) {
                                blobType0 = 6;
                            }
                            
                            int blobType1 = terrain.getBlobMap().get(texel00.x + 1, texel00.y);
                            temperature = rainShadow.getUnSafe(texel00.x + 1, texel00.y);
                            if (temperature > moisureWeight && heightPoint >= waterLine*0.9f) {
                                blobType1 = 6;
                            }
                            int blobType2 = terrain.getBlobMap().get(texel00.x, texel00.y + 1);
                            temperature = rainShadow.getUnSafe(texel00.x, texel00.y + 1);
                            if (temperature > moisureWeight && heightPoint >= waterLine*0.9f) {
                                blobType2 = 6;
                            }
                            int blobType3 = terrain.getBlobMap().get(texel00.x + 1, texel00.y + 1);
                            temperature = rainShadow.getUnSafe(texel00.x + 1, texel00.y + 1);
                            if (temperature > moisureWeight && heightPoint >= waterLine*0.9f) {
                                blobType3 = 6;
                            }
                            
                            // Get the colors at the offset texel.
                            color2[0] = color1[0];
                            // color1 still holds the previous texel's corner-0 color at this
                            // point; getColor begins each call by writing the height-table color
                            // into its output.
                            color2[1] = color1[1];
                            color2[2] = color1[2];

                            color3[0] = color1[0];
                            color3[1] = color1[1];
                            color3[2] = color1[2];
 
                            color4[0] = color1[0];
                            color4[1] = color1[1];
                            color4[2] = color1[2];

                            // One getColor call per corner; each call draws its own random
                            // numbers, so the noise differs between the corners of the same texel.
                            getColor(terrain, colorTables, waterLine, maxHeight, heightPoint, normalPoint, useRandom, blobType0, color1);
                            getColor(terrain, colorTables, waterLine, maxHeight, heightPoint, normalPoint, useRandom, blobType1, color2);
                            getColor(terrain, colorTables, waterLine, maxHeight, heightPoint, normalPoint, useRandom, blobType2, color3);
                            getColor(terrain, colorTables, waterLine, maxHeight, heightPoint, normalPoint, useRandom, blobType3, color4);

                            // Bilinear weights.
                            float w = (1 - texelUV.x) * (1 - texelUV.y);
                            // Bilinear weights that sum to 1; e.g. texelUV (0.25, 0.5) gives w
                            // 0.375, x 0.125, y 0.375 and z 0.125 for corners 0 to 3.
                            float x = (texelUV.x) * (1 - texelUV.y);
                            float y = (1 - texelUV.x) * (texelUV.y);
                            float z = (texelUV.x) * (texelUV.y);

                            // Nearest neighbour: take the largest randomly scaled weight.
                            if (useRandom.nextFloat() > 1f) {
                                w *= useRandom.nextFloat();
                                x *= useRandom.nextFloat();
                                y *= useRandom.nextFloat();
                                z *= useRandom.nextFloat();

                                // Keeps the color of the largest scaled weight found so far,
                                // comparing w with x, then the winner with y, then with z; ties go
                                // to the later corner.
                                if (w > x) {
                                    color_f[0] = color1[0]; color_f[1] = color1[1]; color_f[2] = color1[2];
                                } else {
                                    w = x;
                                    color_f[0] = color2[0]; color_f[1] = color2[1]; color_f[2] = color2[2];
                                }
                                if (!(w > y)) {
                                    w = y;
                                    color_f[0] = color3[0]; color_f[1] = color3[1]; color_f[2] = color3[2];
                                }
                                if (!(w > z)) {
                                    color_f[0] = color4[0]; color_f[1] = color4[1]; color_f[2] = color4[2];
                                }

                            } else {
                                // Linear blend
                                for (int k = 0; k < 3; k++) {
                                    // Weighted sum of the four corner colors.
                                    color_f[k] = ((color1[k])* w);
                                    color_f[k] += (color2[k])* x;
                                    color_f[k] += (color3[k])* y;
                                    color_f[k] += (color4[k])* z;
                                }
                            }

                            // Apply the color_normal_dot.
                            for (int i = 0; i < 3; i++) {
                                color_f[i] *= color_normal_dot;
                            }
                        }
                        
                    }

                    // Clip values.
                    color_f[0] = color_f[0] > 1 ? 1 : color_f[0];
                    color_f[1] = color_f[1] > 1 ? 1 : color_f[1];
                    color_f[2] = color_f[2] > 1 ? 1 : color_f[2];
                    // Clamping to 0 to 1 keeps the 255 scaling below within one byte.
                    color_f[0] = color_f[0] < 0 ? 0 : color_f[0];
                    color_f[1] = color_f[1] < 0 ? 0 : color_f[1];
                    color_f[2] = color_f[2] < 0 ? 0 : color_f[2];

                } else {
                    // Outside the terrain: fill with the deep water color.
                    colorTables[0].getInterpolatedColor(0, color_f);

                }
                
                // Output colors.
                colors[0] = (int)(255 * color_f[0]);
                // The cast truncates, so 1.0 gives 255 and 0.999 gives 254.
                colors[1] = (int)(255 * color_f[1]);
                colors[2] = (int)(255 * color_f[2]);
                
                // Finally, flip from RGB to BGR.
                colorData[dataIndex] = (byte)(0xff & colors[2]);
                colorData[dataIndex+1] = (byte)(0xff & colors[1]);
                colorData[dataIndex+2] = (byte)(0xff & colors[0]);
                    
                // Increment the data index.
                dataIndex +=3;
                
            }
        }
        
        // The image receives colorData as built, with three bytes per texel.
        return new ByteImage(colorData, textureWidth, textureHeight);
    }

    
    /**
     * Writes the base color for one blob corner into color. It starts from the table 0 color at
     * heightPoint and reshapes it by blob type: types 1, 3, 5 and -1 blend toward the normal color
     * and add noise, 0 and 2 lighten or tint by height band, and 4 tints toward the normal color.
     * Type 6 takes table 4, and any other type keeps the table color unchanged.
     */
    public void getColor(Terrain terrain, 
                         ColorTable[] colorTables,
                         float waterLine, float maxHeight, 
                         float heightPoint, Vector3f normalPoint,
                         FastRandom useRandom,
                         int blobType,
                         float[] color) {
        // Every path starts from this table color; the branches that pass color itself as the
        // output of getTerrainColorFromNormal replace it fully.
        colorTables[0].getInterpolatedColor(heightPoint, color);

        switch (blobType) {
            case 1:
            case 3:
            case 5:
            case -1:

                // Below 5% of the waterline, the deep-water table color is left as is.
                if (heightPoint < waterLine*0.05) {
                    // Keep the table colors.
                }
                // Main interpolation.
                else if (heightPoint < waterLine*1.25f) {
                    // factor is 0 at the waterline, 1 at 1.25 × waterLine and negative below the
                    // waterline. E.g. a height of 1.1 × waterLine gives 0.4, while 0.5 × waterLine
                    // gives -2, which extrapolates past the (0.5, 0.6, 0.5) tint.
                    float factor = (heightPoint - waterLine) / ((waterLine*1.25f) - waterLine);

                    float r_ = 0.5f;
                    float g_ = 0.6f;
                    float b_ = 0.5f;
                    
                    // Interpolate color.
                    getTerrainColorFromNormal(normalPoint, colorScratch);
                    // The table color is multiplied by a tint that moves from (0.5, 0.6, 0.5)
                    // toward the normal color as factor grows.
                    interpolateColorMult(color, r_, g_, b_, colorScratch, factor);
                } else {
                    // Pure rock color from the normal.
                    getTerrainColorFromNormal(normalPoint, color);
                }

                // Hilly/noisy.
                colorRandomNoiseDarken(0.8f, color, useRandom, halfInt);

                // Above the snow line, the white table color is restored and only lightly
                // darkened, replacing the color computed above.
                if (heightPoint > snowCap*maxHeight) {
                    colorTables[0].getInterpolatedColor(heightPoint, color);

                    // Darken
                    colorRandomNoiseDarken(0.9f, color, useRandom, halfInt);
                }

                break;
            case 0:
            case 2:

                if (heightPoint < waterLine*0.05) {
                    // Keep the table colors.
                }
                else if (heightPoint < waterLine) {
                    // 0 to 1, from 0.1 waterline to the waterline.
                    float factor = (heightPoint - (waterLine * 0.1f)) / (waterLine - (waterLine*0.1f));

                    // Keep the same colors, but randomly lighten some.
                    float greenRandom = useRandom.nextFloat() > 0.75 ? (useRandom.nextFloat() * 0.7f) * factor: 0f;
                    // greenRandom is nonzero only when the first draw exceeds 0.75, and then all
                    // three channels rise by the same amount, e.g. factor 0.5 and a second draw of
                    // 0.4 add 0.14. Near 0.05 × waterLine, factor is slightly negative (about
                    // -0.056), so the change there can darken.
                    color[0] += greenRandom;
                    color[1] += greenRandom;
                    color[2] += greenRandom;
                }
                else if (heightPoint < waterLine * 1.25f) {

                    float r_ = 1f;
                    float g_ = 1f;
                    float b_ = 1f;

                    // Multiplies by a tint that moves from white (no change at the waterline)
                    // toward the normal color at 1.25 × waterLine.
                    float factor = (heightPoint - waterLine) / (1.25f*waterLine - waterLine);
                    getTerrainColorFromNormal(normalPoint, colorScratch);
                    interpolateColorMult(color, r_, g_, b_, colorScratch, factor);
                } else if (heightPoint > snowCap*maxHeight) {
                    // Darken
                    colorRandomNoiseDarken(0.9f, color, useRandom, halfInt);
                } else {
                    // Land between 1.25 × waterLine and the snow line takes the normal color
                    // outright, followed by the stronger 0.8 noise.
                    getTerrainColorFromNormal(normalPoint, color);

                    // Hilly/noisy.
                    colorRandomNoiseDarken(0.8f, color, useRandom, halfInt);
                }

                break;
            case 4:

                // This branch has no lower bound, so underwater corners also get the (0.5, 0.6,
                // 0.2) tint; at those heights factor is below 0, e.g. -2 at half the waterline.
                if (heightPoint < waterLine * 1.25f) {

                    float r_ = 0.5f;
                    float g_ = 0.6f;
                    float b_ = 0.2f;

                    float factor = (heightPoint - waterLine) / (1.25f*waterLine - waterLine);
                    getTerrainColorFromNormal(normalPoint, colorScratch);
                    interpolateColorMult(color, r_, g_, b_, colorScratch, factor);
                } else {
                    getTerrainColorFromNormal(normalPoint, color);
                }

                // Hilly/noisy ontop.
                colorRandomNoiseDarken(0.8f, color, useRandom, halfInt);

                break;
            default:
                if (blobType == -1) {
                    if (heightPoint < waterLine*1.25f) {
                        float factor = (heightPoint - waterLine) / (1.25f*waterLine - waterLine);

                        getTerrainColorFromNormal(normalPoint, colorScratch);

                        // Interpolate color.
                        interpolateColor(color, color, colorScratch, factor);
                    } else {
                        // Pure rock color from the normal.
                        getTerrainColorFromNormal(normalPoint, color);
                    }

                    colorRandomNoiseDarken(0.8f, color, useRandom, halfInt);

                    if (heightPoint > snowCap*maxHeight) {
                        colorTables[0].getInterpolatedColor(heightPoint, color);

                        // Darken
                        colorRandomNoiseDarken(0.9f, color, useRandom, halfInt);
                    }
                } else if (blobType == 6) {
                    
                    // Bushes for normal land.
                    colorTables[4].getInterpolatedColor(heightPoint, color);
                    // No normal-based color is mixed in here, so bushes vary only by height, noise
                    // and makeTexture's lighting.
                    colorRandomNoiseDarken(0.8f, color, useRandom, halfInt);
                    
                }
                
                break;
        }
    }
    
    public static void scale3(float[] color, float scale) {
        color[0] *= scale;
        color[1] *= scale;
        color[2] *= scale;
    }
    
    /**
     * Multiplies colorIn in place by a per-channel factor interpolated from (r, g, b) at blend 0
     * to otherColor at blend 1; e.g. r 0.5, an otherColor red of 0.9 and blend 0.5 scale red by
     * 0.7.
     */
    public static void interpolateColorMult(float[] colorIn, float r, float g, float b, float[] otherColor, float blend) {
        colorIn[0] *= r + (otherColor[0] - r) * blend;
        colorIn[1] *= g + (otherColor[1] - g) * blend;
        colorIn[2] *= b + (otherColor[2] - b) * blend;

    }

    /**
     * Linear interpolation from colorIn at blend 0 to otherColor at blend 1; colorOut may be the
     * same array as colorIn, because each channel is read before it is written.
     */
    public static void interpolateColor(float[] colorOut, float[] colorIn, float[] otherColor, float blend) {
        colorOut[0] = colorIn[0] + (otherColor[0] - colorIn[0]) * blend;
        colorOut[1] = colorIn[1] + (otherColor[1] - colorIn[1]) * blend;
        colorOut[2] = colorIn[2] + (otherColor[2] - colorIn[2]) * blend;
    }

    /**
     * Only the normal's y component matters: a flat normal (y 1) gives (0.5, 0.8, 0.2), y 0.8
     * gives (0.3, 0.7, 0.28), and a vertical wall (y 0) gives (1.1, 0.3, 0.6). makeTexture clips
     * any channel above 1 before output.
     */
    public static void getTerrainColorFromNormal(Vector3f normalPoint, float[] colorOut) {
        // Color from the steepness (normal y).
        colorOut[0] = 1f * Math.abs(normalPoint.y - 0.8f) + 0.3f;
        colorOut[1] = 0.5f * (normalPoint.y) + 0.3f;
        colorOut[2] = (0.4f * (-normalPoint.y) + 0.6f);
        
    }
    
    /**
     * Each channel is handled on its own: when a fresh nextInt exceeds threshold, the channel is
     * scaled by effect + nextFloat × (1 - effect), so effect 0.8 with a draw of 0.5 gives 0.9.
     * Each call makes three to six draws, so it advances the random sequence by a varying count.
     */
    public static void colorRandomNoiseDarken(float effect, float[] colorX, FastRandom rasta, int threshold) {
        // Hilly/noisy.
        float effectRim = 1 - effect;
        
        if (rasta.nextInt() > threshold) {
            colorX[0] *= (effect + rasta.nextFloat() * effectRim);
        }
        if (rasta.nextInt() > threshold) {
            colorX[1] *= effect + rasta.nextFloat() * effectRim;
        }
        if (rasta.nextInt() > threshold) {
            colorX[2] *= (effect + rasta.nextFloat() * effectRim);
        }
    }
    
}
