package com.fentaria.tools.widgets;

import com.fentaria.vecmath.Vector3f;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A swing gui for a vector. This has 3 <code>JSpinner</code> objects. Allows to
 * set values from vector or values from there objects into a <code>Vector3f</code> object.
 * 
 * <pre>  
VectorSpinner comp = new VectorSpinner(&quot;Vector:&quot;);
add(comp);</pre> 
*/
public class VectorSpinner extends JPanel {
	VectorSpinnerListener listener = null;
	/**
	 * true matches the layout built by initComponents. Only setHorizontal changes it.
	 */
	boolean horizontal = true;

	/**
	 * creates a new comp with label "Vector:" and no listeners
	 */
	public VectorSpinner() {
		this("Vector:");
	}

	/**
	 * creates a new comp with no listeners
	 * @param label the label
	 */
	public VectorSpinner(String label) {
		this(label, null);
	}

	/**
	 * creates a new comp 
	 * @param label the label
	 * @param listener change listener
	 */
	public VectorSpinner(String label, VectorSpinnerListener listener) {
		this(label, listener, 5);
	}

	/**
	 * creates a new comp 
	 * @param label the label
	 * @param listener change listener
	 * @param columns the columns
	 */
	public VectorSpinner(String label, VectorSpinnerListener listener, int columns) {
		// The listener is stored before initComponents. The change listeners are only added after
		// each model is set, so building the panel does not call it.
		this.listener = listener;
		// initComponents creates nameLabel and the spinners, so it must run before the text and
		// columns below are applied.
		initComponents();
		// This replaces the "Vector:" text that initComponents sets.
		nameLabel.setText(label);
		setColumns(columns);
	}

	/**
	 * sets the values of vector to comp
	 * @param vec the vector
	 */
	public void setValues(Vector3f vec) {
		// Each setValue may notify the listener for that axis, so a listener sees x, y and z
		// arrive as three separate calls, not one update.
		jSpinnerX.setValue(vec.x);
		jSpinnerY.setValue(vec.y);
		jSpinnerZ.setValue(vec.z);
	}

	/**
	 * sets the values of vector to comp
	 * @param x value for x
	 * @param y value for y
	 * @param z value for z
	 */
	public void setValues(float x, float y, float z) {
		jSpinnerX.setValue(x);
		jSpinnerY.setValue(y);
		jSpinnerZ.setValue(z);
	}

	/**
	 * gets the values of comp into vector
	 * @param vec the vector
	 */
	public void getValues(Vector3f vec) {
		// Each model holds Float values: the models are built with Float and every setter passes a
		// boxed float. Putting any other Number into a spinner makes these casts throw
		// ClassCastException.
		vec.x = ((Float) jSpinnerX.getValue()).floatValue();
		vec.y = ((Float) jSpinnerY.getValue()).floatValue();
		vec.z = ((Float) jSpinnerZ.getValue()).floatValue();
	}

	/**
	 * gets the x value
	 * @return a float
	 */
	public float getValueX() {
		return ((Float) jSpinnerX.getValue()).floatValue();
	}

	/**
	 * sets the x value
	 * @param x the x
	 */
	public void setValueX(float x) {
		jSpinnerX.setValue(x);
	}

	/**
	 * gets the y value
	 * @return a float
	 */
	public float getValueY() {
		return ((Float) jSpinnerY.getValue()).floatValue();
	}

	/**
	 * sets the y value
	 * @param y the y
	 */
	public void setValueY(float y) {
		jSpinnerY.setValue(y);
	}

	/**
	 * gets the z value
	 * @return a float
	 */
	public float getValueZ() {
		return ((Float) jSpinnerZ.getValue()).floatValue();
	}

	/**
	 * sets the z value
	 * @param z the z
	 */
	public void setValueZ(float z) {
		jSpinnerZ.setValue(z);
	}

	/**
	 * sets the minimal and maximal vaule for the spinners 
	 * @param min the min value
	 * @param max the max value
	 */
	public void setMinMax(float min, float max) {
		// These calls only change the bounds of the three models. Both bounds apply to all three
		// axes alike.
		setMin(min);
		setMax(max);
	}

	/**
	 * sets the minimal vaule for the spinners 
	 * @param min the min value
	 */
	public void setMin(float min) {
		((SpinnerNumberModel) jSpinnerX.getModel()).setMinimum(new Float(min));
		((SpinnerNumberModel) jSpinnerY.getModel()).setMinimum(new Float(min));
		((SpinnerNumberModel) jSpinnerZ.getModel()).setMinimum(new Float(min));
	}

	/**
	 * sets the maximal vaule for the spinners 
	 * @param max the max value
	 */
	public void setMax(float max) {
		((SpinnerNumberModel) jSpinnerX.getModel()).setMaximum(new Float(max));
		((SpinnerNumberModel) jSpinnerY.getModel()).setMaximum(new Float(max));
		((SpinnerNumberModel) jSpinnerZ.getModel()).setMaximum(new Float(max));
	}

	@Override
	public void setEnabled(boolean state) {
		// super.setEnabled does not reach child components, so each spinner and label is switched
		// on its own.
		super.setEnabled(state);
		jSpinnerX.setEnabled(state);
		jSpinnerY.setEnabled(state);
		jSpinnerZ.setEnabled(state);
		nameLabel.setEnabled(state);
		jLabelX.setEnabled(state);
		jLabelY.setEnabled(state);
		jLabelZ.setEnabled(state);
	}

	/**
	 * sets the columns in the spinners
	 * @param cnt columns
	 */
	public void setColumns(int cnt) {
		// Every editor must be a JSpinner.DefaultEditor. An editor of another type set through
		// getSpinnerX, getSpinnerY or getSpinnerZ makes these casts fail.
		setColumnsX(cnt);
		setColumnsY(cnt);
		setColumnsZ(cnt);
	}

	/**
	 * sets the columns in the x spinner
	 * @param cnt columns
	 */
	public void setColumnsX(int cnt) {
		((JSpinner.DefaultEditor) jSpinnerX.getEditor()).getTextField().setColumns(cnt);
	}

	/**
	 * sets the columns in the y spinner
	 * @param cnt columns
	 */
	public void setColumnsY(int cnt) {
		((JSpinner.DefaultEditor) jSpinnerY.getEditor()).getTextField().setColumns(cnt);
	}

	/**
	 * sets the columns in the z spinner
	 * @param cnt columns
	 */
	public void setColumnsZ(int cnt) {
		((JSpinner.DefaultEditor) jSpinnerZ.getEditor()).getTextField().setColumns(cnt);
	}

	/** 
	 * returns the listener for this objects
	 * @return the VectorSpinnerListener
	 */
	public VectorSpinnerListener getListener() {
		return listener;
	}

	/** 
	 * sets the listener for this objects
	 * @param listener the VectorSpinnerListener
	 */
	public void setListener(VectorSpinnerListener listener) {
		// This replaces any current listener. Passing null stops notifications.
		this.listener = listener;
	}

	/** 
	 * sets the label
	 * @param label the label
	 */
	public void setLabel(String label) {
		nameLabel.setText(label);
	}

	/** 
	 * returns the label
	 * @return label text
	 */
	public String getLabel() {
		return nameLabel.getText();
	}

	/** 
	 * returns the label for X
	 * @return the JLabel
	 */
	public JLabel getLabelX() {
		return jLabelX;
	}

	/** 
	 * returns the label for Y
	 * @return the JLabel
	 */
	public JLabel getLabelY() {
		return jLabelY;
	}

	/** 
	 * returns the label for Z
	 * @return the JLabel
	 */
	public JLabel getLabelZ() {
		return jLabelZ;
	}

	/** 
	 * returns the name label
	 * @return the JLabel
	 */
	public JLabel getNameLabel() {
		return nameLabel;
	}

	/** 
	 * returns the jSpinnerX
	 * @return the JSpinner
	 */
	public JSpinner getSpinnerX() {
		return jSpinnerX;
	}

	/** 
	 * returns the jSpinnerY
	 * @return the JSpinner
	 */
	public JSpinner getSpinnerY() {
		return jSpinnerY;
	}

	/** 
	 * returns the jSpinnerZ
	 * @return the JSpinner
	 */
	public JSpinner getSpinnerZ() {
		return jSpinnerZ;
	}

	/** 
	 * returns the label text for X
	 * @return the text
	 */
	public String getLabelXText() {
		return jLabelX.getText();
	}

	/** 
	 * sets the label text for X
	 * @param text the label text for X
	 */
	public void setLabelXText(String text) {
		jLabelX.setText(text);
	}

	/** 
	 * returns the label text for Y
	 * @return the text
	 */
	public String getLabelYText() {
		return jLabelY.getText();
	}

	/** 
	 * sets the label text for Y
	 * @param text the label text for Y
	 */
	public void setLabelYText(String text) {
		jLabelY.setText(text);
	}

	/** 
	 * returns the label text for Z
	 * @return the text
	 */
	public String getLabelZText() {
		return jLabelZ.getText();
	}

	/** 
	 * sets the label text for Z
	 * @param text the label text for Z
	 */
	public void setLabelZText(String text) {
		jLabelZ.setText(text);
	}

	/**
	 * returns if the comp is layouted horizontal
	 * @return false if vertical
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * defines if the comp is layouted horizontal (default), or vertical
	 * @param horizontal the state
	 */
	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		// GridBagLayout.getConstraints returns a copy, so every change must be written back with
		// setConstraints to take effect.
		GridBagLayout layout = (GridBagLayout) getLayout();
		GridBagConstraints constraints = layout.getConstraints(jLabelY);
		// Horizontal puts Y and Z in row 1, beside X, in columns 2 to 5. This matches the layout
		// built by initComponents.
		if (horizontal) {
			// horizontal layout
			constraints.gridx = 2;
			constraints.gridy = 1;
			layout.setConstraints(jLabelY, constraints);
			constraints = layout.getConstraints(jSpinnerY);
			constraints.gridx = 3;
			constraints.gridy = 1;
			layout.setConstraints(jSpinnerY, constraints);

			constraints = layout.getConstraints(jLabelZ);
			constraints.gridx = 4;
			constraints.gridy = 1;
			layout.setConstraints(jLabelZ, constraints);
			constraints = layout.getConstraints(jSpinnerZ);
			constraints.gridx = 5;
			constraints.gridy = 1;
			layout.setConstraints(jSpinnerZ, constraints);
		} else {
			// vertical layout

			constraints.gridx = 0;
			// Vertical stacks Y in row 2 and Z in row 3, reusing the label column 0 and spinner
			// column 1 of X.
			constraints.gridy = 2;
			layout.setConstraints(jLabelY, constraints);
			constraints = layout.getConstraints(jSpinnerY);
			constraints.gridx = 1;
			constraints.gridy = 2;
			layout.setConstraints(jSpinnerY, constraints);

			constraints = layout.getConstraints(jLabelZ);
			constraints.gridx = 0;
			constraints.gridy = 3;
			layout.setConstraints(jLabelZ, constraints);
			constraints = layout.getConstraints(jSpinnerZ);
			constraints.gridx = 1;
			constraints.gridy = 3;
			layout.setConstraints(jSpinnerZ, constraints);

		}
		// Changed constraints do not trigger a new layout by themselves, so the panel is
		// revalidated and repainted.
		revalidate();
		repaint();
	}

	private void initComponents() {
		GridBagConstraints gridBagConstraints;

		jSpinnerY = new JSpinner();
		jSpinnerZ = new JSpinner();
		jSpinnerX = new JSpinner();
		jLabelX = new JLabel();
		jLabelY = new JLabel();
		jLabelZ = new JLabel();
		nameLabel = new JLabel();
		jPanelSpacer = new JPanel();

		setLayout(new GridBagLayout());

		// null minimum and maximum leave the value unbounded until setMin or setMax is called. The
		// arrows step by 0.05.
		jSpinnerY.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(0.05)));
		jSpinnerY.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jSpinnerYStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		add(jSpinnerY, gridBagConstraints);

		jSpinnerZ.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(0.05)));
		jSpinnerZ.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jSpinnerZStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		// Z spans two columns and takes all extra width (weightx 1.0), so the other cells stay
		// packed to the left. These values are kept when setHorizontal moves Z.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		add(jSpinnerZ, gridBagConstraints);

		jSpinnerX.setModel(new SpinnerNumberModel(new Float(0), null, null, new Float(0.05)));
		jSpinnerX.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				jSpinnerXStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		add(jSpinnerX, gridBagConstraints);

		jLabelX.setText("X ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(jLabelX, gridBagConstraints);

		jLabelY.setText("Y");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(jLabelY, gridBagConstraints);

		jLabelZ.setText("Z");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(jLabelZ, gridBagConstraints);

		nameLabel.setText("Vector:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The name label spans the X label and X spinner columns in row 0, above the fields.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(nameLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(jPanelSpacer, gridBagConstraints);

	}

	// Code for dispatching events from components to event handlers.

	private void jSpinnerZStateChanged(ChangeEvent evt) {
		// With no listener, spinner changes are ignored. Only one listener is held, and
		// setListener replaces it.
		if (listener != null)
			listener.stateChangedZ(((Float) jSpinnerZ.getValue()).floatValue());
	}

	private void jSpinnerYStateChanged(ChangeEvent evt) {
		if (listener != null)
			listener.stateChangedY(((Float) jSpinnerY.getValue()).floatValue());
	}

	private void jSpinnerXStateChanged(ChangeEvent evt) {
		if (listener != null)
			listener.stateChangedX(((Float) jSpinnerX.getValue()).floatValue());
	}

	// Variables declaration
	private JLabel jLabelX;
	private JLabel jLabelY;
	private JLabel jLabelZ;
	private JPanel jPanelSpacer;
	private JSpinner jSpinnerX;
	private JSpinner jSpinnerY;
	private JSpinner jSpinnerZ;
	private JLabel nameLabel;

	/**
	 * defines listener method for the comp
	 */
	public interface VectorSpinnerListener {

		/**
		 * x state
		 * @param value the new state
		 */
		public void stateChangedX(float value);

		/**
		 * y state
		 * @param value the new state
		 */
		public void stateChangedY(float value);

		/**
		 * z state
		 * @param value the new state
		 */
		public void stateChangedZ(float value);
	}

	/**
	 * a simple adapter to bind Vector3f to a VectorSpinner
	 */
	public static class VectorSpinnerAdapter implements VectorSpinner.VectorSpinnerListener {

		/**
		 * The vector is held by reference, so spinner edits are written straight into the caller's
		 * object.
		 */
		Vector3f vector;

		/**
		 * creates an adapter for the given vector
		 * @param vector the vector
		 */
		public VectorSpinnerAdapter(Vector3f vector) {
			this.vector = vector;
		}

		/**
		 * @param value
		 */
		public void stateChangedX(float value) {
			vector.x = value;
		}

		/**
		 * @param value
		 */
		public void stateChangedY(float value) {
			vector.y = value;
		}

		/**
		 * @param value
		 */
		public void stateChangedZ(float value) {
			vector.z = value;
		}

	}

	/**
	 * a simple adapter to bind float array to a VectorSpinner
	 */
	public static class VectorSpinnerArrayAdapter implements VectorSpinner.VectorSpinnerListener {

		/**
		 * The array is held by reference and written in place. It must have at least 3 elements,
		 * or an axis change throws ArrayIndexOutOfBoundsException.
		 */
		float[] floats;

		/**
		 * creates an adapter for the given array
		 * @param floats the array
		 */
		public VectorSpinnerArrayAdapter(float[] floats) {
			this.floats = floats;
		}

		/**
		 * @param value
		 */
		public void stateChangedX(float value) {
			floats[0] = value;
		}

		/**
		 * @param value
		 */
		public void stateChangedY(float value) {
			floats[1] = value;
		}

		/**
		 * @param value
		 */
		public void stateChangedZ(float value) {
			floats[2] = value;
		}

	}
}
