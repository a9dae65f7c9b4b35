package com.fentaria.cosmic;

import java.util.LinkedHashMap;

/**
 * holds and manages all major component managers.
 */
public final class Engine {

    /**
     * Names are unique keys kept in insertion order; adding a manager under an existing name
     * replaces the old one, which putManager returns.
     */
    private final static LinkedHashMap map = new LinkedHashMap();

    /**
     * add a manager to the map, so it can be looked up by name.
     *
     * @param man component manager to add.
     * @return the existing mapping for that key, null if no mapping existed
     */
    public final static Object putManager(ComponentManager man) {
        return map.put(man.getName(), man);
    }

    /**
     * get a component manager by name.
     *
     * @param name name of desired manager
     * @return the mapped manager for that key
     */
    public final static ComponentManager getManager(String name) {
        return (ComponentManager) map.get(name);
    }
}
