/*
 * A Swing panel for picking a sprite sheet image or a .spr capsule file, showing the image's
 * width, height and byte size in read-only fields, and saving the current animations back to a
 * .spr file. On load, a capsule's stored image path is resolved beside the capsule, and openImage
 * hands the image to SpriteTool, fills the fields, tells AnimationPanel which capsule was opened
 * (null for a plain image) and repaints ImageView. On save, the image path is read back from the
 * text field and the width and height are parsed back from their fields to turn the tool's data
 * into UVs. Those fields are therefore the shared state: a save only gets real dimensions after an
 * image has been opened.
 */
package com.fentaria.tools.sprite2d;

import com.fentaria.cosmic.animation.SpriteAnimation;
import com.fentaria.cosmic.animation.SpriteAnimationCapsule;
import com.fentaria.utils.FileUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ImageFilePanel extends JPanel
{
  /**
   * Returns the instance held by SpriteTool, so other panels reach this one through the tool
   * rather than through a reference of their own.
   */
  public static ImageFilePanel get() { return SpriteTool.get().getImageFilePanel(); }
  
  public ImageFilePanel()
  {
    initComponents();
  }

  private void initComponents() 
  {
    imageFileLabel = new JLabel();
    imageFileText = new JTextField();
    heightLabel = new JLabel();
    heightText = new JTextField();
    sizeLabel = new JLabel();
    widthLabel = new JLabel();
    widthText = new JTextField();
    sizeText = new JTextField();
    loadButton = new JButton();
    saveButton = new JButton();

    setAlignmentX(0.0F);
    setAlignmentY(0.0F);
    // Minimum, maximum and preferred size are all the same, so layout managers cannot stretch or
    // shrink the panel.
    setMaximumSize(new Dimension(276, 41));
    setMinimumSize(new Dimension(276, 41));
    setPreferredSize(new Dimension(276, 41));

    imageFileLabel.setText("Image file:  ");
    imageFileLabel.setAlignmentY(0.0F);

    imageFileText.setColumns(20);
    imageFileText.setAlignmentX(0.0F);
    imageFileText.setAlignmentY(0.0F);
    imageFileText.setMaximumSize(null);
    imageFileText.setMinimumSize(new Dimension(250, 20));
    imageFileText.setPreferredSize(null);

    heightLabel.setText("Height:");
    heightLabel.setAlignmentY(0.0F);

    heightText.setColumns(4);
    // Read-only; only openImage writes these dimension and size fields.
    heightText.setEditable(false);
    heightText.setToolTipText("Image resolution");
    heightText.setAlignmentX(0.0F);
    heightText.setAlignmentY(0.0F);
    heightText.setMargin(null);
    heightText.setMaximumSize(null);
    heightText.setMinimumSize(new Dimension(50, 20));
    heightText.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent evt) 
      {
        heightTextActionPerformed(evt);
      }
    });

    sizeLabel.setText("Size:");
    sizeLabel.setAlignmentY(0.0F);

    widthLabel.setText("Width:");

    widthText.setColumns(4);
    widthText.setEditable(false);
    widthText.setToolTipText("Image resolution");
    widthText.setAlignmentX(0.0F);
    widthText.setAlignmentY(0.0F);
    widthText.setMargin(null);
    widthText.setMaximumSize(null);
    widthText.setMinimumSize(new Dimension(50, 20));
    widthText.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent evt) 
      {
        widthTextActionPerformed(evt);
      }
    });

    sizeText.setColumns(4);
    sizeText.setEditable(false);
    sizeText.setToolTipText("Size of the image in bytes");
    sizeText.setAlignmentX(0.0F);
    sizeText.setAlignmentY(0.0F);
    sizeText.setMargin(null);
    sizeText.setMaximumSize(null);
    sizeText.setMinimumSize(new Dimension(50, 20));
    sizeText.setPreferredSize(null);

    loadButton.setText("Load");
    loadButton.setToolTipText("Open an image file");
    loadButton.setAlignmentY(0.0F);
    loadButton.setMargin(null);
    loadButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent evt) 
      {
        openImageActionPerformed(evt);
      }
    });

    saveButton.setText("Save");
    saveButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent evt) 
      {
        saveButtonActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The two rows share one non-resizable parallel group so they line up. The image path field
    // can grow from 0 up to Short.MAX_VALUE to fill the row, and the buttons sit in a column to
    // the right.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
          .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
            .addComponent(imageFileLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(imageFileText, 0, 0, Short.MAX_VALUE))
          .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
            .addComponent(widthLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(widthText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(heightLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(heightText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(sizeLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(sizeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(loadButton)
          .addComponent(saveButton))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // The first row holds the file label, path field and Load, and the second holds the three
    // values and Save, each row aligned on the text baseline.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(imageFileLabel)
          .addComponent(imageFileText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(loadButton))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(widthLabel)
          .addComponent(widthText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(heightLabel)
          .addComponent(heightText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(sizeLabel)
          .addComponent(sizeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(saveButton))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }
  
   /**
    * One chooser is kept for the panel's lifetime, but each Load click resets its directory to the
    * sprites folder.
    */
   final JFileChooser fc = new JFileChooser();
  
  private void openImageActionPerformed(ActionEvent evt) 
  {
    // This path is resolved against the working directory, and mkdirs creates the folder if
    // needed, so the chooser always has a folder to open there.
    File spritesFolder = new File("assets/sprites/");
    spritesFolder.mkdirs();
    fc.setCurrentDirectory(spritesFolder);    
    int returnVal = fc.showOpenDialog(this);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
      File file = fc.getSelectedFile();
      // Only an extension equal to exactly "spr" is read as a capsule; any other chosen file,
      // including "walk.SPR", is opened as a plain image.
      if(FileUtils.getFileExtension(file.getPath()).equals("spr")) 
      {
        SpriteAnimationCapsule capsule = null;
        try {
          capsule = SpriteAnimationCapsule.load(file);
          System.out.println("Loaded the SpriteCapsule: " + capsule);
        } catch (Exception ex) {
          // A failed load is logged and leaves capsule null, so nothing is opened.
          Logger.getLogger(ImageFilePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(capsule != null) 
        {
          // The stored path is relative to the folder above the one holding the .spr. For example,
          // assets/sprites/walk.spr with image path "sprites/walk.png" resolves to
          // assets/sprites/walk.png, which matches the "sprites/" prefix that save writes.
          File imageFile = new File(file.getParentFile().getParentFile(), capsule.getImagePath());
          openImage(imageFile, capsule);
        }
      } 
      else 
      {
        openImage(file, null);
      }
    }
  }
  
  private void openImage(File file, SpriteAnimationCapsule capsule) 
  {
   imageFileText.setText(file.toString());
   Image image = SpriteTool.get().setImage(file);
   // Image.getWidth and getHeight return -1 while the size is not yet known, and that value would
   // then be shown and later used on save.
   widthText.setText(String.valueOf(image.getWidth(null)));
   heightText.setText(String.valueOf(image.getHeight(null)));
   sizeText.setText(String.valueOf(file.length()));
   AnimationPanel.get().imageOpened(capsule);
   ImageView.get().repaint();
   // The Runnable runs on the event dispatch thread after pending events. It sleeps there for 500
   // ms, so the UI does not respond during that pause.
   SwingUtilities.invokeLater(new Runnable() {
     public void run() 
     {
       try { Thread.sleep(500); }
       catch(InterruptedException ex) { Logger.getLogger(ImageFilePanel.class.getName()).log(Level.SEVERE, null, ex); }
       ImageView.get().repaint(); // Repaint once more after a short delay.
     }
   });
  }
  
  private void heightTextActionPerformed(ActionEvent evt) 
  {
  }

  private void widthTextActionPerformed(ActionEvent evt) 
  {
  } 

  /**
   * Gives 0 when the field is empty or not a number, for example before any image has been opened.
   */
  public int getImageHeight() 
  {
    int result = 0;
    try {
      result = Integer.parseInt(heightText.getText());
    } 
    catch(Exception ex) {}
    return result;
  }

  public int getImageWidth() 
  {
    int result = 0;
    try {
      result = Integer.parseInt(widthText.getText());
    } 
    catch(Exception ex) {}
    return result;
  } 
  
  private void saveButtonActionPerformed(ActionEvent evt) 
  {
    System.out.println("Saving...");
    String imagePath = imageFileText.getText();
    // The name of the .spr file comes from the full text, while imagePath is cut down to its short
    // form, which the capsule later stores after "sprites/".
    String fileName = FileUtils.getFileNameWithoutExtension(imagePath);
    imagePath = FileUtils.getShortFilename(imagePath);
    // An empty path field yields the default name "spriteSave", giving
    // assets/sprites/spriteSave.spr.
    if(fileName == null || fileName.equals("")) 
    {
      fileName = "spriteSave";
    }
    fileName = "assets/sprites/" + fileName + ".spr";
    
    File file = new File(fileName);
    // For an existing file, anything other than OK (Cancel or closing the dialog) returns without
    // writing.
    if(file.exists()) {
      int result = JOptionPane.showConfirmDialog(this, "Override existing file? " + fileName, "Are you sure?", JOptionPane.OK_CANCEL_OPTION);
      if(result != JOptionPane.OK_OPTION) 
      {
        System.out.println("OK, fine, not saving.");
        return;
      }
    } 
    else 
    {
      // getParentFile is never null here, because the name always begins with the assets/sprites/
      // prefix.
      file.getParentFile().mkdirs();
    }
    // Get the data tables and convert to math uv's, serialize.
    List<SpriteAnimation> animations = AnimationPanel.get().getAnimations();
    try 
    {
      SpriteAnimationCapsule capsule = new SpriteAnimationCapsule();
      capsule.setImagePath("sprites/" + imagePath);
      capsule.addAnimations(animations);
      // Uses the dimensions parsed from the text fields, so they are 0 if no image has been
      // opened.
      capsule.convertToolDataToUVs(getImageWidth(), getImageHeight());
      SpriteAnimationCapsule.save(capsule, fileName);
    } 
    catch(Exception ex) 
    {
      // Errors are only logged, and "Done saving." is printed whether or not the write succeeded.
      Logger.getLogger(ImageFilePanel.class.getName()).log(Level.SEVERE, null, ex);
    }
    System.out.println("Done saving.");
  }
  
  /**
   * These component fields are created in initComponents, which the constructor calls before
   * anything else can read them.
   */
  private JLabel heightLabel;
  private JTextField heightText;
  private JLabel imageFileLabel;
  private JTextField imageFileText;
  private JButton loadButton;
  private JButton saveButton;
  private JLabel sizeLabel;
  private JTextField sizeText;
  private JLabel widthLabel;
  private JTextField widthText;
}
