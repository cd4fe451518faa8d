/*
 * Manages face (facial-code) records for the connected condominium by coordinating the form view,
 * the local persistence services and device commands sent through MIPEthernet over the shared
 * connection held in ObjetosGlobais. Reads and writes follow one pattern: raise the in-progress
 * flag, set the connection state to INICIO_ENVIO_DADO, optionally turn event delivery off, send
 * the command, then on success persist locally and record a file-time update. Afterwards event
 * delivery is turned back on, the state returns to MONITORANDO only if it is still
 * INICIO_ENVIO_DADO, and the flag is cleared. Overloads taking isUsuarioCompleto let a caller
 * running a larger operation own those global flags and the time record.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.TipoDispositivoAcessoEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.FaceService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Face;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.FacePaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of save operations are int codes, either passed through from the device or chosen here
 * (134, 135, 136, 11), and callers compare them against those values.
 */
public class FaceController extends BaseController<FaceEntity> {

    /**
     * Services start null and are created lazily by the private getters below, so always reach
     * them through those getters.
     */
    private FaceService faceService;
    private DispositivoService dispositivoService;
    private FotoService fotoService;
    private FacePaneCadastro view;

    /**
     * Leaves view null, so validar cannot be used on an instance built this way; no other method
     * here touches view.
     */
    public FaceController() {
    }

    public FaceController(FacePaneCadastro view) {
        this.view = view;
    }

    /**
     * The name is checked only when the form is not in add-user mode, while the facial code is
     * always checked. Each failed check forces retorno to false, and each field's marker is either
     * set to error or reset to default, so stale markers disappear once the field is corrected.
     */
    @Override
    public boolean validar() {
        boolean retorno = true;

        if (!this.view.isAddUsuario()) {

            retorno = ValidacaoTela.validaVazio(this.view.getNome()) && retorno;
            if (!retorno) {
                ComponentesFactory.configurarValidacao(this.view.getNome(),
                        ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));

            } else {
                ComponentesFactory.configurarValidacao(this.view.getNome(),
                        ComponentesFactory.TipoValidacao.DEFAULT, "");
            }

        }
        // A missing face, a null code or a code of 0 all count as no code read; the code label is
        // blanked and given the error tooltip.
        if (this.view.getFace() == null || this.view.getFace().getCodigoFacial() == null
                || this.view.getFace().getCodigoFacial() == 0) {
            this.view.setLabelCodigo("");
            ComponentesFactory.configurarValidacao(this.view.getLabelCodigo(),
                    ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CODIGO_INVALIDO_TOOLTIP"));
            retorno = false;
        } else {
            ComponentesFactory.configurarValidacao(this.view.getLabelCodigo(),
                    ComponentesFactory.TipoValidacao.DEFAULT, "");
        }

        return retorno;
    }

    /**
     * Returns an empty list, not null, when no condominium is connected, so callers can iterate
     * without a null check.
     */
    public List<FaceEntity> buscarFaces(String texto) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            return getFaceService().buscarFaces(condominio, texto);
        }

        return new ArrayList<>();
    }

    public FaceEntity buscarDadosFace(FaceEntity face) {
        return getFaceService().buscarPorId(face);
    }

    /**
     * Same as buscarDispositivos(false).
     */
    public Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> buscarDispositivos() {
        return buscarDispositivos(false);
    }

    /**
     * The face-reading device types come from the service, with addMip passed through to it. Only
     * devices of those types in the connected condominium are returned, all under the single key
     * TIPO_LOCAL.
     */
    public Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> buscarDispositivos(boolean addMip) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        List<Dispositivo.TipoDispositivo> tipos = getDispositivoService().buscarListaDispositivosLerFace(addMip);
        if (condominio != null) {
            List<DispositivoEntity> dispositivos = getDispositivoService().buscarDispositivoPorTipo(condominio, tipos, null);
            Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> retorno = new HashMap<>();

            if(dispositivos != null && dispositivos.size() > 0){
                for (DispositivoEntity dispositivo : dispositivos) {
                    // MIP1000IP entries get a localized suffix appended to their name, e.g. "Gate"
                    // becomes "Gate - " followed by the PELRETRA_VIA_SERIAL_1 string; the returned
                    // entity objects themselves are renamed.
                    if(dispositivo.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP){
                        dispositivo.setNome(dispositivo.getNome()  + " - " + StringsSistema.getString("PELRETRA_VIA_SERIAL_1"));
                    }
                }
            }

            // A null result from the service still yields a map with TIPO_LOCAL mapped to an empty
            // list; only a missing condominium yields an empty map.
            if (dispositivos == null) {
                dispositivos = new ArrayList<>();
            }
            retorno.put(TipoDispositivoAcessoEnum.TIPO_LOCAL, dispositivos);

            return retorno;
        }

        return new HashMap<>();
    }

    /**
     * Builds a probe entity carrying just the code and condominium for the service lookup; returns
     * false when no condominium is connected.
     */
    public boolean buscarFacePeloCodigo(Long codigoFace) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            FaceEntity face = new FaceEntity();
            face.setCodigoFace(codigoFace);
            face.setCondominio(condominio);
            return getFaceService().buscarPeloCodigo(face);
        }

        return false;
    }

    /**
     * Asks the given device to read a face remotely and returns a new FaceEntity whose retorno
     * holds the result code; the code fields are filled only when the device answers 10. With no
     * condominium connected, the returned entity gets neither code nor retorno, and only the
     * global flags are reset.
     */
    public FaceEntity lerCodigo(DispositivoEntity dispositivo) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        FaceEntity retorno = new FaceEntity();
        // The in-progress flag is raised before anything else, so every exit path below must clear
        // it.
        ObjetosGlobais.setEnviandoComando(true);

        if (condominio != null) {

            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // Event delivery is switched off before the read; the connection's retorno afterwards
            // decides whether to proceed, and only 10, 27 or 2 let the read go ahead.
            MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
            if (ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2) {

                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                Face face = new Face();
                // The Face created just above is replaced by the SDK result; 31 is passed to the
                // SDK unchanged.
                face = MIPEthernet.lerFaceRemotamente(dispositivo, 31, ObjetosGlobais.getConexao());

                if (face.getRetorno() == 10) {
                    retorno.setCodigoFace(face.getCodigoFacial());
                    retorno.setCodigoFaceHexa(face.getCodigoFaceHexa());
                    retorno.setTamanhoCodigo(face.getTamanhoCodigo());
                    System.out.println("Retorno do MIP: " + face);
                    System.out.println("Retorno do MIP." + retorno.getRetorno());
                }

                // retorno is copied for every outcome, so the caller can tell a failed read from a
                // successful one by this value alone.
                retorno.setRetorno(face.getRetorno());
                // The state is set to INICIO_ENVIO_DADO again before event delivery is re-enabled,
                // as before every other MIPEthernet call in this class.
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
            } else {
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }

                ObjetosGlobais.setEnviandoComando(false);
                retorno.setRetorno(ObjetosGlobais.getConexao().getRetorno());
                return retorno;
            }
        }

        // Revert to MONITORANDO only if the state is still INICIO_ENVIO_DADO; any other state set
        // meanwhile is left alone.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }

        ObjetosGlobais.setEnviandoComando(false);

        return retorno;

    }

    /**
     * Saves with this controller owning the global flags and the file-time record.
     */
    public int salvar(FaceEntity face) {
        return salvar(face, false);
    }

    /**
     * Creates or edits a face on the device, then in the local store, returning the device code or
     * a local code. Example: with getQuantidadeFaces() at 41 and no id, the face gets id 42; if
     * the device answers 10 and criarFace succeeds, the global count becomes 42 and 10 is
     * returned. 136 is returned with no condominium, 134 when the face count is null, 135 when the
     * local store could not be updated.
     */
    public int salvar(FaceEntity face, boolean isUsuarioCompleto) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        boolean isNovo = false;
        if (!isUsuarioCompleto) {
            ObjetosGlobais.setEnviandoComando(true);
        }
        if (condominio != null) {
            face.setCondominio(condominio);
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            Long id = null;
            // A null id means a new face; its id is the next number after the global face count,
            // so that count must be loaded before saving.
            if (face.getId() == null) {
                id = ObjetosGlobais.getQuantidadeFaces();
                System.out.println("id:" + id);
                if (id == null) {
                    if (!isUsuarioCompleto) {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);
                    }

                    return 134;
                }
                isNovo = true;
                face.setId(id + 1L);
                face.setDataRegistro(getData());
                face.setStatus(StatusSistema.ATIVO);
                // A photo is kept only if it has non-empty bytes; otherwise it is dropped so no
                // empty photo is sent or stored.
                if (face.getFoto() != null && face.getFoto().getFoto() != null && face.getFoto().getFoto().length > 0) {
                    face.getFoto().setDataRegistro(getData());
                    face.getFoto().setStatus(StatusSistema.ATIVO);
                    face.getFoto().setCondominio(condominio);
                } else {
                    face.setFoto(null);
                }
            } else {
                id = face.getId();
                // When editing, a photo with an id keeps its status but gets a new date and the
                // condominium; a photo without an id is treated as new and marked ATIVO; a photo
                // with no bytes is dropped.
                if (face.getFoto() != null && face.getFoto().getId() != null && face.getFoto().getFoto() != null && face.getFoto().getFoto().length > 0) {
                    System.out.println("Tem Foto");
                    face.getFoto().setDataRegistro(getData());
                    face.getFoto().setCondominio(condominio);
                } else if (face.getFoto() != null && face.getFoto().getId() == null && face.getFoto().getFoto() != null && face.getFoto().getFoto().length > 0) {
                    face.getFoto().setDataRegistro(getData());
                    face.getFoto().setStatus(StatusSistema.ATIVO);
                    face.getFoto().setCondominio(condominio);
                } else {
                    face.setFoto(null);
                }
                isNovo = false;
            }

            int flag = -1;

            // When isUsuarioCompleto is true this step is skipped, leaving event delivery as the
            // caller set it.
            if (!isUsuarioCompleto) {
                MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                // The empty branch means proceed; any other connection retorno aborts the save and
                // is returned as the result.
                if (ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2) {

                } else {
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }

                    ObjetosGlobais.setEnviandoComando(false);
                    return ObjetosGlobais.getConexao().getRetorno();
                }
            }

            if (isNovo) {
                face = (FaceEntity) MIPEthernet.adicionarFace(face, ObjetosGlobais.getConexao());
                flag = face.getRetorno();
                System.out.println("Retorno do MIP." + flag);
                // A 13 from an add is handled by comparing the id on the returned face with the
                // requested id. Example: requested 42, returned 45, so the add is retried with 45;
                // returned 40, so local faces are removed through apagarFacesSGA and the add
                // retried, or 135 returned if that removal fails; returned 42, so flag stays 13
                // and is returned.
                if (flag == 13) {
                    if (face.getId() > id + 1L) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        face = (FaceEntity) MIPEthernet.adicionarFace(face, ObjetosGlobais.getConexao());
                        flag = face.getRetorno();
                        System.out.println("Retorno do MIP." + flag);
                    } else if (face.getId() < id + 1L) {
                        if (!getFaceService().apagarFacesSGA(face)) {
                            if (!isUsuarioCompleto) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                }
                                ObjetosGlobais.setEnviandoComando(false);
                            }

                            return 135;
                        } else {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            face = (FaceEntity) MIPEthernet.adicionarFace(face, ObjetosGlobais.getConexao());
                            flag = face.getRetorno();
                            System.out.println("Retorno do MIP." + flag);
                        }
                    }
                }
            } else {
                // A 13 from an edit is also handled by ids: if the returned face's id is above the
                // edited id, 11 is returned and nothing is stored; otherwise the face is added
                // instead and treated as new from then on, so it is created locally and the global
                // count updated.
                face = (FaceEntity) MIPEthernet.editarFace(face, ObjetosGlobais.getConexao());
                flag = face.getRetorno();
                System.out.println("Retorno do MIP." + flag);
                if (flag == 13) {
                    if (face.getId() > id) {
                        if (!isUsuarioCompleto) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                            MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());

                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);
                        }

                        return 11;
                    } else {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        face = (FaceEntity) MIPEthernet.adicionarFace(face, ObjetosGlobais.getConexao());
                        flag = face.getRetorno();
                        isNovo = true;
                        System.out.println("Retorno do MIP." + flag);
                    }
                }
            }

            // Only a device code of 10 reaches the local store; a store failure turns the result
            // into 135 even though the device accepted the face.
            if (flag == 10) {
                boolean retorno = false;
                if (isNovo) {
                    retorno = getFaceService().criarFace(face, false);
                } else {
                    retorno = getFaceService().atualizarFace(face);
                }

                if (retorno) {
                    if (!isUsuarioCompleto) {
                        // Skipped for caller-owned saves so a batch can record the file time once
                        // itself.
                        salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_FACE);
                    }
                    if (isNovo) {
                        // The global count follows the id actually stored, which after a retry may
                        // differ from the one first requested.
                        ObjetosGlobais.setQuantidadeFaces(face.getId());
                    }
                    flag = 10;
                } else {
                    flag = 135;
                }

            }

            // Cleanup mirrors the start: events back on, state back to MONITORANDO if unchanged,
            // in-progress flag cleared; all skipped when the caller owns them.
            if (!isUsuarioCompleto) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }

                ObjetosGlobais.setEnviandoComando(false);
            }

            return flag;
        } else {

            if (!isUsuarioCompleto) {
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }

                ObjetosGlobais.setEnviandoComando(false);
            }

            return 136;
        }
    }

    public boolean apagar(FaceEntity face) {
        return apagar(face, false);
    }

    /**
     * Deletes a face on the device and then locally, returning true only when both succeed. Here
     * isUsuarioCompleto only suppresses the file-time record; the in-progress flag and the
     * connection state are always handled by this method.
     */
    public boolean apagar(FaceEntity face, boolean isUsuarioCompleto) {
        CondominioEntity condominio = this.buscarCondominioConectado();

        ObjetosGlobais.setEnviandoComando(true);

        if (condominio != null) {
            face.setCondominio(condominio);

            // In test mode the device is not contacted and only the local record is removed.
            if (ObjetosGlobais.isVersaoTeste()) {
                boolean apagado = getFaceService().apagar(face);
                ObjetosGlobais.setEnviandoComando(false);
                return apagado;
            }

            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            face = (FaceEntity) MIPEthernet.excluirFace(face, ObjetosGlobais.getConexao());
            int flag = face.getRetorno();
            System.out.println("Retorno do MIP." + flag);
            // A device code other than 10, or a failed local delete, falls through to the shared
            // cleanup below and returns false.
            if (flag == 10) {

                if (getFaceService().apagar(face)) {
                    if (!isUsuarioCompleto) {
                        salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_FACE);
                    }
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    ObjetosGlobais.setEnviandoComando(false);
                    return true;
                }
            }
        }

        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }

        ObjetosGlobais.setEnviandoComando(false);
        return false;
    }

    /**
     * Empty list when no condominium is connected.
     */
    public List<FaceEntity> buscarFacesIdPorUsuario(UsuarioEntity usuario) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            return getFaceService().buscarFacesIdPorUsuario(condominio, usuario);
        }
        return new ArrayList<>();
    }

    /**
     * Converts a hex string to bytes, two characters per byte. Example: "0AFF" with length 2 gives
     * {10, -1}, since 0xFF cast to byte is -1. A string that is not exactly length*2 characters
     * long yields an array of that length with every byte 0; a non-hex pair throws
     * NumberFormatException and a null string throws NullPointerException.
     */
    public byte[] stringToByteArray(String faceCodeHexAux, int length) {

        byte[] dataPackage = new byte[length];

        int i = 0;
        String bytePackage;
        if (faceCodeHexAux.length() == (length * 2)) {
            // Each pair of hex characters becomes one byte
            for (int j = 0; j < faceCodeHexAux.length(); j = j + 2) {

                bytePackage = "" + faceCodeHexAux.charAt(j) + faceCodeHexAux.charAt(j + 1);
                dataPackage[i++] = (byte) Integer.parseInt(bytePackage, 16);
            }
        }

        return dataPackage;
    }

    /**
     * Returns an empty list when no condominium is connected; apenasAtivas is passed through to
     * the service as its filter.
     */
    private List<FaceEntity> buscarTodasFaces(boolean apenasAtivas) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        List<FaceEntity> retorno = new ArrayList<>();

        if (condominio != null) {

            FaceEntity face = new FaceEntity();
            face.setCondominio(condominio);
            retorno = getFaceService().buscarTodasFaces(condominio, apenasAtivas);
        }

        return retorno;
    }

    private Long pacoteByteArrayToLong(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        long valor = 0;

        int inicioLeituraPacote = inicioCampoLeitura + tamanhoCampoLeitura - 1;

        for (int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            int shift = (tamanhoCampoLeitura - 1 - inicioLeituraPacote - i) * 8;
            valor += (dados[i] & 0x000000FF) << shift;
        }

        return valor;
    }

    /**
     * Removes every character outside A-Z, a-z and 0-9, e.g. "AB-12 c" gives "AB12c"; a null
     * argument throws NullPointerException.
     */
    public String getFaceString(String str) {
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Creates the service on first use and reuses it afterwards.
     */
    private FotoService getFotoService() {
        if (this.fotoService == null) {
            this.fotoService = new FotoService();
        }
        return this.fotoService;
    }

    private DispositivoService getDispositivoService() {
        if (this.dispositivoService == null) {
            this.dispositivoService = new DispositivoService();
        }
        return this.dispositivoService;
    }

    private FaceService getFaceService() {
        if (this.faceService == null) {
            this.faceService = new FaceService();
        }
        return this.faceService;
    }

    /**
     * True when the global device list contains one of the face-reading device types, taken from
     * the list obtained with addMip set to false.
     */
    public boolean verificaTipoDispositivoFacial() {
        return verificaTipoDispositivoExistente(ObjetosGlobais.getListaDispositivo(), getDispositivoService().buscarListaDispositivosLerFace(false));
    }
    
    /**
     * Deletes faces with ids from 1 up to the last resident id the service reports, one
     * apagar(recurso, true) call per id, and stops at the first failure, returning false. A single
     * file-time record is saved afterwards whether or not every delete succeeded; the result is
     * also false when no condominium is connected.
     */
    public boolean apagarTodos(){
        CondominioEntity condominio = this.buscarCondominioConectado();
        ObjetosGlobais.setEnviandoComando(true);
        boolean retorno = true;
        if (condominio != null) {
         ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // One entity is reused across the loop, with only its id changed for each iteration.
            FaceEntity recurso = new FaceEntity();
            recurso.setCondominio(condominio);
            long ultimoRecursoMorador = getFaceService().buscarUltimoIdMorador(condominio);
            if(ultimoRecursoMorador> 0){
                for (long id = 1; id <= ultimoRecursoMorador; id++) {
                    recurso.setId(id);
                    if(!apagar(recurso, true)){
                        retorno = false;
                        break;
                    }
                }
            }
            // Runs even after a failed delete, since earlier ids in the range may already be gone.
            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_FACE);
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
        } else{
            retorno = false;
        }
         if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
        return retorno;
    }
}
