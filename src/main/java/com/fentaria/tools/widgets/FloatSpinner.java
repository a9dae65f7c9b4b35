/*
 * Pairs a JSpinner of Float values with a text label to its right, and exposes the value as a
 * primitive float. The model starts at 0 with a step of 0.1 and no bounds; setMin, setMax and
 * setMinMax add bounds later. Every change of the spinner's value goes to one optional
 * FloatSpinnerListener, which gets no arguments and reads getValue itself.
 */
package com.fentaria.tools.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FloatSpinner extends JPanel
{
    public interface FloatSpinnerListener
    {
        public void stateChanged();
    }
    FloatSpinnerListener listener = null;

    public FloatSpinner()
    {
        this("Float");
    }

    public FloatSpinner(final String name)
    {
        this(name, null);
    }

    public FloatSpinner(final String name, final FloatSpinnerListener listener)
    {
        this(name, listener, 5);
    }

    /**
     * The shorter constructors end here with "Float", no listener and five columns. The listener
     * is stored before initComponents, and the name then overwrites the label text set there.
     */
    public FloatSpinner(final String name, final FloatSpinnerListener listener, final int cols)
    {
        this.listener = listener;
        initComponents();
        floatLabel.setText(name);

        setColumns(cols);
    }

    /**
     * Final, so a subclass cannot override a method the constructor calls. The cast holds for the
     * NumberEditor that JSpinner creates for a SpinnerNumberModel, since that editor extends
     * DefaultEditor.
     */
    public final void setColumns(final int num)
    {
        ((JSpinner.DefaultEditor)floatSpinner.getEditor()).getTextField().setColumns(num);
    }

    public int getColumns()
    {
        return ((JSpinner.DefaultEditor)floatSpinner.getEditor()).getTextField().getColumns();
    }

    public void setMinMax(final float min, final float max)
    {
        setMin(min);
        setMax(max);
    }
    /**
     * Boxed as Float so the bound compares against the model's Float values; the current value is
     * not moved into the new range.
     */
    public void setMin(final float min)
    {
        ((SpinnerNumberModel)floatSpinner.getModel()).setMinimum(Float.valueOf(min));
    }
    public void setMax(final float max)
    {
        ((SpinnerNumberModel)floatSpinner.getModel()).setMaximum(Float.valueOf(max));
    }
    
    @Override
    public void setEnabled(final boolean val)
    {
        super.setEnabled(val);
        floatSpinner.setEnabled(val);
        floatLabel.setEnabled(val);
    }

    /**
     * Autoboxes to Float, which keeps the model's value type and so keeps the cast in getValue
     * valid.
     */
    public void setValue(final float val)
    {
        floatSpinner.setValue(val);
    }

    public float getValue()
    {
        return ((Float)floatSpinner.getValue()).floatValue();
    }

    public void setLabel(final String text)
    {
        floatLabel.setText(text);
    }

    public String getLabel()
    {
        return floatLabel.getText();
    }

    public JLabel getFloatLabel()
    {
        return floatLabel;
    }

    public JSpinner getSpinner()
    {
        return floatSpinner;
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        floatLabel = new JLabel();
        floatSpinner = new JSpinner();

        setLayout(new GridBagLayout());

        floatLabel.setText("Float ");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
        add(floatLabel, gridBagConstraints1);

        // The start value is a Float, so every value stepped from it is a Float too; there is no
        // minimum or maximum, and the step is 0.1f.
        floatSpinner.setModel(new SpinnerNumberModel(Float.valueOf(0), null, null, Float.valueOf((float)0.1)));
        floatSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                floatSpinnerStateChanged(evt);
            }
        }
        );
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        add(floatSpinner, gridBagConstraints1);

    }//GEN-END:initComponents

    /**
     * Runs for each value change, whether typed, stepped or made through setValue.
     */
    private void floatSpinnerStateChanged(ChangeEvent evt)
    {
        if(listener != null) listener.stateChanged();
    }

    public FloatSpinnerListener getListener()
    {
        return listener;
    }

    public void setListener(FloatSpinnerListener listener)
    {
        this.listener = listener;
    }

    private JLabel floatLabel;
    private JSpinner floatSpinner;
}
