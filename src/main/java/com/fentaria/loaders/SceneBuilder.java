/*
 * Turns a parsed COLLADA node tree into a scene graph of nodes, shape nodes and optionally joint
 * nodes, and converts the loader's animation channels into an animation stored in an animation
 * set. build recurses over the node tree, creates one shape per polygon group and shares materials
 * by name through a map kept on the builder, so materials are reused across every build call on
 * one instance. convertAnimation reads each keyframe as a 16-float matrix but keeps only its upper
 * 3×4. When given a built node, it rebases each keyframe against the inverse local matrix of the
 * child named like the channel, using setMatrix4fTRS and getMatrix4fTRS to move the 12 values in
 * and out of a Matrix4f. makeJoints must be set before build is called.
 */
package com.fentaria.loaders;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.animation.Animation;
import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.FloatArrayKeyframe;
import com.fentaria.cosmic.animation.TransformChannel;
import com.fentaria.geometry.ShapeFactory;
import com.fentaria.jist3d.render.AppearanceManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Matrix4f;

import java.util.Collection;
import java.util.HashMap;

public class SceneBuilder
{
    /**
     * Prefix put before each texture file name by plain concatenation, so it needs its own
     * trailing separator, e.g. "assets/models/dae/" + "wood.png".
     */
    String textureLoadPath;
    /**
     * When true, nodes without geometry become joint nodes, and their children hang under the
     * joint's animation node instead of the joint itself.
     */
    boolean makeJoints = false;
    /**
     * Materials keyed by COLLADA material name; polygon groups with the same name, in this or
     * later builds, get one shared Material object, so flags set on it for one shape apply to all
     * of them.
     */
    HashMap<String, com.fentaria.jist3d.render.Material> materialMap = new HashMap<String, Material>();

    public SceneBuilder(String _textureLoadPath)
    {
        this.textureLoadPath = _textureLoadPath;
    }

    /**
     * Builds the subtree for cNode recursively and returns its root. A node with geometry and
     * exactly one polygon group is returned as that group's ShapeNode; with several groups it is a
     * Node holding one ShapeNode per group.
     */
    public com.fentaria.scene.Node build(COLLADALoader1_1.CNode cNode)
    {
        Node node = null;

        if (cNode.instance_geometry == null)
        {
            if (makeJoints)
            {
                node = new JointNode(cNode.name);
                node.getTransform().setLocalMatrix(new Matrix(cNode.matrix));
            }
            else
            {
                node = new com.fentaria.scene.Node(cNode.name);
                node.getTransform().setLocalMatrix(new Matrix(cNode.matrix));
            }
        }
        else
        {
            node = new com.fentaria.scene.Node(cNode.name);
            COLLADALoader1_1.CMesh mesh = cNode.instance_geometry.mesh;
            if (mesh.polygons != null)
            {
                for (int i = 0; i < mesh.polygons.size(); i++)
                {
                    COLLADALoader1_1.CPolygons polygons = cNode.instance_geometry.mesh.polygons.get(i);
                    ShapeNode sNode = new ShapeNode(cNode.name);
                    Shape shape = new Shape(cNode.name);
                    shape.geometry.indicesBuffer.allocateBuffer(polygons.compactedIndices);
                    shape.geometry.vertexBuffer.allocateBuffer(polygons.coords, false);
                    if (polygons.normal != null)
                    {
                        shape.geometry.normalBuffer.allocateBuffer(polygons.normals, false);
                    }

                    Material ma = materialMap.get(polygons.materialName);
                    if (ma == null)
                    {
                        ma = new Material();
                        materialMap.put(polygons.materialName, ma);
                    }
                    // Lighting is switched on for every material fetched here and switched off
                    // further down when the group has a texture; because the material is shared by
                    // name, the last group built with that name decides the flag.
                    ma.lightingEnable = true;
                    shape.appearance.fogEnable = false;
                    shape.appearance.material = ma;
                    sNode.shape = shape;

                    if (polygons.material != null && polygons.material.effect != null && polygons.material.effect.image != null)
                    {
                        // Only the part after the last '/' is kept and prefixed with the load
                        // path, e.g. initFrom "images/wood.png" becomes textureLoadPath +
                        // "wood.png"; a name without '/' gives index -1 and is kept whole.
                        String filename = polygons.material.effect.image.initFrom;
						int index = filename.lastIndexOf("/");
						filename = filename.substring(index + 1);
						filename = textureLoadPath + filename;
                        Texture texture = new Texture(3553, filename, true);
                        if (polygons.material.effect.hasAlpha)
                        {
                            texture.hasAlpha = true;
                            shape.appearance.hasAlpha = true;
                            // Transparent shapes are drawn without writing depth, so they do not
                            // hide surfaces drawn after them.
                            shape.appearance.depthBufferWriteEnable = false;
                        }
                        
                        texture.mipmapped = false;
                        texture = TextureManager.getTexture(TextureLoader.writeTexture(texture));
                        // With a second image the shape gets two textures and two texture
                        // coordinate sets; otherwise it gets one of each.
                        if (polygons.material.effect.image1 == null)
                        {
                            ShapeFactory.texturizeShape(shape, polygons.texcoords, texture);
                        }
                        else
                        {
							filename = polygons.material.effect.image1.initFrom;
							index = filename.lastIndexOf("/");
							filename = textureLoadPath + filename.substring(index + 1);
                            Texture texture1 = new Texture(3553, filename, true);
                            texture1 = TextureManager.getTexture(TextureLoader.writeTexture(texture1));
                            ShapeFactory.texturizeShape(shape, polygons.texcoords, polygons.texcoords1, texture, texture1);
                        }
                        shape.appearance.material.lightingEnable = false;
                    }

                    // Runs after every appearance flag above is set, so the appearance handed to
                    // AppearanceManager already carries them.
                    shape.appearance = AppearanceManager.getAppearanceInstance(shape.appearance);
                    // A single polygon group replaces the node created above with its ShapeNode;
                    // several groups become children of that node.
                    if (mesh.polygons.size() == 1)
                    {
                        node = sNode;
                    }
                    else
                    {
                        node.addChild(sNode);
                    }
                    // For one group the local matrix goes on the ShapeNode; for several it is set
                    // on the common parent once per group, with the same value each time.
                    node.getTransform().setLocalMatrix(new Matrix(cNode.matrix));
                }
            }
        }

        // Children of a joint node go under its animation node; every other node takes them
        // directly. Each child is built recursively in list order.
        if (makeJoints && node instanceof JointNode)
        {
            for (int i = 0; i < cNode.children.size(); i++)
            {
                ((JointNode) node).animationNode.addChild(build(cNode.children.get(i)));
            }
        }
        else
        {
            for (int i = 0; i < cNode.children.size(); i++)
            {
                node.addChild(build(cNode.children.get(i)));
            }
        }
        if (cNode.instance_geometry != null)
        {
        }
        return node;
    }

    /**
     * Converts a COLLADA animation set to an animation set, leaving the
     * keyframe matrices as they are read.
     */
    public void convertAnimation(COLLADALoader1_1 cLoader, String name, AnimationSet animSet)
    {
        // Passing a null node skips the rebasing step, so keyframes keep the values read from the
        // file.
        convertAnimation(null, cLoader, name, animSet);
    }

    /**
     * Converts a COLLADA animation set to an animation set. When a node is
     * given, each keyframe is multiplied by the inverse local matrix of the
     * matching child node.
     */
    public void convertAnimation(com.fentaria.scene.Node node, COLLADALoader1_1 cLoader, String name, AnimationSet animSet)
    {
        Collection set = cLoader.channelTable.values();
        Object[] channelList = set.toArray();
        TransformChannel[] channels = new TransformChannel[channelList.length];
        // Names are only filled in when the set has none yet, so a set that already holds names
        // keeps their order, and each later animation added to it puts the same joint name in the
        // same slot.
        if (animSet.channelNames == null)
        {
            animSet.channelNames = new String[channelList.length];
            for (int i = 0; i < channelList.length; i++)
            {
                animSet.channelNames[i] = ((COLLADALoader1_1.CChannel) channelList[i]).getShortTargetName();
            }
        }
        // Maps each name to its slot index. A channel whose short name is missing from this map
        // makes the Integer unboxing in the lookup below throw NullPointerException.
        HashMap nameMap = new HashMap();
        for (int i = 0; i < channelList.length; i++)
        {
            nameMap.put(animSet.channelNames[i], new Integer(i));
        }
        for (int i = 0; i < channelList.length; i++)
        {
            channels[i] = new TransformChannel();
        }

        //prebuild the matrices to be re-used.
        Matrix4f jointOrientMat = new Matrix4f();
        // Reused for every channel and frame, so no matrix is allocated per keyframe.
        Matrix4f keyframeMat = new Matrix4f();
        Matrix4f tmpJointOrientInvMat = new Matrix4f();
        for (int i = 0; i < channelList.length; i++)
        {
            COLLADALoader1_1.CChannel channel = (COLLADALoader1_1.CChannel) channelList[i];
            int frameCount = channel.source.input.data.length;
            int matrixIndex = 0;
            String channelName = channel.getShortTargetName();
            int channelIndex = (Integer) nameMap.get(channelName);
            channels[channelIndex].frames = new FloatArrayKeyframe[frameCount];

            if (node != null)
            {
                // The joint's local matrix is found by channel name in the given tree and is
                // inverted once per channel.
                com.fentaria.scene.Node aNode = node.findChild(channelName);
                aNode.getTransform().getLocalMatrix().get(jointOrientMat);
                jointOrientMat.invert();
            }

            for (int j = 0; j < frameCount; j++)
            {
                // Each keyframe views 12 floats of the shared output array starting at
                // matrixIndex, and the offset then steps by 16. The output therefore holds one 4×4
                // matrix per frame, of which only the first three rows are taken; e.g. frame 2
                // starts at float 32.
                channels[channelIndex].frames[j] = new FloatArrayKeyframe(12, channel.source.input.data[j], matrixIndex, channel.source.output.data);
                matrixIndex += 16;

                //loads up the keyframe matrix from its src matrix, multiplies it to
                // our inverted jointOrientMat, and finally back to the keyframe dataMatrix.
                if (node != null)
                {
                    // mul leaves its result in tmpJointOrientInvMat, so the inverse is recopied
                    // before every frame to keep jointOrientMat unchanged. The product
                    // inverse(local) × keyframe is then written back into the keyframe's 12
                    // floats.
                    tmpJointOrientInvMat.set(jointOrientMat);
                    setMatrix4fTRS(keyframeMat, channels[channelIndex].frames[j].data);
                    tmpJointOrientInvMat.mul(keyframeMat);
                    getMatrix4fTRS(tmpJointOrientInvMat, channels[channelIndex].frames[j].data);
                }
            }
        }
        // The duration is the time of the last keyframe of the first channel. An empty channel
        // table, or a first channel with no frames, makes this index out of range.
        float duration = channels[0].frames[channels[0].frames.length - 1].time;
        Animation animation = new Animation(name, channels, duration);

        animSet.animationTable.put(animation.name, animation);
    }

    /**
     * This will set the upper 3 * 4 of the matrix with an array based on index
     * 0-11 passing only to the row 0 through 2, colums 0 through 3.
     */
    public void setMatrix4fTRS(Matrix4f matIn, float[] mat)
    {
        // Values are read row-major: mat[0..3] fill row 0, mat[4..7] fill row 1 and mat[8..11]
        // fill row 2, so mat[3], mat[7] and mat[11] land in column 3. Row 3 keeps whatever it
        // held.
        matIn.m00 = mat[0];
        matIn.m01 = mat[1];
        matIn.m02 = mat[2];
        matIn.m03 = mat[3];
        matIn.m10 = mat[4];
        matIn.m11 = mat[5];
        matIn.m12 = mat[6];
        matIn.m13 = mat[7];
        matIn.m20 = mat[8];
        matIn.m21 = mat[9];
        matIn.m22 = mat[10];
        matIn.m23 = mat[11];
    }

    /**
     * This will get the upper 3 * 4 of the matrix with an array based on index
     * 0-11 receiving only from the row 0 through 2, colums 0 through 3.
     */
    public void getMatrix4fTRS(Matrix4f matIn, float[] mat)
    {
        // Mirror of setMatrix4fTRS: row 3 of matIn is dropped, so only the upper 3×4 of a product
        // is stored.
        mat[0] = matIn.m00;
        mat[1] = matIn.m01;
        mat[2] = matIn.m02;
        mat[3] = matIn.m03;
        mat[4] = matIn.m10;
        mat[5] = matIn.m11;
        mat[6] = matIn.m12;
        mat[7] = matIn.m13;
        mat[8] = matIn.m20;
        mat[9] = matIn.m21;
        mat[10] = matIn.m22;
        mat[11] = matIn.m23;
    }

}
