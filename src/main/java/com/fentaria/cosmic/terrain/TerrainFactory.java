package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.NormalBuilder;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Light;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Generates terrain meshes, blob maps and textures. */
public final class TerrainFactory
    {

    public final static boolean debug = false;

    public static Terrain mainTerrain = null;

    /**
     * In normalized height units, and multiplied by yScale for geometry.
     */
    public static float waterLine = .4f;

    /**
     * The terrace range includes both ends.
     */
    public static float meadowB = .72f;

    public static float meadowT = 1.0f;

    public static float snowCap = .8f;

    public static float yScale = 1.0f;

    public static boolean useTerrace = false;

    public static boolean oceanHorizon = true;

    public static int width = 256, height = 256;
    /**
     * Must be at least 4.
     */
    public static int hillPointCount = 30;
    public static int blurPassCount = 3;
    public static int erodePassCount = 3;
    public static float mazeBlend = 1.0f;
    public static float erodeVoume = .05f;
    public static float heightFieldNoise = .3f;
    public static boolean useErosionField = false;
    public static float ambient = .6f;

    public static Vector2f colonyPos;


    public class TerrainParameters
        {

        }

    public static float mazeInnerWallThreshold = 0.1f;
    public static float mazeOuterWallThreshold = 0.65f;
    public static float moisureWeight = .55f;

    public static float floraDensity = 1.0f;

    /**
     * A Sculptor shapes the height field, paints the terrain texture and builds extra geometry.
     */
    interface Sculptor
        {

        public void sculpt(HeightField hf);

        public void paint(Terrain terrain);

        public void build(Terrain terrain);
        }

    /**
     * Must be a RoadSculptor when not null.
     */
    public static Sculptor roadScultor = null;

    public static boolean useLargeMound = true;
    public static float hillMoundRatio = .2f;

    public static String waterTexture = "environment/water.jpg";
    public static String detailTexture = "environment/Detail.jpg";
    public static String generatedTexture = "environment/gen_terrain";


    /**
     * Builds a terrain and its geometry, collision data, blob map and textures. A null random or
     * light is replaced with a new one. In the final blob map, -1 is unused, 0 and 1 are water, 2
     * to 4 are shore types and 5 is meadow.
     */
    public static Terrain makeit(int widthI, int heightI, float xSize, float ySize, float yScale,
                                 Light light, FastRandom random)
        {
        // World size of one cell: an xSize of 30 over 30 cells gives 1.0.
        float xDelta = xSize / widthI;
        float yDelta = ySize / heightI;
        TerrainFactoryDebug debugOut = new TerrainFactoryDebug();

        // The maze smaller (than the terrain it will control)
        int mazeWidth = widthI / 5;

        // Offset of the maze image within the height field.
        int mazeInset = 4;

        // Initialize the random number generator if necessary.
        if (null == random)
            random = new FastRandom();

        // If there is no light, create a dumb one.
        if (null == light)
            light = new Light();

        // Store y scale for multiplier to height for the drawing routines.
        TerrainFactory.yScale = yScale;

        // Create the new terrain.
        Terrain terrain = new Terrain(widthI, heightI, xDelta, yDelta, yScale);
        // A static side effect: mainTerrain and yScale always hold the values from the latest
        // makeit call.
        mainTerrain = terrain;

        // Add a node for drawing the terrain.
        ShapeNode shapeNode = new ShapeNode("TerrainNode");
        terrain.getRoot().addChild(shapeNode);

        // Create the terrain geometry
        Shape shape = new Shape("Terrain");
        shapeNode.setShape(shape);
        terrain.shape = shape;

        // Allocate enough distance points ready to sort to determine each cell's final height.
        DistancePoint[] points = new DistancePoint[hillPointCount];

        // Scatter the hill points randomly.
        for (int i = 0; i < points.length; ++i)
            {
            points[i] = new DistancePoint();
            float subX = random.nextFloat();
            float subY = random.nextFloat();
            points[i].point.x = (int)(widthI * subX);
            points[i].point.y = (int)(heightI * subY);
            }

        // The first four points are reused as edge points for each cell.
        DistancePoint extPointXL = points[0];
        // Arrays.sort below reorders the array but not these references. They keep pointing at the
        // same four objects, so the identity test after sorting can still tell edge points from
        // hill points. hillPointCount must be at least 4.
        DistancePoint extPointYT = points[1];
        DistancePoint extPointXR = points[2];
        DistancePoint extPointYB = points[3];

        // This point is used when making a large mound.
        Vector2i centerIsland = new Vector2i();
        centerIsland.x = (int)(widthI * .5f);
        centerIsland.y = (int)(heightI * .5f);

        // This is the main height field for the terrain.
        HeightField heightField = new HeightField(widthI, heightI);

        // This is where we will store mesh vertex colors.
        float[] yColors = new float[widthI * heightI];

        // The hill value of the current cell.
        float distance = 0;

        // Index into the height field.
        int cell = 0;

        // Used to scale the distance to the center mound.
        float scale1ByWidth = 1.0f / ((float)widthI);

        // This is the position of the current cell.
        Vector2f cellCenter = new Vector2f();

        // For each row of cells
        for (int y = 0; y < heightI; ++y)
            {

            // For each cell of the row
            for (int x = 0; x < widthI; ++x)
                {

                // Offset odd rows by half a cell.
                if (0 == y % 2)
                    cellCenter.x = x;
                else
                    cellCenter.x = x + 0.5f;
                // Odd rows are shifted half a cell. The vertex x positions and the first texture
                // set use the same stagger, so the three must change together.
                cellCenter.y = y;

                // Pin the first four points to the map edges nearest this cell.
                extPointXL.point.x = 0;
                // Re-pinned for every cell. Left and right sit on this cell's row and top and
                // bottom on its column, so their distances are the cell's distance to each map
                // edge. A cell nearer an edge than to any hill point stays at 0. Example: cell (3,
                // 100) with its nearest hill point 10 away is nearest to the left edge point.
                extPointXL.point.y = (int)cellCenter.y;

                extPointYT.point.x = (int)cellCenter.x;
                extPointYT.point.y = 0;

                extPointXR.point.x = widthI - 1;
                extPointXR.point.y = (int)cellCenter.y;

                extPointYB.point.x = (int)cellCenter.x;
                extPointYB.point.y = heightI - 1;

                // Distance from this cell to every point.
                for (int i = 0; i < points.length; i++)
                    {
                    float dx = points[i].point.x - cellCenter.x;
                    float dy = points[i].point.y - cellCenter.y;
                    // Sorting then puts the nearest point first, using DistancePoint's natural
                    // ordering. The height is next-nearest minus nearest, which is always >= 0. It
                    // is 0 where two points are equally near and grows toward a point. Example:
                    // distances 3 and 7 give 4.
                    points[i].distance = (float)(Math.sqrt(dx * dx + dy * dy));
                    }

                // Sort the points by distance.
                Arrays.sort(points);

                // Cells closest to an edge point stay flat.
                if (points[0] == extPointXL || points[0] == extPointYT || points[0] == extPointXR || points[0] == extPointYB)
                    distance = 0.0f;
                else
                    {
                    // The height field value is the min distance minus the next to min distance.
                    distance = -points[0].distance + points[1].distance;
                    }

                // Blend the hill value onto a large central mound.
                if (useLargeMound)
                    {
                    float distanceTo = centerIsland.distance(new Vector2i(x, y));
                    distanceTo *= scale1ByWidth;
                    // The mound term is 1 at the centre and falls by 2 per map width. With widthI
                    // 256, a cell 64 away gives 1 - .25 * 2 = .5, and a corner about 181 away
                    // gives about -.41. normalize below rescales the whole range afterwards.
                    heightField.heights[cell] = distance * hillMoundRatio + (1.0f - distanceTo * 2.0f);
                    }
                else
                    // Use the hill value alone.
                    heightField.heights[cell] = distance;

                // Next height field position.
                cell++;
                }
            }

        // Scale the heights bytes to normalize 0 to 1
        heightField.normalize();

        // Build a maze to raise ridges in the height field.
        Maze.MazeCell[][] maze = Maze.buildMazeCell(mazeWidth / 2);
        // widthI 256 gives mazeWidth 51, so buildMazeCell gets 25.
        Maze.buildMaze(maze, random);
        // Convert it to a unicursal maze.
        maze = Maze.unicursalMaze(maze);

        // Create a square byte image map, sized by the row length, to draw the maze in.
        ByteImage bImage = debugOut.makeByteImage1(widthI, widthI);

        // Render the maze into the byte image.  Inner and outer wall thresholds default to 0.1 and 0.65.
        Maze.renderMaze(maze, bImage, mazeInnerWallThreshold, mazeOuterWallThreshold);

        // Compute road points along the maze solution.
        if (null != roadScultor)
            {
            // Get list of linked cell pairs for path rendering.
            ArrayList<Maze.CellLink> cellLinks = Maze.solveMaze(maze, 0, 0, 0, 0);

            // Run through the list of pairs of cells creating relative points in the middle of each used cell.
            int roadLength = cellLinks.size();
            // Scratch vector; each road point gets its own Vector2f. roadScultor must be a
            // RoadSculptor, because the cast after this loop throws ClassCastException for any
            // other Sculptor.
            Vector2f avePoint = new Vector2f();
            Vector2f[] roadPoints = new Vector2f[roadLength];
            for (int i = 0; i < roadLength; ++i)
                {
                Maze.CellLink cell2Cell = cellLinks.get(i);
                avePoint.set(cell2Cell.start.center);
                avePoint.add(cell2Cell.end.center);
                avePoint.scale(.5f);
                // Example with widthI 256 and a midpoint of (100, 50): x = .3906 + .0977 = .488
                // and y = .195.
                roadPoints[i] = new Vector2f((avePoint.x / widthI) + (avePoint.y / widthI) / 2.0f, avePoint.y / widthI);
                }

            // Forward the road points to the road sculptor.
            ((RoadSculptor)roadScultor).setPoints(roadPoints);
            }

        // Scale the red byte image channel data to go between 0 and 1.
        bImage.normalize();

        // Blur the image passCount times.
        for (int i = 0; i < blurPassCount; i++)
            {
            bImage.blurRed();
            }

        // Shift the image values.
        bImage.shift();

        // Scale the red byte image channel data to go between 0 and 1.
        bImage.normalize();

        // Reset the height field position.
        cell = 0;

        // For each row of cells
        for (int y = 0; y < heightI; ++y)
            {

            // For each cell of the row
            for (int x = 0; x < widthI; ++x)
                {
                // Maze height at this cell, zero outside the maze image.
                float mazeHeight = 0.0f;

                // Sample the maze image offset by the inset.
                if ((x - mazeInset) > 0 && (y - mazeInset) > 0)
                    mazeHeight = (0xff & bImage.getRed(x - mazeInset, y - mazeInset)) / 255.0f;
                // The red byte is read unsigned, so byte -1 becomes 255 and then 1.0. The maze
                // term is therefore 0 to 1 before mazeBlend. Only cells already non-zero
                // afterwards get the random noise.
                heightField.heights[cell] += mazeHeight * mazeBlend;

                // Add a little noise to the height field where there is height.
                if (heightField.heights[cell] != 0)
                    heightField.heights[cell] += random.nextFloat() * heightFieldNoise;

                // Copy the maze height to the y color.
                yColors[cell] = mazeHeight;

                // Next height field and y color position.
                cell++;
                }
            }

        // Allocate the erosion table.
        HeightField erosionField = null;

        // Copy the current field if useErosionField is set.
        if (useErosionField)
            erosionField = new HeightField(heightField);

        // Erode the new canvas field a few times.
        for (int i = 0; i < erodePassCount; ++i)
            heightField.erode(erodeVoume);

        float minErosion = 0.0f;
        // If we made an erosionField, store the eroded amount in it.
        if (useErosionField)
            {

            // Loop through the heightfield finding the minimum erosion.

            minErosion = 0;
            // The erosion field holds original minus eroded. minErosion starts at 0, so the shift
            // below only applies when some value is negative. Example: -.02 to .05 becomes 0 to
            // .07.
            for (int i = 0; i < erosionField.heights.length; ++i)
                {

                // Subtract the current erosion field from the original.
                erosionField.heights[i] -= heightField.heights[i];

                // Track the minimum value.
                if (erosionField.heights[i] < minErosion)
                    minErosion = erosionField.heights[i];
                }

            // Shift the erosion field so its minimum is zero.
            for (int i = 0; i < erosionField.heights.length; ++i)
                {
                erosionField.heights[i] -= minErosion;
                }
            }

        // Flatten the meadow height range into a terrace.
        if (useTerrace)
            {

            // On all the lines
            for (int y = 0; y < heightI; ++y)
                {
                // On all the cells
                for (int x = 0; x < widthI; ++x)
                    {
                    // What is the current height?
                    float heightS = heightField.get(x, y);

                    // If it's in the range we are creating (from meadowB to meadowT (or 1.0))
                    if (heightS >= meadowB && heightS <= meadowT)
                        {

                        // Set all fields to meadow bottom level.
                        heightField.set(x, y, meadowB);
                        }
                    }
                }
            }

        // Allow the scuptor to sculpt if it has been allocated.
        if (null != roadScultor)
            roadScultor.sculpt(heightField);

        // Get the real highest point.
        float maxH = heightField.findMaxHeight();

        // Mono map of the water line threshold.
        byte[] monoData = new byte[heightField.heights.length];

        // Convert the height map to a mono map based on the waterLine height.
        heightField.threshold(waterLine, monoData);

        // Create a place for our blob map.
        ByteImage blobMapFinal = new ByteImage(widthI, heightI);

        // Mark every cell of the final blob map as unused (-1).
        for (int i = 0; i < blobMapFinal.data.length; ++i)
            blobMapFinal.data[i] = (byte)0xFF;

        // Create a place to do the water only blob map work.
        ByteImage blobMapWater = new ByteImage(widthI, heightI);

        // Make the water blob map.
        BlobFinder blobFinder = new BlobFinder(blobMapWater);

        // Prepare a place to generate blobs (clusters of pixels meeting some critera).
        ArrayList<BlobFinder.Blob> waterBlobList = new ArrayList<>();
        // This finder is the only writer of blobMapWater, the map it was built around. The loops
        // below read it.
        blobFinder.detectBlobs(monoData, 0, -1, (byte)-1, waterBlobList);
        terrain.waterBlobList = waterBlobList;

        // Make a heightfield to hold the rainshadow effect.
        HeightField rainShadow = new HeightField(widthI, heightI);

        // Compute the rain shadow, reset where the water blob map has value 1.
        makeRainShadow(rainShadow, heightField, blobMapWater, maxH / heightField.height * 2.0f);

        // Erode the rain shadow a few times.
        for (int i = 0; i < 3; ++i)
            rainShadow.erode(.1f);

        // Add the erosion field to the rain shadow.
        if (useErosionField)
            {
            for (int i = 0; i < rainShadow.heights.length; ++i)
                {
                rainShadow.heights[i] += erosionField.heights[i];
                }
            }

        // Blur the rain shadow.
        rainShadow.blur();

        // Normalize the rain shadow.
        rainShadow.normalize();


        // Mono map of the shore height range.
        byte[] monoData2 = new byte[heightField.heights.length];

        // Convert the height map to a mono map between the waterLine and slightly above it.
        heightField.threshold(waterLine, waterLine * 1.25f, monoData2);

        // Create a place for our blob map.
        ByteImage blobMapShore = new ByteImage(widthI, heightI);

        // Make the shore blob map.
        BlobFinder blobFinder2 = new BlobFinder(blobMapShore);

        // Prepare a place to generate blobs (clusters of pixels meeting some critera).
        ArrayList<BlobFinder.Blob> shoreBlobList = new ArrayList<>();
        blobFinder2.detectBlobs(monoData2, 0, -1, (byte)-1, shoreBlobList);
        terrain.shoreBlobList = shoreBlobList;

        // Current blob value and neighbor count.
        int foundColor = 0;
        int foundSquares = 0;

        // Shore blobs next to water value 0 become type 2.
        for (int y = 1; y < blobMapShore.height - 2; ++y)
            {
            for (int x = 1; x < blobMapShore.width - 2; ++x)
                {
                // The scans skip row/column 0 and the last two, so those cells never get a shore
                // type.
                foundColor = blobMapShore.get(x, y);
                // -1 means no blob. Only shore values below 120 are processed.
                if (foundColor != -1)
                    if (foundColor < 120)
                        {
                        // Are we next to water level?
                        foundSquares = blobMapWater.checkNearCell(x, y, (byte)0);
                        // When a shore blob touches water value 0, every cell carrying that blob
                        // value moves to type 2 and is erased from the shore map, so the blob is
                        // handled only once. Each hit rescans the whole map.
                        if (foundSquares > 0)
                            {
                            // Remove the blob.
                            for (int y2 = 1; y2 < blobMapShore.height - 2; ++y2)
                                {
                                for (int x2 = 1; x2 < blobMapShore.width - 2; ++x2)
                                    {
                                    if (blobMapShore.get(x2, y2) == foundColor)
                                        {
                                        blobMapShore.set(x2, y2, (byte)-1);
                                        blobMapFinal.set(x2, y2, (byte)2);
                                        }
                                    }
                                }
                            }
                        }
                }
            }

        // Water blobs next to type 2 shore are cleared to 0.
        for (int y = 1; y < blobMapWater.height - 2; ++y)
            {
            for (int x = 1; x < blobMapWater.width - 2; ++x)
                {
                foundColor = blobMapWater.get(x, y);
                // Water blobs above 0 that touch type-2 shore are cleared to 0. The next shore
                // pass depends on this, because more shore then touches water value 0.
                if (foundColor > 0)
                    {
                    foundSquares = blobMapFinal.checkNearCell(x, y, (byte)2);
                    if (foundSquares > 0)
                        {
                        // Remove from the original water blob map.
                        for (int y2 = 1; y2 < blobMapShore.height - 2; ++y2)
                            {
                            for (int x2 = 1; x2 < blobMapShore.width - 2; ++x2)
                                {
                                if (blobMapWater.get(x2, y2) == foundColor)
                                    {
                                    blobMapWater.set(x2, y2, (byte)0);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        // Reclassify the remaining shore blobs by their water neighbors.
        for (int y = 1; y < blobMapShore.height - 2; ++y)
            {
            for (int x = 1; x < blobMapShore.width - 2; ++x)
                {
                foundColor = blobMapShore.get(x, y);
                if (foundColor != -1)
                    if (foundColor < 120)
                        {

                        // Next to water value 0?
                        foundSquares = blobMapWater.checkNearCell(x, y, (byte)0);
                        if (foundSquares > 0)
                            {
                            // Remove the blob.
                            for (int y2 = 1; y2 < blobMapShore.height - 2; ++y2)
                                {
                                for (int x2 = 1; x2 < blobMapShore.width - 2; ++x2)
                                    {
                                    if (blobMapShore.get(x2, y2) == foundColor)
                                        {
                                        blobMapShore.set(x2, y2, (byte)-1);
                                        blobMapFinal.set(x2, y2, (byte)2);
                                        }
                                    }
                                }
                            }

                        // Next to a water blob greater than 0?
                        foundSquares = blobMapWater.checkNearCellGreaterThan(x, y, (byte)0);
                        // Runs after the value-0 check. Once a blob has become type 2 its cells
                        // are already -1, so type 2 wins over type 3.
                        if (foundSquares > 0)
                            {
                            // Remove the blob.
                            for (int y2 = 1; y2 < blobMapShore.height - 2; ++y2)
                                {
                                for (int x2 = 1; x2 < blobMapShore.width - 2; ++x2)
                                    {
                                    if (blobMapShore.get(x2, y2) == foundColor)
                                        {
                                        blobMapShore.set(x2, y2, (byte)-1);
                                        blobMapFinal.set(x2, y2, (byte)3);
                                        }
                                    }
                                }
                            }
                        }
                }
            }

        // The remaining shore blobs become type 4.
        for (int y = 1; y < blobMapShore.height - 2; ++y)
            for (int x = 1; x < blobMapShore.width - 2; ++x)
                if (blobMapShore.get(x, y) != -1)
                    blobMapFinal.set(x, y, (byte)4);


        // Clamp the water blob values to 1.
        for (int i = 0; i < blobMapWater.data.length; ++i)
            {
            // Every remaining water blob id becomes 1 and 0 stays 0. Copying after the shore types
            // lets water values win wherever the water map is not -1.
            if (blobMapWater.data[i] > 1)
                blobMapWater.data[i] = 1;
            }

        // Now combine in the water blob values other than -1.
        for (int i = 0; i < blobMapWater.data.length; ++i)
            if (blobMapWater.data[i] != -1)
                blobMapFinal.data[i] = blobMapWater.data[i];

        // Store the final blob map in the terrain.
        terrain.setBlobMap(blobMapFinal);


        // Now find the meadows by looking for values within the range of a meadow.
        byte[] monoData3 = new byte[heightField.heights.length];

        // Convert the height map to a mono map based on the meadow height range.
        heightField.threshold(meadowB, meadowT, monoData3);

        // Create a place for our blob map.
        ByteImage meadowBlobMap = new ByteImage(widthI, heightI);

        // Make the meadow blob map.
        BlobFinder blobFinder3 = new BlobFinder(meadowBlobMap);

        // Prepare a place to generate blobs (clusters of pixels meeting some critera).
        ArrayList<BlobFinder.Blob> meadowBlobList = new ArrayList<>();
        blobFinder3.detectBlobs(monoData3, 0, -1, (byte)-1, meadowBlobList);
        terrain.setMeadowsBlobList(meadowBlobList);

        // Reverse the order of the meadow list.
        Collections.reverse(meadowBlobList);

        // Mark the meadows as type 5 in the final blob map.
        int meadowID = 0;
        for (int y = 1; y < meadowBlobMap.height - 2; ++y)
            {
            for (int x = 1; x < meadowBlobMap.width - 2; ++x)
                {
                meadowID = meadowBlobMap.get(x, y);
                // Meadows are written last, so type 5 overrides water and shore.
                if (meadowID != -1)
                    blobMapFinal.set(x, y, (byte)5);
                }
            }

        // Make the water surface node.
        ShapeNode waterNode = buildWater();

        // Add the water geometry to the terrain's render tree.
        terrain.getRoot().addChild(waterNode);

        // Allocate position, color (white), and normal arrays.
        int floatCount = widthI * heightI;
        // Per vertex: 3 position, 4 RGBA, 3 normal and 2 plus 2 texture floats. A 30 by 30 grid
        // gives 900 vertices and 2700 position floats.
        float coordinates[] = new float[3 * floatCount];
        float colors[] = new float[4 * floatCount];
        float normals[] = new float[3 * floatCount];
        float textureCoordinates[] = new float[2 * floatCount];
        float textureCoordinates2[] = new float[2 * floatCount];

        // Start with all color at full whiteness.
        int nextColor = 0;
        for (int i = 0; i < coordinates.length; i += 3)
            {
            colors[nextColor] = 1.0f;
            colors[nextColor + 1] = 1.0f;
            colors[nextColor + 2] = 1.0f;
            colors[nextColor + 3] = 1.0f;
            nextColor += 4;
            }

        // Set the position of all vertex coordinates as grid points scaled and offset to the correct size.
        int x = 0, y = 0;
        nextColor = 0;
        for (int i = 0; i < coordinates.length; i += 3)
            {
            // The grid is centred on the origin. With 30 columns and xDelta 1, x 0 lands at -15
            // and, on odd rows, at -14.5.
            if (0 == y % 2)
                coordinates[i] = x - widthI * .5f;
            else
                coordinates[i] = x - widthI * .5f + .5f;
            coordinates[i + 1] = heightField.heights[nextColor] * yScale;
            coordinates[i + 2] = y - heightI * .5f;
            coordinates[i] *= xDelta;
            coordinates[i + 2] *= yDelta;
            ++x;
            if (x >= widthI)
                {
                x = 0;
                ++y;
                }
            ++nextColor;
            }

        // Texture coordinates: the first set spans the terrain, the second tiles the detail texture.
        float tiling = 20.0f;
        x = 0;
        y = 0;
        nextColor = 0;
        float adjust = .2f;
        for (int i = 0; i < coordinates.length; i += 3)
            {
            // Dividing by widthI - .2 keeps the last column just under 1. With 30 columns, 29 /
            // 29.8 = .973. Odd rows add half a texel, 1 / (2 * widthI).
            if (0 == y % 2)
                textureCoordinates[nextColor] = x / (widthI - adjust);
            else
                textureCoordinates[nextColor] = x / (widthI - adjust) + 1.0f / widthI / 2.0f;
            textureCoordinates[nextColor + 1] = y / (heightI - adjust);

            if (0 == y % 2)
                textureCoordinates2[nextColor] = (float)x / widthI * tiling;
            else
                textureCoordinates2[nextColor] = ((float)x / widthI + 1.0f / widthI / 2.0f) * tiling;
            textureCoordinates2[nextColor + 1] = y / (heightI - 1.0f) * tiling;
            nextColor += 2;
            ++x;
            if (x >= widthI)
                {
                x = 0;
                ++y;
                }
            }

        nextColor = 0;
        for (y = 0; y < heightI; ++y)
            for (x = 0; x < widthI; ++x)
                {
                nextColor = (y * widthI + x) * 2;
                // Border vertices get -20 and 40, outside the 0 to 20 detail range used inside.
                if (x == 0)
                    textureCoordinates2[nextColor] = -tiling;
                if (x == widthI - 1)
                    textureCoordinates2[nextColor] = tiling * 2;
                if (y == 0)
                    textureCoordinates2[nextColor + 1] = -tiling;
                if (y == heightI - 1)
                    textureCoordinates2[nextColor + 1] = tiling * 2;
                }

        // Store the height field in the terrain.
        terrain.setHeightField(heightField);
        nextColor = 0;

        // Triangle indices for the grid, six per cell.
        short[] indices = Vector3fMesh.generateGridIndices(true, widthI, heightI);

        // Store the mesh and it's data in the collision engine.
        CollisionTerrain cTerrain = new CollisionTerrain(shape.getGeometry(), coordinates, widthI - 1, heightI - 1, xDelta, yDelta);
        // The collision terrain is given the coordinates array itself. The planes are recomputed
        // after later height edits.
        terrain.setCollisionTerrain(cTerrain);

        // Loop to compute and store the collision geometry for fast collision attempts.
        nextColor = 0;
        // The grid has (widthI - 1) by (heightI - 1) cells, indexed [x][y]. Each cell has two
        // triangles, six indices.
        for (int yy = 0; yy < heightI - 1; ++yy)
            for (int xx = 0; xx < widthI - 1; ++xx)
                {

                // Now set the primary surface cell based on the indices.
                cTerrain.surface[xx][yy] = new TerrainCell();

                // Offsets index the float coordinates array, 3 floats per vertex. The indices are
                // signed shorts, so vertex numbers above 32767 would give negative offsets. widthI
                // * heightI must stay at or below 32768.
                cTerrain.surface[xx][yy].center.vertexArrayOffset0 = 3 * indices[nextColor];
                cTerrain.surface[xx][yy].center.vertexArrayOffset1 = 3 * indices[nextColor + 1];
                cTerrain.surface[xx][yy].center.vertexArrayOffset2 = 3 * indices[nextColor + 2];

                cTerrain.surface[xx][yy].right.vertexArrayOffset0 = 3 * indices[nextColor + 3];
                cTerrain.surface[xx][yy].right.vertexArrayOffset1 = 3 * indices[nextColor + 4];
                cTerrain.surface[xx][yy].right.vertexArrayOffset2 = 3 * indices[nextColor + 5];

                // left is the neighbour's right triangle, the same object and not a copy, so later
                // plane updates to either are seen through both. Column 0 has no left.
                cTerrain.surface[xx][yy].left = null;
                if (xx > 0)
                    cTerrain.surface[xx][yy].left = cTerrain.surface[xx - 1][yy].right;

                nextColor += 6;
                }

        // Create a normalBuilder and queue the data.
        NormalBuilder nBuilder = new NormalBuilder(coordinates.length / 3);
        // The triangle normal objects are queued here but filled in by makePlaneConstants in the
        // next loop. buildAverageNormals runs only after that, so keep this order.
        nextColor = 0;
        for (int yy = 0; yy < heightI - 1; ++yy)
            for (int xx = 0; xx < widthI - 1; ++xx)
                {
                nBuilder.add(indices[nextColor], cTerrain.surface[xx][yy].center.normal);
                nBuilder.add(indices[nextColor + 1], cTerrain.surface[xx][yy].center.normal);
                nBuilder.add(indices[nextColor + 2], cTerrain.surface[xx][yy].center.normal);
                nBuilder.add(indices[nextColor + 3], cTerrain.surface[xx][yy].right.normal);
                nBuilder.add(indices[nextColor + 4], cTerrain.surface[xx][yy].right.normal);
                nBuilder.add(indices[nextColor + 5], cTerrain.surface[xx][yy].right.normal);
                nextColor += 6;
                }

        // Compute collision plane equation data from the above reference vertexes and normals.
        for (int yy = 0; yy < heightI - 1; ++yy)
            for (int xx = 0; xx < widthI - 1; ++xx)
                {
                cTerrain.makePlaneConstants(cTerrain.surface[xx][yy].center);
                cTerrain.makePlaneConstants(cTerrain.surface[xx][yy].right);
                }

        // Store the averaged triangle normals in the normal field.
        nBuilder.buildAverageNormals(normals);

        // Raise the outermost ring to half the water line and flatten the ring inside it to zero.
        x = 0;
        // Vertex normals were averaged before this ring edit, so the border normals still reflect
        // the original heights. The outer ring goes to half the water line (.4 * yScale 1 * .5 =
        // .2), and the ring inside it goes to 0.
        y = 0;
        int lowOffset = 1;
        for (int i = 0; i < coordinates.length; i += 3)
            {
            // Is it on the outermost ring?
            if (y < lowOffset || y > (heightI - lowOffset - 1) || x < lowOffset || x > (widthI - lowOffset - 1))
                {
                coordinates[i + 1] = waterLine * yScale * .5f;
                }
            else if (y < (lowOffset + 1) || y > (heightI - lowOffset - 2) || x < (lowOffset + 1) || x > (widthI - lowOffset - 2))
                {
                coordinates[i + 1] = 0;
                }
            ++x;
            if (x >= widthI)
                {
                x = 0;
                y++;
                }
            }

        // Compute collision plane equation data again after the edges have been changed.
        for (int yy2 = 0; yy2 < heightI - 1; ++yy2)
            for (int xx2 = 0; xx2 < widthI - 1; ++xx2)
                {
                // Collision planes are refreshed after the ring edit but before the horizon push,
                // so collision sees the ring heights but never the pushed-out x and z.
                cTerrain.makePlaneConstants(cTerrain.surface[xx2][yy2].center);
                cTerrain.makePlaneConstants(cTerrain.surface[xx2][yy2].right);
                }

        // Generate the terrain texture.
        TerrainTexture tt = new TerrainTexture();
        tt.snowCap = TerrainFactory.snowCap;
        tt.ambient = TerrainFactory.ambient;
        tt.moisureWeight = TerrainFactory.moisureWeight;
        // The texture is made from coordinates after the ring edit and before the horizon push.
        // Water line and peak are scaled by yScale to match the vertex heights. Its pixel size
        // comes from the static width and height, not from widthI and heightI.
        ByteImage imageBytes = tt.makeTexture(widthI * xDelta, heightI * yDelta, TerrainFactory.width, TerrainFactory.height, terrain, rainShadow, coordinates, normals, waterLine * yScale, maxH * yScale, light, random);
        terrain.setByteImage(imageBytes);

        // Allow the roads to be painted.
        if (null != roadScultor)
            roadScultor.paint(terrain);

        // Convert the byte image to its int form.
        imageBytes.toIntArray();

        // Generated terrain texture (3553 is GL_TEXTURE_2D).
        String textureName;
        // Any texture already registered under the generated name is removed before getTexture
        // builds one from imageBytes.
        textureName = TextureLoader.writeTexture(new Texture(3553, generatedTexture, false));
        TextureManager.removeTexture(textureName);
        Texture terrainTile = TerrainFactoryDebug.getTexture(terrain, imageBytes, textureName);

        // Detail texture to add to the primary texture.
        textureName = TextureLoader.writeTexture(new Texture(3553, detailTexture, false));
        Texture detailTile = TextureManager.getTexture(textureName);

        // Add two stage texture to the shape.
        TextureStageState[] textureStageState = new TextureStageState[2];
        textureStageState[0] = new TextureStageState();
        textureStageState[1] = new TextureStageState();
        if (null != terrainTile)
            {
            // The detail texture is attached only when the generated texture exists.
            textureStageState[0].texture = terrainTile;
            textureStageState[1].texture = detailTile;
            }
        shape.getAppearance().textureStageState = textureStageState;

        // Let the road sculptor build its geometry.
        if (null != roadScultor)
            roadScultor.build(terrain);

        // Push the outermost ring of vertexes out to a radius of 1500.
        if (oceanHorizon)
            {
            x = 0;
            y = 0;
            int lowOffset2 = 1;
            // Each ring vertex is scaled by radius over its full 3D length, with height included,
            // and only x and z change. Example: (-15, .2, -15) has length about 21.21, so x and z
            // become about -1060.6 each.
            float scale, divisor, radius = 1500.0f;
            for (int i = 0; i < coordinates.length; i += 3)
                {
                // Set the edge of the outside ring.
                if (y < lowOffset2 || y > (heightI - lowOffset2 - 1) || x < lowOffset2 || x > (widthI - lowOffset2 - 1))
                    {
                    scale = 1.0f;
                    divisor = (float)Math.sqrt(coordinates[i] * coordinates[i] + coordinates[i + 1] * coordinates[i + 1] + coordinates[i + 2] * coordinates[i + 2]);
                    scale /= divisor;
                    coordinates[i] *= scale * radius;
                    coordinates[i + 2] *= scale * radius;
                    }

                // Update the x,y counters.
                ++x;
                if (x >= widthI)
                    {
                    x = 0;
                    y++;
                    }
                }
            }

        // Buffers are filled after every coordinate edit, so rendering sees the pushed horizon,
        // unlike collision and the texture.
        shape.getGeometry().indicesBuffer.allocateBuffer(indices);
        shape.getGeometry().vertexBuffer.allocateBuffer(coordinates, false);
        shape.getGeometry().normalBuffer.allocateBuffer(normals, false);
        shape.getGeometry().colorBuffer.allocateBuffer(colors, false);
        shape.getGeometry().textureCoordArray = new DataBuffer[2];
        shape.getGeometry().textureCoordArray[0] = new DataBuffer();
        shape.getGeometry().textureCoordArray[0].allocateBuffer(textureCoordinates, false);
        shape.getGeometry().textureCoordArray[1] = new DataBuffer();
        shape.getGeometry().textureCoordArray[1].allocateBuffer(textureCoordinates2, false);

        // Show that the geometry is not static if we are changing it's state.
        shape.getGeometry().staticHint = false;

        // Build the bounding 3D bouding volume for the terrain render node.
        float dWidth = (widthI / 2) * xDelta;
        // Integer halving: widthI 31 gives 15.
        float dDepth = (heightI / 2) * yDelta;
        float dHeight = yScale;
        shapeNode.getShapeBounds().set(new Vector3f(-dWidth, -dDepth, -dHeight), new Vector3f(dWidth, dDepth, dHeight));

        // Return the completed terrain!
        return terrain;
        }

    /**
     * Builds a rain shadow one column at a time, walking from the last row back to row 0. mover2
     * tracks the running peak. When a cell is not higher than that peak, the shadow value takes
     * the peak. Both values lose degrade per cell and are clamped at 0, and a water cell (blob
     * value 1) resets both. Example with degrade .01 and heights .8 then .5: after the .8 cell,
     * mover2 is .79 and mover is 0; at the .5 cell, mover becomes .79 and .78 is written. makeit
     * passes maxH / height * 2, so maxH 1.0 with 256 rows gives about .0078 per cell, and a shadow
     * dies out after about 128 cells.
     */
    static void makeRainShadow(HeightField rainShadow, HeightField fieldSrc, ByteImage blob, float degrade)
        {
        float mover;
        for (int x = 0; x < fieldSrc.width; ++x)
            {
            mover = 0;
            float mover2 = 0;
            for (int y = fieldSrc.height - 1; y > -1; --y)
                {
                float startH = fieldSrc.get(x, y);

                // Is the current cell higher?
                if (startH > mover2)
                    mover2 = startH;
                else
                    {
                    // Start a shadow from the previous peak.
                    mover = mover2;
                    }

                // Reset the movers on water.
                int blobV = blob.get(x, y);
                if (blobV == 1)
                    {
                    mover = 0.0f;
                    mover2 = 0.0f;
                    }

                // Degrade both movers by the drift per cell.
                mover -= degrade;
                mover2 -= degrade;

                // Bound the movers so negative numbers don't magically appear.
                if (mover < 0)
                    mover = 0;
                if (mover2 < 0)
                    mover2 = 0;

                rainShadow.set(x, y, mover);
                }
            }
        }
    /**
     * Smoke run on a 30 by 30 grid.
     */
    public static void main(String[] Args)
        {
        makeit(30, 30, 30, 30, 1.0f, null, null);
        }


    /**
     * Builds the water node for the map. The texture coordinates of both layers scroll in opposite directions
     * before each draw.
     *
     * @return the ShapeNode holding the water shape.
     */
    public static ShapeNode buildWater()
        {
        // Make the water node.
        ShapeNode sNode = new ShapeNode("Water", makeWater(waterLine * yScale, 2200f, 2200f, .7f, .7f, 1.0f, .85f, .7f, .7f, 1.0f, .85f, true));

        // Copy the first set of texture coords so they can be scrolled.
        final float[] waterUV1 = new float[sNode.getShape().getGeometry().textureCoordArray[0].getBuffer().capacity()];
        // Rewind first, because get(float[]) reads from the current position. The whole capacity
        // is copied.
        sNode.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
        ((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[0].getBuffer()).get(waterUV1);

        // Copy the second set of texture coords so they can be scrolled.
        final float[] waterUV2 = new float[sNode.getShape().getGeometry().textureCoordArray[1].getBuffer().capacity()];
        sNode.getShape().getGeometry().textureCoordArray[1].getBuffer().rewind();
        ((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[1].getBuffer()).get(waterUV2);

        // Scroll the two texture layers in opposite directions before each draw.
            sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
            {

                // Runs on every draw, so the scroll speed follows the frame rate. Only the u
                // values at even indices move. Rewinding before put makes the write start at index
                // 0.
                @Override
                public void preDraw(RenderSet renderSet)
                    {
                    for (int w = 0; w < waterUV1.length; w += 2)
                        waterUV1[w] = waterUV1[w] + .005f;
                    for (int w = 0; w < waterUV2.length; w += 2)
                        waterUV2[w] = waterUV2[w] - .005f;

                    sNode.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
                    ((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(waterUV1);

                    sNode.getShape().getGeometry().textureCoordArray[1].getBuffer().rewind();
                    ((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[1].getBuffer()).put(waterUV2);
                    }
            });

        return (sNode);
        }

    /**
     * Builds a flat water shape of a center point and four corners. The center is opaque and the corners are
     * transparent.
     *
     * @param height the height of the water plane
     * @param xSize the size of the plane along x
     * @param ySize the size of the plane along z
     * @param hue1r center and first corners red value
     * @param hue1g center and first corners green value
     * @param hue1b center and first corners blue value
     * @param hue1a unused
     * @param hue2r last corners red value
     * @param hue2g last corners green value
     * @param hue2b last corners blue value
     * @param hue2a unused
     * @param additive whether to blend additively
     * @return returns the new water drawable.
     */
    public static Shape makeWater(float height, float xSize, float ySize, float hue1r, float hue1g, float hue1b, float hue1a,
                                  float hue2r, float hue2g, float hue2b, float hue2a, boolean additive)
        {
        // A fan of four triangles around the centre. The alpha runs from 1 at the centre to 0 at
        // the corners, so the water fades outward. hue1a and hue2a are never read.
        float xHalf = xSize * .5f;
        float zHalf = ySize * .5f;

        // The center point and the four corners.
        float[] vertexArray = new float[]
            {
                0,
                height,
                0, // center
                xHalf,
                height,
                -zHalf, // xHalf, -zHalf
                -xHalf,
                height,
                -zHalf, // -xHalf, -zHalf
                -xHalf,
                height,
                zHalf, // -xHalf, zHalf
                xHalf,
                height,
                zHalf, // xHalf, zHalf
            };

        // Opaque center, transparent corners.
        float[] colorArray = new float[]
            {
                hue1r,
                hue1g,
                hue1b,
                1.0f, // center
                hue1r,
                hue1g,
                hue1b,
                0.0f, // xHalf, -zHalf
                hue1r,
                hue1g,
                hue1b,
                0.0f, // -xHalf, -zHalf
                hue2r,
                hue2g,
                hue2b,
                0.0f, // -xHalf, zHalf
                hue2r,
                hue2g,
                hue2b,
                0.0f, // xHalf, zHalf
            };

        // Set the tile repeat for both texture layers.
        float tileX1 = 125f;
        // The corner coordinates sit on the axes at ±125 and ±175, so the two layers repeat at
        // different rates.
        float tileY1 = 125f;
        float tileX2 = 175f;
        float tileY2 = 175f;

        // Texture coordinates for the first layer.
        float[] textureCoordinates = new float[]
            {
                0,
                0, // center
                tileX1,
                0,
                0,
                tileY1,
                -tileX1,
                0,
                0,
                -tileY1,
            };

        // Texture coordinates for the second layer.
        float[] textureCoordinates2 = new float[]
            {
                0,
                0, // center
                tileX2,
                0,
                0,
                tileY2,
                -tileX2,
                0,
                0,
                -tileY2,
            };

        // Create a shape and load it's buffers.
        Shape shape = new Shape("Water");

        short[] indices = new short[]
            {
                0,
                1,
                2, 0,
                2,
                3, 0,
                3,
                4, 0,
                4,
                1
            };

        // Allocate the vertex buffers
        shape.getGeometry().indicesBuffer.allocateBuffer(indices);
        shape.getGeometry().vertexBuffer.allocateBuffer(vertexArray, false);
        shape.getGeometry().colorBuffer.allocateBuffer(colorArray, false);
        shape.getGeometry().textureCoordArray = new DataBuffer[2];
        shape.getGeometry().textureCoordArray[0] = new DataBuffer();
        shape.getGeometry().textureCoordArray[0].allocateBuffer(textureCoordinates, false);
        shape.getGeometry().textureCoordArray[1] = new DataBuffer();
        shape.getGeometry().textureCoordArray[1].allocateBuffer(textureCoordinates2, false);
        setShapeDoubleTexture(shape, waterTexture);

        // Show that the geometry is not static if we are changing it's state.
        shape.getGeometry().staticHint = false;

        // Set a single pass of alpha blending with alpha priority to draw over the terrain.
        shape.getAppearance().hasAlpha = true;
        shape.getAppearance().alphaPriority = -1;
        shape.getAppearance().fogEnable = false;
        if (additive)
            {
            // Add the new color to everything already in the framebuffer (source alpha, one).
            shape.getAppearance().alphaSrc = 770;
            // 770 and 1 are GL_SRC_ALPHA and GL_ONE.
            shape.getAppearance().alphaDest = 1;
            // Dont write to the depth buffer because we are additive.
            shape.getAppearance().depthBufferWriteEnable = false;
            }
        // Both faces are drawn.
        shape.getAppearance().CULL = false;

        // Return the water shape's handle
        return (shape);
        }

    /**
     * Generate and assign texture for the shape. The appearance is one single texture.
     *
     * @param shape         the shape the texture gets added to
     * @param textureString the path location of the texture
     */
    public static void setShapeSingleTexture(Shape shape, String textureString)
        {
        String textureName = TextureLoader.writeTexture(new Texture(3553, textureString, false));
        Texture texture1 = TextureManager.getTexture(textureName);
        TextureStageState[] textureStageState = new TextureStageState[1];
        textureStageState[0] = new TextureStageState();
        if (null != texture1)
            textureStageState[0].texture = texture1;
        shape.getAppearance().textureStageState = textureStageState;
        }

    /**
     * Generate and assign texture for the shape. The same mipmapped texture is used in both stages.
     *
     * @param shape the shape the texture gets added to
     * @param textureString the path location of the texture
     */
    public static void setShapeDoubleTexture(Shape shape, String textureString)
        {
        // Mipmapping is set before writeTexture.
        Texture texturez = new Texture(3553, textureString, false);
        texturez.setMipmapped(true);
        String textureName = TextureLoader.writeTexture(texturez);
        Texture texture1 = TextureManager.getTexture(textureName);

        // Add two stage texture to the shape.
        TextureStageState[] textureStageState = new TextureStageState[2];
        textureStageState[0] = new TextureStageState();
        textureStageState[1] = new TextureStageState();
        if (null != texture1)
            {
            textureStageState[0].texture = texture1;
            textureStageState[1].texture = texture1;
            }
        shape.getAppearance().textureStageState = textureStageState;
        }


    /**
     * Maps centred world x, y to a blob cell and its fraction. With width 30 and 30 cells, x 7.3
     * gives 22.3: cell 22, fraction .3. The cell is clamped but the fraction is not. A scaled
     * value of -.4 truncates to cell 0 with a fraction of -.4.
     */
    public static void convertToBlob(int blobWidth, int blobHeight, float width, float height, float x, float y, Vector2i blobCoord, Vector2f blobMovers)
        {
        // Scale x and y to blob grid coordinates and keep the fractions.
        float scaledX = (x / width + 0.5f) * blobWidth;
        float scaledY = (y / height + 0.5f) * blobHeight;
        blobMovers.x = scaledX -(int)scaledX;
        blobMovers.y = scaledY -(int)scaledY;

        // The integer blob cell.
        int blobX = (int)scaledX;
        int blobY = (int)scaledY;

        // Validates coords for map bounds.
        if (blobX < 0) blobX = 0;
        if (blobY < 0) blobY = 0;
        if (blobX > blobWidth - 1) blobX = blobWidth - 1;
        if (blobY > blobHeight - 1) blobY = blobHeight - 1;

        blobCoord.x = blobX;
        blobCoord.y = blobY;
        }

    /**
     * Uses blobWidth - 1, so cell 0 maps to -width / 2 and the last cell to +width / 2. It is not
     * the exact inverse of convertToBlob. A blobWidth of 1 gives 0 / 0f, which is NaN.
     */
    public static void convertFromBlob(int blobX, int blobY, int blobWidth, int blobHeight, float width, float height, Vector2f point)
        {
        // Adjust blobX and blobY to -.5 to .5 size.
        float scaledX = (blobX / (float)(blobWidth - 1) - 0.5f);
        float scaledY = (blobY / (float)(blobHeight - 1) - 0.5f);
        point.x = scaledX * width;
        point.y = scaledY * height;
        }


    public static class TerrainCell
        {

        /**
         * Replaced by makeit with null or the left neighbour's right triangle.
         */
        TerrainCollisionTriangle left = new TerrainCollisionTriangle();

        TerrainCollisionTriangle center = new TerrainCollisionTriangle();

        TerrainCollisionTriangle right = new TerrainCollisionTriangle();

        }
    }
