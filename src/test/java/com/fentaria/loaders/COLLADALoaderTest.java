/*
 * Loads a small COLLADA document and checks what COLLADALoader1_1 and SceneBuilder make of it: the
 * node tree with matrices, materials with textures and alpha, per-group compacted vertex arrays,
 * animation channels turned into keyframes, sampler-indirected textures, untextured triangle
 * inputs, joint building, and null for a missing or broken file. The document is written once to a
 * temporary file shared by all tests; variants are made by string replacement on it and written to
 * their own temporary files.
 */
package com.fentaria.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.TransformChannel;
import com.fentaria.scene.Node;
import com.fentaria.scene.animation.JointNode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class COLLADALoaderTest {
	/**
	 * Tolerance for float comparisons.
	 */
	private static final float EPS = 1e-5f;

	/**
	 * A quad of two triangles in a red material and one triangle in a glass material that takes
	 * alpha from its texture; a body node moved by x = 5 holding an arm holding a hand; and one
	 * animation that slides the arm by x = 3 over a second.
	 */
	static final String DAE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
			+ "<library_images><image id=\"skin\" name=\"skin\"><init_from>textures/skin.png</init_from></image></library_images>\n"
			+ "<library_materials>\n"
			+ " <material id=\"red\" name=\"red\"><instance_effect url=\"#red-fx\"/></material>\n"
			+ " <material id=\"glass\" name=\"glass\"><instance_effect url=\"#glass-fx\"/></material>\n"
			+ "</library_materials>\n"
			+ "<library_effects>\n"
			+ " <effect id=\"red-fx\"><profile_COMMON><technique sid=\"t\"><lambert><diffuse><color>1 0 0 1</color></diffuse></lambert></technique></profile_COMMON></effect>\n"
			+ " <effect id=\"glass-fx\"><profile_COMMON><technique sid=\"t\"><lambert>"
			+ "<diffuse><texture texture=\"skin\" texcoord=\"uv\"/></diffuse>"
			+ "<transparent opaque=\"A_ONE\"><texture texture=\"skin\" texcoord=\"uv\"/></transparent>"
			+ "</lambert></technique></profile_COMMON></effect>\n"
			+ "</library_effects>\n"
			+ "<library_geometries><geometry id=\"box\" name=\"box\"><mesh>\n"
			+ " <source id=\"box-pos\"><float_array id=\"box-pos-a\" count=\"15\">0 0 0 1 0 0 1 1 0 0 1 0 0 0 1</float_array></source>\n"
			+ " <source id=\"box-nrm\"><float_array id=\"box-nrm-a\" count=\"6\">0 0 1 0 -1 0</float_array></source>\n"
			+ " <source id=\"box-uv\"><float_array id=\"box-uv-a\" count=\"8\">0 0 1 0 1 1 0 1</float_array></source>\n"
			+ " <vertices id=\"box-vtx\"><input semantic=\"POSITION\" source=\"#box-pos\"/></vertices>\n"
			+ " <triangles material=\"red\" count=\"2\">\n"
			+ "  <input semantic=\"VERTEX\" source=\"#box-vtx\" offset=\"0\"/><input semantic=\"NORMAL\" source=\"#box-nrm\" offset=\"1\"/>"
			+ "<input semantic=\"TEXCOORD\" source=\"#box-uv\" offset=\"2\" set=\"0\"/>\n"
			+ "  <p>0 0 0 1 0 1 2 0 2 0 0 0 2 0 2 3 0 3</p>\n"
			+ " </triangles>\n"
			+ " <triangles material=\"glass\" count=\"1\">\n"
			+ "  <input semantic=\"VERTEX\" source=\"#box-vtx\" offset=\"0\"/><input semantic=\"NORMAL\" source=\"#box-nrm\" offset=\"1\"/>"
			+ "<input semantic=\"TEXCOORD\" source=\"#box-uv\" offset=\"2\" set=\"0\"/>\n"
			+ "  <p>0 1 0 1 1 1 4 1 2</p>\n"
			+ " </triangles>\n"
			+ "</mesh></geometry></library_geometries>\n"
			+ "<library_animations><animation id=\"arm-anim\">\n"
			+ " <source id=\"arm-in\"><float_array id=\"arm-in-a\" count=\"2\">0 1</float_array></source>\n"
			+ " <source id=\"arm-out\"><float_array id=\"arm-out-a\" count=\"32\">1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1 1 0 0 3 0 1 0 0 0 0 1 0 0 0 0 1</float_array></source>\n"
			+ " <sampler id=\"arm-sampler\"><input semantic=\"INPUT\" source=\"#arm-in\"/><input semantic=\"OUTPUT\" source=\"#arm-out\"/></sampler>\n"
			+ " <channel source=\"#arm-sampler\" target=\"arm/transform\"/>\n"
			+ "</animation></library_animations>\n"
			+ "<library_visual_scenes><visual_scene id=\"scene\" name=\"scene\">\n"
			+ " <node id=\"body\" name=\"body\"><matrix>1 0 0 5 0 1 0 0 0 0 1 0 0 0 0 1</matrix><instance_geometry url=\"#box\"/>\n"
			+ "  <node id=\"arm\" name=\"arm\"><node id=\"hand\" name=\"hand\"/></node>\n"
			+ " </node>\n"
			+ "</visual_scene></library_visual_scenes>\n"
			+ "<scene><instance_visual_scene url=\"#scene\"/></scene>\n"
			+ "</COLLADA>\n";

	/**
	 * Set once before any test and only read afterwards.
	 */
	static File file;

	@BeforeClass
	public static void writeFile() throws Exception {
		COLLADALoader1_0.debug = false;
		// The temporary file is removed when the JVM exits and is written as UTF-8 to match the
		// XML declaration.
		file = File.createTempFile("collada", ".dae");
		file.deleteOnExit();
		Files.write(file.toPath(), DAE.getBytes("UTF-8"));
	}

	@Test
	public void sceneTreeMatricesAndMaterialsAreRead() throws Exception {
		// The stream overload returns the visual scene, whose children are the top nodes.
		COLLADALoader1_1.CVisualScene scene = new COLLADALoader1_1().load(new DataInputStream(new FileInputStream(file)));
		assertEquals(1, scene.children.size());
		assertEquals(1, scene.matrix.m00, EPS);
		COLLADALoader1_1.CNode body = scene.children.get(0);
		assertEquals("body", body.name);
		// m03 is row 0, column 3: the 5 in the body's row-major matrix, its x translation.
		assertEquals(5, body.matrix.m03, EPS);
		// Each node holds its direct children only: the hand sits under the arm, not under the body too.
		assertEquals(1, body.children.size());
		assertEquals("arm", body.children.get(0).name);
		assertEquals("hand", body.children.get(0).children.get(0).name);
		assertEquals(0, body.children.get(0).children.get(0).children.size());
		// Only the body instantiates the geometry.
		assertNull(body.children.get(0).instance_geometry);

		COLLADALoader1_1.CMesh mesh = body.instance_geometry.mesh;
		assertEquals(2, mesh.polygons.size());
		COLLADALoader1_1.CPolygons red = mesh.polygons.get(0), glass = mesh.polygons.get(1);
		assertEquals("red", red.materialName);
		// The red effect has a plain diffuse colour and no transparency, so no image and no alpha;
		// the glass effect names image id skin for both diffuse and transparency, which resolves
		// to that image's init_from path.
		assertNull(red.material.effect.image);
		assertFalse(red.material.effect.hasAlpha);
		assertTrue(glass.material.effect.hasAlpha);
		assertEquals("textures/skin.png", glass.material.effect.image.initFrom);
	}

	@Test
	public void eachTriangleGroupGetsItsOwnCompactedArrays() {
		COLLADALoader1_1.CMesh mesh = new COLLADALoader1_1().load(file.getPath()).children.get(0).instance_geometry.mesh;
		COLLADALoader1_1.CPolygons red = mesh.polygons.get(0), glass = mesh.polygons.get(1);
		// The quad's shared corners are kept once.
		assertArrayEquals(new short[] {0, 1, 2, 0, 2, 3}, red.compactedIndices);
		assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, red.coords, EPS);
		assertArrayEquals(new float[] {0, 0, 1, 0, 1, 1, 0, 1}, red.texcoords, EPS);
		// normals[11] is the z of vertex 3, which uses normal 0, (0,0,1).
		assertEquals(1, red.normals[11], EPS);
		assertArrayEquals(new short[] {0, 1, 2}, glass.compactedIndices);
		// The glass group uses positions 0, 1 and 4, renumbered 0, 1, 2 in its own arrays;
		// position 4 is (0,0,1).
		assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0, 0, 1}, glass.coords, EPS);
		// normals[1] is the y of its first vertex, taken from normal 1, (0,−1,0).
		assertEquals(-1, glass.normals[1], EPS);
	}

	@Test
	public void animationChannelsConvertToKeyframes() {
		COLLADALoader1_1 loader = new COLLADALoader1_1();
		loader.load(file.getPath());
		// Channels are keyed by the full target string.
		assertEquals(1, loader.channelTable.size());
		COLLADALoader1_1.CChannel channel = loader.channelTable.get("arm/transform");
		// The short name is the part of the target before the slash.
		assertEquals("arm", channel.getShortTargetName());
		assertArrayEquals(new float[] {0, 1}, channel.source.input.data, EPS);
		// 32 outputs: one 4×4 matrix for each of the two key times.
		assertEquals(32, channel.source.output.data.length);

		AnimationSet set = new AnimationSet();
		// convertAnimation stores the channels in set under the name wave.
		new SceneBuilder("assets/").convertAnimation(loader, "wave", set);
		assertArrayEquals(new String[] {"arm"}, set.channelNames);
		// A duration of 1 equals the last key time.
		assertEquals(1, set.animationTable.get("wave").duration, EPS);
		TransformChannel arm = (TransformChannel) set.animationTable.get("wave").channels[0];
		// data[3] of the second frame is the x translation 3 of the second output matrix read row
		// by row, while data[0] stays 1.
		assertEquals(3, arm.frames[1].data[3], EPS);
		assertEquals(1, arm.frames[1].data[0], EPS);
	}

	@Test
	public void textureNamingASamplerFindsTheSurfacesImage() throws Exception {
		File sampled = File.createTempFile("collada", ".dae");
		sampled.deleteOnExit();
		// The replacement adds a surface parameter naming image skin and a sampler parameter
		// naming that surface, then points both texture attributes at the sampler, so the image is
		// found only by following sampler to surface to image.
		Files.write(sampled.toPath(), DAE.replace("<effect id=\"glass-fx\"><profile_COMMON>", "<effect id=\"glass-fx\"><profile_COMMON>"
				+ "<newparam sid=\"skin-surface\"><surface type=\"2D\"><init_from>skin</init_from></surface></newparam>"
				+ "<newparam sid=\"skin-sampler\"><sampler2D><source>skin-surface</source></sampler2D></newparam>")
				.replace("texture=\"skin\"", "texture=\"skin-sampler\"").getBytes("UTF-8"));
		COLLADALoader1_1.CPolygons glass = new COLLADALoader1_1().load(sampled.getPath()).children.get(0).instance_geometry.mesh.polygons.get(1);
		assertEquals("textures/skin.png", glass.material.effect.image.initFrom);
	}

	@Test
	public void untexturedTrianglesReadPositionAndNormalPairs() throws Exception {
		File plain = File.createTempFile("collada", ".dae");
		plain.deleteOnExit();
		// Dropping the TEXCOORD input leaves two inputs, so the lists are rewritten as position
		// and normal pairs; the red result must match the textured case.
		Files.write(plain.toPath(), DAE.replace("<input semantic=\"TEXCOORD\" source=\"#box-uv\" offset=\"2\" set=\"0\"/>", "")
				.replace("<p>0 0 0 1 0 1 2 0 2 0 0 0 2 0 2 3 0 3</p>", "<p>0 0 1 0 2 0 0 0 2 0 3 0</p>")
				.replace("<p>0 1 0 1 1 1 4 1 2</p>", "<p>0 1 1 1 4 1</p>").getBytes("UTF-8"));
		COLLADALoader1_1.CPolygons red = new COLLADALoader1_1().load(plain.getPath()).children.get(0).instance_geometry.mesh.polygons.get(0);
		assertArrayEquals(new short[] {0, 1, 2, 0, 2, 3}, red.compactedIndices);
		assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, red.coords, EPS);
		assertEquals(1, red.normals[11], EPS);
	}

	@Test
	public void jointBuildKeepsTheChildrenOfAMeshNode() throws Exception {
		File untextured = File.createTempFile("collada", ".dae");
		untextured.deleteOnExit();
		// both triangle groups in the red material, so no texture is written
		Files.write(untextured.toPath(), DAE.replace("#glass-fx", "#red-fx").getBytes("UTF-8"));
		SceneBuilder builder = new SceneBuilder("assets/");
		// makeJoints is set before build; the body's descendants must come out as JointNode, and
		// hand is found from the body though it sits under arm.
		builder.makeJoints = true;
		Node body = builder.build(new COLLADALoader1_1().load(untextured.getPath()).children.get(0));
		assertEquals("body", body.getName());
		assertTrue(body.findChild("arm") instanceof JointNode);
		assertTrue(body.findChild("hand") instanceof JointNode);
	}

	@Test
	public void missingOrBrokenFileGivesNull() {
		// Both a path that does not exist and a document cut off after its opening tag give null
		// rather than an exception.
		assertNull(new COLLADALoader1_1().load(new File(file.getParentFile(), "no-such-model.dae").getPath()));
		assertNull(new COLLADALoader1_1().load(new DataInputStream(new ByteArrayInputStream("<COLLADA>".getBytes()))));
	}
}
