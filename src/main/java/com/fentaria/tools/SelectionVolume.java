package com.fentaria.tools;

import com.fentaria.CosmicEngine;
import com.fentaria.jist3d.render.impl.RenderManagerImpl;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

import javax.media.opengl.GL;

/**
 * The selection volume that is used to highlight and select objects in the
 * render.
 */
public final class SelectionVolume {

    /**
     * Six planes stored as normal plus offset. A point p is inside when planeN[i]·p >= planeD[i]
     * for every i.
     */
    private final Vector3f[] planeN = new Vector3f[6];
    private final float[] planeD = new float[6];
    private int startSelectionX;
    private int startSelectionY;
    private int dragSelectionX;
    private int dragSelectionY;
    private final Vector3f nearPoint = new Vector3f(),  farPoint = new Vector3f();
    /**
     * Corner order is top-left, top-right, bottom-right, bottom-left in screen space. The vectors
     * are reused on every update, and getFrustumLines hands out these same objects.
     */
    private final Vector3f[] near = new Vector3f[4],  far = new Vector3f[4];

    /**
     * Construct the selection volume
     */
    public SelectionVolume() {
        for (int i = 0; i < 6; i++) {
            planeN[i] = new Vector3f();
        }
        for (int i = 0; i < 4; i++) {
            near[i] = new Vector3f();
            far[i] = new Vector3f();
        }
    }

    /**
     * Begin selection
     * @param mouseX int
     * @param mouseY int
     * @param glHandle Object
     */
    public void startSelection(int mouseX, int mouseY, Object glHandle) {
        GL gl = (GL) glHandle;

        // A click alone selects a 40x40 pixel box centred on the mouse, 20 pixels to each side.
        int offset = 20;
        startSelectionX = mouseX;
        startSelectionY = mouseY;
        dragSelectionX = mouseX;
        dragSelectionY = mouseY;
        RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX - offset, mouseY - offset, nearPoint, farPoint, gl);
        near[0].set(nearPoint);
        far[0].set(farPoint);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX + offset, mouseY - offset, nearPoint, farPoint, gl);
        near[1].set(nearPoint);
        far[1].set(farPoint);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX + offset, mouseY + offset, nearPoint, farPoint, gl);
        near[2].set(nearPoint);
        far[2].set(farPoint);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(mouseX - offset, mouseY + offset, nearPoint, farPoint, gl);
        near[3].set(nearPoint);
        far[3].set(farPoint);

        set(near, far);
    }//end startSelection

    /**
     * Drag selection
     * @param mouseX int
     * @param mouseY int
     * @param glHandle Object
     */
    public void dragSelection(int mouseX, int mouseY, Object glHandle) {
        GL gl = (GL) glHandle;

        dragSelectionX = mouseX;
        dragSelectionY = mouseY;
        // Min/max keeps the same corner order whichever way the mouse is dragged. "up" is the
        // smaller screen y.
        int left = Math.min(startSelectionX, mouseX);
        int right = Math.max(startSelectionX, mouseX);
        int up = Math.min(startSelectionY, mouseY);
        int down = Math.max(startSelectionY, mouseY);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(left, up, nearPoint, farPoint, gl);
        near[0].set(nearPoint);
        far[0].set(farPoint);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(right, up, nearPoint, farPoint, gl);
        near[1].set(nearPoint);
        far[1].set(farPoint);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(right, down, nearPoint, farPoint, gl);
        near[2].set(nearPoint);
        far[2].set(farPoint);
        RenderManagerImpl.getWorldSpaceFromScreenSpace(left, down, nearPoint, farPoint, gl);
        near[3].set(nearPoint);
        far[3].set(farPoint);

        set(near, far);
    }//end dragSelection

    /**
     * Constructs a volume out of 8 points defining the 6 selection volume planes
     * @param near Vector3f[]
     * @param far Vector3f[]
     */
    public synchronized void set(Vector3f[] near, Vector3f[] far) {
        // The order of the three points decides which way each normal faces. isInside treats the
        // side a normal points to as inside, so swapping two points flips that plane.
        this.planeN[0].set(makeNormal(near[0], near[1], near[2]));
        this.planeD[0] = this.planeN[0].dot(near[0]);

        // Far corners are passed in reverse order so this plane faces the opposite way from the
        // near plane.
        this.planeN[1].set(makeNormal(far[2], far[1], far[0]));
        this.planeD[1] = this.planeN[1].dot(far[0]);

        this.planeN[2].set(makeNormal(near[1], far[1], near[2]));
        this.planeD[2] = this.planeN[2].dot(near[1]);

        this.planeN[3].set(makeNormal(near[3], far[0], near[0]));
        this.planeD[3] = this.planeN[3].dot(near[0]);

        this.planeN[4].set(makeNormal(near[0], far[0], near[1]));
        this.planeD[4] = this.planeN[4].dot(near[0]);

        this.planeN[5].set(makeNormal(near[2], far[2], near[3]));
        this.planeD[5] = this.planeN[5].dot(near[2]);

    }

    /**
     * Is the vertex entirely inside of the selection volume
     * @param pos Vector3f
     * @return boolean
     */
    public synchronized boolean isInside(Vector3f pos) {
        // Stops at the first plane the point is behind. Points lying exactly on a plane count as
        // inside.
        for (int i = 0; i < 6; i++) {
            float dot = this.planeN[i].dot(pos);
            if (dot < this.planeD[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does the vertex coordinate exist within the selection volume in screen space. Useful when checking
     * UI elements selection.
     * @param pos Vector3f
     * @return boolean
     */
    public boolean isInsideScreenSpace(Vector3f pos) {
        boolean result = false;
        // Maps pixels to -1..1 with y flipped, since screen y grows downward. On an 800x600
        // screen, x=200 gives -0.5 and y=150 gives 0.5. Before any drag, the drag corner equals
        // the start point, so the box is empty.
        float startX = ((float) startSelectionX / CosmicEngine.SCREEN_WIDTH - 0.5f) * 2.0f;
        float startY = ((float) startSelectionY / CosmicEngine.SCREEN_HEIGHT - 0.5f) * -2.0f;
        float dragX = ((float) dragSelectionX / CosmicEngine.SCREEN_WIDTH - 0.5f) * 2.0f;
        float dragY = ((float) dragSelectionY / CosmicEngine.SCREEN_HEIGHT - 0.5f) * -2.0f;
        float minX = Math.min(startX, dragX);
        float maxX = Math.max(startX, dragX);
        float minY = Math.min(startY, dragY);
        float maxY = Math.max(startY, dragY);
        // Comparisons are strict, so a point on the box edge is outside.
        if (pos.x > minX && pos.x < maxX) {
            if (pos.y > minY && pos.y < maxY) {
                result = true;
            }
        }

        return result;
    }//end isInsideScreenSpace

    /**
     * Create a normal from three vertices
     * @param p1 Vector3f
     * @param p2 Vector3f
     * @param p3 Vector3f
     * @return Vector3f
     */
    private Vector3f makeNormal(Vector3f p1, Vector3f p2, Vector3f p3) {
        // Returns the unit normal of (p2-p1) x (p3-p1) as a new vector.
        Vector3f v1 = new Vector3f(p2);
        v1.sub(p1);
        Vector3f v2 = new Vector3f(p3);
        v2.sub(p1);
        v1.cross(v1, v2);
        v1.normalize();
        return v1;

    }

    /**
     * Get the lines of the frustum for debugging.
     * @param linePoints List<Vector3f>
     */
    public void getFrustumLines(List<Vector3f> linePoints) {
        // Fills 24 points as 12 line pairs: the near rectangle, the far rectangle, then the four
        // edges joining them. The list holds the live corner vectors, so later selections move
        // these points.
        linePoints.clear();
        linePoints.add(near[0]);
        linePoints.add(near[1]);
        linePoints.add(near[1]);
        linePoints.add(near[2]);
        linePoints.add(near[2]);
        linePoints.add(near[3]);
        linePoints.add(near[3]);
        linePoints.add(near[0]);

        linePoints.add(far[0]);
        linePoints.add(far[1]);

        linePoints.add(far[1]);
        linePoints.add(far[2]);

        linePoints.add(far[2]);
        linePoints.add(far[3]);

        linePoints.add(far[3]);
        linePoints.add(far[0]);

        linePoints.add(near[0]);
        linePoints.add(far[0]);

        linePoints.add(near[1]);
        linePoints.add(far[1]);

        linePoints.add(near[2]);
        linePoints.add(far[2]);

        linePoints.add(near[3]);
        linePoints.add(far[3]);

    }

    /**
     * Retrieve the start selection x position
     * @return int
     */
    public int getStartSelectionX() {
        return startSelectionX;
    }//end getStartSelectionX

    /**
     * Retrieve the start selection y position
     * @return int
     */
    public int getStartSelectionY() {
        return startSelectionY;
    }//end getStartSelectionY
}//end SelectionVolume
