/*
 * Has the same shape as FloatSpinner but for whole numbers: a JSpinner of Integer values with its
 * label to the right and the value exposed as an int. An optional IntSpinnerListener is told of
 * each value change with no arguments. The default model starts at 0 with step 1 and stays
 * unbounded until setMin or setMax.
 */
package com.fentaria.tools.widgets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntSpinner extends JPanel
{
	public interface IntSpinnerListener
	{
		public void stateChanged();
	}

	IntSpinnerListener listener = null;

	public IntSpinner()
	{
		this("Int");
	}

	public IntSpinner(final String name)
	{
		this(name, null);
	}

	public IntSpinner(final String name, final IntSpinnerListener listener)
	{
		this(name, listener, 5);
	}

	/**
	 * The shorter constructors pass "Int", null and 5 to this one. The listener is stored before
	 * initComponents, and the name then overwrites the label set there.
	 */
	public IntSpinner(final String name, final IntSpinnerListener listener,
			final int cols)
	{
		this.listener = listener;
		initComponents();
		intLabel.setText(name);

		setColumns(cols);
	}

	/**
	 * Final, so a subclass cannot override a method the constructor calls; the cast holds for the
	 * NumberEditor that a SpinnerNumberModel gets.
	 */
	public final void setColumns(final int num)
	{
		((JSpinner.DefaultEditor) intSpinner.getEditor()).getTextField()
				.setColumns(num);
	}

	public int getColumns()
	{
		return ((JSpinner.DefaultEditor) intSpinner.getEditor()).getTextField()
				.getColumns();
	}

	/**
	 * Sets the minimum before the maximum; neither call moves the current value into the range.
	 */
	public void setMinMax(final int min, final int max)
	{
		setMin(min);
		setMax(max);
	}

	public void setMin(final int min)
	{	
		((SpinnerNumberModel) intSpinner.getModel()).setMinimum(Integer
				.valueOf(min));
	}

	public void setMax(final int max)
	{
		((SpinnerNumberModel) intSpinner.getModel()).setMaximum(Integer
				.valueOf(max));
	}

	@Override
	public void setEnabled(final boolean val)
	{
		super.setEnabled(val);
		intSpinner.setEnabled(val);
		intLabel.setEnabled(val);
	}

	public void setValue(final int val)
	{
		intSpinner.setValue(val);
	}

	/**
	 * The cast matches the Integer values that the default model and setValue's autoboxing keep.
	 */
	public int getValue()
	{
		return ((Integer) intSpinner.getValue()).intValue();
	}

	public void setLabel(final String text)
	{
		intLabel.setText(text);
	}

	public String getLabel()
	{
		return intLabel.getText();
	}

	public JLabel getIntLabel()
	{
		return intLabel;
	}

	public JSpinner getSpinner()
	{
		return intSpinner;
	}

	public IntSpinnerListener getListener()
	{
		return listener;
	}

	public void setListener(IntSpinnerListener listener)
	{
		this.listener = listener;
	}

	private void initComponents()
	{// GEN-BEGIN:initComponents
		intLabel = new javax.swing.JLabel();
		intSpinner = new javax.swing.JSpinner();

		setLayout(new java.awt.GridBagLayout());

		intLabel.setText("Int");
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		// In column 1 with weightx 1.0, the label sits right of the spinner and takes the spare
		// width; its 5-pixel left inset keeps it off the field.
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
		add(intLabel, gridBagConstraints1);

		intSpinner.setModel(new javax.swing.SpinnerNumberModel());
		intSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				intSpinnerStateChanged(evt);
			}
		});
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
		add(intSpinner, gridBagConstraints1);

	}// GEN-END:initComponents

	/**
	 * Forwards every spinner change, but only while a listener is set.
	 */
	private void intSpinnerStateChanged(javax.swing.event.ChangeEvent evt)
	{
		if (listener != null)
			listener.stateChanged();
	}

	private javax.swing.JLabel intLabel;
	private javax.swing.JSpinner intSpinner;
}
