/*
 * Backs the template registration screen. It validates the form, queries and stores templates for
 * the connected condominium, and mirrors each add, edit or delete on the MIP device before it
 * touches the local database. Device commands share global state through ObjetosGlobais:
 * enviandoComando is raised for the exchange, event sending is switched off and back on around it,
 * and the connection state moves to INICIO_ENVIO_DADO and back to MONITORANDO. A template code
 * comes from random bytes, from the device, or from a desk fingerprint reader of one of two kinds
 * that takes three reads and merges them. For the desk reader, verificaLeitorBiometrico must run
 * first to release, open and probe the chosen reader; each read method then loops until it has
 * three captures, a failure or a timeout, and resets the shared capture fields on exit.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.entity.service.TemplateService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.BrMicroUtil;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.TemplatePaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import com.zkteco.biometric.FingerprintSensorErrorCode;
import com.zkteco.biometric.FingerprintSensorEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Reader handles, counters and capture buffers are instance fields shared by the read methods, so
 * a second capture running at the same time on the same instance would overwrite them.
 */
public class TemplateController extends BaseController<TemplateEntity> {

    /**
     * These services stay null until their lazy getters below create them, so code should reach
     * them through the getters.
     */
    private TemplateService templateService;
    private DispositivoService dispositivoService;
    private FotoService fotoService;

    private TemplatePaneCadastro view;

    /**
     * Native handles from OpenDevice and DBInit; zero means none is open, which is what
     * liberarLeitorBiometrico checks before freeing.
     */
    private long idDispositivoMesa = 0;
    private long leitorMesaEncontrado = 0;
    /**
     * Image size read from the ZK sensor; their product sizes imagemBuffer, e.g. 300 by 400 gives
     * 120000 bytes.
     */
    private int larguraImagem = 0;
    private int alturaImagem = 0;
    private boolean isConectado = false;

    /**
     * Capacity of one capture in bytes, 1667 for the ZK reader and 810 for the BrMicro reader; hex
     * strings built from whole buffers are twice as long, 3334 and 1620 characters.
     */
    private static final int TAMANHO_BUFFER_LEITURA_ZK = 1667; //TAMANHO PADRAO DIGITAL
    private static final int TAMANHO_BUFFER_LEITURA_BR_MICRO = 810; //TAMANHO PADRAO DIGITAL

    /**
     * Three slots, one per accepted read, merged later into one template; the BrMicro path
     * replaces the slot arrays with the arrays returned by getTemplateFromBuffer.
     */
    private byte[][] tempTemplate = new byte[3][TAMANHO_BUFFER_LEITURA_ZK];
    private byte[] imagemBuffer;
    /**
     * Accepted reads and non-matching reads in the current ZK capture; verificaTemplate advances
     * them and both release methods set them back to zero.
     */
    private int contadorLeitorTemplates = 0;
    private int contadorLeitorTemplatesDiferente = 0;
    private byte[] templateCapturada = new byte[TAMANHO_BUFFER_LEITURA_ZK];
    /**
     * One-element array so the native call can hand back the captured length; it is reset to the
     * buffer size before each call because the call writes into it.
     */
    private int[] tamanhoLeituraTemplate = new int[1];
    /**
     * Loop flag of both capture methods; cleared to end the loop and again by the release methods.
     */
    private boolean isCapturando = false;
    /**
     * Receives the merged template; the release methods reallocate it at 1667 or 810 bytes
     * depending on the reader, and that length becomes tamanhoCodigo and sets the hex string
     * length.
     */
    private byte[] templateFinalCapturada = new byte[TAMANHO_BUFFER_LEITURA_ZK];

    /**
     * Stages of the BrMicro capture loop: stages 1 to 3 take one read each, stage 4 triggers the
     * merge, and stage 5 ends the loop after a failed read.
     */
    private static final int CAPTURA_PRIMEIRA_DIGITAL = 1;
    private static final int CAPTURA_SEGUNDA_DIGITAL = 2;
    private static final int CAPTURA_TERCEIRA_DIGITAL = 3;
    private static final int CAPTURA_FINAL_BR_MICRO = 4;
    private static final int CAPTURA_ERRO_DIGITAL = 5;

    /**
     * Buffer numbers handed to BrMicroUtil for the first, second and third read; the merged result
     * is read back from BUFFER_A.
     */
    private static final int BUFFER_A = 1;
    private static final int BUFFER_B = 2;
    private static final int BUFFER_C = 3;

    private BrMicroUtil brMicroUtil;

    public TemplateController() {
    }

    /**
     * Used by the screen; the no-argument constructor leaves view null, and validar dereferences
     * view, so it cannot run on such an instance.
     */
    public TemplateController(TemplatePaneCadastro view) {
        this.view = view;

    }

    @Override
    public boolean validar() {
        // The checks run in turn without stopping, so every invalid field gets its error marker in
        // one pass, and a field that passes is set to DEFAULT so an earlier error marker
        // disappears.
        boolean retorno = true;

        // The name is checked only when isAddUsuario is false.
        if (!view.isAddUsuario()) {
            // Nome
            retorno = ValidacaoTela.validaVazio(view.getNome()) && retorno;
            if (!retorno) {
                ComponentesFactory.configurarValidacao(view.getNome(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            } else {
                ComponentesFactory.configurarValidacao(view.getNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
        }
        // A code of null or 0 counts as not read; the label text is cleared so an old value
        // doesn't stay next to the error.
        if (view.getTemplate() == null || view.getTemplate().getCodigoTemplate() == null || view.getTemplate().getCodigoTemplate() == 0) {
            view.setLabelCodigo("");
            ComponentesFactory.configurarValidacao(view.getLabelCodigo(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CODIGO_INVALIDO_TOOLTIP"));
            retorno = false;
        } else {
            ComponentesFactory.configurarValidacao(view.getLabelCodigo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }

        return retorno;
    }

    /**
     * Enum declaration order, the same order buscarTiposTemplateString builds its labels in.
     */
    public List<Template.TipoSelecionado> buscarTiposTemplate() {
        return Arrays.asList(Template.TipoSelecionado.values());
    }

    /**
     * Same order as buscarTiposTemplate, so an index selects the same type in both lists. Each
     * label key is "PELRETRA_" plus the enum name.
     */
    public List<String> buscarTiposTemplateString() {
        List<String> retorno = new ArrayList<>();
        for (Template.TipoSelecionado tipo : Template.TipoSelecionado.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tipo.toString()));
        }
        return retorno;
    }

    /**
     * Without a connected condominium the caller gets an empty list rather than null.
     */
    public List<TemplateEntity> buscarTemplates(String texto) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            return this.getTemplateService().buscarTemplates(condominio, texto);
        }
        return new ArrayList<>();
    }

    public TemplateEntity buscarDadosTemplate(TemplateEntity template) {
        return this.getTemplateService().buscarPorId(template);
    }

    /**
     * True when the service finds a template with this code in the connected condominium; false
     * when no condominium is connected.
     */
    public boolean buscarTemplatePeloCodigo(Long codigoTemplate) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            TemplateEntity template = new TemplateEntity();
            template.setCodigoTemplate(codigoTemplate);
            template.setCondominio(condominio);
            return this.getTemplateService().buscarPeloCodigo(template);
        }
        return false;
    }

    /**
     * Asks the device for a template code, passing 31 as given. The returned entity carries the
     * device return code in retorno, and carries the code fields only when that code is 10.
     */
    public TemplateEntity lerCodigo(DispositivoEntity dispositivo, boolean isDispositivoZK) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        TemplateEntity retorno = new TemplateEntity();
        // Raised for the whole exchange and lowered again at the end on every path.
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // Event sending is switched off before the read; afterwards the read goes ahead only
            // if the connection return code is 10, 27 or 2.
            MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
            if(ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2){
                Template template = new Template();
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                template = MIPEthernet.lerTemplate(dispositivo, 31, ObjetosGlobais.getConexao());
                // Only return code 10 copies the code, hex text and length; the device type comes
                // from the caller's isDispositivoZK flag.
                if (template.getRetorno() == 10) {
                    retorno.setCodigoTemplate(template.getCodigoTemplate());
                    retorno.setCodigoTemplateHexa(template.getCodigoTemplateHexa());
                    retorno.setTamanhoCodigo(template.getTamanhoCodigo());
                    if(isDispositivoZK){
                        retorno.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK);
                    }else{
                        retorno.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_BRMICRO);
                    }
                    System.out.println("Retorno do MIP: "+ template);
                    System.out.println("Retorno do MIP." + retorno.getRetorno());
                }
                retorno.setRetorno(template.getRetorno());
                // Event sending is switched back on once the read has finished.
                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
            } else {
                // The connection's own return code is passed back, so the caller sees which code
                // blocked the read.
                retorno.setRetorno(ObjetosGlobais.getConexao().getRetorno());
            }
        }
        
        // The state goes back to MONITORANDO only if nothing else changed it during the exchange.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return retorno;
    }

    /**
     * Standalone save: this call owns the enviandoComando flag and the event switching, and writes
     * the file time stamp.
     */
    public int salvar(TemplateEntity template) {
        return salvar(template, false);
    }

    /**
     * Returns a code: the device's return code; 134 when no next id is known; 135 when local
     * storage fails; 136 when no condominium is connected or in the test version. With
     * isUsuarioCompleto true the caller owns the command flag and event switching, and no time
     * stamp is written.
     */
    public int salvar(TemplateEntity template, boolean isUsuarioCompleto) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        boolean isNovo = false;
        if (!isUsuarioCompleto) {
            ObjetosGlobais.setEnviandoComando(true);
        }
        if (condominio != null) {
            template.setCondominio(condominio);
            Long id = null;
            // A null id marks a new template, whose id is one past the global template count, e.g.
            // a count of 41 gives id 42.
            if (template.getId() == null) {
                id = ObjetosGlobais.getQuantidadeTemplates();
                System.out.println("id:" + id);
                // Without a known count there is no id to assign, so nothing is sent and the
                // command flag is lowered.
                if (id == null) {
                    if (!isUsuarioCompleto) {
                        ObjetosGlobais.setEnviandoComando(false);
                    }
                    return 134;
                }
                isNovo = true;
                template.setId(id + 1l);
                template.setDataRegistro(getData());
                template.setStatus(StatusSistema.ATIVO);
                // A photo is kept only if it has bytes; otherwise it is dropped so no empty photo
                // gets saved.
                if (template.getFoto() != null && template.getFoto().getFoto() != null && template.getFoto().getFoto().length > 0) {
                    template.getFoto().setDataRegistro(getData());
                    template.getFoto().setStatus(StatusSistema.ATIVO);
                    template.getFoto().setCondominio(condominio);
                } else {
                    template.setFoto(null);
                }
            } else {
                id = template.getId();
                // On an existing template, a photo with an id is updated with a new registration
                // date, a photo without an id is treated as new and gets ATIVO, and a photo
                // without bytes is dropped.
                if (template.getFoto() != null && template.getFoto().getId() != null && template.getFoto().getFoto() != null && template.getFoto().getFoto().length > 0) {
                    System.out.println("Tem Foto");
                    template.getFoto().setDataRegistro(getData());
                    template.getFoto().setCondominio(condominio);
                } else if (template.getFoto() != null && template.getFoto().getId() == null && template.getFoto().getFoto() != null && template.getFoto().getFoto().length > 0) {
                    template.getFoto().setDataRegistro(getData());
                    template.getFoto().setStatus(StatusSistema.ATIVO);
                    template.getFoto().setCondominio(condominio);
                } else {
                    template.setFoto(null);
                }
                isNovo = false;
            }
            // In the test version no device command or database write happens, and the method ends
            // with 136 below.
            if (!ObjetosGlobais.isVersaoTeste()) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                int flag = -1;
                if (!isUsuarioCompleto) {
                    MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    // Only connection codes 10, 27 and 2 let the command proceed; any other code
                    // is returned after the state is restored.
                    if (ObjetosGlobais.getConexao().getRetorno() != 10 && ObjetosGlobais.getConexao().getRetorno() != 27 && ObjetosGlobais.getConexao().getRetorno() != 2) {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                        return ObjetosGlobais.getConexao().getRetorno();
                    }
                }
                if (isNovo) {
                    template = (TemplateEntity) MIPEthernet.adicionarTemplate(template, ObjetosGlobais.getConexao());
                    flag = template.getRetorno();
                    System.out.println("Retorno do MIP." + flag);
                    // With 13, the id in the returned template is compared with the id that was
                    // sent (id + 1). If it is larger, the add is sent again with that id, e.g. 42
                    // sent and 45 returned resends 45. If it is smaller, local SGA templates are
                    // deleted first and then the add is resent.
                    if (flag == 13) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        if (template.getId() > id + 1l) {
                            template = (TemplateEntity) MIPEthernet.adicionarTemplate(template, ObjetosGlobais.getConexao());
                            flag = template.getRetorno();
                            System.out.println("Retorno do MIP." + flag);
                        } else if (template.getId() < id + 1l) {
                            // If the local deletion fails, the device is not asked again and 135
                            // is returned.
                            if (!this.getTemplateService().apagarTemplatesSGA(template)) {
                                if (!isUsuarioCompleto) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                    MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                    }
                                    ObjetosGlobais.setEnviandoComando(false);
                                }
                                return 135;
                            }
                            template = (TemplateEntity) MIPEthernet.adicionarTemplate(template, ObjetosGlobais.getConexao());
                            flag = template.getRetorno();
                            System.out.println("Retorno do MIP." + flag);
                        }
                    }
                } else {
                    // Editing with 13 returns 11 when the returned id is above the local id;
                    // otherwise the template is added as new, and isNovo makes the later step
                    // create the row instead of updating it.
                    template = (TemplateEntity) MIPEthernet.editarTemplate(template, ObjetosGlobais.getConexao());
                    flag = template.getRetorno();
                    System.out.println("Retorno do MIP." + flag);
                    if (flag == 13) {
                        if (template.getId() > id) {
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
                            template = (TemplateEntity) MIPEthernet.adicionarTemplate(template, ObjetosGlobais.getConexao());
                            flag = template.getRetorno();
                            isNovo = true;
                            System.out.println("Retorno do MIP." + flag);
                        }
                    }
                }
                // Only 10 touches the database: a new template is created and an existing one is
                // updated. A successful new save moves the global count to this id so the next new
                // template gets the following one, e.g. id 42 makes the next id 43.
                if (flag == 10) {
                    boolean retorno = false;
                    if (isNovo) {
                        retorno = this.getTemplateService().criarTemplate(template, false);
                    } else {
                        retorno = this.getTemplateService().atualizarTemplate(template);
                    }
                    if (retorno) {
                        if (!isUsuarioCompleto) {
                            this.salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_TEMPLATE);
                        }
                        if (isNovo) {
                            ObjetosGlobais.setQuantidadeTemplates(template.getId());
                        }
                        flag = 10;
                    } else {
                        // The device accepted the template but local storage failed, which is
                        // reported as 135.
                        flag = 135;
                    }
                }
                // A code other than 10 is returned as the device gave it, after event sending is
                // switched back on.
                if (!isUsuarioCompleto) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    ObjetosGlobais.setEnviandoComando(false);
                }
                return flag;
            }
        }
        // Reached when no condominium is connected or in the test version.
        if (!isUsuarioCompleto) {
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
        }
        return 136;
    }

    /**
     * Standalone delete, which writes the file time stamp itself.
     */
    public boolean apagar(TemplateEntity template) {
        return apagar(template, false);
    }

    /**
     * Deletes on the device first and locally only when the device returns 10, so a device failure
     * leaves the local row in place; the result is true only when both steps succeed. In the test
     * version only the local row is deleted.
     */
    public boolean apagar(TemplateEntity template, boolean isUsuarioCompleto) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            template.setCondominio(condominio);
            if (ObjetosGlobais.isVersaoTeste()) {
                return this.getTemplateService().apagar(template);
            }
            //Exclui no dispositivo
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            template = (TemplateEntity) MIPEthernet.excluirTemplate(template, ObjetosGlobais.getConexao());
            int flag = template.getRetorno();
            System.out.println("Retorno do MIP." + flag);
            // The state goes back to MONITORANDO before the local delete, which does not talk to
            // the device.
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            if (flag == 10) {
                if (this.getTemplateService().apagar(template)) {
                    if (!isUsuarioCompleto) {
                        this.salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_TEMPLATE);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empty list when no condominium is connected.
     */
    public List<TemplateEntity> buscarTemplatesIdPorUsuario(UsuarioEntity usuario) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        if (condominio != null) {
            return this.getTemplateService().buscarTemplatesIdPorUsuario(condominio, usuario);
        }
        return new ArrayList<>();
    }

    /**
     * Builds a random code. nextInt(n + 1) draws a length from 0 to TAMANHO_TOTAL_TEMPLATE
     * inclusive and each byte from 0 to 255. The long packs the bytes with the first byte most
     * significant, e.g. bytes 01 02 give hex "0102" and value 258. A length of 0 gives an empty
     * hex string and value 0.
     */
    public TemplateEntity gerarCodigo() {
        final int TAMANHO_TEMPLATE = ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE;
        final int TAMANHO_BYTE = 255;

        Random numeroAleatorio = new Random();
        int tamanho = numeroAleatorio.nextInt(TAMANHO_TEMPLATE + 1);
        byte[] codigo = new byte[tamanho];
        for (int i = 0; i < tamanho; i++) {
            int digito = numeroAleatorio.nextInt(TAMANHO_BYTE + 1);
            codigo[i] = (byte) digito;
        }
        String codigoTemplateHexa = "";
        for (int i = 0; i < tamanho; i++) {
            // Values 128 to 255 are stored as negative bytes, but %02x prints a negative Byte as
            // its unsigned value, so 255 still prints as "ff" and each byte always gives two
            // digits.
            codigoTemplateHexa = codigoTemplateHexa.concat(String.format("%02x", codigo[i]));
        }

        TemplateEntity retorno = new TemplateEntity();
        retorno.setCodigoTemplate(this.pacoteByteArrayToLong(codigo, 0, codigo.length));
        retorno.setTamanhoCodigo(codigo.length);
        retorno.setCodigoTemplateHexa(codigoTemplateHexa);

        System.out.println("tamanho Codigo:" + codigo.length);
        System.out.println("codigo byte:" + Arrays.toString(codigo));
        System.out.println("codigo hexa:" + codigoTemplateHexa);
        System.out.println("codigo Long:" + retorno.getCodigoTemplate());

        return retorno;
    }

    /**
     * Runs a three-read capture on ZK reader 0 and expects verificaLeitorBiometrico(true) to have
     * initialised the sensor library. The result carries 26 on timeout, 11 after two non-matching
     * reads or a failed merge, 13 when verificaTemplateIgual returns true, and otherwise 10 with
     * the merged code. The dialog text changes as each read is accepted, and the reader is
     * released on every exit.
     */
    public TemplateEntity lerCodigoMesa(ModalDialog lerCodigo, DispositivoEntity dispositivo) {
        TemplateEntity retorno = new TemplateEntity();
      
        //LEITURA ZK
            idDispositivoMesa = FingerprintSensorEx.OpenDevice(0);
            leitorMesaEncontrado = FingerprintSensorEx.DBInit();
            byte[] paramValue = new byte[4];
            int[] size = new int[1];

            size[0] = 4;
            // Values read with parameter codes 1 and 2 go into width and height; if a call fails,
            // the previous field value stays.
            if (FingerprintSensorEx.GetParameters(idDispositivoMesa, 1, paramValue, size) == 0) {
                larguraImagem = byteArrayToInt(paramValue);
            }
            size[0] = 4;
            if (FingerprintSensorEx.GetParameters(idDispositivoMesa, 2, paramValue, size) == 0) {
                alturaImagem = byteArrayToInt(paramValue);
            }
            imagemBuffer = new byte[larguraImagem * alturaImagem];

            isCapturando = true;
            boolean templateLeitorCapturada = false;
            Date date = new Date();
            int templateDiferente = 0;
            int numeroLeituraTemplate = 0;
            while (isCapturando) {
                tamanhoLeituraTemplate[0] = TAMANHO_BUFFER_LEITURA_ZK;
                // After a capture the counters are copied before verificaTemplate changes them, so
                // the checks below see this pass's change exactly once. The timeout clock restarts
                // only on a capture, so each read gets the full TEMPO_MAXIMO_LEITURA.
                if (FingerprintSensorEx.AcquireFingerprint(idDispositivoMesa, imagemBuffer, templateCapturada, tamanhoLeituraTemplate) == 0) {
                    numeroLeituraTemplate = contadorLeitorTemplates;
                    templateDiferente = contadorLeitorTemplatesDiferente;
                    verificaTemplate(templateCapturada, tamanhoLeituraTemplate[0]);
                    date = new Date();
                }
                //TIMEOUT
                if (new Date().getTime() - date.getTime() > ObjetosGlobais.TEMPO_MAXIMO_LEITURA) {
                    isCapturando = false;
                    retorno.setRetorno(26);
                    liberarLeitorBiometrico();

                    return retorno;
                }
                //FIM TIMEOUT
                if (numeroLeituraTemplate != contadorLeitorTemplates && contadorLeitorTemplates == CAPTURA_PRIMEIRA_DIGITAL) {
                    lerCodigo.alterarMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_BIOMETRIA_MESA_2"));
                    numeroLeituraTemplate = contadorLeitorTemplates;
                } else if (numeroLeituraTemplate != contadorLeitorTemplates && contadorLeitorTemplates == CAPTURA_SEGUNDA_DIGITAL) {
                    lerCodigo.alterarMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_BIOMETRIA_MESA_3"));
                    numeroLeituraTemplate = contadorLeitorTemplates;
                }
                // The first non-matching read asks the user to press again; a second one ends the
                // capture with 11.
                if (templateDiferente != contadorLeitorTemplatesDiferente && contadorLeitorTemplatesDiferente == 1) {
                    lerCodigo.alterarMensagem(StringsSistema.getString("PELRETRA_CAPTURA_OUTRA_TEMPLATE"));
                    templateDiferente = contadorLeitorTemplatesDiferente;
                }
                if (contadorLeitorTemplatesDiferente >= 2) {
                    isCapturando = false;
                    templateLeitorCapturada = false;
                    templateDiferente = 0;
                    numeroLeituraTemplate = 0;
                    retorno.setRetorno(11);
                    liberarLeitorBiometrico();

                    return retorno;
                }
                // Three accepted reads end the loop; the counter is zeroed here, and the later
                // release zeroes it again.
                if (contadorLeitorTemplates == tempTemplate.length) {
                    contadorLeitorTemplates = 0;
                    templateDiferente = 0;
                    numeroLeituraTemplate = 0;
                    isCapturando = false;
                    templateLeitorCapturada = true;
                }
            }
            if (templateLeitorCapturada) {
                tamanhoLeituraTemplate[0] = TAMANHO_BUFFER_LEITURA_ZK;
                // junta as tres leituras em uma template final
                byte[] mergeTemplateFingerReader = new byte[TAMANHO_BUFFER_LEITURA_ZK];
                // The three slots are merged into one template; any non-zero result from DBMerge
                // ends the read with 11.
                if (FingerprintSensorEx.DBMerge(leitorMesaEncontrado, tempTemplate[0], tempTemplate[1], tempTemplate[2], mergeTemplateFingerReader, tamanhoLeituraTemplate) != 0) {
                    retorno.setRetorno(11);
                    liberarLeitorBiometrico();

                    return retorno;
                }
                System.arraycopy(mergeTemplateFingerReader, 0, templateFinalCapturada, 0, TAMANHO_BUFFER_LEITURA_ZK);
                String bufferFinal = "";
                String codigoTemplateHexa = "";
                // All 1667 bytes become two hex digits each, 3334 characters, and tamanhoCodigo is
                // set to that full buffer length as well.
                for (int bf = 0; bf < templateFinalCapturada.length; bf++) {
                    bufferFinal = bufferFinal.concat(" " + String.format("%02x", templateFinalCapturada[bf]));
                    codigoTemplateHexa = codigoTemplateHexa.concat(String.format("%02x", templateFinalCapturada[bf]));
                }
                if (verificaTemplateIgual()) {
                    isCapturando = false;
                    templateLeitorCapturada = false;
                    templateDiferente = 0;
                    numeroLeituraTemplate = 0;
                    liberarLeitorBiometrico();

                    retorno.setRetorno(13);
                    return retorno;
                }
                retorno.setCodigoTemplateHexa(codigoTemplateHexa);
                retorno.setTamanhoCodigo(templateFinalCapturada.length);
                // byteArrayToLong packs the bytes with the first byte least significant.
                retorno.setCodigoTemplate(this.byteArrayToLong(templateFinalCapturada));
                retorno.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK);
                retorno.setRetorno(10);
               
            }
            // The reader is also released on the success path.
            liberarLeitorBiometrico();
            if (!templateLeitorCapturada) {
                retorno.setRetorno(11);
                return retorno;
            }

        return retorno;
    }
    
    /**
     * Three-read capture on the BrMicro reader that verificaLeitorBiometrico(false) creates;
     * brMicroUtil is null until that method has run. Successive finger presses fill buffers A, B
     * and C, the reader merges them, and the merged template is read back. The result carries 26
     * on timeout, 11 when the merge fails, and 10 with the code on success.
     */
    public TemplateEntity lerCodigoMesaBrMicro(ModalDialog lerCodigo, DispositivoEntity dispositivo) {
        TemplateEntity retorno = new TemplateEntity();

       
            isCapturando = true;
            boolean templateLeitorCapturada = false;
            Date date = new Date();
            int templateDiferente = 0;
            int numeroLeituraTemplate = 0;
            Integer numeroDaCaptura = CAPTURA_PRIMEIRA_DIGITAL;

            boolean s;
            // Set after each capture and cleared only when getFinger reports no finger, so one
            // press yields one read and the user must lift the finger and press again.
            boolean isRetiraDedo = false;

            //BRMICRO
            while (isCapturando) {
                //LEITURA BR MICRO
                System.out.println("brMicroUtil.getFinger():" + brMicroUtil.getFinger());
                if (brMicroUtil.getFinger()) {
                    if (!isRetiraDedo) {
                        System.out.println("Lendo codigo da mesa: Captura" + numeroDaCaptura);
                        switch (numeroDaCaptura) {
                            case CAPTURA_PRIMEIRA_DIGITAL:
                                s = brMicroUtil.setTemplateBuffer(BUFFER_A);
                                if (s) {
                                    tempTemplate[0] = brMicroUtil.getTemplateFromBuffer(BUFFER_A);
                                    numeroDaCaptura = CAPTURA_SEGUNDA_DIGITAL;
                                   lerCodigo.alterarMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_BIOMETRIA_MESA_2"));
                                    date = new Date();
                                    isRetiraDedo = true;
                                } else {
                                    // A failed read ends the loop at stage 5 without a merge.
                                    numeroDaCaptura = CAPTURA_ERRO_DIGITAL;
                                    isCapturando = false;
                                }

                                break;

                            case CAPTURA_SEGUNDA_DIGITAL:
                                s = brMicroUtil.setTemplateBuffer(BUFFER_B);
                                if (s) {
                                    tempTemplate[1] = brMicroUtil.getTemplateFromBuffer(BUFFER_B);
                                    numeroDaCaptura = CAPTURA_TERCEIRA_DIGITAL;
                                    lerCodigo.alterarMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_BIOMETRIA_MESA_3"));
                                    date = new Date();
                                    isRetiraDedo = true;
                                } else {
                                    numeroDaCaptura = CAPTURA_ERRO_DIGITAL;
                                    isCapturando = false;
                                }
                                break;

                            case CAPTURA_TERCEIRA_DIGITAL:
                                s = brMicroUtil.setTemplateBuffer(BUFFER_C);
                                if (s) {
                                    tempTemplate[2] = brMicroUtil.getTemplateFromBuffer(BUFFER_C);
                                    // Stage 4 also stops the loop, but the merge below still runs
                                    // in this same pass.
                                    numeroDaCaptura = CAPTURA_FINAL_BR_MICRO;
                                    isCapturando = false;
                                    isRetiraDedo = true;
                                    date = new Date();
                                } else {
                                    numeroDaCaptura = CAPTURA_ERRO_DIGITAL;
                                    isCapturando = false;
                                }
                                break;

                            default:
                                isCapturando = false;
                                isRetiraDedo = false;
                                break;

                        }
                    }

                } else {
                    if (isRetiraDedo) {
                        isRetiraDedo = false;
                    }
                }

                //TIMEOUT
                if (new Date().getTime() - date.getTime() > ObjetosGlobais.TEMPO_MAXIMO_LEITURA) {
                    isCapturando = false;
                    isRetiraDedo = false;
                    retorno.setRetorno(26);
                    liberarLeitorBiometricoBrMicro();
                    return retorno;
                }
                //FIM TIMEOUT
                if (numeroDaCaptura == CAPTURA_FINAL_BR_MICRO) {
                    isRetiraDedo = false;

                    int res = brMicroUtil.mergeTemplate();
                    if (res == 0) {
                        // template resultante da juncao fica no buffer A
                        byte[] mergeTemplateFingerReader = brMicroUtil.getTemplateFromBuffer(BUFFER_A);
                        // Copies 810 bytes. After liberarLeitorBiometricoBrMicro, which
                        // verificaLeitorBiometrico(false) runs last, templateFinalCapturada is 810
                        // long, so the hex text is then 1620 characters.
                        System.arraycopy(mergeTemplateFingerReader, 0, templateFinalCapturada, 0, TAMANHO_BUFFER_LEITURA_BR_MICRO);
                        String bufferFinal = "";
                        String codigoTemplateHexa = "";
                        for (int bf = 0; bf < templateFinalCapturada.length; bf++) {
                            bufferFinal = bufferFinal.concat(" " + String.format("%02x", templateFinalCapturada[bf]));
                            codigoTemplateHexa = codigoTemplateHexa.concat(String.format("%02x", templateFinalCapturada[bf]));
                        }
                        retorno.setCodigoTemplateHexa(codigoTemplateHexa);
                        retorno.setTamanhoCodigo(templateFinalCapturada.length);
                        retorno.setCodigoTemplate(this.byteArrayToLong(templateFinalCapturada));
                        retorno.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_BRMICRO);
                        retorno.setRetorno(10);
                        
                    } else {
                        retorno.setRetorno(11);
                        liberarLeitorBiometricoBrMicro();

                        return retorno;
                    }

                    // Released after the merge; the loop flag is already false, so the method
                    // returns next.
                    liberarLeitorBiometricoBrMicro();

                }

            }
               
        return retorno;
    }

    /**
     * Transforma array de Bytes em um número Integer.
     *
     * @param bytes
     * @return
     */
    private int byteArrayToInt(byte[] bytes) {
        // Little-endian: byte i is shifted by 8*i, e.g. 00 01 00 00 gives 256; the & 0xFF keeps
        // negative bytes from sign-extending.
        int number = 0;
        int shift = 0;
        for (int i = 0; i < bytes.length; i++) {
            shift = i * 8;
            number += (bytes[i] & 0xFF) << shift;
        }
        return number;
    }

    private long byteArrayToLong(byte[] bytes) {

        // Same little-endian packing into a long, e.g. 01 02 gives 513; the cast to long before
        // the shift keeps shifts of 32 and more from being done at int width.
        long number = 0;
        int shift = 0;
        for (int i = 0; i < bytes.length; i++) {
            shift = i * 8;
            number += ((long) (bytes[i] & 0xFF)) << shift;
        }

        return number;
    }

    /**
     * Verifica se a template capturada coincide com alguma template da lista.
     *
     * @return true se alguma leitura coincidir
     */
    private boolean verificaTemplateIgual() {
        boolean retorno = false;
        List<TemplateEntity> listaTemplates = new ArrayList<TemplateEntity>();

        if (listaTemplates.size() > 0) {
            for (TemplateEntity template : listaTemplates) {
                String templateCodeHexAux = this.getTemplateString(template.getCodigoTemplateHexa());
                if (template.getTamanhoCodigo() < ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE && templateCodeHexAux.length() / 2 < ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE) {
                }
                byte[] templateCodeByte = this.stringToByteArray(templateCodeHexAux, template.getTamanhoCodigo());
                if (FingerprintSensorEx.DBMatch(leitorMesaEncontrado, tempTemplate[0], templateCodeByte) > 0
                        || FingerprintSensorEx.DBMatch(leitorMesaEncontrado, tempTemplate[1], templateCodeByte) > 0
                        || FingerprintSensorEx.DBMatch(leitorMesaEncontrado, tempTemplate[2], templateCodeByte) > 0
                        || FingerprintSensorEx.DBMatch(leitorMesaEncontrado, templateFinalCapturada, templateCodeByte) > 0) {
                    retorno = true;
                    break;
                }
            }
        }
        System.out.println("Retorno: " + retorno);
        return retorno;
    }

    /**
     * Parses two hex digits per byte, e.g. "0a1b" with length 2 gives {10, 27}. If the text is not
     * exactly 2 * length characters, the array comes back unfilled (zeros). A pair that is not hex
     * makes Integer.parseInt throw NumberFormatException.
     */
    public byte[] stringToByteArray(String templateCodeHexAux, int length) {
        byte[] dataPackage = new byte[length];

        int i = 0;
        if (templateCodeHexAux.length() == length * 2) {
            for (int j = 0; j < templateCodeHexAux.length(); j += 2) {
                String bytePacote = "" + templateCodeHexAux.charAt(j) + templateCodeHexAux.charAt(j + 1);
                dataPackage[i++] = (byte) Integer.parseInt(bytePacote, 16);
            }
        }
        return dataPackage;
    }

    /**
     * Compara a template lida com a leitura anterior e a armazena se coincidir.
     *
     * @param template Template lido
     * @param len Tamanho do pacote de leitura
     */
    private void verificaTemplate(byte[] template, int len) {
        int[] fid = new int[1];
        int[] score = new int[1];
        FingerprintSensorEx.DBIdentify(leitorMesaEncontrado, template, fid, score);
        // The first read of a capture is always stored; a later read must match the previous
        // accepted slot (DBMatch above 0), or it only raises the mismatch counter.
        if (contadorLeitorTemplates > 0 && FingerprintSensorEx.DBMatch(leitorMesaEncontrado, tempTemplate[contadorLeitorTemplates - 1], template) <= 0) {
            contadorLeitorTemplatesDiferente++;
            return;
        }
        // Copies the full 1667 bytes into the slot at the current count; the loop stops once the
        // count reaches 3, so the index stays within 0..2.
        System.arraycopy(template, 0, tempTemplate[contadorLeitorTemplates], 0, TAMANHO_BUFFER_LEITURA_ZK);
        String buffer = "";
        for (int bf = 0; bf < tempTemplate[contadorLeitorTemplates].length; bf++) {
            buffer = buffer.concat(" " + String.format("%02x", tempTemplate[contadorLeitorTemplates][bf]));
        }

        contadorLeitorTemplates++;
    }

    /**
     * Frees the DB and device handles only when they are non-zero, zeroes them, resets the
     * counters and the ZK-sized final buffer, then calls Terminate, so the library needs Init
     * again before the next ZK read.
     */
    private void liberarLeitorBiometrico() {
        if (leitorMesaEncontrado != 0) {
            FingerprintSensorEx.DBClear(leitorMesaEncontrado);
            FingerprintSensorEx.DBFree(leitorMesaEncontrado);
            leitorMesaEncontrado = 0;
        }
        if (idDispositivoMesa != 0) {
            FingerprintSensorEx.CloseDevice(idDispositivoMesa);
            idDispositivoMesa = 0;
        }
        isConectado = false;

        isCapturando = false;
        contadorLeitorTemplatesDiferente = 0;
        contadorLeitorTemplates = 0;
        templateFinalCapturada = new byte[TAMANHO_BUFFER_LEITURA_ZK];
        
        FingerprintSensorEx.Terminate();
    }
    
    /**
     * Releases both reader kinds, then probes the chosen one. For ZK it initialises the library
     * and opens device 0 and a DB to prove they work, then closes them but leaves the library
     * initialised for lerCodigoMesa. For BrMicro it creates a new BrMicroUtil and returns what
     * openDevice reports.
     */
    public boolean verificaLeitorBiometrico(boolean isDispositivoZK){
         if(isDispositivoZK){  

                // The BrMicro reset runs first and the ZK release last, so templateFinalCapturada
                // ends at 1667 bytes for the ZK path.
                this.liberarLeitorBiometricoBrMicro();
                this.liberarLeitorBiometrico();
                
                try{
                    int ret = FingerprintSensorEx.Init();
                    if(ret != FingerprintSensorErrorCode.ZKFP_ERR_OK){
                        return false;
                    }else if(FingerprintSensorEx.GetDeviceCount() < 0){
                        return false;
                      }else if((idDispositivoMesa = FingerprintSensorEx.OpenDevice(0)) == 0){
                        return false;
                      }else if((leitorMesaEncontrado = FingerprintSensorEx.DBInit()) == 0){
                        FingerprintSensorEx.CloseDevice(idDispositivoMesa);
                        idDispositivoMesa = 0;
                        return false;
                      }else{
                        // On success both handles are freed again; only the Init stays in effect.
                        FingerprintSensorEx.DBFree(leitorMesaEncontrado);
                        leitorMesaEncontrado = 0;
                        FingerprintSensorEx.CloseDevice(idDispositivoMesa);
                        idDispositivoMesa = 0;
                        System.out.println("Achou o Leitor");
                        return true;
                      }
                }catch(Exception ex){
                    ex.printStackTrace();
                    return false;
                } 
            }else{
                
            // The ZK release runs first and the BrMicro reset last, so templateFinalCapturada ends
            // at the 810-byte size lerCodigoMesaBrMicro copies into.
            this.liberarLeitorBiometrico();
            this.liberarLeitorBiometricoBrMicro();
            
            try{
               brMicroUtil = new BrMicroUtil();
            }catch(Exception ex){
                ex.printStackTrace();
                return false;
            } 
            
            System.out.println("Achou o Leitor CM3410");
            return brMicroUtil.openDevice();
                
        }
         
    } 
    
    /**
     * Resets only the shared capture fields and makes no call into brMicroUtil; the handles are
     * zeroed without closing, and the final buffer is sized for 810 bytes.
     */
    private void liberarLeitorBiometricoBrMicro() {
        leitorMesaEncontrado = 0;
        idDispositivoMesa = 0;
        isConectado = false;
        isCapturando = false;
        contadorLeitorTemplatesDiferente = 0;
        contadorLeitorTemplates = 0;
        templateFinalCapturada = new byte[TAMANHO_BUFFER_LEITURA_BR_MICRO];
      
    }

    /**
     * Busca todas as templates do condomínio conectado.
     *
     * @return
     */
    private List<TemplateEntity> buscarTodasTemplates(boolean apenasAtivas) {
        CondominioEntity condominio = this.buscarCondominioConectado();
        List<TemplateEntity> retorno = new ArrayList<>();
        if (condominio != null) {
            TemplateEntity template = new TemplateEntity();
            template.setCondominio(condominio);
            // apagarTemplates is passed to the service unchanged; without a condominium the result
            // is an empty list.
            retorno = this.getTemplateService().buscarTodasTemplates(condominio, apenasAtivas);
        }
        return retorno;
    }

    /**
     * Big-endian over dados[inicio .. inicio + tamanho - 1]: the last byte gets shift 0, e.g.
     * bytes 12 34 give 0x1234 = 4660. A length of 0 skips the loop and gives 0.
     */
    private Long pacoteByteArrayToLong(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        long valor = 0;
        int shift = 0;
        int inicioLeituraPacote = inicioCampoLeitura + tamanhoCampoLeitura - 1; //Parametro de inicio para o vetor de pacotes

        for (int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            shift = (inicioLeituraPacote - i) * 8;
            valor += ((long) (dados[i] & 0xFF)) << shift;
        }
        return valor;
    }

    /**
     * Keeps only ASCII letters and digits, e.g. "0a 1b-2c" becomes "0a1b2c"; a null argument
     * throws NullPointerException.
     */
    public String getTemplateString(String str) {
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Each service getter creates its service on the first call and returns the same instance
     * afterwards.
     */
    private FotoService getFotoService() {
        if (fotoService == null) {
            fotoService = new FotoService();
        }
        return fotoService;
    }

    private DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }
        return dispositivoService;
    }

    private TemplateService getTemplateService() {
        if (templateService == null) {
            templateService = new TemplateService();
        }
        return templateService;
    }

    /**
     * Deletes ids 1 up to the last resident id reported by the service, one device command each
     * through apagar(..., true), and stops at the first failure; e.g. a last id of 3 tries 1, 2
     * and 3. The time stamp is written once at the end even after a failure, and the command flag
     * and connection state are handled here instead of per template.
     */
    public boolean apagarTodos() {
        CondominioEntity condominio = this.buscarCondominioConectado();
        ObjetosGlobais.setEnviandoComando(true);
        boolean retorno = true;
        if (condominio != null) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            TemplateEntity recurso = new TemplateEntity();
            recurso.setCondominio(condominio);

            // A last id of 0 or less skips the loop, and the result stays true.
            long ultimoRecursoMorador = getTemplateService().buscarUltimoIdMorador(condominio);
            if (ultimoRecursoMorador > 0) {
                //Apaga Todos
                for (long id = 1l; id <= ultimoRecursoMorador; id++) {
                    recurso.setId(id);
                    // The same entity is reused with a new id on each pass; apagar sets its
                    // condominium on each call.
                    if (!this.apagar(recurso, true)) {
                        retorno = false;
                        break;
                    }
                }
            }
            this.salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_TEMPLATE);

            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
        } else {
            retorno = false;
        }
        // Repeats the reset for the no-condominium path, where the branch above didn't run.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);

        return retorno;

    }

}
