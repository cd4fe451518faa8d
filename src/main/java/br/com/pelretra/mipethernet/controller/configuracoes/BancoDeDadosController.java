/*
 * Reads the SGA client settings file into a shared global record and checks, creates and upgrades
 * the local database schema through a service object. analisaSGACliente parses key=value lines
 * into a SoftwareSGAClienteEntity and stores it in ObjetosGlobais; importarBancoSGAIPAntigo reads
 * that stored status back before running a backup-then-restore cycle. The schema methods hand
 * their work to one BancoDeDadosService, which getService creates on first use and then reuses.
 * criarPastasRecursos builds the per-condominium folder tree under the shared photo path.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.TiposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.entity.service.BancoDeDadosService;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.ArquivoUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Controller that forwards schema and import work to BancoDeDadosService and keeps the SGA client
 * settings it parses in ObjetosGlobais.
 */
public class BancoDeDadosController extends BaseController<BaseModel> {

    /**
     * Holds the single service instance. getService sets it on first use, and later calls through
     * getService reuse it.
     */
    BancoDeDadosService bancoDeDadosService;

    @Override
    public boolean validar() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Parses the SGA client file line by line into status, host and port, then publishes the
     * result globally and forwards it to the service. Keys are matched without regard to case.
     * When a key appears more than once, the last valid line wins.
     */
    public void analisaSGACliente() {

        // Defaults for when the file is empty or a key is absent: inactive, no host, and the
        // current default port.
        boolean isAtivoMIPCliente = false;
        String ipMIPServer = "";
        Integer portaMIPServer = ObjetosGlobais.PORTA_PADRAO_SGA_IP;
        File arquivo = new File(ObjetosGlobais.getNomeArquivoSGACliente());

        // Each element is one line of the file. An empty list skips the loop, so the defaults
        // above are what get stored.
        List<String> linhasArquivo = ArquivoUtil.pegarConteudoArquivo(arquivo);

        System.out.println("Conteudo do arquivo:" + linhasArquivo);

        if (linhasArquivo.size() > 0) {
            for (String linha : linhasArquivo) {

                // Only the first two parts are read, so "host=a=b" yields "a". "host=" splits into
                // the single part "host", because Java drops trailing empty strings; that fails
                // the length check below and leaves the host unchanged.
                String[] partesLinha = linha.split("=");

                if (partesLinha.length > 0 && partesLinha[0] != null) {
                    // The key is lowercased but not trimmed, so " host=x" or "host =x" matches no
                    // branch and the line is ignored.
                    if (partesLinha[0].toLowerCase().equals("sga-cliente")) {
                        if (partesLinha.length > 1 && partesLinha[1] != null) {
                            // The value must be exactly "ativo" in any case, with no surrounding
                            // spaces. Any other value, such as "inativo", sets the flag back to
                            // false, even after an earlier line set it to true.
                            isAtivoMIPCliente = partesLinha[1].toLowerCase().equals("ativo");
                        }
                    } else if (partesLinha[0].toLowerCase().equals("host")) {
                        if (partesLinha.length > 1 && partesLinha[1] != null) {
                            // The host is lowercased before validation, so "LocalHost" is accepted
                            // as "localhost".
                            ipMIPServer = partesLinha[1].toLowerCase();
                            boolean retorno = InetAddressValidator.getInstance().isValidInet4Address(ipMIPServer)
                                    || InetAddressValidator.getInstance().isValidInet6Address(ipMIPServer)
                                    || DomainValidator.getInstance().isValid(ipMIPServer)
                                    || "localhost".equals(ipMIPServer.toLowerCase());
                            // A rejected host clears any host taken from an earlier line instead
                            // of keeping it.
                            if (retorno == false) {
                                ipMIPServer = "";
                            }
                        }
                    } else if (partesLinha[0].toLowerCase().equals("porta")) {
                        if (partesLinha.length > 1 && partesLinha[1] != null) {
                            // Surrounding spaces are trimmed. A non-numeric value leaves the port
                            // as it was before this line.
                            try {
                                portaMIPServer = Integer.parseInt(partesLinha[1].trim());
                            } catch (NumberFormatException e) {
                                System.out.println("Porta inválida: " + partesLinha[1]);
                            }
                            // Zero, and the port constant named as the old default, are both
                            // mapped to the current default. So "porta=0" ends as
                            // PORTA_PADRAO_SGA_IP, and "porta=8080" stays 8080.
                            if (portaMIPServer == null || portaMIPServer == 0 || portaMIPServer == ObjetosGlobais.PORTA_PADRAO_SGA_IP_ANTIGO) {
                                portaMIPServer = ObjetosGlobais.PORTA_PADRAO_SGA_IP;

                            }
                        }
                    }
                }
            }
        }

        // StatusSistema.getStatus turns the parsed flag into the status enum.
        // importarBancoSGAIPAntigo later compares that enum with ATIVO.
        SoftwareSGAClienteEntity sgaCliente = new SoftwareSGAClienteEntity();
        sgaCliente.setStatus(StatusSistema.getStatus(isAtivoMIPCliente));
        sgaCliente.setSGAClienteHost(ipMIPServer);
        sgaCliente.setSGAClientePorta(portaMIPServer);

        // The record is stored globally first. The service then receives it through the getter,
        // the same place other code reads it from.
        ObjetosGlobais.setSoftwareSGACliente(sgaCliente);
        getService().configurarMIPCliente(ObjetosGlobais.getSoftwareSGACliente());
        System.out.println("SGA Cliente: " + ObjetosGlobais.getSoftwareSGACliente());
    }

    /**
     * Delegates to the service and returns its result unchanged. The lazily created service
     * instance is shared with the other delegating methods.
     */
    public boolean verificarBancoSGAIP() {
        return getService().verificarBancoSGAIP();
    }

    /**
     * Lazily creates the service on the first call. Every later call returns the same instance, so
     * its state is shared by all the delegating methods.
     */
    private BancoDeDadosService getService() {
        if (bancoDeDadosService == null) {
            bancoDeDadosService = new BancoDeDadosService();
        }

        return bancoDeDadosService;
    }

    /**
     * Delegates database creation to the service and passes back its success flag.
     */
    public boolean criarBanco() {
        return getService().criarBanco();
    }

    /**
     * Delegates the table check to the service and returns whatever it reports.
     */
    public boolean verificarTabelas() {
        return getService().verificarTabelas();
    }

    /**
     * Brings the schema up to date column by column. Each block first asks whether a column exists
     * in a table and adds it only if it is missing, so running this again leaves columns that are
     * already present untouched. Each column is passed with its TiposEnum type and a trailing
     * numeric argument.
     */
    public boolean verificarCampos() {
        boolean retorno = true;

        // mostrar_fotos_membro is the only column that is both created when missing and retyped to
        // BOOLEAN when it exists with another type.
        if (!bancoDeDadosService.verificarCampo("mostrar_fotos_membro",
                BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE,
                    "mostrar_fotos_membro",
                    TiposEnum.BOOLEAN,
                    0);
        } else {
            // Reached only when the column already exists. alterarCampo runs only if its type is
            // not BOOLEAN.
            if (!bancoDeDadosService.verificarTipoCampo("mostrar_fotos_membro",
                    BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE,
                    TiposEnum.BOOLEAN)) {
                bancoDeDadosService.alterarCampo(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE,
                        "mostrar_fotos_membro",
                        TiposEnum.BOOLEAN,
                        0);
            }
        }
        if (!bancoDeDadosService.verificarCampo("horario_verao",
                BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE,
                    "horario_verao",
                    TiposEnum.BOOLEAN,
                    1);
        }
        // For apartamento only the type is checked, with no existence check first. Whenever the
        // type is not VARCHAR, alterarCampo is called with VARCHAR and 5.
        if (!bancoDeDadosService.verificarTipoCampo("apartamento",
                BancoDeDadosEnum.TABELA_USUARIOS,
                TiposEnum.VARCHAR)) {
            bancoDeDadosService.alterarCampo(BancoDeDadosEnum.TABELA_USUARIOS,
                    "apartamento",
                    TiposEnum.VARCHAR,
                    5);
        }
        // The visitor details local_visita, autorizacao and observacao are added to the users
        // table with the same VARCHAR arguments, 50. senha_secundaria follows with 20.
        if (!bancoDeDadosService.verificarCampo("local_visita",
                BancoDeDadosEnum.TABELA_USUARIOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_USUARIOS,
                    "local_visita",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("autorizacao",
                BancoDeDadosEnum.TABELA_USUARIOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_USUARIOS,
                    "autorizacao",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("observacao",
                BancoDeDadosEnum.TABELA_USUARIOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_USUARIOS,
                    "observacao",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("senha_secundaria",
                BancoDeDadosEnum.TABELA_USUARIOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_USUARIOS,
                    "senha_secundaria",
                    TiposEnum.VARCHAR,
                    20);
        }
        // Device table additions: function and access-mode columns, each with an auxiliary twin,
        // all INTEGER with 0.
        if (!bancoDeDadosService.verificarCampo("funcao_dispositivo",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "funcao_dispositivo",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("funcao_dispositivo_aux",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "funcao_dispositivo_aux",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("modo_acesso",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "modo_acesso",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("modo_acesso_aux",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "modo_acesso_aux",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("carona_xre",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "carona_xre",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("complemento_versao",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "complemento_versao",
                    TiposEnum.VARCHAR,
                    20);
        }
        // Timestamp columns for visitor files in the file-times table, each added with 0 as the
        // trailing argument.
        if (!bancoDeDadosService.verificarCampo("usuario_visitante",
                BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS,
                    "usuario_visitante",
                    TiposEnum.TIMESTAMP,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("controle_rf_visitante",
                BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS,
                    "controle_rf_visitante",
                    TiposEnum.TIMESTAMP,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("chaveiro_tag_visitante",
                BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS,
                    "chaveiro_tag_visitante",
                    TiposEnum.TIMESTAMP,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("arrombamento",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "arrombamento",
                    TiposEnum.INTEGER,
                    0);
        }

        if (!bancoDeDadosService.verificarCampo("evento_botoeira",
                BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS,
                    "evento_botoeira",
                    TiposEnum.INTEGER,
                    0);
        }

        // Event table columns that copy user and vehicle details onto each event, added as VARCHAR
        // with 50, 20 or 5 as the trailing argument.
        if (!bancoDeDadosService.verificarCampo("usuario_tipo_usuario",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_tipo_usuario",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("usuario_nome",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_nome",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("usuario_apartamento",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_apartamento",
                    TiposEnum.VARCHAR,
                    5);
        }
        if (!bancoDeDadosService.verificarCampo("usuario_bloco",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_bloco",
                    TiposEnum.VARCHAR,
                    20);
        }
        if (!bancoDeDadosService.verificarCampo("usuario_cpf",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_cpf",
                    TiposEnum.VARCHAR,
                    20);
        }
        if (!bancoDeDadosService.verificarCampo("usuario_rg",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_rg",
                    TiposEnum.VARCHAR,
                    20);
        }
        if (!bancoDeDadosService.verificarCampo("veiculo_modelo",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "veiculo_modelo",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("veiculo_marca",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "veiculo_marca",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("veiculo_placa",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "veiculo_placa",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("veiculo_cor",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "veiculo_cor",
                    TiposEnum.VARCHAR,
                    50);
        }
        // The photo reference columns use LONG and pass null as the trailing argument, unlike the
        // numeric values used elsewhere.
        if (!bancoDeDadosService.verificarCampo("usuario_fk_foto_id",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "usuario_fk_foto_id",
                    TiposEnum.LONG,
                    null);
        }
        if (!bancoDeDadosService.verificarCampo("veiculo_fk_foto_id",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "veiculo_fk_foto_id",
                    TiposEnum.LONG,
                    null);
        }

        if (!bancoDeDadosService.verificarCampo("veiculo_fk_foto_id",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "veiculo_fk_foto_id",
                    TiposEnum.LONG,
                    null);
        }

        if (!bancoDeDadosService.verificarCampo("codigo_recurso",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "codigo_recurso",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("controle_timestamp",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "controle_timestamp",
                    TiposEnum.INTEGER,
                    0);
        }

        // A BOOLEAN column added with null, while the BOOLEAN columns in the software and group
        // tables pass 0 or 1.
        if (!bancoDeDadosService.verificarCampo("controle_bateria_baixa",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "controle_bateria_baixa",
                    TiposEnum.BOOLEAN,
                    null);
        }
        // Two columns for the panic configuration table: the activation time as INTEGER with 0,
        // and the read count as BOOLEAN with 1.
        if (!bancoDeDadosService.verificarCampo("chaveiro_tag_tempo_acionamento",
                BancoDeDadosEnum.TABELA_CONFIGURACOES_PANICO)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_CONFIGURACOES_PANICO,
                    "chaveiro_tag_tempo_acionamento",
                    TiposEnum.INTEGER,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("chaveiro_tag_quantidade_leitura",
                BancoDeDadosEnum.TABELA_CONFIGURACOES_PANICO)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_CONFIGURACOES_PANICO,
                    "chaveiro_tag_quantidade_leitura",
                    TiposEnum.BOOLEAN,
                    1);
        }
        if (!bancoDeDadosService.verificarCampo("tipo_dispositivo_template",
                BancoDeDadosEnum.TABELA_TEMPLATES_DIGITAL)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_TEMPLATES_DIGITAL,
                    "tipo_dispositivo_template",
                    TiposEnum.INTEGER,
                    0);
        }

        // The face timestamp and the event's face reference both pass null as the trailing
        // argument, like the other LONG references.
        if (!bancoDeDadosService.verificarCampo("face",
                BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_TEMPOS_ARQUIVOS,
                    "face",
                    TiposEnum.TIMESTAMP,
                    null);
        }

        if (!bancoDeDadosService.verificarCampo("fk_face_id",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "fk_face_id",
                    TiposEnum.LONG,
                    null);
        }
        if (!bancoDeDadosService.verificarCampo("visitante_autorizacao",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "visitante_autorizacao",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("visitante_observacao",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "visitante_observacao",
                    TiposEnum.VARCHAR,
                    50);
        }
        if (!bancoDeDadosService.verificarCampo("visitante_local_visita",
                BancoDeDadosEnum.TABELA_EVENTOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_EVENTOS,
                    "visitante_local_visita",
                    TiposEnum.VARCHAR,
                    50);
        }

        // Group access flags for Saturday, Sunday and holiday are added as BOOLEAN with 0.
        if (!bancoDeDadosService.verificarCampo("acesso_sabado",
                BancoDeDadosEnum.TABELA_GRUPOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_GRUPOS,
                    "acesso_sabado",
                    TiposEnum.BOOLEAN,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("acesso_domingo",
                BancoDeDadosEnum.TABELA_GRUPOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_GRUPOS,
                    "acesso_domingo",
                    TiposEnum.BOOLEAN,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("acesso_feriado",
                BancoDeDadosEnum.TABELA_GRUPOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_GRUPOS,
                    "acesso_feriado",
                    TiposEnum.BOOLEAN,
                    0);
        }
        if (!bancoDeDadosService.verificarCampo("antipassback", BancoDeDadosEnum.TABELA_DISPOSITIVOS)) {
            bancoDeDadosService.criarCampo(BancoDeDadosEnum.TABELA_DISPOSITIVOS, "antipassback", TiposEnum.INTEGER,
                    0);
        }

        return retorno;
    }

    /**
     * Delegates to the service to check for the older SGA IP database and returns its answer
     * unchanged.
     */
    public boolean verificarBancoSGAIPAntigo() {
        return getService().verificarBancoSGAIPAntigo();
    }

    /**
     * Copies the older database into the current one by running a backup to a temporary file and
     * then a restore from it. Returns true only if both steps succeed. Any exception, including
     * one raised while reading the global client record, yields false.
     */
    public boolean importarBancoSGAIPAntigo() {
        boolean retorno = true;
        // The backup path is built from the working directory with Windows-style backslashes.
        String arquivoBackup = System.getProperty("user.dir") + "\\psql\\backup_sga_antigo.backup";
        try {
            boolean isVersaoCliente = false;
            // Reads the status that analisaSGACliente stored. Only ATIVO marks this run as the
            // client version, and that flag is passed to both steps.
            if(ObjetosGlobais.getSoftwareSGACliente().getStatus().equals(StatusSistema.ATIVO)) {
                isVersaoCliente = true;
            }
            
            // The restore runs only after the backup reports success. The second boolean argument
            // is false for the backup and true for the restore.
            if (executaComandoPostgres(arquivoBackup, isVersaoCliente, "backup", false) == true) {
                if (executaComandoPostgres(arquivoBackup, isVersaoCliente, "restore", true) == true) {
                    retorno = true;
                } else {
                    retorno = false;
                }

                // The backup file is deleted once the backup has succeeded, whether or not the
                // restore did. When the backup fails, no deletion is attempted.
                ArquivoUtil.apagarArquivo(new File(arquivoBackup));

            } else {
                retorno = false;
                System.out.println("Não foi possível efetuar o backup");
            }

        } catch (Exception e) {
            // Same message as the failed-backup branch, followed by the stack trace. The method
            // then returns false instead of throwing.
            System.out.println("Não foi possível efetuar o backup");
            e.printStackTrace();
            retorno = false;

        }
        return retorno;
    }

    /**
     * Treats the condominiums table as present only if the service returns non-empty information
     * for it.
     */
    public boolean verificarTabelaPrincipal() {
        String retornoInfo = getService().verificarTabela(BancoDeDadosEnum.TABELA_CONDOMINIOS);
        // Both null and an empty string count as a missing table. The extra isEmpty and length
        // checks test the same condition as equals("").
        if (retornoInfo == null || retornoInfo != null && retornoInfo.equals("") || retornoInfo != null && retornoInfo.isEmpty()
                || retornoInfo != null && retornoInfo.length() == 0) {
            System.out.println("Não tem a tabela:" + BancoDeDadosEnum.TABELA_CONDOMINIOS);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Creates the condominium's folder under the shared photo path, then subfolders for users, key
     * fobs, remote controls, templates and faces.
     */
    public void criarPastasRecursos(CondominioEntity condominio) {
        ArquivoUtil.criarDiretorio(ObjetosGlobais.PATH_SGA_IP_FOTOS + condominio.getId());
        ArquivoUtil.criarDiretorio(ObjetosGlobais.PATH_SGA_IP_FOTOS + condominio.getId() + "\\usuarios");
        ArquivoUtil.criarDiretorio(ObjetosGlobais.PATH_SGA_IP_FOTOS + condominio.getId() + "\\chaveiros");
        ArquivoUtil.criarDiretorio(ObjetosGlobais.PATH_SGA_IP_FOTOS + condominio.getId() + "\\controles");
        ArquivoUtil.criarDiretorio(ObjetosGlobais.PATH_SGA_IP_FOTOS + condominio.getId() + "\\templates");
        ArquivoUtil.criarDiretorio(ObjetosGlobais.PATH_SGA_IP_FOTOS + condominio.getId() + "\\faces");

    }

}
