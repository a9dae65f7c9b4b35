/*
 * Works on square grids of MazeCell: buildMazeCell makes the closed grid, buildMaze carves
 * passages into it, unicursalMaze turns a carved maze into a new grid twice the size, and
 * renderMaze and solveMaze read the open flags of either kind. All carving goes through link,
 * which keeps each passage open from both ends, and neighbour, which gives null off the grid.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2f;

import java.util.ArrayList;
import java.util.Random;

/**
 * Grid mazes: a perfect maze carved by a random walk, its unicursal form, its walls drawn into an
 * image and the path between two cells. Cells are indexed [y][x]; sides are numbered 0 north (y -
 * 1), 1 east (x + 1), 2 south (y + 1) and 3 west (x - 1).
 */
public final class Maze {

    /**
     * Offsets by side number: cell (x, y) has its side s neighbour at (x + DX[s], y + DY[s]), so
     * side 1 of (2, 3) is (3, 3).
     */
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};

    /** One cell of a maze. */
    public static class MazeCell {
        public int x, y;
        /** open[side] is true where a passage leads to the neighbour on that side. */
        public boolean[] open = new boolean[4];
        /** The centre in image pixels, set by renderMaze. */
        public Vector2f center = new Vector2f();
    }

    /** One step of a path, from a cell to the adjacent cell it leads to. */
    public static class CellLink {
        public MazeCell start, end;

        CellLink(MazeCell start, MazeCell end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * @return A size by size grid of cells with every side closed.
     */
    public static MazeCell[][] buildMazeCell(int size) {
        // cells[y][x] holds the cell whose x and y fields are x and y; neighbour relies on this to
        // find adjacent cells.
        MazeCell[][] cells = new MazeCell[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                cells[y][x] = new MazeCell();
                cells[y][x].x = x;
                cells[y][x].y = y;
            }
        }
        return cells;
    }

    /**
     * Carves a perfect maze, one path between any two cells, by a random depth-first walk from
     * cell (0, 0) that opens the side to an unvisited neighbour and backs up at dead ends.
     */
    public static void buildMaze(MazeCell[][] cells, Random random) {
        // A cell is marked when it is pushed, so no cell is ever carved into twice.
        boolean[][] visited = new boolean[cells.length][cells[0].length];
        ArrayList<MazeCell> stack = new ArrayList<>();
        stack.add(cells[0][0]);
        visited[0][0] = true;
        // Reused on each step to hold the sides that lead to unvisited neighbours, at most four.
        int[] sides = new int[4];
        while (!stack.isEmpty()) {
            MazeCell cell = stack.get(stack.size() - 1);
            int count = 0;
            for (int side = 0; side < 4; side++) {
                MazeCell next = neighbour(cells, cell, side);
                if (next != null && !visited[next.y][next.x]) {
                    sides[count++] = side;
                }
            }
            // Cells never become unvisited again, so a cell with no unvisited neighbour is
            // finished for good.
            if (count == 0) {
                stack.remove(stack.size() - 1);
                continue;
            }
            // A uniform pick among the candidates; with count 2 and sides {1, 2}, east and south
            // are equally likely.
            int side = sides[random.nextInt(count)];
            MazeCell next = neighbour(cells, cell, side);
            // Every carve joins a visited cell to an unvisited one, so the passages form a tree:
            // each cell except the first is entered once, giving size * size - 1 passages.
            link(cell, next, side);
            visited[next.y][next.x] = true;
            stack.add(next);
        }
    }

    /**
     * Splits every cell into 2 by 2 cells and runs a wall down the middle of every passage, so the
     * passages of a perfect maze become a single path without branches: a loop through every cell.
     *
     * @return The new grid, twice as wide and high.
     */
    public static MazeCell[][] unicursalMaze(MazeCell[][] cells) {
        // Cell (x, y) maps to the 2 by 2 block starting at (2x, 2y): a is its top left, b top
        // right, c bottom left and d bottom right.
        MazeCell[][] out = buildMazeCell(cells.length * 2);
        for (MazeCell[] row : cells) {
            for (MazeCell cell : row) {
                int x = cell.x * 2, y = cell.y * 2;
                MazeCell a = out[y][x], b = out[y][x + 1], c = out[y + 1][x], d = out[y + 1][x + 1];
                // Inside the cell, the quarters are joined along every closed side.
                if (!cell.open[0]) link(a, b, 1);
                if (!cell.open[1]) link(b, d, 2);
                if (!cell.open[2]) link(c, d, 1);
                if (!cell.open[3]) link(a, c, 2);
                // A passage east or south becomes two parallel passages.
                if (cell.open[1]) {
                    link(b, out[y][x + 2], 1);
                    link(d, out[y + 1][x + 2], 1);
                }
                if (cell.open[2]) {
                    link(c, out[y + 2][x], 2);
                    link(d, out[y + 2][x + 1], 2);
                }
            }
        }
        return out;
    }

    /**
     * Draws the closed sides of the cells as lines, the maze stretched over the whole image, into
     * all three channels: sides between two cells at innerWallThreshold and sides on the maze border
     * at outerWallThreshold, each a fraction of full intensity. Sets each cell's center.
     */
    public static void renderMaze(MazeCell[][] cells, ByteImage image, float innerWallThreshold, float outerWallThreshold) {
        // One is taken off the width so the last wall, at columns * cellWidth, lands on the last
        // pixel column: a 101-pixel image over 10 columns gives 10 pixels per cell and walls at 0,
        // 10, up to 100.
        float cellWidth = (image.width - 1) / (float) cells[0].length;
        float cellHeight = (image.height - 1) / (float) cells.length;
        // A threshold of 0.5 gives 127 and 1 gives 255; the cast keeps only the low eight bits.
        byte inner = (byte) (innerWallThreshold * 255), outer = (byte) (outerWallThreshold * 255);
        // Corners of each side, relative to the cell's top left corner.
        int[] x0 = {0, 1, 0, 0}, y0 = {0, 0, 1, 0}, x1 = {1, 1, 1, 0}, y1 = {0, 1, 1, 1};
        for (MazeCell[] row : cells) {
            for (MazeCell cell : row) {
                cell.center.x = (cell.x + .5f) * cellWidth;
                cell.center.y = (cell.y + .5f) * cellHeight;
                for (int side = 0; side < 4; side++) {
                    if (!cell.open[side]) {
                        // A closed wall between two cells is drawn twice, once from each side,
                        // both times at the inner value.
                        byte v = neighbour(cells, cell, side) == null ? outer : inner;
                        image.drawLine((int) ((cell.x + x0[side]) * cellWidth), (int) ((cell.y + y0[side]) * cellHeight),
                                (int) ((cell.x + x1[side]) * cellWidth), (int) ((cell.y + y1[side]) * cellHeight), v, v, v);
                    }
                }
            }
        }
    }

    /**
     * Finds a path through the passages from cell (x0, y0) to cell (x1, y1) by a depth-first search
     * that never steps straight back. When both cells are the same the path is a loop back to it,
     * in a unicursal maze the whole maze.
     *
     * @return The links from cell to cell in walking order; empty when there is no path.
     */
    public static ArrayList<CellLink> solveMaze(MazeCell[][] cells, int x0, int y0, int x1, int y1) {
        ArrayList<CellLink> path = new ArrayList<>();
        boolean[][] visited = new boolean[cells.length][cells[0].length];
        // The start is marked first so the search never re-enters it; the end is checked before
        // the visited test, which lets a search with start equal to end close a loop.
        visited[y0][x0] = true;
        search(cells, cells[y0][x0], null, cells[y1][x1], visited, path);
        return path;
    }

    private static boolean search(MazeCell[][] cells, MazeCell cell, MazeCell from, MazeCell end, boolean[][] visited, ArrayList<CellLink> path) {
        for (int side = 0; side < 4; side++) {
            // Only open sides count, and the cell the search came from is skipped, so it never
            // steps straight back.
            MazeCell next = cell.open[side] ? neighbour(cells, cell, side) : null;
            if (next == null || next == from) {
                continue;
            }
            // A link is added before the recursion and removed on failure, so path always holds
            // the walk from the start to the current cell.
            path.add(new CellLink(cell, next));
            if (next == end) {
                return true;
            }
            // Visited cells stay marked even after a dead branch, so no cell is searched twice.
            if (!visited[next.y][next.x]) {
                visited[next.y][next.x] = true;
                if (search(cells, next, cell, end, visited, path)) {
                    return true;
                }
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static MazeCell neighbour(MazeCell[][] cells, MazeCell cell, int side) {
        int x = cell.x + DX[side], y = cell.y + DY[side];
        // Row 0's length serves as the width, as the grids built here are rectangular.
        return y >= 0 && y < cells.length && x >= 0 && x < cells[0].length ? cells[y][x] : null;
    }

    /** Opens the side of a and the opposite side of its neighbour b. */
    private static void link(MazeCell a, MazeCell b, int side) {
        a.open[side] = true;
        // (side + 2) % 4 is the opposite side: east 1 gives west 3, south 2 gives north 0.
        b.open[(side + 2) % 4] = true;
    }
}
