package com.fentaria.app;

/**
 * The default application that CosmicEngine.main starts: the editor with its dev tools.
 */
public class Game extends CosmicEditor {
}
