/*
 * Panel that stacks two MatrixSpinner editors, one for a transform's local matrix and one for its
 * world matrix. initComponents creates both spinners before anything else touches them. Only then
 * can setDirtyMatrixListeners attach a DirtyMatrixSpinnerAdapter to each spinner. Each adapter
 * writes edited values into the matching matrix of a Transform and sets that transform's dirty
 * flag. Values are pushed into the spinners and read back out with the set and get methods, which
 * take Matrix arguments.
 */
package com.fentaria.tools.widgets;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.Transform;

public class TransformSpinner extends javax.swing.JPanel {

	/**
	 * Routes each MatrixSpinner callback to the matching Matrix setter: X, Y and Z go to
	 * setLocalX, setLocalY and setLocalZ, and T goes to setTranslation. The transform's dirty flag
	 * is set after every write.
	 */
	public static class DirtyMatrixSpinnerAdapter implements
			MatrixSpinner.MatrixSpinnerListener {

		/**
		 * Matrix written by the callbacks; it need not belong to the transform, though
		 * setDirtyMatrixListeners passes the transform's own matrices.
		 */
		Matrix matrix;
		Transform transform;

		public DirtyMatrixSpinnerAdapter(Matrix matrix, Transform transform) {
			this.matrix = matrix;
			this.transform = transform;
		}

		public void stateChangedX(float x, float y, float z) {
			matrix.setLocalX(x, y, z);
			transform.dirty = true;
		}

		public void stateChangedY(float x, float y, float z) {
			matrix.setLocalY(x, y, z);
			transform.dirty = true;
		}

		public void stateChangedZ(float x, float y, float z) {
			matrix.setLocalZ(x, y, z);
			transform.dirty = true;
		}

		public void stateChangedT(float x, float y, float z) {
			matrix.setTranslation(x, y, z);
			transform.dirty = true;
		}

	}

	/** Creates new form TransformSpinner */
	public TransformSpinner() {
		initComponents();
	}

	/** Creates new form TransformSpinner */
	public TransformSpinner(Transform transform) {
		// this() must run first so the spinners exist before listeners are attached. The spinners
		// are not loaded from the transform here; callers use setLocalMatrixValue and
		// setWorldMatrixValue for that.
		this();
		setDirtyMatrixListeners(transform);
	}

	public void setLocalMatrixValue(Matrix matIn) {
		if (matrixSpinnerLocal != null) {
			matrixSpinnerLocal.setValue(matIn);
		}
	}

	/**
	 * Copies the local spinner's values into matOut rather than returning a new Matrix.
	 */
	public void getLocalMatrixValue(Matrix matOut) {
		if (matrixSpinnerLocal != null) {
			matrixSpinnerLocal.getValue(matOut);
		}
	}

	public void setWorldMatrixValue(Matrix matIn) {
		if (matrixSpinnerWorld != null) {
			matrixSpinnerWorld.setValue(matIn);
		}
	}

	public void getWorldMatrixValue(Matrix matOut) {
		if (matrixSpinnerWorld != null) {
			matrixSpinnerWorld.getValue(matOut);
		}
	}

	/**
	 * Both adapters set the dirty flag on the same transform, so an edit in either panel marks it.
	 */
	public void setDirtyMatrixListeners(Transform transform) {
		setLocalDirtyMatrixListener(transform.getLocalMatrix(), transform);
		setWorldDirtyMatrixListener(transform.getWorldMatrix(), transform);
	}

	public void setLocalDirtyMatrixListener(Matrix matrix, Transform transform) {
		if (matrixSpinnerLocal != null) {
			matrixSpinnerLocal.setListener(new DirtyMatrixSpinnerAdapter(matrix,
					transform));
		}
	}

	public void setWorldDirtyMatrixListener(Matrix matrix, Transform transform) {
		if (matrixSpinnerWorld != null) {
			matrixSpinnerWorld.setListener(new DirtyMatrixSpinnerAdapter(
					matrix, transform));
		}
	}

	public MatrixSpinner getMatrixSpinnerLocal() {
		return matrixSpinnerLocal;
	}

	public MatrixSpinner getMatrixSpinnerWorld() {
		return matrixSpinnerWorld;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {

		matrixSpinnerLocal = new com.fentaria.tools.widgets.MatrixSpinner();
		matrixSpinnerWorld = new com.fentaria.tools.widgets.MatrixSpinner();
		jPanelTSpacer = new javax.swing.JPanel();

		setBorder(javax.swing.BorderFactory.createEtchedBorder());
		setLayout(new java.awt.GridBagLayout());

		matrixSpinnerLocal.setBorder(javax.swing.BorderFactory
				.createEtchedBorder());
		matrixSpinnerLocal.setLabelX("Local matrix:");
		// Local spinner in row 0, with the world spinner in row 1 below it.
		add(matrixSpinnerLocal, new java.awt.GridBagConstraints());

		matrixSpinnerWorld.setBorder(javax.swing.BorderFactory
				.createEtchedBorder());
		matrixSpinnerWorld.setLabelX("World matrix:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 1;
		add(matrixSpinnerWorld, gridBagConstraints);

		javax.swing.GroupLayout jPanelTSpacerLayout = new javax.swing.GroupLayout(
				jPanelTSpacer);
		jPanelTSpacer.setLayout(jPanelTSpacerLayout);
		jPanelTSpacerLayout.setHorizontalGroup(jPanelTSpacerLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 0, Short.MAX_VALUE));
		jPanelTSpacerLayout.setVerticalGroup(jPanelTSpacerLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 0, Short.MAX_VALUE));

		// The empty spacer at column 5, row 5 has both weights at 1.0, so it takes all extra width
		// and height and keeps the two spinners packed at the top left.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jPanelTSpacer, gridBagConstraints);

	}

	// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel jPanelTSpacer;
	private com.fentaria.tools.widgets.MatrixSpinner matrixSpinnerLocal;
	private com.fentaria.tools.widgets.MatrixSpinner matrixSpinnerWorld;

	// End of variables declaration//GEN-END:variables
}
