/*
 * Names a PostgreSQL database and its tables, nearly all tied to a row of condominios, and builds
 * the SQL text that creates them. Each constant holds one name string. getSQLCriacaoTabela returns
 * the CREATE statement for a constant, mostly followed by an ALTER that makes the sgaip role the
 * owner. getSQLCriacaoRelacao returns what is added once the tables exist: primary keys,
 * sequences, foreign keys and one seed row. Neither method touches a connection; running the
 * strings, and running them in a workable order, is left to the caller.
 */
package br.com.pelretra.mipethernet.entity.enums;

/**
 * Each constant carries one name string. The first constant names the database and all the others
 * name tables. Both SQL builders branch on the constant itself, not on that string.
 */
public enum BancoDeDadosEnum {

    // Banco de Dados
    DATABASE_MIP_ETHERNET(BancosSGAEnum.SGA_IP.getNome()),
    // Tabelas
    TABELA_CONDOMINIOS("condominios"),
    /**
     * The configuracoes_* tables built below, other than configuracoes_software, each carry a NOT
     * NULL fk_condominio_id. Their relation scripts key them on (id, fk_condominio_id), so the
     * same id may appear once under each condominio.
     */
    TABELA_CONFIGURACOES("configuracoes"),
    TABELA_CONFIGURACOES_LABELS("configuracoes_labels"),
    TABELA_CONFIGURACOES_PANICO("configuracoes_panico"),
    TABELA_CONFIGURACOES_PORTEIRO_ALERTA("configuracoes_porteiro_alerta"),
    TABELA_CONFIGURACOES_SENSOR_PORTA_ABERTA("configuracoes_sensor_porta_aberta"),
    TABELA_CONFIGURACOES_TECLAS_MIP("configuracoes_teclas_mip"),
    TABELA_CONFIGURACOES_TEMPO_FECHADURA("configuracoes_tempo_fechadura"),
    /**
     * The ipv4 and ipv6 tables are created with identical column lists and differ only in table
     * and constraint names. A column change meant for both has to be made in both cases of each
     * switch.
     */
    TABELA_CONFIGURACOES_REDE_IPV4("configuracoes_rede_ipv4"),
    TABELA_CONFIGURACOES_REDE_IPV6("configuracoes_rede_ipv6"),
    TABELA_CONFIGURACOES_REDE_SNTP("configuracoes_rede_sntp"),
    TABELA_CONFIGURACOES_REDE_DDNS("configuracoes_rede_ddns"),
    TABELA_CONFIGURACOES_REDE_MQTT("configuracoes_rede_mqtt"),
    /**
     * The only table here without an fk_condominio_id column. Its relation script keys it on id
     * alone, adds no foreign key and inserts a single default row.
     */
    TABELA_CONFIGURACOES_SOFTWARE("configuracoes_software"),
    TABELA_CONFIGURACOES_SOFTWARE_TECLAS("configuracoes_software_teclas"),
    TABELA_FERIADOS("feriados"),
    /**
     * fotos is declared ahead of usuarios and the credential tables whose relation scripts point
     * at fotos(id). Checked constant by constant, every table referenced by a foreign key is
     * declared before the tables that reference it, so processing the constants in declaration
     * order satisfies those dependencies.
     */
    TABELA_FOTOS("fotos"),
    TABELA_DISPOSITIVOS("dispositivos"),
    TABELA_USUARIOS("usuarios"),
    /**
     * A junction table of device and user ids with a condominio column and no id. Its relation
     * script adds foreign keys but no primary key.
     */
    TABELA_DISPOSITIVOS_USUARIOS("dispositivos_usuarios"),
    TABELA_CHAVEIROS_TAG("chaveiros_tag"),
    TABELA_CONTROLES_RF("controles_rf"),
    TABELA_TEMPLATES_DIGITAL("templates_digital"),
    TABELA_FACES("faces"),
    TABELA_GRUPOS("grupos"),
    TABELA_GRUPOS_USUARIOS("grupos_usuarios"),
    TABELA_EVENTOS("eventos"),
    TABELA_TEMPOS_ARQUIVOS("tempos_arquivos"),
    TABELA_CAMERAS("cameras"),
    TABELA_DISPOSITIVOS_GRUPOS("dispositivos_grupos"),
    /**
     * The last constant. A table added after it needs a case in both switches, or both of its
     * scripts come back as empty strings.
     */
    TABELA_CONFIGURACOES_REDE_MIP_CLIENTE("configuracoes_rede_mip_cliente");
    /**
     * Holds the table name for table constants and the database name for DATABASE_MIP_ETHERNET. It
     * is fixed per constant when the enum loads and is read through getNomeTabela by both SQL
     * builders.
     */
    private final String nomeTabela;

    /**
     * Enum constructors are implicitly private. The string is stored exactly as passed, with no
     * check.
     */
    private BancoDeDadosEnum(String valor) {
        nomeTabela = valor;
    }

    /**
     * Callers use this, and the builders call it on their own constant and on TABELA_CONDOMINIOS,
     * TABELA_USUARIOS, TABELA_DISPOSITIVOS, TABELA_FOTOS, TABELA_GRUPOS and TABELA_CAMERAS to name
     * referenced tables. Changing one of these strings therefore changes the foreign keys of other
     * tables too.
     */
    public String getNomeTabela() {
        return nomeTabela;
    }

    /**
     * Returns the script that creates this constant's object: CREATE DATABASE for the database
     * constant, otherwise a CREATE TABLE. The CREATE TABLE has no primary key, no id default and
     * no foreign key, because getSQLCriacaoRelacao adds those later. Most table scripts hold two
     * semicolon-separated statements, so they must go through a call that accepts several
     * statements in one string.
     */
    public String getSQLCriacaoTabela() {
        // Starts empty so that a constant without a case returns an empty string rather than null.
        // Every current constant has a case, so only a newly added constant would hit this.
        String query = "";
        switch (this) {
            // The database script is a single statement with no trailing semicolon and no separate
            // ownership ALTER. In PostgreSQL, CREATE DATABASE cannot run inside a transaction
            // block, so it has to be sent on its own, before any table script, on a connection to
            // another database.
            case DATABASE_MIP_ETHERNET:
                // The OWNER clause makes sgaip own the database from creation, the same role the
                // table scripts hand their tables to.
                query = "CREATE DATABASE " + getNomeTabela() + " OWNER sgaip";
                break;
            case TABELA_CONDOMINIOS:
                // This case writes the table name as a literal rather than calling getNomeTabela.
                // Changing TABELA_CONDOMINIOS's string would leave this table's name unchanged,
                // while foreign keys built from getNomeTabela elsewhere would follow the new name.
                // condominios itself gets no foreign key; the other tables reference it.
                query = "CREATE TABLE condominios (" +
                        "id bigint NOT NULL," +
                        "data_registro timestamp without time zone NOT NULL," +
                        "status integer," +
                        "cnpj character varying(25)," +
                        "nome character varying(50)," +
                        "endereco character varying(200), " +
                        "email character varying(50)," +
                        "bairro character varying(50)," +
                        "telefone character varying(20)," +
                        "responsavel character varying(50)," +
                        "uid_mip integer," +
                        "versao integer," +
                        "total_usuarios bigint," +
                        "total_eventos bigint," +
                        "total_dispositivos bigint," +
                        "total_chaveiros_tag bigint," +
                        "total_controles_rf bigint," +
                        "total_templates_digital bigint," +
                        "ip character varying(50)," +
                        "porta integer," +
                        "ultimo_acesso timestamp without time zone," +
                        "conectar_automaticamente boolean DEFAULT false," +
                        "nome_mip character varying(50)," +
                        "conectado boolean DEFAULT false," +
                        "login character varying(20)," +
                        "senha character varying(20)," +
                        "id_login_usuario bigint," +
                        "mip_id integer," +
                        "numero character varying(6)," +
                        "mac character varying(25)" +
                        ");";
                // Appended with no separator, which works because the CREATE text already ends in
                // a semicolon. Without this ALTER the table would stay owned by whichever role
                // runs the script.
                query = query + "ALTER TABLE condominios OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES:
                // From here on the name comes from getNomeTabela. The column fragments are joined
                // with no spaces, which SQL accepts after commas. To add a column, put a comma on
                // the fragment that used to be last, because the closing ");" follows the final
                // column directly.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "config_buzzer_mip boolean,"
                        + "config_buzzer_dispositivos boolean,"
                        + "config_intervalo_leitura_chaveiro_tag integer,"
                        + "config_baudrate integer,"
                        + "config_mensagem_descanso character varying(20),"
                        + "config_intertravamento boolean,"
                        + "config_tempo_exibicao_eventos integer,"
                        + "config_sobreposicao_eventos boolean,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "config_senha_admin character varying(6)"
                        + ");";
                // The ALTER qualifies the table with the public schema, while CREATE TABLE uses
                // the bare name. The two statements hit the same table only when public is the
                // first schema on the connection's search path.
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_LABELS:
                // Every label column is varchar(10). PostgreSQL rejects a longer value with an
                // error instead of truncating it, unless the excess characters are only spaces.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "label_valor_nivel1 character varying(10),"
                        + "label_valor_nivel2 character varying(10),"
                        + "label_valor_nivel3 character varying(10),"
                        + "label_valor_nivel4 character varying(10),"
                        + "label_valor_apartamento character varying(10),"
                        + "label_valor_bloco character varying(10),"
                        + "label_valor_andar character varying(10),"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_PANICO:
                // chaveiro_tag_quantidade_leitura is the only column here with a default. A row
                // inserted without it gets false, while the other omitted columns get null.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "digito_panico integer,"
                        + "controle_rf_tempo_acionamento integer,"
                        + "controle_rf_digito_acionamento integer,"
                        + "chaveiro_tag_tempo_acionamento integer,"
                        + "chaveiro_tag_quantidade_leitura boolean default false,"
                        + "saida_ativacao character varying(10),"
                        + "aviso_sonoro integer,"
                        + "desativacao_panico integer,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_PORTEIRO_ALERTA:
                // hora_inicio and hora_fim are time without time zone, holding only a time of day.
                // A window such as 22:00 to 06:00 is stored as two plain times, with no date
                // showing that it crosses midnight.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "hora_inicio time without time zone,"
                        + "hora_fim time without time zone,"
                        + "tempo_intermitencia integer,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "forma_desativacao integer,"
                        + "saida_ativacao character varying(10)"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_SENSOR_PORTA_ABERTA:
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "tempo_sensor1 integer,"
                        + "tempo_sensor2 integer,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_TECLAS_MIP:
                // Five key slots, each pairing an integer saida_teclaN with a bigint
                // teclaN_dispositivo_id. The relation script adds no foreign key on these device
                // ids, so they are not checked against dispositivos.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "saida_tecla1 integer,"
                        + "saida_tecla2 integer,"
                        + "saida_tecla3 integer,"
                        + "saida_tecla4 integer,"
                        + "saida_tecla5 integer,"
                        + "tecla1_dispositivo_id bigint,"
                        + "tecla2_dispositivo_id bigint,"
                        + "tecla3_dispositivo_id bigint,"
                        + "tecla4_dispositivo_id bigint,"
                        + "tecla5_dispositivo_id bigint,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_TEMPO_FECHADURA:
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "tempo_saida1 integer,"
                        + "tempo_saida2 integer,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_REDE_IPV4:
                // In both network tables status is the last column, after fk_condominio_id, not
                // the third. An INSERT that lists values by position without naming columns has to
                // follow this table's own order.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "tipo_conexao character varying(10),"
                        + "configuracao integer,"
                        + "ip character varying(50),"
                        + "mascara character varying(50),"
                        + "gateway character varying(50),"
                        + "dns character varying(50),"
                        + "discovery integer,"
                        + "status_comunicacao_sca integer,"
                        + "porta integer,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "status integer"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_REDE_IPV6:
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "tipo_conexao character varying(10),"
                        + "configuracao integer,"
                        + "ip character varying(50),"
                        + "mascara character varying(50),"
                        + "gateway character varying(50),"
                        + "dns character varying(50),"
                        + "discovery integer,"
                        + "status_comunicacao_sca integer,"
                        + "porta integer,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "status integer"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_REDE_SNTP:
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "horario_verao integer,"
                        + "nome_servidor character varying(50),"
                        + "fuso_horario integer,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_REDE_DDNS:
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "host character varying(50),"
                        + "nome_usuario character varying(50),"
                        + "senha character varying(50),"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "tipo_servico integer"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_REDE_MQTT:
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "nome_servidor character varying(50),"
                        + "porta integer,"
                        + "nome_identificacao character varying(50),"
                        + "nome_usuario character varying(50),"
                        + "senha character varying(50),"
                        + "topic_raiz character varying(50),"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_SOFTWARE:
                // Only horario_verao has a default, false. The seed insert in getSQLCriacaoRelacao
                // relies on that because it omits this column.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "quantidade_eventos integer,"
                        + "tempo_inatividade integer,"
                        + "mover_primeiro_plano boolean,"
                        + "tempo_tela_inicio integer,"
                        + "horario_verao boolean default false"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONFIGURACOES_SOFTWARE_TECLAS:
                // The columns for keys 6 to 8 come after fk_condominio_id, not next to keys 1 to
                // 5, so column position does not follow key number. Like the MIP key table, the
                // device ids get no foreign key.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "saida_tecla1 integer,"
                        + "saida_tecla2 integer,"
                        + "saida_tecla3 integer,"
                        + "saida_tecla4 integer,"
                        + "saida_tecla5 integer,"
                        + "tecla1_dispositivo_id bigint,"
                        + "tecla2_dispositivo_id bigint,"
                        + "tecla3_dispositivo_id bigint,"
                        + "tecla4_dispositivo_id bigint,"
                        + "tecla5_dispositivo_id bigint,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "saida_tecla6 integer,"
                        + "saida_tecla7 integer,"
                        + "saida_tecla8 integer,"
                        + "tecla6_dispositivo_id bigint,"
                        + "tecla7_dispositivo_id bigint,"
                        + "tecla8_dispositivo_id bigint"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_FERIADOS:
                // data_feriado is a date, so each row stores one specific day including its year,
                // not a day and month that repeats every year.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "nome character varying(50),"
                        + "data_feriado date,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_FOTOS:
                // Image bytes go in the bytea column. id gets its default from fotos_id_seq only
                // after the relation script has run, so an insert that omits id fails before then
                // on the NOT NULL id.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "foto bytea,"
                        + "fk_condominio_id bigint NOT NULL "
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_DISPOSITIVOS:
                // Besides id and fk_condominio_id, endereco is the only NOT NULL column. Every
                // integer column from funcao_dispositivo to antipassback defaults to 0 when an
                // insert leaves it out; complemento_versao and the earlier columns default to
                // null.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "endereco integer NOT NULL,"
                        + "nome character varying(50),"
                        + "tipo character varying(50),"
                        + "tempo_saida_um integer,"
                        + "tempo_saida_dois integer,"
                        + "tempo_saida_tres integer,"
                        + "tempo_saida_quatro integer,"
                        + "tempo_saida_cinco integer,"
                        + "tempo_saida_seis integer,"
                        + "tempo_saida_sete integer,"
                        + "tempo_saida_oito integer,"
                        + "botoeira integer,"
                        + "intertravamento integer,"
                        + "adicionar_usuario boolean,"
                        + "configuracao_dispositivo integer,"
                        + "tempo_sensor_um integer,"
                        + "tempo_sensor_dois integer,"
                        + "tempo_sensor_tres integer,"
                        + "tempo_sensor_quatro integer,"
                        + "tempo_sensor_cinco integer,"
                        + "tempo_sensor_seis integer,"
                        + "tempo_sensor_sete integer,"
                        + "tempo_sensor_oito integer,"
                        + "forma_acionamento_um integer,"
                        + "forma_acionamento_dois integer,"
                        + "forma_acionamento_tres integer,"
                        + "forma_acionamento_quatro integer,"
                        + "forma_acionamento_cinco integer,"
                        + "forma_acionamento_seis integer,"
                        + "forma_acionamento_sete integer,"
                        + "forma_acionamento_oito integer,"
                        + "nome_saida_um character varying(50),"
                        + "nome_saida_dois character varying(50),"
                        + "nome_saida_tres character varying(50),"
                        + "nome_saida_quatro character varying(50),"
                        + "nome_saida_cinco character varying(50),"
                        + "nome_saida_seis character varying(50),"
                        + "nome_saida_sete character varying(50),"
                        + "nome_saida_oito character varying(50),"
                        + "versao integer,"
                        + "uid_mip integer,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "mac character varying(25),"
                        + "funcao_dispositivo integer default 0,"
                        + "funcao_dispositivo_aux integer default 0,"
                        + "modo_acesso integer default 0,"
                        + "modo_acesso_aux integer default 0,"
                        + "arrombamento integer default 0,"
                        + "evento_botoeira integer default 0,"
                        + "carona_xre integer default 0,"
                        + "complemento_versao character varying(20),"
                        + "antipassback integer default 0"
                        + "); ";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_USUARIOS:
                // The relation script gives fk_foto_id a foreign key to fotos but adds none for
                // fk_grupo_id, so a group id here is not checked against grupos. The acesso_*
                // booleans have no default, unlike the weekend and holiday columns of grupos, so
                // an omitted day is stored as null.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "cpf character varying(20),"
                        + "rg character varying(20),"
                        + "nome character varying(50),"
                        + "email character varying(50),"
                        + "telefone character varying(50),"
                        + "telefone_celular character varying(50),"
                        + "senha_acesso character varying(50),"
                        + "login character varying(50),"
                        + "senha_software character varying(50),"
                        + "apartamento character varying(5),"
                        + "nivel_acesso integer,"
                        + "tipo_usuario character varying(50),"
                        + "fk_foto_id bigint,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "bloco character varying(20),"
                        + "andar character varying(20),"
                        + "data_inicio_acesso timestamp without time zone,"
                        + "data_fim_acesso timestamp without time zone,"
                        + "acesso_segunda boolean,"
                        + "acesso_terca boolean,"
                        + "acesso_quarta boolean,"
                        + "acesso_quinta boolean,"
                        + "acesso_sexta boolean,"
                        + "acesso_sabado boolean,"
                        + "acesso_domingo boolean,"
                        + "acesso_feriado boolean,"
                        + "fk_grupo_id bigint,"
                        + "local_visita character varying(50),"
                        + "autorizacao character varying(50),"
                        + "observacao character varying(50),"
                        + "senha_secundaria character varying(20)"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_DISPOSITIVOS_USUARIOS:
                // Pairs a device with a user inside one condominio. No id, primary key or unique
                // constraint is created, so the same pair can be stored more than once. The
                // composite foreign keys added later use the shared fk_condominio_id, so a row can
                // only join a device and a user from the same condominio.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "fk_dispositivo_id bigint NOT NULL,"
                        + "fk_usuario_id bigint NOT NULL,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CHAVEIROS_TAG:
                // No unique constraint is created on codigo, so two rows may carry the same code,
                // even within one condominio.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "codigo integer,"
                        + "veiculo_modelo character varying(50),"
                        + "veiculo_marca character varying(50),"
                        + "veiculo_placa character varying(50),"
                        + "veiculo_cor character varying(50),"
                        + "fk_usuario_id bigint,"
                        + "fk_foto_id bigint,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CONTROLES_RF:
                // Same vehicle and user columns as chaveiros_tag. status sits last, after
                // fk_condominio_id, not in third place as in most tables.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "codigo integer,"
                        + "timestamp_controle integer,"
                        + "bateria_baixa boolean,"
                        + "veiculo_modelo character varying(50),"
                        + "veiculo_marca character varying(50),"
                        + "veiculo_placa character varying(50),"
                        + "veiculo_cor character varying(50),"
                        + "fk_usuario_id bigint,"
                        + "fk_foto_id bigint,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "status integer"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_TEMPLATES_DIGITAL:
                // codigo is bigint here, while chaveiros_tag and controles_rf use integer. The
                // payload is stored as text in template_codigo_hexa with its length in
                // tamanho_codigo, and nothing in the schema ties the two together.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL, "
                        + "data_registro timestamp without time zone, "
                        + "status integer, "
                        + "codigo bigint, "
                        + "tamanho_codigo integer, "
                        + "tipo_template integer, "
                        + "template_codigo_hexa text, "
                        + "veiculo_modelo character varying(50), "
                        + "veiculo_marca character varying(50), "
                        + "veiculo_placa character varying(50), "
                        + "veiculo_cor character varying(50), "
                        + "tipo_dispositivo_template integer default 0, "
                        + "fk_usuario_id bigint, "
                        + "fk_condominio_id bigint NOT NULL, "
                        + "fk_foto_id bigint "
                        + "); ";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;

            case TABELA_GRUPOS:
                // acesso_sabado, acesso_domingo and acesso_feriado default to true, so a group
                // inserted without them stores true for those days. This table has no weekday
                // columns.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "nome character varying(50),"
                        + "tipo_periodo integer,"
                        + "data_inicio timestamp without time zone,"
                        + "data_fim timestamp without time zone,"
                        + "tempo_total integer,"
                        + "fk_usuario_id bigint,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "tipo_usuario character varying(50),"
                        + "acesso_sabado boolean DEFAULT true,"
                        + "acesso_domingo boolean DEFAULT true,"
                        + "acesso_feriado boolean DEFAULT true"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_EVENTOS:
                // Besides the fk_ columns, the table holds its own user, visitor and vehicle
                // columns. Its relation script adds only the condominio foreign key, so event rows
                // are neither checked against nor removed with the users, devices or credentials
                // they name.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "exibido boolean,"
                        + "status_evento integer,"
                        + "recurso_id bigint,"
                        + "acionamento_id integer,"
                        + "tipo_recurso character varying(50),"
                        + "fk_usuario_id bigint,"
                        + "fk_dispositivo_id bigint,"
                        + "fk_controle_rf_id bigint,"
                        + "fk_chaveiro_tag_id bigint,"
                        + "fk_template_digital_id bigint,"
                        + "fk_face_id bigint,"
                        + "fk_condominio_id bigint NOT NULL, "
                        + "justificativa character varying(250), "
                        + "usuario_tipo_usuario character varying(50), "
                        + "usuario_nome character varying(50), "
                        + "usuario_apartamento character varying(5), "
                        + "usuario_bloco character varying(20), "
                        + "usuario_cpf character varying(20), "
                        + "usuario_rg character varying(20), "
                        + "veiculo_modelo character varying(50), "
                        + "veiculo_marca character varying(50), "
                        + "veiculo_placa character varying(50), "
                        + "veiculo_cor character varying(50), "
                        + "codigo_recurso integer, "
                        + "controle_timestamp integer, "
                        + "controle_bateria_baixa boolean, "
                        + "visitante_local_visita character varying(50), "
                        + "visitante_autorizacao character varying(50), "
                        + "visitante_observacao character varying(50), "
                        + "usuario_fk_foto_id bigint, "
                        + "veiculo_fk_foto_id bigint"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_TEMPOS_ARQUIVOS:
                // Every column from condominio to face, apart from fk_condominio_id, is a
                // timestamp without time zone. The relation script keys the table on (id,
                // fk_condominio_id).
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "condominio timestamp without time zone,"
                        + "configuracao timestamp without time zone,"
                        + "dispositivo timestamp without time zone,"
                        + "controle_rf timestamp without time zone,"
                        + "chaveiro_tag timestamp without time zone,"
                        + "usuario timestamp without time zone,"
                        + "template_digital timestamp without time zone,"
                        + "configuracao_rede timestamp without time zone,"
                        + "fk_condominio_id bigint NOT NULL,"
                        + "feriado timestamp without time zone,"
                        + "usuario_visitante timestamp without time zone,"
                        + "controle_rf_visitante timestamp without time zone,"
                        + "chaveiro_tag_visitante timestamp without time zone,"
                        + "face timestamp without time zone"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_CAMERAS:
                // The CREATE and the ownership ALTER are built in one expression rather than two
                // assignments. The leading space before CREATE is ignored by PostgreSQL, and the
                // result has the same two-statement shape as the other cases.
                query = " CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL, "
                        + "data_registro timestamp without time zone, "
                        + "status integer, "
                        + "nome character varying(50), "
                        + "ip character varying(50), "
                        + "porta integer, "
                        + "login character varying(50), "
                        + "senha character varying(50), "
                        + "canal integer, "
                        + "camera_principal boolean, "
                        + "fk_dispositivo_id bigint, "
                        + "fk_condominio_id bigint NOT NULL"
                        + "); "
                        + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip; ";
                break;
            case TABELA_GRUPOS_USUARIOS:
                // Links a group to a user within one condominio. Like dispositivos_usuarios it
                // gets no id and no primary key, so duplicate pairs are possible.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "fk_grupo_id bigint NOT NULL,"
                        + "fk_usuario_id bigint NOT NULL,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                break;
            case TABELA_DISPOSITIVOS_GRUPOS:
                // Links a group to a device within one condominio. It also has no primary key, and
                // both of its composite foreign keys share fk_condominio_id.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "fk_grupo_id bigint NOT NULL,"
                        + "fk_dispositivo_id bigint NOT NULL,"
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                break;
            case TABELA_CONFIGURACOES_REDE_MIP_CLIENTE:
                // Holds a host and port per row. Its keys, (id, fk_condominio_id) and the
                // condominio foreign key, come from the relation script.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL,"
                        + "data_registro timestamp without time zone,"
                        + "status integer,"
                        + "host character varying(50),"
                        + "porta integer, "
                        + "fk_condominio_id bigint NOT NULL"
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
            case TABELA_FACES:
                // Has the same columns as templates_digital except that tipo_template and
                // tipo_dispositivo_template are absent, and the payload column is
                // face_codigo_hexa.
                query = "CREATE TABLE " + getNomeTabela() + " ("
                        + "id bigint NOT NULL, "
                        + "data_registro timestamp without time zone, "
                        + "status integer, "
                        + "codigo bigint, "
                        + "tamanho_codigo integer, "
                        + "face_codigo_hexa text, "
                        + "veiculo_modelo character varying(50), "
                        + "veiculo_marca character varying(50), "
                        + "veiculo_placa character varying(50), "
                        + "veiculo_cor character varying(50), "
                        + "fk_usuario_id bigint, "
                        + "fk_condominio_id bigint NOT NULL, "
                        + "fk_foto_id bigint "
                        + ");";
                query = query + "ALTER TABLE public." + getNomeTabela() + " OWNER TO sgaip;";
                break;
        }
        // Returns the CREATE script without printing it, unlike getSQLCriacaoRelacao, which prints
        // its result.
        return query;
    }

    /**
     * Returns what must run once the tables exist: primary keys, foreign keys, a sequence feeding
     * id for condominios, fotos, grupos and cameras, and a seed row for configuracoes_software.
     * PostgreSQL requires the columns a foreign key references to already carry a primary key or
     * unique constraint. So, for example, the usuarios script needs fotos_pkey, and the junction
     * scripts need the composite keys of dispositivos, usuarios and grupos. Each referenced
     * table's relation script must therefore run before the scripts that point at it.
     */
    public String getSQLCriacaoRelacao() {
        // DATABASE_MIP_ETHERNET has no case here, so it gets this empty string, which is still
        // printed below.
        String query = "";
        switch (this) {
            case TABELA_CONDOMINIOS:
                // Creates condominios_id_seq and ties it to condominios.id so that dropping the
                // column drops the sequence. It then makes id default to nextval, so inserts that
                // omit id get 1, then 2, then 3. The primary key is on id alone, which matches the
                // single-column foreign keys the other tables point at condominios(id).
                query = "CREATE SEQUENCE condominios_id_seq "
                        + "START WITH 1 "
                        + "INCREMENT BY 1 "
                        + "NO MINVALUE "
                        + "NO MAXVALUE "
                        + "CACHE 1; "
                        + "ALTER TABLE public.condominios_id_seq OWNER TO sgaip; "
                        + "ALTER SEQUENCE condominios_id_seq OWNED BY condominios.id; "
                        + "ALTER TABLE ONLY condominios ALTER COLUMN id SET DEFAULT nextval('condominios_id_seq'::regclass); "
                        + "ALTER TABLE ONLY condominios "
                        + "ADD CONSTRAINT condominios_pkey PRIMARY KEY (id);";
                break;
            case TABELA_CONFIGURACOES:
                // Keys the table on (id, fk_condominio_id): id 1 may exist under condominio 7 and
                // again under condominio 8. ON DELETE CASCADE removes these rows when their
                // condominio row is deleted. The pkey name is written as a literal, while the fkey
                // name is derived from the table name.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT configuracoes_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";

                break;
            case TABELA_CONFIGURACOES_LABELS:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_PANICO:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_PORTEIRO_ALERTA:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_SENSOR_PORTA_ABERTA:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_TECLAS_MIP:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_TEMPO_FECHADURA:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY(id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; ";
                break;
            case TABELA_CONFIGURACOES_REDE_IPV4:
                // These constraint names are literals based on configuracoes_rede, not on the
                // table name. Anything that drops or looks up these constraints by name must use
                // configuracoes_rede_pkey and configuracoes_rede_fk_condominio_id_fkey.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT configuracoes_rede_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT configuracoes_rede_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_REDE_IPV6:
                // The pkey name is a literal that currently equals the table name plus _pkey,
                // while the fkey name is derived from getNomeTabela. Renaming the table would
                // change only the second one.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT configuracoes_rede_ipv6_pkey PRIMARY KEY (id, fk_condominio_id);"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_REDE_SNTP:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_REDE_DDNS:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_REDE_MQTT:
                query = " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            // The seed row gets id 1 and omits horario_verao, so that column takes its default
            // false. Running this script a second time fails, because the constraint and row 1
            // already exist. No foreign key is added, since the table has no condominio column.
            case TABELA_CONFIGURACOES_SOFTWARE:
                // Cria a chave primaria e insere a configuracao padrao do software
                query = " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT configuracoes_software_pkey PRIMARY KEY(id); "
                        + "INSERT INTO " + getNomeTabela() + "(id, data_registro, status, quantidade_eventos, tempo_inatividade, mover_primeiro_plano, tempo_tela_inicio) VALUES (1, now(), 0, 10, 30, TRUE, 10);";
                break;
            case TABELA_CONFIGURACOES_SOFTWARE_TECLAS:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_FERIADOS:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_FOTOS:
                // Follows the same sequence pattern as condominios, written with literal names.
                // fotos is keyed on id alone, so the photo foreign keys from usuarios,
                // chaveiros_tag, controles_rf, templates_digital and faces all reference fotos(id)
                // by itself. Its own condominio key names condominios literally, not through
                // getNomeTabela.
                query = "CREATE SEQUENCE fotos_id_seq "
                        + "START WITH 1 "
                        + "INCREMENT BY 1 "
                        + "NO MINVALUE "
                        + "NO MAXVALUE "
                        + "CACHE 1; "
                        + " ALTER TABLE public.fotos_id_seq OWNER TO sgaip; "
                        + "ALTER SEQUENCE fotos_id_seq OWNED BY fotos.id; "
                        + "ALTER TABLE ONLY fotos ALTER COLUMN id SET DEFAULT nextval('fotos_id_seq'::regclass); "
                        + "ALTER TABLE ONLY fotos "
                        + "ADD CONSTRAINT fotos_pkey PRIMARY KEY (id); "
                        + " ALTER TABLE ONLY fotos ADD CONSTRAINT "
                        + "fotos_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES condominios(id) ON DELETE CASCADE;";
                break;
            case TABELA_DISPOSITIVOS:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_USUARIOS:
                // ON DELETE SET NULL on fk_foto_id keeps the user when its photo row is deleted
                // and only clears the link, while deleting the condominio still removes the user.
                // usuarios_pkey on (id, fk_condominio_id) is what the junction and credential
                // tables' composite foreign keys point at.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT usuarios_fk_foto_id FOREIGN KEY (fk_foto_id) REFERENCES " + TABELA_FOTOS.getNomeTabela() + "(id) ON DELETE SET NULL;";
                break;
            case TABELA_DISPOSITIVOS_USUARIOS:
                // Adds three foreign keys and no primary key. Take the row (dispositivo 3, usuario
                // 9, condominio 1): it needs dispositivo 3 and usuario 9 both to exist under
                // condominio 1. Deleting either of them, or condominio 1, removes the row.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_dispositivo_id_fkey FOREIGN KEY (fk_dispositivo_id, fk_condominio_id) REFERENCES " + TABELA_DISPOSITIVOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_usuario_id_fkey FOREIGN KEY (fk_usuario_id, fk_condominio_id) REFERENCES " + TABELA_USUARIOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;";
                break;
            case TABELA_CHAVEIROS_TAG:
                // Deleting a user removes its tag rows, while deleting a photo only nulls
                // fk_foto_id. fk_usuario_id is nullable, and PostgreSQL's default MATCH SIMPLE
                // skips a composite foreign key check when any of its columns is null, so a tag
                // with no user is accepted.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_usuario_id_fkey FOREIGN KEY (fk_usuario_id, fk_condominio_id) REFERENCES " + TABELA_USUARIOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_foto_id FOREIGN KEY (fk_foto_id) REFERENCES " + TABELA_FOTOS.getNomeTabela() + "(id) ON DELETE SET NULL;";

                break;
            case TABELA_CONTROLES_RF:
                // Adds the same three keys as chaveiros_tag, with the photo key placed before the
                // user key. That order has no effect, because each ALTER adds its constraint on
                // its own.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_foto_id FOREIGN KEY (fk_foto_id) REFERENCES " + TABELA_FOTOS.getNomeTabela() + "(id) ON DELETE SET NULL;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_usuario_id_fkey FOREIGN KEY (fk_usuario_id, fk_condominio_id) REFERENCES " + TABELA_USUARIOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;";
                break;
            case TABELA_TEMPLATES_DIGITAL:
                // Adds the same constraints as controles_rf. A template with a null fk_usuario_id
                // passes the user check for the same MATCH SIMPLE reason as a tag.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id);"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_foto_id FOREIGN KEY (fk_foto_id) REFERENCES " + TABELA_FOTOS.getNomeTabela() + "(id) ON DELETE SET NULL;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_usuario_id_fkey FOREIGN KEY (fk_usuario_id, fk_condominio_id) REFERENCES " + TABELA_USUARIOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;";
                break;
            case TABELA_GRUPOS:
                // Follows the condominios sequence pattern, but the primary key is (id,
                // fk_condominio_id). One sequence serves every condominio, so ids drawn from
                // nextval never repeat across condominios, although ids supplied explicitly may.
                query = "CREATE SEQUENCE grupos_id_seq "
                        + "START WITH 1 "
                        + "INCREMENT BY 1 "
                        + "NO MINVALUE "
                        + "NO MAXVALUE "
                        + "CACHE 1; "
                        + " ALTER TABLE public.grupos_id_seq OWNER TO sgaip; "
                        + "ALTER SEQUENCE grupos_id_seq OWNED BY grupos.id; "
                        + "ALTER TABLE ONLY grupos ALTER COLUMN id SET DEFAULT nextval('grupos_id_seq'::regclass); "
                        + "ALTER TABLE ONLY grupos "
                        + "ADD CONSTRAINT grupos_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + "ALTER TABLE ONLY grupos ADD CONSTRAINT "
                        + "grupos_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES condominios(id) ON DELETE CASCADE;";
                break;
            case TABELA_EVENTOS:
                // Only the primary key and the condominio foreign key are added. None of
                // fk_usuario_id, fk_dispositivo_id or the other fk_ columns is constrained, so an
                // event keeps those values after the referenced rows are deleted.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_TEMPOS_ARQUIVOS:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id);"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_CAMERAS:
                // Within this case TABELA_CAMERAS.getNomeTabela() gives the same value as
                // getNomeTabela(), so the sequence is cameras_id_seq. The rest follows grupos: a
                // default id from the sequence and a composite key, plus a composite link to the
                // dispositivos key.
                query = " CREATE SEQUENCE " + TABELA_CAMERAS.getNomeTabela() + "_id_seq "
                        + " START WITH 1 "
                        + "INCREMENT BY 1 "
                        + "NO MINVALUE "
                        + "NO MAXVALUE "
                        + "CACHE 1; "
                        + "ALTER TABLE public." + TABELA_CAMERAS.getNomeTabela() + "_id_seq OWNER TO sgaip; "
                        + "ALTER SEQUENCE " + TABELA_CAMERAS.getNomeTabela() + "_id_seq OWNED BY " + TABELA_CAMERAS.getNomeTabela() + ".id; "
                        + "ALTER TABLE ONLY " + TABELA_CAMERAS.getNomeTabela() + " ALTER COLUMN id SET DEFAULT nextval('" + TABELA_CAMERAS.getNomeTabela() + "_id_seq'::regclass); "
                        + " ALTER TABLE ONLY " + TABELA_CAMERAS.getNomeTabela()
                        + " ADD CONSTRAINT " + TABELA_CAMERAS.getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + TABELA_CAMERAS.getNomeTabela()
                        + " ADD CONSTRAINT " + TABELA_CAMERAS.getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; "
                        + " ALTER TABLE ONLY " + TABELA_CAMERAS.getNomeTabela()
                        + " ADD CONSTRAINT " + TABELA_CAMERAS.getNomeTabela() + "_fk_dispositivos_id_fkey FOREIGN KEY (fk_dispositivo_id, fk_condominio_id) REFERENCES " + TABELA_DISPOSITIVOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE SET NULL;";
                break;
            case TABELA_GRUPOS_USUARIOS:
                // Both composite keys need grupos_pkey and usuarios_pkey to exist already; the
                // grupos and usuarios cases create them. A row is removed when its group, user or
                // condominio is deleted.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_grupo_id_fkey FOREIGN KEY (fk_grupo_id, fk_condominio_id) REFERENCES " + TABELA_GRUPOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_usuario_id_fkey FOREIGN KEY (fk_usuario_id, fk_condominio_id) REFERENCES " + TABELA_USUARIOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;";
                break;
            case TABELA_DISPOSITIVOS_GRUPOS:
                // Needs dispositivos_pkey and grupos_pkey to exist already. The shared
                // fk_condominio_id keeps a device and a group linked only within one condominio.
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE; "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_dispositivo_id_fkey FOREIGN KEY (fk_dispositivo_id, fk_condominio_id) REFERENCES " + TABELA_DISPOSITIVOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_grupo_id_fkey FOREIGN KEY (fk_grupo_id, fk_condominio_id) REFERENCES " + TABELA_GRUPOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;";
                break;
            case TABELA_CONFIGURACOES_REDE_MIP_CLIENTE:
                query = "ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;";
                break;
            case TABELA_FACES:
                // Adds the same four constraints as templates_digital. The extra space after the
                // table name on the first line makes no difference to PostgreSQL.
                query = "ALTER TABLE ONLY " + getNomeTabela() + " "
                        + " ADD CONSTRAINT " + getNomeTabela() + "_pkey PRIMARY KEY (id, fk_condominio_id); "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_condominio_id_fkey FOREIGN KEY (fk_condominio_id) REFERENCES " + TABELA_CONDOMINIOS.getNomeTabela() + "(id) ON DELETE CASCADE;"
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_foto_id FOREIGN KEY (fk_foto_id) REFERENCES " + TABELA_FOTOS.getNomeTabela() + "(id) ON DELETE SET NULL; "
                        + " ALTER TABLE ONLY " + getNomeTabela()
                        + " ADD CONSTRAINT " + getNomeTabela() + "_fk_usuario_id_fkey FOREIGN KEY (fk_usuario_id, fk_condominio_id) REFERENCES " + TABELA_USUARIOS.getNomeTabela() + "(id, fk_condominio_id) ON DELETE CASCADE;";
                break;
        }
        // Prints every relation script to standard output before returning it, including the empty
        // one for the database constant. The scripts from getSQLCriacaoTabela are never printed.
        System.out.println("SQL:" + query);
        return query;
    }
}
