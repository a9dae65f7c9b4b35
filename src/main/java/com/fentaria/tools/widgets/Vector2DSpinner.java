/*
 * Panel editing a two-component float value, with a name label above X and Y number spinners. Each
 * spinner's change event goes through jSpinnerXStateChanged or jSpinnerYStateChanged to an
 * optional Vector2DSpinnerListener, one axis per call. The two nested adapters are ready-made
 * listeners that copy each axis into a Vector2f or into slots 0 and 1 of a float array. Values are
 * set and read as Float objects, which the number models hold, so the casts in the getters rely on
 * every stored value being a Float.
 */
package com.fentaria.tools.widgets;

import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class Vector2DSpinner extends javax.swing.JPanel {

	/**
	 * Binds the spinners to a Vector2f: each change writes only the changed axis into it.
	 */
	public static class Vector2DSpinnerAdapter implements
			Vector2DSpinnerListener {

		Vector2f vector;

		public Vector2DSpinnerAdapter(Vector2f vector) {
			this.vector = vector;
		}

		public void stateChangedX(float x) {
			vector.x = x;
		}

		public void stateChangedY(float y) {
			vector.y = y;
		}

	}

	/**
	 * Writes X into floats[0] and Y into floats[1]; the array needs at least two elements.
	 */
	public static class Vector2DSpinnerArrayAdapter implements
			Vector2DSpinnerListener {

		float[] floats;

		public Vector2DSpinnerArrayAdapter(float[] floats) {
			this.floats = floats;
		}

		public void stateChangedX(float x) {
			floats[0] = x;
		}

		public void stateChangedY(float y) {
			floats[1] = y;
		}

	}

	/**
	 * Optional; while null, spinner changes are not reported.
	 */
	Vector2DSpinnerListener listener = null;

	/** Creates new form Vector2DSpinner */
	public Vector2DSpinner() {
		this("Vector:");
	}

	/** Creates new form Vector2DSpinner */
	public Vector2DSpinner(String name) {
		this(name, null);
	}

	/** Creates new form Vector2DSpinner */
	public Vector2DSpinner(String name, Vector2DSpinnerListener listener) {
		this(name, listener, 5);
	}

	/** Creates new form Vector2DSpinner */
	public Vector2DSpinner(String name, Vector2DSpinnerListener listener, int columns) {
		// columns sets the width of each spinner's text field; the shorter constructors pass 5.
		// The cast to JSpinner.DefaultEditor holds because a SpinnerNumberModel gives the spinner
		// a NumberEditor, which extends it.
		super();
		this.listener = listener;
		initComponents();
		nameLabel.setText(name);
		((JSpinner.DefaultEditor)jSpinnerX.getEditor()).getTextField().setColumns(columns);
		((JSpinner.DefaultEditor)jSpinnerY.getEditor()).getTextField().setColumns(columns);		
	}

	/**
	 * Only x and y are copied, and z is ignored. Each changed value fires the spinner's change
	 * event, so a bound listener hears it just as for a user edit. For example, with a
	 * Vector2DSpinnerAdapter on v, setValues(1f, 2f) writes 1 into v.x and 2 into v.y.
	 */
	public void setValues(Vector3f vector) {
		jSpinnerX.setValue(vector.x);
		jSpinnerY.setValue(vector.y);
	}

	public void setValues(Vector2f vector) {
		jSpinnerX.setValue(vector.x);
		jSpinnerY.setValue(vector.y);
	}

	public void setValues(float x, float y) {
		jSpinnerX.setValue(x);
		jSpinnerY.setValue(y);
	}

	/**
	 * Reads the spinners into x and y and leaves the vector's z unchanged.
	 */
	public void getValues(Vector3f vector) {
		vector.x = ((Float) jSpinnerX.getValue()).floatValue();
		vector.y = ((Float) jSpinnerY.getValue()).floatValue();
	}

	public void getValues(Vector2f vector) {
		vector.x = ((Float) jSpinnerX.getValue()).floatValue();
		vector.y = ((Float) jSpinnerY.getValue()).floatValue();
	}

	public float getValueX() {
		return ((Float) jSpinnerX.getValue()).floatValue();
	}

	public void setValueX(float x) {
		jSpinnerX.setValue(x);
	}

	public float getValueY() {
		return ((Float) jSpinnerY.getValue()).floatValue();
	}

	public void setValueY(float y) {
		jSpinnerY.setValue(y);
	}

	/**
	 * Both axes get the same bounds.
	 */
	public void setMinMax(float min, float max) {
		setMin(min);
		setMax(max);
	}

	/**
	 * The bound is stored as a Float so it compares with the Float values in the model.
	 */
	public void setMin(float min) {
		((SpinnerNumberModel) jSpinnerX.getModel()).setMinimum(new Float(min));
		((SpinnerNumberModel) jSpinnerY.getModel()).setMinimum(new Float(min));
	}

	public void setMax(float max) {
		((SpinnerNumberModel) jSpinnerX.getModel()).setMaximum(new Float(max));
		((SpinnerNumberModel) jSpinnerY.getModel()).setMaximum(new Float(max));
	}	

	/**
	 * Passes the enabled state on to both spinners and all three labels, because JPanel.setEnabled
	 * alone does not change child components.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		jSpinnerX.setEnabled(enabled);
		jSpinnerY.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		jLabelX.setEnabled(enabled);
		jLabelY.setEnabled(enabled);
	}

	public Vector2DSpinnerListener getListener() {
		return listener;
	}

	public void setListener(Vector2DSpinnerListener listener) {
		this.listener = listener;
	}

	public void setLabel(String label) {
		nameLabel.setText(label);
	}

	public String getLabel() {
		return nameLabel.getText();
	}

	public JLabel getLabelX() {
		return jLabelX;
	}

	public JLabel getLabelY() {
		return jLabelY;
	}

	public JLabel getNameLabel() {
		return nameLabel;
	}

	public JSpinner getSpinnerX() {
		return jSpinnerX;
	}

	public JSpinner getSpinnerY() {
		return jSpinnerY;
	}

	public String getLabelXText() {
		return jLabelX.getText();
	}

	public void setLabelXText(String text) {
		jLabelX.setText(text);
	}

	public String getLabelYText() {
		return jLabelY.getText();
	}

	public void setLabelYText(String text) {
		jLabelY.setText(text);
	}	

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jSpinnerY = new javax.swing.JSpinner();
		jSpinnerX = new javax.swing.JSpinner();
		jLabelX = new javax.swing.JLabel();
		jLabelY = new javax.swing.JLabel();
		nameLabel = new javax.swing.JLabel();
		jPanelSpacer = new javax.swing.JPanel();

		setLayout(new java.awt.GridBagLayout());

		// Float start 0.0 and step 0.05 with no minimum or maximum; keeping every value a Float
		// lets getValue be cast to Float. Each arrow click moves the value by 0.05, for example
		// from 0.0 to 0.05.
		jSpinnerY
				.setModel(new javax.swing.SpinnerNumberModel(new Float(0.0F),
						null, null, new Float(0.05F)));
		jSpinnerY.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jSpinnerYStateChanged(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints;
		// Row 1 holds the X label, X spinner, Y label and Y spinner in columns 0 to 3. The name
		// label spans columns 0 and 1 of row 0, and an empty spacer sits in row 2.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		// Only the Y spinner has weightx 1.0, so all extra width goes to its column at the right.
		gridBagConstraints.weightx = 1.0;
		add(jSpinnerY, gridBagConstraints);

		jSpinnerX
				.setModel(new javax.swing.SpinnerNumberModel(new Float(0.0F),
						null, null, new Float(0.05F)));
		jSpinnerX.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jSpinnerXStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(jSpinnerX, gridBagConstraints);

		jLabelX.setText("X ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(jLabelX, gridBagConstraints);

		jLabelY.setText(" Y ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		add(jLabelY, gridBagConstraints);

		nameLabel.setText("Vector:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		add(nameLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		add(jPanelSpacer, gridBagConstraints);

	}// </editor-fold>//GEN-END:initComponents

	private void jSpinnerYStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerYStateChanged
		if (listener != null) {
			// Reports only the Y value; a listener never receives both axes in one call.
			listener.stateChangedY(((Float) jSpinnerY.getValue()).floatValue());
		}
	}// GEN-LAST:event_jSpinnerYStateChanged

	private void jSpinnerXStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerXStateChanged
		if (listener != null) {
			listener.stateChangedX(((Float) jSpinnerX.getValue()).floatValue());
		}
	}// GEN-LAST:event_jSpinnerXStateChanged

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabelX;
	private javax.swing.JLabel jLabelY;
	private javax.swing.JPanel jPanelSpacer;
	private javax.swing.JSpinner jSpinnerX;
	private javax.swing.JSpinner jSpinnerY;
	private javax.swing.JLabel nameLabel;

	// End of variables declaration//GEN-END:variables

	public interface Vector2DSpinnerListener {
		/**
		 * Called with the new X value whenever the X spinner's value changes, whether through a
		 * user edit or a setter.
		 */
		public void stateChangedX(float x);

		/**
		 * Called with the new Y value whenever the Y spinner's value changes, whether through a
		 * user edit or a setter.
		 */
		public void stateChangedY(float y);
	}
}
