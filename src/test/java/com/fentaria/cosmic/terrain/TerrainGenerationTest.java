/*
 * Tests the terrain helpers. Maze builds perfect mazes, solves paths between cells, turns a maze
 * into a single loop and draws it into a ByteImage. BlobFinder labels 4-connected pixel clusters
 * in a map image. DistancePoint sorts by distance. HeightField erosion leaves flat ground
 * unchanged. The maze checks share a breadth-first walk over open sides and a check that chains
 * solver links.
 */
package com.fentaria.cosmic.terrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.utils.FastRandom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TerrainGenerationTest {

	/**
	 * Side s steps by (DX[s], DY[s]): 0 is up (y − 1), 1 right, 2 down and 3 left, so (s + 2) % 4
	 * is the opposite side.
	 */
	private static final int[] DX = {0, 1, 0, -1}, DY = {-1, 0, 1, 0};

	private static Maze.MazeCell[][] perfectMaze(int size, long seed) {
		// Cells are indexed [y][x] in a square grid; a new grid starts with every side closed.
		Maze.MazeCell[][] cells = Maze.buildMazeCell(size);
		Maze.buildMaze(cells, new FastRandom(seed));
		return cells;
	}

	/** Breadth-first distances through the open sides; -1 where unreachable. Also checks that sides open in pairs and never off the grid. */
	private static int[][] distances(Maze.MazeCell[][] cells, int x0, int y0) {
		int n = cells.length;
		int[][] dist = new int[n][n];
		for (int[] row : dist)
			Arrays.fill(row, -1);
		dist[y0][x0] = 0;
		ArrayDeque<Maze.MazeCell> queue = new ArrayDeque<>();
		queue.add(cells[y0][x0]);
		while (!queue.isEmpty()) {
			Maze.MazeCell c = queue.poll();
			for (int s = 0; s < 4; s++) {
				if (!c.open[s])
					continue;
				int x = c.x + DX[s], y = c.y + DY[s];
				assertTrue("open side leads off the grid", x >= 0 && y >= 0 && x < n && y < n);
				// A passage must be open from both cells; a one-sided opening would give the maze
				// a one-way wall.
				assertTrue("passage open on one side only", cells[y][x].open[(s + 2) % 4]);
				// A cell is given a distance only the first time it is reached, which is its
				// shortest distance.
				if (dist[y][x] < 0) {
					dist[y][x] = dist[c.y][c.x] + 1;
					queue.add(cells[y][x]);
				}
			}
		}
		return dist;
	}

	private static int openSides(Maze.MazeCell c) {
		int count = 0;
		for (boolean open : c.open)
			count += open ? 1 : 0;
		return count;
	}

	/** Checks that the links chain from cell to adjacent cell through open sides, from start to end. */
	private static void assertPath(List<Maze.CellLink> path, Maze.MazeCell start, Maze.MazeCell end) {
		assertSame(start, path.get(0).start);
		assertSame(end, path.get(path.size() - 1).end);
		for (int i = 0; i < path.size(); i++) {
			Maze.CellLink link = path.get(i);
			int dx = link.end.x - link.start.x, dy = link.end.y - link.start.y;
			assertEquals("not adjacent", 1, Math.abs(dx) + Math.abs(dy));
			// This maps the step to a side index in the same order as DX and DY.
			int side = dy < 0 ? 0 : dx > 0 ? 1 : dy > 0 ? 2 : 3;
			assertTrue("through a wall", link.start.open[side]);
			if (i > 0)
				assertSame("broken chain", path.get(i - 1).end, link.start);
		}
	}

	@Test
	public void buildMazeMakesPerfectMaze() {
		// Five seeds cover different random layouts.
		for (long seed = 1; seed <= 5; seed++) {
			Maze.MazeCell[][] cells = perfectMaze(7, seed);
			int[][] dist = distances(cells, 0, 0);
			int sides = 0;
			for (Maze.MazeCell[] row : cells)
				for (Maze.MazeCell c : row) {
					assertTrue("unreachable cell", dist[c.y][c.x] >= 0);
					sides += openSides(c);
				}
			// connected with cells - 1 passages: a tree, so exactly one path between any two cells
			assertEquals(2 * (49 - 1), sides);
		}
	}

	@Test
	public void solveMazeFindsThePathBetweenCells() {
		Maze.MazeCell[][] cells = perfectMaze(8, 42);
		// The arguments are start x, start y, end x, end y, so the end cell is cells[5][7].
		ArrayList<Maze.CellLink> path = Maze.solveMaze(cells, 0, 0, 7, 5);
		assertPath(path, cells[0][0], cells[5][7]);
		// the only path of a perfect maze is also the shortest
		assertEquals(distances(cells, 0, 0)[5][7], path.size());

		// closed cells have no path; in a perfect maze a cell has no loop back to itself
		assertTrue(Maze.solveMaze(Maze.buildMazeCell(3), 0, 0, 2, 2).isEmpty());
		assertTrue(Maze.solveMaze(cells, 3, 3, 3, 3).isEmpty());
	}

	@Test
	public void unicursalMazeIsOneLoopThroughEveryCell() {
		// The unicursal maze doubles each side of the grid, 6 to 12.
		Maze.MazeCell[][] cells = Maze.unicursalMaze(perfectMaze(6, 7));
		assertEquals(12, cells.length);
		for (Maze.MazeCell[] row : cells)
			for (Maze.MazeCell c : row)
				assertEquals("branch or dead end", 2, openSides(c));
		// The corner cell (11, 11) must be reachable from (0, 0).
		assertTrue(distances(cells, 0, 0)[11][11] >= 0);

		ArrayList<Maze.CellLink> loop = Maze.solveMaze(cells, 0, 0, 0, 0);
		// A loop through all 12 × 12 cells has 144 links.
		assertEquals(144, loop.size());
		assertPath(loop, cells[0][0], cells[0][0]);
		boolean[][] seen = new boolean[12][12];
		for (Maze.CellLink link : loop) {
			// Each cell appears as the end of exactly one link.
			assertTrue("cell visited twice", !seen[link.end.y][link.end.x]);
			seen[link.end.y][link.end.x] = true;
		}
	}

	@Test
	public void renderMazeDrawsWallsAndSetsCenters() {
		Maze.MazeCell[][] cells = perfectMaze(2, 3);
		// 21 × 21 pixels, 3 channels, for a 2 × 2 maze; the centres checked below show cells 10
		// pixels apart.
		ByteImage image = new ByteImage(21, 21, 3);
		Maze.renderMaze(cells, image, 0.2f, 0.6f);
		// The wall levels 0.2 and 0.6 scaled to 255 give 51 for inner walls and 153 for the outer
		// border.
		byte inner = (byte) 51, outer = (byte) 153;
		// Pixels (0, 5) and (20, 15) lie on the left and right borders.
		assertEquals(outer, image.getRed(0, 5));
		assertEquals(outer, image.getRed(20, 15));
		// the middle of the side between (0,0) and (1,0), and between (0,0) and (0,1)
		assertEquals(cells[0][0].open[1] ? 0 : inner, image.getRed(10, 5));
		assertEquals(cells[0][0].open[2] ? 0 : inner, image.getRed(5, 10));
		// Cell interiors stay 0.
		assertEquals(0, image.getRed(5, 5));
		assertEquals(15f, cells[1][1].center.x, 1e-5f);
		// Centre coordinates are in pixels: x 15 for column 1, y 5 for row 0.
		assertEquals(5f, cells[0][1].center.y, 1e-5f);
	}

	@Test
	public void detectBlobsLabelsFourConnectedClusters() {
		// X marks blob pixels; (2,2) touches (1,1) only diagonally
		String[] rows = {
				"XX..X",
				".X.XX",
				"..X..",
				"X.XX."};
		byte[] mono = new byte[20];
		for (int i = 0; i < 20; i++)
			mono[i] = rows[i / 5].charAt(i % 5) == 'X' ? (byte) 0xFF : 0;
		ByteImage map = new ByteImage(5, 4);
		// Filling the map with 9 shows every pixel gets written: background pixels must end as -1.
		Arrays.fill(map.data, (byte) 9);
		ArrayList<BlobFinder.Blob> blobs = new ArrayList<>();
		new BlobFinder(map).detectBlobs(mono, 5, -1, (byte) -1, blobs);

		byte[] expected = {
				5, 5, -1, -1, 6,
				-1, 5, -1, 6, 6,
				-1, -1, 7, -1, -1,
				8, -1, 7, 7, -1};
		assertArrayEquals(expected, map.data);
		assertEquals(4, blobs.size());
		// Masses follow that order: (0,0), (1,0) and (1,1); (4,0), (3,1) and (4,1); (2,2), (2,3)
		// and (3,3); (0,3) alone.
		int[] masses = {3, 3, 3, 1};
		for (int i = 0; i < 4; i++)
			assertEquals(masses[i], blobs.get(i).mass);
	}

	@Test
	public void detectBlobsNeverLabelsABlobAsEmpty() {
		// a checkerboard gives 200 single pixel blobs, more than a byte label can count
		byte[] mono = new byte[400];
		for (int i = 0; i < 400; i++)
			mono[i] = (i / 20 + i % 20) % 2 == 0 ? (byte) -1 : 0;
		ByteImage map = new ByteImage(20, 20);
		ArrayList<BlobFinder.Blob> blobs = new ArrayList<>();
		new BlobFinder(map).detectBlobs(mono, 0, -1, (byte) -1, blobs);
		assertEquals(200, blobs.size());
		for (int i = 0; i < 400; i++)
			if (mono[i] == -1)
				assertNotEquals(-1, map.data[i]);
	}

	@Test
	public void distancePointsSortNearestFirst() {
		DistancePoint[] points = new DistancePoint[3];
		float[] d = {4f, 0.5f, 2f};
		for (int i = 0; i < 3; i++) {
			points[i] = new DistancePoint();
			points[i].distance = d[i];
		}
		DistancePoint nearest = points[1];
		// DistancePoint sorts by ascending distance.
		Arrays.sort(points);
		assertSame(nearest, points[0]);
		assertEquals(4f, points[2].distance, 0f);
	}

	@Test
	public void erodeLeavesFlatGroundAlone() {
		float[] flat = new float[25];
		Arrays.fill(flat, 0.5f);
		// The field gets a copy, so flat stays the reference for the exact comparison.
		HeightField field = new HeightField(flat.clone(), 5, 5);
		field.erode(0.05f);
		// The tolerance is 0: erosion must change no height at all on ground with no slope.
		assertArrayEquals(flat, field.heights, 0f);
	}
}
