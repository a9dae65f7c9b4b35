/*
 * Presents a rendering Appearance as a node in the explorer tree. A vertically stacked panel of
 * labels and read-only check boxes mirrors the appearance's color, texture count and render flags,
 * and child nodes expose its material and the texture of each texture stage. The constructor
 * builds the panel once, and refresh rewrites the widget values and rebuilds the children from the
 * current appearance. AppearanceGroupTreeNode is a plain named grouping node with no panel, and it
 * shares the outer class's icon cache.
 */
package com.fentaria.tools.explorer;

import com.fentaria.jist3d.render.Appearance;
import com.fentaria.tools.CosmicResource;

import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public final class AppearanceTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode
{
	/**
	 * Read only the first time getIconResource runs, so changing it after an icon has been loaded
	 * affects neither node type.
	 */
	public static String	appearanceIcon	= "icons/tools/explorer/Appearance.gif";

	/**
	 * Used in conjunction wtih class
	 * level icon caching mechanism.
	 */
	private static CosmicResource				iconResource	= null;

	/**
	 * Cached icon shared by all AppearanceTreeNodes and AppearanceGroupTreeNodes.
	 */
	private static ImageIcon	icon			= null;

	/**
	 *
	 * Instance members
	 */
	private JPanel				panel;

	private Appearance			appearance;

	private JLabel				color;

	private JLabel				textureCount;

	private JCheckBox			textureEnabled;

	private JCheckBox			hasAlpha;

	private JCheckBox			depthBufferWriteEnable;

	private JCheckBox			ignoreVertexColors;

	private JCheckBox			cull;

	public AppearanceTreeNode(Appearance appearance)
	{
		this.appearance = appearance;

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Appearance"));
		// Identifies this appearance instance by its hash code in hex, so a hash code of 255 shows
		// as "@ff".
		panel.add(new JLabel("@" + Integer.toHexString(appearance.hashCode())));
		panel.add(new JLabel(" "));
		// The widgets must exist before refresh, which writes into them.
		initComponents();

		refresh();
	}

	private void initComponents()
	{
		color = new JLabel();
		panel.add(color);
		textureCount = new JLabel();
		panel.add(textureCount);
		textureEnabled = new JCheckBox("textureEnabled");
		// Disabled check boxes only display the flags; refresh sets their state.
		textureEnabled.setEnabled(false);
		panel.add(textureEnabled);
		hasAlpha = new JCheckBox("hasAlpha");
		hasAlpha.setEnabled(false);
		panel.add(hasAlpha);
		depthBufferWriteEnable = new JCheckBox("depthBufferWriteEnable");
		depthBufferWriteEnable.setEnabled(false);
		panel.add(depthBufferWriteEnable);
		ignoreVertexColors = new JCheckBox("ignoreVertexColors");
		ignoreVertexColors.setEnabled(false);
		panel.add(ignoreVertexColors);
		cull = new JCheckBox("CULL");
		cull.setEnabled(false);
		panel.add(cull);
	}

	@Override
	public void refresh()
	{
		// Children are discarded and rebuilt on every refresh, so the subtree reflects the
		// appearance as it is now. With a null appearance the node is left with no children and
		// the labels keep their last text.
		removeAllChildren();

		if (appearance == null)
		{
			Logger.getLogger(getClass().getName()).severe("null appearance, canceling refresh");
			return;
		}

		// Prints the four color components in index order 0 to 3.
		color.setText("color: " + appearance.color[0] + ", " + appearance.color[1] + ", " + appearance.color[2] + ", " + appearance.color[3]);
		textureCount.setText("texture count: " + appearance.textureCount);
		textureEnabled.setSelected(appearance.textureEnable);
		hasAlpha.setSelected(appearance.hasAlpha);
		depthBufferWriteEnable.setSelected(appearance.depthBufferWriteEnable);
		ignoreVertexColors.setSelected(appearance.ignoreVertexColors);
		cull.setSelected(appearance.CULL);

		if (appearance.material != null)
		{
			add(new MaterialTreeNode(appearance.material));
		}
		if (appearance.textureStageState != null)
		{
			// One texture child is added per texture stage, in stage order.
			for (int i = 0; i < appearance.textureStageState.length; i++)
			{
				final TextureTreeNode t = new TextureTreeNode(appearance.textureStageState[i].texture);
				add(t);
			}
		}
	}

	public boolean isRefreshOnClick()
	{
		return true;
	}

	public CosmicExplorer.CosmicTreeNode getCopy()
	{
		// The copy wraps the same Appearance object but gets its own panel and freshly built
		// children.
		AppearanceTreeNode copy = new AppearanceTreeNode(appearance);
		return copy;
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public Appearance getAppearance()
	{
		return appearance;
	}

	public Object getDataObject()
	{
		return appearance;
	}

	@Override
	public String toString()
	{
		return "Appearance";
	}

	public String getToolTip()
	{
		return null;
	}

	public ImageIcon getIcon()
	{
		if (icon == null)
		{
			// Built once and kept in a static field, so every AppearanceTreeNode and
			// AppearanceGroupTreeNode returns the same icon.
			icon = new ImageIcon(getIconResource().getURL());
		}
		return icon;
	}

	private static CosmicResource getIconResource()
	{
		if (iconResource == null)
		{
			iconResource = new CosmicResource(appearanceIcon);
		}
		return iconResource;
	}

	public JPopupMenu getContextMenu()
	{
		return null;
	}

	/**
	 * Names a group of appearance nodes in the tree. The name serves as both its label and its
	 * data object, and refresh does nothing, so its children are whatever the caller adds.
	 */
	public static class AppearanceGroupTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode
	{
		private String	name;

		private String	toolTip;

		public AppearanceGroupTreeNode(String name, String toolTip)
		{
			this.name = name;

			this.toolTip = toolTip;
		}

		public void refresh()
		{
		}

		public boolean isRefreshOnClick()
		{
			return true;
		}

		public CosmicExplorer.CosmicTreeNode getCopy()
		{
			AppearanceGroupTreeNode copy = new AppearanceGroupTreeNode(name, toolTip);
			return copy;
		}

		public JPanel getPanel()
		{
			return null;
		}

		public Object getDataObject()
		{
			return name;
		}

		@Override
		public String toString()
		{
			return name;
		}

		public String getToolTip()
		{
			return toolTip;
		}

		public ImageIcon getIcon()
		{
			if (icon == null)
			{
				icon = new ImageIcon(getIconResource().getURL());
			}
			return icon;
		}

		public JPopupMenu getContextMenu()
		{
			return null;
		}
	}
}
