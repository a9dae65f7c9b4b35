package com.fentaria.jist3d.render;

import java.util.Comparator;

/**
 * Used when drawing Transparent and Opaque Transparent objects to order
 * them by their camera Z for proper rendering.
 *
 */
class ZComparator implements Comparator {

    /**
     * Computes a range for two <code>Shape</code> objects based upon their 
     * z coordinates contained within camera coordinate system.
     *
     * @param o1 first <code>Shape</code> object
     * @param o2 second <code>Shape</code> object
     */
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so lists sorted with this comparator must hold only Shapes.
        float obZ1 = ((Shape)o1).cameraZ;
        float obZ2 = ((Shape)o2).cameraZ;
        // Ascending by cameraZ, so a smaller value sorts first. Equal values give 0, as the
        // sort requires of a comparator.
        return Float.compare(obZ1, obZ2);
    }

    /**
     * Compares this comparator with another object by identity.
     * @param obj object to compare with
     * @return true if obj is this comparator
     */
    public boolean equals(Object obj) {
        // Inherited identity comparison, so two separate instances are never equal.
        return super.equals(obj);
    }
}
