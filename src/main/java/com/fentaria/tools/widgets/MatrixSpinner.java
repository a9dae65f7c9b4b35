/*
 * Edits a Matrix as four VectorSpinner columns placed side by side, holding its local X, Y and Z
 * axes and its translation. setValue copies a Matrix into the columns and getValue copies the
 * columns back, both through one static scratch vector. Each column has its own ColumnListener,
 * which on any edit reads the whole column and calls the matching MatrixSpinnerListener method
 * with its three values. MatrixSpinnerAdapter is a ready-made listener that writes those values
 * into a given Matrix at once.
 */
package com.fentaria.tools.widgets;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class MatrixSpinner extends JPanel
{
	public interface MatrixSpinnerListener
	{
		public void stateChangedX(float x, float y, float z);

		public void stateChangedY(float x, float y, float z);

		public void stateChangedZ(float x, float y, float z);

		public void stateChangedT(float x, float y, float z);
	}

	/**
	 * Each callback overwrites one axis or the translation of the wrapped matrix, so edits reach
	 * it as they happen without a call to getValue.
	 */
	public static class MatrixSpinnerAdapter implements MatrixSpinnerListener
	{
		Matrix matrix;

		public MatrixSpinnerAdapter(Matrix mat)
		{
			this.matrix = mat;
		}

		public void stateChangedX(float x, float y, float z)
		{
			matrix.setLocalX(x, y, z);
		}

		public void stateChangedY(float x, float y, float z)
		{
			matrix.setLocalY(x, y, z);
		}

		public void stateChangedZ(float x, float y, float z)
		{
			matrix.setLocalZ(x, y, z);
		}

		public void stateChangedT(float x, float y, float z)
		{
			matrix.setTranslation(x, y, z);
		}

	}

	/**
	 * Passes every edit of one column on to the listener, with all three values of that column.
	 */
	class ColumnListener implements VectorSpinner.VectorSpinnerListener
	{
		/**
		 * A per-listener buffer that is refilled on every edit, so the columns never share it.
		 */
		final Vector3f values = new Vector3f();
		final VectorSpinner column;

		ColumnListener(final VectorSpinner column)
		{
			this.column = column;
		}

		public void stateChangedX(float value)
		{
			columnChanged();
		}

		public void stateChangedY(float value)
		{
			columnChanged();
		}

		public void stateChangedZ(float value)
		{
			columnChanged();
		}

		/**
		 * The listener is checked first, so nothing is read while none is set. The column is
		 * matched by identity; anything that is not X, Y or Z falls through to the translation
		 * call, which covers vectorSpinnerT, the only other column given a ColumnListener.
		 */
		void columnChanged()
		{
			if (listener == null)
				return;
			column.getValues(values);
			if (column == vectorSpinnerX)
				listener.stateChangedX(values.x, values.y, values.z);
			else if (column == vectorSpinnerY)
				listener.stateChangedY(values.x, values.y, values.z);
			else if (column == vectorSpinnerZ)
				listener.stateChangedZ(values.x, values.y, values.z);
			else
				listener.stateChangedT(values.x, values.y, values.z);
		}
	}

	MatrixSpinnerListener listener = null;

	/**
	 * One vector shared by every MatrixSpinner. setValue and getValue each fill it and hand it on
	 * before the next step overwrites it, so it carries nothing between calls.
	 */
	static final Vector3f scratch = new Vector3f();

	public MatrixSpinner()
	{
		this("Matrix:", null);
	}

	public MatrixSpinner(final String name)
	{
		this(name, null);
	}

	public MatrixSpinner(final String name,
			final MatrixSpinnerListener listener)
	{
		this(name, listener, 5);
	}

	public MatrixSpinner(final String name,
			final MatrixSpinnerListener listener, final int cols)
	{
		this.listener = listener;
		// initComponents creates the columns, so labels and listeners can be attached only after
		// it; the name then replaces the "Matrix:" label set there.
		initComponents();
		vectorSpinnerX.setLabel(name);
		vectorSpinnerX.setListener(new ColumnListener(vectorSpinnerX));
		vectorSpinnerY.setListener(new ColumnListener(vectorSpinnerY));
		vectorSpinnerZ.setListener(new ColumnListener(vectorSpinnerZ));
		vectorSpinnerT.setListener(new ColumnListener(vectorSpinnerT));

		setColumns(cols);
	}

	/**
	 * Each part is read from matIn into scratch and pushed to its column before scratch is reused
	 * for the next part.
	 */
	public void setValue(final Matrix matIn)
	{
		// --- X ---
		matIn.getLocalX(scratch);
		vectorSpinnerX.setValues(scratch);
		// --- Y ---
		matIn.getLocalY(scratch);
		vectorSpinnerY.setValues(scratch);
		// --- Z ---
		matIn.getLocalZ(scratch);
		vectorSpinnerZ.setValues(scratch);

		// --- Translation ---
		matIn.getTranslation(scratch);
		vectorSpinnerT.setValues(scratch);
	}

	/**
	 * Writes into the caller's matrix instead of returning a new one, so matOut must not be null.
	 */
	public void getValue(final Matrix matOut)
	{
		// --- X ---
		vectorSpinnerX.getValues(scratch);
		matOut.setLocalX(scratch);
		// --- Y ---
		vectorSpinnerY.getValues(scratch);
		matOut.setLocalY(scratch);
		// --- Z ---
		vectorSpinnerZ.getValues(scratch);
		matOut.setLocalZ(scratch);

		// --- Translation ---
		vectorSpinnerT.getValues(scratch);
		matOut.setTranslation(scratch);
	}

	@Override
	public void setEnabled(final boolean val)
	{
		super.setEnabled(val);
		vectorSpinnerX.setEnabled(val);
		vectorSpinnerY.setEnabled(val);
		vectorSpinnerZ.setEnabled(val);
		vectorSpinnerT.setEnabled(val);
	}

	public void setLabelX(final String text)
	{
		vectorSpinnerX.setLabel(text);
	}

	public void setLabelY(final String text)
	{
		vectorSpinnerY.setLabel(text);
	}

	public void setLabelZ(final String text)
	{
		vectorSpinnerZ.setLabel(text);
	}

	public void setLabelTranslation(final String text)
	{
		vectorSpinnerT.setLabel(text);
	}

	public String getLabelX()
	{
		return vectorSpinnerX.getLabel();
	}

	public String getLabelY()
	{
		return vectorSpinnerY.getLabel();
	}

	public String getLabelZ()
	{
		return vectorSpinnerZ.getLabel();
	}

	public String getLabelTranslation(final String text)
	{
		return vectorSpinnerT.getLabel();
	}

	/**
	 * Applies one text width to all four columns; the setters below change a single column.
	 */
	public void setColumns(final int cols)
	{
		vectorSpinnerX.setColumns(cols);
		vectorSpinnerY.setColumns(cols);
		vectorSpinnerZ.setColumns(cols);
		vectorSpinnerT.setColumns(cols);
	}

	public void setColumnsX(final int cols)
	{
		vectorSpinnerX.setColumns(cols);
	}

	public void setColumnsY(final int cols)
	{
		vectorSpinnerY.setColumns(cols);
	}

	public void setColumnsZ(final int cols)
	{
		vectorSpinnerZ.setColumns(cols);
	}

	public void setColumnsT(final int cols)
	{
		vectorSpinnerT.setColumns(cols);
	}

	public MatrixSpinnerListener getListener()
	{
		return listener;
	}

	public void setListener(MatrixSpinnerListener listener)
	{
		this.listener = listener;
	}

	private void initComponents()
	{
		vectorSpinnerX = new VectorSpinner();
		vectorSpinnerY = new VectorSpinner();
		vectorSpinnerZ = new VectorSpinner();
		vectorSpinnerT = new VectorSpinner();
		jPanelMatSpacer = new JPanel();

		setLayout(new GridBagLayout());

		vectorSpinnerX.setHorizontal(false);
		vectorSpinnerX.setLabel("Matrix:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(vectorSpinnerX, gridBagConstraints);

		vectorSpinnerY.setHorizontal(false);
		vectorSpinnerY.setLabel(" ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(vectorSpinnerY, gridBagConstraints);

		vectorSpinnerZ.setHorizontal(false);
		vectorSpinnerZ.setLabel(" ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(vectorSpinnerZ, gridBagConstraints);

		vectorSpinnerT.setHorizontal(false);
		vectorSpinnerT.setLabel("      Translation");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(vectorSpinnerT, gridBagConstraints);

		// With both weights at 1.0, the spacer absorbs all spare room and keeps the four columns
		// packed at the top left.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jPanelMatSpacer, gridBagConstraints);
	}

	private VectorSpinner vectorSpinnerX;
	private VectorSpinner vectorSpinnerY;
	private VectorSpinner vectorSpinnerZ;
	private VectorSpinner vectorSpinnerT;

	private javax.swing.JPanel jPanelMatSpacer;
}
