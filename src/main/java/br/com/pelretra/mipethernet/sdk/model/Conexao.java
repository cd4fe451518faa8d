/*
 * Keeps the client-side state of one device connection: the Rede network settings, the Socket, the
 * Usuario and InfoSistema objects, the last sent and received models with their pending raw bytes,
 * sync and keep-connected flags, and a list of events. The constructor creates configRede first,
 * because the network setters and getters write through it. isConectado re-derives its flag from
 * the socket on each call. desconectar closes that socket and moves the ComunicacaoEstado to
 * DESCONECTADO, and it wipes session data only when a live socket was found. Most other members
 * simply store values for other code to read back.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Flag;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class Conexao extends BaseModel {

    private Usuario usuarioLogado;
    private InfoSistema infoSistema;
    private TempoArquivo temposArquivo;
    private Dispositivo mipIp;
    private Socket socket;
    private Rede configRede;
    /**
     * Flag Ultimo Envia Nao Expirado
     */
    private Flag retorno = null;
    private int uidMip;
    /**
     * Correspondente ao ultimo pacote recebido
     */
    private volatile BaseModel dadosRecebidos;
    /**
     * Correspondente ao ultimo pacote enviado
     */
    private BaseModel dadosEnviados;
    /**
     * mac do mip, não do servidor...
     */
    private String mac;

    /**
     * This runs as a field initializer, before the constructor body, so ComunicacaoEstado receives
     * this object while configRede is still null.
     */
    private ComunicacaoEstado comunicacaoEstado = new ComunicacaoEstado(this);
    /**
     * Conteudo de dados pendentes de processamento
     */
    private byte[] pacoteDadosAtual;
    private Timer timer;

    private boolean sincronizando = false;
    private boolean forcarReconexao = false;
    private boolean manterConectado = false;
    private boolean isConectado = false;
    private boolean isComandoCancelado = false;
    private boolean sincronizandoEvento = false;
    private Date dataUltimaIteracao;

    /**
     * Usado para resposta
     */
    private BaseModel dadosRecebidosAuxiliar;

    private String complementoVersao;

    private int versao;

    /**
     * Stays null until the first getEventos or addEventos call.
     */
    private List<BaseModel> listaEventos;

    /**
     * Off by default; it is only stored here and read back through isLogAtivo.
     */
    private boolean logAtivo = false;

    public int getVersao() {
        return versao;
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }
    public Conexao() {
        // Must run before any network accessor, since setIp, setPorta, setConfiguracaoRede, getIp
        // and getPorta all dereference configRede without a null check.
        verificaConfigRede();
    }

    public boolean isComandoCancelado() {
        return isComandoCancelado;
    }

    public void setComandoCancelado(boolean isCancelado) {
        this.isComandoCancelado = isCancelado;
    }

    public Date getDataUltimaIteracao() {
        return dataUltimaIteracao;
    }

    public void setDataUltimaIteracao(Date dataUltimaIteracao) {
        this.dataUltimaIteracao = dataUltimaIteracao;
    }

    public BaseModel getDadosRecebidos() {
        return dadosRecebidos;
    }

    public void setDadosRecebidos(BaseModel dadosRecebidos) {
        this.dadosRecebidos = dadosRecebidos;
        // Clearing the received model also drops the raw bytes pending processing, so no stale
        // bytes are left for a model that is gone.
        if (dadosRecebidos == null) {
            setPacoteDadosAtual(null);
        }
    }

    public BaseModel getDadosRecebidosAuxiliar() {
        return dadosRecebidosAuxiliar;
    }

    public void setDadosRecebidosAuxiliar(BaseModel dadosRecebidosAuxiliar) {
        this.dadosRecebidosAuxiliar = dadosRecebidosAuxiliar;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BaseModel getDadosEnviados() {
        return dadosEnviados;
    }

    public void setDadosEnviados(BaseModel dadosEnviados) {
        this.dadosEnviados = dadosEnviados;
    }

    public void setConfiguracaoRede(String ip, int porta) {
        // The existing connection type is left unchanged; the three-argument overload sets it as
        // well.
        configRede.setIp(ip);
        configRede.setPorta(porta);
    }

    public void setConfiguracaoRede(String ip, int porta, Rede.TipoConexao tipoConexao) {
        configRede.setIp(ip);
        configRede.setPorta(porta);
        configRede.setTipoConexao(tipoConexao);
    }

    public void setIp(String ip) {
        configRede.setIp(ip);
    }

    public int getUIDMIP() {
        return uidMip;
    }

    public void setUIDMIP(Integer uidMip) {
        // Null is stored as 0, so the int field and getUIDMIP never fail on unboxing.
        if(uidMip == null) uidMip = 0;
        this.uidMip = uidMip;
    }

    public void setPorta(int porta) {
        configRede.setPorta(porta);
    }

    public String getIp() {
        return configRede.getIp();
    }

    public Integer getPorta() {
        return configRede.getPorta();
    }

    public void setTipoConexao(Rede.TipoConexao tipoConexao) {
        configRede.setTipoConexao(tipoConexao);
    }

    private void verificaConfigRede() {
        if (configRede == null) {
            configRede = new Rede();
        }
    }

    public Usuario getUsuarioLogado() {
        return usuarioLogado;
    }

    public void setUsuarioLogado(Usuario usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    public InfoSistema getInfoSistema() {
        return infoSistema;
    }

    public void setInfoSistema(InfoSistema infoSistema) {
        this.infoSistema = infoSistema;
    }

    public boolean isConectado() {
        // The flag is recomputed on each call: with no socket it is false, otherwise it is true
        // until close is called on it. Socket.isClosed only reports a local close, so a link
        // dropped by the peer still reads as connected.
        if (getSocket() != null) {
            setConectado(!getSocket().isClosed());
        } else {
            setConectado(false);
        }
        return isConectado;
    }

    public void setConectado(boolean isConectado) {
        this.isConectado = isConectado;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public boolean desconectar() {
        boolean ok = true;
        try {
            // Calling isConectado here also refreshes the isConectado field as a side effect.
            if (isConectado()) {
                if (socket != null) {
                    // The socket is closed and nulled first, so a later isConectado call reports
                    // false.
                    socket.close();
                    socket = null;
                    getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONECTADO);
                }
                // Sets the inherited int retorno to -1; the Flag field named retorno in this class
                // shadows it and is cleared separately in limparDados.
                resetRetorno();
                // Session data is cleared only on this path, when a live socket was found; if the
                // socket was already closed, usuarioLogado, infoSistema and uidMip are kept.
                limparDados();
            } else {
                // On this path a non-null socket is one that is already closed; Socket.close does
                // nothing on a closed socket, and nulling it drops the reference.
                if (socket != null) {
                    socket.close();
                    socket = null;
                    getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONECTADO);
                }
                getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONECTADO);
            }
        } catch (IOException ex) {
            // The exception comes from close before the field is nulled, so the socket reference
            // stays. The state is put back to CONECTADO and false is returned, which tells the
            // caller the disconnect did not complete.
            ex.printStackTrace();
            getComunicacaoEstado().setEstado(ComunicacaoEstado.CONECTADO);
            ok = false;
        }
        return ok;
    }

    public byte[] getPacoteDadosAtual() {
        return pacoteDadosAtual;
    }

    public void setPacoteDadosAtual(byte[] pacoteDadosAtual) {
        this.pacoteDadosAtual = pacoteDadosAtual;
    }

    public boolean isSincronizando() {
        return sincronizando;
    }

    public void setSincronizando(boolean sincronizando) {
        this.sincronizando = sincronizando;
    }

    public boolean isSincronizandoEvento() {
        return this.sincronizandoEvento ;
    }

    public void setSincronizandoEvento(boolean sincronizandoEvento) {
        this.sincronizandoEvento = sincronizandoEvento;
    }

    public boolean isManterConectado() {
        return manterConectado;
    }

    public void setManterConectado(boolean manterConectado) {
        this.manterConectado = manterConectado;
    }

    public void setIsConectado(boolean isConectado) {
        this.isConectado = isConectado;
    }

    public ComunicacaoEstado getComunicacaoEstado() {
        return comunicacaoEstado;
    }

    /**
     * Resets the session-bound fields and both connection flags; configRede, version data, the
     * received and sent models and the event list are not touched.
     */
    private void limparDados() {
        this.usuarioLogado = null;
        this.infoSistema = null;
        this.retorno = null;
        this.uidMip = 0;
        manterConectado = false;
        isConectado = false;
    }

    public TempoArquivo getTemposArquivo() {
        return temposArquivo;
    }

    public void setTemposArquivo(TempoArquivo tempoArquivo) {
        this.temposArquivo = tempoArquivo;
    }

    public String getComplementoVersao() {
        return complementoVersao;
    }

    public void setComplementoVersao(String complementoVersao) {
        this.complementoVersao = complementoVersao;
    }


    /**
     * CONFIG LIVE EVENTOS
     */


    public List<BaseModel> getEventos() {
        // The list is created lazily, so callers never receive null and addEvento can append at
        // once.
        if (this.listaEventos==null)
            this.listaEventos = new ArrayList<BaseModel>();
        return this.listaEventos;
    }

    public void addEventos(List<BaseModel> eventos) {
        // This replaces the held list rather than appending to it. The caller's list object is
        // kept, so later addEvento calls change it too, and passing null makes the next getEventos
        // start a fresh empty list.
        this.listaEventos = eventos;
    }

    public void addEvento(BaseModel evento) {
        // Goes through getEventos, so the first event creates the list if none is held yet.
        this.getEventos().add(evento);
    }

    /**
     * Ativa/desativa o LOG.
     */
    public void setLogAtivo(boolean ativo) {
        this.logAtivo = ativo;
    }

    /**
     * Verifica se o LOG está ativo.
     */
    public boolean isLogAtivo() {
        return this.logAtivo;
    }
}
