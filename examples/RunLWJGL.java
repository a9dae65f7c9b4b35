/*
 * The named class needs a public no-argument constructor and must be a CosmicEngine.AppBase, or
 * the cast throws; it runs at the engine's default width and height.
 */
import com.fentaria.CosmicEngine;

/**
 * Runs an application on the LWJGL display instead of the JOGL canvas.
 * Usage: RunLWJGL appClassName
 */
public class RunLWJGL {
	public static void main(String[] args) throws Exception {
		CosmicEngine.AppBase app = (CosmicEngine.AppBase) Class.forName(args[0]).getConstructor().newInstance();
		CosmicEngine.runLWJGL(app, CosmicEngine.DEFAULT_WIDTH, CosmicEngine.DEFAULT_HEIGHT, false);
	}
}
