/*
 * Builds the editor's floating toolbar: a singleton Swing panel with tabs for editing modes,
 * environment loading and options, shown in its own non-focusable frame. Mode radio buttons sit in
 * one button group and are indexed by mode ordinal; each click is passed on to EditorControls, and
 * setMode or the select methods keep the buttons and EditorControls in step when the mode changes
 * from code. The environment combo box holds three fixed entries followed by added model paths,
 * with a parallel tooltip list that the renderer reads by the same index. Picking an entry clears
 * the environment, opens a file browser, opens terrain generation, or loads that path as the new
 * Environment.
 */
package com.fentaria.tools.editor;

import com.fentaria.cosmic.Environment;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TerrainGenerationPanel;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.PhysicalBodyTreeNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class EditorToolBar extends javax.swing.JPanel 
{
    /**
     * Runs the toolbar on its own by opening its window, which builds the shared instance on first
     * use.
     */
    public static void main(String[] args)
    {
        openWindow();
    }
    
    /**
     * Resource paths for the toolbar icons, resolved through CosmicResource in initialize; each
     * mode has a _Blue path used as the normal icon and a plain path used as the selected icon.
     */
    public static String icon_Eye_Blue = "icons/tools/toolbar/Eye_Blue.png";
    public static String icon_Eye = "icons/tools/toolbar/Eye.png";
    public static String icon_Pointer_Blue = "icons/tools/toolbar/Pointer_Blue.png";
    public static String icon_Pointer = "icons/tools/toolbar/Pointer.png";
    public static String icon_Translate_Blue = "icons/tools/toolbar/Translate_Blue.png";
    public static String icon_Translate = "icons/tools/toolbar/Translate.png";
    public static String icon_Rotate_Blue = "icons/tools/toolbar/Rotate_Blue.png";
    public static String icon_Rotate = "icons/tools/toolbar/Rotate.png";
    public static String icon_Paint_Blue = "icons/tools/toolbar/Paint_Blue.png";
    public static String icon_Paint = "icons/tools/toolbar/Paint.png";
    public static String icon_Erase_Blue = "icons/tools/toolbar/Erase_Blue.png";
    public static String icon_Erase = "icons/tools/toolbar/Erase.png";
    public static String icon_Physics_Blue = "icons/tools/toolbar/Physics_Blue.png";
    public static String icon_Physics = "icons/tools/toolbar/Physics.png";
    
    /**
     * The space toggle shows the World icon when unselected (world space) and the HUD icon when
     * selected (HUD space), matching setSpaceButton.
     */
    public static String icon_World = "icons/tools/toolbar/World.png";
    public static String icon_HUD = "icons/tools/toolbar/HUD.png";
    
    /**
     * One radio button per MainModes constant, indexed by ordinal, so setMode can find a mode's
     * button directly; the array length follows the enum, and every constant must be given a
     * button in initialize or its slot stays null.
     */
    private final JRadioButton [] modeButtons = new JRadioButton [EditorControls.MainModes.values ().length];
    /**
     * Tooltips for the environment combo box, kept at the same indexes as the combo items: the
     * first three describe the fixed None, Browse... and Generate... entries, and
     * addEnvironmentModel appends one per added model.
     */
    private final List <String> environmentComboBoxToolTips = new ArrayList <> ();
    
    private static EditorToolBar instance = null;
    /**
     * Returns the single shared toolbar, building it on the first call; openWindow and other
     * callers all share this instance and its components.
     */
    public static EditorToolBar get ()
    {
        if (instance == null)
            instance = new EditorToolBar ();
        return instance;
    }
    
    private static JFrame frame = null;
    /**
     * Builds the frame only once and just shows it again on later calls, so closing and reopening
     * keeps the same panel and state.
     */
    public static void openWindow ()
    {
        if (frame == null)
        {
            frame = new JFrame ("CosmicEditor [Cosmic Engine]");
            frame.setIconImage (PhysicalBodyTreeNode.getPhysicsIcon ().getImage ());
            frame.add (get ());
            frame.pack ();
            
            // Places the window at the top of the screen, 15 pixels to the right of the
            // CosmicExplorer window; for example an explorer at x 0 and 300 wide puts the toolbar
            // at x 315.
            frame.setLocation (CosmicExplorer.get ().getLocation ().x + CosmicExplorer.get ().getWidth () + 15, 0);
            // A window that can't take focus leaves keyboard focus with the editor or explorer
            // window while its buttons are clicked.
            frame.setFocusableWindowState (false);
            frame.setResizable (false);
        }
        frame.setVisible (true);
    }
    /**
     * Components must exist before initialize groups them, sets their icons and adds the renderer,
     * so initComponents has to run first.
     */
    public EditorToolBar ()
    {
        initComponents ();
        initialize ();
    }
    
    /**
     * Sets the current view mode, all mode setting should be redirected here
     * 
     * @param mode mode to configure
     */
    public void setMode (EditorControls.MainModes mode)
    {
        // setSelected moves the group's selection without firing the button's action listener, so
        // the mode is also pushed to EditorControls directly on the next line.
        modeButtons [mode.ordinal ()].setSelected (true);
        EditorControls.get ().setMode (mode);
    }
    
    private void initialize ()
    {
        // Adding every mode button to one group lets only one be selected at a time, so selecting
        // a button from code also clears the previous one.
        buttonGroupModes.add (jRadioButtonErase);
        buttonGroupModes.add (jRadioButtonMove);
        buttonGroupModes.add (jRadioButtonPaint);
        buttonGroupModes.add (jRadioButtonPhysics);
        buttonGroupModes.add (jRadioButtonRotate);
        buttonGroupModes.add (jRadioButtonSelect);
        buttonGroupModes.add (jRadioButtonView);
        
        //REMEMBER TO UPDATE EditorControls.MainModes TOO!
        modeButtons [EditorControls.MainModes.EraseMode.ordinal ()] = jRadioButtonErase;
        modeButtons [EditorControls.MainModes.MoveMode.ordinal ()] = jRadioButtonMove;
        modeButtons [EditorControls.MainModes.PhysicsMode.ordinal ()] = jRadioButtonPhysics;
        modeButtons [EditorControls.MainModes.PaintMode.ordinal ()] = jRadioButtonPaint;
        modeButtons [EditorControls.MainModes.RotateMode.ordinal ()] = jRadioButtonRotate;
        modeButtons [EditorControls.MainModes.SelectMode.ordinal ()] = jRadioButtonSelect;
        modeButtons [EditorControls.MainModes.ViewMode.ordinal ()] = jRadioButtonView;
        
        jRadioButtonView.setIcon (new ImageIcon (new CosmicResource (icon_Eye_Blue).getURL ()));
        jRadioButtonView.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Eye).getURL ()));
        
        jRadioButtonSelect.setIcon (new ImageIcon (new CosmicResource (icon_Pointer_Blue).getURL ()));
        jRadioButtonSelect.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Pointer).getURL ()));
        
        jRadioButtonMove.setIcon (new ImageIcon (new CosmicResource (icon_Translate_Blue).getURL ()));
        jRadioButtonMove.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Translate).getURL ()));
        
        jRadioButtonRotate.setIcon (new ImageIcon (new CosmicResource (icon_Rotate_Blue).getURL ()));
        jRadioButtonRotate.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Rotate).getURL ()));
        
        jRadioButtonPaint.setIcon (new ImageIcon (new CosmicResource (icon_Paint_Blue).getURL ()));
        jRadioButtonPaint.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Paint).getURL ()));
        
        jRadioButtonErase.setIcon (new ImageIcon (new CosmicResource (icon_Erase_Blue).getURL ()));
        jRadioButtonErase.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Erase).getURL ()));
        
        jRadioButtonPhysics.setIcon (new ImageIcon (new CosmicResource (icon_Physics_Blue).getURL ()));
        jRadioButtonPhysics.setSelectedIcon (new ImageIcon (new CosmicResource (icon_Physics).getURL ()));
        
        jToggleButtonSpace.setIcon (new ImageIcon (new CosmicResource (icon_World).getURL ()));
        jToggleButtonSpace.setSelectedIcon (new ImageIcon (new CosmicResource (icon_HUD).getURL ()));
        
        // This changes the shared ToolTipManager, so tooltips across the whole application appear
        // at once, not only those on this toolbar.
        ToolTipManager.sharedInstance ().setInitialDelay (0);
        jComboBoxEnvironment.setRenderer(new EnvironmentComboBoxRenderer());
        // These three entries line up with the fixed combo items built in initComponents, in the
        // same order, so tooltip index i describes combo item i.
        environmentComboBoxToolTips.add ("No environment");
        environmentComboBoxToolTips.add ("Browse for a csg model to load");
        environmentComboBoxToolTips.add ("Generate procedural terrain");
    }
    
    /**
     * Appends the model path as a combo item and its tooltip in the same step, which keeps the two
     * lists at matching indexes for the renderer.
     */
    public void addEnvironmentModel (String modelPath, String toolTip)
    {
        System.out.println ("Adding environment model: " + modelPath + "\n" + toolTip);
        jComboBoxEnvironment.addItem (modelPath);
        environmentComboBoxToolTips.add (toolTip);
    }
    
    /**
     * Set while clearEnvironmentModels removes items, so the combo box action handler ignores
     * selection changes caused by the removal instead of loading or removing an environment.
     */
    private boolean clearingEnvironmentModels = false;
    
    /**
     * Removes every added model from the end, keeping only the three fixed entries; for example
     * six items become None, Browse... and Generate..., and the tooltip list is cut to three to
     * match.
     */
    public void clearEnvironmentModels ()
    {
        System.out.println ("Clearing environment models");
        
        // Removing the selected item can change the combo selection and fire an action event, so
        // the flag is raised first and reset in finally even if a removal throws.
        clearingEnvironmentModels = true;
        try
        {
            while (jComboBoxEnvironment.getItemCount () > 3)
                jComboBoxEnvironment.removeItemAt (jComboBoxEnvironment.getItemCount () - 1);
        }
        finally
        {
            clearingEnvironmentModels = false;
        }
        
        while (environmentComboBoxToolTips.size () > 3)
            environmentComboBoxToolTips.remove (environmentComboBoxToolTips.size () - 1);
    }
    
    /**
     * Picks the action by the selected item's text, so the three fixed labels act as commands and
     * any other item is treated as a resource path; the combo box always holds at least those
     * three items, so a selection exists.
     */
    private void loadSelectedEnvironment ()
    {
        String selected = jComboBoxEnvironment.getSelectedItem ().toString ();
        System.out.println ("Selected Environment: " + selected);
        if (selected.equals ("None"))
        {
            Environment.remove ();
        }
        else if (selected.equals ("Generate..."))
        {
            generate ();
        }
        else if (selected.equals ("Browse..."))
        {
            browse ();
        }
        else {
            // The old environment is removed before the new one is built, so if loading fails the
            // scene is left with no environment and an error dialog.
            Environment.remove ();
            // Wraps the selected path in a scene model named Environment that refers to the file
            // as an external resource, then installs it as the current environment.
            SceneInstanceModel model = new SceneInstanceModel ("Environment");
            model.setExternalReference (new CosmicResource (selected));
            try
            {
                Environment env = new Environment (model);
                Environment.set (env);
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog (this, "Failed loading environment model: " + ex.getMessage () + "\n" + ex);
            }
        }
    }
    
    /**
     * One terrain panel is created with the toolbar and reused, so each Generate... choice opens
     * the same panel.
     */
    private TerrainGenerationPanel terrainGeneration = new TerrainGenerationPanel ();
    private void generate ()
    {
        terrainGeneration.openWindow ();
    }
    
    private JFileChooser environmentFileChooser = null;
    /**
     * Lets the user pick a model file, turns its path into one relative to the assets folder, and
     * loads it as the environment the same way as an added combo entry.
     */
    private void browse ()
    {
        // The chooser is built on first use and kept, so later dialogs open in the folder last
        // browsed and reuse the same filter.
        if (environmentFileChooser == null)
        {
            environmentFileChooser = new JFileChooser ();

            FileFilter filter = new FileFilter()
            {
                @Override
                public boolean accept (File f)
                {
                    // Directories are accepted so the user can move through folders; files pass
                    // when their name ends with csg, a case-sensitive test that needs no dot
                    // before it.
                    if (f.isDirectory () || f.getName ().endsWith ("csg"))
                    {
                        return true;
                    }
                    return false;
                }
                @Override
                public String getDescription ()
                {
                    return "Model files";
                }
            };
            environmentFileChooser.setFileFilter (filter);
            // Starts the first dialog at the application folder returned by CosmicResource.
            environmentFileChooser.setSelectedFile (new File (CosmicResource.getAppFolder ()));
        }

        // With a null parent the dialog is not tied to the toolbar frame.
        int returnVal = environmentFileChooser.showOpenDialog (null);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            final File   file     = environmentFileChooser.getSelectedFile ();
            String       filePath = file.getPath ();

            // Uses the first occurrence of assets in the path; paths without it can't be turned
            // into resource paths and are only reported on the console.
            int index = filePath.indexOf ("assets");
            if (index != -1)
            {
                // Skips the six letters of assets and the separator after them; for example a path
                // ending in assets/models/rock.csg becomes models/rock.csg.
                filePath = filePath.substring (index + 7);
                System.out.println ("Loading file: " + filePath);
                
                // As in loadSelectedEnvironment, the current environment is removed first, so a
                // failed load leaves none and the exception is shown in a dialog.
                Environment.remove ();
                try 
                {
                    SceneInstanceModel model = new SceneInstanceModel ("Environment");
                    model.setExternalReference (new CosmicResource (filePath));
                    Environment env = new Environment (model);
                    Environment.set (env);
                } 
                catch (Exception ex) 
                {
                    System.out.println (ex);
                    JOptionPane.showMessageDialog (this, ex);
                }
            }
            else
            {
                System.out.println ("FAILED loading file because couldn't find assets folder: " + filePath);
            }
        }
        else
        {
            System.out.println ("Cancled load file");
        }
    }
    
    /**
     * Draws each combo item with the list's colours and font, and puts the highlighted item's
     * tooltip on the popup list so hovering over an entry describes it.
     */
    class EnvironmentComboBoxRenderer extends BasicComboBoxRenderer 
    {
        @Override
        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            if (isSelected) 
            {
              setBackground (list.getSelectionBackground ());
              setForeground (list.getSelectionForeground ());
              // The index is -1 when drawing the closed box's current value, and may reach past
              // the tooltip list if items were added another way, so only indexes inside the list
              // set a tooltip.
              if (-1 < index && index < environmentComboBoxToolTips.size ()) 
              {
                list.setToolTipText (environmentComboBoxToolTips.get (index));
              }
            } 
            else 
            {
              setBackground (list.getBackground ());
              setForeground (list.getForeground ());
            }
            setFont (list.getFont ());
            // A null value is drawn as empty text instead of throwing.
            setText ((value == null) ? "" : value.toString ());
            return this;
        }
    }

    
    private ButtonGroup buttonGroupModes;
    private JCheckBox jCheckBoxEnableExplorerNodes;
    private JComboBox jComboBoxEnvironment;
    private JLabel jLabelEnv;
    private JPanel jPanelEnvironment;
    private JPanel jPanelModes;
    private JPanel jPanelOptions;
    private JPanel jPanelTools;
    private JPanel jPanelUtilities;
    private JRadioButton jRadioButtonErase;
    private JRadioButton jRadioButtonMove;
    private JRadioButton jRadioButtonPaint;
    private JRadioButton jRadioButtonPhysics;
    private JRadioButton jRadioButtonRotate;
    private JRadioButton jRadioButtonSelect;
    private JRadioButton jRadioButtonView;
    private JSeparator jSeparatorSpace;
    private JTabbedPane jTabbedPaneMain;
    private JToggleButton jToggleButtonSpace;

    /**
     * Builds the three tabs: Tools holds the space toggle, a separator and the seven mode buttons;
     * Utilities holds the environment label and combo box; Options holds the deprecated explorer
     * nodes check box.
     */
    private void initComponents() {

        buttonGroupModes = new ButtonGroup();
        jTabbedPaneMain = new JTabbedPane();
        jPanelTools = new JPanel();
        jPanelModes = new JPanel();
        jToggleButtonSpace = new JToggleButton();
        jSeparatorSpace = new JSeparator();
        jRadioButtonView = new JRadioButton();
        jRadioButtonSelect = new JRadioButton();
        jRadioButtonMove = new JRadioButton();
        jRadioButtonRotate = new JRadioButton();
        jRadioButtonPaint = new JRadioButton();
        jRadioButtonErase = new JRadioButton();
        jRadioButtonPhysics = new JRadioButton();
        jPanelUtilities = new JPanel();
        jPanelEnvironment = new JPanel();
        jLabelEnv = new JLabel();
        jComboBoxEnvironment = new JComboBox <> ();
        jPanelOptions = new JPanel();
        jCheckBoxEnableExplorerNodes = new JCheckBox();

        setLayout(new GridBagLayout());

        jPanelTools.setLayout(new GridBagLayout());

        jToggleButtonSpace.setToolTipText("Toggle between Screen Space and World Space");
        // With no border and no filled background the 32 by 32 toggle shows only its icon.
        jToggleButtonSpace.setBorderPainted(false);
        jToggleButtonSpace.setContentAreaFilled(false);
        jToggleButtonSpace.setMaximumSize(new Dimension(32, 32));
        jToggleButtonSpace.setMinimumSize(new Dimension(32, 32));
        jToggleButtonSpace.setPreferredSize(new Dimension(32, 32));
        jToggleButtonSpace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonSpaceActionPerformed(evt);
            }
        });
        jPanelModes.add(jToggleButtonSpace);

        jSeparatorSpace.setOrientation(SwingConstants.VERTICAL);
        jSeparatorSpace.setMinimumSize(null);
        // A vertical separator 10 wide and 50 high divides the space toggle from the mode buttons.
        jSeparatorSpace.setPreferredSize(new Dimension(10, 50));
        jPanelModes.add(jSeparatorSpace);

        jRadioButtonView.setText("View");
        jRadioButtonView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonViewActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonView);

        jRadioButtonSelect.setText("Select");
        jRadioButtonSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonSelectActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonSelect);

        jRadioButtonMove.setText("Move");
        jRadioButtonMove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMoveActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonMove);

        jRadioButtonRotate.setText("Rotate");
        jRadioButtonRotate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonRotateActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonRotate);

        jRadioButtonPaint.setText("Paint");
        jRadioButtonPaint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPaintActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonPaint);

        jRadioButtonErase.setText("Erase");
        jRadioButtonErase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonEraseActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonErase);

        jRadioButtonPhysics.setText("Physics");
        jRadioButtonPhysics.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPhysicsActionPerformed(evt);
            }
        });
        jPanelModes.add(jRadioButtonPhysics);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelTools.add(jPanelModes, gridBagConstraints);

        jTabbedPaneMain.addTab("Tools", jPanelTools);

        jPanelUtilities.setLayout(new GridBagLayout());

        jPanelEnvironment.setLayout(new GridBagLayout());

        jLabelEnv.setText("Environment:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelEnvironment.add(jLabelEnv, gridBagConstraints);

        // These three fixed items must stay in this order and count, since initialize adds three
        // tooltips for them, clearEnvironmentModels keeps the first three, and
        // loadSelectedEnvironment matches their text.
        jComboBoxEnvironment.setModel(new DefaultComboBoxModel <> (new String[] { "None", "Browse...", "Generate..." }));
        jComboBoxEnvironment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxEnvironmentActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelEnvironment.add(jComboBoxEnvironment, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Keeps a 5 pixel margin on every side of the environment panel within the Utilities tab.
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanelUtilities.add(jPanelEnvironment, gridBagConstraints);

        jTabbedPaneMain.addTab("Utilities", jPanelUtilities);

        jCheckBoxEnableExplorerNodes.setText("Enable Deprecated Explorer Nodes");
        jCheckBoxEnableExplorerNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxEnableExplorerNodesActionPerformed(evt);
            }
        });
        jPanelOptions.add(jCheckBoxEnableExplorerNodes);

        jTabbedPaneMain.addTab("Options", jPanelOptions);

        // The tabbed pane takes all spare space in the toolbar panel, filling both ways from the
        // top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jTabbedPaneMain, gridBagConstraints);
    }

    /**
     * Each mode button handler only passes its mode to EditorControls; the button group has
     * already moved the selection when the user clicks.
     */
    private void jRadioButtonViewActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.ViewMode);
    }

    private void jRadioButtonSelectActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.SelectMode);
    }

    private void jRadioButtonMoveActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.MoveMode);
    }

    private void jRadioButtonRotateActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.RotateMode);
    }

    private void jRadioButtonPaintActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.PaintMode);
    }

    private void jRadioButtonEraseActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.EraseMode);
    }

    private void jRadioButtonPhysicsActionPerformed(ActionEvent evt) {
        EditorControls.get ().setMode (EditorControls.MainModes.PhysicsMode);
    }

    /**
     * Skips loading while clearEnvironmentModels is removing items; otherwise every selection
     * fires loadSelectedEnvironment.
     */
    private void jComboBoxEnvironmentActionPerformed(ActionEvent evt) {
        if (clearingEnvironmentModels)
            return;
        loadSelectedEnvironment ();
    }

    private void jCheckBoxEnableExplorerNodesActionPerformed(ActionEvent evt) {
        // Copies the check box state into the static flag on CosmicExplorer, shared by all code
        // that reads it.
        CosmicExplorer.enableDeprecatedNodes = jCheckBoxEnableExplorerNodes.isSelected ();
    }

    private void jToggleButtonSpaceActionPerformed(ActionEvent evt) {
        setSpaceButton (jToggleButtonSpace.isSelected ());
    }

    /**
     * True means HUD (screen) space and false means world space; the button is set first so calls
     * from code show the same state, and because setSelected fires no action event this does not
     * loop back through the toggle's handler.
     */
    public void setSpaceButton(boolean HUDSpace)
    {
        jToggleButtonSpace.setSelected(HUDSpace);
        
        if (HUDSpace)
        {
            EditorControls.get ().setHUDSpace (true);
        }
        else
        {
            EditorControls.get ().setHUDSpace (false);
        }
    }
    
    /**
     * Hides or shows the label and combo box together, since both sit inside this panel.
     */
    public void setEnvironmentPanelVisible (boolean visible)
    {
        jPanelEnvironment.setVisible (visible);
    }
    
    
    /**
     * Shows or hides the tool buttons for the editor's use
     */
    
    public void setViewButtonVisible (boolean visible)
    {
        // Hiding a button does not deselect it or change the current mode in EditorControls.
        jRadioButtonView.setVisible (visible);
    }
    
    public void setSelectButtonVisible (boolean visible)
    {
        jRadioButtonSelect.setVisible (visible);
    }
    
    public void setMoveButtonVisible (boolean visible)
    {
        jRadioButtonMove.setVisible (visible);
    }
    
    public void setRotateButtonVisible (boolean visible)
    {
        jRadioButtonRotate.setVisible (visible);
    }
    
    public void setPaintButtonVisible (boolean visible)
    {
        jRadioButtonPaint.setVisible (visible);
    }
    
    public void setEraseButtonVisible (boolean visible)
    {
        jRadioButtonErase.setVisible (visible);
    }
    
    public void setPhysicsButtonVisible (boolean visible)
    {
        jRadioButtonPhysics.setVisible (visible);
    }
    
    /**
     * Programatically changes editor mode
     */
    public void selectPaintMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.PaintMode);
        jRadioButtonPaint.setSelected (true);
    }
    
    public void selectViewMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.ViewMode);
        jRadioButtonView.setSelected (true);
    }
    
    public void selectSelectMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.SelectMode);
        jRadioButtonSelect.setSelected (true);
    }
    
    public void selectMoveMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.MoveMode);
        jRadioButtonMove.setSelected (true);
    }
    
    public void selectRotateMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.RotateMode);
        jRadioButtonRotate.setSelected (true);
    }
    
    public void selectEraseMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.EraseMode);
        jRadioButtonErase.setSelected (true);
    }
    
    public void selectPhysicsMode ()
    {
        EditorControls.get ().setMode (EditorControls.MainModes.PhysicsMode);
        jRadioButtonPhysics.setSelected (true);
    }
}
