/*
 * Builds a skinned, textured tube from five square rings bound to two joints and adds it to the
 * scene as an entity. initialize first sets up the editor windows and a slower first-person
 * camera, then places the joints and computes ring vertices with per-ring blend weights. It fills
 * the mesh indices, normals and UVs through Vector3fMesh, allocates the geometry buffers and sets
 * texture, culling and lighting. The shape is attached to a ShapeNode as both shape and pre-draw
 * delegate before being wrapped in a render component.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.animation.Joint;
import com.fentaria.scene.animation.SkinnedShape;
import com.fentaria.scene.animation.VertexWeight;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

public final class SkinningTest extends CosmicEngine.AppBase {

	public static final String introductionText =
			"Welcome to the Cosmic Birdie: Elite Gyro Interstellar\n" +
			"Combat Racing Tech Demo!\n" +
			"(or just \"CB\" demo for short)\n" +
			"Press [Spacebar]...< " + 
			"This demo was created to show the engine capabilites and\n" +
			"also to beta test the engine and gameplay features. This\n" +
			"will be updated regularly with fixes and new features as\n " +
			"they stabilize.\n" +
			"Basically you can drive around and shoot stuff!< " + 
			"The mouse steers the camera for driving.\n" +
			"Move with the [W A S D or Arrow] keys.\n" +
			"Left mouse button fires the only weapon.\n" +
			"Right mouse button or [Spacebar]  jumps.\n" +
			"[Escape] to quit< " + 
			"There are great known bugs including full blown crashes!\n" +
			"See www.studio.example for more hotkeys and information\n" +
			"This text is here to fill up the remaining window space\n" +
			"because when you finish advancing this, it will rain down\n" +
			"on the pilot down below! Enjoy!";
	
	public static void main(String[] args) {
		CosmicEngine.run(new SkinningTest(), CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}
	
	@Override
	public void initializeManagers() {
		Cosmic.initializeManagers();
	}

	@Override
	public void initialize() {
		
		Cosmic.openEditorWindows();

		CameraBehaviorFirstPerson camereBehavior = Cosmic.createFirstPersonCameraBehavior();
		camereBehavior.setEnabled(true);
		camereBehavior.setCameraPosition(new Vector3f(-2, 1, 10));
		camereBehavior.setMetersPerSecond(5);
		CameraBehavior.setMainCamera(camereBehavior);
		
		// Joint 0 sits at the origin and joint 1 two units along z, inside the tube that runs from
		// z = 0 to z = 4.
		Joint[] joints = new Joint[2];
		joints[0] = new Joint();
		Matrix4f mat = new Matrix4f();
		
		joints[0].setPoseAndBind(mat);
		joints[1] = new Joint();
		mat.setTranslation(new Vector3f(0, 0, 2));
		joints[1].setPoseAndBind(mat);
		
		int polygonVerts = 5;
		int extrudeCount = 5;
		// 5 vertices per ring times 5 rings gives 25 skin vertices.
		int vertexCount = polygonVerts * extrudeCount;
		
		
		Vector3f[] skin = new Vector3f[vertexCount];
		Vector3f[] polygonBase = new Vector3f[polygonVerts];
		
		VertexWeight[] weights = new VertexWeight[vertexCount];
		
		float width = 0.25f;
		
		polygonBase[0] = new Vector3f(-width,  width, 0);
		polygonBase[1] = new Vector3f( width,  width, 0);
		polygonBase[2] = new Vector3f( width, -width, 0);
		polygonBase[3] = new Vector3f(-width, -width, 0);
		// The fifth vertex repeats the first, closing each square ring so the side wall wraps all
		// the way round.
		polygonBase[4] = new Vector3f(-width,  width, 0);
		
		int skinIndex = 0;
		
		//build a polygon for each extrusion step
		float weight0 = 1f;
		float weight1 = 0f;
		
		for (int j = 0; j < extrudeCount; j++) {
			
			// Every vertex in one ring shares this single weight object.
			VertexWeight vw = new VertexWeight((short)0, weight0, (short)1, weight1);
			
			for (int i = 0; i < polygonVerts; i++) {
				
				skin[skinIndex] = new Vector3f();
				weights[skinIndex] = vw;

				skin[skinIndex].set(polygonBase[i]);
				// Ring j lies at z = j, so the rings sit at z = 0, 1, 2, 3 and 4.
				skin[skinIndex].z = (float)j;
				skinIndex++;

			}
			
			//blend the weight from joint 0 towards joint 1
			weight0 -= 0.25;
			weight1 += 0.25;
		}
		
		Vector3fMesh vMesh = new Vector3fMesh();
		
		// The grid arguments must match the loop above, polygonVerts vertices per ring and
		// extrudeCount rings, for the generated indices to line up with skin.
		vMesh.generateMeshIndicesAndNormals(skin, polygonVerts, extrudeCount);
		float[] uvArray = vMesh.generateUVs(polygonVerts, extrudeCount, 1, 2);

		
		SkinnedShape shape = new SkinnedShape("SnakeSkin",
				skin,
				vMesh.normals,
				weights,
				joints);//TODO get anim and joints from external model
		
		
		
		//init shapeGeo's vB, normalB, iB buffers
		float[] coords = new float[skin.length * 3];
		float[] normalArray = new float[coords.length * 3];
		
		//copy data into the buffers
		shape.getGeometry().indicesBuffer.allocateBuffer(vMesh.indices);
		shape.getGeometry().vertexBuffer.allocateBuffer(coords, true);
		shape.getGeometry().normalBuffer.allocateBuffer(normalArray, true);
		
		// A single texture unit, matching the single texture stage set up below.
		shape.getGeometry().textureCoordArray = new DataBuffer[1];
		
		shape.getGeometry().textureCoordArray[0] = new DataBuffer();
		shape.getGeometry().textureCoordArray[0].allocateBuffer(uvArray, true);
				
		shape.getGeometry().staticHint = false;



    	//init texture (3553 = GL_TEXTURE_2D)
        String texturePath = TextureLoader.writeTexture(
        		new Texture(3553, "assets/textures/road.jpg", false));


		Texture texture = TextureManager.getTexture(texturePath);
		TextureStageState[] textureStageState1 = new TextureStageState[1];
		textureStageState1[0] = new TextureStageState();
		// If the texture lookup returns null, the stage is left without a texture while the rest
		// of the appearance is still applied.
		if(texture != null)
			textureStageState1[0].texture =  texture ;
		shape.getAppearance().textureStageState = textureStageState1;
		

    	//cull back faces (1029 = GL_BACK)
		shape.getAppearance().CULL = true;
		shape.getAppearance().cullFace = 1029;
		
		
		
		//init material
		shape.getAppearance().material = new Material();
		shape.getAppearance().material.lightingEnable = true;
		
		
		ShapeNode sNode = new ShapeNode("SkinTest ");
		sNode.setShape(shape);
		sNode.setPreDrawDelegate(shape);
		// The bounds have radius 100000 around the origin, far larger than the 0.5-wide, 4-long
		// tube.
		sNode.setBounds(new SphereBounds(new Vector3f(0, 0, 0), 100000));
		
		Entity particleEntity = new Entity("SkinTestEntity");
		
		RenderComponent rcsg = new RenderComponentSceneGraph(sNode);
		particleEntity.addComponent(RenderComponent.class, rcsg);
		
		EntityManager.inst.addEntity(particleEntity);
		
	}
}
