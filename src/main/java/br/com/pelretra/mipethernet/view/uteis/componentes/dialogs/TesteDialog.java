/*
 * Swing test dialog that shows camera video. A modal, undecorated 480 by 360 JDialog has an OK
 * button bar at the bottom and a content panel whose GridBagLayout gives an AWT Panel the
 * stretching cell. mostrarDialog queues exibeVideo, which asks a lazily created CameraController
 * to draw into that Panel. The panels are repainted when that call returns 10. mostrarDialog then
 * blocks in setVisible until the window is disposed.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs;

import br.com.pelretra.mipethernet.controller.cadastros.CameraController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TesteDialog extends JDialog {

    private CameraController cameraController;
    private Panel panelVideo;
    private JPanel contentPanel;
    
    /**
     * Create the dialog.
     */
    public TesteDialog() {
        
        setModal(true);
        setSize(new Dimension(480, 360));
        setUndecorated(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        JPanel mainPanel = new JPanel();
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new BorderLayout(0, 0));
        {
            JPanel bottomPanel = createPanel();
            mainPanel.add(bottomPanel, BorderLayout.SOUTH);
            // The cast holds because createPanel returns a JPanel with its default FlowLayout.
            FlowLayout flowLayout = (FlowLayout) bottomPanel.getLayout();
            flowLayout.setHgap(10);
            flowLayout.setAlignment(FlowLayout.RIGHT);
            {
                JButton confirmButton = new JButton();
                confirmButton.setText("OK");
                confirmButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    }
                });
                confirmButton.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        }
                    }
                });
                bottomPanel.add(confirmButton);
            }
            {
                contentPanel = createPanel();
                mainPanel.add(contentPanel, BorderLayout.CENTER);
                {
                    // This heavyweight AWT Panel, not a JPanel, is the drawing target passed to
                    // CameraController.
                    panelVideo = new Panel();

                    GridBagLayout gbl_contentPanel = new GridBagLayout();
                    // The layout has five columns and four rows. The first column and first row
                    // are 10-pixel margins. Column 2 and row 2 carry weight 1, so they take all
                    // extra space. The trailing entries have weight Double.MIN_VALUE.
                    gbl_contentPanel.columnWidths = new int[]{10, 0, 0, 0, 0};
                    gbl_contentPanel.rowHeights = new int[]{10, 0, 0, 0};
                    gbl_contentPanel.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
                    gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
                    contentPanel.setLayout(gbl_contentPanel);
                    // panelVideo fills the weighted cell.
                    GridBagConstraints gbc_panelVideo = new GridBagConstraints();
                    gbc_panelVideo.fill = GridBagConstraints.BOTH;
                    gbc_panelVideo.gridx = 2;
                    gbc_panelVideo.gridy = 2;
                    contentPanel.add(panelVideo, gbc_panelVideo);
                }
            }
        }
    }
    
    /**
     * Used by both the bottom panel and the content panel, so both get the same background and
     * foreground colours.
     */
    public JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.decode("#f8f8f8"));
        panel.setForeground(Color.decode("#344b57"));
        return panel;
    }
    
    public void mostrarDialog() {
        // The dialog is modal, so setVisible blocks until it is disposed; exibeVideo is queued on
        // the event thread and runs while the dialog is showing.
        SwingUtilities.invokeLater(this::exibeVideo);
        setVisible(true);
    }
    
    public void acaoBtnCancelar(){
        // Disposing the modal dialog returns the setVisible call that mostrarDialog is blocked in.
        // DISPOSE_ON_CLOSE does the same when the window is closed.
        dispose();
    }
    
    private CameraController getController(){
        // The controller is created on first use and then reused, so repeated calls share one
        // controller.
        if(cameraController == null){
            cameraController = new CameraController();
        }
        return cameraController;
    }
    
    private void exibeVideo() {
        // This runs on the event thread. The panels are repainted only when iniciarExibicaoVideo
        // returns 10; any other result leaves them as they are.
        if (getController().iniciarExibicaoVideo(2, panelVideo) == 10){
            panelVideo.repaint();
            contentPanel.repaint();
        }
    }


}
