/*
 * Shows a Texture's file, size, GL target, pixel formats, filters and flags in a read-only Swing
 * panel. The constructor adds header labels, initComponents builds the widgets, and refresh copies
 * the texture's current values into them. The four flag checkboxes are disabled and have no
 * actions, so they only mirror the texture. The entry never gets tree children, and it is labelled
 * by the file name without its extension.
 */
package com.fentaria.tools.explorer;

import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.FileUtils;

import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * TextureTreeNode is a CosmicTreeNode that wraps a {@link Texture}.
 * 
 */
public final class TextureTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode {

	/** The texture icon property. */
	public static String iconPath = "icons/tools/explorer/Texture.png";
	/**
	 * Created lazily by getIconResource and shared across all instances.
	 */
	private static CosmicResource iconResource = null;
	private static ImageIcon icon = null;

	private JPanel panel;
	private Texture texture;

	private JCheckBox wrap;
	private JCheckBox mipmapped;
	private JCheckBox hasAlpha;
	private JCheckBox flipedOnY;
	private JLabel imagePath;
	private JLabel width;
	private JLabel height;
	private JLabel target;
	private JLabel srcPixel;
	private JLabel dstPixel;
	private JLabel minFilter;
	private JLabel magFilter;
	
	
	/**
	 * Instantiates a new TextureTreeNode.
	 * 
	 * @param texture
	 *            the texture to wrap the CosmicTreeNode around
	 */
	public TextureTreeNode(Texture texture) {
		this.texture = texture;
		this.panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(new JLabel("Texture"));
		//object's hashcode refrence
		panel.add(new JLabel("@"+Integer.toHexString(texture.hashCode())));		
		panel.add(new JLabel(" "));

		// Must precede refresh, which writes into the widgets created here.
		initComponents();
		refresh();
	}

	private void initComponents(){
		imagePath = new JLabel();
		width = new JLabel();
		height = new JLabel();
		panel.add(imagePath);
		panel.add(width);
		panel.add(height);

		wrap = new JCheckBox("wrap");
		// Disabled so the flag is display-only; refresh sets its state from the texture.
		wrap.setEnabled(false);
		panel.add(wrap);

		mipmapped = new JCheckBox("mipmapped");
		mipmapped.setEnabled(false);
		panel.add(mipmapped);

		hasAlpha = new JCheckBox("hasAlpha");
		hasAlpha.setEnabled(false);
		panel.add(hasAlpha);

		flipedOnY = new JCheckBox("flipedOnY");
		flipedOnY.setEnabled(false);
		panel.add(flipedOnY);

		target = new JLabel();
		srcPixel = new JLabel();
		dstPixel = new JLabel();
		minFilter = new JLabel();
		magFilter = new JLabel();

		panel.add(target);
		panel.add(srcPixel);
		panel.add(dstPixel);
		panel.add(minFilter);
		panel.add(magFilter);
	}
	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// Clears children although none are ever added; a null texture only logs, and the labels
		// keep their previous text.
		this.removeAllChildren();
		
		if(texture==null){
			Logger.getLogger(getClass().getName()).severe("null texture, canceling refresh");
			return;
		}
		

		imagePath.setText("image path: " + texture.getFileName());
		width.setText("width: " + texture.getWidth());
		height.setText("height: " + texture.getHeight());
		// 3553 is GL_TEXTURE_2D
		target.setText("target: " + (texture.getTarget() == 3553 ? "2D" : Integer.valueOf(texture.getTarget())));
		// Formats and filters print as whatever the getters return, with no translation into
		// names.
		srcPixel.setText("srcPixelFormat: " + texture.getSrcPixelFormat());
		dstPixel.setText("dstPixelFormat: " + texture.getDstPixelFormat());
		minFilter.setText("minFilter: " + texture.getMinFilter());
		magFilter.setText("magFilter: " + texture.getMagFilter());

		// Updates the disabled checkboxes each refresh so they track the texture's current flags.
		wrap.setSelected(texture.isWrap());
		mipmapped.setSelected(texture.isMipmapped());
		hasAlpha.setSelected(texture.isHasAlpha());
		flipedOnY.setSelected(texture.isFlippedOnY());
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRefreshOnClick() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public JPopupMenu getContextMenu() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public CosmicExplorer.CosmicTreeNode getCopy() {
		// A new entry with its own panel, wrapping the same texture.
		TextureTreeNode copy = new TextureTreeNode(texture);
		return copy;
	}

	/**
	 * {@inheritDoc}
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Gets the Texture wrapped by the CosmicExplorerNode.
	 * 
	 * @return the texture wrapped by the Cosmic Explorer Node
	 */
	public Texture getTexture() {
		return texture;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getDataObject() {
		return texture;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// FileUtils drops the extension, so a file name of grass.png shows as "Texture: grass".
		return "Texture: " + FileUtils.getFileNameWithoutExtension(texture.getFileName());
	}

	/**
	 * {@inheritDoc}
	 */
	public String getToolTip() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageIcon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getIconResource().getURL());
		return icon;
	}

	/**
	 * An instance method that fills a static field, so every TextureTreeNode shares one resource.
	 */
	public CosmicResource getIconResource() {
		if (iconResource == null)
			iconResource = new CosmicResource(iconPath);
		return iconResource;
	}

}
