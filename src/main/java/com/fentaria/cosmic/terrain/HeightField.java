package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2f;

import java.util.ArrayList;

//This class allows the map to be loaded as a grey scale height field
public class HeightField {

    /**
     * Row-major layout with cell (x, y) at y*width + x, e.g. width 4 puts (1, 2) at 9.
     */
    float[] heights;

    int width;
    int height;

    public HeightField(){

    }

    public HeightField(
            HeightField heightField
    ){

        width = heightField.width;
        height = heightField.height;

        // The copy gets its own array, so later edits to either field stay separate.
        heights = heightField.heights.clone();

    }


    //Create a height field from an image
    public HeightField(
        float[] data,
        int newWidth,
        int newHeight
    ){
        // The array is kept, not copied, so writes through this field and through the caller's
        // array affect each other. If it is shorter than width*height, get reads the missing cells
        // as 0.
        heights = data;

        width = newWidth;
        height = newHeight;

    }


    //Setup the base height field
    public HeightField(
            int rowLength,
            int colLength
    ){
        width = rowLength;
        height = colLength;

        heights = new float[
                width*height
        ];

        //Default to all zeros

    }

    public HeightField(
            int rowLength,
            int colLength,
            float mask
    ){
        width = rowLength;
        height = colLength;

        heights = new float[
                width*height
                ];


        //Default to mask value
        for(int i = 0; i < heights.length; i ++) {

            heights[i] = mask;

        }


    }

    //Scan the image and returns maximum heights
    public float findMaxHeight(){

        // Starting at 0 means an empty or all-negative field reports 0.
        float maxH = 0.0f;

        for(int i = 0; i < heights.length; i ++){

            if(heights[i] > maxH){
                maxH = heights[i];
            }

        }

        return maxH;

    }

    //Normalize the data array
    public void normalize(){

        //Find the maximum height
        float maxH = findMaxHeight();

        //Scale all the heights by maximum
        for(int i = 0; i < heights.length; i ++){

            // When the maximum is 0, zero cells become NaN and negative ones negative infinity.
            heights[i] = heights[i]/maxH;

        }

    }


    //Returns a bypte array
    public byte[] toByteArray(){

        byte[] dstData = new byte[
                heights.length*3
                ];

        float maxH = findMaxHeight();

        //Rasterize
        for(int i = 0; i < dstData.length; i += 3){

            // Each cell becomes one grey value repeated in three bytes. Half the maximum gives
            // 127, and the maximum gives 255, stored as byte -1 (0xFF).
            byte pixel = (byte)(
                    (heights[i/3]/maxH)*255.0f
                    );

            dstData[i] = pixel;
            dstData[i+1] = pixel;
            dstData[i+2] = pixel;

        }

        return dstData;

    }


    //Compute local slope along x
    public float getSlope(
            int x,
            int y
    ){
        float n1 = get(x,y);
        float n2 = x - 1 >= 0 ? get(x -1,y) : get(x,y);
        float n3 = x + 1 < width ? get(x + 1,y) : get(x,y);
        float n4 = y - 1 >= 0 ? get(x,y -1) : get(x,y);
        float n5 = y + 1 < height ? get(x,y + 1) : get(x,y);

        // This reduces to the left neighbour minus the right one. At the left or right border, the
        // missing neighbour is replaced by the cell itself.
        return ((n2 - n1) + (n1 - n3));
    }

    //Get the height field
    public float get(
            int x,
            int y
    ){

        // outside the field reads as zero
        if ( x < 0 || x >= width || y < 0 || y >= height) {
            return(0);
        }

        int offset = y*width + x;

        // Covers arrays shorter than width*height passed to the data constructor.
        if(offset < heights.length){
            return heights[offset];
        }else {
            return 0;
        }

    }

    public float getUnSafe(
            int x,
            int y
    ){

        // There is no bounds check. An x outside 0..width-1 reads from a neighbouring row, and an
        // offset outside the array throws ArrayIndexOutOfBoundsException.
        return heights[computeOffset(x,y)];

    }

    public void set(
            int x,
            int y,
            float value
    ){

        // ignore writes outside the field
        if ( x < 0 || x >= width || y < 0 || y >= height) {
          return;
        }

        heights[computeOffset(x,y)] = value;

    }

    public int computeOffset(int x,int y){

        return y*width + x;

    }

    // Does a bilinear filter and return the height at x, y
    public float get(
            float x,
            float y
    ){

        // Separate x and y into integer and fractional coordinates
        int xi = (int) x;
        // The cast truncates toward zero, so x = 1.25 gives xi 1 and xif 0.25, while negative
        // coordinates get a negative fraction. Neighbours outside the field read 0, so samples
        // near the right and bottom edges blend toward 0.
        int yi = (int)y;
        float xif = x - xi;
        float yif = y - yi;

        // fetch the four neighbors
        float x00 = get(
                xi,
                yi);

        float x01 = get(
                xi + 1,
                yi);

        float x10 = get(
                xi,
                yi + 1);

        float x11 = get(
                xi + 1,
                yi + 1);

        // interpolate in x of the two top and two bottom neighbors
        float xInterp1 = x00 + xif*(x01 - x00);
        float xInterp2 = x10 + xif*(x11 - x10);

        // now interpolate between the above two results
        float finalColor = xInterp1 + yif*(xInterp2 - xInterp1);

        return finalColor;
    }



    //Blur the height field with a normal/gauss blur
    public HeightField blur(){
        return blur(
                false,
                0
            );
    }


/**
 * Reads come from the cloned field and results go into this one, so every cell is blurred from
 * unblurred neighbours. This field ends up blurred, and the returned copy holds the heights from
 * before the call.
 */
public HeightField blur(
        boolean zeroMask,
        float mask
       ){

   //clone the data
   HeightField bytesNew = new HeightField(
           heights.clone(),
           width,
           height
       );

    // The corner, edge and centre weights sum to 4/16 + 4/8 + 1/4 = 1, so a flat area keeps its
    // height.
    final float smooth1 = 1f/16f;
    final float smooth2 = 1f/8f;
    final float smooth3 = 1f/4f;

    for (int jj = 0; jj < height; jj++) {
           for ( int ii = 0; ii < width; ii ++) {

              float center = bytesNew.get(ii,jj);

              // With zeroMask, cells at or below mask are left as they are, and neighbours at or
              // below mask count as the centre value so masked areas do not bleed in. Without it,
              // neighbours outside the field read 0 and pull border cells down.
              if(!zeroMask || !(center <= mask)) {
                  float northWest = bytesNew.get(ii - 1,jj - 1);
                  northWest = zeroMask && northWest <= mask ? center :
                          northWest;
                  northWest = northWest * smooth1;

                  float north = bytesNew.get(ii, jj - 1);
                  north = zeroMask && north <= mask ? center : north;
                  north = north * smooth2;

                  float northEast = bytesNew.get(ii + 1, jj - 1);
                  northEast = zeroMask && northEast <= mask ? center :
                          northEast;
                  northEast = northEast * smooth1;

                  float west = bytesNew.get(ii - 1, jj);
                  west = zeroMask && west <= mask ? center : west;
                  west = west * smooth2;

                  float east = bytesNew.get(ii + 1, jj);
                  east = zeroMask && east <= mask ? center : east;
                  east = east * smooth2;

                  float southWest = bytesNew.get(ii - 1, jj + 1);
                  southWest = zeroMask && southWest <= mask ? center :
                          southWest;
                  southWest = southWest * smooth1;

                  float south = bytesNew.get(ii, jj + 1);
                  south = zeroMask && south <= mask ? center : south;
                  south = south * smooth2;

                  float southEast = bytesNew.get(ii + 1, jj + 1);
                  southEast = zeroMask && southEast <= mask ? center :
                          southEast;
                  southEast = southEast * smooth1;

                  center = center * smooth3;

                  //Set the final result
                  float finalR = northWest + north + northEast
                          + west +
                          center + east
                          + southWest + south + southEast;

                  set(ii,jj,finalR);
              }

           }
    }

    //Return the copy of the original heights
   return bytesNew;

}

    //Simulate erosion
    public void erode(
            float volume
    ){
        erode(
                volume,
                false,
                0
            );
    }


    public void erode(
            float volume,
            boolean zeroMask,
            float mask
    ){
        int index = -1;
        // The buffer is reused for every cell, and findDownNeighbor refills the 3x3 window with
        // slot 4 as the cell itself. Heights are changed in place, so cells later in the scan see
        // material already moved.
        float[] heightsE = new float[9];

        // These bounds keep all eight neighbours inside the field, except the row above when jj is
        // 0, which findDownNeighbor leaves out of the search.
        for (int jj = 0; jj < height-1; ++jj) {
            for (int ii = 1; ii < width-1; ++ii) {

                // get height of the current cell
                float heightCell = get(ii,jj);

                //Not a masked cell
                if(!zeroMask || !(heightCell == mask)) {

                    //Get the lowest neighbor
                    index = findDownNeighbor(
                            ii,
                            jj,
                            heightsE
                    );

                    // -1 means no slot was below the starting minimum, and 4 is the cell itself as
                    // the lowest of its window; either way the cell is left alone.
                    if (index >= 0 && index != 4) {
                        // erode from top
                        heightCell -= volume;
                        set(ii,jj,heightCell);

                        // add to neighbor
                        float incCell = heightsE[index];
                        incCell += volume;

                        // determine where to add
                        switch (index) {
                            //top left
                            case 0:
                                set(ii - 1, jj - 1, incCell);
                                break;

                            //top
                            case 1:
                                set(ii, jj - 1, incCell);
                                break;

                            //top right
                            case 2:
                                set(ii + 1, jj - 1, incCell);
                                break;

                            //left
                            case 3:
                                set(ii - 1, jj, incCell);
                                break;

                            //right
                            case 5:
                                set(ii + 1, jj, incCell);
                                break;

                            //lower left
                            case 6:
                                set(ii - 1, jj + 1, incCell);
                                break;

                            //bottom
                            case 7:
                                set(ii, jj + 1, incCell);
                                break;

                            // bottom right

                            case 8:
                                set(ii + 1, jj + 1, incCell);
                                break;

                            default:
                                break;

                        }
                    }

                }//mask


            }//x
        }//y



   }

    //Find the lowest nighbor
    public int findDownNeighbor(
            int ii,
            int jj,
            float[] heightsE
    ) {
        int index = -1;
        int kOffset = 0;
        // Heights at or above this value are never picked, which gives -1.
        float minHeight = 1000000;

        //Cant look up at top row
        if (jj > 0) {
            // top (3)
            heightsE[0] = get(ii - 1, jj - 1);
            heightsE[1] = get(ii, jj - 1);
            heightsE[2] = get(ii + 1, jj - 1);
            kOffset = 0;
        }else{
            // On row 0, slots 0 to 2 are not refreshed, and starting the minimum search at 3 keeps
            // them out of it.
            kOffset = 3;
        }

        // middle (3)
        heightsE[3] = get(ii - 1, jj);
        heightsE[4] = get(ii, jj);
        heightsE[5] = get(ii + 1, jj);

        // bottom (3)
        heightsE[6] = get(ii - 1, jj + 1);
        heightsE[7] = get(ii, jj + 1);
        heightsE[8] = get(ii + 1, jj + 1);

        // find minimum
        //Check if all the heights are same
        boolean same = true;
        for (int k = kOffset; k < heightsE.length - 1; ++k) {
            if (heightsE[k] != heightsE[k + 1]) {
                same = false;
                break;
            }
        }

        //No Eroding
        if(same){
            // Slot 4 is the cell itself.
            return 4;
        }else {

            // Strict < keeps the first lowest slot, so ties go to the earlier slot, top-left
            // first.
            for (int k = kOffset; k < heightsE.length; ++k) {
                if (heightsE[k] < minHeight) {
                    minHeight = heightsE[k];
                    index = k;
                }
            }
        }
        return index;
    }




    //Mark the areas that are below a threshold
    public void threshold(
            float heightIn,
            byte[] map
    ){

        // map must hold at least heights.length bytes, otherwise an ArrayIndexOutOfBoundsException
        // is thrown. 0xFF marks heights below heightIn.
        for(int i = 0; i < heights.length; i ++){

            //Any height below the threshold is marked
            map[i] = heights[i] < heightIn ?
                    (byte)0xFF : (byte)0x00;

        }

    }

    public void threshold(
            float low,
            float high,
            byte[] map
    ){

        for(int i = 0; i < heights.length; i ++){

            //Any height within [low, high) is marked
            map[i] = heights[i] >= low && heights[i] < high ?
                    (byte)0xFF : (byte)0x00;

        }

    }


    //Shift the heightfield left
    public void shiftLeft(
            float mask
        ){

        // Rows move in pairs starting at row 1: rows 1 and 2 stay, rows 3 and 4 go left by 1, rows
        // 5 and 6 by 2. Row 0 is never touched, and a second row past the bottom reads 0 and is
        // not written.
        int rowOffset = 0;
        for(int jj = 1; jj < height; jj += 2) {
            // The destination ii - rowOffset is never right of the source, so walking left to
            // right reads each cell before it is overwritten.
            for(int ii = rowOffset; ii < width; ii++) {
                float r = get(ii,jj);
                set(ii-rowOffset,jj,r);
                //Shift the next row
                r = get(ii,jj + 1);
                set(ii-rowOffset,jj + 1,r);

            }

            //Fill the empty
            for(int rr = width-rowOffset; rr < width; rr ++){
                set(
                    rr,
                    jj,
                    mask
                );

                set(
                        rr,
                        jj + 1,
                        mask
                );

            }

            rowOffset ++;


        }

    }

    //Shift the heightfield right
    public void shiftRight(
            float mask
    ){

        // Rows move in pairs: rows 0 and 1 go right by 1, rows 2 and 3 by 2, and so on. Cells
        // pushed past the right edge are dropped by set.
        int rowOffset = 1;
        for(int jj = 0; jj < height; jj += 2) {
            // Walking right to left with the destination at ii + rowOffset means each source cell
            // is read before anything lands on it.
            for(int ii = width - 1 - rowOffset; ii >= 0; ii--) {
                float r = get(ii,jj);
                set(ii + rowOffset,jj,r);

                //Shift the next row
                r = get(ii,jj + 1);
                set(ii + rowOffset,jj + 1,r);

            }

            //Fill the empty
            for(int rr = 0; rr < rowOffset; rr ++){
                set(
                        rr,
                        jj,
                        mask
                );

                set(
                        rr,
                        jj + 1,
                        mask
                );


            }

            rowOffset ++;


        }

    }


    //stretch down
    public void stretchDown(){

        // Walking upward means row jj/2 is read before anything overwrites it. On a 6-row field,
        // rows 2, 1 and 0 become rows 4-5, 2-3 and 0-1.
        for(int jj = height - 2; jj >= 0; jj -= 2) {
            for(int ii = 0; ii < width; ii++) {
                float r = get(ii,jj/2);
                set(ii,jj,r);

                //Duplicate into the next row
                set(ii,jj + 1,r);

            }

        }

    }


    //Draw a line on the height field with an ending height
    public float drawLine(
            HeightField src,
            float x0,
            float y0,
            float x1,
            float y1,
            float heightIn,
            float slopeMax,
            float thickness,
            boolean river
    ){

        float offset = -0.0f;
        float offset2 = -0.0f -0;

        // Inputs are fractions of the field size, truncated to cells, so 0.5 on a field 256 wide
        // gives 128.
        return drawLine(
                src,
                (int)(x0*width + offset2),
                (int)(y0*height + offset2 + offset),
                (int)(x1*width + offset2),
                (int)(y1*height + offset2 + offset),
                heightIn,
                slopeMax,
                thickness,
                river

        );
    }

int debugCount = 0;

    //Bresenham line walk, drawing a thick brush at each step
    public float drawLine(
            HeightField src,
            int x0,
            int y0,
            int x1,
            int y1,
            float heightIn,
            float slopeMax,
            float thickness,
            boolean river
    ) {

        new ArrayList<>();

        //Offset the lines with tangent hexed coordinate space
        int x0s = x0 + y0/2;
        // x is skewed by half the row, with integer division (row 5 adds 2), matching the src
        // sampling at x0 + y0*0.5f below.
        int x1s = x1 + y1/2;

        Vector2f perp = new Vector2f();
        perp.x = -(y1 - y0);
        perp.y = x1s - x0s;
        perp.normalize();

        //Add the dot mask to taper the edge on the bottom
        Vector2f absPerp = new Vector2f(
                perp
        );
        if(perp.y < 0){
            absPerp.negate();

        }

        Vector2f orient = new Vector2f(
                -1,
                0
        );

        orient.normalize();

        float dot = orient.dot(
                absPerp
        );

        //Scale the thickness
        float orientThickness = thickness + dot*thickness*0.3f;
        // absPerp has y >= 0 and orient is (-1, 0), so dot is -absPerp.x in -1..1 and the brush
        // half-width ranges from 0.7 to 1.3 times thickness. A perpendicular pointing straight
        // left gives 1.3.
        perp.scale(
                orientThickness
        );

        // Positive infinity means the start height is taken from src at the first point.
        if(heightIn == Float.POSITIVE_INFINITY){
            //Extract the first height
            heightIn = src.get(
                    x0 + y0*0.5f,
                    y0
            );

        }

        float lineHeight = heightIn;

        //Get the deltas
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);

        int sx;
        int sy;

        if(x0 < x1){
            sx = 1;
        }else{
            sx = -1;
        }

        if(y0 < y1){
            sy = 1;
        }else{
            sy = -1;
        }

        //Calculate the first error
        int err = dx-dy;

        float x0Last = x0;
        float y0Last = y0;
        float heightLast = heightIn;

        while(true){

            // Heights are sampled from src but written only to this field, and src may be this
            // field.
            float nextHeight = src.get(
                    x0 + y0*0.5f,
                    y0
            );

            //Get the change in height
            float delatHeight = nextHeight - lineHeight;

            //Follow the terrain height
            if(river) {

                //River line only flows downhill
                if(!(delatHeight > 0)){
                    // The river height follows terrain only when it is level or lower, so the line
                    // never rises.
                    lineHeight = nextHeight;
                }

            }else{
                //Check if the changes are too great to climb
                if(Math.abs(delatHeight) > slopeMax){

                    //Adjust the height change point by the maximum
                    if(delatHeight > 0) {
                        // A terrain change larger than slopeMax is followed by at most slopeMax
                        // per step. A line at 10 with terrain at 13 and slopeMax 1 goes to 11.
                        lineHeight += slopeMax;
                    }else{
                        lineHeight -= slopeMax;
                    }


                }else{
                    //Set the line to the map
                    lineHeight = nextHeight;
                }

            }

            // Eight cross strokes are drawn between the previous point and this one, at fractions
            // 0 to 7/8, with heights blended the same way. On the first step both points coincide.
            int subPixel = 8;
            //Draw the anti aliased brush
            for(int i = 0; i < subPixel; i ++){

                //Compute the fraction to expand
                float alpha = ((float)i)/subPixel;

                //Compute the interpolated start point
                float x0Last2 = x0Last + alpha*(x0 - x0Last);
                float y0Last2 = y0Last + alpha*(y0 - y0Last);

                //Interpolate the height for the start
                float heightLast2 = heightLast + alpha*(lineHeight - heightLast);

                //Set that pixel and the pixels along perp on both sides
                drawLine2(
                        Math.round(x0Last2 - perp.x),
                        Math.round(y0Last2 - perp.y),
                        Math.round(x0Last2 + perp.x ),
                        Math.round(y0Last2 + perp.y),
                        heightLast2,
                        river
                );

            }

            //Draw the final pixel
            drawLine2(
                    Math.round(x0 + perp.x ),
                    Math.round(y0 + perp.y),
                    Math.round(x0 - perp.x),
                    Math.round(y0 - perp.y),
                    lineHeight,
                    river
            );

            x0Last = x0;
            y0Last = y0;

            if (x0 == x1 && y0 == y1){

            debugCount ++;

            break;

            }


                heightLast = lineHeight;



            int e2 = 2*err;

                    // Bresenham step: each pass moves x, y or both, so every cell on the line is
                    // visited once and the loop ends exactly at (x1, y1).
                    if (e2 > -dy){
                        err -= dy;
                        x0 += sx;
                    }



                    if (e2 < dx){

                        err += dx;
                        y0 += sy;
                    }



        }

        // The end height is returned so a following segment can continue from it.
        return lineHeight;



    }

    public void drawLine2(
            int x0,
            int y0,
            int x1,
            int y1,
            float heightIn,
            boolean river
    ) {

        //Get the deltas
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);

        int sx;
        int sy;

        if(x0 < x1){
            sx = 1;
        }else{
            sx = -1;
        }

        if(y0 < y1){
            sy = 1;
        }else{
            sy = -1;
        }

        //Calculate the first error
        int err = dx-dy;

        if(river){

            //Cone shaped height gradient across the line
            Vector2f dir = new Vector2f();
            dir.x = x1 - x0;
            dir.y = y1 - y0;
            dir.normalize();

            Vector2f sPt = new Vector2f();
            sPt.set(
                    x0,
                    y0
            );

            Vector2f pPt = new Vector2f();
            float offset = dir.dot(
                    sPt
            );

            sPt.set(
                    x1,
                    y1
            );
            float endOffset = dir.dot(
                    sPt
            );
            float lineL = endOffset - offset;


            while(true){

                sPt.set(
                        x0,
                        y0
                );

                //Compute the percetage along the the line direction and vertical along the pixels
               float pOffset = dir.dot(
                        sPt
                );

                pOffset = pOffset - offset;

               //Now clamp in 50%
                float alpha = pOffset/lineL;

                //Now compute to 0 nand 1
                alpha -= 0.5f;
                alpha *= 2;

                //Ocnvert to 0 and 1
                alpha = Math.abs(alpha);
                if(alpha > 1){
                    alpha = 1.0f;
                }

                if(alpha < 0){
                    alpha = 0.0f;
                }

                // alpha is 0 at the middle, where the height sits 0.2 below heightIn, and rises to
                // heightIn at the ends. alpha 0.5 gives heightIn - 0.1.
                float heightIn2 = (heightIn -0.2f) + alpha*0.2f;

                set(x0,y0,heightIn2);

                if (x0 == x1 && y0 == y1){

                    break;
                }

                int e2 = 2*err;

                if (e2 > -dy){
                    err -= dy;
                    x0 += sx;
                }



                if (e2 < dx){

                    err += dx;
                    y0 += sy;
                }

            }


        }else {

            while (true) {

                set(x0, y0, heightIn);

                if (x0 == x1 && y0 == y1) break;

                int e2 = 2 * err;

                if (e2 > -dy) {
                    err -= dy;
                    x0 += sx;
                }


                if (e2 < dx) {

                    err += dx;
                    y0 += sy;
                }

            }
        }
    }


    public void merge(
            HeightField layer,
            float maskHeight
    ) throws  Exception {

        // Lengths must match, otherwise a plain Exception is thrown. Only layer heights strictly
        // above maskHeight replace this field's.
        if(heights.length == layer.heights.length){

            for(int i = 0; i < heights.length; i ++){

                //Only take layer heights above the mask height
                if(layer.heights[i] > maskHeight){
                    heights[i] = layer.heights[i];
                }

            }

        }else{
            throw new Exception();
        }
    }

    /*
    Paste image at a positiion, areas with the mask are not pasted
     */
    public void drawImage(
            HeightField image,
            int x,
            int y,
            float mask
    ){

        // A negative x starts reading the image at -x, so the copy begins at column 0. x = -3
        // gives xx 3 and destination column 0.
        int xx = -x;
        //Off left edge
        if(xx < 0){
            xx = 0;
        }

        //Off right edge
        if(xx >= width){
            return;
        }

        int yy = -y;
        //Off top edge
        if(yy < 0){
            yy = 0;
        }
        //Off bototm edge
        if(yy >= height){
            return;
        }

        //Compute exnd of image
        int xEnd = image.width;

        //Check if the end of image goes off an edge
        if((xEnd + x) > width){
            // Clips the copy at the right edge. If x >= width, xEnd is 0 or less and nothing is
            // copied.
            xEnd = width - x;

        }

        int yEnd = image.height;

        //Check if the end of image goes off an edge
        if((yEnd + y) > height){
            yEnd = height - y;

        }

        //Now copy the data
        for(int y0 = yy; y0 < yEnd; y0 ++){

            for(int x0 = xx; x0 < xEnd; x0 ++){

                // Image cells exactly equal to mask are skipped, and destinations outside this
                // field are ignored by set.
                int xDst = x0 + x;
                int yDst = y0 + y;

                //Now copy the data
                float h = image.get(
                        x0,
                        y0
                );

                //Only copy if not the mask
                if(h != mask) {
                    set(
                            xDst,
                            yDst,
                            h
                    );
                }


            }

        }


    }



}
