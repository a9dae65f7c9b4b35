/*
 * Owns the scene-graph node that holds the HUD components, keeps the static scale values that map
 * screen pixels to HUD coordinates, and forwards per-frame updates, texture refreshes and pointer
 * events to its component list. Components go into both the list and the root node; containers are
 * flattened so their children are tracked one by one. initHUDEntity wraps the root in an entity
 * registered with the entity manager, and update each frame copies the HUD camera's matrix into
 * the root and scales it to the near clip plane.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public final class HUD
{
	private Entity hudEntity = null;
	private final Node hudRoot = new Node("HUD", new Transform());
	private CameraBehavior hudCameraBehavior = null;
	private InputManager.InputClient inputHandler = null;

	/**
	 * Tangent of half the field of view; times Camera.nearClip it gives the view's half-extent at
	 * the near plane, which update uses as the root's scale.
	 */
	public static float scaleFOV = (float) Math.tan(Math.toRadians(Camera.fieldOfView * 0.5f));
	/**
	 * Half-width of the HUD in HUD units, recomputed by updateAspectRatioAndFieldOfView as aspect
	 * ratio times widthModifier.
	 */
	public static float hudExtentsX = CosmicEngine.ASPECT_RATIO;
	/**
	 * Half-height is fixed at 1, so HUD y runs from -1 to 1.
	 */
	public static final float hudExtentsY = 1;
	private static float widthModifier = 1.0f;

	/**
	 * Flat list of tracked components; addComponent adds each child of a container here on its
	 * own.
	 */
	private List<UIComponent> components = new ArrayList<UIComponent>();

	public HUD()
	{
		// Refreshes the static values so they match the current camera and aspect ratio each time
		// a HUD is built.
		updateAspectRatioAndFieldOfView();

		Matrix mat2 = new Matrix();
		hudRoot.setTransformMatrix(new Transform(mat2));
	}

	public static void printHUDInfo()
	{
		System.out.println("scaleFOV: " + scaleFOV);
		System.out.println("hudExtentsX: " + hudExtentsX);
		System.out.println("hudExtentsY: " + hudExtentsY);
		System.out.println("widthModifier: " + widthModifier);
		System.out.println("screen width: " + CosmicEngine.SCREEN_WIDTH);
		System.out.println("screen height: " + CosmicEngine.SCREEN_HEIGHT);
		System.out.println("aspect ratio: " + CosmicEngine.ASPECT_RATIO);
	}

	public static float[] generateHUDZLayers(int numberOfLayers, float zStep)
	{
		float[] layers = new float[numberOfLayers];

		//find furthest front from top of HUD->bottom
		int index = numberOfLayers - 1;
		// Example: 3 layers with zStep 0.1 give [-nearClip - 0.2, -nearClip - 0.1, -nearClip]; the
		// last index sits at the near plane and each earlier one is zStep further along -z. A
		// count of zero throws ArrayIndexOutOfBoundsException here.
		layers[index] = -Camera.nearClip;

		//continue up HUD, aka 2d layers go bottom->up (while z goes front->back)
		while (index > 0)
		{
			--index;
			layers[index] = layers[index + 1] - zStep;
		}
		return layers;
	}

	/** Default is 1.0 */
	public static void setWidthModifier(float widthModifier)
	{
		// Takes effect only after updateAspectRatioAndFieldOfView recomputes hudExtentsX.
		HUD.widthModifier = widthModifier;
	}

	/** Default is 1.0 */
	public static float getWidthModifier()
	{
		return widthModifier;
	}

	public static void updateAspectRatioAndFieldOfView()
	{
		scaleFOV = (float) Math.tan(Math.toRadians(Camera.fieldOfView * 0.5f));

		hudExtentsX = CosmicEngine.ASPECT_RATIO * widthModifier;
	}

	public void addComponent(UIComponent comp)
	{
		if (comp == null) throw new InvalidParameterException("Parameter is NULL");

		// A container is added only when it has a node, but its children are always added by
		// recursion, so nested containers flatten into the list.
		if (comp instanceof UIContainer)
		{
			if (comp.node != null)
			{
				hudRoot.addChild(comp.node);
				components.add(comp);
			}

			List<UIComponent> list = ((UIContainer) comp).components;
			int size = list.size();
			for (int i = 0; i < size; ++i)
				addComponent(list.get(i));
		}
		else
		{
			hudRoot.addChild(comp.node);
			components.add(comp);
		}

		// Runs after every add, including each recursive call for a container's children.
		hudRoot.calculateWorldBounds();
	}

	public void removeComponent(UIComponent comp)
	{
		if (comp == null) throw new InvalidParameterException("Parameter is NULL");

		if (comp instanceof UIContainer)
		{
			if (comp.node != null)
			{
				// Mirrors addComponent: the container's own node, then each child, removed
				// recursively.
				hudRoot.removeChild(comp.node);
				components.remove(comp);
			}

			List<UIComponent> list = ((UIContainer) comp).components;
			int size = list.size();
			for (int i = 0; i < size; ++i)
				removeComponent(list.get(i));
		}
		else
		{
			hudRoot.removeChild(comp.node);
			components.remove(comp);
		}

		hudRoot.calculateWorldBounds();
	}

	public int getComponentCount()
	{
		return components.size();
	}

	public UIComponent getComponent(int index)
	{
		return components.get(index);
	}

	public void clearComponents()
	{
		// Detaches every tracked node from whatever parent it has, then empties the list.
		for (int i = 0; i < components.size(); ++i)
			if (components.get(i).node != null) components.get(i).node.removeFromParent();
		components.clear();
	}

	public void initHUDEntity(CameraBehavior camB)
	{
		// Create a new Hud Entity if it isn't already created.
		if (hudEntity == null)
		{
			hudEntity = new Entity("HUD");
			RenderComponentSceneGraph rcsg = new RenderComponentSceneGraph(hudRoot);
			hudEntity.addComponent(RenderComponent.class, rcsg);
			hudEntity.addComponent(HUDComponent.class, new HUDComponent(new CosmicUIContainer("CosmicHUD")));
			EntityManager.inst.addEntity(hudEntity);
		}

		// Set the new camera behavior.
		setCameraBehavior(camB);
	}

	/** Remove the entity from the parent. */
	public void removeHUDEntity()
	{
		if (hudEntity != null)
			hudEntity.removeFromParent();
	}

	public Entity getEntity()
	{
		return hudEntity;
	}

	/**
	 * State for fpsCounter: last timestamp in nanoseconds, seconds accumulated and frames counted
	 * since the last report.
	 */
	long prevTime = 0;
	double timer = 0;
	int fpsCounter = 0;


	/** increments the fpsCounter. Prints and resets the fpsCounter every 1 sec. */
	private void fpsCounter()
	{
		// increase the fps counter
		fpsCounter++;

		// get the current time stamp
		long time = System.nanoTime();

		// get the time elapsed
		long delta = time - prevTime;

		// store the new timestamp for delta calculation
		prevTime = time;

		// convert the nanoseconds to seconds
		double deltaTime = delta / 1000000000.0;

		// increase the timer by the amount of time since last loop iteration
		timer += deltaTime;

		if (timer > 1.0)
		{
			// Reset to 0 rather than reduced by 1, so time beyond the second is dropped.
			timer = 0;

			// print the fps counter
			System.out.print("FPS: ");
			System.out.println(Integer.toString(fpsCounter));

			// reset the fps counter
			fpsCounter = 0;
		}
	}

	/**
	 * Called every frame: optionally counts frames, aligns the HUD root with the
	 * HUD camera and updates all components.
	 */
	public void update()
	{
		if (Cosmic.printFPS) fpsCounter();
		if (hudCameraBehavior != null)
		{
			// Copies the camera matrix into the root's local matrix so the HUD follows the camera;
			// the scale then sizes one HUD unit as nearClip * scaleFOV.
			hudCameraBehavior.getCamera().getCameraMatrix(hudRoot.getTransform().getLocalMatrix());
			hudRoot.transform.getLocalMatrix().setScale(Camera.nearClip * scaleFOV, Camera.nearClip * scaleFOV, 1.0f);
			hudRoot.transform.dirty = true;
		}

		int size = components.size();
		for (int i = 0; i < size; ++i)
			components.get(i).update(1 / 30.0f);

		// The render components' startFrame ran before the camera moved this frame, so the HUD's
		// world matrices are rebuilt here: it is drawn with the same camera as the scene.
		if (hudEntity != null)
			hudEntity.renderComponent.startFrame();
	}

	public void refreshTextures()
	{
		int size = components.size();
		for (int i = 0; i < size; ++i)
			components.get(i).refreshTextures();
	}

	public static void getHUDPosition(float x, float y, Vector2f out)
	{
		// Example, 800x600 screen, pixel (600, 150): x 0.75 becomes 0.25 then 0.5 * hudExtentsX /
		// widthModifier; y flips to 0.75 because screen y grows downward, then 0.25, then 0.5.
		// Since hudExtentsX already includes widthModifier, dividing it out maps the screen edges
		// to plus or minus the aspect ratio.
		out.x = x / CosmicEngine.SCREEN_WIDTH;
		out.y = 1 - (y / CosmicEngine.SCREEN_HEIGHT);
		out.x -= 0.5f;
		out.y -= 0.5f;
		out.x *= hudExtentsX * 2 * (1.0f / widthModifier);
		out.y *= hudExtentsY * 2;
	}

	public static void getHUDPosition(float x, float y, Vector3f out)
	{
		// Same mapping as the Vector2f overload; out.z is left unchanged.
		out.x = x / CosmicEngine.SCREEN_WIDTH;
		out.y = 1 - (y / CosmicEngine.SCREEN_HEIGHT);
		out.x -= 0.5f;
		out.y -= 0.5f;
		out.x *= hudExtentsX * 2 * (1.0f / widthModifier);
		out.y *= hudExtentsY * 2;
	}

	/** Screen position mapped to -1..1 on both axes, without HUD extents */
	public static void getHUDPositionRaw(float x, float y, Vector3f out)
	{
		// Example: the screen centre maps to (0, 0) and pixel (0, 0) to (-1, 1); out.z is left
		// unchanged.
		out.x = x / CosmicEngine.SCREEN_WIDTH;
		out.y = 1 - (y / CosmicEngine.SCREEN_HEIGHT);
		out.x -= 0.5f;
		out.y -= 0.5f;
		out.x *= 2;
		out.y *= 2;
	}

	public static boolean isHUDPointerOnSquare(int screenX, int screenY, float worldX, float worldY, float halfWidth)
	{
		// Writes into the shared Cosmic.scratch1. The test is strict, so a pointer exactly on an
		// edge counts as outside; halfWidth applies to both axes.
		Vector3f pointerPosition = Cosmic.scratch1;
		getHUDPosition(screenX, screenY, pointerPosition);

		float minX = worldX - halfWidth;
		float maxX = worldX + halfWidth;

		float minY = worldY - halfWidth;
		float maxY = worldY + halfWidth;

		if (pointerPosition.x < maxX
		      && pointerPosition.x > minX
		      && pointerPosition.y < maxY
		      && pointerPosition.y > minY)
			return true;
		return false;
	}

	public static boolean isHUDPointerOnCircle(int x, int y, float worldX, float worldY, float radius)
	{
		Vector3f pointerPosition = Cosmic.scratch1;
		Vector3f nodePosition = Cosmic.scratch2;
		// z is zeroed on both vectors because getHUDPosition does not set it, so the distance is
		// measured in x and y only; squared lengths are compared, so no square root is taken.
		nodePosition.z = pointerPosition.z = 0;
		getHUDPosition(x, y, pointerPosition);
		nodePosition.x = worldX;
		nodePosition.y = worldY;
		pointerPosition.sub(nodePosition);
		return pointerPosition.lengthSquared() < radius * radius;
	}

	public Node getHudRoot()
	{
		return hudRoot;
	}

	public void setCameraBehavior(CameraBehavior camB)
	{
		hudCameraBehavior = camB;
	}

	public void processReleased(int xMouse, int yMouse)
	{
		int size = components.size();
		UIComponent comp;
		for (int i = 0; i < size; ++i)
		{
			comp = components.get(i);
			// Only visible components receive the release; hidden ones are skipped.
			if (comp.isVisible())
				components.get(i).processReleased(xMouse, yMouse);
		}
	}

	public void processPressed(int xMouse, int yMouse)
	{
		int size = components.size();
		for (int i = 0; i < size; ++i)
		{
			UIComponent comp = components.get(i);
			// Same visibility filter as processReleased.
			if (comp.isVisible())
				components.get(i).processPressed(xMouse, yMouse);
		}
	}

	public InputManager.InputClient getInputHandler()
	{
		return inputHandler;
	}

	public void setInputHandler(InputManager.InputClient inputHandler)
	{
		this.inputHandler = inputHandler;
	}
}
