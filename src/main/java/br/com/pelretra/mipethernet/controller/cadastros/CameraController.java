/*
 * Controller behind the camera registration pane: it checks the form fields, stores cameras for
 * the currently connected condominium through a lazily created CameraService, and wraps a DahuaSDK
 * camera session. Listing, saving and deleting all start from buscarCondominioConectado and give
 * up, with an empty list, 136 or false, when no condominium is connected. Most DahuaSDK wrappers
 * turn the SDK's boolean into an integer code, 10 for success and 11 or 15 for failure, and the
 * save methods use 10 for success as well.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.service.CameraService;
import br.com.pelretra.mipethernet.sdk.DahuaSDK;
import br.com.pelretra.mipethernet.sdk.SDKUtil;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.CameraPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.awt.Panel;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

public class CameraController extends BaseController<CameraEntity> {

    private CameraEntity dado;
    private CameraService cameraService;
    /**
     * Set only by the one-argument constructor; validar reads every field through it, so validar
     * needs that constructor.
     */
    private CameraPaneCadastro view;

    public CameraController() {
    }

    public CameraController(CameraPaneCadastro view) {
        this.view = view;
    }

    public List<CameraEntity> buscarCameras() {
        return buscarCameras("");
    }

    /**
     * The connected condominium scopes the search and texto is passed through as the filter; an
     * empty list stands for no connection.
     */
    public List<CameraEntity> buscarCameras(String texto) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getCameraService().buscarCameras(condominio, texto);
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * Checks every field even after one fails, marking each as error or default so all problems
     * show at once, then returns whether the form can be saved.
     */
    @Override
    public boolean validar() {
        //Validando Configuração
        boolean retorno = InetAddressValidator.getInstance().isValidInet4Address(view.getTxtIp().getText())
                || InetAddressValidator.getInstance().isValidInet4Address(view.getTxtIp().getText())
                || DomainValidator.getInstance().isValid(view.getTxtIp().getText())
                || "localhost".equals(view.getTxtIp().getText().toLowerCase());
        if (!retorno) {
            ComponentesFactory.configurarValidacao(view.getTxtIp(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_INVALIDO"));
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtIp(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }
        if (!ValidacaoTela.validaVazio(view.getTxtNome())) {
            ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }
        // When the port check fails, the outcome depends on the address and name checks so far: if
        // both passed, the port is filled with PORTA_PADRAO_CAMERA and accepted; if not, it is
        // only marked as an error, since retorno is already false.
        if (!ValidacaoTela.validaVazio(view.getTxtPorta())) {
            if (!retorno) {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                view.getTxtPorta().setText(String.valueOf(ObjetosGlobais.PORTA_PADRAO_CAMERA));
            }
        } else {
            // Accepted ports run from 1 to VALOR_MAXIMO_PORTA inclusive; text that is not an
            // integer makes Integer.parseInt throw NumberFormatException out of validar.
            if (Integer.parseInt(view.getTxtPorta().getText()) <= 0 || Integer.parseInt(view.getTxtPorta().getText()) > ObjetosGlobais.VALOR_MAXIMO_PORTA) {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
        }
        if (ValidacaoTela.validaVazio(view.getTxtLogin())) {
            ComponentesFactory.configurarValidacao(view.getTxtLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtLogin(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }
        if (ValidacaoTela.validaVazio(view.getTxtSenha())) {
            ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }
        // Focus goes back to the name field whatever the result.
        view.getTxtNome().requestFocus();
        return retorno;
    }

    /**
     * Returns 10 when saved, 135 when CameraService.atualizarCamera fails, 136 when no condominium
     * is connected and 12 when the condominium already holds 50 cameras; atualizarCamera is used
     * both for edits and for new records.
     */
    public int salvar(CameraEntity dado) {
        System.out.println("Tentando Salvar");
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = -1;
        if (condominio != null) {
            dado.setCondominio(condominio);
            // A non-null id means an edit: the record keeps its id and only gets a new
            // registration date.
            if (dado.getId() != null) {
                System.out.println("Edição de câmera.");
                dado.setDataRegistro(getData());
                if (getCameraService().atualizarCamera(dado)) {
                    flag = 10;
                } else {
                    flag = 135;
                }
            } else {
                // New ids follow the highest stored id or the stored count, whichever is larger, e.g.
                // 3 cameras already stored with ids 1 to 3 gives the new one id 4.
                Long id = getCameraService().buscarQuantidade(condominio);
                System.out.println("Total de Câmeras:" + id);
                // Caps each condominium at 50 cameras; with 49 stored, the 50th can still be
                // added.
                if (id >= 50) {
                    return 12;
                }
                long maiorId = id;
                for (CameraEntity camera : getCameraService().buscarCameras(condominio, "")) {
                    if (camera.getId() != null && camera.getId() > maiorId) {
                        maiorId = camera.getId();
                    }
                }
                dado.setId(maiorId + 1L);
                dado.setDataRegistro(getData());
                // New cameras always start as ATIVO.
                dado.setStatus(StatusSistema.ATIVO);
                if (getCameraService().atualizarCamera(dado)) {
                    flag = 10;
                } else {
                    flag = 135;
                }
            }
        } else {
            flag = 136;
        }
        return flag;
    }

    public Boolean apagar(CameraEntity dado) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            dado.setCondominio(condominio);
            return getCameraService().apagar(dado);
        }
        return false;
    }

    /**
     * Created on first use and reused afterwards by this controller.
     */
    private CameraService getCameraService() {
        if (cameraService == null) {
            cameraService = new CameraService();
        }
        return cameraService;
    }

    /**
     * Logs in with the camera's address, port and credentials: 10 on success, 15 on failure.
     */
    public int conectar(CameraEntity dado) {
        int retorno = -1;
        boolean login = DahuaSDK.login(dado.getIp(), dado.getPorta(), dado.getLogin(), dado.getSenha());
        if (login) {
            retorno = 10;
        } else {
            retorno = 15;
        }
        System.out.println("LOGIN: " + login);
        if (retorno == -1) {
            retorno = 11;
        }
        return retorno;
    }

    public int buscarCanais() {
        return DahuaSDK.getChannels();
    }

    /**
     * Starts live video of the given channel into the AWT panel, always passing 0 as the second
     * argument; returns 10 or 11.
     */
    public int iniciarExibicaoVideo(int canal, Panel jPanelVideo) {
        boolean retornoVideo = DahuaSDK.startRealPlay(canal, 0, jPanelVideo);
        int retorno = -1;
        if (retornoVideo) {
            retorno = 10;
        } else {
            retorno = 11;
        }
        return retorno;
    }

    /**
     * Reports 10 without checking the outcome of stopRealPlay.
     */
    public int pausarExibicaoVideo() {
        DahuaSDK.stopRealPlay();
        return 10;
    }

    /**
     * Builds the channel choice list: a selection prompt followed by one label per channel, e.g.
     * qtdCanais 2 gives three entries, the prompt, channel 1 and channel 2; zero or a negative
     * count gives only the prompt.
     */
    public List<String> gerarListaCanais(int qtdCanais) {
        List<String> retorno = new ArrayList<>();
        retorno.add(StringsSistema.getString("PELRETRA_CANAL_SELECIONAR"));
        for (int i = 1; i <= qtdCanais; i++) {
            retorno.add(StringsSistema.getString("PELRETRA_CANAL", (i + "")));
        }
        return retorno;
    }

    /**
     * Saves each camera in order and returns only the last result, so earlier codes are not kept;
     * an empty list returns -1.
     */
    public int salvar(List<CameraEntity> dados) {
        int retorno = -1;
        for (CameraEntity dado : dados) {
            retorno = salvar(dado);
        }
        return retorno;
    }

    public String getCaminhoImagem() {
        return SDKUtil.getImagemCapturada();
    }

    /**
     * Returns the SDK's result for saving a capture to strFileName, logging only on success.
     */
    public boolean capturaImagemLocal(String strFileName) {
        if (!(DahuaSDK.captureLocalPicture(strFileName))) {
            return false;
        }
        System.out.println("Imagem capturada com sucesso");
        return true;
    }

    /**
     * Logs out of the camera session: 10 on success, 11 otherwise.
     */
    public int desconectar() {
        boolean retornoVideo = DahuaSDK.logout();
        int retorno = -1;
        if (retornoVideo) {
            retorno = 10;
        } else {
            retorno = 11;
        }
        return retorno;
    }
}
