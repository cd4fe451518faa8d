/*
 * Modal Swing dialog that shows live camera video through a shared CameraController, in one of
 * three modes picked at construction: choosing and previewing a channel, testing a known camera,
 * or choosing a camera from a list and capturing a photo. montaFrame builds the layout for the
 * mode, and the combo and button handlers route through conectaCamera and ativaVideo, which start
 * or stop the stream and keep the buttons in step with isExibindoVideo. In photo mode the capture
 * button saves a still to the path the controller supplies, reads it back and shows it in an
 * ImagePanel. Closing by button or window always stops the video, disconnects and disposes.
 * Callers can then read the image, its path and whether a photo was taken.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CameraController;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class ComponenteJFrameCamera extends JDialog {

    /**
     * Camera whose video is shown; in photo mode it stays null until executaLogin succeeds and is
     * reset to null by executaLogout.
     */
    private CameraEntity camera;
    /**
     * Only used in photo mode; combo index i (i >= 1) maps to cameras.get(i - 1) because index 0
     * holds the "select" entry.
     */
    private List<CameraEntity> cameras;
    private CameraController cameraController;
    private Panel panelVideo;
    private JPanel jPanelStream;
    private JPanel jPanelImagem;
    private JPanel jPanelVideo;
    private JPanel jPanelCanais;
    private JComboBox cBoxCanais;
    private JLabel lblCanais;

    public static enum TipoComponente {
        CADASTRO_CAMERA, TESTE_CAMERA, FOTO_CAMERA
    };
    /**
     * Shared toggle state: ativaVideo flips it and the photo button refuses to capture while it is
     * false.
     */
    private boolean isExibindoVideo = false;
    /**
     * Last value returned by the controller; only a start result of 10 marks the video as running.
     */
    private int retornoStream = -1;
    private int qtdCanais = 0;
    private JButton btnCanais;
    /**
     * Mode chosen by the constructor; montaFrame and criaPaneCanais both branch on it, so it must
     * be set before montaFrame runs.
     */
    private TipoComponente tipoComponenete = TipoComponente.CADASTRO_CAMERA;
    private JButton btnFechar;
    private boolean isFotoTirada;
    /**
     * Path from the controller where captured photos are written and read back; set only in photo
     * mode.
     */
    private String nomeFoto;
    private boolean isCameraConectada = false;
    private JButton btnFoto;
    private ImagePanel pictureShowWindow;
    private BufferedImage bufferedImage;
    /**
     * Static so the fonts are loaded once and shared by every dialog instance.
     */
    private static Font fonteTextos;
    private static Font fonteBotoes;
    private static final String FONTE_300 = "/fonts/MuseoSans_300.otf";
    private static final String FONTE_500 = "/fonts/MuseoSans_500.otf";

    /**
     * Defaults to the channel-selection mode for a single camera.
     */
    public ComponenteJFrameCamera(CameraEntity camera) {
        this(TipoComponente.CADASTRO_CAMERA, camera);
    }

    /**
     * Camera-list constructor, needed by photo mode, which builds its combo from this list.
     */
    public ComponenteJFrameCamera(TipoComponente tipoComponente, List<CameraEntity> cameras) {
        this.cameras = cameras;
        tipoComponenete = tipoComponente;
        montaFrame();
    }

    public ComponenteJFrameCamera(TipoComponente tipoComponente, CameraEntity camera) {
        this.camera = camera;
        tipoComponenete = tipoComponente;
        montaFrame();
    }

    /**
     * Builds the whole dialog; the fields it reads (mode, camera or cameras) must already be set,
     * which both constructors do before calling it.
     */
    private void montaFrame() {
        setTitle(StringsSistema.getString("PELRETRA_NOME_SOFTWARE"));
        try {
            setIconImage(ImageIO.read(getClass().getResource(ComponentesFactory.ImagemIcone.IMAGEM_SOFTWARE.getCaminho())));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Application-modal, so a call to setVisible(true) blocks the caller until the dialog is
        // disposed.
        setModal(true);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        pack();

        // GridBag container holding the video panel in cell (0,0) and, in photo mode, the image
        // panel in cell (1,0).
        jPanelStream = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        jPanelStream.setLayout(gridBagLayout);
        jPanelStream.setBackground(Color.decode("#FFFFFF"));

        switch (tipoComponenete) {
            case CADASTRO_CAMERA:
                setSize(640, 480);
                criaPaneCanais();
                add(jPanelCanais, BorderLayout.NORTH);
                criaPaneVideo();
                add(jPanelStream, BorderLayout.CENTER);
                break;
            case FOTO_CAMERA:
                setSize(680, 480);
                setPreferredSize(new Dimension(680, 480));
                setMaximumSize(new Dimension(680, 480));
                criaPaneCanais();
                add(jPanelCanais, BorderLayout.NORTH);
                criaPaneVideo();
                criaPaneImagem();
                add(jPanelStream, BorderLayout.CENTER);
                // Photo path is fetched once per dialog, so every capture overwrites the same
                // file.
                nomeFoto = getController().getCaminhoImagem();
                break;
            case TESTE_CAMERA:
                setSize(490, 410);
                criaPaneVideo();
                add(jPanelStream, BorderLayout.CENTER);
                // Test mode starts the stream immediately on the given camera; both flags are
                // false because this mode has no channel combo, channel button or photo button to
                // update.
                ativaVideo(false, false);
                break;
        }

        btnFechar = criarBotao(StringsSistema.getString("PELRETRA_BOTAO_FECHAR"));
        btnFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                acaoBtnFechar();
            }
        });
        JPanel panelBtnFechar = new JPanel();
        panelBtnFechar.add(btnFechar);
        panelBtnFechar.setBackground(Color.decode("#FFFFFF"));
        add(panelBtnFechar, BorderLayout.SOUTH);
        // Final pack sizes the window from the preferred sizes of everything added above.
        pack();
        setResizable(false);
        setAlwaysOnTop(true);
        // Default close is disabled so the window listener below can run the same close steps as
        // the button.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(null);
        setBackground(Color.decode("#FFFFFF"));
        /**
         * Fechar pela janela tem o mesmo efeito do botão fechar.
         */
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                acaoBtnFechar();
            }
        });
    }

    /**
     * With the dialog modal, calling this with true returns only after the dialog is closed.
     */
    public void exibeFrame(boolean isVisivel) {
        setVisible(isVisivel);
    }

    /**
     * Função para montar a borda do painel.
     */
    public static void setBorda(JComponent object, String title, int width) {
        Border innerBorder = BorderFactory.createTitledBorder(title);
        Border outerBorder = BorderFactory.createEmptyBorder(width, width, width, width);
        object.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
    }

    /**
     * Builds the top bar with the combo and the show/stop button; only the two modes with a
     * selector call it, so btnCanais and cBoxCanais stay null in test mode.
     */
    private void criaPaneCanais() {
        jPanelCanais = new JPanel();
        jPanelCanais.setBackground(Color.decode("#FFFFFF"));
        lblCanais = new JLabel(StringsSistema.getString("PELRETRA_CANAIS") + " :");
        lblCanais.setFont(getFonteTexto());
        cBoxCanais = new JComboBox();
        jPanelCanais.setLayout(new FlowLayout());
        jPanelCanais.add(lblCanais);
        switch (tipoComponenete) {
            case CADASTRO_CAMERA:
                // Combo is filled from the channel count the controller reports; the button
                // toggles video for the selected channel.
                qtdCanais = getController().buscarCanais();
                List<String> listaCanais = getController().gerarListaCanais(qtdCanais);
                cBoxCanais.setModel(new DefaultComboBoxModel(listaCanais.toArray()));
                btnCanais = criarBotao(StringsSistema.getString("PELRETRA_CAMERA_EXIBIR_VIDEO"));
                btnCanais.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        ativaVideo(true, false);
                    }
                });
                break;
            case FOTO_CAMERA:
                // Combo gets a "select" entry followed by one entry per camera name, and the
                // button goes through conectaCamera, which logs in before showing video.
                List<String> listaCameras = gerarListaCameras();
                cBoxCanais.setModel(new DefaultComboBoxModel(listaCameras.toArray()));
                btnCanais = criarBotao(StringsSistema.getString("PELRETRA_CAMERA_EXIBIR_VIDEO"));
                btnCanais.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        conectaCamera();
                    }
                });
                break;
        }
        jPanelCanais.add(cBoxCanais);
        jPanelCanais.add(btnCanais);
    }

    /**
     * The video surface is an AWT Panel handed to the controller, which renders the stream into
     * it; 350x240 in photo mode to leave room for the image column, 480x360 otherwise.
     */
    private void criaPaneVideo() {
        panelVideo = new Panel();
        if (tipoComponenete == TipoComponente.FOTO_CAMERA) {
            panelVideo.setSize(350, 240);
            panelVideo.setPreferredSize(new Dimension(350, 240));
            panelVideo.setMaximumSize(new Dimension(350, 240));
            panelVideo.setBackground(Color.GRAY);
        } else {
            panelVideo.setSize(480, 360);
            panelVideo.setPreferredSize(new Dimension(480, 360));
            panelVideo.setMaximumSize(new Dimension(480, 360));
            panelVideo.setBackground(Color.GRAY);
        }
        jPanelVideo = new JPanel();
        jPanelVideo.setBackground(Color.decode("#FFFFFF"));
        jPanelVideo.add(panelVideo, BorderLayout.CENTER);

        GridBagConstraints gbc_btn1 = new GridBagConstraints();
        gbc_btn1.insets = new Insets(0, 0, 5, 5);
        gbc_btn1.gridx = 0;
        gbc_btn1.gridy = 0;
        jPanelStream.add(jPanelVideo, gbc_btn1);
    }

    /**
     * Right-hand column for photo mode: a 90x120 preview on top of the capture button.
     */
    private void criaPaneImagem() {
        jPanelImagem = new JPanel(new BorderLayout());
        jPanelImagem.setSize(120, 150);
        jPanelImagem.setPreferredSize(new Dimension(120, 150));
        jPanelImagem.setMaximumSize(new Dimension(120, 150));
        jPanelImagem.setBackground(Color.decode("#FFFFFF"));

        JPanel pictureShowPanel = new JPanel();
        JPanel capturePanel = new JPanel();
        jPanelImagem.add(pictureShowPanel, BorderLayout.CENTER);
        jPanelImagem.add(capturePanel, BorderLayout.SOUTH);

        capturePanel.setLayout(new BorderLayout());
        capturePanel.setBackground(Color.decode("#FFFFFF"));

        btnFoto = criarBotao(StringsSistema.getString("PELRETRA_CAPTURAR_IMAGEM"), true);

        JPanel panelBtnFoto = new JPanel();
        panelBtnFoto.add(btnFoto);
        panelBtnFoto.setBackground(Color.decode("#FFFFFF"));
        capturePanel.add(panelBtnFoto);
        // Capture stays disabled until ativaVideo starts a stream with isFoto set.
        btnFoto.setEnabled(false);
        btnFoto.setForeground(Color.decode("#FFFFFF"));

        pictureShowPanel.setLayout(new BorderLayout());
        pictureShowPanel.setSize(90, 120);
        pictureShowPanel.setPreferredSize(new Dimension(90, 120));
        pictureShowPanel.setMaximumSize(new Dimension(90, 120));
        pictureShowWindow = new ImagePanel();
        pictureShowWindow.setSize(90, 120);
        pictureShowWindow.setPreferredSize(new Dimension(90, 120));
        pictureShowWindow.setMaximumSize(new Dimension(90, 120));
        pictureShowPanel.add(pictureShowWindow, BorderLayout.CENTER);

        // Capture flow: require running video, ask the controller to save a still to nomeFoto,
        // read that file back and show it; any failed step leaves isFotoTirada false.
        btnFoto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                if (isExibindoVideo == false) {
                    System.out.println("Não esta exibindo video");
                    JOptionPane.showMessageDialog(null, StringsSistema.getString("PELRETRA_ERRO"),
                        StringsSistema.getString("PELRETRA_ERRO_CAMERA"),
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                System.out.println("nomeFoto = " + nomeFoto);
                if (getController().capturaImagemLocal(nomeFoto) == false) {
                    System.out.println("Não foi possivel tirar foto");
                    JOptionPane.showMessageDialog(null, StringsSistema.getString("PELRETRA_ERRO"),
                        StringsSistema.getString("PELRETRA_ERRO_FOTO"),
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Cleared first so a failed read leaves getImagem returning null rather than an
                // older photo.
                bufferedImage = null;
                try {
                    bufferedImage = ImageIO.read(new File(nomeFoto));
                    if (bufferedImage == null) {
                        System.out.println("Buffer nulo");
                        isFotoTirada = false;
                        return;
                    } else {
                        isFotoTirada = true;
                    }
                } catch (IOException e) {
                    // On a read error bufferedImage stays null and the preview below is set to
                    // null too.
                    isFotoTirada = false;
                    e.printStackTrace();
                }
                pictureShowWindow.setOpaque(false);
                pictureShowWindow.setImagem(bufferedImage);
                pictureShowWindow.repaint();
                pictureShowPanel.repaint();
            }
        });

        GridBagConstraints gbc_btn2 = new GridBagConstraints();
        gbc_btn2.insets = new Insets(0, 0, 5, 0);
        gbc_btn2.gridx = 1;
        gbc_btn2.gridy = 0;
        jPanelStream.add(jPanelImagem, gbc_btn2);
    }

    /**
     * Toggles video: if stopped it tries to start, if running it stops. isCanalSelecionado picks
     * the channel from the combo, otherwise from camera; isFoto also drives the capture button.
     */
    private void ativaVideo(boolean isCanalSelecionado, final boolean isFoto) {
        if (isExibindoVideo == false) {
            if (isCanalSelecionado) {
                // Channel index is the combo index minus one, e.g. selecting index 3 asks the
                // controller for channel 2.
                retornoStream = getController().iniciarExibicaoVideo(cBoxCanais.getSelectedIndex() - 1, panelVideo);
            } else {
                // Stored channels above zero are shifted down by one (channel 3 becomes 2), while
                // 0 is passed unchanged.
                retornoStream = getController().iniciarExibicaoVideo(camera.getCanal() > 0 ? camera.getCanal() - 1 : camera.getCanal(), panelVideo);
            }
            // Only 10 counts as started; any other result falls to the else branch, which stops
            // the stream and resets the controls.
            if (retornoStream == 10) {
                isExibindoVideo = true;
                // Repaint is queued on the event thread so it runs after the controller has begun
                // drawing into panelVideo.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        panelVideo.repaint();
                    }
                });
                // Button and combo exist only in the selector modes, so this is guarded by the
                // flags; the combo is locked while video runs so the channel cannot change under
                // the stream.
                if (isCanalSelecionado || isFoto) {
                    btnCanais.setText(StringsSistema.getString("PELRETRA_CAMERA_PARAR_VIDEO"));
                    cBoxCanais.setEnabled(!isExibindoVideo);
                    btnCanais.setForeground(Color.decode("#FFFFFF"));
                }
                if (isFoto) {
                    btnFoto.setEnabled(isExibindoVideo);
                    btnFoto.setForeground(Color.decode("#FFFFFF"));
                }
            } else {
                retornoStream = getController().pausarExibicaoVideo();
                isExibindoVideo = false;
                panelVideo.repaint();
                jPanelVideo.repaint();
                if (isCanalSelecionado || isFoto) {
                    cBoxCanais.setEnabled(!isExibindoVideo);
                    btnCanais.setText(StringsSistema.getString("PELRETRA_CAMERA_EXIBIR_VIDEO"));
                    btnCanais.setForeground(Color.decode("#FFFFFF"));
                }
                if (isFoto) {
                    btnFoto.setEnabled(isExibindoVideo);
                    btnFoto.setForeground(Color.decode("#FFFFFF"));
                }
            }
        } else {
            // Stop path: pauses the stream, clears the flag and re-enables the combo and the show
            // button.
            retornoStream = getController().pausarExibicaoVideo();
            isExibindoVideo = false;
            panelVideo.repaint();
            jPanelVideo.repaint();
            if (isCanalSelecionado || isFoto) {
                cBoxCanais.setEnabled(!isExibindoVideo);
                btnCanais.setText(StringsSistema.getString("PELRETRA_CAMERA_EXIBIR_VIDEO"));
                btnCanais.setForeground(Color.decode("#FFFFFF"));
            }
            if (isFoto) {
                btnFoto.setEnabled(isExibindoVideo);
                btnFoto.setForeground(Color.decode("#FFFFFF"));
            }
        }
    }

    /**
     * Lazily creates one controller for the dialog, so login, video and capture calls all go to
     * the same instance.
     */
    private CameraController getController() {
        if (cameraController == null) {
            cameraController = new CameraController();
        }
        return cameraController;
    }

    /**
     * Runs for both the close button and the window close; it stops video and disconnects before
     * disposing, so no stream is left bound to the disposed panel.
     */
    protected void acaoBtnFechar() {
        System.out.println("Entrou aqui");
        ObjetosGlobais.fecharModalDialog(true);
        executaLogout();
        dispose();
    }

    /**
     * Index 0 is the "select" prompt; camera names follow in list order, e.g. cameras [A, B] give
     * [select, A, B].
     */
    private List<String> gerarListaCameras() {
        List<String> retorno = new ArrayList<String>();
        retorno.add(StringsSistema.getString("PELRETRA_CAMERA_SELECIONAR"));
        for (CameraEntity camera : cameras) {
            retorno.add(camera.getNome());
        }
        return retorno;
    }

    /**
     * Does nothing while the "select" entry (index 0) is chosen. If video runs it is stopped;
     * otherwise it logs in when no camera is connected, or reuses the current connection.
     */
    private void conectaCamera() {
        // validar o indice combo 0 = selecionar...
        if (cBoxCanais.getSelectedIndex() > 0) {
            if (isExibindoVideo == false) {
                if (camera == null) {
                    if (executaLogin()) {
                        ativaVideo(false, true);
                    }
                } else {
                    // Same index offset as gerarListaCameras: combo index 2 picks cameras.get(1).
                    CameraEntity cameraSelecionada = cameras.get(cBoxCanais.getSelectedIndex() - 1);
                    // A different IP or port needs a new login: executaLogout clears camera, so
                    // the recursive call takes the login branch and recurses at most once.
                    if (!cameraSelecionada.getIp().equals(camera.getIp()) || cameraSelecionada.getPorta()!= camera.getPorta()) {
                        // fazer logout da camera e log na outra caso mude o ip e porta.
                        executaLogout();
                        conectaCamera();
                        return;
                    }
                    // Same IP and port, so the existing connection is kept and only the selected
                    // entity is swapped in.
                    camera = cameraSelecionada;
                    ativaVideo(false, true);
                }
            } else {
                ativaVideo(false, true);
            }
        }
    }

    /**
     * Connects to the camera selected in the combo and records it as camera only when the
     * controller returns 10, the same value treated as success for video.
     */
    private boolean executaLogin() {
        int flag = getController().conectar(cameras.get(cBoxCanais.getSelectedIndex() - 1));
        if (flag == 10) {
            camera = cameras.get(cBoxCanais.getSelectedIndex() - 1);
        }
        return (flag == 10);
    }

    /**
     * Stops video before disconnecting, then clears camera so the next conectaCamera logs in
     * again.
     */
    private void executaLogout() {
        getController().pausarExibicaoVideo();
        getController().desconectar();
        camera = null;
    }

    /**
     * Panel that draws the captured image scaled to its full width and height; nothing is drawn
     * while no image is set.
     */
    public class ImagePanel extends JPanel {

        private Image imagem;

        public void setImagem(Image imagem) {
            this.imagem = imagem;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (imagem != null) {
                System.out.println("Buffer Imagem nulo");
                g.drawImage(imagem, 0, 0, getWidth(), getHeight(), this);
            }
            super.paintComponent(g);
        }
    }

    /**
     * Path passed to the controller for captures; null outside photo mode.
     */
    public String getNomeImagem() {
        return nomeFoto;
    }

    private JButton criarBotao(String texto) {
        return criarBotao(texto, false);
    }

    /**
     * Shared button style for the dialog; tamanhoMaior widens the button from 140 to 210 pixels,
     * used for the capture button.
     */
    private JButton criarBotao(String texto, boolean tamanhoMaior) {
        JButton botao = new JButton(texto);
        if (tamanhoMaior) {
            botao.setPreferredSize(new Dimension(210, 30));
        } else {
            botao.setPreferredSize(new Dimension(140, 30));
        }
        botao.setForeground(Color.decode("#FFFFFF"));
        botao.setBackground(Color.decode("#00A335"));
        botao.setOpaque(true);
        botao.setFocusPainted(false);
        botao.setFont(getFonteBotoes());
        return botao;
    }

    /**
     * Loads the text font from the classpath on first use and caches it; if loading fails it
     * returns null and the next call tries again.
     */
    private Font getFonteTexto() {
        if (fonteTextos == null) {
            try {
                fonteTextos = Font.createFont(Font.TRUETYPE_FONT, ComponentesFactory.class.getResourceAsStream(FONTE_300)).deriveFont(Font.PLAIN, 14.0F);
            } catch (FontFormatException ex) {

                ex.printStackTrace();
            } catch (IOException ex) {

                ex.printStackTrace();
            }
        }
        return fonteTextos;
    }

    /**
     * Same lazy load and cache as getFonteTexto, using the heavier font file for buttons.
     */
    private static Font getFonteBotoes() {
        if (fonteBotoes == null) {
            try {
                fonteBotoes = Font.createFont(Font.TRUETYPE_FONT, ComponentesFactory.class.getResourceAsStream(FONTE_500)).deriveFont(Font.PLAIN, 14.0F);
            } catch (FontFormatException ex) {

                ex.printStackTrace();
            } catch (IOException ex) {

                ex.printStackTrace();
            }
        }
        return fonteBotoes;
    }

    /**
     * Last image read back after a capture, or null if none was taken or reading failed.
     */
    public BufferedImage getImagem() {
        return bufferedImage;
    }

    /**
     * True only when the last capture's file was read back as an image.
     */
    public boolean isFotoTirada() {
        return isFotoTirada;
    }

}
