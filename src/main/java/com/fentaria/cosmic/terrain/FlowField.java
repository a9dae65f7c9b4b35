package com.fentaria.cosmic.terrain;

/** This class is a HeightField that records how particles dropped on the
    terrain flow downhill. Each call to makeItRain() drops a particle from every
    point above the mask level and follows it to its lowest neighbor, adding to
    the value of each cell it passes through.
*/

public class FlowField extends HeightField{

    /**
     * Held by reference, not copied: makeItRain lowers and raises cells of the caller's field
     * directly.
     */
    HeightField terrain;

    /**
     * Flow values start at zero, one per terrain cell, with the same width and height as t.
     */
    public FlowField(HeightField t){
        width = t.width;
        height = t.height;
        terrain = t;
        heights = new float[t.heights.length];
    }


    /** Takes the height field defined at construction and applies the threshold
     *  value to the points. All values above the threshold level are decremented by
     *  the volume value and then dropped until they come to rest, or the field edge is reached.
     * @param volume - height decrement
     * @param threshold - // values that are lower than this will not be applied
     */
    public void makeItRain( float volume, float threshold ) {

        // 0 1 2
        // 3 4 5
        // 6 7 8

        int i=-1;
        int safety = 200;
        float[] points = new float[9];


        // init values
        heights = new float[ heights.length ];


        // The last row and column are never drop points, and the edge test in the walk keeps
        // particles off them as well.
        for (int y = 0; y < height - 1; y++){
            for (int x = 0; x < width-1; x++){

                int count = 0;
                int xx=x, yy=y;

                
                if ( terrain.get(x, y) <= threshold )
                    // bypass low areas
                    continue;

                // The start cell is lowered before the walk. Only a walk ending at index 4 puts
                // volume back, so a walk cut off by the step cap or the edge leaves the terrain
                // lower by volume.
                terrain.set(x, y, terrain.get(x, y)-volume );     // create a hole where the point is

                boolean search = false;
                while (search == false){

                    if ( ++count>safety )
                        // this should not happen
                        break;

                    if ( xx<0 || yy<0 || xx > width-2 || yy > height-2 )
                        // get out due to height field edge
                        break;

                    // i is read as a position in the 3x3 layout above. 4, the centre, ends the
                    // walk.
                    i = terrain.findDownNeighbor(xx, yy, points);

                    // A step whose target lies above threshold, or less than 0.11 below it, counts
                    // 1; deeper targets count 0.25. With threshold 0.5, target 0.40 gives 0.51 and
                    // counts 1, while target 0.38 gives 0.49 and counts 0.25.
                    if ( points[i]+0.11F >= threshold ){
                        set(xx, yy, get(xx, yy)+1 );
                    } else
                        set(xx, yy, get(xx, yy)+0.25F );

                    // update position
                    switch ( i ){
                        case 1: yy--;
                                break;
                        case 7: yy++;
                                break;
                        case 3: xx--;
                                break;
                        case 5: xx++;
                                break;
                        case 0: xx--;
                                yy--;
                                break;
                        case 2: xx++;
                                yy--;
                                break;
                        case 6: xx--;
                                yy++;
                                break;
                        case 8: xx++;
                                yy++;
                                break;
                        case 4: // we hit a hole... dump the particle here
                                // Above threshold minus 0.11 the full volume is put back; at or
                                // below it only half is. At exactly threshold minus 0.11 the step
                                // above still counted 1.
                                if ( points[i]+0.11F <= threshold )
                                    // receding hole
                                    terrain.set(xx, yy, points[i]+volume*0.5F );
                                else
                                // dump the particle here
                                    terrain.set(xx, yy, points[i]+volume );
                                search = true;
                                break;
                    }


                }
            
            }
        }

    } // end make it rain


    /** Creates a heightfield filled with vectors for rendering. Each terrain cell becomes a
     *  7x7 block holding an arrow that points toward its lowest neighbor. Cells whose lowest
     *  neighbor is at or below the threshold, or that are their own lowest point, stay empty.
     * @param threshold
     * @return the new HeightField
     */


    public HeightField createVectorImage(float threshold ){

        int arrowSize = 7;
        int arrowMid = arrowSize/2;
        float incCell = 1;
        int i=0;

        // Each terrain cell maps to a 7x7 block, so a 100x80 terrain gives a 700x560 field.
        HeightField fieldOut = new HeightField(width * arrowSize, height*arrowSize);
        int cellSize = arrowSize-1;
        float [] points = new float[9];


        // Unlike makeItRain, every cell is visited here, including the last row and column.
        for ( int y = 0; y<fieldOut.height;y+=arrowSize){
            for (int x = 0;x <fieldOut.width ; x+=arrowSize){

                i = terrain.findDownNeighbor( x/arrowSize, y/arrowSize,points);
                // Cells are skipped when the chosen neighbour is at or below threshold. Index 4
                // has no case below, so it draws nothing either.
                if (  points[i] <= threshold )
                    // min threshold
                    continue;
                
                switch (i){

                    // Each arrow is two lines meeting at its tip. Here they run from (x+2, y+5)
                    // and (x+4, y+5) to (x+3, y), a V pointing toward negative y.
                    case 1:  // flows toward negative y
                        fieldOut.drawLine2(x+arrowMid-1, y+cellSize-1, x+arrowMid, y,incCell,false);
                        fieldOut.drawLine2(x+arrowMid+1, y+cellSize-1, x+arrowMid, y,incCell,false);

                        break;
                    case 7: // flows toward positive y

                        fieldOut.drawLine2(x+arrowMid-1, y+1, x+arrowMid, y+cellSize,incCell,false);
                        fieldOut.drawLine2(x+arrowMid+1, y+1, x+arrowMid, y+cellSize,incCell,false);
                        break;
                    case 5:  // flows right

                        fieldOut.drawLine2(x+1, y+arrowMid-1, x+cellSize, y+arrowMid,incCell,false);
                        fieldOut.drawLine2(x+1, y+arrowMid+1, x+cellSize, y+arrowMid,incCell,false);
                        break;


                    case 3:  // flows left

                         fieldOut.drawLine2(x+cellSize-1, y+arrowMid-1, x, y+arrowMid,incCell,false);
                         fieldOut.drawLine2(x+cellSize-1, y+arrowMid+1, x, y+arrowMid,incCell,false);
                        break;


                    case 0:  // diagonal, negative x and y

                         fieldOut.drawLine2(x+cellSize-1, y+cellSize-2, x, y,incCell,false);
                         fieldOut.drawLine2(x+cellSize-2, y+cellSize-1, x, y,incCell,false);
                        break;


                    case 6:  // diagonal, negative x, positive y

                         fieldOut.drawLine2(x+cellSize-2, y+1, x, y+cellSize,incCell,false);
                         fieldOut.drawLine2(x+cellSize-1, y+2, x, y+cellSize,incCell,false);
                        break;


                    case 2:  // diagonal, positive x, negative y

                         fieldOut.drawLine2(x+1, y+cellSize-2, x+cellSize, y,incCell,false);
                         fieldOut.drawLine2(x+2, y+cellSize-1, x+cellSize, y,incCell,false);
                        break;

                    case 8:  // diagonal, positive x and y

                         fieldOut.drawLine2(x+2, y+1, x+cellSize, y+cellSize,incCell,false);
                         fieldOut.drawLine2(x+1, y+2, x+cellSize, y+cellSize,incCell,false);
                        break;


                }

                
                
            }
        }


        return fieldOut;

    }

    
}
