/*
 * These tests check TextParticleGroup, which lays out a string as one particle per glyph from a
 * FontData table. A pen moves right by each glyph's advance. A new line starts at a newline or
 * when a glyph would pass `textAreaWidth`. Text stops when a line would pass `textAreaHeight` or
 * the particle count runs out, and y runs downward as negative values. Each particle's center,
 * half size, quad corners, texture rectangle and colour are written into the group's flat arrays,
 * and the index buffer covers one quad per particle even while the group is stopped.
 */
package com.fentaria.scene.particles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class TextParticleGroupTest {

	/**
	 * Positions and texture coordinates come out as texel counts times this factor at scale 1.
	 */
	private static final float T = 1 / 256f; // one texel at scale 1
	private static final float EPS = 1e-6f;

	/**
	 * `x`, `y`, `width` and `height` give the texture rectangle. The offsets place the quad
	 * relative to the pen, and `xadvance` moves the pen.
	 */
	private static FontDataChar glyph(char id, int x, int y, int w, int h, int xoff, int yoff, int xadv) {
		FontDataChar c = new FontDataChar();
		c.id = id;
		c.x = x;
		c.y = y;
		c.width = w;
		c.height = h;
		c.xoffset = xoff;
		c.yoffset = yoff;
		c.xadvance = xadv;
		return c;
	}

	/** Line height 22: the lowest glyph bottom is A's, 2 + 20. */
	private static TextParticleGroup group(int maxCount) {
		FontData font = new FontData();
		font.charTable['A'] = glyph('A', 0, 0, 10, 20, 1, 2, 12);
		font.charTable['B'] = glyph('B', 16, 0, 8, 18, 0, 4, 10);
		font.charTable[' '] = glyph(' ', 0, 0, 0, 0, 0, 0, 6);
		TextParticleGroup g = new TextParticleGroup();
		g.setFont("test.fnt", font);
		g.initialize(maxCount);
		g.startScale.set(1, 1);
		return g;
	}

	/** Live particles in reading order: top line first, left to right. */
	private static List<Particle> glyphs(TextParticleGroup g) {
		List<Particle> list = new ArrayList<Particle>();
		for (Particle p = g.getLiveList().head(); p != null; p = p.next)
			list.add(p);
		Collections.sort(list, new Comparator<Particle>() {
			public int compare(Particle a, Particle b) {
				// The line index is y divided by the line height 22 and rounded, so higher lines
				// (less negative y) sort first, then x orders glyphs within a line.
				float dy = Math.round(b.position.y / T / 22) - Math.round(a.position.y / T / 22);
				return dy != 0 ? (int) dy : Float.compare(a.position.x, b.position.x);
			}
		});
		return list;
	}

	private static void assertCenter(Particle p, float x, float y) {
		assertEquals(x * T, p.position.x, EPS);
		assertEquals(y * T, p.position.y, EPS);
	}

	@Test
	public void glyphsAdvanceThePenAndBlankGlyphsGetNoParticle() {
		TextParticleGroup g = group(10);
		g.setText("AB A");
		List<Particle> ps = glyphs(g);
		assertEquals(3, ps.size());
		// center = pen + offset + half size; y runs down from 0
		assertCenter(ps.get(0), 0 + 1 + 5, -(2 + 10));
		assertCenter(ps.get(1), 12 + 0 + 4, -(4 + 9));
		// The space has zero size and gets no particle, but it still moves the pen by 6: 12 + 10 +
		// 6 = 28, then the offset 1 and half of 10.
		assertCenter(ps.get(2), 12 + 10 + 6 + 1 + 5, -(2 + 10));

		// scale stretches positions and sizes per axis
		g.startScale.set(2, 3);
		g.setText("B");
		Particle b = glyphs(g).get(0);
		assertEquals(4 * 2 * T, b.position.x, EPS);
		assertEquals(-13 * 3 * T, b.position.y, EPS);
		// The upper-left vector is minus half the width in x and plus half the height in y, each
		// scaled on its own axis: B's 8 by 18 gives (-4 * 2, 9 * 3).
		assertEquals(-4 * 2 * T, b.upperLeftVec.x, EPS);
		assertEquals(9 * 3 * T, b.upperLeftVec.y, EPS);
	}

	@Test
	public void quadCornersColourAndTextureRectangleOfAGlyph() {
		TextParticleGroup g = group(10);
		g.startColor = new float[] { 0.2f, 0.4f, 0.6f, 1 };
		g.setText("B");
		// top left, bottom left, top right, bottom right
		assertArrayEquals(new float[] { 0, -4 * T, 0, 0, -22 * T, 0, 8 * T, -4 * T, 0, 8 * T, -22 * T, 0 },
				java.util.Arrays.copyOf(g.vertexArray.data, 12), EPS);
		// The texture rectangle spans x 16 to 24 and y 0 to 18, in units of T.
		assertArrayEquals(new float[] { 16 * T, 0, 16 * T, 18 * T, 24 * T, 0, 24 * T, 18 * T },
				java.util.Arrays.copyOf(g.uvArray.data, 8), EPS);
		assertArrayEquals(new float[] { 0.2f, 0.4f, 0.6f, 1, 0.2f, 0.4f, 0.6f, 1 },
				java.util.Arrays.copyOf(g.colorArray.data, 8), EPS);
		// one quad of 6 indices is drawn, although the group is stopped
		assertEquals(6, g.getShape().getGeometry().indicesBuffer.buffer.limit());
	}

	@Test
	public void newlineAndTextAreaWidthStartNewLines() {
		TextParticleGroup g = group(10);
		// The newline returns the pen to x 0 and moves down one line height of 22.
		g.setText("A\nBA");
		List<Particle> ps = glyphs(g);
		assertEquals(3, ps.size());
		assertCenter(ps.get(0), 6, -12);
		assertCenter(ps.get(1), 4, -(22 + 13));
		assertCenter(ps.get(2), 10 + 6, -(22 + 12));

		// the third A would end at 36 > 30, so it goes to the next line
		g.textAreaWidth = 30;
		g.setText("AAA");
		ps = glyphs(g);
		assertCenter(ps.get(1), 12 + 6, -12);
		assertCenter(ps.get(2), 6, -(22 + 12));
	}

	@Test
	public void textAreaHeightAndParticleCountCutTheText() {
		TextParticleGroup g = group(2);
		g.setText("AAAA");
		assertEquals(2, glyphs(g).size());
		// Two quads of 6 indices each.
		assertEquals(12, g.getShape().getGeometry().indicesBuffer.buffer.limit());

		// a new text replaces the old one
		g.setText("B");
		assertEquals(1, glyphs(g).size());
		// The index buffer shrinks to the new text's single quad.
		assertEquals(6, g.getShape().getGeometry().indicesBuffer.buffer.limit());

		g = group(10);
		// Each line is 22 high, so the first line fits within 40 and the second does not.
		g.textAreaHeight = 40; // the second line would end at 44
		g.setText("A\nA");
		assertEquals(1, glyphs(g).size());
	}
}
