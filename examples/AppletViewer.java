/*
 * Runs AppletWrapper as a desktop program: command-line values become the parameters a page would
 * give, a stub passes them to the applet, and the applet is put in a window that ends the JVM when
 * closed, then given init and start in that order.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Map;

import javax.swing.JFrame;

import com.fentaria.AppletWrapper;

/**
 * Does an applet viewer's part for AppletWrapper: a frame, a stub that gives the applet its
 * parameters, then init and start. Usage: AppletViewer appClassName [width height]
 */
public class AppletViewer {
	public static void main(String[] args) throws Exception {
		// Width and height are used only when both are given; with a single size argument both
		// fall back to 854 by 480.
		String width = args.length > 2 ? args[1] : "854";
		String height = args.length > 2 ? args[2] : "480";
		final URL base = new java.io.File(".").toURI().toURL();
		final Map<String, String> params = Map.of("appClassName", args[0],
				"pathPrefix", new java.io.File("assets").toURI().toString(),
				"displayWidth", width, "displayHeight", height, "fullscreen", "false");
		AppletWrapper applet = new AppletWrapper();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			// A name not in the map gives null, as a missing page parameter would.
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int w, int h) { }
		});
		JFrame frame = new JFrame(args[0] + " (applet)");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(Integer.parseInt(width), Integer.parseInt(height));
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}
