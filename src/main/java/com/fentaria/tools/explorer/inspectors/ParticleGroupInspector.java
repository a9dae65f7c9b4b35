/*
 * Edits, in a Swing panel, the named particle groups held by a ParticleGroupComponent. A chooser
 * lists the names in the component's map, and the selected group's fields are copied into
 * spinners, check boxes and text fields. resetParticleGroup first sets every widget listener to
 * null, then loads the values, then attaches listeners that capture the loaded group and write
 * each edit straight into its fields; check boxes instead use handlers that look the selection up
 * again on each click. setComp must run before initialize, which throws without a component, while
 * refresh reloads values only. The add, remove, rename and copy buttons change the component's map
 * directly and rebuild the chooser, and one static frame shared by every instance hosts the add
 * prompt.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.animation.SpriteAnimation;
import com.fentaria.cosmic.animation.SpriteAnimationCapsule;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.scene.particles.ParticleGroupFactory;
import com.fentaria.scene.particles.ParticleGroupQuad;
import com.fentaria.scene.particles.ParticleGroupShape;
import com.fentaria.scene.particles.ParticleGroupSprite;
import com.fentaria.scene.particles.ParticleGroupSprite2D;
import com.fentaria.scene.particles.ParticleGroupStrip;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.EntityPrinter;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.sprite2d.SpriteTool;
import com.fentaria.tools.widgets.ComboBox;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.IntSpinner;
import com.fentaria.tools.widgets.StringField;
import com.fentaria.tools.widgets.Vector2DSpinner;
import com.fentaria.tools.widgets.VectorSpinner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Serves as the explorer's inspector: setComp supplies the component, initialize does the first
 * full load, and refresh repeats the group load. Values live only in the widgets and in the group
 * objects themselves, so there is no separate model to keep in step.
 */
public class ParticleGroupInspector extends JPanel implements EntityComponentTreeNode.EntityComponentInspector {

    /**
     * The component under edit, set only through setComp. Every lookup, add, remove and rename
     * goes through its getParticleGroups() map, keyed by the names shown in the chooser; it is
     * null until setComp runs, which is why initialize checks it.
     */
    ParticleGroupComponent comp;

    /**
     * Constructor
     */
    public ParticleGroupInspector() {
        // Must run first: it creates every widget that the range settings below touch, so moving
        // these calls above it would fail on null references.
        initComponents();
        // The spinner floor is 0 for frames per emit, pool size and stop count.
        IntSpinnerNumFramesPerEmit.setMin(0);
        IntSpinnerMaxCount.setMin(0);
        intSpinnerStopCount.setMin(0);
        // Quad frames start at 1, so the label built by setLabelQuadFrames never reads 0x0.
        intSpinnerQuadFrames.setMin(1);
        // Lifetime allows -1 as its lowest value, one below the other counters; what a group does
        // with -1 is decided outside this class.
        intSpinnerLifeTime.setMin(-1);
        // Text area size and both scale pairs cannot go negative.
        vector2DSpinnerTextArea.setMin(0.0f);
        vector2DSpinnerStartScale.setMin(0.0f);
        vector2DSpinnerFinalScale.setMin(0.0f);
        
        // Alpha and the three colour channels stay in 0..1 and each emit direction component in
        // -1..1; these spinner bounds are the only range check, since the listeners copy values
        // into the group unchanged.
        vector2DSpinnerColorAlpha.setMinMax(0.0f, 1.0f);
        vectorSpinnerEmitDirection.setMinMax(-1.0f, 1.0f);
        vectorSpinnerStartColor.setMinMax(0.0f, 1.0f);
        vectorSpinnerFinalColor.setMinMax(0.0f, 1.0f);
        // The font browse dialog filters on the fnt extension.
        stringFieldFont.setFileChooser("Font files", new String[]{"fnt"});
        // Animation browsing filters on the spr extension and opens at a default file named
        // name.spr in the sprites folder under the application folder, joined with the platform
        // separator.
        stringFieldSprite2DAnimation.setFileChooser("Sprite files", new String[]{"spr"}, 
                CosmicResource.getAppFolder() + "sprites" + File.separator + "name.spr");
    }

    @Override
    public void initialize() {
        // Precondition: setComp must already have supplied a ParticleGroupComponent; otherwise
        // initialize stops with a RuntimeException before any widget is touched.
        if (comp == null) {
            throw new RuntimeException("ParticleGroupComponent have not been set");
        }
        // The header shows the component's class name and its hash code in hexadecimal, e.g. a
        // hash of 255 gives "ParticleGroupComponent @ff", which tells instances apart.
        jLabelHeader.setText(comp.getClass().getSimpleName() + " @" + Integer.toHexString(comp.hashCode()));
        // The chooser must be filled before the load, because resetParticleGroup finds its group
        // through the chooser's selected name; with a DefaultComboBoxModel the first added name
        // becomes selected, which can already fire the chooser's item listener.
        resetParticleGroupsComboList();
        resetParticleGroup();
    }

    @Override
    public void refresh() {
        // Reloads values and listeners for the current selection only; the chooser's name list is
        // not rebuilt here.
        resetParticleGroup();
    }

    /**
     * Loads the selected particle group into the widgets and attaches new listeners
     */
    private void resetParticleGroup() {
        // Runs first so that no listener captured for the previously selected group stays
        // attached: the value loading below runs with every listener null, and an early return
        // leaves the widgets inert.
        clearListeners();
        final ParticleGroup pg = getSelectedPG();
        // getSelectedPG is null when the chooser is empty or its name is no longer a map key; the
        // widgets then keep the last shown values, and with listeners cleared their edits reach no
        // group.
        if (pg == null) {
            return;
        }
        getSelectedPGName();
        // Same class-name-and-hex-hash header as in initialize, here for the group.
        jLabelPGHeader.setText(pg.getClass().getSimpleName() + " @" + Integer.toHexString(pg.hashCode()));
        // Scale, emit direction, emit location and attract location are handed over as whole
        // values; the adapters attached further down are built from these same fields.
        vector2DSpinnerStartScale.setValues(pg.startScale);
        vector2DSpinnerFinalScale.setValues(pg.finalScale);
        // Pairs of scalar fields share one two-part spinner: X carries the first (minimum speed,
        // start speed scale, spread X) and Y the second (maximum speed, final speed scale, spread
        // Z), mirroring the listeners below.
        vector2DSpinnerEmitSpeedMinMax.setValues(pg.emitSpeedMin, pg.emitSpeedMax);
        vector2DSpinnerSpeedScale.setValues(pg.startSpeedScale, pg.finalSpeedScale);
        vector2DSpinnerSpeardAngle.setValues(pg.spreadAngleX, pg.spreadAngleZ);
        // The colour arrays hold four channels with alpha at index 3: channels 0 to 2 go to the
        // two RGB spinners further down, and the two alphas share this spinner, start as X and
        // final as Y.
        vector2DSpinnerColorAlpha.setValues(pg.startColor[3], pg.finalColor[3]);

        // For 2D sprite groups with a loaded animation this text is overwritten further down with
        // the animation's image path.
        stringFieldTexture.setText(pg.getTexturePath());
        intSpinnerLifeTime.setValue(pg.lifetime);
        intSpinnerStopCount.setValue(pg.stopCount);
        IntSpinnerNumFramesPerEmit.setValue(pg.numFramesPerEmit);

        vectorSpinnerStartColor.setValues(pg.startColor[0], pg.startColor[1], pg.startColor[2]);
        vectorSpinnerFinalColor.setValues(pg.finalColor[0], pg.finalColor[1], pg.finalColor[2]);

        // Direction and location use three-part spinners, one part per axis.
        vectorSpinnerEmitDirection.setValues(pg.emitVec);
        vectorSpinnerEmitLocation.setValues(pg.emitLocation);

        // Read through the getter, and written back through setMaxCount rather than by a field
        // assignment.
        IntSpinnerMaxCount.setValue(pg.getMaxCount());

        jCheckBoxGravity.setSelected(pg.gravity);
        jCheckBoxApplyVelocity.setSelected(pg.applyVelocity);
        jCheckBoxApplySpeedScaleToVelocity.setSelected(pg.applySpeedScaleToVelocity);

        jCheckBoxTextureDepthBufferWriteEnable.setSelected(pg.appearance_depthBufferWriteEnable);
        jCheckBoxTextureHasAlpha.setSelected(pg.appearance_hasAlpha);
        jCheckBoxAppearanceCULL.setSelected(pg.appearance_CULL);
        // Auto emit likewise goes through accessor methods, while the other check boxes map to
        // public fields.
        jCheckBoxAutoEmit.setSelected(pg.isAutoEmit());
        jCheckBoxBillboard.setSelected(pg.billboardState);

        jCheckBoxAttract.setSelected(pg.attract);
        vectorSpinnerAttractLocation.setValues(pg.attractLocation);
        // The group keeps squared radii, so the spinners show square roots and the listeners
        // square the typed value back; e.g. a stored 25 shows as 5, and typing 3 stores 9.
        floatSpinnerAttractRadius.setValue((float) Math.sqrt(pg.attractRadiusSquared));
        floatSpinnerAttractStopRadius.setValue((float) Math.sqrt(pg.attractStopRadiusSquared));
        floatSpinnerAttractSpeed.setValue(pg.attractSpeed);

        jCheckBoxUseColor.setSelected(pg.useColorArray);
        jCheckBoxUseUVs.setSelected(pg.useUVArray);

        // Gravity is three separate float fields, loaded into one three-part spinner.
        vectorSpinnerGravity.setValues(pg.gravX, pg.gravY, pg.gravZ);

        jCheckBoxEmitterGroundClamp.setSelected(pg.emitterGroundClamp);
        jCheckBoxEmitterPositionOnly.setSelected(pg.emitterPositionOnly);

        floatSpinnerEGCYOffset.setValue(pg.groundYOffset);

        jCheckBoxAppearanceFog.setSelected(pg.appearance_fog);

        // Blend factors are stored as numbers and shown by name; a number outside the eight known
        // ones prints an error and shows "ONE", while the group's field keeps its number because
        // the combo's listener is null at this point.
        comboBoxAlphaSrc.setSelectedItem(convertAlphaBlendFuncToString(pg.appearance_alphaSrc));
        comboBoxAlphaDest.setSelectedItem(convertAlphaBlendFuncToString(pg.appearance_alphaDest));
        // Cross hatch applies to shape groups only; for other types the box is disabled but keeps
        // whatever check state was last loaded.
        if (pg instanceof ParticleGroupShape) {
            jCheckBoxShapeCrossHatch.setEnabled(true);
            jCheckBoxShapeCrossHatch.setSelected(((ParticleGroupShape) pg).crosshatch);
        } else {
            jCheckBoxShapeCrossHatch.setEnabled(false);
        }
        // groundCenter is a field of every group and is loaded for all, though its box is enabled
        // only for sprite groups just below.
        jCheckBoxSpriteGroundCenter.setSelected(pg.groundCenter);
        // Sprite options: y-axis discrete and auto ground clamp are read from ParticleGroupSprite,
        // and all three sprite boxes are enabled or disabled together.
        if (pg instanceof ParticleGroupSprite) {
            jCheckBoxSpriteYAxisDescret.setEnabled(true);
            jCheckBoxSpriteGroundCenter.setEnabled(true);
            jCheckBoxSpriteAutoGroundClamp.setEnabled(true);
            jCheckBoxSpriteYAxisDescret.setSelected(((ParticleGroupSprite) pg).yAxisDiscrete);
            jCheckBoxSpriteAutoGroundClamp.setSelected(((ParticleGroupSprite) pg).autoGroundClamp);
        } else {
            jCheckBoxSpriteYAxisDescret.setEnabled(false);
            jCheckBoxSpriteGroundCenter.setEnabled(false);
            jCheckBoxSpriteAutoGroundClamp.setEnabled(false);
        }
        // The 2D sprite panel is shown only for this type; its path field is made read-only, so
        // the animation file changes only through the browse button, and the refresh button
        // reloads whatever path is shown.
        if (pg instanceof ParticleGroupSprite2D) {
            ParticleGroupSprite2D spg = (ParticleGroupSprite2D) pg;
                jPanelSprite2D.setVisible(true);
                stringFieldSprite2DAnimation.setTextFieldEditable(false);
            SpriteAnimationCapsule capsule = spg.getAnimation();
            // With an animation loaded, the file path, the animation name list and the texture all
            // come from it; the group's texture path is set to the animation's image path, so for
            // these groups the animation image takes precedence over the stored texture.
            if (capsule != null) {
                stringFieldSprite2DAnimation.setText(capsule.getCapsulePath());
                comboBoxAnimationName.clearList();
                for (SpriteAnimation anim : capsule.getAnimations()) {
                    comboBoxAnimationName.addToList(anim.getName());
                }
                stringFieldTexture.setText(capsule.getImagePath());
                pg.setTexturePath(capsule.getImagePath());
            } else {
                // Without an animation the name list is emptied and the field shows the text
                // "path", as set in initComponents.
                comboBoxAnimationName.clearList();
                stringFieldSprite2DAnimation.setText("path");
            }
        } else{
            jPanelSprite2D.setVisible(false);
        }
        // Frames are shown as a square grid, e.g. numberOfFrames 4 gives the label "Quad number of
        // frames 4x4".
        if (pg instanceof ParticleGroupQuad) {
            intSpinnerQuadFrames.setEnabled(true);
            int num = ((ParticleGroupQuad) pg).numberOfFrames;
            intSpinnerQuadFrames.setValue(num);
            setLabelQuadFrames(num);
        } else {
            intSpinnerQuadFrames.setEnabled(false);
        }
        // Text, font and text area widgets are enabled and loaded only for text groups; for other
        // types they are disabled and keep the previously loaded text.
        if (pg instanceof TextParticleGroup) {
            stringFieldText.setEnabled(true);
            stringFieldFont.setEnabled(true);
            vector2DSpinnerTextArea.setEnabled(true);
            TextParticleGroup tpg = (TextParticleGroup) pg;
            stringFieldText.setText(tpg.text);
            stringFieldFont.setText(tpg.fontDataPath);
            vector2DSpinnerTextArea.setValues(tpg.textAreaWidth, 
                    tpg.textAreaHeight);
        } else {
            stringFieldText.setEnabled(false);
            stringFieldFont.setEnabled(false);
            vector2DSpinnerTextArea.setEnabled(false);
        }
        // Strip scale and velocity are UV pairs: U as X and V as Y.
        if (pg instanceof ParticleGroupStrip) {
            vector2DSpinnerStripeScale.setEnabled(true);
            vector2DSpinnerStripeVelocity.setEnabled(true);
            ParticleGroupStrip spg = (ParticleGroupStrip) pg;
            vector2DSpinnerStripeScale.setValues(spg.uScale, spg.vScale);
            vector2DSpinnerStripeVelocity.setValues(spg.uVelocity, spg.vVelocity);
        } else {
            vector2DSpinnerStripeScale.setEnabled(false);
            vector2DSpinnerStripeVelocity.setEnabled(false);
        }
        // set listeners
        vectorSpinnerStartColor.setListener(new VectorSpinner.VectorSpinnerArrayAdapter(pg.startColor));
        // Listeners are attached only after all values are loaded. Each one captures the local
        // final pg, so it keeps writing into that group object until the next clearListeners, even
        // if the map entry for its name is later replaced.
        vectorSpinnerFinalColor.setListener(new VectorSpinner.VectorSpinnerArrayAdapter(pg.finalColor));
        vectorSpinnerEmitDirection.setListener(new VectorSpinner.VectorSpinnerAdapter(pg.emitVec));
        vectorSpinnerAttractLocation.setListener(new VectorSpinner.VectorSpinnerAdapter(pg.attractLocation));
        vector2DSpinnerStartScale.setListener(new Vector2DSpinner.Vector2DSpinnerAdapter (pg.startScale));
        vector2DSpinnerFinalScale.setListener(new Vector2DSpinner.Vector2DSpinnerAdapter (pg.finalScale));
        vectorSpinnerEmitLocation.setListener(new VectorSpinner.VectorSpinnerAdapter(pg.emitLocation));
        // A blend change is stored as its number and followed by setAppearanceParams, as the depth
        // write, alpha, cull and fog handlers do; motion and emission fields such as gravity are
        // only assigned.
        comboBoxAlphaSrc.setListener(new ComboBox.ComboBoxListener() {
            @Override
            public void stateChanged() {
                pg.appearance_alphaSrc =
                        convertAlphaBlendFuncText(comboBoxAlphaSrc.getSelectedItem());
                pg.setAppearanceParams();
            }
        });
        comboBoxAlphaDest.setListener(new ComboBox.ComboBoxListener() {
            @Override
            public void stateChanged() {
                pg.appearance_alphaDest =
                        convertAlphaBlendFuncText(comboBoxAlphaDest.getSelectedItem());
                pg.setAppearanceParams();
            }
        });
        // Each gravity axis updates its own field, so one spinner change touches one component.
        vectorSpinnerGravity.setListener(new VectorSpinner.VectorSpinnerListener() {
            @Override
            public void stateChangedX(float x) {
                pg.gravX = x;
            }
            @Override
            public void stateChangedY(float y) {
                pg.gravY = y;
            }
            @Override
            public void stateChangedZ(float z) {
                pg.gravZ = z;
            }
        });
        // Minimum speed comes from X and maximum speed from Y.
        vector2DSpinnerEmitSpeedMinMax.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
            @Override
            public void stateChangedX(float x) {
                pg.emitSpeedMin = x;
            }
            @Override
            public void stateChangedY(float y) {
                pg.emitSpeedMax = y;
            }
        });
        vector2DSpinnerSpeedScale.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
            @Override
            public void stateChangedX(float x) {
                pg.startSpeedScale = x;
            }
            @Override
            public void stateChangedY(float y) {
                pg.finalSpeedScale = y;
            }
        });
        vector2DSpinnerSpeardAngle.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
            @Override
            public void stateChangedX(float x) {
                pg.spreadAngleX = x;
            }
            @Override
            public void stateChangedY(float y) {
                pg.spreadAngleZ = y;
            }
        });
        // Alpha edits write index 3 of the start and final colour arrays directly.
        vector2DSpinnerColorAlpha.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
            @Override
            public void stateChangedX(float x) {
                pg.startColor[3] = x;
            }
            @Override
            public void stateChangedY(float y) {
                pg.finalColor[3] = y;
            }
        });
        // The ground clamp Y offset is read back from the spinner on each change rather than
        // passed in.
        floatSpinnerEGCYOffset.setListener(new FloatSpinner.FloatSpinnerListener() {
            @Override
            public void stateChanged() {
                pg.groundYOffset = floatSpinnerEGCYOffset.getValue();
            }
        });
        floatSpinnerAttractSpeed.setListener(new FloatSpinner.FloatSpinnerListener() {
            @Override
            public void stateChanged() {
                pg.attractSpeed = floatSpinnerAttractSpeed.getValue();
            }
        });
        // Typing a radius stores its square, e.g. 2.5 stores 6.25; the stop radius below works the
        // same way.
        floatSpinnerAttractRadius.setListener(new FloatSpinner.FloatSpinnerListener() {

            @Override
            public void stateChanged() {
                float radius = floatSpinnerAttractRadius.getValue();
                pg.attractRadiusSquared = radius * radius;
            }
        });
        floatSpinnerAttractStopRadius.setListener(new FloatSpinner.FloatSpinnerListener() {

            @Override
            public void stateChanged() {
                float radius = floatSpinnerAttractStopRadius.getValue();
                pg.attractStopRadiusSquared = radius * radius;
            }
        });
        // Typing and browsing both copy the field into the group's texture path through the shared
        // onListening.
        stringFieldTexture.setListener(new StringField.StringFieldListener() {

            @Override
            public void keyReleased() {
                onListening();
            }

            @Override
            public void browsed() {
                onListening();
            }
            
            private void onListening() {
                pg.setTexturePath(stringFieldTexture.getText());
                // For a 2D sprite group with an animation, the animation's image path is kept
                // equal to the texture, matching the load above where the animation image sets the
                // texture.
                if (pg instanceof ParticleGroupSprite2D
                        && ((ParticleGroupSprite2D) pg).getAnimation() != null) {
                    ((ParticleGroupSprite2D) pg).getAnimation().setImagePath(stringFieldTexture.getText());
                }
            }
            
        });
        // Lifetime, stop count and frames per emit are plain field writes; the spinner minimums
        // set in the constructor are their only bounds.
        intSpinnerLifeTime.setListener(new IntSpinner.IntSpinnerListener() {

            @Override
            public void stateChanged() {
                pg.lifetime = intSpinnerLifeTime.getValue();
            }
        });
        intSpinnerStopCount.setListener(new IntSpinner.IntSpinnerListener() {
            @Override
            public void stateChanged() {
                pg.stopCount = intSpinnerStopCount.getValue();
            }
        });
        IntSpinnerNumFramesPerEmit.setListener(new IntSpinner.IntSpinnerListener() {
            @Override
            public void stateChanged() {
                pg.numFramesPerEmit = IntSpinnerNumFramesPerEmit.getValue();
            }
        });
        // MaxCount goes through setMaxCount; its tooltip describes the group's pool being
        // initialised to this many particles.
        IntSpinnerMaxCount.setListener(new IntSpinner.IntSpinnerListener() {
            @Override
            public void stateChanged() {
                pg.setMaxCount(IntSpinnerMaxCount.getValue());
            }
        });
        // Only 2D sprite groups get this listener; typing is ignored, and a browse loads the
        // chosen file at once through refreshAnimationFile.
        if (pg instanceof ParticleGroupSprite2D) {
            stringFieldSprite2DAnimation.setListener(new StringField.StringFieldListener() {
                @Override
                public void keyReleased() {
                    // Do nothing
                }
                @Override
                public void browsed() {
                    refreshAnimationFile();
                }
            });
        }
        // Attached only for strip groups; for other types these spinners keep the null listener
        // from clearListeners and are disabled. The cast in each callback holds because pg is
        // final and was checked here.
        if (pg instanceof ParticleGroupStrip) {
            vector2DSpinnerStripeVelocity.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
                @Override
                public void stateChangedX(float x) {
                    ParticleGroupStrip spg = (ParticleGroupStrip) pg;
                    spg.uVelocity = x;
                }
                @Override
                public void stateChangedY(float y) {
                    ParticleGroupStrip spg = (ParticleGroupStrip) pg;
                    spg.vVelocity = y;
                }
            });
            vector2DSpinnerStripeScale.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
                @Override
                public void stateChangedX(float x) {
                    ParticleGroupStrip spg = (ParticleGroupStrip) pg;
                    spg.uScale = x;
                }
                @Override
                public void stateChangedY(float y) {
                    ParticleGroupStrip spg = (ParticleGroupStrip) pg;
                    spg.vScale = y;
                }
            });
        }
        // Text content and font path are copied into the text group on each key release; the
        // browse callbacks do nothing.
        if (pg instanceof TextParticleGroup) {
            stringFieldText.setListener(new StringField.StringFieldListener() {
                @Override
                public void keyReleased() {
                    ((TextParticleGroup) pg).text =
                            stringFieldText.getText();
                }
                @Override
                public void browsed() {}                
            });
            
            stringFieldFont.setListener(new StringField.StringFieldListener() {
                @Override
                public void keyReleased() {
                    ((TextParticleGroup) pg).fontDataPath =
                            stringFieldFont.getText();
                }
                @Override
                public void browsed() {}                
            });
            // Text area width comes from X and height from Y.
            vector2DSpinnerTextArea.setListener(new Vector2DSpinner.Vector2DSpinnerListener() {
                @Override
                public void stateChangedX(float x) {
                    ((TextParticleGroup) pg).textAreaWidth = x;
                }

                @Override
                public void stateChangedY(float y) {
                    ((TextParticleGroup) pg).textAreaHeight = y;
                }
            });
        }
        // Changing quad frames also rewrites the spinner label so it matches the new count.
        if (pg instanceof ParticleGroupQuad) {
            intSpinnerQuadFrames.setListener(new IntSpinner.IntSpinnerListener() {
                @Override
                public void stateChanged() {
                    int num = intSpinnerQuadFrames.getValue();
                    ((ParticleGroupQuad) pg).numberOfFrames = num;
                    setLabelQuadFrames(num);
                }
            });
        }
    }

    /**
     * Loads the animation file given in the animation field into the selected group
     */
    private void refreshAnimationFile() {
        // Loads the file named in the animation field and installs it on the selected group. It is
        // reached from the browse listener and the Refresh animation file button, both of which
        // are only usable while a 2D sprite group is shown.
        final ParticleGroup pg = getSelectedPG();
        if (pg == null) {
            return;
        }
        String path = stringFieldSprite2DAnimation.getText();
        SpriteAnimationCapsule capsule = null;
        // Any exception while loading clears the name list, is logged as a warning and shown in a
        // dialog owned by the explorer window; capsule stays null, so the group is left unchanged.
        try {
            capsule =
                    SpriteAnimationCapsule.load(path);
        } catch (Exception ex) {
            comboBoxAnimationName.clearList();
            // The {0} and {1} placeholders take the path and the exception message from the array.
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                    "Was not able to load animation file: {0}\n{1}",
                    new Object[]{path, ex.getMessage()});
            String msg =
                    "Was not able to load animation file: " + path + "\n" + ex.getMessage();
            javax.swing.JOptionPane.showMessageDialog(CosmicExplorer.get(), msg);
        }
        if (capsule != null) {
            ((ParticleGroupSprite2D) pg).setAnimation(capsule);
            // The path is recorded on the loaded animation, so a later load of this group shows it
            // in the file field.
            capsule.setCapsulePath(path);
            // The name list is replaced with the animation's names, which Emit then chooses from.
            comboBoxAnimationName.setList(capsule.getAnimationNames());
            // As in resetParticleGroup, the animation's image path becomes the texture in both the
            // field and the group.
            stringFieldTexture.setText(capsule.getImagePath());
            pg.setTexturePath(capsule.getImagePath());
        }
    }

    /**
     * Fills the chooser with the names of the component's particle groups
     */
    private void resetParticleGroupsComboList() {
        // The cast holds because initComponents installs a DefaultComboBoxModel on the chooser.
        final DefaultComboBoxModel model = (DefaultComboBoxModel) jComboBoxChoose.getModel();
        // Emptying the model clears the selection; with DefaultComboBoxModel the first name added
        // becomes selected, which fires the item listener and reloads the widgets, so after add,
        // remove or rename the selection moves to the first name in the map's key order.
        model.removeAllElements();
        for (String name : comp.getParticleGroups().keySet()) {
            model.addElement(name);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every widget is created before any is configured, since later steps add them to panels
        // and wire them to handlers.
        jPanelAddGroup = new JPanel();
        stringFieldAddGroupName = new StringField();
        jComboBoxAddGroupType = new JComboBox<>();
        jButtonAddGroupAdd = new JButton();
        jButtonAddGroupCancel = new JButton();
        jPanelAddGroupSpacer = new JPanel();
        jLabelHeader = new JLabel();
        jPanelChooser = new JPanel();
        jComboBoxChoose = new JComboBox<>();
        jButtonRemoveGroup = new JButton();
        jButtonAddGroup = new JButton();
        jButtonRename = new JButton();
        jButtonCopy = new JButton();
        jButtonPrint = new JButton();
        jScrollPanePG = new JScrollPane();
        jPanelParticleGroup = new JPanel();
        jLabelPGHeader = new JLabel();
        IntSpinnerMaxCount = new IntSpinner();
        jPanelTestButtons = new JPanel();
        jButtonTest = new JButton();
        jButtonDetachEmitterMatrix = new JButton();
        jPanelSprite2D = new JPanel();
        comboBoxAnimationName = new ComboBox();
        jButtonEmitSprite = new JButton();
        stringFieldSprite2DAnimation = new StringField();
        jButtonRefreshAnimationFile = new JButton();
        jButtonRunSprite2dEditor = new JButton();
        jPanelSprite2DSpacer = new JPanel();
        jCheckBoxUseUVs = new JCheckBox();
        stringFieldTexture = new StringField();
        jButtonReloadTexture = new JButton();
        jCheckBoxAutoEmit = new JCheckBox();
        jCheckBoxBillboard = new JCheckBox();
        intSpinnerLifeTime = new IntSpinner();
        intSpinnerStopCount = new IntSpinner();
        IntSpinnerNumFramesPerEmit = new IntSpinner();
        jCheckBoxApplyVelocity = new JCheckBox();
        vector2DSpinnerEmitSpeedMinMax = new Vector2DSpinner();
        jCheckBoxApplySpeedScaleToVelocity = new JCheckBox();
        vector2DSpinnerSpeedScale = new Vector2DSpinner();
        vectorSpinnerEmitLocation = new VectorSpinner();
        vector2DSpinnerSpeardAngle = new Vector2DSpinner();
        vectorSpinnerEmitDirection = new VectorSpinner();
        vector2DSpinnerStartScale = new Vector2DSpinner();
        vector2DSpinnerFinalScale = new Vector2DSpinner();
        jCheckBoxEmitterPositionOnly = new JCheckBox();
        jCheckBoxEmitterGroundClamp = new JCheckBox();
        floatSpinnerEGCYOffset = new FloatSpinner();
        jCheckBoxGravity = new JCheckBox();
        vectorSpinnerGravity = new VectorSpinner();
        jCheckBoxAttract = new JCheckBox();
        vectorSpinnerAttractLocation = new VectorSpinner();
        floatSpinnerAttractRadius = new FloatSpinner();
        floatSpinnerAttractStopRadius = new FloatSpinner();
        floatSpinnerAttractSpeed = new FloatSpinner();
        jCheckBoxUseColor = new JCheckBox();
        vectorSpinnerStartColor = new VectorSpinner();
        vectorSpinnerFinalColor = new VectorSpinner();
        vector2DSpinnerColorAlpha = new Vector2DSpinner();
        jCheckBoxTextureDepthBufferWriteEnable = new JCheckBox();
        jCheckBoxTextureHasAlpha = new JCheckBox();
        jCheckBoxAppearanceCULL = new JCheckBox();
        jCheckBoxAppearanceFog = new JCheckBox();
        comboBoxAlphaSrc = new ComboBox();
        comboBoxAlphaDest = new ComboBox();
        jCheckBoxSpriteGroundCenter = new JCheckBox();
        jCheckBoxSpriteYAxisDescret = new JCheckBox();
        jCheckBoxSpriteAutoGroundClamp = new JCheckBox();
        jCheckBoxShapeCrossHatch = new JCheckBox();
        vector2DSpinnerStripeVelocity = new Vector2DSpinner();
        vector2DSpinnerStripeScale = new Vector2DSpinner();
        stringFieldText = new StringField();
        stringFieldFont = new StringField();
        vector2DSpinnerTextArea = new Vector2DSpinner();
        intSpinnerQuadFrames = new IntSpinner();
        jPanelSpacerPG = new JPanel();

        // The add-group panel is laid out here but never added to this inspector;
        // setAddPromptVisible places it in the shared prompt frame.
        jPanelAddGroup.setLayout(new GridBagLayout());

        stringFieldAddGroupName.setLabel("Name:");
        stringFieldAddGroupName.setText("coolFX");
        // Each child gets a fresh constraints object so no setting carries over from the previous
        // child; GridBagLayout keeps its own copy when add is called.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelAddGroup.add(stringFieldAddGroupName, gridBagConstraints);

        // These names must match convertParticleGroupTypeText; the last entry, a single space,
        // matches none of its cases and maps to 0 after an error print.
        jComboBoxAddGroupType.setModel(new DefaultComboBoxModel<>(new String[] { "QUAD", "QUAD_ANIMATED", "SPRITE", "SPRITE_2D", "TRIANGLE_BILLBOARDED", "TRIANGLE_ANCHORED", "TEXT", "STRIP", "SHAPE", " "}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 15, 5);
        jPanelAddGroup.add(jComboBoxAddGroupType, gridBagConstraints);

        jButtonAddGroupAdd.setText("Add ParticleGroup");
        // Each button forwards through a small anonymous listener to a named handler method below.
        jButtonAddGroupAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddGroupAddActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanelAddGroup.add(jButtonAddGroupAdd, gridBagConstraints);

        jButtonAddGroupCancel.setText("Cancel");
        jButtonAddGroupCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddGroupCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelAddGroup.add(jButtonAddGroupCancel, gridBagConstraints);

        // A spacer: a GroupLayout with one gap that can stretch from zero to Short.MAX_VALUE, so
        // with weight 1 in the grid it takes the leftover space and keeps the real rows packed at
        // the top left.
        GroupLayout jPanelAddGroupSpacerLayout = new GroupLayout(jPanelAddGroupSpacer);
        jPanelAddGroupSpacer.setLayout(jPanelAddGroupSpacerLayout);
        jPanelAddGroupSpacerLayout.setHorizontalGroup(
            jPanelAddGroupSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelAddGroupSpacerLayout.setVerticalGroup(
            jPanelAddGroupSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelAddGroup.add(jPanelAddGroupSpacer, gridBagConstraints);

        // Only gridx is set for most children, so GridBagLayout puts each new child just below the
        // one added before it; the order of add calls is the visual order.
        setLayout(new GridBagLayout());

        jLabelHeader.setForeground(new Color(0, 0, 255));
        jLabelHeader.setText("ParticleGroupComponent @");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(jLabelHeader, gridBagConstraints);

        jPanelChooser.setLayout(new GridBagLayout());

        // initialize replaces this one-entry list with the component's names.
        jComboBoxChoose.setModel(new DefaultComboBoxModel<>(new String[] { "None" }));
        jComboBoxChoose.setMinimumSize(new Dimension(70, 20));
        jComboBoxChoose.setPreferredSize(new Dimension(130, 20));
        // The item listener is what reloads the widgets on a new choice; the action listener
        // forwards to an empty handler.
        jComboBoxChoose.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxChooseItemStateChanged(evt);
            }
        });
        jComboBoxChoose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxChooseActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelChooser.add(jComboBoxChoose, gridBagConstraints);

        jButtonRemoveGroup.setText("-");
        // Minimum, preferred and maximum are all 41 by 23, so the remove button keeps one size.
        jButtonRemoveGroup.setMaximumSize(new Dimension(41, 23));
        jButtonRemoveGroup.setMinimumSize(new Dimension(41, 23));
        jButtonRemoveGroup.setPreferredSize(new Dimension(41, 23));
        jButtonRemoveGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveGroupActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelChooser.add(jButtonRemoveGroup, gridBagConstraints);

        jButtonAddGroup.setText("+");
        jButtonAddGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddGroupActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        jPanelChooser.add(jButtonAddGroup, gridBagConstraints);

        jButtonRename.setText("Rename");
        jButtonRename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRenameActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelChooser.add(jButtonRename, gridBagConstraints);

        jButtonCopy.setText("Copy parameters from another effect");
        jButtonCopy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyActionPerformed(evt);
            }
        });
        // Spans the three columns under the chooser and the + and - buttons; Print sits beside it
        // in column 3, under Rename.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanelChooser.add(jButtonCopy, gridBagConstraints);

        jButtonPrint.setText("Print");
        jButtonPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPrintActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanelChooser.add(jButtonPrint, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        add(jPanelChooser, gridBagConstraints);

        jScrollPanePG.setMaximumSize(null);
        jScrollPanePG.setMinimumSize(null);
        // The scroll pane asks for 310 by 400, so the long list of group settings scrolls instead
        // of growing the inspector.
        jScrollPanePG.setPreferredSize(new Dimension(310, 400));

        // The inner panel's preferred height is fixed at 1700, so the scroll range follows this
        // number rather than the rows' own heights; content taller than this is clipped.
        jPanelParticleGroup.setPreferredSize(new Dimension(280, 1700));
        jPanelParticleGroup.setLayout(new GridBagLayout());

        jLabelPGHeader.setForeground(new Color(0, 0, 255));
        jLabelPGHeader.setText("ParticleGroup @");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jLabelPGHeader, gridBagConstraints);

        IntSpinnerMaxCount.setToolTipText("Maximum particle count (will initialize this many particles in this groups pool)");
        IntSpinnerMaxCount.setLabel("MaxCount");
        // Initial values such as 30 here are overwritten by resetParticleGroup once a group is
        // selected.
        IntSpinnerMaxCount.setValue(30);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(IntSpinnerMaxCount, gridBagConstraints);

        jPanelTestButtons.setLayout(new GridBagLayout());

        jButtonTest.setText("Test");
        jButtonTest.setToolTipText("Add the particle effect node to the debug render component scene graph");
        jButtonTest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonTestActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelTestButtons.add(jButtonTest, gridBagConstraints);

        jButtonDetachEmitterMatrix.setText("Detach emitter matrix");
        jButtonDetachEmitterMatrix.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDetachEmitterMatrixActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanelTestButtons.add(jButtonDetachEmitterMatrix, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jPanelTestButtons, gridBagConstraints);

        // resetParticleGroup hides this panel unless the selected group is a 2D sprite group.
        jPanelSprite2D.setBorder(BorderFactory.createTitledBorder("2D Sprite"));
        jPanelSprite2D.setLayout(new GridBagLayout());

        comboBoxAnimationName.setLabel("Animation name:");
        // This one-name list is replaced by the animation's names whenever an animation is loaded.
        comboBoxAnimationName.setList(new String[] { "coolAnimation"});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelSprite2D.add(comboBoxAnimationName, gridBagConstraints);

        jButtonEmitSprite.setText("Emit");
        jButtonEmitSprite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEmitSpriteActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanelSprite2D.add(jButtonEmitSprite, gridBagConstraints);

        // The browse button is the only way to pick an animation file, since resetParticleGroup
        // makes the text part read-only.
        stringFieldSprite2DAnimation.setEnableBrowseButton(true);
        stringFieldSprite2DAnimation.setLabel("Animation file:");
        stringFieldSprite2DAnimation.setText("path");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanelSprite2D.add(stringFieldSprite2DAnimation, gridBagConstraints);

        jButtonRefreshAnimationFile.setText("Refresh animation file");
        jButtonRefreshAnimationFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRefreshAnimationFileActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        jPanelSprite2D.add(jButtonRefreshAnimationFile, gridBagConstraints);

        jButtonRunSprite2dEditor.setText("Run editor");
        jButtonRunSprite2dEditor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRunSprite2dEditorActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanelSprite2D.add(jButtonRunSprite2dEditor, gridBagConstraints);

        GroupLayout jPanelSprite2DSpacerLayout = new GroupLayout(jPanelSprite2DSpacer);
        jPanelSprite2DSpacer.setLayout(jPanelSprite2DSpacerLayout);
        jPanelSprite2DSpacerLayout.setHorizontalGroup(
            jPanelSprite2DSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelSprite2DSpacerLayout.setVerticalGroup(
            jPanelSprite2DSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelSprite2D.add(jPanelSprite2DSpacer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jPanelSprite2D, gridBagConstraints);

        // Initial check states here are only defaults until a group is loaded.
        jCheckBoxUseUVs.setSelected(true);
        jCheckBoxUseUVs.setText("Use UVs (texture coordinates)");
        jCheckBoxUseUVs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxUseUVsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxUseUVs, gridBagConstraints);

        stringFieldTexture.setEnableBrowseButton(true);
        stringFieldTexture.setLabel("Texture:");
        stringFieldTexture.setText("path");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(stringFieldTexture, gridBagConstraints);

        jButtonReloadTexture.setText("Refresh Texture");
        jButtonReloadTexture.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonReloadTextureActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanelParticleGroup.add(jButtonReloadTexture, gridBagConstraints);

        jCheckBoxAutoEmit.setSelected(true);
        jCheckBoxAutoEmit.setText("AutoEmit");
        jCheckBoxAutoEmit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAutoEmitActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxAutoEmit, gridBagConstraints);

        jCheckBoxBillboard.setSelected(true);
        jCheckBoxBillboard.setText("Billboard");
        jCheckBoxBillboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxBillboardActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxBillboard, gridBagConstraints);

        intSpinnerLifeTime.setToolTipText("Life time of a particle in number of frames");
        intSpinnerLifeTime.setLabel("LifeTime");
        intSpinnerLifeTime.setValue(30);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(intSpinnerLifeTime, gridBagConstraints);

        intSpinnerStopCount.setToolTipText("Keep emitting particles until there are this many lives ones");
        intSpinnerStopCount.setLabel("StopCount");
        intSpinnerStopCount.setValue(30);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(intSpinnerStopCount, gridBagConstraints);

        IntSpinnerNumFramesPerEmit.setToolTipText("How many frames pass for each particle emition");
        IntSpinnerNumFramesPerEmit.setLabel("Number of framers per emit");
        IntSpinnerNumFramesPerEmit.setValue(2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(IntSpinnerNumFramesPerEmit, gridBagConstraints);

        jCheckBoxApplyVelocity.setSelected(true);
        jCheckBoxApplyVelocity.setText("Apply velocity");
        jCheckBoxApplyVelocity.setToolTipText("If enabled the direction of the particle becomes its initial velocity");
        jCheckBoxApplyVelocity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxApplyVelocityActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxApplyVelocity, gridBagConstraints);

        vector2DSpinnerEmitSpeedMinMax.setToolTipText("The speed of the particle when it is emitted");
        vector2DSpinnerEmitSpeedMinMax.setLabel("Emit speed:");
        vector2DSpinnerEmitSpeedMinMax.setLabelXText("Min ");
        vector2DSpinnerEmitSpeedMinMax.setLabelYText(" Max ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerEmitSpeedMinMax, gridBagConstraints);

        jCheckBoxApplySpeedScaleToVelocity.setText("Apply speed scale to velocity");
        jCheckBoxApplySpeedScaleToVelocity.setToolTipText("If applied (and velocity is applied as well) the velocity of the particle will scale");
        jCheckBoxApplySpeedScaleToVelocity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxApplySpeedScaleToVelocityActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxApplySpeedScaleToVelocity, gridBagConstraints);

        vector2DSpinnerSpeedScale.setLabel("Speed scale:");
        vector2DSpinnerSpeedScale.setLabelXText("Start ");
        vector2DSpinnerSpeedScale.setLabelYText(" Final ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerSpeedScale, gridBagConstraints);

        vectorSpinnerEmitLocation.setLabel("Emit Location:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vectorSpinnerEmitLocation, gridBagConstraints);

        vector2DSpinnerSpeardAngle.setLabel("Spread angle:");
        vector2DSpinnerSpeardAngle.setLabelYText(" Z ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerSpeardAngle, gridBagConstraints);

        vectorSpinnerEmitDirection.setToolTipText("");
        vectorSpinnerEmitDirection.setLabel("Emit direction:");
        vectorSpinnerEmitDirection.setValueY(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vectorSpinnerEmitDirection, gridBagConstraints);

        vector2DSpinnerStartScale.setLabel("Start scale:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerStartScale, gridBagConstraints);

        vector2DSpinnerFinalScale.setLabel("Final scale:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerFinalScale, gridBagConstraints);

        jCheckBoxEmitterPositionOnly.setText("Emitter \"PositionOnly\"");
        jCheckBoxEmitterPositionOnly.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxEmitterPositionOnlyActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxEmitterPositionOnly, gridBagConstraints);

        jCheckBoxEmitterGroundClamp.setText("Emitter ground clamp");
        jCheckBoxEmitterGroundClamp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxEmitterGroundClampActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxEmitterGroundClamp, gridBagConstraints);

        floatSpinnerEGCYOffset.setLabel("Emitter ground clamp YOffset");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(floatSpinnerEGCYOffset, gridBagConstraints);

        jCheckBoxGravity.setText("Gravity enabled");
        jCheckBoxGravity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxGravityActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxGravity, gridBagConstraints);

        vectorSpinnerGravity.setLabel("Gravity:");
        vectorSpinnerGravity.setValueY(-0.02F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vectorSpinnerGravity, gridBagConstraints);

        jCheckBoxAttract.setText("Attract");
        jCheckBoxAttract.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAttractActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxAttract, gridBagConstraints);

        vectorSpinnerAttractLocation.setLabel("Attract location:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vectorSpinnerAttractLocation, gridBagConstraints);

        floatSpinnerAttractRadius.setLabel("Attract radius");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(floatSpinnerAttractRadius, gridBagConstraints);

        floatSpinnerAttractStopRadius.setLabel("Attract stop radius");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(floatSpinnerAttractStopRadius, gridBagConstraints);

        floatSpinnerAttractSpeed.setLabel("Attract speed");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(floatSpinnerAttractSpeed, gridBagConstraints);

        jCheckBoxUseColor.setSelected(true);
        jCheckBoxUseColor.setText("Use color");
        jCheckBoxUseColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxUseColorActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxUseColor, gridBagConstraints);

        vectorSpinnerStartColor.setLabel("Start color:");
        vectorSpinnerStartColor.setLabelXText("R ");
        vectorSpinnerStartColor.setLabelYText(" G ");
        vectorSpinnerStartColor.setLabelZText(" B ");
        vectorSpinnerStartColor.setValueX(1.0F);
        vectorSpinnerStartColor.setValueY(1.0F);
        vectorSpinnerStartColor.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vectorSpinnerStartColor, gridBagConstraints);

        vectorSpinnerFinalColor.setLabel("Final color:");
        vectorSpinnerFinalColor.setLabelXText("R ");
        vectorSpinnerFinalColor.setLabelYText(" G ");
        vectorSpinnerFinalColor.setLabelZText(" B ");
        vectorSpinnerFinalColor.setValueX(1.0F);
        vectorSpinnerFinalColor.setValueY(1.0F);
        vectorSpinnerFinalColor.setValueZ(1.0F);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vectorSpinnerFinalColor, gridBagConstraints);

        vector2DSpinnerColorAlpha.setLabel("Alpha color:");
        vector2DSpinnerColorAlpha.setLabelXText("Start ");
        vector2DSpinnerColorAlpha.setLabelYText(" Final ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerColorAlpha, gridBagConstraints);

        jCheckBoxTextureDepthBufferWriteEnable.setSelected(true);
        jCheckBoxTextureDepthBufferWriteEnable.setText("Appearance DepthBufferWriteEnable");
        jCheckBoxTextureDepthBufferWriteEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxTextureDepthBufferWriteEnableActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxTextureDepthBufferWriteEnable, gridBagConstraints);

        jCheckBoxTextureHasAlpha.setSelected(true);
        jCheckBoxTextureHasAlpha.setText("Appearance HasAlpha");
        jCheckBoxTextureHasAlpha.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxTextureHasAlphaActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxTextureHasAlpha, gridBagConstraints);

        jCheckBoxAppearanceCULL.setSelected(true);
        jCheckBoxAppearanceCULL.setText("Appearance CULL");
        jCheckBoxAppearanceCULL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAppearanceCULLActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxAppearanceCULL, gridBagConstraints);

        jCheckBoxAppearanceFog.setSelected(true);
        jCheckBoxAppearanceFog.setLabel("Appearance fog enabled");
        jCheckBoxAppearanceFog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAppearanceFogActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxAppearanceFog, gridBagConstraints);

        comboBoxAlphaSrc.setLabel("AlphaSrc:");
        // This list and the AlphaDest list must hold exactly the eight names the two blend
        // converters know, or a selection would map to 1 after an error print.
        comboBoxAlphaSrc.setList(new String[] { "ONE", "SRC_ALPHA", "ONE_MINUS_SRC_ALPHA", "DST_ALPHA", "ONE_MINUS_DST_ALPHA", "CONSTANT_ALPHA", "ONE_MINUS_CONSTANT_ALPHA", "SRC_ALPHA_SATURATE"});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(comboBoxAlphaSrc, gridBagConstraints);

        comboBoxAlphaDest.setLabel("AlphaDest:");
        comboBoxAlphaDest.setList(new String[] { "ONE", "SRC_ALPHA", "ONE_MINUS_SRC_ALPHA", "DST_ALPHA", "ONE_MINUS_DST_ALPHA", "CONSTANT_ALPHA", "ONE_MINUS_CONSTANT_ALPHA", "SRC_ALPHA_SATURATE"});
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(comboBoxAlphaDest, gridBagConstraints);

        jCheckBoxSpriteGroundCenter.setText("Sprite GroundCenter");
        jCheckBoxSpriteGroundCenter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxSpriteGroundCenterActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxSpriteGroundCenter, gridBagConstraints);

        jCheckBoxSpriteYAxisDescret.setText("Sprite yAxisDescret (billboard)");
        jCheckBoxSpriteYAxisDescret.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxSpriteYAxisDescretActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxSpriteYAxisDescret, gridBagConstraints);

        jCheckBoxSpriteAutoGroundClamp.setText("Sprite AutoGroundClamp");
        jCheckBoxSpriteAutoGroundClamp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxSpriteAutoGroundClampActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxSpriteAutoGroundClamp, gridBagConstraints);

        jCheckBoxShapeCrossHatch.setText("Shape CrossHatch");
        jCheckBoxShapeCrossHatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxShapeCrossHatchActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(jCheckBoxShapeCrossHatch, gridBagConstraints);

        vector2DSpinnerStripeVelocity.setLabel("Stripe velocity:");
        vector2DSpinnerStripeVelocity.setLabelXText("U ");
        vector2DSpinnerStripeVelocity.setLabelYText(" V ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerStripeVelocity, gridBagConstraints);

        vector2DSpinnerStripeScale.setLabel("Stripe scale:");
        vector2DSpinnerStripeScale.setLabelXText("U ");
        vector2DSpinnerStripeScale.setLabelYText(" V ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerStripeScale, gridBagConstraints);

        stringFieldText.setLabel("Text:");
        stringFieldText.setText("Hello world.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(stringFieldText, gridBagConstraints);

        stringFieldFont.setEnableBrowseButton(true);
        stringFieldFont.setLabel("Font:");
        stringFieldFont.setText("path");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(stringFieldFont, gridBagConstraints);

        vector2DSpinnerTextArea.setLabel("Text area:");
        vector2DSpinnerTextArea.setLabelXText("Width ");
        vector2DSpinnerTextArea.setLabelYText(" Height ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(vector2DSpinnerTextArea, gridBagConstraints);

        // Replaced by setLabelQuadFrames once a quad group is loaded.
        intSpinnerQuadFrames.setLabel("Quad frames #x#");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelParticleGroup.add(intSpinnerQuadFrames, gridBagConstraints);

        GroupLayout jPanelSpacerPGLayout = new GroupLayout(jPanelSpacerPG);
        jPanelSpacerPG.setLayout(jPanelSpacerPGLayout);
        jPanelSpacerPGLayout.setHorizontalGroup(
            jPanelSpacerPGLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelSpacerPGLayout.setVerticalGroup(
            jPanelSpacerPGLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 100 puts the spacer below every row added before it, and its weights take the
        // leftover space so the rows stay at the top.
        gridBagConstraints.gridy = 100;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelParticleGroup.add(jPanelSpacerPG, gridBagConstraints);

        jScrollPanePG.setViewportView(jPanelParticleGroup);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The scroll pane fills all remaining width and height of the inspector.
        add(jScrollPanePG, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonRemoveGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveGroupActionPerformed
        // Nothing happens while the chooser has no selection.
        if (jComboBoxChoose.getSelectedItem() == null) {
            return;
        }
        String name = jComboBoxChoose.getSelectedItem().toString();
        // The name is removed from the map and the chooser rebuilt first, which moves the
        // selection and reloads the widgets before the scene graph is touched.
        ParticleGroup pg = comp.getParticleGroups().remove(name);
        resetParticleGroupsComboList();
        // pg is null when the name was not a map key, and then no nodes are touched.
        if (pg != null) {
            // The shape node is taken out of its parent; the scene instance, when present, is
            // taken out of its parent and the shape node is then attached beneath it.
            if (pg.getShapeNode() != null) {
                pg.getShapeNode().removeFromParent();
            }
            if (pg.getSceneInstance() != null) {
                pg.getSceneInstance().removeFromParent();
                pg.getSceneInstance().addChild(pg.getShapeNode());
            }
        }
    }//GEN-LAST:event_jButtonRemoveGroupActionPerformed

    private void jButtonAddGroupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddGroupActionPerformed
        setAddPromptVisible(true);
        // Proposes "coolFX_" plus the current group count, e.g. 3 groups give "coolFX_3"; groups
        // named coolFX_0 and coolFX_2 would also propose coolFX_2, which is why the add handler
        // checks for duplicates.
        stringFieldAddGroupName.setText("coolFX_" + Integer.toString(comp.getParticleGroups().size()));
    }//GEN-LAST:event_jButtonAddGroupActionPerformed

    private void jButtonAddGroupAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddGroupAddActionPerformed
        String name = stringFieldAddGroupName.getText();
        // Names are map keys, so a duplicate is refused with a dialog over the prompt frame and
        // the prompt stays open for another name.
        if (comp.getParticleGroups().containsKey(name)) {
            JOptionPane.showMessageDialog(addPromptFrame,
                    "The name of the new ParticleGroup must be unique within the context of this component!");
            return;
        }
        String selectedType = jComboBoxAddGroupType.getSelectedItem().toString();
        // The chosen type name is turned into the factory's type id by
        // convertParticleGroupTypeText.
        ParticleGroup pg = ParticleGroupFactory.makeParticleGroup(true, convertParticleGroupTypeText(selectedType));
        // The new group is put in the map and the chooser rebuilt; the prompt is hidden only after
        // a successful add.
        comp.getParticleGroups().put(name, pg);
        resetParticleGroupsComboList();
        setAddPromptVisible(false);
    }//GEN-LAST:event_jButtonAddGroupAddActionPerformed

    private void jButtonAddGroupCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddGroupCancelActionPerformed
        setAddPromptVisible(false);
    }//GEN-LAST:event_jButtonAddGroupCancelActionPerformed

    /**
     * Check boxes keep the listeners wired in initComponents and are never cleared; each handler
     * looks up the current selection, so nothing needs reattaching when the choice changes, and
     * nothing happens when no group is selected.
     */
    private void jCheckBoxTextureDepthBufferWriteEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTextureDepthBufferWriteEnableActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.appearance_depthBufferWriteEnable = jCheckBoxTextureDepthBufferWriteEnable.isSelected();
            // Appearance flags are followed by setAppearanceParams, as in the hasAlpha, cull and
            // fog handlers.
            pg.setAppearanceParams();
        }
    }//GEN-LAST:event_jCheckBoxTextureDepthBufferWriteEnableActionPerformed

    private void jCheckBoxApplyVelocityActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxApplyVelocityActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.applyVelocity = jCheckBoxApplyVelocity.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxApplyVelocityActionPerformed

    private void jCheckBoxTextureHasAlphaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTextureHasAlphaActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.appearance_hasAlpha = jCheckBoxTextureHasAlpha.isSelected();
            pg.setAppearanceParams();
        }
    }//GEN-LAST:event_jCheckBoxTextureHasAlphaActionPerformed

    private void jCheckBoxGravityActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxGravityActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.gravity = jCheckBoxGravity.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxGravityActionPerformed

    private void jCheckBoxApplySpeedScaleToVelocityActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxApplySpeedScaleToVelocityActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.applySpeedScaleToVelocity = jCheckBoxApplySpeedScaleToVelocity.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxApplySpeedScaleToVelocityActionPerformed

    private void jComboBoxChooseItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jComboBoxChooseItemStateChanged
        // A change of selection fires DESELECTED for the old item and SELECTED for the new one;
        // reacting only to SELECTED reloads once per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            resetParticleGroup();
        }
    }//GEN-LAST:event_jComboBoxChooseItemStateChanged

    private void jButtonReloadTextureActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonReloadTextureActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            // Within this class refreshTexture is called only here, so a typed texture path is
            // reloaded when this button is pressed.
            pg.refreshTexture();
        }
    }//GEN-LAST:event_jButtonReloadTextureActionPerformed

    private void jButtonTestActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTestActionPerformed
        // The selected name is passed straight to the component, which per the button's tooltip
        // adds the group's node to the debug render scene graph.
        comp.addRenderNodeForParticleGroup(getSelectedPGName());
    }//GEN-LAST:event_jButtonTestActionPerformed

    private void jCheckBoxAutoEmitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAutoEmitActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.setAutoEmit(jCheckBoxAutoEmit.isSelected());
        }
    }//GEN-LAST:event_jCheckBoxAutoEmitActionPerformed

    private void jCheckBoxAppearanceCULLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAppearanceCULLActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.appearance_CULL = jCheckBoxAppearanceCULL.isSelected();
            pg.setAppearanceParams();
        }
    }//GEN-LAST:event_jCheckBoxAppearanceCULLActionPerformed

    private void jCheckBoxSpriteGroundCenterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSpriteGroundCenterActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.groundCenter = jCheckBoxSpriteGroundCenter.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxSpriteGroundCenterActionPerformed

    private void jCheckBoxShapeCrossHatchActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxShapeCrossHatchActionPerformed
        ParticleGroup pg = getSelectedPG();
        // The instanceof test also rules out a null selection.
        if (pg instanceof ParticleGroupShape) {
            ((ParticleGroupShape) pg).crosshatch = jCheckBoxShapeCrossHatch.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxShapeCrossHatchActionPerformed

    private void jCheckBoxBillboardActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxBillboardActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.billboardState = jCheckBoxBillboard.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxBillboardActionPerformed

    private void jCheckBoxAttractActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAttractActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.attract = jCheckBoxAttract.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxAttractActionPerformed

    private void jCheckBoxUseColorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxUseColorActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.useColorArray = jCheckBoxUseColor.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxUseColorActionPerformed

    private void jCheckBoxUseUVsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxUseUVsActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.useUVArray = jCheckBoxUseUVs.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxUseUVsActionPerformed

    private void jCheckBoxSpriteYAxisDescretActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSpriteYAxisDescretActionPerformed
        ParticleGroup pg = getSelectedPG();
        // The instanceof test limits this to sprite groups and also rules out null.
        if (pg instanceof ParticleGroupSprite) {
            ((ParticleGroupSprite) pg).yAxisDiscrete = jCheckBoxSpriteYAxisDescret.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxSpriteYAxisDescretActionPerformed

    private void jCheckBoxSpriteAutoGroundClampActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSpriteAutoGroundClampActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg instanceof ParticleGroupSprite) {
            ((ParticleGroupSprite) pg).autoGroundClamp = jCheckBoxSpriteAutoGroundClamp.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxSpriteAutoGroundClampActionPerformed

    private void jCheckBoxEmitterGroundClampActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxEmitterGroundClampActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.emitterGroundClamp = jCheckBoxEmitterGroundClamp.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxEmitterGroundClampActionPerformed

    private void jCheckBoxEmitterPositionOnlyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxEmitterPositionOnlyActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.emitterPositionOnly = jCheckBoxEmitterPositionOnly.isSelected();
        }
    }//GEN-LAST:event_jCheckBoxEmitterPositionOnlyActionPerformed

    private void jCheckBoxAppearanceFogActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAppearanceFogActionPerformed
        ParticleGroup pg = getSelectedPG();
        if (pg != null) {
            pg.appearance_fog = jCheckBoxAppearanceFog.isSelected();
            pg.setAppearanceParams();
        }
    }//GEN-LAST:event_jCheckBoxAppearanceFogActionPerformed

    private void jComboBoxChooseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxChooseActionPerformed
        // Do nothing
    }//GEN-LAST:event_jComboBoxChooseActionPerformed

    private void jButtonEmitSpriteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEmitSpriteActionPerformed
        ParticleGroup pg = getSelectedPG();
        // Emits one particle and, when one is returned, starts the animation chosen in the name
        // list on it; for other group types or a null particle nothing happens.
        if (pg instanceof ParticleGroupSprite2D) {
            ParticleGroupSprite2D spg = (ParticleGroupSprite2D) pg;
            ParticleGroupSprite2D.ParticleSprite2D p = spg.emitParticle();
            if (p != null) {
                ParticleGroupSprite2D.playAnimation(comboBoxAnimationName.getSelectedItem(), p);
            }
        }
    }//GEN-LAST:event_jButtonEmitSpriteActionPerformed

    private void jButtonRunSprite2dEditorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRunSprite2dEditorActionPerformed
        final SpriteTool tool = SpriteTool.get();
        // HIDE_ON_CLOSE hides the editor window instead of disposing it, so the same window can be
        // shown again.
        tool.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        tool.setVisible(true);
    }//GEN-LAST:event_jButtonRunSprite2dEditorActionPerformed

    private void jButtonRefreshAnimationFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshAnimationFileActionPerformed
        refreshAnimationFile();
    }//GEN-LAST:event_jButtonRefreshAnimationFileActionPerformed

    private void jButtonRenameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRenameActionPerformed
        String name = jComboBoxChoose.getSelectedItem().toString();
        // The dialog starts with the current name; a cancel, which returns null, or an empty entry
        // leaves everything as it was.
        String result = javax.swing.JOptionPane.showInputDialog("Choose a name", name);
        if (result == null || result.equals("")) {
            return;
        }
        // Keeping the same name passes this check; any other name already in the map is refused,
        // e.g. renaming "a" to an existing "b".
        if (!result.equals(name) && comp.getParticleGroups().containsKey(result)) {
            JOptionPane.showMessageDialog(this,
                    "The name of the ParticleGroup must be unique within the context of this component!");
            return;
        }
        // Renaming re-keys the same group object: removed under the old name and put under the new
        // one, so its settings are untouched.
        ParticleGroup pg = comp.getParticleGroups().get(name);
        if (pg != null) {
            comp.getParticleGroups().remove(name);
            comp.getParticleGroups().put(result, pg);
        } else {
            System.out.println("Can not find the particle group: " + name + " so the name could not be replaced with: " + result);
        }
        // The rebuild moves the selection to the first name in the map's key order.
        resetParticleGroupsComboList();
    }//GEN-LAST:event_jButtonRenameActionPerformed

    /**
     * Copy parameters from another effect
     * @param evt 
     */
    private void jButtonCopyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCopyActionPerformed
        // Lists every name except the selected one; the array has one slot fewer than the chooser
        // because names are unique map keys and the selected name appears exactly once.
        final String selected = jComboBoxChoose.getSelectedItem().toString();
        String[] list = new String[jComboBoxChoose.getItemCount() - 1];
        int index = 0;
        for(int i=0; i<jComboBoxChoose.getItemCount(); i++) {
            final String name = jComboBoxChoose.getItemAt(i).toString();
            if (!name.equals(selected)) list[index++] = name;
        }
        // A cancel returns null and copies nothing.
        Object result = JOptionPane.showInputDialog(this, "Select effect to copy from",
                    "Copy parameters", JOptionPane.QUESTION_MESSAGE, null, list, selected);
        if(result != null) {
            final String copyFrom = result.toString();
            System.out.println("Copy parameters from " + copyFrom + " to " + selected);
            ParticleGroup from = comp.getParticleGroups().get(copyFrom);
            ParticleGroup to = comp.getParticleGroups().get(selected);
            // set copies from the chosen group into the selected one, and the reload below shows
            // the copied values in the widgets.
            to.set(from);
            // Update frame
            resetParticleGroup();
        }
    }//GEN-LAST:event_jButtonCopyActionPerformed

    /**
     * Clears the emitter matrix of the selected particle group
     * @param evt 
     */
    private void jButtonDetachEmitterMatrixActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDetachEmitterMatrixActionPerformed
        final ParticleGroup pg = getSelectedPG();
        // Without a selection nothing happens.
        if (pg != null) pg.setEmitterMatrix(null);
    }//GEN-LAST:event_jButtonDetachEmitterMatrixActionPerformed

    private void jButtonPrintActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPrintActionPerformed
        System.out.println("\nPrinting ParticleGroupComponent:");
        // Prints the whole component through EntityPrinter to standard output, not just the
        // selected group.
        System.out.println(EntityPrinter.printComponent(comp));
    }//GEN-LAST:event_jButtonPrintActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    static JFrame addPromptFrame = null;
    private ComboBox comboBoxAlphaDest;
    private ComboBox comboBoxAlphaSrc;
    private ComboBox comboBoxAnimationName;
    private IntSpinner IntSpinnerMaxCount;
    private IntSpinner IntSpinnerNumFramesPerEmit;
    private FloatSpinner floatSpinnerAttractRadius;
    private FloatSpinner floatSpinnerAttractSpeed;
    private FloatSpinner floatSpinnerAttractStopRadius;
    private FloatSpinner floatSpinnerEGCYOffset;
    private IntSpinner intSpinnerLifeTime;
    private IntSpinner intSpinnerQuadFrames;
    private IntSpinner intSpinnerStopCount;
    private JButton jButtonAddGroup;
    private JButton jButtonAddGroupAdd;
    private JButton jButtonAddGroupCancel;
    private JButton jButtonCopy;
    private JButton jButtonDetachEmitterMatrix;
    private JButton jButtonEmitSprite;
    private JButton jButtonPrint;
    private JButton jButtonRefreshAnimationFile;
    private JButton jButtonReloadTexture;
    private JButton jButtonRemoveGroup;
    private JButton jButtonRename;
    private JButton jButtonRunSprite2dEditor;
    private JButton jButtonTest;
    private JCheckBox jCheckBoxAppearanceCULL;
    private JCheckBox jCheckBoxAppearanceFog;
    private JCheckBox jCheckBoxApplySpeedScaleToVelocity;
    private JCheckBox jCheckBoxApplyVelocity;
    private JCheckBox jCheckBoxAttract;
    private JCheckBox jCheckBoxAutoEmit;
    private JCheckBox jCheckBoxBillboard;
    private JCheckBox jCheckBoxEmitterGroundClamp;
    private JCheckBox jCheckBoxEmitterPositionOnly;
    private JCheckBox jCheckBoxGravity;
    private JCheckBox jCheckBoxShapeCrossHatch;
    private JCheckBox jCheckBoxSpriteAutoGroundClamp;
    private JCheckBox jCheckBoxSpriteGroundCenter;
    private JCheckBox jCheckBoxSpriteYAxisDescret;
    private JCheckBox jCheckBoxTextureDepthBufferWriteEnable;
    private JCheckBox jCheckBoxTextureHasAlpha;
    private JCheckBox jCheckBoxUseColor;
    private JCheckBox jCheckBoxUseUVs;
    private JComboBox jComboBoxAddGroupType;
    private JComboBox jComboBoxChoose;
    private JLabel jLabelHeader;
    private JLabel jLabelPGHeader;
    private JPanel jPanelAddGroup;
    private JPanel jPanelAddGroupSpacer;
    private JPanel jPanelChooser;
    private JPanel jPanelParticleGroup;
    private JPanel jPanelSpacerPG;
    private JPanel jPanelSprite2D;
    private JPanel jPanelSprite2DSpacer;
    private JPanel jPanelTestButtons;
    private JScrollPane jScrollPanePG;
    private StringField stringFieldAddGroupName;
    private StringField stringFieldFont;
    private StringField stringFieldSprite2DAnimation;
    private StringField stringFieldText;
    private StringField stringFieldTexture;
    private Vector2DSpinner vector2DSpinnerColorAlpha;
    private Vector2DSpinner vector2DSpinnerEmitSpeedMinMax;
    private Vector2DSpinner vector2DSpinnerFinalScale;
    private Vector2DSpinner vector2DSpinnerSpeardAngle;
    private Vector2DSpinner vector2DSpinnerSpeedScale;
    private Vector2DSpinner vector2DSpinnerStartScale;
    private Vector2DSpinner vector2DSpinnerStripeScale;
    private Vector2DSpinner vector2DSpinnerStripeVelocity;
    private Vector2DSpinner vector2DSpinnerTextArea;
    private VectorSpinner vectorSpinnerAttractLocation;
    private VectorSpinner vectorSpinnerEmitDirection;
    private VectorSpinner vectorSpinnerEmitLocation;
    private VectorSpinner vectorSpinnerFinalColor;
    private VectorSpinner vectorSpinnerGravity;
    private VectorSpinner vectorSpinnerStartColor;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates the add prompt on first use and shows or hides it
     * @param vis whether the add prompt is visible
     */
    void setAddPromptVisible(boolean vis) {
        // This frame is static, so one frame serves every inspector. It is built on the first call
        // and takes this inspector's panel whenever it holds another inspector's panel.
        if (addPromptFrame == null) {
            // Built once; the static field keeps it for later calls and for other inspector
            // instances.
            addPromptFrame = new JFrame("Add ParticleGroup [Cosmic Engine]");
            // Placed relative to the explorer's main window.
            addPromptFrame.setLocationRelativeTo(CosmicExplorer.get());
            // JFrame.add puts the panel into the content pane, taking it out of any previous
            // parent.
            addPromptFrame.add(jPanelAddGroup);
            addPromptFrame.pack();
            // Sized to the panel by pack and then fixed.
            addPromptFrame.setResizable(false);
        }
        if (jPanelAddGroup.getParent() != addPromptFrame.getContentPane()) {
            addPromptFrame.getContentPane().removeAll();
            addPromptFrame.add(jPanelAddGroup);
            addPromptFrame.pack();
        }
        // Hiding keeps the frame and its panel for the next call; nothing here disposes it.
        addPromptFrame.setVisible(vis);
    }

    /**
     * Satisfy the {@code EntityComponentInspector} interface
     * @param comp The associated Component
     */
    @Override
    public void setComp(EntityComponent comp) {
        // Any other component type makes this cast throw ClassCastException; nothing is loaded
        // until initialize.
        this.comp = (ParticleGroupComponent) comp;
    }

    /**
     * Satisfy the {@code EntityComponentInspector} interface
     * @param explorerNode
     */
    @Override
    public void setEntityCompTreeNode(EntityComponentTreeNode explorerNode) {
        // Do nothing
    }

    /**
     * @return the particle group selected in the chooser, or null
     */
    public ParticleGroup getSelectedPG() {
        if (jComboBoxChoose.getSelectedItem() != null) {
            // Also null when the selected name is not a key, e.g. the "None" entry before
            // initialize.
            return comp.getParticleGroups().get(jComboBoxChoose.getSelectedItem().toString());
        }
        return null;
    }

    /**
     * @return the name selected in the chooser, or null
     */
    public String getSelectedPGName() {
        // Returns the chooser's text without checking that the map holds it.
        if (jComboBoxChoose.getSelectedItem() != null) {
            return jComboBoxChoose.getSelectedItem().toString();
        }
        return null;
    }

    /**
     * Converts an alpha blend function name to its GL value
     *
     * @param funcName AlphaSrc or AlphaDest in text
     * @return the corresponding alpha blend value
     */
    private int convertAlphaBlendFuncText(String funcName) {
        // Must stay the inverse of convertAlphaBlendFuncToString over the same eight names, e.g.
        // "SRC_ALPHA" gives 770 and 770 gives back "SRC_ALPHA". Names are compared exactly, so
        // case and spaces matter.
        if (funcName.equals("ONE")) {
            return 1;
        } else if (funcName.equals("SRC_ALPHA")) {
            return 770;
        } else if (funcName.equals("ONE_MINUS_SRC_ALPHA")) {
            return 771;
        } else if (funcName.equals("DST_ALPHA")) {
            return 772;
        } else if (funcName.equals("ONE_MINUS_DST_ALPHA")) {
            return 773;
        } else if (funcName.equals("CONSTANT_ALPHA")) {
            return 32771;
        } else if (funcName.equals("ONE_MINUS_CONSTANT_ALPHA")) {
            return 32772;
        } else if (funcName.equals("SRC_ALPHA_SATURATE")) {
            return 776;
        } else {
            System.out.println("ERROR unknown alpha blend func: " + funcName);
        }
        // Unknown names fall through to 1, the value that "ONE" maps to.
        return 1;
    }

    /**
     * Converts an alpha blend GL value to its name
     *
     * @param funcValue AlphaSrc or AlphaDest value
     * @return the corresponding alpha blend name
     */
    private String convertAlphaBlendFuncToString(int funcValue) {
        // The reverse table; a value not listed prints an error and gives "ONE".
        if (funcValue == 1) {
            return "ONE";
        } else if (funcValue == 770) {
            return "SRC_ALPHA";
        } else if (funcValue == 771) {
            return "ONE_MINUS_SRC_ALPHA";
        } else if (funcValue == 772) {
            return "DST_ALPHA";
        } else if (funcValue == 773) {
            return "ONE_MINUS_DST_ALPHA";
        } else if (funcValue == 32771) {
            return "CONSTANT_ALPHA";
        } else if (funcValue == 32772) {
            return "ONE_MINUS_CONSTANT_ALPHA";
        } else if (funcValue == 776) {
            return "SRC_ALPHA_SATURATE";
        } else {
            System.out.println("ERROR unknown alpha blend func: " + funcValue);
        }
        return "ONE";
    }

    /**
     * Converts a particle group type name to the factory's type id
     *
     * @param typeName particle group type in text
     * @return the corresponding particle group type id
     */
    private int convertParticleGroupTypeText(String typeName) {
        // The cases are in a different order than the type list in initComponents, but each name
        // is tested once, so order does not matter.
        if (typeName.equals("QUAD")) {
            return ParticleGroupFactory.QUAD;
        } else if (typeName.equals("QUAD_ANIMATED")) {
            return ParticleGroupFactory.QUAD_ANIMATED;
        } else if (typeName.equals("STRIP")) {
            return ParticleGroupFactory.STRIP;
        } else if (typeName.equals("SHAPE")) {
            return ParticleGroupFactory.SHAPE;
        } else if (typeName.equals("SPRITE")) {
            return ParticleGroupFactory.SPRITE;
        } else if (typeName.equals("TRIANGLE_BILLBOARDED")) {
            return ParticleGroupFactory.TRIANGLE_BILLBOARDED;
        } else if (typeName.equals("TRIANGLE_ANCHORED")) {
            return ParticleGroupFactory.TRIANGLE_ANCHORED;
        } else if (typeName.equals("TEXT")) {
            return ParticleGroupFactory.TEXT;
        } else if (typeName.equals("SPRITE_2D")) {
            return ParticleGroupFactory.SPRITE_2D;
        } else {
            System.out.println("ERROR unknown particle group type: " + typeName);
        }
        // Unmatched names, including the single-space entry, give 0; what the factory makes from 0
        // is decided there.
        return 0;
    }

    /**
     * Updates the quad frames label
     *
     * @param num number of frames (assumed square)
     */
    private void setLabelQuadFrames(int num) {
        // Replaces the label set in initComponents with the current grid, e.g. "Quad number of
        // frames 3x3".
        intSpinnerQuadFrames.setLabel("Quad number of frames " + num + "x" + num);
    }

    /**
     * Remove the current listeners
     */
    private void clearListeners() {
        // The thirty calls here match the thirty widgets that resetParticleGroup can give a
        // listener, including the subtype ones; a widget missed here would keep writing into the
        // previously selected group, even after switching to a type that never attaches one.
        vectorSpinnerStartColor.setListener(null);
        vectorSpinnerFinalColor.setListener(null);
        vectorSpinnerEmitDirection.setListener(null);
        vectorSpinnerEmitLocation.setListener(null);
        vectorSpinnerAttractLocation.setListener(null);
        vector2DSpinnerStartScale.setListener(null);
        vector2DSpinnerFinalScale.setListener(null);
        comboBoxAlphaSrc.setListener(null);
        comboBoxAlphaDest.setListener(null);
        vectorSpinnerGravity.setListener(null);
        vector2DSpinnerEmitSpeedMinMax.setListener(null);
        vector2DSpinnerSpeedScale.setListener(null);
        vector2DSpinnerSpeardAngle.setListener(null);
        vector2DSpinnerColorAlpha.setListener(null);
        floatSpinnerEGCYOffset.setListener(null);
        floatSpinnerAttractSpeed.setListener(null);
        floatSpinnerAttractRadius.setListener(null);
        floatSpinnerAttractStopRadius.setListener(null);
        stringFieldTexture.setListener(null);
        intSpinnerLifeTime.setListener(null);
        intSpinnerStopCount.setListener(null);
        IntSpinnerNumFramesPerEmit.setListener(null);
        IntSpinnerMaxCount.setListener(null);
        stringFieldSprite2DAnimation.setListener(null);
        vector2DSpinnerStripeVelocity.setListener(null);
        vector2DSpinnerStripeScale.setListener(null);
        stringFieldText.setListener(null);
        stringFieldFont.setListener(null);
        vector2DSpinnerTextArea.setListener(null);
        intSpinnerQuadFrames.setListener(null);
    }

}
