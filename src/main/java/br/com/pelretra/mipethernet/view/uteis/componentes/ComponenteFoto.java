/*
 * An ImageView that shows a photo held as encoded bytes in a FotoEntity and lets the user replace
 * it from an image file, a webcam or a registered camera, or remove it. iniciaComponente opens an
 * options dialog whose buttons lead to adicionarFoto, adicionarFotoWebCam, adicionarModalVideo or
 * the delete branch. Each capture path shows the new image and stores its encoded bytes with
 * status ATIVO in the same foto entity, which getFoto hands to callers. The foto entity and the
 * last shown Image are the state these paths share.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CameraController;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import com.github.sarxos.webcam.Webcam;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

public class ComponenteFoto extends ImageView {

  private ComponenteSelecionarArquivo fileChooser;
  private File arquivo;
  private FotoEntity foto;
  private Image imagem;
  private CameraController cameraController;

  /**
   * Delegates with a fresh FotoEntity, so the entity starts empty apart from the decoded bytes.
   */
  public ComponenteFoto(byte[] foto) {
    this(foto, new FotoEntity());
  }

  /**
   * With bytes, the given entity is kept and the bytes are decoded for display. With null bytes,
   * the given entity is replaced by a new empty one and the no-photo icon is shown.
   */
  public ComponenteFoto(byte[] foto, FotoEntity fotoEntity) {
    if (foto != null) {
      this.foto = fotoEntity;
      adicionaFoto(foto);
    } else {
      this.foto = new FotoEntity();
      setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
    }
  }

  public void iniciaComponente() {
    // The chooser must exist before the dialog opens, because the OK handler below reads it.
    fileChooser = new ComponenteSelecionarArquivo();
    fileChooser.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TIPO_IMAGEM);

    ObjetosGlobais.setModalDialog(
        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_OPCOES_FOTO) {

          @Override
          protected void acaoBotaoOk() {
            super.acaoBotaoOk();
            arquivo = fileChooser.abrir(true);
            if (arquivo != null) {
              adicionarFoto(arquivo);
            }
          }

          @Override
          protected void acaoBotaoWebCam() {
            adicionarFotoWebCam();
            super.acaoBotaoWebCam();
          }

          @Override
          protected void acaoBotaoVideo() {
            adicionarModalVideo();
            super.acaoBotaoVideo();
          }

          @Override
          protected void acaoBotaoDelete() {
            // An entity that already has an id is only marked INATIVO and keeps its bytes. One
            // without an id has its bytes cleared and keeps its status.
            if (foto.getId() != null) {
              foto.setStatus(StatusSistema.INATIVO);
            } else {
              foto.setFoto(null);
            }
            imagem = null;
            setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            super.acaoBotaoDelete();
          }
        })
        .mostrarDialog();
  }

  /**
   * Decodes the file scaled to 170x220 without keeping the aspect ratio, shows it, then re-encodes
   * those scaled pixels. The stored bytes therefore match what is displayed rather than the
   * original file.
   */
  private void adicionarFoto(File arquivo) {
    if (arquivo != null) {
      try {
        // For example, "gato.jpeg" gives "jpeg", while "gato" gives "" and the photo is encoded as
        // png.
        String extensaoImagem = getExtensao(arquivo);
        if (extensaoImagem.equals("") || extensaoImagem.isEmpty()) {
          extensaoImagem = "png";
        }
        String caminhoArquivo = arquivo.getPath();
        try (FileInputStream fis = new FileInputStream(caminhoArquivo)) {
          imagem =
              new Image(
                  fis,
                  170.0,
                  220.0,
                  false,
                  false);
        }
        setImage(imagem);
        BufferedImage bImage = SwingFXUtils.fromFXImage(imagem, null);
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // The file's extension doubles as the ImageIO format name. A writer that refuses the image
        // (the JPEG one refuses its alpha channel) writes nothing, so it is then encoded as PNG.
        if (!ImageIO.write(bImage, extensaoImagem, s)) {
          ImageIO.write(bImage, "png", s);
        }
        byte[] data = s.toByteArray();
        s.flush();
        foto.setFoto(data);
        foto.setStatus(StatusSistema.ATIVO);
        s.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void adicionarFotoWebCam() {
    // When no webcam is detected, an error dialog is shown instead of the capture dialog.
    if (Webcam.getWebcams().size() <= 0) {
      ObjetosGlobais.setModalDialog(
              new ModalDialog(
                  ObjetosGlobais.getStage(),
                  TipoModalEnum.MODAL_ERRO,
                  StringsSistema.getString("PELRETRA_SEM_WEBCAM")))
          .mostrarDialog();
    } else {
      ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_WEBCAM) {
        @Override
        protected void acaoBotaoOk() {
          adicionaImagem(this.tirarFoto());
          super.acaoBotaoOk();
        }
      }).mostrarDialog();
    }
  }

  /**
   * A name with no dot, or whose only dot is the first character such as ".png", yields "".
   * "a.b.gif" yields "gif" because the last dot wins.
   */
  private static String getExtensao(File file) {
    String nomeArquivo = file.getName();
    if ((nomeArquivo.lastIndexOf(".") != -1) && (nomeArquivo.lastIndexOf(".") != 0)) {
      return nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1);
    }
    return "";
  }

  public static BufferedImage resizeImage(
      BufferedImage originalImage, int type, int width, int height) {
    BufferedImage resizedImage = new BufferedImage(width, height, type);
    return resizedImage;
  }

  public FotoEntity getFoto() {
    return foto;
  }

  public void setFoto(FotoEntity foto) {
    this.foto = foto;
  }

  /**
   * Any exception while decoding falls back to the no-photo icon. The entity's bytes are left
   * untouched.
   */
  public void adicionaFoto(byte[] foto) {
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(foto);
      BufferedImage read = ImageIO.read(bis);
      WritableImage image = SwingFXUtils.toFXImage(read, null);
      this.imagem = image;
      setImage(image);
    } catch (Exception e) {
      e.printStackTrace();
      setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
    }
  }

  private void adicionarModalVideo() {

    // A null or empty camera list leads to the error dialog in the else branch.
    List<CameraEntity> cameras = getCameraController().buscarCameras();
    if (cameras != null && cameras.size() > 0) {
      ComponenteJFrameCamera frameCamera =
          new ComponenteJFrameCamera(ComponenteJFrameCamera.TipoComponente.FOTO_CAMERA, cameras) {
            @Override
            protected void acaoBtnFechar() {
              // Closing the frame without taking a picture leaves the current photo unchanged.
              if (isFotoTirada()) {
                adicionaImagem(getImagem());
              }
              super.acaoBtnFechar();
            }
          };
      frameCamera.exibeFrame(true);
      frameCamera.setModal(true);
      frameCamera.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    } else {
      ObjetosGlobais.setModalDialog(
              new ModalDialog(
                  ObjetosGlobais.getStage(),
                  TipoModalEnum.MODAL_ERRO,
                  StringsSistema.getString("PELRETRA_SEM_CAMERA")))
          .mostrarDialog();
    }
  }

  /**
   * Created on first use, so the controller is built only when the camera option is chosen.
   */
  public CameraController getCameraController() {
    if (cameraController == null) {
      cameraController = new CameraController();
    }
    return cameraController;
  }

  /**
   * The image round-trips through an FX image to get a BufferedImage for the PNG writer. The bytes
   * and status ATIVO are stored only if encoding succeeds. An IOException is printed and leaves
   * the entity as it was.
   */
  private void adicionaImagem(BufferedImage foto) {
    try {
      Image imagem = SwingFXUtils.toFXImage(foto, null);
      BufferedImage image = SwingFXUtils.fromFXImage(imagem, null);
      setImage(imagem);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ImageIO.write(image, "png", baos);
      byte[] data = baos.toByteArray();
      baos.flush();
      this.foto.setFoto(data);
      this.foto.setStatus(StatusSistema.ATIVO);
      baos.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
