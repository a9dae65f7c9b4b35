/*
 * Builds and drives a Swing inspector panel that shows and edits one RenderComponent and its
 * SceneInstance. initComponents builds a fixed widget tree in which a CardLayout holds one card
 * per scene-instance kind. initialize needs setComp to have run first; it labels the header, picks
 * the card that matches the instance's runtime class and attaches listeners that write widget
 * edits straight back into that instance. refresh works the other way, copying the component's and
 * instance's current values into the widgets; when the explorer's deprecated-node flag is on, it
 * also adds a child tree node for a scene-graph root or a single shape. A browse button opens a
 * file chooser shared by all inspectors and stores the chosen model path relative to its assets
 * folder.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.RenderComponentSingleShape;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.scene.SceneInstanceQuad;
import com.fentaria.scene.SceneInstanceSphere;
import com.fentaria.scene.SceneInstanceText;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TerrainGenerationPanel;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.explorer.EntityComponentTreeNode.EntityComponentInspector;
import com.fentaria.tools.explorer.NodeTreeNode;
import com.fentaria.tools.explorer.ShapeTreeNode;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.FloatSpinner.FloatSpinnerListener;
import com.fentaria.tools.widgets.IntSpinner;
import com.fentaria.tools.widgets.IntSpinner.IntSpinnerListener;
import com.fentaria.tools.widgets.StringField;
import com.fentaria.tools.widgets.StringField.StringFieldListener;
import com.fentaria.tools.widgets.VectorSpinner;
import com.fentaria.tools.widgets.VectorSpinner.VectorSpinnerAdapter;
import com.fentaria.tools.widgets.VectorSpinner.VectorSpinnerListener;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Each inspector is bound to one RenderComponent held in comp. initialize ties the widgets to that
 * component, and refresh can be called afterwards to pull the component's current values back into
 * the widgets.
 */
public class RenderComponentInspector extends JPanel implements EntityComponentInspector {

	/**
	 * The component being inspected, set through setComp and read by the listeners when an event
	 * fires. Both initialize and refresh dereference it, so it must be non-null before either is
	 * called.
	 */
	RenderComponent comp = null; 
	/**
	 * Optional tree node under which refresh adds child nodes; while it is null, refresh skips the
	 * tree step entirely.
	 */
	EntityComponentTreeNode entityCompTreeNode = null;
	
	/**
	 * Only builds the widgets. No component is bound yet, so values stay at their designer
	 * defaults and no scene listeners exist until setComp and initialize have run.
	 */
	public RenderComponentInspector() {
		initComponents();
	}

	@Override
	public void initialize() {
		// Fails fast with a RuntimeException when setComp has not been called, because every
		// listener attached below dereferences comp.
		if (comp == null)
			throw new RuntimeException("RenderComponent have not been set");
		
		// Shows the runtime class name and the identity hash in hex; for example, a
		// RenderComponentSceneGraph whose hashCode is 255 reads "RenderComponentSceneGraph @ff".
		jLabelHeader.setText(comp.getClass().getSimpleName() + " @" + Integer.toHexString(comp.hashCode()));
		
		// setAction also sets the checkbox text to the action name. The handler reads the checkbox
		// state after the click has already toggled it and writes that state to the component.
		jCheckBoxVisible.setAction(new AbstractAction("Visible") {
			public void actionPerformed(ActionEvent e) {
				boolean selected = jCheckBoxVisible.isSelected();
				comp.setVisible(selected);
			}
		});
		
		// The scene instance is fetched when the click happens rather than captured here, so a
		// component that has no instance ignores the click instead of failing.
		jCheckBoxCullOverride.setAction(new AbstractAction("Cull Override") {
			public void actionPerformed(ActionEvent e) {
				boolean selected = jCheckBoxCullOverride.isSelected();
				SceneInstance sceneInst = comp.getSceneInst();
				if (sceneInst != null) {
					sceneInst.setCullOverride(selected);
				}
			}
		});
		
		// Runs after the two common checkboxes are bound, so the chosen card and its listeners
		// follow whatever scene instance comp holds at this moment.
		initializeSceneInstanceInspector();
	}
	
	/**
	 * Chooses the card by testing the instance's runtime class in a fixed order and binds only
	 * that card's widgets. The card names passed to show must match the constraint strings used
	 * when the cards were added in initComponents, or CardLayout leaves the current card visible.
	 */
	private void initializeSceneInstanceInspector() {
		SceneInstance sceneInst = comp.getSceneInst();
		// Prints the instance through its toString, or "null" when there is none.
		System.out.println("Initialize RenderComponentInspector scene type: " + sceneInst);
		// A missing instance shows the NullScene card and binds nothing.
		if (sceneInst == null) {
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "NullScene");
		} else if (sceneInst instanceof SceneInstanceModel) {
			final SceneInstanceModel modelInst = (SceneInstanceModel)sceneInst;
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "Model");
			
			// The name listener reads comp's scene instance again on every key release instead of
			// using modelInst. It therefore writes to whatever instance comp holds at that moment
			// and does nothing when that is null.
			stringFieldNameModel.setListener(new StringFieldListener() {
				@Override
				public void keyReleased() {
					final SceneInstance sceneInst = comp.getSceneInst();
					if (sceneInst != null) {
						sceneInst.setName(stringFieldNameModel.getText());
					}
				}
				@Override
				public void browsed() {}
			});
			
			// Each key release wraps the full field text in a new CosmicResource. The instanceof
			// check skips the write when comp's current instance is not a model.
			stringFieldPathModel.setListener(new StringFieldListener() {
				@Override
				public void keyReleased() {
					final SceneInstance sceneInst = comp.getSceneInst();			
					if (sceneInst instanceof SceneInstanceModel) {
						SceneInstanceModel modelInst = (SceneInstanceModel)sceneInst;
						modelInst.setExternalReference(new CosmicResource(stringFieldPathModel.getText()));
					}
				}
				@Override
				public void browsed() {}
			});
			
			// Each adapter receives the instance's position, rotation or scale object as returned
			// at this moment. Spinner edits go through the adapter rather than through a listener
			// written here.
			vectorSpinnerPositionModel.setListener(new VectorSpinnerAdapter(modelInst.getPosition()));
			vectorSpinnerRotationModel.setListener(new VectorSpinnerAdapter(modelInst.getRotation()));
			vectorSpinnerScaleModel.setListener(new VectorSpinnerAdapter(modelInst.getScale()));
		} else if (sceneInst instanceof SceneInstanceSphere) {
			final SceneInstanceSphere sphereInst = (SceneInstanceSphere)sceneInst;
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "Sphere");
			
			// Colour channels are limited to 0 to 1, and the spinner starts disabled; refresh or
			// the Use Color checkbox enables it later.
			vectorSpinnerColorSphere.setMinMax(0.0f, 1.0f);
			vectorSpinnerColorSphere.setEnabled(false);
			
			// The iteration count goes straight to the captured sphere instance on every spinner
			// change.
			intSpinnerIterationsSphere.setListener(new IntSpinnerListener() {
				@Override
				public void stateChanged() {
					sphereInst.setIterations(intSpinnerIterationsSphere.getValue());
				}
			});
			
			// Checking creates the sphere's colour from the spinner's current three values, so
			// untouched defaults give (1.0, 1.0, 1.0); unchecking sets the colour to null. The
			// listener added in initComponents also toggles whether the spinner is enabled on the
			// same click.
			jCheckBoxUseColorSphere.setAction(new AbstractAction("User Color") {
				public void actionPerformed(ActionEvent e) {
					if (jCheckBoxUseColorSphere.isSelected()) {
						sphereInst.setColor(vectorSpinnerColorSphere.getValueX(), vectorSpinnerColorSphere.getValueY(), vectorSpinnerColorSphere.getValueZ());
					} else {
						sphereInst.setColor(null);
					}
				}
			});
			
			// Each channel edit changes the matching field of the instance's existing colour
			// object in place. Edits are dropped while the colour is null, so they only take
			// effect after Use Color has created a colour.
			vectorSpinnerColorSphere.setListener(new VectorSpinnerListener() {
				@Override
				public void stateChangedX(float x) {
					if (sphereInst.getColor() != null) {
						sphereInst.getColor().x = x;
					}
				}
				@Override
				public void stateChangedY(float y) {
					if (sphereInst.getColor() != null) {
						sphereInst.getColor().y = y;
					}
				}
				@Override
				public void stateChangedZ(float z) {
					if (sphereInst.getColor() != null) {
						sphereInst.getColor().z = z;
					}
				}
			});
			
			// Alpha is written on every spinner change, whether or not a colour is set.
			floatSpinnerAlphaSphere.setListener(new FloatSpinnerListener() {
				@Override
				public void stateChanged() {
					sphereInst.setColorAlpha(floatSpinnerAlphaSphere.getValue());
				}
			});
			
			// Checking applies the text currently in the path field; unchecking clears the texture
			// path to null.
			jCheckBoxUseTextureSphere.setAction(new AbstractAction("Use Texture") {
				public void actionPerformed(ActionEvent e) {
					if (jCheckBoxUseTextureSphere.isSelected()) {
						sphereInst.setTexturePath(stringFieldTexturePathSphere.getText());
					} else {
						sphereInst.setTexturePath(null);
					}
				}
			});
			
			// Updates the texture path on every key release, even while Use Texture is unchecked,
			// so typing a path can make the sphere textured without the checkbox.
			stringFieldTexturePathSphere.setListener(new StringFieldListener() {
				@Override
				public void keyReleased() {
					sphereInst.setTexturePath(stringFieldTexturePathSphere.getText());
				}
				@Override
				public void browsed() {}
			});
			
			// Copies the checkbox state to the sphere's texture-alpha flag on each click.
			jCheckBoxHasAlphaSphere.setAction(new AbstractAction("Has Alpha") {
				public void actionPerformed(ActionEvent e) {
					sphereInst.setTextureHasAlpha(jCheckBoxHasAlphaSphere.isSelected());
				}
			});
			
			// Same transform binding as the model card, against the sphere's own position,
			// rotation and scale objects.
			vectorSpinnerPositionSphere.setListener(new VectorSpinnerAdapter(sphereInst.getPosition()));
			vectorSpinnerRotationSphere.setListener(new VectorSpinnerAdapter(sphereInst.getRotation()));
			vectorSpinnerScaleSphere.setListener(new VectorSpinnerAdapter(sphereInst.getScale()));
		} else if (sceneInst instanceof SceneInstanceQuad) {
			final SceneInstanceQuad quadInst = (SceneInstanceQuad)sceneInst;
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "Quad");
			
			// Mirrors the sphere card: colour channels stay in 0 to 1, and editing stays disabled
			// until refresh or the checkbox enables it.
			vectorSpinnerColorQuad.setMinMax(0.0f, 1.0f);
			vectorSpinnerColorQuad.setEnabled(false);
			
			// Checking builds the quad's colour from the three spinner values; unchecking removes
			// it. The listener added in initComponents enables or disables the spinner on the same
			// click.
			jCheckBoxUseColorQuad.setAction(new AbstractAction("User Color") {
				public void actionPerformed(ActionEvent e) {
					if (jCheckBoxUseColorQuad.isSelected()) {
						quadInst.setColor(vectorSpinnerColorQuad.getValueX(), vectorSpinnerColorQuad.getValueY(), vectorSpinnerColorQuad.getValueZ());
					} else {
						quadInst.setColor(null);
					}
				}
			});
			
			// As for the sphere, each channel edit changes the existing colour object in place and
			// is ignored while the quad has no colour.
			vectorSpinnerColorQuad.setListener(new VectorSpinnerListener() {
				@Override
				public void stateChangedX(float x) {
					if (quadInst.getColor() != null) {
						quadInst.getColor().x = x;
					}
				}
				@Override
				public void stateChangedY(float y) {
					if (quadInst.getColor() != null) {
						quadInst.getColor().y = y;
					}
				}
				@Override
				public void stateChangedZ(float z) {
					if (quadInst.getColor() != null) {
						quadInst.getColor().z = z;
					}
				}
			});
			
			// Alpha is written on each change, independent of whether a colour exists.
			floatSpinnerAlphaQuad.setListener(new FloatSpinnerListener() {
				@Override
				public void stateChanged() {
					quadInst.setColorAlpha(floatSpinnerAlphaQuad.getValue());
				}
			});
			
			// Same on/off rule as the sphere: the field text is applied when checked, and null
			// when unchecked.
			jCheckBoxUseTextureQuad.setAction(new AbstractAction("Use Texture") {
				public void actionPerformed(ActionEvent e) {
					if (jCheckBoxUseTextureQuad.isSelected()) {
						quadInst.setTexturePath(stringFieldTexturePathQuad.getText());
					} else {
						quadInst.setTexturePath(null);
					}
				}
			});
			
			// Written on each key release regardless of the Use Texture state.
			stringFieldTexturePathQuad.setListener(new StringFieldListener() {
				@Override
				public void keyReleased() {
					quadInst.setTexturePath(stringFieldTexturePathQuad.getText());
				}
				@Override
				public void browsed() {}
			});
			
			// This Action writes the quad's alpha appearance flag. The checkbox also keeps the
			// ActionListener added in initComponents, and both run on each click.
			jCheckBoxHasAlphaQuad.setAction(new AbstractAction("Has Alpha") {
				public void actionPerformed(ActionEvent e) {
					quadInst.setAppearance_HasAlpha(jCheckBoxHasAlphaQuad.isSelected());
				}
			});
			
			// Copies the checkbox state to the quad's depth-buffer write flag. The action name
			// replaces the lower-case text set in initComponents.
			jCheckBoxDepthBufferWriteEnable.setAction(new AbstractAction("DepthBufferWriteEnable") {
				public void actionPerformed(ActionEvent e) {
					quadInst.setAppearance_depthBufferWriteEnable(jCheckBoxDepthBufferWriteEnable.isSelected());
				}
			});
			
			// Transform spinners for the quad, bound the same way as for the other kinds.
			vectorSpinnerPositionQuad.setListener(new VectorSpinnerAdapter(quadInst.getPosition()));
			vectorSpinnerRotationQuad.setListener(new VectorSpinnerAdapter(quadInst.getRotation()));
			vectorSpinnerScaleQuad.setListener(new VectorSpinnerAdapter(quadInst.getScale()));
		} else if (sceneInst instanceof SceneInstanceText) {
			final SceneInstanceText textInst = (SceneInstanceText)sceneInst;
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "Text");
			
			// Each key release replaces the displayed text with the field's full contents.
			stringFieldTextLabel.setListener(new StringFieldListener() {
				@Override
				public void keyReleased() {
					textInst.setText(stringFieldTextLabel.getText());
				}
				@Override
				public void browsed() {}
			});
			
			// The spinner value goes to setMaxSize unchanged; the designer default is 1000.
			intSpinnerMaxLengthTL.setListener(new IntSpinnerListener() {
				@Override
				public void stateChanged() {
					textInst.setMaxSize(intSpinnerMaxLengthTL.getValue());
				}
			});
			
			// Horizontal and vertical text scale are separate spinners, each written on its own
			// change.
			floatSpinnerScaleXTL.setListener(new FloatSpinnerListener() {
				@Override
				public void stateChanged() {
					textInst.setScaleX(floatSpinnerScaleXTL.getValue());
				}
			});
			
			floatSpinnerScaleYTL.setListener(new FloatSpinnerListener() {
				@Override
				public void stateChanged() {
					textInst.setScaleY(floatSpinnerScaleYTL.getValue());
				}
			});
			
			// The text colour spinner is limited to 0 to 1 but has no enabling checkbox. Its edits
			// change the existing colour in place and are dropped when the text instance has no
			// colour.
			vectorSpinnerColorTL.setMinMax(0.0f, 1.0f);
			vectorSpinnerColorTL.setListener(new VectorSpinnerListener() {
				@Override
				public void stateChangedX(float x) {
					if (textInst.getColor() != null) {
						textInst.getColor().x = x;
					}
				}
				@Override
				public void stateChangedY(float y) {
					if (textInst.getColor() != null) {
						textInst.getColor().y = y;
					}
				}
				@Override
				public void stateChangedZ(float z) {
					if (textInst.getColor() != null) {
						textInst.getColor().z = z;
					}
				}
			});
			
			// Transform spinners for the text instance, bound the same way as for the other kinds.
			vectorSpinnerPositionTL.setListener(new VectorSpinnerAdapter(textInst.getPosition()));
			vectorSpinnerRotationTL.setListener(new VectorSpinnerAdapter(textInst.getRotation()));
			vectorSpinnerScaleTL.setListener(new VectorSpinnerAdapter(textInst.getScale()));
		} else if (sceneInst instanceof SceneInstanceTerrain) {
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "Terrain");
			// removeButtonsAndWaterLine is called before the terrain instance is passed to the
			// panel, which the Terrain card shows inside its scroll pane.
			terrainGenerationPanel.removeButtonsAndWaterLine();
			terrainGenerationPanel.getSceneInstance((SceneInstanceTerrain)sceneInst);
		} else {
			// Any other instance type logs its toString and falls back to the NullScene card with
			// no listeners bound.
			System.out.println("ERROR " + sceneInst);
			((CardLayout)jPanelSceneParameters.getLayout()).show(jPanelSceneParameters, "NullScene");
		}
	}

	/**
	 * Copies values from the instance into the widgets of the card that initialize chose, testing
	 * types in the same order. A null instance leaves every widget as it is, and a terrain
	 * instance changes nothing here.
	 */
	private void refreshSceneInstanceInspector(SceneInstance sceneInst) {
		if (sceneInst == null)
			return;
		
		if (sceneInst instanceof SceneInstanceModel) {
			SceneInstanceModel modelInst = (SceneInstanceModel)sceneInst;
			stringFieldNameModel.setText(modelInst.getName());
			// Without an external reference the path field keeps its previous text, which on the
			// first refresh is the designer default.
			if (modelInst.getExternalReference() != null)
				stringFieldPathModel.setText(modelInst.getExternalReference().getRelativePath());
			vectorSpinnerPositionModel.setValues(modelInst.getPosition());
			vectorSpinnerRotationModel.setValues(modelInst.getRotation());
			vectorSpinnerScaleModel.setValues(modelInst.getScale());
		} else if (sceneInst instanceof SceneInstanceSphere) {
			SceneInstanceSphere sphereInst = (SceneInstanceSphere)sceneInst;
			intSpinnerIterationsSphere.setValue(sphereInst.getIterations());
			
			// Use Color mirrors whether the sphere has a colour, and the spinner is enabled to
			// match. The spinner values are overwritten only when a colour exists, so a colourless
			// sphere leaves the last shown values in place.
			jCheckBoxUseColorSphere.setSelected(sphereInst.getColor() != null);
			vectorSpinnerColorSphere.setEnabled(jCheckBoxUseColorSphere.isSelected());
			if (sphereInst.getColor() != null)
				vectorSpinnerColorSphere.setValues(sphereInst.getColor());
			
			// Use Texture is checked exactly when the texture path is non-null; the path itself is
			// copied into the field either way.
			jCheckBoxUseTextureSphere.setSelected(sphereInst.getTexturePath() != null);
			stringFieldTexturePathSphere.setText(sphereInst.getTexturePath());
			jCheckBoxHasAlphaSphere.setSelected(sphereInst.isTextureHasAlpha());
			vectorSpinnerPositionSphere.setValues(sphereInst.getPosition());
			vectorSpinnerRotationSphere.setValues(sphereInst.getRotation());
			vectorSpinnerScaleSphere.setValues(sphereInst.getScale());
		} else if (sceneInst instanceof SceneInstanceQuad) {
			SceneInstanceQuad quadInst = (SceneInstanceQuad)sceneInst;
			
			// Same colour rule as the sphere, followed by the quad's alpha value.
			jCheckBoxUseColorQuad.setSelected(quadInst.getColor() != null);
			vectorSpinnerColorQuad.setEnabled(jCheckBoxUseColorQuad.isSelected());
			if (quadInst.getColor() != null)
				vectorSpinnerColorQuad.setValues(quadInst.getColor());
			floatSpinnerAlphaQuad.setValue(quadInst.getColorAlpha());
			
			// The texture checkbox, path and both appearance flags are read back from the quad's
			// getters.
			jCheckBoxUseTextureQuad.setSelected(quadInst.getTexturePath() != null);
			stringFieldTexturePathQuad.setText(quadInst.getTexturePath());
			jCheckBoxHasAlphaQuad.setSelected(quadInst.isAppearance_HasAlpha());
			jCheckBoxDepthBufferWriteEnable.setSelected(quadInst.isAppearance_depthBufferWriteEnable());
			
			vectorSpinnerPositionQuad.setValues(quadInst.getPosition());
			vectorSpinnerRotationQuad.setValues(quadInst.getRotation());
			vectorSpinnerScaleQuad.setValues(quadInst.getScale());
		} else if (sceneInst instanceof SceneInstanceText) {
			SceneInstanceText textInst = (SceneInstanceText)sceneInst;
			stringFieldTextLabel.setText(textInst.getText());
			
			// The colour spinner keeps its previous values when the text has no colour.
			if (textInst.getColor() != null)
				vectorSpinnerColorTL.setValues(textInst.getColor());
			intSpinnerMaxLengthTL.setValue(textInst.getMaxSize());
			floatSpinnerScaleXTL.setValue(textInst.getScaleX());
			floatSpinnerScaleYTL.setValue(textInst.getScaleY());
			
			vectorSpinnerPositionTL.setValues(textInst.getPosition());
			vectorSpinnerRotationTL.setValues(textInst.getRotation());
			vectorSpinnerScaleTL.setValues(textInst.getScale());
		} else if (sceneInst instanceof SceneInstanceTerrain) {
		}
	}
	
	@Override
	public void refresh() {
		// Requires comp to be set, because there is no null check here. The visible flag is copied
		// first because it belongs to the component itself, not to its scene instance.
		jCheckBoxVisible.setSelected(comp.isVisible());
		
		SceneInstance sceneInst = comp.getSceneInst();
		
		// Cull override and the card's values are read only when a scene instance exists; with
		// none, both keep their previous state.
		if (sceneInst != null) {
			jCheckBoxCullOverride.setSelected(sceneInst.isCullOverride());
			refreshSceneInstanceInspector(sceneInst);
		}
		
		// Child tree nodes are added only when a tree node was supplied and
		// CosmicExplorer.enableDeprecatedNodes is true. A scene graph contributes a node for its
		// root and a single-shape component one for its shape, each skipped when it is null.
		if (entityCompTreeNode != null && CosmicExplorer.enableDeprecatedNodes) {
			if (comp instanceof RenderComponentSceneGraph) {
				RenderComponentSceneGraph rcsg = (RenderComponentSceneGraph)comp;
				if (rcsg.getRoot() != null) {
					this.entityCompTreeNode.add(new NodeTreeNode(rcsg.getRoot()));
				}
			} else if (comp instanceof RenderComponentSingleShape) {
				RenderComponentSingleShape rcsh = (RenderComponentSingleShape)comp;
				if (rcsh.getShape() != null) {
					this.entityCompTreeNode.add(new ShapeTreeNode(rcsh.getShape()));
				}
			}
		}
	}
	
	/**
	 * Creates every widget, sets designer defaults and lays them out. It is called from the
	 * constructor, so all widget fields are non-null before any other method runs.
	 */
	private void initComponents() {

        jLabelHeader = new JLabel();
        jCheckBoxVisible = new JCheckBox();
        jCheckBoxCullOverride = new JCheckBox();
        jPanelSceneParameters = new JPanel();
        jPanelNull = new JPanel();
        jLabelNullSceneInstance = new JLabel();
        jPanelModel = new JPanel();
        jLabelPostProcModel = new JLabel();
        stringFieldNameModel = new StringField();
        stringFieldPathModel = new StringField();
        jButtonBrowseModel = new JButton();
        vectorSpinnerPositionModel = new VectorSpinner();
        vectorSpinnerRotationModel = new VectorSpinner();
        vectorSpinnerScaleModel = new VectorSpinner();
        jPanelSpacerModel = new JPanel();
        jPanelSphere = new JPanel();
        intSpinnerIterationsSphere = new IntSpinner();
        jCheckBoxUseColorSphere = new JCheckBox();
        vectorSpinnerColorSphere = new VectorSpinner();
        floatSpinnerAlphaSphere = new FloatSpinner();
        jCheckBoxUseTextureSphere = new JCheckBox();
        stringFieldTexturePathSphere = new StringField();
        jCheckBoxHasAlphaSphere = new JCheckBox();
        vectorSpinnerPositionSphere = new VectorSpinner();
        vectorSpinnerRotationSphere = new VectorSpinner();
        vectorSpinnerScaleSphere = new VectorSpinner();
        jPanelSphereSpacer = new JPanel();
        jPanelCube = new JPanel();
        jPanelQuad = new JPanel();
        jCheckBoxUseColorQuad = new JCheckBox();
        vectorSpinnerColorQuad = new VectorSpinner();
        floatSpinnerAlphaQuad = new FloatSpinner();
        jCheckBoxUseTextureQuad = new JCheckBox();
        stringFieldTexturePathQuad = new StringField();
        jCheckBoxHasAlphaQuad = new JCheckBox();
        jCheckBoxDepthBufferWriteEnable = new JCheckBox();
        vectorSpinnerPositionQuad = new VectorSpinner();
        vectorSpinnerRotationQuad = new VectorSpinner();
        vectorSpinnerScaleQuad = new VectorSpinner();
        jPanelSpacerQuad = new JPanel();
        jPanelLine = new JPanel();
        jPanelLinesXYZ = new JPanel();
        jPanelTextLabel = new JPanel();
        stringFieldTextLabel = new StringField();
        intSpinnerMaxLengthTL = new IntSpinner();
        vectorSpinnerColorTL = new VectorSpinner();
        floatSpinnerScaleXTL = new FloatSpinner();
        floatSpinnerScaleYTL = new FloatSpinner();
        vectorSpinnerPositionTL = new VectorSpinner();
        vectorSpinnerRotationTL = new VectorSpinner();
        vectorSpinnerScaleTL = new VectorSpinner();
        jPanelSpacerTL = new JPanel();
        jPanelSprite = new JPanel();
        jPanelParticleEffect = new JPanel();
        jPanelTerrain = new JPanel();
        jScrollPaneTerrain = new JScrollPane();
        terrainGenerationPanel = new TerrainGenerationPanel();

        // The outer panel has a 5-pixel empty border and a GridBagLayout. Every component is added
        // with gridx 0 and no gridy, which stacks each one in the next row down.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMinimumSize(new Dimension(300, 300));
        setPreferredSize(new Dimension(300, 400));
        setLayout(new GridBagLayout());

        // Blue placeholder header; initialize replaces the text with the class name and hash.
        jLabelHeader.setForeground(new Color(0, 0, 255));
        jLabelHeader.setText("RenderComponent @");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabelHeader, gridBagConstraints);

        jCheckBoxVisible.setText("Visible");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jCheckBoxVisible, gridBagConstraints);

        jCheckBoxCullOverride.setText("Cull Override");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jCheckBoxCullOverride, gridBagConstraints);

        // The CardLayout container shows one card at a time. Each add below registers a panel
        // under the name that show later uses to select it.
        jPanelSceneParameters.setMinimumSize(new Dimension(300, 100));
        jPanelSceneParameters.setPreferredSize(new Dimension(750, 200));
        jPanelSceneParameters.setLayout(new CardLayout());

        jPanelNull.setLayout(new GridBagLayout());

        jLabelNullSceneInstance.setText("SceneInstance: null");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelNull.add(jLabelNullSceneInstance, gridBagConstraints);

        jPanelSceneParameters.add(jPanelNull, "NullScene");

        jPanelModel.setLayout(new GridBagLayout());

        // Static label text; nothing in this class changes it.
        jLabelPostProcModel.setText("PostAssemblyProcessor: null");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(jLabelPostProcModel, gridBagConstraints);

        stringFieldNameModel.setLabel("Name: ");
        stringFieldNameModel.setText("Model");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(stringFieldNameModel, gridBagConstraints);

        stringFieldPathModel.setLabel("Path: ");
        // Designer default path, kept until refresh finds an external reference or the browse
        // button sets a new path.
        stringFieldPathModel.setText("assets/models/model.csg");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(stringFieldPathModel, gridBagConstraints);

        jButtonBrowseModel.setText("Browse");
        // Delegates to jButtonBrowseModelActionPerformed, which turns the chosen file into a
        // relative path and updates both the field and the model.
        jButtonBrowseModel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBrowseModelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(jButtonBrowseModel, gridBagConstraints);

        vectorSpinnerPositionModel.setLabel("Position:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(vectorSpinnerPositionModel, gridBagConstraints);

        vectorSpinnerRotationModel.setLabel("Rotation:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(vectorSpinnerRotationModel, gridBagConstraints);

        vectorSpinnerScaleModel.setLabel("Scale:");
        // Scale spinners start at 1.0 on all axes, the identity scale, while position and rotation
        // keep the spinner's own defaults.
        vectorSpinnerScaleModel.setValueX(1.0F);
        vectorSpinnerScaleModel.setValueY(1.0F);
        vectorSpinnerScaleModel.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelModel.add(vectorSpinnerScaleModel, gridBagConstraints);

        // An empty spacer whose GroupLayout gap runs from 0 to Short.MAX_VALUE. With weightx and
        // weighty at 1.0, it absorbs all extra space so the widgets above stay packed at the top.
        GroupLayout jPanelSpacerModelLayout = new GroupLayout(jPanelSpacerModel);
        jPanelSpacerModel.setLayout(jPanelSpacerModelLayout);
        jPanelSpacerModelLayout.setHorizontalGroup(
            jPanelSpacerModelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelSpacerModelLayout.setVerticalGroup(
            jPanelSpacerModelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelModel.add(jPanelSpacerModel, gridBagConstraints);

        jPanelSceneParameters.add(jPanelModel, "Model");

        jPanelSphere.setLayout(new GridBagLayout());

        intSpinnerIterationsSphere.setLabel("Iterations (affects polycount)");
        // Default iteration count of 2, shown until refresh reads the sphere's own value.
        intSpinnerIterationsSphere.setValue(2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(intSpinnerIterationsSphere, gridBagConstraints);

        jCheckBoxUseColorSphere.setText("Use Color");
        // Only enables or disables the colour spinner; initialize later adds an Action on the same
        // checkbox that writes the colour.
        jCheckBoxUseColorSphere.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxUseColorSphereActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(jCheckBoxUseColorSphere, gridBagConstraints);

        vectorSpinnerColorSphere.setLabel("Color:");
        vectorSpinnerColorSphere.setLabelXText("R ");
        vectorSpinnerColorSphere.setLabelYText(" G ");
        vectorSpinnerColorSphere.setLabelZText(" B ");
        // Colour channels default to 1.0 each, so checking Use Color with untouched spinners gives
        // white.
        vectorSpinnerColorSphere.setValueX(1.0F);
        vectorSpinnerColorSphere.setValueY(1.0F);
        vectorSpinnerColorSphere.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(vectorSpinnerColorSphere, gridBagConstraints);

        floatSpinnerAlphaSphere.setLabel("Alpha");
        // Alpha starts at 1.0 until refresh or the user changes it.
        floatSpinnerAlphaSphere.setValue(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(floatSpinnerAlphaSphere, gridBagConstraints);

        jCheckBoxUseTextureSphere.setText("Use Texture");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(jCheckBoxUseTextureSphere, gridBagConstraints);

        stringFieldTexturePathSphere.setLabel("Image Path: ");
        // The path field has a 200-pixel minimum width and fills its row horizontally.
        stringFieldTexturePathSphere.setMinimumSize(new Dimension(200, 25));
        stringFieldTexturePathSphere.setPreferredSize(new Dimension(300, 25));
        stringFieldTexturePathSphere.setText("assets/textures/metal.jpg");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(stringFieldTexturePathSphere, gridBagConstraints);

        jCheckBoxHasAlphaSphere.setText("Has Alpha");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(jCheckBoxHasAlphaSphere, gridBagConstraints);

        vectorSpinnerPositionSphere.setLabel("Position:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(vectorSpinnerPositionSphere, gridBagConstraints);

        vectorSpinnerRotationSphere.setLabel("Rotation:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(vectorSpinnerRotationSphere, gridBagConstraints);

        vectorSpinnerScaleSphere.setLabel("Scale:");
        vectorSpinnerScaleSphere.setValueX(1.0F);
        vectorSpinnerScaleSphere.setValueY(1.0F);
        vectorSpinnerScaleSphere.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelSphere.add(vectorSpinnerScaleSphere, gridBagConstraints);

        GroupLayout jPanelSphereSpacerLayout = new GroupLayout(jPanelSphereSpacer);
        jPanelSphereSpacer.setLayout(jPanelSphereSpacerLayout);
        jPanelSphereSpacerLayout.setHorizontalGroup(
            jPanelSphereSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelSphereSpacerLayout.setVerticalGroup(
            jPanelSphereSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelSphere.add(jPanelSphereSpacer, gridBagConstraints);

        jPanelSceneParameters.add(jPanelSphere, "Sphere");

        // The Cube card has no children; its GroupLayout gap gives it a preferred size of 300 by
        // 240 that can grow.
        GroupLayout jPanelCubeLayout = new GroupLayout(jPanelCube);
        jPanelCube.setLayout(jPanelCubeLayout);
        jPanelCubeLayout.setHorizontalGroup(
            jPanelCubeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        jPanelCubeLayout.setVerticalGroup(
            jPanelCubeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 240, Short.MAX_VALUE)
        );

        jPanelSceneParameters.add(jPanelCube, "Cube");

        jPanelQuad.setLayout(new GridBagLayout());

        jCheckBoxUseColorQuad.setText("Use Color");
        // Like the sphere's Use Color listener, this only toggles whether the quad colour spinner
        // is enabled.
        jCheckBoxUseColorQuad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxUseColorQuadActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(jCheckBoxUseColorQuad, gridBagConstraints);

        vectorSpinnerColorQuad.setLabel("Color:");
        vectorSpinnerColorQuad.setLabelXText("R ");
        vectorSpinnerColorQuad.setLabelYText(" G ");
        vectorSpinnerColorQuad.setLabelZText(" B ");
        vectorSpinnerColorQuad.setValueX(1.0F);
        vectorSpinnerColorQuad.setValueY(1.0F);
        vectorSpinnerColorQuad.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(vectorSpinnerColorQuad, gridBagConstraints);

        floatSpinnerAlphaQuad.setLabel("Alpha");
        floatSpinnerAlphaQuad.setValue(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(floatSpinnerAlphaQuad, gridBagConstraints);

        jCheckBoxUseTextureQuad.setText("Use Texture");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(jCheckBoxUseTextureQuad, gridBagConstraints);

        stringFieldTexturePathQuad.setLabel("Image Path: ");
        // Quad path field has a minimum width of 100 and a preferred width of 300 pixels, and
        // fills its row.
        stringFieldTexturePathQuad.setMinimumSize(new Dimension(100, 25));
        stringFieldTexturePathQuad.setPreferredSize(new Dimension(300, 25));
        stringFieldTexturePathQuad.setText("assets/textures/metal.jpg");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(stringFieldTexturePathQuad, gridBagConstraints);

        jCheckBoxHasAlphaQuad.setText("Has Alpha");
        // Calls jCheckBoxHasAlphaQuadActionPerformed; the quad's alpha flag itself is written by
        // the Action that initialize attaches.
        jCheckBoxHasAlphaQuad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxHasAlphaQuadActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(jCheckBoxHasAlphaQuad, gridBagConstraints);

        jCheckBoxDepthBufferWriteEnable.setText("depthBufferWriteEnable");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelQuad.add(jCheckBoxDepthBufferWriteEnable, gridBagConstraints);

        vectorSpinnerPositionQuad.setLabel("Position:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(vectorSpinnerPositionQuad, gridBagConstraints);

        vectorSpinnerRotationQuad.setLabel("Rotation:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(vectorSpinnerRotationQuad, gridBagConstraints);

        vectorSpinnerScaleQuad.setLabel("Scale:");
        vectorSpinnerScaleQuad.setValueX(1.0F);
        vectorSpinnerScaleQuad.setValueY(1.0F);
        vectorSpinnerScaleQuad.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelQuad.add(vectorSpinnerScaleQuad, gridBagConstraints);

        GroupLayout jPanelSpacerQuadLayout = new GroupLayout(jPanelSpacerQuad);
        jPanelSpacerQuad.setLayout(jPanelSpacerQuadLayout);
        jPanelSpacerQuadLayout.setHorizontalGroup(
            jPanelSpacerQuadLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelSpacerQuadLayout.setVerticalGroup(
            jPanelSpacerQuadLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // gridy 100 places the spacer below the ten widgets in rows 0 to 9. GridBagLayout gives
        // the empty rows in between no height, so the spacer still sits directly under the Scale
        // row and takes the extra space.
        gridBagConstraints.gridy = 100;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelQuad.add(jPanelSpacerQuad, gridBagConstraints);

        jPanelSceneParameters.add(jPanelQuad, "Quad");

        // The Line and LineXYZ cards have no children and use the same 300 by 240 preferred size
        // as the Cube card.
        GroupLayout jPanelLineLayout = new GroupLayout(jPanelLine);
        jPanelLine.setLayout(jPanelLineLayout);
        jPanelLineLayout.setHorizontalGroup(
            jPanelLineLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        jPanelLineLayout.setVerticalGroup(
            jPanelLineLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 240, Short.MAX_VALUE)
        );

        jPanelSceneParameters.add(jPanelLine, "Line");

        GroupLayout jPanelLinesXYZLayout = new GroupLayout(jPanelLinesXYZ);
        jPanelLinesXYZ.setLayout(jPanelLinesXYZLayout);
        jPanelLinesXYZLayout.setHorizontalGroup(
            jPanelLinesXYZLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        jPanelLinesXYZLayout.setVerticalGroup(
            jPanelLinesXYZLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 240, Short.MAX_VALUE)
        );

        jPanelSceneParameters.add(jPanelLinesXYZ, "LineXYZ");

        jPanelTextLabel.setLayout(new GridBagLayout());

        stringFieldTextLabel.setLabel("Label: ");
        // Designer default label text, replaced on refresh by the text instance's own text.
        stringFieldTextLabel.setText("blabla");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(stringFieldTextLabel, gridBagConstraints);

        intSpinnerMaxLengthTL.setLabel("Maximum text length");
        // The maximum text length starts at 1000 until refresh reads the instance's value.
        intSpinnerMaxLengthTL.setValue(1000);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(intSpinnerMaxLengthTL, gridBagConstraints);

        vectorSpinnerColorTL.setLabel("Color:");
        vectorSpinnerColorTL.setLabelXText("R ");
        vectorSpinnerColorTL.setLabelYText(" G ");
        vectorSpinnerColorTL.setLabelZText(" B ");
        vectorSpinnerColorTL.setValueX(1.0F);
        vectorSpinnerColorTL.setValueY(1.0F);
        vectorSpinnerColorTL.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(vectorSpinnerColorTL, gridBagConstraints);

        floatSpinnerScaleXTL.setLabel("Scale X");
        floatSpinnerScaleXTL.setValue(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(floatSpinnerScaleXTL, gridBagConstraints);

        floatSpinnerScaleYTL.setLabel("Scale Y");
        floatSpinnerScaleYTL.setValue(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(floatSpinnerScaleYTL, gridBagConstraints);

        vectorSpinnerPositionTL.setLabel("Position:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(vectorSpinnerPositionTL, gridBagConstraints);

        vectorSpinnerRotationTL.setLabel("Rotation:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(vectorSpinnerRotationTL, gridBagConstraints);

        vectorSpinnerScaleTL.setLabel("Scale:");
        vectorSpinnerScaleTL.setValueX(1.0F);
        vectorSpinnerScaleTL.setValueY(1.0F);
        vectorSpinnerScaleTL.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelTextLabel.add(vectorSpinnerScaleTL, gridBagConstraints);

        GroupLayout jPanelSpacerTLLayout = new GroupLayout(jPanelSpacerTL);
        jPanelSpacerTL.setLayout(jPanelSpacerTLLayout);
        jPanelSpacerTLLayout.setHorizontalGroup(
            jPanelSpacerTLLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelSpacerTLLayout.setVerticalGroup(
            jPanelSpacerTLLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelTextLabel.add(jPanelSpacerTL, gridBagConstraints);

        jPanelSceneParameters.add(jPanelTextLabel, "Text");

        // The Sprite and ParticleEffect cards also have no children and use the same 300 by 240
        // preferred size.
        GroupLayout jPanelSpriteLayout = new GroupLayout(jPanelSprite);
        jPanelSprite.setLayout(jPanelSpriteLayout);
        jPanelSpriteLayout.setHorizontalGroup(
            jPanelSpriteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        jPanelSpriteLayout.setVerticalGroup(
            jPanelSpriteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 240, Short.MAX_VALUE)
        );

        jPanelSceneParameters.add(jPanelSprite, "Sprite");

        GroupLayout jPanelParticleEffectLayout = new GroupLayout(jPanelParticleEffect);
        jPanelParticleEffect.setLayout(jPanelParticleEffectLayout);
        jPanelParticleEffectLayout.setHorizontalGroup(
            jPanelParticleEffectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        jPanelParticleEffectLayout.setVerticalGroup(
            jPanelParticleEffectLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 240, Short.MAX_VALUE)
        );

        jPanelSceneParameters.add(jPanelParticleEffect, "ParticleEffect");

        jPanelTerrain.setLayout(new GridBagLayout());

        // The terrain panel sits inside a scroll pane that fills the whole Terrain card in both
        // directions.
        jScrollPaneTerrain.setViewportView(terrainGenerationPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelTerrain.add(jScrollPaneTerrain, gridBagConstraints);

        jPanelSceneParameters.add(jPanelTerrain, "Terrain");

        // The card container takes all space left in the outer panel below the header and the two
        // common checkboxes.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelSceneParameters, gridBagConstraints);
    }

    /**
     * Shared by every inspector instance and created on the first browse. The filter, the starting
     * folder and the last visited directory carry over between dialogs.
     */
    static JFileChooser modelFileChooser = null;
    private FloatSpinner floatSpinnerAlphaQuad;
    private FloatSpinner floatSpinnerAlphaSphere;
    private FloatSpinner floatSpinnerScaleXTL;
    private FloatSpinner floatSpinnerScaleYTL;
    private IntSpinner intSpinnerIterationsSphere;
    private IntSpinner intSpinnerMaxLengthTL;
    private JButton jButtonBrowseModel;
    private JCheckBox jCheckBoxCullOverride;
    private JCheckBox jCheckBoxDepthBufferWriteEnable;
    private JCheckBox jCheckBoxHasAlphaQuad;
    private JCheckBox jCheckBoxHasAlphaSphere;
    private JCheckBox jCheckBoxUseColorQuad;
    private JCheckBox jCheckBoxUseColorSphere;
    private JCheckBox jCheckBoxUseTextureQuad;
    private JCheckBox jCheckBoxUseTextureSphere;
    private JCheckBox jCheckBoxVisible;
    private JLabel jLabelHeader;
    private JLabel jLabelNullSceneInstance;
    private JLabel jLabelPostProcModel;
    private JPanel jPanelCube;
    private JPanel jPanelLine;
    private JPanel jPanelLinesXYZ;
    private JPanel jPanelModel;
    private JPanel jPanelNull;
    private JPanel jPanelParticleEffect;
    private JPanel jPanelQuad;
    private JPanel jPanelSceneParameters;
    private JPanel jPanelSpacerModel;
    private JPanel jPanelSpacerQuad;
    private JPanel jPanelSpacerTL;
    private JPanel jPanelSphere;
    private JPanel jPanelSphereSpacer;
    private JPanel jPanelSprite;
    private JPanel jPanelTerrain;
    private JPanel jPanelTextLabel;
    private JScrollPane jScrollPaneTerrain;
    private StringField stringFieldNameModel;
    private StringField stringFieldPathModel;
    private StringField stringFieldTextLabel;
    private StringField stringFieldTexturePathQuad;
    private StringField stringFieldTexturePathSphere;
    private TerrainGenerationPanel terrainGenerationPanel;
    private VectorSpinner vectorSpinnerColorQuad;
    private VectorSpinner vectorSpinnerColorSphere;
    private VectorSpinner vectorSpinnerColorTL;
    private VectorSpinner vectorSpinnerPositionModel;
    private VectorSpinner vectorSpinnerPositionQuad;
    private VectorSpinner vectorSpinnerPositionSphere;
    private VectorSpinner vectorSpinnerPositionTL;
    private VectorSpinner vectorSpinnerRotationModel;
    private VectorSpinner vectorSpinnerRotationQuad;
    private VectorSpinner vectorSpinnerRotationSphere;
    private VectorSpinner vectorSpinnerRotationTL;
    private VectorSpinner vectorSpinnerScaleModel;
    private VectorSpinner vectorSpinnerScaleQuad;
    private VectorSpinner vectorSpinnerScaleSphere;
    private VectorSpinner vectorSpinnerScaleTL;

    /**
     * Opens the shared chooser. On approval it keeps only the part of the path after the first
     * "assets" segment, writes it into the path field and, if comp's instance is a model, points
     * the model's external reference at it.
     */
    private void jButtonBrowseModelActionPerformed(ActionEvent evt) {
    	// Built once: the filter and the initial selection are set only on first use.
    	if (modelFileChooser == null) {
	    	modelFileChooser = new JFileChooser();
	    	javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {
				// Directories stay visible so the user can navigate. Files pass when their name
				// ends in "csg", compared case-sensitively.
				public boolean accept(File f) {
					if (f.isDirectory() || f.getName().endsWith("csg"))
						return true;
					return false;
				}
				public String getDescription() {
					return "Model files";
				}
	    	};
	    	modelFileChooser.setFileFilter(filter);
	    	// Preselects the folder path returned by CosmicResource.getAppFolder, so the first
	    	// dialog opens there.
	    	modelFileChooser.setSelectedFile(new File(CosmicResource.getAppFolder()));
    	}
    	// Blocks until the dialog closes. Any result other than APPROVE_OPTION, including cancel
    	// or an error, only logs a message.
    	int returnVal = modelFileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = modelFileChooser.getSelectedFile();
			String filePath = file.getPath();
			// indexOf finds the first occurrence of "assets" anywhere in the absolute path. A path
			// without it is rejected and leaves both the field and the model untouched.
			int index = filePath.indexOf("assets");
			// For /home/u/game/assets/models/ship.csg, index is 13, so the substring starts at 20
			// and yields models/ship.csg, using whatever separator the platform put in the path.
			if (index != -1) {
				// skip "assets" and the separator after it
				filePath = filePath.substring(index+7);
				System.out.println("Choosing model file: " + filePath);
		    	stringFieldPathModel.setText(filePath);
		    	
		    	// The scene instance is read when the file is chosen. The field is updated even if
		    	// comp no longer holds a model; only the model write is skipped.
		    	final SceneInstance sceneInst = comp.getSceneInst();			
				if (sceneInst instanceof SceneInstanceModel) {
					SceneInstanceModel modelInst = (SceneInstanceModel)sceneInst;
					modelInst.setExternalReference(new CosmicResource(filePath));
				}
			} else {
				System.out.println("FAILED choosing a model file because couldn't find assets folder: " + filePath);
			}
		} else {
			System.out.println("Cancled choose model file");
		}
    }
    

    /**
     * Keeps the colour spinner's enabled state in step with the checkbox; the sphere's colour
     * itself is set by the Action from initialize.
     */
    private void jCheckBoxUseColorSphereActionPerformed(ActionEvent evt) {
    	vectorSpinnerColorSphere.setEnabled(jCheckBoxUseColorSphere.isSelected());
    }

    /**
     * Same enabled-state sync for the quad's colour spinner.
     */
    private void jCheckBoxUseColorQuadActionPerformed(ActionEvent evt) {
    	vectorSpinnerColorQuad.setEnabled(jCheckBoxUseColorQuad.isSelected());
    }

    private void jCheckBoxHasAlphaQuadActionPerformed(ActionEvent evt) {
    	
    }
	
	/**
	 * Returns the bound component, or null before setComp has been called.
	 */
	public RenderComponent getComp() {return comp;}
	
	/**
	 * The cast throws ClassCastException for any EntityComponent that is not a RenderComponent.
	 * Setting a component does not rebind the widgets; that happens only in initialize.
	 */
	@Override
	public void setComp(EntityComponent comp) {this.comp = (RenderComponent)comp;}
	
	/**
	 * Stored for refresh, which adds child nodes under it.
	 */
	@Override
	public void setEntityCompTreeNode(EntityComponentTreeNode entityCompTreeNode) {
		this.entityCompTreeNode = entityCompTreeNode; 
	}

	public EntityComponentTreeNode getEntityCompTreeNode() {
		return entityCompTreeNode;
	}
	
	/**
	 * Exposes the terrain panel built in initComponents, the same instance the Terrain card
	 * displays.
	 */
	public TerrainGenerationPanel getTerrainGenerationPanel() {
		return terrainGenerationPanel;
	}
	
}
