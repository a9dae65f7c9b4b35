/*
 * A labelled one-line text field panel with an optional Browse button that fills the field from a
 * file dialog. The constructor builds the label, the hidden button and the text field through
 * initComponents, then sets the label text, the content and a 20-column width. Pressing Browse
 * runs browse. It shows this instance's own file chooser, or else one lazily created chooser
 * shared by all instances. It trims the chosen path to the part after the assets folder, writes
 * that into the field and notifies the listener. Key releases in the field reach the same optional
 * listener, so typed and browsed edits both arrive through keyReleased.
 */
package com.fentaria.tools.widgets;

import com.fentaria.tools.CosmicResource;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class StringField extends javax.swing.JPanel {

	/**
	 * Optional receiver of keyReleased and browsed calls; while null, browse and key releases
	 * notify nobody.
	 */
	StringFieldListener listener = null;
	/**
	 * Chooser used by browse; null until setFileChooser is called or browse falls back to
	 * defaultFileChooser, after which it keeps pointing at the shared one.
	 */
	JFileChooser fileChooser = null;
	/**
	 * Static, so one chooser and its last-visited folder are shared by every StringField that has
	 * no chooser of its own; it is created on the first browse call from any instance.
	 */
	static JFileChooser defaultFileChooser = null;

	public StringField() {
		this("Label", "content");
	}

	public StringField(String label, String content) {
		this(label, content, null);
	}

	/**
	 * Label and content are assigned after initComponents, overwriting the placeholder texts it
	 * sets. setColumns(20) makes the field's preferred width 20 columns, which takes precedence
	 * over the width set in initComponents. The Browse button starts hidden until
	 * setEnableBrowseButton(true) is called.
	 */
	public StringField(String label, String content, StringFieldListener listener) {
		super();
		this.listener = listener;
		initComponents();
		stringLabel.setText(label);
		stringTextField.setText(content);
		stringTextField.setColumns(20);
		jButtonBrowse.setVisible(false);
	}

	/**
	 * On approval, stores the chosen file's path relative to the assets folder that contains it.
	 * On cancel, or when the path has no assets segment, the field is left unchanged and only a
	 * message is printed.
	 */
	public void browse() {
		if (defaultFileChooser == null) {
			// Load the default file chooser
			defaultFileChooser = new JFileChooser();
			// The shared chooser starts at the path string returned by
			// CosmicResource.getAppFolder().
			defaultFileChooser.setSelectedFile(new File(CosmicResource
					.getAppFolder()));
		}
		// Once assigned here, fileChooser stays bound to the shared chooser, so only a later
		// setFileChooser call gives this field a chooser of its own.
		if (fileChooser == null) {
			// Use a default file chooser if none is provided;
			fileChooser = defaultFileChooser;
		}

		// Load a file
		int returnVal = fileChooser.showOpenDialog(null);

		// If a file was chosen, use its path relative to the assets folder
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			String filePath = file.getPath();
			// indexOf takes the first occurrence of the text assets anywhere in the path, not only
			// a whole folder name.
			int index = filePath.indexOf("assets");
			if (index != -1) {
				// Skips past assets and the one separator after it. Example:
				// /game/assets/tex/rock.png gives index 6, so the substring starts at 6 + 6 + 1 =
				// 13 and yields tex/rock.png; any further separators keep the platform's form.
				filePath = filePath.substring(index + "assets".length() + 1);
				System.out.println("Choosing file: " + filePath);
				setText(filePath);
				// keyReleased fires before browsed, so a listener that reacts only to typing still
				// picks up the browsed text; setText itself sends no notification.
				if (listener != null) {
					listener.keyReleased();
					listener.browsed();
				}
			} else {
				System.out
						.println("FAILED loading file because couldn't find assets folder: "
								+ filePath);
			}
		} else {
			System.out.println("Cancled load file");
		}
	}

	public void setFileChooser(JFileChooser fileChooser) {
		this.fileChooser = fileChooser;
	}

	/**
	 * Starts the new chooser in the folder returned by CosmicResource.getAppFolder().
	 */
	public void setFileChooser(final String description,
			final String[] fileExtentions) {
		setFileChooser(description, fileExtentions,
				CosmicResource.getAppFolder());
	}

	/**
	 * Replaces this field's chooser with a new one that filters by the given extensions and starts
	 * at initialFolder; the shared default chooser is not touched.
	 */
	public void setFileChooser(final String description,
			final String[] fileExtentions, String initialFolder) {
		this.fileChooser = new JFileChooser();
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				boolean endsWithExt = false;
				String fileName = f.getName();
				// Matching is a plain case-sensitive suffix test on the file name: with {".png"},
				// rock.png passes and rock.PNG does not.
				for (String ext : fileExtentions) {
					if (fileName.endsWith(ext)) {
						endsWithExt = true;
					}
				}
				// Directories always pass so the user can navigate into them.
				return (f.isDirectory() || endsWithExt);
			}

			@Override
			public String getDescription() {
				return description;
			}
		};
		fileChooser.setFileFilter(filter);
		File folder = new File(initialFolder);
		// When the folder is missing, only its parent directories are created, not the folder
		// itself.
		if (!folder.exists())
			folder.getParentFile().mkdirs();
		fileChooser.setSelectedFile(folder);
	}

	/**
	 * Replaces the text without notifying the listener.
	 */
	public void setText(String text) {
		stringTextField.setText(text);
	}

	public void setLabel(String label) {
		stringLabel.setText(label);
	}

	public String getText() {
		return stringTextField.getText();
	}

	public String getLabel() {
		return stringLabel.getText();
	}

	public JLabel getStringLabel() {
		return stringLabel;
	}

	public JTextField getStringTextField() {
		return stringTextField;
	}

	public StringFieldListener getListener() {
		return listener;
	}

	public void setListener(StringFieldListener listener) {
		this.listener = listener;
	}

	public void setEnableBrowseButton(boolean enable) {
		jButtonBrowse.setVisible(enable);
	}

	public void setTextFieldEditable(boolean enable) {
		stringTextField.setEditable(enable);
	}

	public boolean isEnableBrowseButton() {
		return jButtonBrowse.isVisible();
	}

	/**
	 * Passes the enabled state on to the label, the button and the text field, because
	 * JPanel.setEnabled alone does not change child components.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		jButtonBrowse.setEnabled(enabled);
		stringTextField.setEnabled(enabled);
		stringLabel.setEnabled(enabled);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {
		stringLabel = new javax.swing.JLabel();
		jButtonBrowse = new javax.swing.JButton();
		stringTextField = new javax.swing.JTextField();

		setPreferredSize(new java.awt.Dimension(230, 30));
		// One GridBag row: label in column 0, Browse button in column 1, text field in column 2.
		setLayout(new java.awt.GridBagLayout());

		stringLabel.setText("Label: ");
		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		add(stringLabel, gridBagConstraints);

		jButtonBrowse.setText("Browse");
		// Button clicks go through jButtonBrowseActionPerformed to browse.
		jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
		add(jButtonBrowse, gridBagConstraints);

		stringTextField.setText("content");
		stringTextField.setMinimumSize(new java.awt.Dimension(20, 20));
		stringTextField.setPreferredSize(new java.awt.Dimension(30, 20));
		stringTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				stringTextFieldActionPerformed(evt);
			}
		});
		stringTextField
				.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
					public void propertyChange(java.beans.PropertyChangeEvent evt) {
						stringTextFieldPropertyChange(evt);
					}
				});
		// Forwards every key release to the listener through stringTextFieldKeyReleased, including
		// keys that do not edit text, such as the arrow keys.
		stringTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				stringTextFieldKeyReleased(evt);
			}

			public void keyTyped(java.awt.event.KeyEvent evt) {
				stringTextFieldKeyTyped(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		// With horizontal fill and weightx 1.0, the text field takes all extra width while the
		// label and button stay at their preferred sizes.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
		add(stringTextField, gridBagConstraints);

	}

	// </editor-fold>//GEN-END:initComponents

	private void stringTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
		// GEN-FIRST:event_stringTextFieldActionPerformed
	}// GEN-LAST:event_stringTextFieldActionPerformed

	private void stringTextFieldKeyTyped(java.awt.event.KeyEvent evt) {
		// GEN-FIRST:event_stringTextFieldKeyTyped
	}// GEN-LAST:event_stringTextFieldKeyTyped

	private void stringTextFieldPropertyChange(
			java.beans.PropertyChangeEvent evt) {
		// GEN-FIRST:event_stringTextFieldPropertyChange
	}// GEN-LAST:event_stringTextFieldPropertyChange

	private void jButtonBrowseActionPerformed(java.awt.event.ActionEvent evt) {
		// GEN-FIRST:event_jButtonBrowseActionPerformed
		browse();
	}// GEN-LAST:event_jButtonBrowseActionPerformed

	private void stringTextFieldKeyReleased(java.awt.event.KeyEvent evt) {
		// GEN-FIRST:event_stringTextFieldKeyReleased
		if (listener != null) {
			listener.keyReleased();
		}
	}// GEN-LAST:event_stringTextFieldKeyReleased

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonBrowse;
	private javax.swing.JLabel stringLabel;
	private javax.swing.JTextField stringTextField;
	// End of variables declaration//GEN-END:variables

	public interface StringFieldListener {
		/**
		 * Called after each key release in the text field and once more after a successful browse.
		 */
		public void keyReleased();

		/**
		 * Called only after a successful browse, right after keyReleased.
		 */
		public void browsed();
	}
}
