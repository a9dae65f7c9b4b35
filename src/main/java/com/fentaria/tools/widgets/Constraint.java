/*
 * Lays out one editable record on a white background: two integer spinners labelled P1 and P2 and
 * a float spinner labelled Length sit side by side, with a horizontal separator beneath them. The
 * panel holds no values of its own. Callers read values and attach listeners through the three
 * spinner getters, and setEnabled switches all three at once.
 */
package com.fentaria.tools.widgets;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public class Constraint extends JPanel
{
	public Constraint()
	{
		initComponents();
	}

	public FloatSpinner getFloatSpinnerConLength()
	{
		return floatSpinnerConLength;
	}

	public IntSpinner getIntSpinnerP1()
	{
		return intSpinnerP1;
	}

	public IntSpinner getIntSpinnerP2()
	{
		return intSpinnerP2;
	}

	@Override
	public void setEnabled(boolean val)
	{
		super.setEnabled(val);
		intSpinnerP1.setEnabled(val);
		intSpinnerP2.setEnabled(val);
		floatSpinnerConLength.setEnabled(val);
	}

	private void initComponents()
	{
		intSpinnerP1 = new IntSpinner();
		intSpinnerP2 = new IntSpinner();
		floatSpinnerConLength = new FloatSpinner();
		jSeparatorCon = new JSeparator();

		setBackground(new Color(255, 255, 255));
		setLayout(new GridBagLayout());

		intSpinnerP1.setBackground(new Color(255, 255, 255));
		// Two text columns keep the P1 and P2 fields narrow, while the length spinner keeps
		// FloatSpinner's default of five.
		intSpinnerP1.setColumns(2);
		intSpinnerP1.setLabel("P1 ");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(intSpinnerP1, gridBagConstraints);

		intSpinnerP2.setBackground(new Color(255, 255, 255));
		intSpinnerP2.setColumns(2);
		intSpinnerP2.setLabel("P2 ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(intSpinnerP2, gridBagConstraints);

		floatSpinnerConLength.setBackground(new Color(255, 255, 255));
		floatSpinnerConLength.setLabel("Length");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		add(floatSpinnerConLength, gridBagConstraints);

		// gridy stays RELATIVE, so GridBagLayout puts this three-column separator on the first row
		// free in columns 0 to 2, which is the row below the spinners.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		// weighty 1.0 gives the separator row all spare height, keeping the spinners packed at the
		// top.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(jSeparatorCon, gridBagConstraints);
	}

	private FloatSpinner floatSpinnerConLength;
	private IntSpinner intSpinnerP1;
	private IntSpinner intSpinnerP2;
	private JSeparator jSeparatorCon;
}
