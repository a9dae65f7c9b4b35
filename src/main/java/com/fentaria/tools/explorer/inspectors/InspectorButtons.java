/*
 * Provides a one-row button strip acting on whichever node is selected in the explorer. Refresh
 * re-reads that node's state. Pop Out opens a copy of the node's panel in its own window. An
 * optional custom button runs a caller-supplied Action. The buttons sit left to right in grid
 * columns 0, 1 and 2: Refresh, custom, Pop Out.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.tools.explorer.CosmicExplorer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class InspectorButtons extends javax.swing.JPanel {

    public InspectorButtons() {
        initComponents();
        // The custom button stays hidden until setCustomButton gives it an Action.
        customButton.setVisible(false);
    }

    public void setCustomButton(Action action){
        // setAction takes the button's text and behaviour from the Action. The next two lines then
        // force it visible and enabled.
        customButton.setAction(action);
        customButton.setVisible(true);
        customButton.setEnabled(true);
    }
    
    public void removeCustomButton(){
        // Hides and disables the button but leaves its last Action attached.
        customButton.setVisible(false);
        customButton.setEnabled(false);
    }

    public void enablePopOutAndRefreshButtons() {
        popOutButton.setEnabled(true);
        refreshButton.setEnabled(true);
    }

    public void disablePopOutAndRefreshButtons() {
        popOutButton.setEnabled(false);
        refreshButton.setEnabled(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        refreshButton = new JButton();
        popOutButton = new JButton();
        customButton = new JButton();

        setBackground(new Color(200, 200, 200));
        setMinimumSize(new Dimension(200, 23));
        setPreferredSize(new Dimension(300, 23));
        setLayout(new GridBagLayout());

        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });
        // Refresh and Pop Out both have weightx 1.0 and split the spare width. The custom button
        // in column 1 has no weight, so it keeps its preferred width between them.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(refreshButton, gridBagConstraints);

        popOutButton.setText("Pop Out");
        popOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popOutButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Anchored SOUTHEAST so Pop Out hugs the right edge of its widened cell.
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        add(popOutButton, gridBagConstraints);

        customButton.setText("Custom Button");
        customButton.setEnabled(false);
        customButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                customButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        add(customButton, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void popOutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popOutButtonActionPerformed
        // Works on the explorer's current selection at click time, not on any node stored here.
        CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();
        if (node != null && node.getPanel() != null) {
            JFrame frame = new JFrame("Inspector [Cosmic Engine]");
            frame.setLocationRelativeTo(CosmicExplorer.get());
            frame.setIconImage(node.getIcon().getImage());

            // Adds a copy's panel because a Swing component can have only one parent. Adding the
            // selected node's own panel would remove it from the explorer.
            frame.add(node.getCopy().getPanel());
            frame.pack();
            frame.setVisible(true);
            // Refreshes the originally selected node, not the copy placed in the new frame.
            node.refresh();
        } else {
            Logger.getLogger(getClass().getName()).warning("No node is selected");
        }
    }//GEN-LAST:event_popOutButtonActionPerformed

    private void refreshButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();
        if (node != null) {
            // Delegates to the node, which updates its own inspector panel.
            node.refresh();
        } else {
            Logger.getLogger(getClass().getName()).warning("No node is selected");
        }
    }//GEN-LAST:event_refreshButtonActionPerformed

    /**
     * Does nothing. The custom button's behaviour comes entirely from the Action passed to
     * setCustomButton.
     */
    private void customButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_customButtonActionPerformed
    }//GEN-LAST:event_customButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton customButton;
    private JButton popOutButton;
    private JButton refreshButton;
    // End of variables declaration//GEN-END:variables

    JButton getCustomButton() {
        // Package-private, so only classes in this package can reach the custom button directly.
        return customButton;
    }
}
