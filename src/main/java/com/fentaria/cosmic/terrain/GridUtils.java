package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2i;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities for manipulating a spread grid.
 *
 */
public class GridUtils {

    public BufferedImage img;
    Grid grid1, grid2;
    /**
     * inside marks a cell that is its own nearest seed. empty is the far-off starting offset and
     * is also returned for any cell outside the grid.
     */
    Vector2i inside = new Vector2i(0, 0),
            empty = new Vector2i(9999, 9999);

    public ArrayList list = new ArrayList(),
            listFiltered = new ArrayList();

    public int skeletonNodeCount = 0;




    /** Loads the image and creates the distance values for
     *  analysis from its blue channel.
     *
     * @param image
     */
    public void loadGrid( BufferedImage image ){

        // Only distance is filled here; the grid vectors stay null.
        grid1 = new Grid();
        grid1.grid = new Vector2i[image.getHeight()][image.getWidth()];
        grid1.height = image.getHeight();
        grid1.width = image.getWidth();

        // get the distance values
        grid1.distance = new float[image.getHeight()][image.getWidth()];

        for (int yy = 0; yy < grid1.height; ++yy) {
            for (int xx = 0; xx < grid1.width; ++xx){
                // getRGB returns ARGB, so the low byte is blue; 255 scales to 12.75.
                int g = image.getRGB( xx, yy );
                g &= 0xff;

                grid1.distance[yy][xx] = (float)g * 0.05f;
            }
        }

          
    }


    /**
     * Overwrites image in place with a grey distance map. Pixels with blue above 128 are seeds and
     * turn black; all other pixels get lighter the farther they are from the nearest seed.
     */
    public void makeDistanceImage( BufferedImage image ){
        int pixel = 0;


        grid1 = new Grid();
        grid1.grid = new Vector2i[image.getHeight()][image.getWidth()];
        grid1.height = image.getHeight();
        grid1.width = image.getWidth();

        grid2 = new Grid();
        grid2.grid = new Vector2i[image.getHeight()][image.getWidth()];
        grid2.height = image.getHeight();
        grid2.width = image.getWidth();

        for ( int yy = 0;yy<image.getHeight();++yy)
            for (int xx = 0; xx<image.getWidth();++xx){
                int g = image.getRGB(xx, yy);
                g &= 0xff;

                if (g > 128) {
                    Put(grid1, xx, yy, inside);
                    Put(grid2, xx, yy, empty);
                } else {
                    Put(grid2, xx, yy, inside);
                    Put(grid1, xx, yy, empty);
                }
            }

        GenerateSDF(grid1);

        // distance keeps the unclamped float; only the image value is clamped to 0..255.
        grid1.distance = new float[image.getHeight()][image.getWidth()];

        for (int yy = 0; yy < grid1.height; ++yy)
            for (int xx = 0; xx < grid1.width; ++xx){
                // Offsets are in pixels, doubled. A cell 10 pixels from the nearest seed gets
                // distance 20 and grey 20; past 127.5 pixels the grey clamps to white.
                grid1.distance[yy][xx] = Get(grid1,xx,yy).length()*2;
                int dist1 = (int)grid1.distance[yy][xx];

                int c = dist1;
                if (c < 0) c = 0;
                if (c > 255) c = 255;
                pixel = 0;

                int a = 255;
                int r = c;
                int gr = c;
                int b = c;

                pixel = (a<<24) + (r<<16) + (gr<<8) + b;
                image.setRGB(xx, yy, pixel);

            }


    }

    Vector2i Get( Grid g, int x, int y ){
        if (x >= 0 && y >= 0 && x < g.width && y < g.height)
            return g.grid[y][x];
        return empty;
    }


    void Put( Grid g, int x, int y, Vector2i p )
    {
        // Each cell gets its own new Vector2i, so no cell shares an instance with inside or empty.
        g.grid[y][x] = new Vector2i(p);
    }


    /**
     * Two passes keep, for each cell, the offset to the nearest seed found so far. The first pass
     * carries offsets down from above and the left, then sweeps the row right to left. The second
     * carries them up from below and the right, then sweeps left to right. Both row sweeps are
     * needed, since each picks up seeds lying the other way along the row.
     */
    void GenerateSDF( Grid g )
    {
        for (int y = 0; y < g.height; y++) {
            for (int x = 0; x < g.width; x++) {
                Vector2i p = Get(g,x,y);
                p = Compare(g, p, x, y, -1,  0);
                p = Compare(g, p, x, y,  0, -1);
                p = Compare(g, p, x, y, -1, -1);
                p = Compare(g, p, x, y,  1, -1);
                Put(g, x, y, p);
            }
            for (int x = g.width-1; x >= 0; x--) {
                Vector2i p = Get(g, x, y);
                p = Compare(g, p, x, y, 1, 0);
                Put(g, x, y, p);
            }
        }

        for ( int y = g.height-1; y >= 0; y--) {
            for (int x = g.width-1; x >= 0; x--) {
                Vector2i p = Get(g, x, y);
                p = Compare(g, p, x, y, 1, 0);
                p = Compare(g, p, x, y, 0, 1);
                p = Compare(g, p, x, y, -1, 1);
                p = Compare(g, p, x, y, 1, 1);
                Put(g, x, y, p);
            }
            for (int x = 0; x < g.width; x++){
                Vector2i p = Get(g, x, y);
                p = Compare(g, p, x, y, -1, 0);
                Put(g, x, y, p);
            }
        }
    }

    /**
     * The candidate is the neighbour's offset plus the step to it: a seed neighbour (0,0) one step
     * left gives (-1,0). Ties keep p. The neighbour is copied before +=, so the grid itself is not
     * altered.
     */
    public Vector2i Compare( Grid g, Vector2i p, int x, int y,
                                    int offsetx, int offsety )
    {
        Vector2i other = new Vector2i(Get(g, x+offsetx, y+offsety));
        other.x += offsetx; other.y += offsety;

        if ( other.lengthSquared() < p.lengthSquared() )
            p = other;
        return p;
    }


    /**
     *  Looks for the distance values in the lookup table that are local
     *  maximums for the areas they control. The points with the greatest
     *  importance will be used later during skeletization.
     *
     * @param floor - distances at or below this value are ignored
     * @param filter - minimum crest value for a point to be collected
     */
    public void collectRidgePoints( float floor, float filter ){

        // Sizes come from img, so img must be set and be the same size as grid1. The outer ring of
        // pixels is skipped because each test reads all eight neighbours.
        int width = img.getWidth();
        int height = img.getHeight();

        // get the areas that are above the threshold
        float dist = 0;
        float distL=0, distR=0, distB=0, distT=0,
              distTL=0, distTR=0, distBL=0, distBR=0;

        float dd[][] = grid1.distance;

        for ( int y=1; y<(height-1); ++ y)
            for ( int x=1; x<(width-1); ++x ){

                dist = dd[y][x];

                distL = dd[y][x-1];
                distR = dd[y][x+1];
                distB = dd[y+1][x];
                distT = dd[y-1][x];

                distTL = dd[y-1][x-1];
                distTR = dd[y-1][x+1];
                distBL = dd[y+1][x-1];
                distBR = dd[y+1][x+1];


                if ( dist <= floor )
                    continue;

                // measure crest of the point
                float testbone = ((dist-distL)
                        - ( distR - dist ))
                    + ((dist-distT)
                        - ( distB - dist ))
                    + ((dist-distTL)
                        - ( distBR - dist ))
                    + ((dist-distBL)
                        - ( distTR - dist ))
                        ;

                // Each pair term equals 2*dist minus two opposite neighbours, so testbone is
                // 8*dist minus the sum of all eight. For example, dist 5 with left, right and the
                // diagonals at 4 and top and bottom at 5 gives 6, a ridge running along y.
                if ( testbone > filter ){

                    // we have a winner
                    DistancePoint pt = new DistancePoint();
                    pt.distance = dist;

                    pt.point.x = x;
                    pt.point.y = y;

                    // list is never cleared here, so repeated calls append the same points again.
                    list.add( pt );
                }
            }

    }


    //******************************* DRAWING ****************************


    public void drawFilleredRidgePoints() {

        drawRidgePoints(listFiltered);
    }

    public void drawRidgePoints() {

        drawRidgePoints(list);
    }
    
    public void drawRidgePoints( ArrayList listIn ) {
        
        int pixelMax=0;

        // draw a single pixel at each point
        Graphics2D g2 = img.createGraphics();
        for ( int i =0 ;i<listIn.size();++i )
        {

            int xx=0, yy=0;

            DistancePoint pt = (DistancePoint) listIn.get(i);
            pixelMax = 1;
            xx = pt.point.x;
            yy = pt.point.y;

            g2.setColor( Color.white );
            g2.drawLine(xx, yy, xx, yy);
        }

    }

    public void drawFilteredCircles(){

        Graphics2D g2 = img.createGraphics();
        int pixelMax=0;
        // Walks backwards, so points kept first by filterRidgePoints are drawn last, on top. Each
        // diameter is the point's distance, rounded.
        for ( int i =listFiltered.size()-1 ;i>=0;--i ){


            int xx=0, yy=0;

            DistancePoint pt = (DistancePoint) listFiltered.get(i);
            pixelMax = (int) (pt.distance+0.5f);
            xx = pt.point.x;
            yy = pt.point.y;

            // draw a filled circle with an outline
            g2.setColor(new Color(0, 100,0));
            g2.fillOval(xx-pixelMax/2, yy-pixelMax/2, pixelMax, pixelMax);
            g2.setColor(new Color(0, 64,0));
            g2.drawOval(xx-pixelMax/2, yy-pixelMax/2, pixelMax, pixelMax);
        }
    }

    //*******************************************************************

    public void filterRidgePoints( boolean scale, float threshold ) {

        // get the highest point in the list
        int pixel=0, pixelMax=0;
        // Greedy thinning that paints over img. It keeps the remaining point whose img pixel has
        // the highest blue and paints a disc around it in a colour with blue 0. Any remaining
        // point under the disc, or already at blue 0, is then dropped.
        listFiltered.clear();
        
        Graphics2D g2 = img.createGraphics();

        // create a copy
        ArrayList listLocal = new ArrayList(list);

        // walk the list and pull the highest point, remove neighbors then iterate
        while ( listLocal.size()>0 ){

            // Each pass removes at least the chosen point, so the outer loop ends.
            int count = 0;
            int highestIndex = 0;
            pixelMax = 0;
            while ( count < listLocal.size() ){

                // find the highest point in the list
                DistancePoint pt = (DistancePoint)listLocal.get(count);

                pixel = img.getRGB(pt.point.x, pt.point.y);
                pixel &= 0xFF;

                // Strict >, so ties keep the earliest point; if every pixel reads 0, the first
                // point is taken.
                if ( pixel > pixelMax ){
                    pixelMax = pixel;
                    highestIndex = count;
                }
                count++;
            }
            if ( listLocal.size() > 0 ){
                DistancePoint pt = (DistancePoint)listLocal.get(highestIndex);

                pixelMax = (int)pt.distance;
                int xx=0, yy=0;

                xx = pt.point.x;
                yy = pt.point.y;

                // remove the neighbors of this point
                if ( scale )
                    pixelMax = (int)threshold;
                else
                    pixelMax *= threshold;
                    
                // Disc diameter is threshold itself when scale is set, otherwise distance
                // truncated to int times threshold. Distance 12.7 with threshold 1.5 gives 12*1.5
                // = 18, offset 9.
                int offset = (int)(pixelMax/2.0f+0.5f);

                // Blue is 0 in this colour, and the removal test below relies on that.
                g2.setColor(new Color(200, 200,0));
                if ( pixelMax == 1 )
                    g2.drawOval(xx-offset, yy-offset, pixelMax, pixelMax);
                else 
                    g2.fillOval(xx-offset, yy-offset, pixelMax, pixelMax);



                // save the point
                listFiltered.add(pt);
                    
            }

            // remove the point
            
            listLocal.remove(highestIndex);


            // drop the points that were covered by the drawn circle
            Iterator iter = listLocal.listIterator();

            while ( iter.hasNext() ){
                DistancePoint pt = (DistancePoint) iter.next();

                // test remaining points
                pixel = img.getRGB(pt.point.x, pt.point.y);
                pixel &= 0xFF;

                // if the blue channel is zero, remove it
                if ( pixel == 0 )
                    iter.remove();
            }


        }

    } // end filter ridge points


    
    // will become a node
    static class RidgeNode {
        DistancePoint point;
        ArrayList neighbors = new ArrayList();
    }

    // a node of the skeleton that buildSkeleton grows from the ridge points
    public static class Node {
        DistancePoint point;
        Node parent;
        ArrayList children = new ArrayList();
        boolean mark = false;

        void addChild( Node child ){
            child.parent = this;
            children.add( child );
        }

        // a branch splits the skeleton in two or more
        boolean isBranch(){
            return children.size() > 1;
        }
    }

    
    public void connectRidgePoints(){
        
        // creat nodes from this list
        ArrayList nodeList = new ArrayList();
        
        for ( int i =0;i<list.size();++i )
        {
            RidgeNode node = new RidgeNode();
            node.point = (DistancePoint) list.get(i);
            nodeList.add( node );
        }
            
            
    }

    /** Builds a skeleton of nodes from the point cloud
     *
     * @return - root node of skeleton
    */

    public Node buildSkeleton( boolean localTest, float scale ){
        // creat nodes from this list
        ArrayList nodeList = new ArrayList();

        for ( int i =0;i<listFiltered.size();++i )
        {
            Node node = new Node();
            node.point = (DistancePoint) listFiltered.get(i);            
            nodeList.add(node);

        }

        Graphics2D g2 = img.createGraphics();


        // listFiltered must not be empty. Its first point, the first one kept by
        // filterRidgePoints, becomes the root.
        Node currentNode = (Node) nodeList.remove(0);

        // Points attached to the tree are removed from listFiltered, so afterwards it holds only
        // points never reached.
        listFiltered.remove(currentNode.point);

        // find children
        findChildren( g2, currentNode, nodeList, localTest, scale );

        return currentNode;
        
    }

    // walks the list of nodes and pulls out the children for the current node.
    // calls recursively until the last child has been attached.
    public void findChildren( Graphics2D g2, Node currentNode, ArrayList nodeList,
            boolean localTest, float scale ){

        // All remaining nodes within reach of currentNode are claimed before any child searches. A
        // node therefore goes to the first node that reaches it in this order, not to the nearest
        // one.
        float radius;
        int xDelta, yDelta, distanceSq;

        // see if this point is within the the distance of another point
        for ( int i = 0; i<nodeList.size();++i ){

            Node node = (Node) nodeList.get(i);

            DistancePoint pt = node.point;

            // Reach is the sum of both half distances: distances 6 and 4 give radius 5, and with
            // scale 1 nodes up to 5 pixels away, inclusive, are taken. scale multiplies the
            // squared radius, so scale 4 doubles the reach.
            radius = pt.distance/2+currentNode.point.distance/2;

            // get the length
            xDelta = pt.point.x-currentNode.point.point.x;
            yDelta = pt.point.y-currentNode.point.point.y;
            
            distanceSq = xDelta*xDelta + yDelta*yDelta;

            int pixelMax;
            // With localTest, scale is a squared pixel limit compared directly: 25 takes nodes
            // closer than 5 pixels.
            if ( (localTest && distanceSq < scale) ||
                (!localTest && distanceSq <= radius*radius*scale ) ){

                // found a point in the zone, pull it off the list
                pixelMax = (int) (pt.distance);
                int xx=0, yy=0;

                xx = pt.point.x;
                yy = pt.point.y;
                               
                nodeList.remove(i);
                listFiltered.remove(pt);
                --i; // keep from skipping points


                // add the child to the current node
                currentNode.addChild( node );

            }
            
        }

        // drill down into each of the children and find ITS children
        for (int j = 0;j<currentNode.children.size();++j){
            Node child = (Node) currentNode.children.get(j);
            // Recursion depth grows with the longest chain of nodes.
            findChildren( g2, child, nodeList, localTest, scale );
            
        }

    }
    

    public void drawSkeleton( Graphics2D g2, Node node, boolean leafs ){

        Node child;
        for (int i = 0;i<node.children.size();++i){

            child = (Node) node.children.get(i);

            try {
                // Adds 10 ms per edge, so a tree of 1000 nodes takes about 10 s to draw.
                Thread.currentThread().sleep(10);
            } catch (InterruptedException ex) {
                // The interrupt is logged and drawing goes on.
                Logger.getLogger(GridUtils.class.getName()).log(Level.SEVERE, null, ex);
            }

            // branches (or all children when leafs is set) are drawn red, marked ones cyan
            if ( child.children.size() > 0 || leafs ){

                if ( child.mark == true )
                    g2.setColor(Color.CYAN);
                else
                    g2.setColor(Color.RED);

                g2.drawLine(node.point.point.x, node.point.point.y,
                        child.point.point.x, child.point.point.y);
            }
            else
            {
                // leaf connection
                g2.setColor(Color.ORANGE);
                g2.drawLine(node.point.point.x, node.point.point.y,
                        child.point.point.x, child.point.point.y);

                
            }

           
        }

        if ( node.isBranch() ){
            // draw the circle for the branch
            g2.setColor(Color.BLUE );
            g2.drawOval(node.point.point.x-2, node.point.point.y-2, 4, 4);
        }

        else
        {
            // draw the circle
            g2.setColor(Color.BLUE.darker().darker() );
            g2.drawOval(node.point.point.x-2, node.point.point.y-2, 4, 4);
        }

        for (int i = 0;i<node.children.size();++i){

            child = (Node) node.children.get(i);
            drawSkeleton( g2, child, leafs );
        }


        // Counts every node visited. It is never reset here, so it sums over calls.
        skeletonNodeCount++;

    } // end draw skeleton

    public void findLeg( Graphics2D g2, Node node ){

        Node root = node;

        // The toe is root or a node below it, so the walk below ends at root. When the toe is root
        // itself nothing is walked and root is the knee.
        Node toeNode = findLowestNode( node );
        node = toeNode;


        // draw the toe
        int pixelMax = (int) (node.point.distance+0.5f);
        int xx = node.point.point.x;
        int yy = node.point.point.y;

        g2.setColor(new Color(255, 0,0));
        g2.drawOval(xx-pixelMax/2, yy-pixelMax/2, pixelMax, pixelMax);

        
        // Bottom edge of each node's circle: y plus half its distance, rounded. Image y grows
        // downward.
        int rootY = root.point.point.y + (int)(root.point.distance / 2+0.5f);
        int toeY = toeNode.point.point.y + (int)(toeNode.point.distance / 2+0.5f);

        int length = toeY - rootY;
        // find the knee

        int kneeDelta = (int)(length*0.4f);
        // The knee target lies 40% of the way down: rootY 100 and toeY 200 give 140. Of the nodes
        // from toe up to root, root excluded, the one whose y is nearest the target wins; toe is
        // the default.
        int kneeY = rootY + kneeDelta;

        Node kneeNode;
        Node child1 = toeNode;
        kneeNode = child1;

        node = child1.parent;
       
        int test;
        int leastKneeDistance = length;

        while ( child1 != root ){
            g2.setColor(Color.red );
            g2.drawLine( node.point.point.x, node.point.point.y,
                    child1.point.point.x, child1.point.point.y );
            
            test = Math.abs(child1.point.point.y - kneeY);
            if ( test< leastKneeDistance ){
                leastKneeDistance = test;
                kneeNode = child1;
            }

            // Marking the path makes later findLowestNode calls stop at these nodes.
            child1.mark = true;

            child1 = node;

            node = node.parent;
        }
        
        // draw the knee
        node = kneeNode;
        pixelMax = (int) (node.point.distance+0.5f);
        xx = node.point.point.x;
        yy = node.point.point.y;

        g2.setColor(new Color(255, 0,0));
        g2.drawOval(xx-pixelMax/2, yy-pixelMax/2, pixelMax, pixelMax);


    } // end find leg

    // return the lowest point in the skeleton
    public Node findLowestNode( Node node ){

        // A marked node is returned without searching below it.
        if ( node.mark == true )
            return node;
            
        Node childSearch;
        Node lowNode = node;

        // see if we have children
        for (int i=0; i<node.children.size(); ++i ){
            Node child = (Node) node.children.get(i);
            childSearch = node;
            
            childSearch = findLowestNode(child );
            // >= lets later children, and descendants level with node, win ties.
            if ( childSearch.point.point.y >= lowNode.point.point.y )
                lowNode = childSearch;

        }

        return lowNode;

    }
    
}
