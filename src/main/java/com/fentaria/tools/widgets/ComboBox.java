/*
 * Wraps a JComboBox of strings in a panel, with a label on the left and the combo box taking the
 * remaining width. Entries and the selection are read and changed as plain strings through the
 * wrapper methods. One optional ComboBoxListener is told, with no arguments, whenever a new entry
 * becomes selected, and can call getSelectedItem to learn which. addToList and clearList rely on
 * the model being the DefaultComboBoxModel that initComponents or setList installs.
 */
package com.fentaria.tools.widgets;

import java.awt.event.ItemEvent;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComboBox extends JPanel
{
	public interface ComboBoxListener
	{
		public void stateChanged();
	}

	/**
	 * The single optional callback; while it is null, selection changes go unreported.
	 */
	ComboBoxListener listener = null;

	public ComboBox()
	{
		initComponents();
	}

	/**
	 * With no selection, for example on an empty list, this returns the four-letter text "null"
	 * rather than a null reference.
	 */
	public String getSelectedItem()
	{
		Object obj = jComboBox.getModel().getSelectedItem();
		if (obj == null)
			return "null";
		return obj.toString();
	}

	public void setSelectedItem(String val)
	{
		jComboBox.setSelectedItem(val);
	}

	/**
	 * Fills a fresh array on each call, so editing it leaves the model untouched; null entries
	 * become "null", as in getSelectedItem.
	 */
	public String[] getList()
	{
		ComboBoxModel listModel = jComboBox.getModel();
		int size = listModel.getSize();
		String[] list = new String[size];
		for (int i = 0; i < size; i++)
		{
			Object obj = listModel.getElementAt(i);
			if (obj != null)
			{
				list[i] = obj.toString();
			} 
			else
			{
				list[i] = "null";
			}
		}
		return list;
	}

	public void setList(String[] list)
	{
		// Swaps in a whole new model rather than editing the old one; DefaultComboBoxModel selects
		// the first entry of a non-empty array.
		jComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(list));
	}

	public void addToList(String val)
	{
		// The cast holds only while the model is a DefaultComboBoxModel; any other model type set
		// through getComboBox() makes it throw ClassCastException.
		DefaultComboBoxModel<String> listModel = (DefaultComboBoxModel<String>) jComboBox
				.getModel();
		listModel.addElement(val);
	}

	public int getListSize()
	{
		ComboBoxModel listModel = jComboBox.getModel();
		return listModel.getSize();
	}

	public void clearList()
	{
		DefaultComboBoxModel<String> listModel = (DefaultComboBoxModel<String>) jComboBox
				.getModel();
		listModel.removeAllElements();
	}

	public void setLabel(String text)
	{
		jLabel.setText(text);
	}

	public String getLabel()
	{
		return jLabel.getText();
	}

	@Override
	public void setEnabled(boolean val)
	{
		super.setEnabled(val);
		jComboBox.setEnabled(val);
		jLabel.setEnabled(val);
	}

	public ComboBoxListener getListener()
	{
		return listener;
	}

	public void setListener(ComboBoxListener listener)
	{
		this.listener = listener;
	}

	public JComboBox getComboBox()
	{
		return jComboBox;
	}

	public JLabel getJLabel()
	{
		return jLabel;
	}

	private void initComponents()
	{
		jLabel = new JLabel();
		jComboBox = new JComboBox<String>();

		setLayout(new java.awt.GridBagLayout());

		jLabel.setText("Label");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		add(jLabel, gridBagConstraints);

		jComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(
				new String[] { "CoolItem 1", "Item 2", "Item 3", "Item 4" }));
		jComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt)
			{
				jComboBoxItemStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		add(jComboBox, gridBagConstraints);
	}

	private void jComboBoxItemStateChanged(java.awt.event.ItemEvent evt)
	{
		// A selection change raises DESELECTED for the old item and SELECTED for the new one, so
		// reacting only to SELECTED reports each change once.
		if (evt.getStateChange() == ItemEvent.SELECTED
				&& listener != null)
		{
			listener.stateChanged();
		}
	}

	private javax.swing.JComboBox jComboBox;
	private javax.swing.JLabel jLabel;
}
