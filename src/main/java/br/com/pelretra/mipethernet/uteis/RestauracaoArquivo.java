/*
 * Turns a condominium's stored data into the fixed-layout binary records of the restore files.
 * criarArquivo picks a builder by file kind. Each builder loads entities through the services,
 * writes fields at a running index into an array sized from NomesArquivos.getTotalBytes()
 * (multiplied by the record count for list files), and adds an XOR check byte from calcularBCC.
 * Shared helpers encode padded strings, six-byte dates and 61-byte vehicle blocks, and events come
 * back as several arrays. The field listaRelacaoVeiculo carries relation rows from
 * criarArquivoRelacao into criarArquivoVeiculos, which reuses the rows and then clears them.
 */
package br.com.pelretra.mipethernet.uteis;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.BackupController;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.RelacaoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.CondominioService;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.ControleRFService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.FaceService;
import br.com.pelretra.mipethernet.entity.service.FeriadoService;
import br.com.pelretra.mipethernet.entity.service.TemplateService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.enums.NomesArquivos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Apart from listaRelacaoVeiculo, instances keep no state, so the builders can run in any order.
 * The one exception is the relation/vehicle pair: calling criarArquivoRelacao first lets
 * criarArquivoVeiculos skip its own query.
 */
public class RestauracaoArquivo {

    /**
     * Holds the rows returned by BackupController.buscarDadosRelacao. criarArquivoRelacao always
     * overwrites this field. criarArquivoVeiculos reloads it only when it is null or empty, and
     * replaces it with a new empty list before returning, so a second vehicle call queries again.
     */
    List<RelacaoEntity> listaRelacaoVeiculo = new ArrayList<>();

    /**
     * Returns the bytes of one single-array file. The resident and visitor variants of users,
     * keyfobs and remotes share one builder, with the boolean choosing the set. Kinds that have no
     * case here, including the event file that criarArquivoEventos produces, fall to the default
     * and yield null.
     */
    public byte[] criarArquivo(NomesArquivos nomeArquivo, CondominioEntity condominio) {

        switch (nomeArquivo) {
            case ARQUIVO_CONDOMINIO:
                // System.gc() only asks the JVM to collect before the builder allocates its array.
                // The ARQUIVO_TEMPLATES case goes straight to its builder, which asks for a
                // collection itself after loading.
                System.gc();
                return criarArquivoCondominio(condominio);
            case ARQUIVO_CONFIGURACOES:
                System.gc();
                return criarArquivoConfiguracoes(condominio);
            case ARQUIVO_CONFIGURACOES_REDE:
                System.gc();
                return criarArquivoConfiguracoesRede(condominio);
            case ARQUIVO_CHAVEIROS:
                System.gc();
                return criarArquivoChaveiros(condominio, true);
            case ARQUIVO_CONTROLES:
                System.gc();
                return criarArquivoControles(condominio, true);
            case ARQUIVO_DISPOSITIVOS:
                System.gc();
                return criarArquivoDispositivos(condominio);
            case ARQUIVO_FERIADOS:
                System.gc();
                return criarArquivoFeriados(condominio);
            case ARQUIVO_TEMPLATES:
                return criarArquivoTemplates(condominio);
            case ARQUIVO_USUARIOS:
                System.gc();
                return criarArquivoUsuarios(condominio, true);
            case ARQUIVO_USUARIOS_VISITANTE:
                System.gc();
                return criarArquivoUsuarios(condominio, false);
            case ARQUIVO_CHAVEIROS_VISITANTE:
                System.gc();
                return criarArquivoChaveiros(condominio, false);
            case ARQUIVO_CONTROLES_VISITANTE:
                System.gc();
                return criarArquivoControles(condominio, false);
            case ARQUIVO_RELACAO:
                System.gc();
                return criarArquivoRelacao(condominio);
            case ARQUIVO_VEICULOS:
                System.gc();
                return criarArquivoVeiculos(condominio);
            case ARQUIVO_FACES:
                System.gc();
                return criarArquivoFaces(condominio);
            default:
                // Null means the kind has no single-array builder here; callers must not hand this
                // result to code that expects bytes.
                return null;
        }
    }

    /**
     * Método que cria o pacote de dados do condominio
     *
     * @param condominio entidade contendo os dados do condominio
     * @return byte[] contendo os dados do condominio formatados
     */
    public byte[] criarArquivoCondominio(CondominioEntity condominio) {
        // The argument is replaced by what buscarPorId returns, so every field written below comes
        // from that loaded entity and not from the caller's object.
        CondominioService condominioService = new CondominioService();
        condominio = condominioService.buscarPorId(condominio);

        // i is the write cursor that every step advances. j walks the digit pairs of the packed
        // numeric fields, and k counts the digits emitted so that the padding loop after each
        // field knows how many bytes remain.
        int i = 0, j = 0, k = 0, tamanho = 0;
        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_CONDOMINIO.getTotalBytes()];
        // The record opens with four header bytes: the value 1 followed by three zero bytes.
        pacoteDados[i++] = (byte) 1;
        pacoteDados[i++] = (byte) 0;
        pacoteDados[i++] = (byte) 0;
        pacoteDados[i++] = (byte) 0;

        // The name takes 34 bytes; montaPacoteDadosString truncates longer text and zero-fills
        // shorter text, so the cursor always advances by exactly 34.
        for (byte b : montaPacoteDadosString(condominio.getNome(), 34)) {
            pacoteDados[i++] = b;
        }

        j = 0;
        k = 0;
        // The CNPJ is packed as up to its first 14 digits in 7 bytes. Digits are taken in pairs
        // from the end, with the earlier digit of each pair in the high nibble, and an odd leading
        // digit gets 0xF above it. For "123": j=2 gives 0x23, j=0 gives 0xF1, and k reaches 4.
        if (condominio.getCnpj() != null && !condominio.getCnpj().isEmpty()) {
            String cnpj = Converter.apenasNumeros(condominio.getCnpj());
            tamanho = (cnpj.length() < 14) ? cnpj.length(): 14;
            for (j = tamanho-1; j >= 0; j -= 2) {
                pacoteDados[i++] = (byte) (((j == 0) ? 0xF : cnpj.charAt(j - 1) - '0') << 4 | (cnpj.charAt(j) - '0'));
                k += 2;
            }
        }
        // This fills the field to seven bytes with 0xFF; for the "123" example it adds five bytes.
        // When the CNPJ is null or empty the packing loop is skipped and this loop alone writes
        // all seven 0xFF bytes.
        for (; k < 14; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }

        for (byte b : montaPacoteDadosString(condominio.getEmail(), 34)) {
            pacoteDados[i++] = b;
        }

        j = 0;
        k = 0;
        // The phone uses the same pair packing, capped at the first 12 digits in 6 bytes, with
        // 0xFF padding and 0xF above an odd leading digit.
        if (condominio.getTelefone() != null && !condominio.getTelefone().isEmpty()) {
            String telefone = Converter.apenasNumeros(condominio.getTelefone());
            tamanho = (telefone.length() < 12) ? telefone.length(): 12;
            for (j = tamanho-1; j >= 0; j -= 2) {
                pacoteDados[i++] = (byte) (((j == 0) ? 0xF : telefone.charAt(j - 1) - '0') << 4 | (telefone.charAt(j) - '0'));
                k += 2;
            }
        }
        for (; k < 12; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }

        // Responsible person, address and district follow in turn, each a 34-byte zero-padded text
        // field.
        for (byte b : montaPacoteDadosString(condominio.getResponsavel(), 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString(condominio.getEndereco(), 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString(condominio.getBairro(), 34)) {
            pacoteDados[i++] = b;
        }

        // The street number is four bytes but padded with 0xFF rather than zero, because valorZero
        // is false.
        for (byte b : montaPacoteDadosString(condominio.getNumero(), 4, false)) {
            pacoteDados[i++] = b;
        }
        // The status enum is stored by ordinal, so reordering that enum's constants changes the
        // byte written for existing data.
        pacoteDados[i++] = (byte) condominio.getStatus().ordinal();

        // Four zero bytes carry no field value; they keep the date at its fixed offset.
        for (byte b : montaPacoteDadosString("", 4)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosData(condominio.getDataRegistro())) {
            pacoteDados[i++] = b;
        }

        // Java evaluates the index expression i++ before the right-hand side, so calcularBCC
        // receives the already incremented i. It XORs bytes 0 through the check slot itself, and
        // since that slot is still zero from allocation, the result is the XOR of every byte
        // before it.
        pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

        // Two trailing zero bytes end the record. In all this method writes 205 bytes, and that
        // count must match getTotalBytes() of ARQUIVO_CONDOMINIO: a longer layout throws
        // ArrayIndexOutOfBoundsException, a shorter one leaves zeros at the end.
        for (byte b : montaPacoteDadosString("", 2)) {
            pacoteDados[i++] = b;
        }

        System.out.println("Condominio: OK");

        return pacoteDados;
    }

    /**
     * Método que cria o pacote de dados do MIP Ethernet
     *
     * @return byte[] contendo os dados do MIP Ethernet formatados
     */
    public byte[] criarArquivoConfiguracoes(CondominioEntity condominio) {
        // The condominium is reloaded so that the UID and the logged-in user read later come from
        // the stored entity.
        CondominioService condominioService = new CondominioService();
        condominio = condominioService.buscarPorId(condominio);

        ConfiguracaoService configuracaoService = new ConfiguracaoService();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
        configuracao.setCondominio(condominio);
        // The base configuration row is loaded first. Each following call with a ConfiguracoesEnum
        // loads one group, and only that group's getter result is copied onto the base entity. The
        // base entity must already carry the condominium, because every lookup is keyed through
        // it.
        configuracao = configuracaoService.buscarPorId(configuracao);
        configuracao.setConfigLabels(configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_LABELS).getConfigLabels());
        configuracao.setConfigPanico(configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_PANICO).getConfigPanico());
        configuracao.setConfigPorteiroAlerta(configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA).getConfigPorteiroAlerta());
        configuracao.setConfigTempoSensorPortaAberta(configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA).getConfigTempoSensorPortaAberta());
        configuracao.setConfigTeclas(configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_TECLAS_MIP).getConfigTeclas());
        configuracao.setConfigFechadurasAtivas(configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA).getConfigFechadurasAtivas());

        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_CONFIGURACOES.getTotalBytes()];
        int i = 0, j = 0;
        // The header is the byte 1, then three and four zero bytes from two padding calls, eight
        // bytes in all before the flag word.
        pacoteDados[i++] = (byte) 1;

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 4)) {
            pacoteDados[i++] = b;
        }

        // Each *POS constant is a bit offset and each *VALUE constant is the value placed there.
        // The registration mode is always 1, and the other values fall back to fixed defaults when
        // their configuration is missing.
        int CONFIG_MODO_CADASTRO_DEF = 1;

        int PANICLOCKERDEFPOS = 0;
        // With no panic configuration, or no panic output, the value 3 is used, which occupies
        // bits 0 and 1 of the flag word.
        int PANICLOCKERDEFVALUE = (configuracao.getConfigPanico() != null && configuracao.getConfigPanico().getSaidaAtivacao() != null) ?
                configuracao.getConfigPanico().getSaidaAtivacao().ordinal() : 3; 

        int BUZZERDEVICEDEFPOS = 2;
        int BUZZERDEVICEDEFVALUE = (configuracao.getConfigBuzzerDispositivo() != null) ?
                configuracao.getConfigBuzzerDispositivo().ordinal() : 1;

        int BUZZERMIPDEFPOS = 3;
        int BUZZERMIPDEFVALUE = (configuracao.getConfigBuzzerMip() != null) ?
                configuracao.getConfigBuzzerMip().ordinal() : 1;

        int SOBREPOSEVENTDEFPOS = 4;
        // isConfigSobreposicaoEventos yields a single bit: 1 when set, 0 otherwise.
        int SOBREPOSEVENTDEFVALUE = (configuracao.isConfigSobreposicaoEventos()?1:0);

        int REGISTRATIONMODEDEFPOS = 5;
        int REGISTRATIONMODEDEFVALUE = CONFIG_MODO_CADASTRO_DEF;

        int PANICTYPEDEFPOS = 6;
        int PANICTYPEDEFVALUE = (configuracao.getConfigPanico() != null &&
                configuracao.getConfigPanico().getAvisoSonoro() != null) ?
                configuracao.getConfigPanico().getAvisoSonoro().ordinal() : 0;

        int BUTTONHOLEDEFPOS = 8;
        int BUTTONHOLEDEFVALUE = 0;

        int SYSTEMGLOBALSTAT = 9;
        int SYSTEMGLOBALSTATVALUE = 0;

        int SYSTEMVOICEMSG = 12;
        int SYSTEMVOICEMSGDEF = 0;

        // Values are ORed in without masking, so a value wider than its slot spills into the next
        // field: a panic-output ordinal of 4 would set bit 2, the buzzer-device bit. With every
        // default (3, 1, 1, 0, 1, 0) the word is 3 + 4 + 8 + 32 = 47.
        int configflags = ((PANICLOCKERDEFVALUE << PANICLOCKERDEFPOS) |
                (BUZZERDEVICEDEFVALUE << BUZZERDEVICEDEFPOS) |
                (BUZZERMIPDEFVALUE << BUZZERMIPDEFPOS) |
                (SOBREPOSEVENTDEFVALUE << SOBREPOSEVENTDEFPOS) |
                (REGISTRATIONMODEDEFVALUE << REGISTRATIONMODEDEFPOS) |
                (PANICTYPEDEFVALUE << PANICTYPEDEFPOS));
        // The flag word is written little-endian over four bytes: 47 becomes 0x2F, 0x00, 0x00,
        // 0x00.
        pacoteDados[i++] = (byte) (configflags & 0xFF);
        pacoteDados[i++] = (byte) (configflags >> 8);
        pacoteDados[i++] = (byte) (configflags >> 16);
        pacoteDados[i++] = (byte) (configflags >> 24);

        for (byte b : montaPacoteDadosString("", 4)) {
            pacoteDados[i++] = b;
        }

        // Six bytes hold the software password of the condominium's logged-in user. When there is
        // no user or no password, a fixed default string goes in instead.
        if (condominio.getUsuarioLogado() != null && condominio.getUsuarioLogado().getSenhaSoftware() != null) {
            for (byte b : montaPacoteDadosString(condominio.getUsuarioLogado().getSenhaSoftware(), 6)) {
                pacoteDados[i++] = b;
            }
        } else {
            String senha = "123456";
            for (byte b : montaPacoteDadosString(senha, 6)) {
                pacoteDados[i++] = b;
            }
        }

        // The tag read interval and the event display time are each cast to one byte, keeping only
        // the low 8 bits, so a stored 300 would be written as 44.
        pacoteDados[i++] = (byte) configuracao.getConfigIntervaloLeituraTag();

        pacoteDados[i++] = (byte) configuracao.getConfigTempoExibicaoEventos();

        // A constant byte 5 is written here whatever the configuration says.
        pacoteDados[i++] = (byte) 5;

        // The idle message takes 20 bytes; an empty message becomes 20 zero bytes.
        for (byte b : montaPacoteDadosString(configuracao.getConfigMensagemDescanso().isEmpty() ? "" :
                configuracao.getConfigMensagemDescanso(), 20)) {
            pacoteDados[i++] = b;
        }

        // The four level labels are 10 bytes each, written in the order NIVEL_1 to NIVEL_4,
        // followed by the 4-byte apartment label and three zero bytes.
        for (byte b : montaPacoteDadosString(configuracao.getConfigLabel(Rotulo.RotuloOpcao.NIVEL_1).getRotulo(), 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString(configuracao.getConfigLabel(Rotulo.RotuloOpcao.NIVEL_2).getRotulo(), 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString(configuracao.getConfigLabel(Rotulo.RotuloOpcao.NIVEL_3).getRotulo(), 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString(configuracao.getConfigLabel(Rotulo.RotuloOpcao.NIVEL_4).getRotulo(), 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString(configuracao.getConfigLabel(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo(), 4)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        // A missing rate is set to TAXA_57600 on the loaded entity before encoding, so the file
        // never carries an empty rate.
        if (configuracao.getConfigTaxaComunicacao() == null) {
            configuracao.setConfigTaxaComunicacao(Configuracao.TaxaComunicacao.TAXA_57600);
        }

        // The rate value is written little-endian over four bytes, low byte first.
        pacoteDados[i++] = (byte) (configuracao.getConfigTaxaComunicacao().getValor() & 0xFF);
        pacoteDados[i++] = (byte) (configuracao.getConfigTaxaComunicacao().getValor() >> 8);
        pacoteDados[i++] = (byte) (configuracao.getConfigTaxaComunicacao().getValor() >> 16);
        pacoteDados[i++] = (byte) (configuracao.getConfigTaxaComunicacao().getValor() >> 24);

        // This writes one 8-byte block per Tecla.MIPTeclasOpcao constant, in declaration order.
        // Each block holds a device id (4 bytes, or four zeros), an output id (1 byte, or 0) and
        // three zero bytes. Adding a constant to that enum therefore grows this section.
        for (Tecla.MIPTeclasOpcao tecla : Tecla.MIPTeclasOpcao.values()) {
            if (configuracao.getConfigTecla(tecla) != null && configuracao.getConfigTecla(tecla).getDispositivo() != null && configuracao.getConfigTecla(tecla).getDispositivo().getId() != null) {
                pacoteDados[i++] = (byte) (configuracao.getConfigTecla(tecla).getDispositivo().getId() & 0xFF);
                pacoteDados[i++] = (byte) (configuracao.getConfigTecla(tecla).getDispositivo().getId() >> 8);
                pacoteDados[i++] = (byte) (configuracao.getConfigTecla(tecla).getDispositivo().getId() >> 16);
                pacoteDados[i++] = (byte) (configuracao.getConfigTecla(tecla).getDispositivo().getId() >> 24);
            } else {
                for (byte b : montaPacoteDadosString("", 4)) {
                    pacoteDados[i++] = b;
                }
            }

            if (configuracao.getConfigTecla(tecla) != null && configuracao.getConfigTecla(tecla).getIdentificadorSaida() != null) {
                pacoteDados[i++] = (byte) configuracao.getConfigTecla(tecla).getIdentificadorSaida().getValor();
            } else {
                pacoteDados[i++] = (byte) 0;
            }

            for (byte b : montaPacoteDadosString("", 3)) {
                pacoteDados[i++] = b;
            }
        }

        // The panic section is seven bytes, in this order: digit, tag time, activation time, key,
        // output ordinal, sound ordinal and deactivation ordinal. When there is no panic
        // configuration, seven zeros take its place.
        if (configuracao.getConfigPanico() != null) {
            pacoteDados[i++] = (byte) configuracao.getConfigPanico().getDigitoPanico().getValor();

            int configuracaoPanicoTag = configuracao.getConfigPanico().getTempoAcionamentoTag().getValor();
            // Panic by read count is marked by adding ObjetosGlobais.VALOR_PANICO_QUANTIDADE_VEZES
            // to the tag-time value before the byte cast, so both facts share one byte.
            if (configuracao.getConfigPanico().isPanicoPorQuantidadeDeLeitura()) {
                configuracaoPanicoTag += ObjetosGlobais.VALOR_PANICO_QUANTIDADE_VEZES;
            }
            pacoteDados[i++] = (byte) configuracaoPanicoTag;

            pacoteDados[i++] = (byte) configuracao.getConfigPanico().getTempoAcionamento().getValor();
            pacoteDados[i++] = (byte) configuracao.getConfigPanico().getTeclaAtivacao().getValor();
            pacoteDados[i++] = (byte) configuracao.getConfigPanico().getSaidaAtivacao().ordinal();
            pacoteDados[i++] = (byte) configuracao.getConfigPanico().getAvisoSonoro().ordinal();
            pacoteDados[i++] = (byte) configuracao.getConfigPanico().getDesativacaoPanico().ordinal();
        } else {
            for (byte b : montaPacoteDadosString("", 7)) {
                pacoteDados[i++] = b;
            }
        }

        // The doorman-alert section is also seven bytes: start hour and minute, end hour and
        // minute (each passed through Converter.intToBCD), then the output ordinal, the
        // intermittence value and the deactivation ordinal. Seven zeros stand in when it is
        // absent.
        if (configuracao.getConfigPorteiroAlerta() != null) {
            // One calendar is reused for the start and end times. Hours and minutes are read in
            // the JVM's default time zone, so a different zone shifts the written values.
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(configuracao.getConfigPorteiroAlerta().getHoraInicio());
            int valor = gc.get(Calendar.HOUR_OF_DAY);
            pacoteDados[i++] = (byte) Converter.intToBCD(valor);
            valor = gc.get(Calendar.MINUTE);
            pacoteDados[i++] = (byte) Converter.intToBCD(valor);

            gc.setTime(configuracao.getConfigPorteiroAlerta().getHoraFim());
            valor = gc.get(Calendar.HOUR_OF_DAY);
            pacoteDados[i++] = (byte) Converter.intToBCD(valor);
            valor = gc.get(Calendar.MINUTE);
            pacoteDados[i++] = (byte) Converter.intToBCD(valor);

            pacoteDados[i++] = (byte) configuracao.getConfigPorteiroAlerta().getSaidaAtivacao().ordinal();
            pacoteDados[i++] = (byte) configuracao.getConfigPorteiroAlerta().getTempoIntermitencia().getValor();
            pacoteDados[i++] = (byte) configuracao.getConfigPorteiroAlerta().getDesativacao().ordinal();
        } else {
            for (byte b : montaPacoteDadosString("", 7)) {
                pacoteDados[i++] = b;
            }
        }

        // The six-byte date here is the moment the file is generated, not a stored value.
        for (byte b : montaPacoteDadosData(Calendar.getInstance().getTime())) {
            pacoteDados[i++] = b;
        }

        // The UID goes little-endian when it is positive; zero and negative values both become
        // four zero bytes.
        if (condominio.getUIDMIP() > 0) {
            pacoteDados[i++] = (byte) (condominio.getUIDMIP() & 0xFF);
            pacoteDados[i++] = (byte) (condominio.getUIDMIP() >> 8);
            pacoteDados[i++] = (byte) (condominio.getUIDMIP() >> 16);
            pacoteDados[i++] = (byte) (condominio.getUIDMIP() >> 24);
        } else {
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
        }

        // The check byte covers the whole record before it and is followed by three zero bytes,
        // the same pattern the other builders use.
        pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        System.out.println("Config  OK");
        return pacoteDados;
    }

    /**
     * Método que cria o pacote de dados de Rede (Configurações de Rede) do MIP Ethernet
     *
     * @return byte[] contendo os dados de Rede do MIP Ethernet formatados
     */
    private byte[] criarArquivoConfiguracoesRede(CondominioEntity condominio) {
        // The condominium is reloaded, then only the CONFIG_REDE group is loaded onto a
        // configuration keyed by it.
        CondominioService condominioService = new CondominioService();
        condominio = condominioService.buscarPorId(condominio);

        ConfiguracaoService configuracaoService = new ConfiguracaoService();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
        configuracao.setCondominio(condominio);
        configuracao = configuracaoService.buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_REDE);

        // campoIp is a fixed host text. It fills several fixed address fields and serves as the
        // fallback when the stored IP is not a four-part dotted value.
        String campoIp = "192.168.0.2";
        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_CONFIGURACOES_REDE.getTotalBytes()];
        int i = 0;

        // The first byte is the low 8 bits of the configuration id.
        pacoteDados[i++] = (byte) configuracao.getId().intValue();

        // Only bit 1 of the flag byte is used, set from the IPv4 discovery value. The value is not
        // masked, so anything above 1 would set higher bits too.
        int SSDPENABLEDPOS = 1;
        int SSDPDEFVALUE = (configuracao.getConfigRede(Rede.TipoConexao.IPV4) != null && configuracao.getConfigRede(Rede.TipoConexao.IPV4).getDiscovery() != null) ?
                configuracao.getConfigRede(Rede.TipoConexao.IPV4).getDiscovery().getValor() : 0;

        int configflags = 0;
        configflags |= (SSDPDEFVALUE << SSDPENABLEDPOS);
        pacoteDados[i++] = (byte) configflags;

        // The SCA communication value takes one byte, followed by one zero byte before the port.
        pacoteDados[i++] = (byte) configuracao.getConfigRede(Rede.TipoConexao.IPV4).getComunicacaoSCA().getValor();

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        // The port is written low byte first over two bytes: 8080 (0x1F90) becomes 0x90, 0x1F, and
        // anything above 65535 loses its high bits.
        pacoteDados[i++] = (byte) (configuracao.getConfigRede(Rede.TipoConexao.IPV4).getPorta() & 0xFF);
        pacoteDados[i++] = (byte) (configuracao.getConfigRede(Rede.TipoConexao.IPV4).getPorta() >> 8);

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        // The fixed host text fills 34 bytes. Zero blocks of 1, 2, 10, 10, 10, 34, 1, 1, 34, 1 and
        // 1 bytes follow to hold the later offsets.
        for (byte b : montaPacoteDadosString(campoIp, 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 2)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 10)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 1)) {
            pacoteDados[i++] = b;
        }

        // When the client port is missing or not positive, the default 9000 (0x2328) is written as
        // 0x28, 0x23.
        int portaMIPCliente = 9000;

        // Both branches write the same 38-byte client block (status, 34-byte host, one zero byte,
        // 2-byte port), so the offsets after it do not depend on whether a client configuration
        // exists.
        if (configuracao.getConfigRedeMIPCliente() != null) {
            // A missing status is written as the INATIVO value.
            pacoteDados[i++] = (byte) ((configuracao.getConfigRedeMIPCliente().getStatus()!=null)
                    ? configuracao.getConfigRedeMIPCliente().getStatus().getValor() : StatusSistema.INATIVO.getValor());

            // A null or empty host falls back to campoIp; the length check repeats the isEmpty
            // test.
            for (byte b : montaPacoteDadosString((configuracao.getConfigRedeMIPCliente().getMipClienteHost() != null
                    && !configuracao.getConfigRedeMIPCliente().getMipClienteHost().isEmpty()
                    && configuracao.getConfigRedeMIPCliente().getMipClienteHost().length() > 0)
                    ? configuracao.getConfigRedeMIPCliente().getMipClienteHost() : campoIp, 34)) {
                pacoteDados[i++] = b;
            }

            for (byte b : montaPacoteDadosString("", 1)) {
                pacoteDados[i++] = b;
            }

            if (configuracao.getConfigRedeMIPCliente().getMipClientePorta() != null
                    && configuracao.getConfigRedeMIPCliente().getMipClientePorta() > 0) {
                pacoteDados[i++] = (byte) (configuracao.getConfigRedeMIPCliente().getMipClientePorta() & 0xFF);
                pacoteDados[i++] = (byte) (configuracao.getConfigRedeMIPCliente().getMipClientePorta() >> 8);
            } else {
                pacoteDados[i++] = (byte) (portaMIPCliente & 0xFF);
                pacoteDados[i++] = (byte) (portaMIPCliente >> 8);
            }
        } else {
            pacoteDados[i++] = (byte) StatusSistema.INATIVO.getValor();

            for (byte b : montaPacoteDadosString(campoIp, 34)) {
                pacoteDados[i++] = b;
            }

            for (byte b : montaPacoteDadosString("", 1)) {
                pacoteDados[i++] = b;
            }

            pacoteDados[i++] = (byte) (portaMIPCliente & 0xFF);
            pacoteDados[i++] = (byte) (portaMIPCliente >> 8);
        }

        // The IPv4 addressing mode is written as an enum ordinal, followed by three zeros, the
        // constant 0x01 and three more zeros.
        pacoteDados[i++] = (byte) configuracao.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao().ordinal();

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        pacoteDados[i++] = (byte) 0x01;

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        // Dots become spaces and the text is split, so exactly four parts are needed; any other
        // count falls back to campoIp. Each part is parsed and masked to one byte, so a part of
        // 300 stores 44. An empty or non-numeric part makes Integer.parseInt throw
        // NumberFormatException, which ends the method.
        String[] campos = configuracao.getConfigRede(Rede.TipoConexao.IPV4).getIp().replace(".", " ").split(" ");
        if (campos.length == 4) {
            for (String byteIP : campos) {
               pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        } else {
            campos = null;
            campos = campoIp.replace(".", " ").split(" ");
            for (String byteIP : campos) {
               pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        }

        campos = null;
        // The mask follows the same four-part rule, falling back to a fixed mask literal when the
        // part count is wrong.
        campos = configuracao.getConfigRede(Rede.TipoConexao.IPV4).getMascara().replace(".", " ").split(" ");
        if (campos.length == 4) {
            for (String byteIP : campos) {
                pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        } else {
            campos = null;
            String campoMascara = "255.255.255.0";
            campos = campoMascara.replace(".", " ").split(" ");
            for (String byteIP : campos) {
                pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        }

        campos = null;
        // The gateway follows the same four-part rule, with its own fixed fallback literal.
        campos = configuracao.getConfigRede(Rede.TipoConexao.IPV4).getGateway().replace(".", " ").split(" ");
        if (campos.length == 4) {
            for (String byteIP : campos) {
                pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        } else {
            campos = null;
            String campoGateway = "192.168.0.1";
            campos = campoGateway.replace(".", " ").split(" ");
            for (String byteIP : campos) {
                pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        }

        campos = null;
        // For DNS, colons are also turned into spaces, so colon-separated text splits into more
        // than four parts and takes the fixed fallback. A value with exactly four parts, whatever
        // its separators, is parsed byte by byte.
        campos = configuracao.getConfigRede(Rede.TipoConexao.IPV4).getDns().replace(":", " ").replace(".", " ").split(" ");
        if (campos.length == 4) {
            for (String byteIP : campos) {
                pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        } else {
            campos = null;
            String campoDns = "8.8.8.8";
            campos = campoDns.replace(".", " ").split(" ");
            for (String byteIP : campos) {
                pacoteDados[i++] = (byte) (Integer.parseInt(byteIP) & 0xFF);
            }
        }

        // The constant 0x01 is followed by three zero bytes and three 16-byte zero blocks.
        pacoteDados[i++] = (byte) 0x01;

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 16)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 16)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 16)) {
            pacoteDados[i++] = b;
        }

        // The tail repeats the fixed host text, then a fixed four-character string, a zero byte,
        // the host text again, and zero blocks of 34, 17 and 4 bytes before the check byte and
        // three final zeros.
        for (byte b : montaPacoteDadosString(campoIp, 34)) {
            pacoteDados[i++] = b;
        }

        String campoSenha = "1111";
        for (byte b : montaPacoteDadosString(campoSenha, 4)) {
            pacoteDados[i++] = b;
        }

        pacoteDados[i++] = (byte) 0x00;

        for (byte b : montaPacoteDadosString(campoIp, 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 34)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 17)) {
            pacoteDados[i++] = b;
        }

        for (byte b : montaPacoteDadosString("", 4)) {
            pacoteDados[i++] = b;
        }

        pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

        for (byte b : montaPacoteDadosString("", 3)) {
            pacoteDados[i++] = b;
        }

        System.out.println("Rede OK");

        return pacoteDados;
    }

    /**
     * The holiday file is a single array of getTotalBytes(), whatever the number of holidays. When
     * no holidays are stored it comes back all zero, with no header and no check byte.
     */
    private byte[] criarArquivoFeriados(CondominioEntity condominio) {
        FeriadoService feriadoService = new FeriadoService();
        List<FeriadoEntity> feriados = feriadoService.buscarTodosFeriados(condominio);
        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_FERIADOS.getTotalBytes()];
        int i = 0;

        if (feriados != null && !feriados.isEmpty() && feriados.size() > 0) {
            // The leading byte 1 is written only when at least one holiday exists.
            pacoteDados[i++] = (byte) 1;

            // Each holiday takes 41 bytes: day, month, 34-byte name, status and four zeros.
            // Records have no check byte of their own; the single check byte after the list covers
            // the header and all records. More holidays than the array holds throw
            // ArrayIndexOutOfBoundsException.
            for (FeriadoEntity feriado : feriados) {
                if (feriado.getDataFeriado() != null) {
                    Calendar gc = GregorianCalendar.getInstance();
                    gc.setTime(feriado.getDataFeriado());

                    // Calendar months are zero-based, so +1 stores 1 to 12. Only day and month are
                    // written; the year is dropped.
                    pacoteDados[i++] = (byte) gc.get(Calendar.DAY_OF_MONTH);
                    pacoteDados[i++] = (byte) (gc.get(Calendar.MONTH) + 1);
                } else {
                    // A holiday without a date gets two zero bytes, so the rest of its record
                    // stays aligned.
                    for (byte b : montaPacoteDadosString("", 2)) {
                        pacoteDados[i++] = b;
                    }
                }

                String nomeFeriado = (feriado.getNome()!=null) ? feriado.getNome() : "";
                for (byte b : montaPacoteDadosString(nomeFeriado, 34)) {
                    pacoteDados[i++] = b;
                }

                // A missing status writes 0x01.
                pacoteDados[i++] = (byte) ((feriado.getStatus()!=null) ? feriado.getStatus().getValor() : 0x01);

                for (byte b : montaPacoteDadosString("", 4)) {
                    pacoteDados[i++] = b;
                }
            }

            // Four zero bytes follow the last holiday, then the check byte over everything written
            // before it.
            for (byte b : montaPacoteDadosString("", 4)) {
                pacoteDados[i++] = b;
            }

            pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);
        }

        System.out.println("Feriados OK");
        return pacoteDados;
    }

    /**
     * Each device becomes a 240-byte record, and that count must equal getTotalBytes() of
     * ARQUIVO_DISPOSITIVOS or the records overflow the array or leave gaps. A null or empty list
     * yields a zero-length array.
     */
    private byte[] criarArquivoDispositivos(CondominioEntity condominio) {
        DispositivoService dispositivoService = new DispositivoService();
        List<DispositivoEntity> dispositivos = dispositivoService.buscarTodosDispositivos(condominio);
        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_DISPOSITIVOS.getTotalBytes()
                * ((dispositivos != null) ? dispositivos.size() : 0)];
        int i = 0;

        if (dispositivos != null && !dispositivos.isEmpty() && dispositivos.size() > 0) {
            for (DispositivoEntity dispositivo : dispositivos) {
                // Ids go little-endian in four bytes: 70000 (0x11170) becomes 0x70, 0x11, 0x01,
                // 0x00. Bits above 32 are dropped.
                pacoteDados[i++] = (byte) (dispositivo.getId() & 0xFF);
                pacoteDados[i++] = (byte) (dispositivo.getId() >> 8);
                pacoteDados[i++] = (byte) (dispositivo.getId() >> 16);
                pacoteDados[i++] = (byte) (dispositivo.getId() >> 24);

                // The function and access mode fall back to ACESSO and MODO_INFORMA_QUESTIONA when
                // null. Their auxiliary values are cast straight to a byte.
                pacoteDados[i++] = (byte) ((dispositivo.getFuncaoDispositivo() != null) ? dispositivo.getFuncaoDispositivo().getValor() : Dispositivo.FuncaoDispositivo.ACESSO.getValor());
                pacoteDados[i++] = (byte) dispositivo.getFuncaoDispositivoAux();
                pacoteDados[i++] = (byte) ((dispositivo.getModoAcesso() != null) ? dispositivo.getModoAcesso().getValor() : Dispositivo.ModoAcesso.MODO_INFORMA_QUESTIONA.getValor());
                pacoteDados[i++] = (byte) dispositivo.getModoAcessoAux();
                // The version goes little-endian, or four zero bytes when absent.
                if (dispositivo.getVersao() != null) {
                    pacoteDados[i++] = (byte) (dispositivo.getVersao() & 0xFF);
                    pacoteDados[i++] = (byte) (dispositivo.getVersao() >> 8);
                    pacoteDados[i++] = (byte) (dispositivo.getVersao() >> 16);
                    pacoteDados[i++] = (byte) (dispositivo.getVersao() >> 24);
                } else {
                    for (byte b : montaPacoteDadosString("", 4)) {
                        pacoteDados[i++] = b;
                    }
                }

                // Only the low 8 bits of the device address are stored.
                pacoteDados[i++] = (byte) ((int) dispositivo.getEndereco());

                for (byte b : montaPacoteDadosString(dispositivo.getNome(), 34)) {
                    pacoteDados[i++] = b;
                }

                pacoteDados[i++] = (byte) ((dispositivo.getBotoeira() != null) ? dispositivo.getBotoeira().getValor() : 0);

                // Eight sensor times follow, one byte each, in order from one to eight.
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorUm();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorDois();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorTres();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorQuatro();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorCinco();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorSeis();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorSete();
                pacoteDados[i++] = (byte) dispositivo.getTempoSensorOito();
                pacoteDados[i++] = (byte) ((dispositivo.getIntertravamento() != null) ? dispositivo.getIntertravamento().getValor() : Dispositivo.Intertravamento.DESABILITADO.getValor());

                // Eight output blocks of 21 bytes each follow: a 17-byte name, the activation mode
                // (NENHUM when null), the output time and two 0xFF filler bytes.
                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaUm(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoUm() != null) ? dispositivo.getFormaAcionamentoUm().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaUm());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaDois(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoDois() != null) ? dispositivo.getFormaAcionamentoDois().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaDois());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaTres(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoTres() != null) ? dispositivo.getFormaAcionamentoTres().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaTres());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaQuatro(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoQuatro() != null) ? dispositivo.getFormaAcionamentoQuatro().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaQuatro());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaCinco(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoCinco() != null) ? dispositivo.getFormaAcionamentoCinco().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaCinco());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaSeis(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoSeis() != null) ? dispositivo.getFormaAcionamentoSeis().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaSeis());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaSete(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoSete() != null) ? dispositivo.getFormaAcionamentoSete().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaSete());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(dispositivo.getNomeSaidaOito(), 17)) {
                    pacoteDados[i++] = b;
                }
                pacoteDados[i++] = (byte) ((dispositivo.getFormaAcionamentoOito() != null) ? dispositivo.getFormaAcionamentoOito().getValor() : Dispositivo.FormaAcionamento.NENHUM.getValor());
                pacoteDados[i++] = (byte) (dispositivo.getTempoSaidaOito());
                for (byte b : montaPacoteDadosString("", 2, false)) {
                    pacoteDados[i++] = b;
                }

                // The device type is written with getValorByte rather than through an int cast.
                pacoteDados[i++] = dispositivo.getTipoDispositivo().getValorByte();

                // Device status is stored by enum ordinal, falling back to the INATIVO ordinal,
                // whereas the user and keyfob files store getValor.
                pacoteDados[i++] = (byte) ((dispositivo.getStatus() != null) ? dispositivo.getStatus().ordinal() : StatusSistema.INATIVO.ordinal());

                // The six-byte registration date is followed by three zero bytes and the
                // tailgating setting, which is DESATIVADO when null.
                for (byte b : montaPacoteDadosData(dispositivo.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }
                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }

                pacoteDados[i++] = (byte) ((dispositivo.getCaronaXRE() != null) ? dispositivo.getCaronaXRE().getValor() : Dispositivo.Configuracoes.DESATIVADO.getValor());

                // The check byte XORs every byte from index 0, so in this multi-record array it
                // also includes all earlier devices, not only the current one.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

                // These two bytes come after the check byte, so this device's check does not cover
                // them; the next device's check, which starts at index 0, does.
                pacoteDados[i++] = (byte) ((dispositivo.getArrombamento() != null) ? dispositivo.getArrombamento().getValor() : Dispositivo.Configuracoes.DESATIVADO.getValor());
                pacoteDados[i++] = (byte) ((dispositivo.getEventoBotoeira() != null) ? dispositivo.getEventoBotoeira().getValor() : StatusSistema.ATIVO.getValor());
            }
        }

        System.out.println("Dispositivo OK");
        return pacoteDados;
    }

    /**
     * Builds the resident or visitor user file. Gaps in the id sequence are filled with inactive
     * placeholder users so that each record's position follows its id.
     */
    private byte[] criarArquivoUsuarios(CondominioEntity condominio, boolean isMorador) {

        UsuarioService usuarioService = new UsuarioService();
        List<UsuarioEntity> lista =  usuarioService.buscarTodosUsuarios(condominio, false, true, isMorador);

        byte[] pacoteDados = null;

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            BackupController controller = new BackupController();
            // buscarIDsFaltantes receives the visitor flag, which is the inverse of isMorador, and
            // returns the ids missing from the loaded list.
            List<Long> listaIdFaltantes = controller.buscarIDsFaltantes(lista, !isMorador);

            if (listaIdFaltantes.size() > 0) {
                // Every flag is true, and this one array is shared by reference among all
                // placeholders created below.
                boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];
                diasLiberados[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.SEGUNDA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.TERCA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.QUARTA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.QUINTA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.SEXTA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] = true;

                // Each placeholder is an inactive user with an empty apartment, a fixed name and
                // the controller's date, typed as resident or visitor to match the file.
                for (long id : listaIdFaltantes) {
                    UsuarioEntity item = new UsuarioEntity();
                    item.setId(id);
                    item.setStatus(StatusSistema.INATIVO);
                    item.setApartamento("");
                    item.setNome("Usuario Inativo");
                    item.setDiasDaSemana(diasLiberados);
                    item.setDataRegistro(controller.getData());

                    if (isMorador) {
                        item.setTipoUsuario(Categoria.MORADOR);
                        // Inserting at id-1 puts the placeholder where its id belongs in an
                        // id-ordered list starting at 1: with ids 1, 2 and 4 loaded and 3 missing,
                        // it goes to index 2. This needs the list sorted by id and the missing ids
                        // in ascending order; an index past the list size throws
                        // IndexOutOfBoundsException.
                        lista.add((int) (id - 1), item);
                    } else {
                        item.setTipoUsuario(Categoria.VISITANTE);
                        // Visitor ids start after ObjetosGlobais.INICIO_ID_VISITANTE, so the id
                        // INICIO_ID_VISITANTE + 3 lands at index 2.
                        lista.add((int) ((id - ObjetosGlobais.INICIO_ID_VISITANTE) - 1), item);
                    }

                }
            }
        }

        // Both kinds are sized as the per-record size times the list length, which includes the
        // placeholders; a null list gives zero bytes.
        if (isMorador) {
            pacoteDados = new byte[NomesArquivos.ARQUIVO_USUARIOS.getTotalBytes()
                    * ((lista != null) ? lista.size() : 0)];
        } else {
            pacoteDados = new byte[NomesArquivos.ARQUIVO_USUARIOS_VISITANTE.getTotalBytes()
                    * ((lista != null) ? lista.size() : 0)];
        }

        int i = 0;
        if (lista != null && !lista.isEmpty() && lista.size() > 0) {

            // Each user record is 184 bytes and must match the per-record size from
            // getTotalBytes(); every field below writes a fixed width, even when its value is
            // missing.
            for (UsuarioEntity usuario : lista) {

                // j, k and valorDia are reset for each user, so digit counts and the day bits
                // never carry over from the previous record.
                int j = 0, k = 0, valorDia = 0, tamanho;

                pacoteDados[i++] = (byte) (usuario.getId() & 0xFF);
                pacoteDados[i++] = (byte) (usuario.getId() >> 8);
                pacoteDados[i++] = (byte) (usuario.getId() >> 16);
                pacoteDados[i++] = (byte) (usuario.getId() >> 24);

                for (byte b : montaPacoteDadosString(usuario.getNome(), 34)) {
                    pacoteDados[i++] = b;
                }

                // A null or empty apartment becomes an empty string, written as five zero bytes.
                String apto = (usuario.getApartamento() != null
                        && !usuario.getApartamento().isEmpty()) ? 
                        usuario.getApartamento() : "";


                for (byte b : montaPacoteDadosString(apto, 5)) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString(usuario.getBloco(), 5)) {
                    pacoteDados[i++] = b;
                }

                j = 0;
                k = 0;
                // The access password keeps its first 4 digits in 2 bytes, taking pairs from the
                // end: "1234" gives 0x34, 0x12. In the odd case, 0xFF shifted left still leaves
                // 0xF in the high nibble after the byte cast, so "123" gives 0x23, 0xF1.
                if (usuario.getSenhaAcesso() != null && !usuario.getSenhaAcesso().isEmpty()) {
                    String senha = Converter.apenasNumeros(usuario.getSenhaAcesso());
                    tamanho = (senha.length() < 4) ? senha.length() : 4;
                    for (j = tamanho-1; j >= 0; j -= 2) {
                        pacoteDados[i++] = (byte) (((j == 0) ? 0xFF : senha.charAt(j - 1) - '0') << 4 | (senha.charAt(j) - '0'));
                        k += 2;
                    }
                }
                for (; k < 4; k += 2) {
                    pacoteDados[i++] = (byte) 0xFF;
                }

                for (byte b : montaPacoteDadosString(usuario.getLogin(), 10)) {
                    pacoteDados[i++] = b;
                }

                // The software password keeps only digits and is written as six text bytes,
                // zero-padded; when absent, six zeros are written.
                String senha = "";
                if (usuario.getSenhaSoftware() != null && !usuario.getSenhaSoftware().isEmpty()) {
                    senha = Converter.apenasNumeros(usuario.getSenhaSoftware());
                }
                for (byte b : montaPacoteDadosString(senha, 6)) {
                    pacoteDados[i++] = b;
                }

                j = 0;
                k = 0;
                // The CPF keeps its first 12 digits in 6 bytes, using the same pair packing with
                // 0xF and 0xFF padding.
                if (usuario.getCpf() != null && !usuario.getCpf().isEmpty()) {
                    String cpf = Converter.apenasNumeros(usuario.getCpf());
                    tamanho = (cpf.length() < 12) ? cpf.length() : 12;
                    for (j = tamanho-1; j >= 0; j -= 2) {
                        pacoteDados[i++] = (byte) (((j == 0) ? 0xF : cpf.charAt(j - 1) - '0') << 4 | (cpf.charAt(j) - '0'));
                        k += 2;
                    }
                }
                for (; k < 12; k += 2) {
                    pacoteDados[i++] = (byte) 0xFF;
                }

                j = 0;
                k = 0;
                // Only the first 8 RG digits go here, in 4 bytes; any digits after the eighth are
                // written later as the RG complement.
                if (usuario.getRg() != null && !usuario.getRg().isEmpty()) {
                    String rg = Converter.apenasNumeros(usuario.getRg());
                    tamanho = (rg.length() < 8) ? rg.length() : 8;
                    for (j = tamanho-1; j >= 0; j -= 2) {
                        pacoteDados[i++] = (byte) (((j == 0) ? 0xF : rg.charAt(j - 1) - '0') << 4 | (rg.charAt(j) - '0'));
                        k += 2;
                    }
                }
                for (; k < 8; k += 2) {
                    pacoteDados[i++] = (byte) 0xFF;
                }

                for (byte b : montaPacoteDadosString(usuario.getEmail(), 34)) {
                    pacoteDados[i++] = b;
                }

                j = 0;
                k = 0;
                // The phone keeps its first 10 digits in 5 bytes. Unlike the other digit fields,
                // an odd leading digit gets a 0 high nibble and padding is 0x00, so "123" gives
                // 0x23, 0x01, 0x00, 0x00, 0x00.
                if (usuario.getTelefone() != null && !usuario.getTelefone().isEmpty()) {
                    String telefone = Converter.apenasNumeros(usuario.getTelefone());
                    tamanho = (telefone.length() < 10) ? telefone.length() : 10;
                    for (j = tamanho-1; j >= 0; j -= 2) {
                        pacoteDados[i++] = (byte) (((j == 0) ? 0x0 : telefone.charAt(j - 1) - '0') << 4 | (telefone.charAt(j) - '0'));
                        k += 2;
                    }
                }

                for (; k < 10; k += 2) {
                    pacoteDados[i++] = (byte) 0x0;
                }

                j = 0;
                k = 0;
                // The mobile number keeps its first 12 digits in 6 bytes, with the same zero-based
                // odd nibble and zero padding as the phone.
                if (usuario.getCelular() != null && !usuario.getCelular().isEmpty()) {
                    String celular = Converter.apenasNumeros(usuario.getCelular());
                    tamanho = (celular.length() < 12) ? celular.length() : 12;
                    for (j = tamanho-1; j >= 0; j -= 2) {
                        pacoteDados[i++] = (byte) (((j == 0) ? 0x0 : celular.charAt(j - 1) - '0') << 4 | (celular.charAt(j) - '0'));
                        k += 2;
                    }                    
                }
                for (; k < 12; k += 2) {
                    pacoteDados[i++] = (byte) 0x0;
                }

                for (int indexDiaSemana = 0; indexDiaSemana < usuario.getDiasDaSemana().length; indexDiaSemana++) {
                    if (indexDiaSemana != Usuario.DiasSemana.TODOS_DIAS.ordinal()) {
                        valorDia = (valorDia << 1) | ((usuario.getDiasDaSemana()[indexDiaSemana]) ? 1 : 0);
                    }
                }
                pacoteDados[i++] = (byte) (valorDia);

                // A new GregorianCalendar holds the current time, so a missing start or end date
                // is written as the current date and time.
                GregorianCalendar gcInicio = new GregorianCalendar();
                GregorianCalendar gcFim = new GregorianCalendar();

                if (usuario.getDataInicio() != null) {
                    gcInicio.setTime(usuario.getDataInicio());
                }
                // Each date takes three bytes: day, month (1 to 12) and year minus 2000, so 2030
                // is stored as 30.
                pacoteDados[i++] = (byte) gcInicio.get(Calendar.DAY_OF_MONTH);
                pacoteDados[i++] = (byte) (gcInicio.get(Calendar.MONTH) + 1);
                pacoteDados[i++] = (byte) (gcInicio.get(Calendar.YEAR) - 2000);

                if (usuario.getDataFim() != null) {
                    gcFim.setTime(usuario.getDataFim());
                }
                pacoteDados[i++] = (byte) gcFim.get(Calendar.DAY_OF_MONTH);
                pacoteDados[i++] = (byte) (gcFim.get(Calendar.MONTH) + 1);
                pacoteDados[i++] = (byte) (gcFim.get(Calendar.YEAR) - 2000);

                // The start and end times come after both dates, as hour, minute and second for
                // the start and then for the end.
                pacoteDados[i++] = (byte) gcInicio.get(Calendar.HOUR_OF_DAY);
                pacoteDados[i++] = (byte) gcInicio.get(Calendar.MINUTE);
                pacoteDados[i++] = (byte) gcInicio.get(Calendar.SECOND);
                pacoteDados[i++] = (byte) gcFim.get(Calendar.HOUR_OF_DAY);
                pacoteDados[i++] = (byte) gcFim.get(Calendar.MINUTE);
                pacoteDados[i++] = (byte) gcFim.get(Calendar.SECOND);

                // Device permissions take 26 bytes indexed by device address. Slots 0 and 1 are
                // always 3. Each linked device with an address above 1 sets its slot to 255 if it
                // is REMOTE and to 3 otherwise, and unlisted slots stay 0. An address of 26 or
                // more throws ArrayIndexOutOfBoundsException.
                if (usuario.getDispositivos() != null && !usuario.getDispositivos().isEmpty()) {
                    int[] dispos = new int[26];
                    dispos[0] = 3;
                    dispos[1] = 3;

                    for (Dispositivo disp : usuario.getDispositivos()) {
                        if (disp.getEndereco() > 1) {
                            if (disp.getTipoDispositivo() == Dispositivo.TipoDispositivo.REMOTE) {
                                dispos[disp.getEndereco()] = 255;
                            } else {
                                dispos[disp.getEndereco()] = 3;
                            }
                        }
                    }

                    for (int disp : dispos) {
                        pacoteDados[i++] = (byte) disp;
                    }
                } else {
                    // Without linked devices the same 26 bytes are written as 3, 3 and 24 zeros.
                    pacoteDados[i++] = (byte) 3;
                    pacoteDados[i++] = (byte) 3;

                    for (byte b : montaPacoteDadosString("", 24)) {
                        pacoteDados[i++] = b;
                    }
                }

                // The user type falls back to MORADOR and the access level to NIVEL_4 when null.
                pacoteDados[i++] = (byte) ((usuario.getTipoUsuario() != null) ? usuario.getTipoUsuario().getValor() : Categoria.MORADOR.getValor());
                pacoteDados[i++] = (byte) ((usuario.getNivelAcesso() != null) ? usuario.getNivelAcesso().getValor() : Usuario.Nivel.NIVEL_4.getValor());
                for (byte b : montaPacoteDadosData(usuario.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }
                // A null status is written as the INATIVO value, which is also what every
                // placeholder carries.
                pacoteDados[i++] = (byte) ((usuario.getStatus() != null) ? usuario.getStatus().getValor() : StatusSistema.INATIVO.getValor());

                j = 0;
                k = 0;
                // The RG digits after the eighth are packed like the first eight, up to 8 more
                // digits in 4 bytes, with 0xFF padding. An RG of 8 digits or fewer yields four
                // 0xFF bytes.
                if (usuario.getRg() != null && !usuario.getRg().isEmpty()) {
                    String rg = Converter.apenasNumeros(usuario.getRg());
                    if (rg.length() > 8) {
                        String rgComplemento = rg.substring(8);
                        tamanho = (rgComplemento.length() < 8) ? rgComplemento.length() : 8;
                        for (j = tamanho-1; j >= 0; j -= 2) {
                            pacoteDados[i++] = (byte) (((j == 0) ? 0xF : rgComplemento.charAt(j - 1) - '0') << 4 | (rgComplemento.charAt(j) - '0'));
                            k += 2;
                        }
                    }
                }
                for (; k < 8; k += 2) {
                    pacoteDados[i++] = (byte) 0xFF;
                }

                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }

                // The secondary password is parsed as a decimal int and written little-endian in 4
                // bytes via its hex text: "1000" is 0x3E8, so j=2 gives 0xE8, j=0 gives 0x03, and
                // two zero bytes pad it. A digit string that is empty or above Integer.MAX_VALUE
                // makes parseInt throw NumberFormatException.
                if (usuario.getSenhaSecundaria() != null && !usuario.getSenhaSecundaria().isEmpty()) {

                    String senhaSecundaria = Converter.apenasNumeros(usuario.getSenhaSecundaria());
                    int senhaSecundariaInteiro = Integer.parseInt(senhaSecundaria);
                    String senhaSecundariaHexa = Integer.toHexString(senhaSecundariaInteiro);

                    j = 0;
                    k = 0;
                    tamanho = senhaSecundariaHexa.length();
                    String senhaSecundariaByte = "";
                    for (j = tamanho-1; j >= 0; j -= 2) {
                        senhaSecundariaByte = ((j == 0) ? ("0" + senhaSecundariaHexa.charAt(j)) : (senhaSecundariaHexa.charAt(j - 1) + "" + senhaSecundariaHexa.charAt(j)));
                        pacoteDados[i++] = (byte) Integer.parseInt(senhaSecundariaByte, 16);
                        k += 2;
                    }
                    for (; k < 8; k += 2) {
                        pacoteDados[i++] = (byte) 0x00;
                    }
                } else {
                    pacoteDados[i++] = (byte) 0x00;
                    pacoteDados[i++] = (byte) 0x00;
                    pacoteDados[i++] = (byte) 0x00;
                    pacoteDados[i++] = (byte) 0x00;
                }
                // The check byte XORs from index 0, so it covers every earlier user as well as
                // this record; three zero bytes close the record.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }
            }
        }
        System.gc();
        System.out.println("Usuarios OK");
        return pacoteDados;
    }

    /**
     * The file-kind argument is not used; the call always builds the event files.
     */
    public List<byte[]> criarArquivoEventos(NomesArquivos nomeArquivo, CondominioEntity condominio) {
        return criarArquivoEventos(condominio);
    }

    private List<byte[]> criarArquivoEventos(CondominioEntity condominio) {
        EventoService eventoService = new EventoService();
        System.gc();
        // The event index is refreshed before counting and paging, so the positions requested
        // below refer to the updated index.
        eventoService.atualizaIndiceEventos(condominio);
        Long totalEventos = eventoService.buscarTotalEventos(condominio);
        System.out.println("Eventos: Total eventos no banco:" + totalEventos);

        List<byte[]> retorno = new ArrayList<>();

        if (totalEventos >= 0) {
            // cada arquivo leva no maximo 30000 eventos
            long totalArquivos = totalEventos / ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS;
            System.out.println("Eventos: Total de arquivos:" + totalArquivos);

            // With T = ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS and 2T+5 events, totalArquivos is 2
            // and the ranges are [1,T], [T+1,2T] and [2T+1,2T+5]. The loop runs through
            // totalArquivos inclusive to reach that remainder chunk.
            for (int arquivoAtual = 0; arquivoAtual <= totalArquivos; arquivoAtual++) {
                long posicaoInicial = ((arquivoAtual * ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS) + 1);
                long posicaoFinal = ((arquivoAtual == totalArquivos) ? ((totalEventos % ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS) + (arquivoAtual * ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS)) : ((arquivoAtual * ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS) + ObjetosGlobais.TAMANHO_ARQUIVO_EVENTOS));
                System.out.println("Eventos: Posicao Inicial:" + posicaoInicial + " / PosicaoFinal:" + posicaoFinal);

                // With zero events the first range is 1 to 0, so an empty list is returned.
                if (posicaoInicial == 1 && posicaoFinal == 0) {
                    return retorno;
                }

                // When the total is an exact multiple of T, the extra last iteration has a start
                // above its end, so the loop ends with the full chunks already collected.
                if (posicaoInicial > posicaoFinal) {
                    return retorno;
                }

                List<EventoEntity> eventos = eventoService.buscarEventos(condominio, posicaoInicial, posicaoFinal);
                int i = 0;
                // The chunk array is sized for the requested range. If the service returns fewer
                // events, the tail stays zero; more events than the range would overflow the
                // array.
                byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_EVENTOS.getTotalBytes()
                        * (int) (posicaoFinal + 1 - posicaoInicial)];

                // Each event becomes a 160-byte record: four ids, four status bytes, a date, a
                // 55-byte user block, a 61-byte vehicle block, the RG complement, two flag bytes,
                // the resource code and the RF timestamp, then the check byte and three zeros.
                for (EventoEntity evento : eventos) {

                    pacoteDados[i++] = (byte) (evento.getId() & 0xFF);
                    pacoteDados[i++] = (byte) (evento.getId() >> 8);
                    pacoteDados[i++] = (byte) (evento.getId() >> 16);
                    pacoteDados[i++] = (byte) (evento.getId() >> 24);

                    // A missing user id is written as four 0xFF bytes (valorZero false), as are a
                    // missing device id and a missing resource id.
                    if (evento.getUsuario() != null && evento.getUsuario().getId() != null) {
                        pacoteDados[i++] = (byte) (evento.getUsuario().getId() & 0xFF);
                        pacoteDados[i++] = (byte) (evento.getUsuario().getId() >> 8);
                        pacoteDados[i++] = (byte) (evento.getUsuario().getId() >> 16);
                        pacoteDados[i++] = (byte) (evento.getUsuario().getId() >> 24);
                    } else {
                        for (byte b : montaPacoteDadosString("", 4, false)) {
                            pacoteDados[i++] = b;
                        }
                    }

                    if (evento.getDispositivo() != null && evento.getDispositivo().getId() != null) {
                        pacoteDados[i++] = (byte) (evento.getDispositivo().getId() & 0xFF);
                        pacoteDados[i++] = (byte) (evento.getDispositivo().getId() >> 8);
                        pacoteDados[i++] = (byte) (evento.getDispositivo().getId() >> 16);
                        pacoteDados[i++] = (byte) (evento.getDispositivo().getId() >> 24);
                    } else {
                        for (byte b : montaPacoteDadosString("", 4, false)) {
                            pacoteDados[i++] = b;
                        }
                    }

                    if (evento.getIdRecurso() != null) {
                        pacoteDados[i++] = (byte) (evento.getIdRecurso() & 0xFF);
                        pacoteDados[i++] = (byte) (evento.getIdRecurso() >> 8);
                        pacoteDados[i++] = (byte) (evento.getIdRecurso() >> 16);
                        pacoteDados[i++] = (byte) (evento.getIdRecurso() >> 24);
                    } else {
                        for (byte b : montaPacoteDadosString("", 4, false)) {
                            pacoteDados[i++] = b;
                        }
                    }

                    // The activation id falls back to 1, and the resource type, event status and
                    // system status fall back to INDEFINIDO, NENHUM and the INATIVO ordinal.
                    pacoteDados[i++] = (byte) ((evento.getIdAcionamento() != null) ? evento.getIdAcionamento() : 1);
                    pacoteDados[i++] = (byte) ((evento.getTipoRecurso() != null) ? evento.getTipoRecurso().getValor()
                            : TipoRecurso.INDEFINIDO.getValor());
                    pacoteDados[i++] = (byte) ((evento.getStatusEvento()!=null) ? evento.getStatusEvento().getValor()
                            : StatusEvento.NENHUM.getValor());
                    pacoteDados[i++] = (byte) ((evento.getStatus() != null) ? evento.getStatus().ordinal()
                            : StatusSistema.INATIVO.ordinal());

                    for (byte b : montaPacoteDadosData(evento.getDataRegistro())) {
                        pacoteDados[i++] = b;
                    }

                    if (evento.getUsuario() != null && evento.getUsuario().getId() != null) {
                        // The user block is 55 bytes: type, 34-byte name, 5-byte apartment, 5-byte
                        // block, 6-byte CPF and 4-byte RG, packed the same way as in the user
                        // file.
                        pacoteDados[i++] = (byte) ((evento.getUsuario().getTipoUsuario() != null) ? evento.getUsuario().getTipoUsuario().getValor()
                                : Categoria.MORADOR.getValor());

                        for (byte b : montaPacoteDadosString(evento.getUsuario().getNome(), 34)) {
                            pacoteDados[i++] = b;
                        }

                        String apto = (evento.getUsuario().getApartamento() != null
                                && !evento.getUsuario().getApartamento().isEmpty()) ? 
                                evento.getUsuario().getApartamento() : "";


                        for (byte b : montaPacoteDadosString(apto, 5)) {
                            pacoteDados[i++] = b;
                        }

                        for (byte b : montaPacoteDadosString(evento.getUsuario().getBloco(), 5)) {
                            pacoteDados[i++] = b;
                        }

                        int j = 0, k = 0, tamanho = 0;
                        if (evento.getUsuario().getCpf() != null && !evento.getUsuario().getCpf().isEmpty()) {
                            String cpf = Converter.apenasNumeros(evento.getUsuario().getCpf());
                            tamanho = (cpf.length() < 12) ? cpf.length() : 12;
                            for (j = tamanho-1; j >= 0; j -= 2) {
                                pacoteDados[i++] = (byte) (((j == 0) ? 0xF : cpf.charAt(j - 1) - '0') << 4 | (cpf.charAt(j) - '0'));
                                k += 2;
                            }
                        }
                        for (; k < 12; k += 2) {
                            pacoteDados[i++] = (byte) 0xFF;
                        }

                        j = 0;
                        k = 0;
                        if (evento.getUsuario().getRg() != null && !evento.getUsuario().getRg().isEmpty()) {
                            String rg = Converter.apenasNumeros(evento.getUsuario().getRg());
                            tamanho = (rg.length() < 8) ? rg.length() : 8;
                            for (j = tamanho-1; j >= 0; j -= 2) {
                                pacoteDados[i++] = (byte) (((j == 0) ? 0xF : rg.charAt(j - 1) - '0') << 4 | (rg.charAt(j) - '0'));
                                k += 2;
                            }
                        }
                        for (; k < 8; k += 2) {
                            pacoteDados[i++] = (byte) 0xFF;
                        }
                    } else {
                        // Without a user the whole 55-byte block is zero, not 0xFF, unlike the id
                        // fields above.
                        for (byte b : montaPacoteDadosString("", 55)) {
                            pacoteDados[i++] = b;
                        }
                    }

                    // The vehicle comes from the first credential present, checked in order: tag,
                    // RF remote, template, face. With none, the 61-byte vehicle block is empty.
                    if (evento.getTag() != null) {
                        for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) evento.getTag().getVeiculo())) {
                            pacoteDados[i++] = b;
                        }
                    } else if (evento.getRf() != null) {
                        for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) evento.getRf().getVeiculo())) {
                            pacoteDados[i++] = b;
                        }
                    } else if (evento.getTemplate() != null) {
                        for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) evento.getTemplate().getVeiculo())) {
                            pacoteDados[i++] = b;
                        }
                    } else if (evento.getFace() != null) {
                        for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) evento.getFace().getVeiculo())) {
                            pacoteDados[i++] = b;
                        }
                    } else {
                        for (byte b : montaPacoteDadosVeiculo(null)) {
                            pacoteDados[i++] = b;
                        }
                    }

                    // The RG complement is the digits after the eighth, packed into 4 bytes.
                    // Without a user it is four 0xFF bytes.
                    if (evento.getUsuario() != null && evento.getUsuario().getId() != null) {
                        int j = 0, k = 0;
                        if (evento.getUsuario().getRg() != null && !evento.getUsuario().getRg().isEmpty()) {
                            String rg = Converter.apenasNumeros(evento.getUsuario().getRg());
                            if (rg.length() > 8) {
                                String rgComplemento = rg.substring(8);
                                int tamanho = (rgComplemento.length() < 8) ? rgComplemento.length() : 8;
                                for (j = tamanho-1; j >= 0; j -= 2) {
                                    pacoteDados[i++] = (byte) (((j == 0) ? 0xF : rgComplemento.charAt(j - 1) - '0') << 4 | (rgComplemento.charAt(j) - '0'));
                                    k += 2;
                                }
                            }
                        }

                        for (; k < 8; k += 2) {
                            pacoteDados[i++] = (byte) 0xFF;
                        }
                    } else {
                        pacoteDados[i++] = (byte) 0xFF;
                        pacoteDados[i++] = (byte) 0xFF;
                        pacoteDados[i++] = (byte) 0xFF;
                        pacoteDados[i++] = (byte) 0xFF;
                    }

                    // A zero byte comes before the low-battery flag, which is 1 only for an RF
                    // event whose remote reports low battery.
                    pacoteDados[i++] = (byte) 0x00;

                    if (evento.getRf() != null) {
                        pacoteDados[i++] = (byte) (evento.getRf().isBateriaBaixa() ? 0x01 : 0x00);
                    } else {
                        pacoteDados[i++] = (byte) 0x00;
                    }

                    // The resource code is written only when positive; otherwise four zero bytes.
                    if (evento.getCodigoRecurso() != null && evento.getCodigoRecurso() > 0) {
                        pacoteDados[i++] = (byte) (evento.getCodigoRecurso() & 0xFF);
                        pacoteDados[i++] = (byte) (evento.getCodigoRecurso() >> 8);
                        pacoteDados[i++] = (byte) (evento.getCodigoRecurso() >> 16);
                        pacoteDados[i++] = (byte) (evento.getCodigoRecurso() >> 24);
                    } else {
                        pacoteDados[i++] = (byte) 0x00;
                        pacoteDados[i++] = (byte) 0x00;
                        pacoteDados[i++] = (byte) 0x00;
                        pacoteDados[i++] = (byte) 0x00;
                    }

                    // The RF timestamp goes little-endian when the event has a remote with a
                    // timestamp, and as four zero bytes otherwise.
                    if (evento.getRf() != null && evento.getRf().getTimestamp() != null) {
                        pacoteDados[i++] = (byte) (evento.getRf().getTimestamp() & 0xFF);
                        pacoteDados[i++] = (byte) (evento.getRf().getTimestamp() >> 8);
                        pacoteDados[i++] = (byte) (evento.getRf().getTimestamp() >> 16);
                        pacoteDados[i++] = (byte) (evento.getRf().getTimestamp() >> 24);
                    } else {
                        pacoteDados[i++] = (byte) 0x00;
                        pacoteDados[i++] = (byte) 0x00;
                        pacoteDados[i++] = (byte) 0x00;
                        pacoteDados[i++] = (byte) 0x00;
                    }

                    // The check byte XORs from the start of the chunk array, so it covers every
                    // earlier event in the same chunk.
                    pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

                    for (byte b : montaPacoteDadosString("", 3)) {
                        pacoteDados[i++] = b;
                    }
                }
                // arquivoAtual equals the current list size at this point, so adding at that index
                // appends chunks in order.
                retorno.add(arquivoAtual, pacoteDados);
            }
        }

        System.out.println("Eventos Ok");
        return retorno;
    }

    /**
     * Builds the resident or visitor keyfob file. Each keyfob is an 88-byte record: id, user id,
     * code, status, 61-byte vehicle, date, four zeros, check byte and three zeros.
     */
    private byte[] criarArquivoChaveiros(CondominioEntity condominio, boolean isMorador) {
        ChaveiroTAGService chaveiroService = new ChaveiroTAGService();
        List<ChaveiroTAGEntity> lista = chaveiroService.buscarTodosChaveiros(condominio, isMorador, false);
        System.gc();

        byte[] pacoteDados = null;

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            BackupController controller = new BackupController();
            // Missing ids are filled with inactive placeholders, inserted by id the same way as in
            // the user file, with the visitor offset for visitors.
            List<Long> listaIdFaltantes = controller.buscarIDsFaltantes(lista, !isMorador);

            if (listaIdFaltantes.size() > 0) {
                // All placeholders share one user object, with id 1 for residents or
                // INICIO_ID_VISITANTE + 1 for visitors, and one vehicle whose fields are empty
                // strings.
                UsuarioEntity usuario = new UsuarioEntity();
                usuario.setId((long) 1);
                if (!isMorador) {
                    usuario.setId(ObjetosGlobais.INICIO_ID_VISITANTE + 1);
                }

                VeiculoEntity veiculo = new VeiculoEntity();
                veiculo.setCor("");
                veiculo.setMarca("");
                veiculo.setModelo("");
                veiculo.setPlaca("");

                for (long id : listaIdFaltantes) {
                    ChaveiroTAGEntity item = new ChaveiroTAGEntity();
                    item.setId(id);
                    item.setStatus(StatusSistema.INATIVO);
                    item.setUsuario(usuario);
                    item.setCodigo(0);
                    item.setDataRegistro(controller.getData());
                    item.setVeiculo(veiculo);

                    if (isMorador) {
                        lista.add((int) (id - 1), item);
                    } else {
                        lista.add((int) ((id - ObjetosGlobais.INICIO_ID_VISITANTE) - 1), item);
                    }

                }
            }
        }

        if (isMorador) {
            pacoteDados = new byte[NomesArquivos.ARQUIVO_CHAVEIROS.getTotalBytes()
                    * ((lista != null) ? lista.size() : 0)];
        } else {
            pacoteDados = new byte[NomesArquivos.ARQUIVO_CHAVEIROS_VISITANTE.getTotalBytes()
                    * ((lista != null) ? lista.size() : 0)];
        }

        int i = 0;
        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            for (ChaveiroTAGEntity chaveiro : lista) {

                pacoteDados[i++] = (byte) (chaveiro.getId() & 0xFF);
                pacoteDados[i++] = (byte) (chaveiro.getId() >> 8);
                pacoteDados[i++] = (byte) (chaveiro.getId() >> 16);
                pacoteDados[i++] = (byte) (chaveiro.getId() >> 24);

                // A keyfob without a user gets user id 1 written here.
                Long chaveiroTAGUsuarioId = ((chaveiro.getUsuario() != null) ? chaveiro.getUsuario().getId() : 1);
                pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId & 0xFF);
                pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId >> 8);
                pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId >> 16);
                pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId >> 24);

                // The tag code is written little-endian in four bytes.
                pacoteDados[i++] = (byte) (chaveiro.getCodigo() & 0xFF);
                pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 8);
                pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 16);
                pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 24);
                // The status is forced to INATIVO when either the status or the user is missing.
                pacoteDados[i++] = (byte) ((chaveiro.getStatus() != null && chaveiro.getUsuario() != null) ? chaveiro.getStatus().getValor() : StatusSistema.INATIVO.getValor());

                for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) chaveiro.getVeiculo())) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosData(chaveiro.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString("", 4)) {
                    pacoteDados[i++] = b;
                }

                // The check byte is cumulative from index 0 across all earlier keyfobs.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }

            }
        }

        System.out.println("Chaveiros OK");
        System.gc();
        return pacoteDados;
    }

    /**
     * Builds the resident or visitor remote-control file. Each remote is a 96-byte record: id,
     * user id, code, status, three zeros, a 4-byte timestamp, a zero byte, 61-byte vehicle, date,
     * four zeros, check byte and three zeros.
     */
    private byte[] criarArquivoControles(CondominioEntity condominio, boolean isMorador) {
        ControleRFService controleService = new ControleRFService();
        List<ControleRFEntity> lista = controleService.buscarTodosControles(condominio, isMorador, false);
        byte[] pacoteDados = null;
        System.gc();

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            BackupController controller = new BackupController();
            List<Long> listaIdFaltantes = controller.buscarIDsFaltantes(lista, !isMorador);

            if (listaIdFaltantes.size() > 0) {
                // Placeholders share one user (id 1, or INICIO_ID_VISITANTE + 1 for visitors) and
                // one empty vehicle, and carry code 0 and timestamp 0.
                UsuarioEntity usuario = new UsuarioEntity();
                usuario.setId((long) 1);
                if (!isMorador) {
                    usuario.setId(ObjetosGlobais.INICIO_ID_VISITANTE + 1);
                }

                VeiculoEntity veiculo = new VeiculoEntity();
                veiculo.setCor("");
                veiculo.setMarca("");
                veiculo.setModelo("");
                veiculo.setPlaca("");

                for (long id : listaIdFaltantes) {
                    ControleRFEntity item = new ControleRFEntity();
                    item.setId(id);
                    item.setStatus(StatusSistema.INATIVO);
                    item.setUsuario(usuario);
                    item.setCodigo(0);
                    item.setTimestamp(0);
                    item.setDataRegistro(controller.getData());
                    item.setVeiculo(veiculo);

                    if (isMorador) {
                        lista.add((int) (id - 1), item);
                    } else {
                        lista.add((int) ((id - ObjetosGlobais.INICIO_ID_VISITANTE) - 1), item);
                    }

                }
            }
        }

        if (isMorador) {
            pacoteDados = new byte[NomesArquivos.ARQUIVO_CONTROLES.getTotalBytes()
                    * ((lista != null) ? lista.size() : 0)];
        } else {
            pacoteDados = new byte[NomesArquivos.ARQUIVO_CONTROLES_VISITANTE.getTotalBytes()
                    * ((lista != null) ? lista.size() : 0)];
        }

        int i = 0;
        if (lista != null && !lista.isEmpty() && lista.size() > 0) {

            for (ControleRFEntity controle : lista) {

                pacoteDados[i++] = (byte) (controle.getId() & 0xFF);
                pacoteDados[i++] = (byte) (controle.getId() >> 8);
                pacoteDados[i++] = (byte) (controle.getId() >> 16);
                pacoteDados[i++] = (byte) (controle.getId() >> 24);

                // A remote without a user gets user id 1, and its status is forced to INATIVO.
                Long controleUsuarioId = ((controle.getUsuario() != null) ? controle.getUsuario().getId() : 1);
                pacoteDados[i++] = (byte) (controleUsuarioId & 0xFF);
                pacoteDados[i++] = (byte) (controleUsuarioId >> 8);
                pacoteDados[i++] = (byte) (controleUsuarioId >> 16);
                pacoteDados[i++] = (byte) (controleUsuarioId >> 24);

                pacoteDados[i++] = (byte) (controle.getCodigo() & 0xFF);
                pacoteDados[i++] = (byte) (controle.getCodigo() >> 8);
                pacoteDados[i++] = (byte) (controle.getCodigo() >> 16);
                pacoteDados[i++] = (byte) (controle.getCodigo() >> 24);
                pacoteDados[i++] = (byte) ((controle.getStatus() != null && controle.getUsuario() != null) ? controle.getStatus().getValor() : StatusSistema.INATIVO.getValor());

                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }

                // The timestamp is written little-endian, followed by a zero byte before the
                // vehicle block.
                pacoteDados[i++] = (byte) (controle.getTimestamp() & 0xFF);
                pacoteDados[i++] = (byte) (controle.getTimestamp() >> 8);
                pacoteDados[i++] = (byte) (controle.getTimestamp() >> 16);
                pacoteDados[i++] = (byte) (controle.getTimestamp() >> 24);
                pacoteDados[i++] = (byte) 0x00;
                

                for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) controle.getVeiculo())) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosData(controle.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString("", 4)) {
                    pacoteDados[i++] = b;
                }

                // The check byte XORs from index 0, covering all earlier remotes as well.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }
            }
        }

        System.out.println("Controles OK");
        System.gc();
        return pacoteDados;
    }

    /**
     * Builds the template file: one record of 85 + TAMANHO_TOTAL_TEMPLATE bytes per template, with
     * gaps filled by placeholders. With no templates, one inactive record with id 1 is written
     * instead.
     */
    private byte[] criarArquivoTemplates(CondominioEntity condominio) {
        TemplateService templateService = new TemplateService();
        List<TemplateEntity> lista = templateService.buscarTodasTemplates(condominio, false);
        System.gc();

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            BackupController controller = new BackupController();
            // This one-argument buscarIDsFaltantes has no visitor offset, so placeholders always
            // go in at index id-1.
            List<Long> listaIdFaltantes = controller.buscarIDsFaltantes(lista);

            if (listaIdFaltantes.size() > 0) {
                // The placeholders share a user with id 1 and an empty vehicle. Each has code
                // length 0, empty hex code, ACESSO_NORMAL type and DISPOSITIVO_ZK device type.
                UsuarioEntity usuario = new UsuarioEntity();
                usuario.setId((long) 1);

                VeiculoEntity veiculo = new VeiculoEntity();
                veiculo.setCor("");
                veiculo.setMarca("");
                veiculo.setModelo("");
                veiculo.setPlaca("");

                for (long id : listaIdFaltantes) {
                    TemplateEntity item = new TemplateEntity();
                    item.setId(id);
                    item.setStatus(StatusSistema.INATIVO);
                    item.setUsuario(usuario);
                    item.setTamanhoCodigo(0);
                    item.setTipoTemplate(Template.TipoSelecionado.ACESSO_NORMAL);
                    item.setCodigoTemplateHexa("");
                    item.setCodigoTemplate((long)0);
                    item.setDataRegistro(controller.getData());
                    item.setVeiculo(veiculo);
                    item.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK);

                    lista.add((int) (id - 1), item);
                }
            }
        }

        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_TEMPLATES.getTotalBytes()
                * ((lista != null) ? lista.size() : 0)];
        int i = 0;

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            for (TemplateEntity template : lista) {

                System.out.println("Template: " + template);
                pacoteDados[i++] = (byte) (template.getId() & 0xFF);
                pacoteDados[i++] = (byte) (template.getId() >> 8);
                pacoteDados[i++] = (byte) (template.getId() >> 16);
                pacoteDados[i++] = (byte) (template.getId() >> 24);

                // A template without a user gets user id 1 and an INATIVO status.
                Long digitalUsuarioId = ((template.getUsuario() != null) ? template.getUsuario().getId() : 1);
                pacoteDados[i++] = (byte) (digitalUsuarioId & 0xFF);
                pacoteDados[i++] = (byte) (digitalUsuarioId >> 8);
                pacoteDados[i++] = (byte) (digitalUsuarioId >> 16);
                pacoteDados[i++] = (byte) (digitalUsuarioId >> 24);

                pacoteDados[i++] = (byte) (template.getStatus() != null && template.getUsuario() != null ? template.getStatus().getValor() : StatusSistema.INATIVO.getValor());

                for (byte b : montaPacoteDadosString("", 1)) {
                    pacoteDados[i++] = b;
                }

                // The code length is capped at TAMANHO_TOTAL_TEMPLATE and written as two
                // little-endian bytes.
                int tamanhoCodigo = template.getTamanhoCodigo();
                if (tamanhoCodigo > ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE) {
                    tamanhoCodigo = ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE;
                }
                pacoteDados[i++] = (byte) (tamanhoCodigo & 0xFF);
                pacoteDados[i++] = (byte) (tamanhoCodigo >> 8);

                for (byte b : montaPacoteDadosData(template.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }

                // A null template type is written as the ACESSO_NORMAL ordinal.
                pacoteDados[i++] = (byte) ((template.getTipoTemplate() != null) ? template.getTipoTemplate().ordinal()
                        : Template.TipoSelecionado.ACESSO_NORMAL.ordinal());

                // Only ids above 1 carry code bytes; the record with id 1 always gets a
                // zero-filled code area, whatever it stores.
                if (template.getId() > 1) {
                    String codigoTemplate = template.getCodigoTemplateHexa(); // tamanhoCodigo * 2
                    // A hex string longer than tamanhoCodigo*2 characters is cut to that length. A
                    // shorter one makes substring throw StringIndexOutOfBoundsException.
                    if (tamanhoCodigo * 2 != codigoTemplate.length()) {
                        codigoTemplate = codigoTemplate.substring(0, tamanhoCodigo * 2);
                    }
                    // Each two hex characters become one byte: "0A1B" with a length of 2 gives
                    // 0x0A, 0x1B.
                    for (int j = 0; j < codigoTemplate.length(); j += 2) {
                        String bytePacote = "" + codigoTemplate.charAt(j) + codigoTemplate.charAt(j + 1);
                        pacoteDados[i++] = (byte) Integer.parseInt(bytePacote, 16);
                    }
                    // After the code bytes, zeros fill the area up to TAMANHO_TOTAL_TEMPLATE, so
                    // every record keeps the same width.
                    if ((codigoTemplate.length()/2) < ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE) {
                        for (int j = (codigoTemplate.length()/2); j < ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE; j++) {
                            pacoteDados[i++] = (byte) 0x00;
                        }
                    }
                } else {
                    for (byte b : montaPacoteDadosString("", ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE)) {
                        pacoteDados[i++] = b;
                    }
                }

                for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) template.getVeiculo())) {
                    pacoteDados[i++] = b;
                }

                // A null device type is written as the DISPOSITIVO_ZK ordinal, followed by three
                // zero bytes and the cumulative check byte.
                pacoteDados[i++] = (byte) ((template.getTipoDispositivoTemplate() != null) ? template.getTipoDispositivoTemplate().ordinal()
                        : Template.TipoDispositivoTemplate.DISPOSITIVO_ZK.ordinal());

                for (byte b : montaPacoteDadosString("", 3)) {
                    pacoteDados[i++] = b;
                }

                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);
            }
        } else {
            // The fallback record has the same width as a normal one. Four zero bytes stand where
            // the device type and its three filler bytes would be.
            pacoteDados = new byte[NomesArquivos.ARQUIVO_TEMPLATES.getTotalBytes()];

            Long id = (long)1;
            pacoteDados[i++] = (byte) (id & 0xFF);
            pacoteDados[i++] = (byte) (id >> 8);
            pacoteDados[i++] = (byte) (id >> 16);
            pacoteDados[i++] = (byte) (id >> 24);

            id = (long)0;
            pacoteDados[i++] = (byte) (id & 0xFF);
            pacoteDados[i++] = (byte) (id >> 8);
            pacoteDados[i++] = (byte) (id >> 16);
            pacoteDados[i++] = (byte) (id >> 24);

            pacoteDados[i++] = (byte) (StatusSistema.INATIVO.getValor());

            for (byte b : montaPacoteDadosString("", 1)) {
                pacoteDados[i++] = b;
            }

            int tamanhoCodigo = 0;
            pacoteDados[i++] = (byte) (tamanhoCodigo & 0xFF);
            pacoteDados[i++] = (byte) (tamanhoCodigo >> 8);

            for (byte b : montaPacoteDadosData(Calendar.getInstance().getTime())) {
                pacoteDados[i++] = b;
            }

            pacoteDados[i++] = (byte) Template.TipoSelecionado.ACESSO_NORMAL.ordinal();

            for (byte b : montaPacoteDadosString("", ObjetosGlobais.TAMANHO_TOTAL_TEMPLATE)) {
                pacoteDados[i++] = b;
            }

            for (byte b : montaPacoteDadosVeiculo(null)) {
                pacoteDados[i++] = b;
            }

            for (byte b : montaPacoteDadosString("", 4)) {
                pacoteDados[i++] = b;
            }

            pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);
        }

        System.out.println("Templates OK");
        System.gc();
        return pacoteDados;
    }

    /**
     * Builds the face file: one 1752-byte record per face (including a 1667-byte code area), with
     * placeholders for missing ids. With no faces, one inactive record with id 1 is written
     * instead.
     */
    private byte[] criarArquivoFaces(CondominioEntity condominio) {
        FaceService faceService = new FaceService();
        List<FaceEntity> lista = faceService.buscarTodasFaces(condominio, false);
        System.gc();

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            BackupController controller = new BackupController();
            List<Long> listaIdFaltantes = controller.buscarIDsFaltantes(lista);

            if (listaIdFaltantes.size() > 0) {
                // Face placeholders share a user with id 1 and an empty vehicle; each has code
                // length 0 and an empty hex code.
                UsuarioEntity usuario = new UsuarioEntity();
                usuario.setId((long) 1);

                VeiculoEntity veiculo = new VeiculoEntity();
                veiculo.setCor("");
                veiculo.setMarca("");
                veiculo.setModelo("");
                veiculo.setPlaca("");

                for (long id : listaIdFaltantes) {
                    FaceEntity item = new FaceEntity();
                    item.setId(id);
                    item.setStatus(StatusSistema.INATIVO);
                    item.setUsuario(usuario);
                    item.setTamanhoCodigo(0);
                    item.setCodigoFaceHexa("");
                    item.setCodigoFace((long)0);
                    item.setDataRegistro(controller.getData());
                    item.setVeiculo(veiculo);

                    lista.add((int) (id - 1), item);
                }
            }
        }

        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_FACES.getTotalBytes()
                * ((lista != null) ? lista.size() : 0)];
        int i = 0;

        if (lista != null && !lista.isEmpty() && lista.size() > 0) {
            for (FaceEntity face : lista) {

                System.out.println("Face: " + face);
                pacoteDados[i++] = (byte) (face.getId() & 0xFF);
                pacoteDados[i++] = (byte) (face.getId() >> 8);
                pacoteDados[i++] = (byte) (face.getId() >> 16);
                pacoteDados[i++] = (byte) (face.getId() >> 24);

                // A face without a user is written with user id 0. Its status is not forced to
                // INATIVO, unlike the keyfob and template files.
                Long faceUsuarioId = ((face.getUsuario() != null) ? face.getUsuario().getId() : 0);
                pacoteDados[i++] = (byte) (faceUsuarioId & 0xFF);
                pacoteDados[i++] = (byte) (faceUsuarioId >> 8);
                pacoteDados[i++] = (byte) (faceUsuarioId >> 16);
                pacoteDados[i++] = (byte) (faceUsuarioId >> 24);

                pacoteDados[i++] = (byte) ((face.getStatus() != null) ? face.getStatus().getValor() :
                        StatusSistema.INATIVO.getValor());

                for (byte b : montaPacoteDadosString("", 1)) {
                    pacoteDados[i++] = b;
                }

                // The code length is capped at 1667 before being written as two little-endian
                // bytes.
                int tamanhoCodigo = face.getTamanhoCodigo();
                if (tamanhoCodigo > 1667) {
                    tamanhoCodigo = 1667;
                }
                pacoteDados[i++] = (byte) (tamanhoCodigo & 0xFF);
                pacoteDados[i++] = (byte) (tamanhoCodigo >> 8);

                for (byte b : montaPacoteDadosData(face.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }

                // The byte where the template file writes a type is always zero for faces.
                pacoteDados[i++] = (byte) 0x00;

                // Only ids above 1 carry code bytes. The hex string is cut to tamanhoCodigo*2
                // characters, parsed in pairs and zero-filled to 1667 bytes; a shorter string
                // throws StringIndexOutOfBoundsException.
                if (face.getId() > 1) {
                    String codigoFace = face.getCodigoFaceHexa(); //tamanhoCodigo * 2
                    if (tamanhoCodigo * 2 != codigoFace.length()) {
                        codigoFace = codigoFace.substring(0, tamanhoCodigo * 2);
                    }
                    for (int j = 0; j < codigoFace.length(); j += 2) {
                        String bytePacote = "" + codigoFace.charAt(j) + codigoFace.charAt(j + 1);
                        pacoteDados[i++] = (byte) Integer.parseInt(bytePacote, 16);
                    }
                    if ((codigoFace.length()/2) < 1667) {
                        for (int j = (codigoFace.length()/2); j < 1667; j++) {
                            pacoteDados[i++] = (byte) 0x00;
                        }
                    }
                } else {
                    for (byte b : montaPacoteDadosString("", 1667)) {
                        pacoteDados[i++] = b;
                    }
                }

                for (byte b : montaPacoteDadosVeiculo((VeiculoEntity) face.getVeiculo())) {
                    pacoteDados[i++] = b;
                }

                for (byte b : montaPacoteDadosString("", 4)) {
                    pacoteDados[i++] = b;
                }

                // The check byte XORs every byte from the start of the array, including earlier
                // faces.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);

            }
        } else {
            // In the fallback record the type slot holds the ACESSO_NORMAL ordinal instead of
            // zero; the record width matches a normal one.
            pacoteDados = new byte[NomesArquivos.ARQUIVO_FACES.getTotalBytes()];

            Long id = (long)1;
            pacoteDados[i++] = (byte) (id & 0xFF);
            pacoteDados[i++] = (byte) (id >> 8);
            pacoteDados[i++] = (byte) (id >> 16);
            pacoteDados[i++] = (byte) (id >> 24);

            id = (long)0;
            pacoteDados[i++] = (byte) (id & 0xFF);
            pacoteDados[i++] = (byte) (id >> 8);
            pacoteDados[i++] = (byte) (id >> 16);
            pacoteDados[i++] = (byte) (id >> 24);

            pacoteDados[i++] = (byte) (StatusSistema.INATIVO.getValor());

            for (byte b : montaPacoteDadosString("", 1)) {
                pacoteDados[i++] = b;
            }

            int tamanhoCodigo = 0;
            pacoteDados[i++] = (byte) (tamanhoCodigo & 0xFF);
            pacoteDados[i++] = (byte) (tamanhoCodigo >> 8);

            for (byte b : montaPacoteDadosData(Calendar.getInstance().getTime())) {
                pacoteDados[i++] = b;
            }

            pacoteDados[i++] = (byte) Template.TipoSelecionado.ACESSO_NORMAL.ordinal();

            for (byte b : montaPacoteDadosString("", 1667)) {
                pacoteDados[i++] = b;
            }

            for (byte b : montaPacoteDadosVeiculo(null)) {
                pacoteDados[i++] = b;
            }

            for (byte b : montaPacoteDadosString("", 4)) {
                pacoteDados[i++] = b;
            }

            pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);
        }

        System.out.println("Faces OK");
        System.gc();
        return pacoteDados;
    }

    // XOR dos qtd primeiros bytes do pacote
    private int calcularBCC(byte[] pacoteDados, int qtd) {
        // XOR does not depend on order, so walking backwards gives the same result. Negative bytes
        // sign-extend into the int, but callers cast the result back to a byte, dropping those
        // high bits: 0x01, 0x02, 0x04 give 0x07.
        int bcc = 0;
        for (int i = qtd - 1; i >= 0; i--) {
            bcc = bcc ^ pacoteDados[i];
        }
        return bcc;
    }

    /**
     * Pads with zero bytes by default.
     */
    private byte[] montaPacoteDadosString(String string, int tamanhoMaximo) {
        return montaPacoteDadosString(string, tamanhoMaximo, true);
    }

    /**
     * Always returns exactly tamanhoMaximo bytes. Each char is cast to a byte, keeping only its
     * low 8 bits, text longer than the limit is cut, and the rest is filled with 0x00 or, when
     * valorZero is false, 0xFF. A null string gives all padding, so ("AB", 4) yields 'A', 'B', 0,
     * 0.
     */
    private byte[] montaPacoteDadosString(String string, int tamanhoMaximo, boolean valorZero) {
        int tamanho = 0;
        if (string != null) {
            tamanho = (string.length() < tamanhoMaximo) ? string.length() : tamanhoMaximo;
        }

        byte[] pacoteDados = new byte[tamanhoMaximo];
        int i = 0, j = 0;
        for (j = 0; j < tamanho; j++) {
            pacoteDados[i++] = (byte) string.charAt(j);
        }
        if (valorZero) {
            for (; j < tamanhoMaximo; j++) {
                pacoteDados[i++] = 0x00;
            }
        } else {
            for (; j < tamanhoMaximo; j++) {
                pacoteDados[i++] = (byte) 0xFF;
            }
        }
        return pacoteDados;
    }

    /**
     * Returns six bytes: day, month 1 to 12, year minus 2000, hour, minute and second, read in the
     * JVM's default time zone. A 2024 date stores 24 as the year byte.
     */
    private byte[] montaPacoteDadosData(Date data) {
        byte[] pacoteDados = new byte[6];
        int i = 0;
        Calendar gc = GregorianCalendar.getInstance();
        gc.setTime(data);
        pacoteDados[i++] = (byte) gc.get(Calendar.DAY_OF_MONTH);
        pacoteDados[i++] = (byte) (gc.get(Calendar.MONTH) + 1);
        pacoteDados[i++] = (byte) (gc.get(Calendar.YEAR) - 2000);
        pacoteDados[i++] = (byte) gc.get(Calendar.HOUR_OF_DAY);
        pacoteDados[i++] = (byte) gc.get(Calendar.MINUTE);
        pacoteDados[i++] = (byte) gc.get(Calendar.SECOND);
        return pacoteDados;
    }

    /**
     * Returns a 61-byte vehicle block: model (18), brand (18), plate (7) and color (18). A null
     * vehicle or a null or empty field becomes zero padding.
     */
    private byte[] montaPacoteDadosVeiculo(VeiculoEntity veiculo) {
        byte[] pacoteDados = new byte[61];
        
        int tamanho = 0, j = 0;
        int i = 0;

        String nomeVeiculo = (veiculo != null && veiculo.getModelo() != null && !veiculo.getModelo().equals("")) ? 
                veiculo.getModelo() : 
                "";
        for (byte b : montaPacoteDadosString(nomeVeiculo, 18)) {
            pacoteDados[i++] = b;
        }


        String marcaVeiculo = (veiculo != null && veiculo.getMarca() != null && !veiculo.getMarca().equals("")) ? 
                veiculo.getMarca() : 
                "";
        for (byte b : montaPacoteDadosString(marcaVeiculo, 18)) {
            pacoteDados[i++] = b;
        }

        String placaVeiculo = (veiculo != null && veiculo.getPlaca() != null && !veiculo.getPlaca().equals("")) ? 
                veiculo.getPlaca() : 
                "";
                // Dots, dashes and spaces are removed from the plate before it is cut to 7
                // characters, so "ABC-1234" is written as "ABC1234".
                placaVeiculo = placaVeiculo.replace(".", "").replace("-", "").replace(" ","");
        tamanho = (placaVeiculo.length() < 7) ? placaVeiculo.length() : 7;
        for (byte b : montaPacoteDadosString(placaVeiculo, 7)) {
            pacoteDados[i++] = b;
        }

        String corVeiculo = (veiculo != null && veiculo.getCor() != null && !veiculo.getCor().equals("")) ? 
                veiculo.getCor() : 
                "";
        tamanho = (corVeiculo.length() < 18) ? corVeiculo.length() : 18;
        for (byte b : montaPacoteDadosString(corVeiculo, 18)) {
            pacoteDados[i++] = b;
        }
        return pacoteDados;
    }

    /**
     * Builds the relation file: one 32-byte record per row, holding the id twice, then tag,
     * remote, template and face ids, status, date and the check byte. It also stores the rows in
     * listaRelacaoVeiculo for the vehicle file.
     */
    private byte[] criarArquivoRelacao(CondominioEntity condominio) {
        BackupController controller = new BackupController();
        listaRelacaoVeiculo = controller.buscarDadosRelacao(condominio);

        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_RELACAO.getTotalBytes()
                * ((listaRelacaoVeiculo != null) ? listaRelacaoVeiculo.size() : 0)];

        if (listaRelacaoVeiculo != null && !listaRelacaoVeiculo.isEmpty() && listaRelacaoVeiculo.size() > 0) {
            int i = 0;

            for (RelacaoEntity relacao : listaRelacaoVeiculo) {

                // The row id is written twice in a row, filling both of the first two four-byte
                // fields.
                pacoteDados[i++] = (byte) (relacao.getId() & 0xFF);
                pacoteDados[i++] = (byte) (relacao.getId() >> 8);
                pacoteDados[i++] = (byte) (relacao.getId() >> 16);
                pacoteDados[i++] = (byte) (relacao.getId() >> 24);

                pacoteDados[i++] = (byte) (relacao.getId() & 0xFF);
                pacoteDados[i++] = (byte) (relacao.getId() >> 8);
                pacoteDados[i++] = (byte) (relacao.getId() >> 16);
                pacoteDados[i++] = (byte) (relacao.getId() >> 24);

                // A missing tag, remote, template or face id is written as four zero bytes.
                Long idTag = ((relacao.getIdChaveiro() != null) ? relacao.getIdChaveiro() : 0);
                pacoteDados[i++] = (byte) (idTag & 0xFF);
                pacoteDados[i++] = (byte) (idTag >> 8);
                pacoteDados[i++] = (byte) (idTag >> 16);
                pacoteDados[i++] = (byte) (idTag >> 24);

                Long idControle = ((relacao.getIdControle() != null) ? relacao.getIdControle() : 0);
                pacoteDados[i++] = (byte) (idControle & 0xFF);
                pacoteDados[i++] = (byte) (idControle >> 8);
                pacoteDados[i++] = (byte) (idControle >> 16);
                pacoteDados[i++] = (byte) (idControle >> 24);

                Long idTemplate = ((relacao.getIdTemplate() != null) ? relacao.getIdTemplate() : 0);
                pacoteDados[i++] = (byte) (idTemplate & 0xFF);
                pacoteDados[i++] = (byte) (idTemplate >> 8);
                pacoteDados[i++] = (byte) (idTemplate >> 16);
                pacoteDados[i++] = (byte) (idTemplate >> 24);

                Long idFace = ((relacao.getIdFace() != null) ? relacao.getIdFace() : 0);
                pacoteDados[i++] = (byte) (idFace & 0xFF);
                pacoteDados[i++] = (byte) (idFace >> 8);
                pacoteDados[i++] = (byte) (idFace >> 16);
                pacoteDados[i++] = (byte) (idFace >> 24);

                pacoteDados[i++] = (byte) ((relacao.getStatus() != null) ? relacao.getStatus().getValor() : StatusSistema.INATIVO.getValor());

                for (byte b : montaPacoteDadosData(relacao.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }

                // The check byte XORs from index 0, so it covers every earlier relation record.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);
            }
        }
        return pacoteDados;
    }

    /**
     * Builds the vehicle file: one record per relation row, holding id, user id, model, plate,
     * color, status, date, check byte and a zero byte. It reuses the rows left by
     * criarArquivoRelacao when any exist.
     */
    private byte[] criarArquivoVeiculos(CondominioEntity condominio) {
        if (listaRelacaoVeiculo == null || listaRelacaoVeiculo.size() == 0) {
            BackupController controller = new BackupController();
            listaRelacaoVeiculo = controller.buscarDadosRelacao(condominio);
        }

        byte[] pacoteDados = new byte[NomesArquivos.ARQUIVO_VEICULOS.getTotalBytes()
                * ((listaRelacaoVeiculo != null) ? listaRelacaoVeiculo.size() : 0)];

        if (listaRelacaoVeiculo != null && !listaRelacaoVeiculo.isEmpty() && listaRelacaoVeiculo.size() > 0) {
            int i = 0;

            for (RelacaoEntity relacao : listaRelacaoVeiculo) {
                System.out.println("Veiculo: " + "ID: " + relacao.getId());

                pacoteDados[i++] = (byte) (relacao.getId() & 0xFF);
                pacoteDados[i++] = (byte) (relacao.getId() >> 8);
                pacoteDados[i++] = (byte) (relacao.getId() >> 16);
                pacoteDados[i++] = (byte) (relacao.getId() >> 24);

                // A missing user id is written as zero.
                Long idUsuario = ((relacao.getIdUsuario() != null) ? relacao.getIdUsuario() : 0);
                pacoteDados[i++] = (byte) (idUsuario & 0xFF);
                pacoteDados[i++] = (byte) (idUsuario >> 8);
                pacoteDados[i++] = (byte) (idUsuario >> 16);
                pacoteDados[i++] = (byte) (idUsuario >> 24);

                // The model, plate and color are written straight from the relation's vehicle with
                // zero padding. Unlike montaPacoteDadosVeiculo, separators in the plate are kept
                // and no brand is written.
                for (byte b : montaPacoteDadosString(relacao.getVeiculo().getModelo(), 18)) {
                    pacoteDados[i++] = b;
                }
                for (byte b : montaPacoteDadosString(relacao.getVeiculo().getPlaca(), 7)) {
                    pacoteDados[i++] = b;
                }
                for (byte b : montaPacoteDadosString(relacao.getVeiculo().getCor(), 18)) {
                    pacoteDados[i++] = b;
                }

                pacoteDados[i++] = (byte) ((relacao.getStatus() != null) ? relacao.getStatus().getValor() : StatusSistema.INATIVO.getValor());

                for (byte b : montaPacoteDadosData(relacao.getDataRegistro())) {
                    pacoteDados[i++] = b;
                }

                // A zero byte follows the cumulative check byte, ending the record.
                pacoteDados[i++] = (byte) calcularBCC(pacoteDados, i);
                pacoteDados[i++] = (byte) 0x00;
            }
        }
        // Resetting the field means a later vehicle call will query the rows again, not reuse
        // these.
        listaRelacaoVeiculo = new ArrayList<>();
        return pacoteDados;
    }
}
