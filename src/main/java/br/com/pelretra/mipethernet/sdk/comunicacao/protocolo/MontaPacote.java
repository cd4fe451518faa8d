/*
 * Turns SDK model objects into the raw payload bytes of device commands. Each public entry point
 * takes a command code and a flag, picks one private builder in a switch, and returns the byte
 * array that builder fills; a command with no case yields null. Each builder sizes a new array for
 * its command, writes fields in wire order through a running index, and reuses shared helpers for
 * fixed-width text, six-byte timestamps and the 61-byte vehicle block. Multi-byte integers go out
 * least significant byte first, several digit strings are packed two digits per byte, and many
 * enum fields are sent as their ordinal. The class keeps no state: every method is static and
 * builds a fresh array per call.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;
import br.com.pelretra.mipethernet.sdk.model.Condominio;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.ControleRF;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.Face;
import br.com.pelretra.mipethernet.sdk.model.Feriado;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.TempoArquivo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.Veiculo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Classe responsável por montar pacotes de dados a serem enviados para o
 * dispositivo.
 *
 * Atenção: classe interna do SDK.
 *
 */
abstract class MontaPacote {

    /**
     * Monta o conteúdo do pacote de acordo com o CMD executado pela solicitação.
     *
     * @param dado Dado que será utilizado na configuração.
     * @param cmd Valor de comando para enviar para o dispositivo.
     * @param flag Definição de subcategoria para o comando.
     * @return Pacote de dados já montado de acordo com o comando.
     */
    protected static byte[] montaPacoteDados(BaseModel dado, BaseModel dadoAux, byte cmd, int flag) {
        // Routes one model to the builder for cmd. The caller must pass the class each case casts
        // to, or the cast throws ClassCastException: Usuario for MU and SL, Configuracao for the
        // CD, CB, CI, MG, CVM, CX, CSE and CSA cases, Dispositivo for MD, SE and ASR, and so on.
        // dadoAux is read only by LTR and LCR, and by LFR when flag is 31. Any cmd without a case
        // leaves the result null.
        byte pacoteDados[] = null;
        // The byte is widened to int with sign extension, so a code whose high bit is set arrives
        // here as a negative number and only matches a case constant with that same negative
        // value.
        switch ((int) cmd) {
            case ProtocoloConstantes.MU:
                pacoteDados = montaPacoteDadosManutenirUsuario((Usuario) dado, flag);
                break;
            case ProtocoloConstantes.MC:
                pacoteDados = montaPacoteDadosManutenirCondominio((Condominio) dado, flag);
                break;
            case ProtocoloConstantes.MD:
                pacoteDados = montaPacoteDadosManutenirDispositivo((Dispositivo) dado, flag);
                break;
            case ProtocoloConstantes.ME:
                pacoteDados = montaPacoteDadosManutenirEvento((Evento) dado, flag);
                break;
            case ProtocoloConstantes.MT:
                pacoteDados = montaPacoteDadosManutenirChaveiroTAG((ChaveiroTAG) dado, flag);
                break;
            case ProtocoloConstantes.MR:
                pacoteDados = montaPacoteDadosManutenirControleRF((ControleRF) dado, flag);
                break;
            case ProtocoloConstantes.CD:
                // Only the date-time of the Configuracao is used, and the flag is not passed on,
                // so this payload is the same for every flag.
                pacoteDados = montaPacoteDadosConfiguracaoDataHora(((Configuracao) dado).getConfigDataHora());
                break;
            case ProtocoloConstantes.BE:
                // BE, CR, VS, LT, RF, UID, MCS, MCN, EVC and ATB all map to builders that return
                // an empty array, so for them the command code alone makes up the request.
                pacoteDados = montaPacoteDadosBuscarUltimoEvento();
                break;
            case ProtocoloConstantes.CT:
                pacoteDados = montaPacoteDadosConfiguracaoTecla((Tecla) dado, flag);
                break;
            case ProtocoloConstantes.CP:
                pacoteDados = montaPacoteDadosConfiguracaoPanico((Panico) dado, flag);
                break;
            case ProtocoloConstantes.CA:
                pacoteDados = montaPacoteDadosConfiguracaoPorteiroAlerta((PorteiroAlerta) dado, flag);
                break;
            case ProtocoloConstantes.CB:
                // Both buzzer settings come from the same Configuracao object; the order here,
                // device buzzer first, is the order the bytes are written.
                pacoteDados = montaPacoteDadosConfiguracaoBuzzer(((Configuracao) dado).getConfigBuzzerDispositivo(),
                    ((Configuracao) dado).getConfigBuzzerMip(),
                    flag
                );
                break;
            case ProtocoloConstantes.CI:
                pacoteDados = montaPacoteDadosConfiguracaoIntervaloLeitura(((Configuracao) dado).getConfigIntervaloLeituraTag(),
                    flag
                );
                break;
            case ProtocoloConstantes.CL:
                pacoteDados = montaPacoteDadosConfiguracaoLabel((Rotulo) dado, flag);
                break;
            case ProtocoloConstantes.SE:
                // SE reads only the waiting time of the Dispositivo; the flag is not passed.
                pacoteDados = montaPacoteDadosSolicitarReset((Dispositivo) dado);
                break;
            case ProtocoloConstantes.CR:
                pacoteDados = montaPacoteDadosConfiguracaoBaudrate();
                break;
            case ProtocoloConstantes.CS:
                pacoteDados = montaPacoteDadosConfiguracaoTempoFechaduraAtiva((Saida) dado, flag);
                break;
            case ProtocoloConstantes.VS:
                pacoteDados = montaPacoteDadosVerificarSincronismo();
                break;
            case ProtocoloConstantes.ASR:
                // ASR reads the device address, the chosen output and the attached Usuario from
                // the one Dispositivo object.
                pacoteDados = montaPacoteDadosAcionarSaidaRemotamente((Dispositivo) dado);
                break;
            case ProtocoloConstantes.CN:
                pacoteDados = montaPacoteDadosConfiguracaoTempoSensorPortaAberta((Saida) dado, flag);
                break;
            case ProtocoloConstantes.LT:
                pacoteDados = montaPacoteDadosLerChaveiroTAG();
                break;
            case ProtocoloConstantes.MG:
                pacoteDados = montaPacoteDadosConfiguracaoMensagemDescanso(((Configuracao) dado).getConfigMensagemDescanso(), flag);
                break;
            case ProtocoloConstantes.CVM:
                pacoteDados = montaPacoteDadosConfiguracaoIntertravamento(((Configuracao) dado).isConfigIntertravamento(),
                    flag
                );
                break;
            case ProtocoloConstantes.CX:
                pacoteDados = montaPacoteDadosConfiguracaoTempoExibicaoEvento(((Configuracao) dado).getConfigTempoExibicaoEventos(),
                    flag
                );
                break;
            case ProtocoloConstantes.CSE:
                pacoteDados = montaPacoteDadosConfiguracaoSobreposicaoEvento(((Configuracao) dado).isConfigSobreposicaoEventos(),
                    flag
                );
                break;
            case ProtocoloConstantes.RF:
                pacoteDados = montaPacoteDadosLerControleRF();
                break;
            case ProtocoloConstantes.CSA:
                // The administrator password arrives as a bare String; the String overload wraps
                // it in a Usuario so the shared administrator layout can be used.
                pacoteDados = montaPacoteDadosConfiguracaoSenhaAdministrador(((Configuracao) dado).getSenhaAdministrador(),
                    flag
                );
                break;
            case ProtocoloConstantes.UID:
                pacoteDados = montaPacoteDadosManutenirUIDMIP();
                break;
            case ProtocoloConstantes.BEP:
                // Only the two period dates of the InfoEvento go into the payload.
                pacoteDados = montaPacoteDadosBuscarEventosPorPeriodo(((InfoEvento) dado).getDataEventoInicial(),
                    ((InfoEvento) dado).getDataEventoFinal()
                );
                break;
            case ProtocoloConstantes.MTE:
                pacoteDados = montaPacoteDadosManutenirTemplate((Template) dado, flag);
                break;
            case ProtocoloConstantes.TUA:
                pacoteDados = montaPacoteDadosTempoUpdateArquivo((TempoArquivo) dado);
                break;
            case ProtocoloConstantes.NIPV4:
                // NIPV4 and NIPV6 reach the same layout code, which branches on the Rede's
                // connection type rather than on the command.
                pacoteDados = montaPacoteDadosConfiguracaoRedeIPV4((Rede) dado, flag);
                break;
            case ProtocoloConstantes.NIPV6:
                pacoteDados = montaPacoteDadosConfiguracaoRedeIPV6((Rede) dado, flag);
                break;
            case ProtocoloConstantes.NSSDP:
                pacoteDados = montaPacoteDadosConfiguracaoServicoRedeSSDP((Rede) dado, flag);
                break;
            case ProtocoloConstantes.NSNTP:
                pacoteDados = montaPacoteDadosConfiguracaoServicoRedeSNTP((RedeSNTP) dado, flag);
                break;
            case ProtocoloConstantes.NSCAP:
                pacoteDados = montaPacoteDadosConfiguracaoComunicacaoSCA((Rede) dado, flag);
                break;
            case ProtocoloConstantes.LTR:
                // LTR picks its source by flag: 31 reads the target device from dadoAux, 32 reads
                // the template from dado. With any other flag nothing is built and null is
                // returned.
                if (flag == 31) {
                    pacoteDados = montaPacoteDadosLerTemplate(dadoAux, flag);
                }
                else if (flag == 32) {
                    pacoteDados = montaPacoteDadosLerTemplate(dado, flag);
                }
                break;
            case ProtocoloConstantes.LCR:
                // LCR takes the device from dadoAux, not from dado, so the caller must fill
                // dadoAux with a Dispositivo.
                pacoteDados = montaPacoteDadosLerChaveiroTAGRemotamente((Dispositivo) dadoAux);
                break;
            case ProtocoloConstantes.NDDNS:
                pacoteDados = montaPacoteDadosConfiguracaoServicoRedeDDNS((RedeDDNS) dado, flag);
                break;
            case ProtocoloConstantes.CF:
                pacoteDados = montaPacoteDadosConfiguracaoFeriado((Feriado) dado, flag);
                break;
            case ProtocoloConstantes.SL:
                pacoteDados = montaPacoteDadosConsultaLogin((Usuario) dado);
                break;
            case ProtocoloConstantes.MCS:
                pacoteDados = montaPacoteDadosConfiguracaoGeral();
                break;
            case ProtocoloConstantes.MCN:
                pacoteDados = montaPacoteDadosConfiguracaoRedeGeral();
                break;
            case ProtocoloConstantes.EVC:
                pacoteDados = montaPacoteDadosConfiguracaoEnvioEventos();
                break;
            case ProtocoloConstantes.NSCAP_CLI:
                pacoteDados = montaPacoteDadosConfiguracaoServicoRedeMIPCliente((RedeMIPCliente) dado, flag);
                break;
            case ProtocoloConstantes.MTF:
                pacoteDados = montaPacoteDadosManutenirFace((Face) dado, flag);
                break;
            case ProtocoloConstantes.LFR:
                // Same flag split as LTR: 31 sends the device address from dadoAux, 32 the face id
                // from dado. getId().intValue() keeps only the low 32 bits of the id. Other flags
                // leave the result null.
                if (flag == 31) {
                    pacoteDados = montaPacoteDadosLerFaceRemotamente(((Dispositivo) dadoAux).getEndereco(), flag);
                }
                else if (flag == 32) {
                    pacoteDados = montaPacoteDadosLerFaceRemotamente(((Face) dado).getId().intValue(), flag);
                }
                break;
            case ProtocoloConstantes.ATB:
                pacoteDados = montaPacoteDadosAtualizarBase();
                break;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote com os dados do usuário recebido.
     *
     * @param usuario Dados do usuário que deverão ser configurados.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosManutenirUsuario(Usuario usuario, int flag) {
        // Builds the user record. Flags 9, 7 and 40 carry only the id, so the array shrinks to 4
        // bytes. Any other flag writes the full record, which by the writes below takes 162 bytes;
        // MU_TAMANHO_PACOTE_DADOS_NOVO must be at least that, or a write runs past the end and
        // throws ArrayIndexOutOfBoundsException. Field order and widths make up the wire layout,
        // so moving or resizing one field shifts every byte after it.
        int tamanhoPacote = ProtocoloConstantes.MU_TAMANHO_PACOTE_DADOS_NOVO;
        if (flag == 9 || flag == 7 || flag == 40) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        // The id goes out little-endian in four bytes: id 300 (0x12C) becomes 2C 01 00 00. The
        // byte casts keep only bits 0 to 31, so anything above is dropped.
        pacoteDados[i++] = (byte) (usuario.getId() & 0xFF);
        pacoteDados[i++] = (byte) (usuario.getId() >> 8);
        pacoteDados[i++] = (byte) (usuario.getId() >> 16);
        pacoteDados[i++] = (byte) (usuario.getId() >> 24);
        // This second test must match the sizing test above; if the two drift apart, the full
        // record is written into a 4-byte array.
        if (flag == 9 || flag == 7 || flag == 40) {
            return pacoteDados;
        }
        int j = 0;
        int k = 0;
        int tamanho = 0;
        // CPF digits are packed two per byte, starting from the last kept digit and moving
        // backwards, with the later digit of each pair in the low nibble. An odd count puts 0xF in
        // the high nibble beside the first digit. Only the first 12 digits are used, giving at
        // most 6 bytes. Example: "12345" gives 45 23 F1.
        if (usuario.getCpf() != null && !usuario.getCpf().isEmpty()) {
            String cpf = Converter.apenasNumeros(usuario.getCpf());
            tamanho = (cpf.length() < 12) ? cpf.length() : 12;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((cpf.charAt(j) - 48) | (((j == 0) ? 15 : cpf.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        // k counts the digits already written, two per byte, so this pads with 0xFF until the
        // field is 6 bytes. For "12345", k is 6 and three 0xFF follow. A null or empty CPF becomes
        // six 0xFF.
        for (; k < 12; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        j = 0;
        k = 0;
        // RG uses the same packing and 0xF nibble, but in 4 bytes holding its first 8 digits.
        // Digits after the eighth are sent later, in the RG complement field.
        if (usuario.getRg() != null && !usuario.getRg().isEmpty()) {
            String rg = Converter.apenasNumeros(usuario.getRg());
            tamanho = (rg.length() < 8) ? rg.length() : 8;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((rg.charAt(j) - 48) | (((j == 0) ? 15 : rg.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        for (; k < 8; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        // Access level and status are sent as their getValor codes, one byte each.
        pacoteDados[i++] = (byte) usuario.getNivelAcesso().getValor();
        pacoteDados[i++] = (byte) usuario.getStatus().getValor();
        // Name and then e-mail take 34 bytes each, cut or zero-padded by montaPacoteDadosString.
        byte dadoString[] = montaPacoteDadosString(usuario.getNome(), 34);
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        dadoString = montaPacoteDadosString(usuario.getEmail(), 34);
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        j = 0;
        k = 0;
        // Telephone packs at most 10 digits into 5 bytes but reserves 8, so at least three bytes
        // are 0xFF. An odd count puts 0 rather than 0xF in the leading high nibble: "123" gives 23
        // 01 followed by six 0xFF.
        if (usuario.getTelefone() != null && !usuario.getTelefone().isEmpty()) {
            String telefone = Converter.apenasNumeros(usuario.getTelefone());
            tamanho = (telefone.length() < 10) ? telefone.length() : 10;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((telefone.charAt(j) - 48) | (((j == 0) ? 0 : telefone.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        for (; k < 16; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        j = 0;
        k = 0;
        // Mobile number: at most 12 digits in 6 bytes, padded with 0xFF to a 9-byte field, with
        // the same 0 leading nibble as the telephone. An empty value gives nine 0xFF.
        if (usuario.getCelular() != null && !usuario.getCelular().isEmpty()) {
            String celular = Converter.apenasNumeros(usuario.getCelular());
            tamanho = (celular.length() < 12) ? celular.length() : 12;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((celular.charAt(j) - 48) | (((j == 0) ? 0 : celular.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        for (; k < 18; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        j = 0;
        k = 0;
        // Access password: only the first 3 digits are kept, packed into 2 bytes with the 0xF
        // leading nibble. "123" gives 23 F1 and "42" gives 42 FF.
        if (usuario.getSenhaAcesso() != null && !usuario.getSenhaAcesso().isEmpty()) {
            String senha = Converter.apenasNumeros(usuario.getSenhaAcesso());
            tamanho = (senha.length() < 3) ? senha.length() : 3;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((senha.charAt(j) - 48) | (((j == 0) ? 15 : senha.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        for (; k < 4; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        // Registration timestamp as the 6-byte day, month, year, hour, minute, second block.
        dadoString = montaPacoteDadosData(usuario.getDataRegistro());
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        // A null or empty apartment is replaced with "" so the 6-byte text field becomes all
        // zeros.
        String apto = "";
        if (usuario.getApartamento() != null && !usuario.getApartamento().isEmpty()) {
            apto = usuario.getApartamento();
        }
        tamanho = (apto.length() < 5) ? apto.length() : 5;
        dadoString = montaPacoteDadosString(apto, 6);
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        // Login is 10 bytes of text.
        dadoString = montaPacoteDadosString(usuario.getLogin(), 10);
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        // The software password goes through Converter.apenasNumeros and is then written as 6
        // bytes of text, not packed like the access password. Null or empty gives six zeros.
        String senha = "";
        if (usuario.getSenhaSoftware() != null && !usuario.getSenhaSoftware().isEmpty()) {
            senha = Converter.apenasNumeros(usuario.getSenhaSoftware());
        }
        dadoString = montaPacoteDadosString(senha, 6);
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        // Device membership bitmap with one flag per address from 0 to 31; address 0 is always
        // set. Each Dispositivo endereco is used directly as an index, so it has to lie within 0
        // to 31 or ArrayIndexOutOfBoundsException is thrown.
        byte[] enderecosDispositivo = new byte[32];
        enderecosDispositivo[0] = 1;
        if (usuario.getDispositivos() != null && usuario.getDispositivos().size() > 0) {
            for (Dispositivo dispositivo : usuario.getDispositivos()) {
                enderecosDispositivo[dispositivo.getEndereco()] = 1;
            }
        }
        // Packs the 32 flags into 4 bytes. Within each group of 8 the highest address is shifted
        // in first, so address n lands in bit n mod 8 of byte n / 8. Example: addresses 0 and 3
        // give 0x09 in the first byte, and address 10 gives 0x04 in the second. k takes the values
        // 7, 15, 23 and 31.
        int b = 0;
        for (k = 7; k <= enderecosDispositivo.length; k = k + 8) {
            for (j = k; j > k - 8; j--) {
                b = (b << 1) | enderecosDispositivo[j];
            }
            pacoteDados[i++] = (byte) b;
            b = 0;
        }
        // Block is 5 bytes of text, then the user type code as one byte.
        dadoString = montaPacoteDadosString(usuario.getBloco(), 5);
        for (byte dado : dadoString) {
            pacoteDados[i++] = dado;
        }
        pacoteDados[i++] = (byte) usuario.getTipoUsuario().getValor();
        int valorDia = 0;
        for (int indexDiaSemana = 0; indexDiaSemana < usuario.getDiasDaSemana().length; indexDiaSemana++) {
            if (indexDiaSemana != Usuario.DiasSemana.TODOS_DIAS.ordinal()) {
                valorDia = valorDia << 1 | (usuario.getDiasDaSemana()[indexDiaSemana] == true ? 1 : 0);
            }
        }
        pacoteDados[i++] = (byte) valorDia;
        // The start and end dates go out first as day, month, year-2000, then the two times as
        // hour, minute, second; Calendar months are 0-based, hence the +1. A time of 10:30:05
        // becomes 0A 1E 05. Fields are read in the JVM default time zone, and setTime needs
        // non-null dates.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(usuario.getDataInicio());
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
        pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
        pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.YEAR) - 2000);
        gc.setTime(usuario.getDataFim());
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
        pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
        pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.YEAR) - 2000);
        gc.setTime(usuario.getDataInicio());
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.HOUR_OF_DAY);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.MINUTE);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.SECOND);
        gc.setTime(usuario.getDataFim());
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.HOUR_OF_DAY);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.MINUTE);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.SECOND);
        j = 0;
        k = 0;
        // RG complement holds RG digits 9 to 16, packed like the main RG field into 4 bytes. An RG
        // of 8 digits or fewer leaves this field as four 0xFF.
        if (usuario.getRg() != null && !usuario.getRg().isEmpty()) {
            String rg = Converter.apenasNumeros(usuario.getRg());
            if (rg.length() > 8) {
                String rgComplemento = rg.substring(8);
                tamanho = (rgComplemento.length() < 8) ? rgComplemento.length() : 8;
                for (j = tamanho - 1; j >= 0; j = j - 2) {
                    pacoteDados[i++] = (byte) ((rgComplemento.charAt(j) - 48) | (((j == 0) ? 15 : rgComplemento.charAt(j - 1) - 48) << 4));
                    k += 2;
                }
            }
        }
        for (; k < 8; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        // The secondary password is sent as a 32-bit little-endian number, not as packed digits.
        // The decimal text is parsed, turned into hex, and written two hex digits per byte from
        // the end, with a lone leading digit padded with "0". "1234" is 0x4D2, giving D2 04 00 00.
        // Integer.parseInt throws NumberFormatException if the converted text is not a decimal
        // int.
        if (usuario.getSenhaSecundaria() != null && !usuario.getSenhaSecundaria().isEmpty()) {
            String senhaSecundaria = Converter.apenasNumeros(usuario.getSenhaSecundaria());
            int senhaSecundariaInteiro = Integer.parseInt(senhaSecundaria);
            String senhaSecundariaHexa = Integer.toHexString(senhaSecundariaInteiro);
            j = 0;
            k = 0;
            tamanho = senhaSecundariaHexa.length();
            String senhaSecundariaByte = "";
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                senhaSecundariaByte = (j == 0) ? "0" + senhaSecundariaHexa.charAt(j) : senhaSecundariaHexa.charAt(j - 1) + "" + senhaSecundariaHexa.charAt(j);
                pacoteDados[i++] = (byte) Integer.parseInt(senhaSecundariaByte, 16);
                k += 2;
            }
            for (; k < 8; k += 2) {
                pacoteDados[i++] = (byte) 0x00;
            }
        }
        else {
            // Without a secondary password the field is four zero bytes, not 0xFF like the
            // packed-digit fields.
            pacoteDados[i++] = (byte) 0x00;
            pacoteDados[i++] = (byte) 0x00;
            pacoteDados[i++] = (byte) 0x00;
            pacoteDados[i++] = (byte) 0x00;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote com as configurações do condomínio.
     *
     * @param condominio Dado do condomínio que deverão ser configurados.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosManutenirCondominio(Condominio condominio, int flag) {
        // Condominium record. Only flags 9 and 7 send just the 4-byte id; flag 40 is not treated
        // as id-only here. Any other flag writes 198 bytes, which MC_TAMANHO_PACOTE_DADOS must
        // cover.
        int tamanhoPacote = ProtocoloConstantes.MC_TAMANHO_PACOTE_DADOS;
        if (flag == 9 || flag == 7) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (condominio.getId() & 0xFF);
        pacoteDados[i++] = (byte) (condominio.getId() >> 8);
        pacoteDados[i++] = (byte) (condominio.getId() >> 16);
        pacoteDados[i++] = (byte) (condominio.getId() >> 24);
        if (flag == 9 || flag == 7) {
            return pacoteDados;
        }
        int j = 0;
        int k = 0;
        int tamanho = 0;
        // Name, address and e-mail follow in that order as 34-byte zero-padded text fields.
        byte dado[] = montaPacoteDadosString(condominio.getNome(), 34);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        dado = montaPacoteDadosString(condominio.getEndereco(), 34);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        dado = montaPacoteDadosString(condominio.getEmail(), 34);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        j = 0;
        k = 0;
        // The condominium telephone follows the CPF rules, not the user telephone rules: up to 12
        // digits in 6 bytes, 0xF in the leading nibble when the count is odd, and 0xFF filler.
        if (condominio.getTelefone() != null && !condominio.getTelefone().isEmpty()) {
            String telefone = Converter.apenasNumeros(condominio.getTelefone());
            tamanho = (telefone.length() < 12) ? telefone.length() : 12;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((telefone.charAt(j) - 48) | (((j == 0) ? 15 : telefone.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        for (; k < 12; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        // Neighbourhood is 34 bytes of text, followed by the status code and the 6-byte
        // registration timestamp.
        dado = montaPacoteDadosString(condominio.getBairro(), 34);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) condominio.getStatus().getValor();
        dado = montaPacoteDadosData(condominio.getDataRegistro());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // The street number becomes a 32-bit little-endian integer after every non-digit is
        // removed: "120-A" gives 78 00 00 00. Only null or "" take the zero branch. A text with no
        // digits at all leaves an empty string, and parseInt throws NumberFormatException on it.
        if (condominio.getNumero() != null && !condominio.getNumero().equals("")) {
            int valor = Integer.parseInt(condominio.getNumero().replaceAll("\\D", ""));
            pacoteDados[i++] = (byte) (valor & 0xFF);
            pacoteDados[i++] = (byte) (valor >> 8);
            pacoteDados[i++] = (byte) (valor >> 16);
            pacoteDados[i++] = (byte) (valor >> 24);
        } else {
            pacoteDados[i++] = (byte) (0 & 0xFF);
            pacoteDados[i++] = (byte) (0 >> 8);
            pacoteDados[i++] = (byte) (0 >> 16);
            pacoteDados[i++] = (byte) (0 >> 24);
        }

        // Responsible person is 34 bytes of text. The CNPJ is then packed like the CPF, using its
        // first 14 digits in up to 7 bytes and filling with 0xFF.
        dado = montaPacoteDadosString(condominio.getResponsavel(), 34);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        j = 0;
        k = 0;
        if (condominio.getCnpj() != null && !condominio.getCnpj().isEmpty()) {
            String cnpj = Converter.apenasNumeros(condominio.getCnpj());
            tamanho = (cnpj.length() < 14) ? cnpj.length() : 14;
            for (j = tamanho - 1; j >= 0; j = j - 2) {
                pacoteDados[i++] = (byte) ((cnpj.charAt(j) - 48) | (((j == 0) ? 15 : cnpj.charAt(j - 1) - 48) << 4));
                k += 2;
            }
        }
        for (; k < 14; k += 2) {
            pacoteDados[i++] = (byte) 0xFF;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirControleRF(ControleRF controle, int flag) {
        // RF remote record. Flags 9, 7 and 40 send only the id. Otherwise 85 bytes are written:
        // id, owner user id, code and 32-bit timestamp as 4 little-endian bytes each, plus status,
        // the 6-byte registration date, one zero byte and the 61-byte vehicle block.
        // MR_TAMANHO_PACOTE_DADOS has to cover those 85 bytes.
        int tamanhoPacote = ProtocoloConstantes.MR_TAMANHO_PACOTE_DADOS;
        if (flag == 9 || flag == 7 || flag == 40) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (controle.getId() & 0xFF);
        pacoteDados[i++] = (byte) (controle.getId() >> 8);
        pacoteDados[i++] = (byte) (controle.getId() >> 16);
        pacoteDados[i++] = (byte) (controle.getId() >> 24);
        if (flag == 9 || flag == 7 || flag == 40) {
            return pacoteDados;
        }
        // A remote with no user sends owner id 0; the id's bytes are taken the same way as the
        // record id.
        Long controleRFUsuarioId = (controle.getUsuario() != null) ? controle.getUsuario().getId() : 0;
        pacoteDados[i++] = (byte) (controleRFUsuarioId & 0xFF);
        pacoteDados[i++] = (byte) (controleRFUsuarioId >> 8);
        pacoteDados[i++] = (byte) (controleRFUsuarioId >> 16);
        pacoteDados[i++] = (byte) (controleRFUsuarioId >> 24);
        pacoteDados[i++] = (byte) (controle.getCodigo() & 0xFF);
        pacoteDados[i++] = (byte) (controle.getCodigo() >> 8);
        pacoteDados[i++] = (byte) (controle.getCodigo() >> 16);
        pacoteDados[i++] = (byte) (controle.getCodigo() >> 24);
        pacoteDados[i++] = (byte) controle.getStatus().getValor();
        byte[] dado = montaPacoteDadosData(controle.getDataRegistro());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // Only the low 32 bits of the timestamp are sent, little-endian.
        pacoteDados[i++] = (byte) (controle.getTimestamp() & 0xFF);
        pacoteDados[i++] = (byte) (controle.getTimestamp() >> 8);
        pacoteDados[i++] = (byte) (controle.getTimestamp() >> 16);
        pacoteDados[i++] = (byte) (controle.getTimestamp() >> 24);
        // One constant zero byte sits between the timestamp and the vehicle block; the ChaveiroTAG
        // layout has neither the timestamp nor this byte.
        pacoteDados[i++] = (byte) 0;
        dado = montaPacoteDadosVeiculo(controle.getVeiculo());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirChaveiroTAG(ChaveiroTAG chaveiro, int flag) {
        // Key-tag record. Flags 9, 7 and 40 send only the id. The full record is 80 bytes: id,
        // owner id and code as 4 little-endian bytes each, status, the 6-byte registration date
        // and the 61-byte vehicle block, with no timestamp.
        int tamanhoPacote = ProtocoloConstantes.MT_TAMANHO_PACOTE_DADOS;
        if (flag == 9 || flag == 7 || flag == 40) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (chaveiro.getId() & 0xFF);
        pacoteDados[i++] = (byte) (chaveiro.getId() >> 8);
        pacoteDados[i++] = (byte) (chaveiro.getId() >> 16);
        pacoteDados[i++] = (byte) (chaveiro.getId() >> 24);
        if (flag == 9 || flag == 7 || flag == 40) {
            return pacoteDados;
        }
        // A tag with no user sends owner id 0.
        Long chaveiroTAGUsuarioId = (chaveiro.getUsuario() != null) ? chaveiro.getUsuario().getId() : 0;
        pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId & 0xFF);
        pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId >> 8);
        pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId >> 16);
        pacoteDados[i++] = (byte) (chaveiroTAGUsuarioId >> 24);
        pacoteDados[i++] = (byte) (chaveiro.getCodigo() & 0xFF);
        pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 8);
        pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 16);
        pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 24);
        pacoteDados[i++] = (byte) chaveiro.getStatus().getValor();
        byte[] dado = montaPacoteDadosData(chaveiro.getDataRegistro());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        dado = montaPacoteDadosVeiculo(chaveiro.getVeiculo());
        for (byte dadoVeiculo : dado) {
            pacoteDados[i++] = dadoVeiculo;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirTemplate(Template digital, int flag) {
        // The code length is clamped to MTE_TAMANHO_PACOTE_CODIGO, and the array is the fixed part
        // plus the clamped length, so a template longer than the cap is cut. Flags 9, 7 and 40
        // still send only the 4-byte id, whatever the length.
        int tamanhoDoCodigo = (digital.getTamanhoCodigo() < ProtocoloConstantes.MTE_TAMANHO_PACOTE_CODIGO) ? digital.getTamanhoCodigo() : ProtocoloConstantes.MTE_TAMANHO_PACOTE_CODIGO;
        int tamanhoPacote = ProtocoloConstantes.MTE_TAMANHO_PACOTE_DADOS_SEM_CODIGO_NOVO + tamanhoDoCodigo;
        if (flag == 9 || flag == 7 || flag == 40) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (digital.getId() & 0xFF);
        pacoteDados[i++] = (byte) (digital.getId() >> 8);
        pacoteDados[i++] = (byte) (digital.getId() >> 16);
        pacoteDados[i++] = (byte) (digital.getId() >> 24);
        if (flag == 9 || flag == 7 || flag == 40) {
            return pacoteDados;
        }
        // A template with no user sends owner id 0. Before the code there are 79 bytes: id 4,
        // owner 4, status 1, date 6, type 1, length 2, vehicle 61.
        Long digitalUsuarioId = (digital.getUsuario() != null) ? digital.getUsuario().getId() : 0;
        pacoteDados[i++] = (byte) (digitalUsuarioId & 0xFF);
        pacoteDados[i++] = (byte) (digitalUsuarioId >> 8);
        pacoteDados[i++] = (byte) (digitalUsuarioId >> 16);
        pacoteDados[i++] = (byte) (digitalUsuarioId >> 24);
        pacoteDados[i++] = (byte) digital.getStatus().getValor();
        byte[] dado = montaPacoteDadosData(digital.getDataRegistro());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // The template type goes out as its enum ordinal. The clamped code length follows as
        // 16-bit little-endian, so 498 (0x1F2) becomes F2 01.
        pacoteDados[i++] = (byte) digital.getTipoTemplate().ordinal();
        pacoteDados[i++] = (byte) (tamanhoDoCodigo & 0xFF);
        pacoteDados[i++] = (byte) (tamanhoDoCodigo >> 8);
        dado = montaPacoteDadosVeiculo(digital.getVeiculo());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // The hex text is consumed two characters per byte, so "0AFF" gives 0A FF. The loop stops
        // at whichever comes first: the clamped length, the end of the string, or the end of the
        // array. Because charAt(j + 1) is read for every pair, a string shorter than twice the
        // clamped length must have an even length.
        String codigoTemplate = digital.getCodigoTemplateHexa();
        for (int j = 0; (j / 2) < tamanhoDoCodigo && j < codigoTemplate.length() && i < tamanhoPacote; j += 2) {
            String bytePacote = "" + codigoTemplate.charAt(j) + codigoTemplate.charAt(j + 1);
            pacoteDados[i++] = (byte) Integer.parseInt(bytePacote, 16);
        }
        // The last byte is the ordinal of the template's device type, written at the current index
        // right after the decoded code.
        pacoteDados[i++] = (byte) digital.getTipoDispositivoTemplate().ordinal();
        return pacoteDados;
    }

    /**
     * Monta o pacote com as configurações do dispositivo.
     *
     * @param dispositivo Dado do dispositivo que deverão ser configurados.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosManutenirDispositivo(Dispositivo dispositivo, int flag) {
        // Device record. Flags 9 and 7 send only the id. Any other flag writes 221 bytes, which
        // MD_TAMANHO_PACOTE_DADOS must cover. Many fields are enum ordinals, so reordering those
        // enums changes what the device receives.
        int tamanhoPacote = ProtocoloConstantes.MD_TAMANHO_PACOTE_DADOS;
        if (flag == 9 || flag == 7) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (dispositivo.getId() & 0xFF);
        pacoteDados[i++] = (byte) (dispositivo.getId() >> 8);
        pacoteDados[i++] = (byte) (dispositivo.getId() >> 16);
        pacoteDados[i++] = (byte) (dispositivo.getId() >> 24);
        if (flag == 9 || flag == 7) {
            return pacoteDados;
        }
        // Name is 34 bytes of text, followed by the 6-byte registration date.
        byte[] dado = montaPacoteDadosString(dispositivo.getNome(), 34);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        dado = montaPacoteDadosData(dispositivo.getDataRegistro());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // Status code, then the device type byte from getValorByte.
        pacoteDados[i++] = (byte) dispositivo.getStatus().getValor();

        pacoteDados[i++] = dispositivo.getTipoDispositivo().getValorByte();

        // Output and sensor times for the first two outputs are single bytes; a value above 255
        // keeps only its low 8 bits.
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaUm();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaDois();

        pacoteDados[i++] = (byte) dispositivo.getTempoSensorUm();
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorDois();

        // Activation modes of outputs one and two, then interlock and push-button, all as enum
        // ordinals.
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoUm().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoDois().ordinal();

        pacoteDados[i++] = (byte) dispositivo.getIntertravamento().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getBotoeira().ordinal();

        // A null address is sent as 0. The add-user switch follows as 1 or 0.
        pacoteDados[i++] = (byte) ((dispositivo.getEndereco() != null) ? dispositivo.getEndereco() : 0);
        pacoteDados[i++] = (byte) (dispositivo.isAdicionarUsuario() == true ? 1 : 0);

        // Version goes out as 32-bit little-endian, or four zeros when it is null.
        if (dispositivo.getVersao() != null) {
            pacoteDados[i++] = (byte) (dispositivo.getVersao() & 0xFF);
            pacoteDados[i++] = (byte) (dispositivo.getVersao() >> 8);
            pacoteDados[i++] = (byte) (dispositivo.getVersao() >> 16);
            pacoteDados[i++] = (byte) (dispositivo.getVersao() >> 24);
        } else {
            pacoteDados[i++] = (byte) (0 & 0xFF);
            pacoteDados[i++] = (byte) (0 >> 8);
            pacoteDados[i++] = (byte) (0 >> 16);
            pacoteDados[i++] = (byte) (0 >> 24);
        }
        // The optional enum fields (break-in, device function, access mode) fall back to 0 when
        // null. Each auxiliary value follows its enum as a raw byte.
        pacoteDados[i++] = (byte) ((dispositivo.getArrombamento() != null) ? dispositivo.getArrombamento().ordinal() : 0);
        pacoteDados[i++] = (byte) dispositivo.getEventoBotoeira().getValor();
        pacoteDados[i++] = (byte) ((dispositivo.getFuncaoDispositivo() != null) ? dispositivo.getFuncaoDispositivo().ordinal() : 0);
        pacoteDados[i++] = (byte) dispositivo.getFuncaoDispositivoAux();
        pacoteDados[i++] = (byte) ((dispositivo.getModoAcesso() != null) ? dispositivo.getModoAcesso().ordinal() : 0);
        pacoteDados[i++] = (byte) dispositivo.getModoAcessoAux();

        // Output names are 17 bytes of text each. From output three on, each name is followed
        // directly by its activation-mode ordinal and its time byte; outputs one and two had their
        // mode and time sent earlier in the record.
        dado = montaPacoteDadosString(dispositivo.getNomeSaidaUm(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaDois(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaTres(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoTres().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaTres();

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaQuatro(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoQuatro().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaQuatro();

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaCinco(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoCinco().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaCinco();

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaSeis(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoSeis().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaSeis();

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaSete(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoSete().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaSete();

        dado = montaPacoteDadosString(dispositivo.getNomeSaidaOito(), 17);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        pacoteDados[i++] = (byte) dispositivo.getFormaAcionamentoOito().ordinal();
        pacoteDados[i++] = (byte) dispositivo.getTempoSaidaOito();

        // Sensor times for outputs three to eight, one byte each.
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorTres();
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorQuatro();
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorCinco();
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorSeis();
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorSete();
        pacoteDados[i++] = (byte) dispositivo.getTempoSensorOito();

        // The CaronaXRE ordinal, or 0 when null, is the last byte and ends the 221-byte record.
        pacoteDados[i++] = (byte) ((dispositivo.getCaronaXRE() != null) ? dispositivo.getCaronaXRE().ordinal() : 0);
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirEvento(Evento evento, int flag) {
        // The event payload is only the 4-byte little-endian id, whatever the flag.
        int tamanhoPacote = 4;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (evento.getId() & 0xFF);
        pacoteDados[i++] = (byte) (evento.getId() >> 8);
        pacoteDados[i++] = (byte) (evento.getId() >> 16);
        pacoteDados[i++] = (byte) (evento.getId() >> 24);
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosTempoUpdateArquivo(TempoArquivo tempoArquivo) {
        // One byte: the file type's getByteValor.
        int tamanhoPacote = 1;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = tempoArquivo.getTipoArquivo().getByteValor();
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosBuscarUltimoEvento() {
        // Empty payload; the command code alone makes up the request.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosBuscarEventosPorPeriodo(Date dataInicio, Date dataFim) {
        // Period query, 16 bytes in total: four zero bytes, then the start and end timestamps of 6
        // bytes each.
        int tamanhoPacote = 16;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = 0;
        pacoteDados[i++] = 0;
        pacoteDados[i++] = 0;
        pacoteDados[i++] = 0;
        byte dado[] = montaPacoteDadosData(dataInicio);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        dado = montaPacoteDadosData(dataFim);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote com a data e hora para ser configurado no dispositivo.
     *
     * @param dataHora Data e hora que devem ser configuradas.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoDataHora(Date dataHora) {
        // The date-time setting is just the 6-byte timestamp block.
        int tamanhoPacote = 6;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        byte dado[] = montaPacoteDadosData(dataHora);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote com as configurações de tecla para serem configuradas no
     * dispositivo.
     *
     * @param tecla Configuração de tecla que deve ser configurada no
     * dispositivo.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoTecla(Tecla tecla, int flag) {
        // Key configuration. Flag 9 sends only the key ordinal. Otherwise 6 bytes go out: key
        // ordinal, linked device id as 4 little-endian bytes (zeros when there is no device), and
        // the output identifier (0 when null).
        int tamanhoPacote = 6;
        if (flag == 9) {
            tamanhoPacote = 1;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) tecla.getTecla().ordinal();
        if (flag == 9) {
            return pacoteDados;
        }
        if (tecla.getDispositivo() != null) {
            pacoteDados[i++] = (byte) (tecla.getDispositivo().getId() & 0xFF);
            pacoteDados[i++] = (byte) (tecla.getDispositivo().getId() >> 8);
            pacoteDados[i++] = (byte) (tecla.getDispositivo().getId() >> 16);
            pacoteDados[i++] = (byte) (tecla.getDispositivo().getId() >> 24);
        } else {
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
        }
        if (tecla.getIdentificadorSaida() != null) {
            pacoteDados[i++] = (byte) tecla.getIdentificadorSaida().getValor();
        } else {
            pacoteDados[i++] = 0;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote com as configurações de pânico para serem configuradas no
     * dispositivo.
     *
     * @param panico Configuração de pânico que deve ser configurada no
     * dispositivo.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoPanico(Panico panico, int flag) {
        // Panic configuration. Flag 9 sends an empty payload; otherwise 7 single-byte fields in
        // the order below.
        int tamanhoPacote = 7;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        if (flag == 9) {
            return pacoteDados;
        }
        int i = 0;
        pacoteDados[i++] = (byte) panico.getAvisoSonoro().ordinal();
        // The tag trigger time and the count-based mode share one byte: the time's getValor, plus
        // VALOR_PANICO_QUANTIDADE_VEZES when panic is counted by reads.
        int configuracaoPanicoTag = panico.getTempoAcionamentoTag().getValor();
        if (panico.isPanicoPorQuantidadeDeLeitura() == true) {
            configuracaoPanicoTag += ProtocoloConstantes.VALOR_PANICO_QUANTIDADE_VEZES;
        }
        pacoteDados[i++] = (byte) configuracaoPanicoTag;
        pacoteDados[i++] = (byte) panico.getTempoAcionamento().getValor();
        // Activation key and panic digit go out as getValor codes; output and deactivation go out
        // as ordinals.
        pacoteDados[i++] = (byte) panico.getTeclaAtivacao().getValor();
        pacoteDados[i++] = (byte) panico.getDigitoPanico().getValor();
        pacoteDados[i++] = (byte) panico.getSaidaAtivacao().ordinal();
        pacoteDados[i++] = (byte) panico.getDesativacaoPanico().ordinal();
        return pacoteDados;
    }

    /**
     * Monta o pacote com as configurações de porteiro/alerta para serem
     * configuradas no dispositivo.
     *
     * @param porteiroAlerta Configuração de porteiro/alerta que deve ser
     * configurada no dispositivo.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoPorteiroAlerta(PorteiroAlerta porteiroAlerta, int flag) {
        // Doorman-alert configuration. Flag 9 sends nothing. Otherwise the array is 8 bytes, of
        // which 7 are written below; the eighth keeps its zero default.
        int tamanhoPacote = 8;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        if (flag == 9) {
            return pacoteDados;
        }
        int i = 0;
        // Start and end send only hour and minute, each passed through Converter.intToBCD; the
        // date part of both Date objects is ignored. Fields are read in the JVM default time zone.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(porteiroAlerta.getHoraInicio());
        int valor = gc.get(GregorianCalendar.HOUR_OF_DAY);
        pacoteDados[i++] = (byte) Converter.intToBCD(valor);
        valor = gc.get(GregorianCalendar.MINUTE);
        pacoteDados[i++] = (byte) Converter.intToBCD(valor);

        gc.setTime(porteiroAlerta.getHoraFim());
        valor = gc.get(GregorianCalendar.HOUR_OF_DAY);
        pacoteDados[i++] = (byte) Converter.intToBCD(valor);
        valor = gc.get(GregorianCalendar.MINUTE);
        pacoteDados[i++] = (byte) Converter.intToBCD(valor);

        // Interval code from getValor, then the output and deactivation ordinals.
        pacoteDados[i++] = (byte) porteiroAlerta.getTempoIntermitencia().getValor();
        pacoteDados[i++] = (byte) porteiroAlerta.getSaidaAtivacao().ordinal();
        pacoteDados[i++] = (byte) porteiroAlerta.getDesativacao().ordinal();
        return pacoteDados;
    }

    /**
     * Monta o pacote com configuração de acionamento remoto da saída para ser
     * enviado no dispositivo.
     *
     * @param dispositivo Dispositivo cuja saída será acionada, com o usuário
     * utilizado para enviar o comando de acionamento.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosAcionarSaidaRemotamente(Dispositivo dispositivo) {
        // Remote output trigger, 12 bytes: user id (4 bytes, little-endian), software password (6
        // bytes of text), device address and chosen output.
        int tamanhoPacote = 12;// usuario, senha, endereco maquina, saida
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        // With no user, the id is zero and a fixed default password literal is sent in its place.
        // A user with a null id also sends id zero but keeps its own password.
        if (dispositivo.getUsuario() != null) {
            if (dispositivo.getUsuario().getId() != null) {
                pacoteDados[i++] = (byte) (dispositivo.getUsuario().getId() & 0xFF);
                pacoteDados[i++] = (byte) (dispositivo.getUsuario().getId() >> 8);
                pacoteDados[i++] = (byte) (dispositivo.getUsuario().getId() >> 16);
                pacoteDados[i++] = (byte) (dispositivo.getUsuario().getId() >> 24);
            } else {
                pacoteDados[i++] = (byte) 0;
                pacoteDados[i++] = (byte) 0;
                pacoteDados[i++] = (byte) 0;
                pacoteDados[i++] = (byte) 0;
            }
            byte[] dado = montaPacoteDadosString(dispositivo.getUsuario().getSenhaSoftware(), 6);
            for (byte item : dado) {
                pacoteDados[i++] = item;
            }
        } else {
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            pacoteDados[i++] = (byte) 0;
            String senha = "123456";
            byte[] dado = montaPacoteDadosString(senha, 6);
            for (byte item : dado) {
                pacoteDados[i++] = item;
            }
        }
        // Address is sent as 0 when null; the output code comes from
        // getSaidaEscolhida().getValor().
        pacoteDados[i++] = (byte) ((dispositivo.getEndereco() != null) ? dispositivo.getEndereco() : 0);
        pacoteDados[i++] = (byte) dispositivo.getSaidaEscolhida().getValor();
        return pacoteDados;
    }

    /**
     * Monta o pacote com as configurações do Buzzer para serem configuradas no
     * dispositivo.
     *
     * @param buzzerDispositivos Configuração de buzzer dos dispositivos.
     * @param buzzerMip Configuração de buzzer do MIP.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoBuzzer(Configuracao.StatusBuzzer buzzerDispositivos,
        Configuracao.StatusBuzzer buzzerMip, int flag
    ) {
        // Two ordinals, device buzzer first and then the MIP buzzer; flag 9 yields an empty
        // payload.
        int tamanhoPacote = 2;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        if (flag == 9) {
            return pacoteDados;
        }
        int i = 0;
        pacoteDados[i++] = (byte) buzzerDispositivos.ordinal();
        pacoteDados[i++] = (byte) buzzerMip.ordinal();
        return pacoteDados;
    }

    /**
     * Monta o pacote com o intervalo de leitura para ser configurado no
     * dispositivo.
     *
     * @param intervalo Intervalo de leitura que deve ser configurado no dispositivo.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoIntervaloLeitura(Integer intervalo, int flag) {
        // The interval is one byte, so a value above 255 keeps only its low 8 bits; flag 9 yields
        // an empty payload.
        int tamanhoPacote = 1;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        if (flag == 9) {
            return pacoteDados;
        }
        int i = 0;
        pacoteDados[i++] = (byte) intervalo.intValue();
        return pacoteDados;
    }

    /**
     * Monta o pacote com os labels para serem configurados no dispositivo.
     *
     * @param label Label que deve ser configurado no dispositivo.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoLabel(Rotulo label, int flag) {
        // The text width depends on which label is set: 5 bytes for APARTAMENTO, 11 for any other.
        // Flag 9 sends only the identifier byte; otherwise the identifier is followed by the
        // zero-padded text, for 6 or 12 bytes.
        int tamanhoLabel = 0;
        if (label.getIdentificadorRotulo() == Rotulo.RotuloOpcao.APARTAMENTO) {
            tamanhoLabel = 5;
        } else {
            tamanhoLabel = 11;
        }
        int tamanhoPacote = 1 + tamanhoLabel;
        if (flag == 9) {
            tamanhoPacote = 1;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) label.getIdentificadorRotulo().getValor();
        if (flag == 9) {
            return pacoteDados;
        }
        byte dado[] = montaPacoteDadosString(label.getRotulo(), tamanhoLabel);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote para leitura do UID MIP.
     *
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosManutenirUIDMIP() {
        // Empty payload; the command code alone makes up the request.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    /**
     * Monta o pacote com o tempo de espera que deve ser enviado para o
     * dispositivo.
     *
     * @param dado Configurações do dispositivo que deve ser enviado o comando
     * de reset.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosSolicitarReset(Dispositivo dado) {
        // Waiting time as 16-bit little-endian: 600 (0x258) becomes 58 02.
        int tamanhoPacote = 2;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (dado.getTempoEspera() & 0x00FF);
        pacoteDados[i++] = (byte) (dado.getTempoEspera() >> 8);
        return pacoteDados;
    }

    /**
     * Monta o pacote para configuração do baudrate.
     *
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoBaudrate() {
        // Empty payload.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    /**
     * Monta o pacote com o tempo que a fechadura deve ficar acionada enviado
     * para o dispositivo.
     *
     * @param fechadura Configura o tempo a ser utilizado para fechadura.
     * @param flag Configura a operação que deve ser feita.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosConfiguracaoTempoFechaduraAtiva(Saida fechadura, int flag) {
        // Flag 9 sends only the output ordinal; otherwise the active time follows as one byte,
        // keeping its low 8 bits.
        int tamanhoPacote = 2;
        if (flag == 9) {
            tamanhoPacote = 1;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) fechadura.getSaida().ordinal();
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) fechadura.getTempoAtivo().intValue();
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosVerificarSincronismo() {
        // Empty payload.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    /**
     * Monta o pacote de dados para utilização do tempo de sensor de porta aberta.
     *
     * @param portaAberta - Dados para uso no pacote.
     * @param flag - Transmissão de dados ou leitura.
     * @return - Pacote de dados montado.
     */
    private static byte[] montaPacoteDadosConfiguracaoTempoSensorPortaAberta(Saida portaAberta, int flag) {
        // Same two-byte layout as the lock time: output ordinal, then time. Only getTempoAtivo is
        // read, so the sensor time has to be stored in that field of the Saida.
        int tamanhoPacote = 2;
        if (flag == 9) {
            tamanhoPacote = 1;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) portaAberta.getSaida().ordinal();
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) portaAberta.getTempoAtivo().intValue();
        return pacoteDados;
    }

    /**
     * Monta o pacote de dados para utilização da mensagem de descaso na tela do dispositivo.
     *
     * @param msg - Mensagem de descanso para ser exibida na tela do dispositivo.
     * @param flag - Transmissão de dados ou leitura.
     * @return - Pacote de dados montado.
     */
    private static byte[] montaPacoteDadosConfiguracaoMensagemDescanso(String msg, int flag) {
        // Rest message: 20 bytes of text, with longer messages cut and shorter ones zero-padded;
        // flag 9 sends nothing.
        int tamanhoPacote = 20;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        byte[] packMsg = montaPacoteDadosString(msg, 20);
        for (byte item : packMsg) {
            pacoteDados[i++] = item;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote de dados para utilização do intertravamento.
     *
     * @param status - Status do intertravamento.
     * @param flag - Transmissão de dados ou leitura.
     * @return - Pacote de dados montado.
     */
    private static byte[] montaPacoteDadosConfiguracaoIntertravamento(boolean status, int flag) {
        // One byte, 1 for true and 0 for false; flag 9 sends nothing.
        int tamanhoPacote = 1;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) (status == true ? 1 : 0);
        return pacoteDados;
    }

    /**
     * Monta o pacote de dados para utilização do tempo de exibição de eventos.
     *
     * @param tempo - Tempo de exibição dos eventos.
     * @param flag - Transmissão de dados ou leitura.
     * @return - Pacote de dados montado.
     */
    private static byte[] montaPacoteDadosConfiguracaoTempoExibicaoEvento(int tempo, int flag) {
        // Display time as one byte, keeping the low 8 bits; flag 9 sends nothing.
        int tamanhoPacote = 1;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) tempo;
        return pacoteDados;
    }

    /**
     * Monta o pacote de dados para utilização da sobreposição de eventos.
     *
     * @param status - Status da sobreposição dos eventos.
     * @param flag - Transmissão de dados ou leitura.
     * @return - Pacote de dados montado.
     */
    private static byte[] montaPacoteDadosConfiguracaoSobreposicaoEvento(boolean status, int flag) {
        // One byte, 1 for true and 0 for false; flag 9 sends nothing.
        int tamanhoPacote = 1;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) (status == true ? 1 : 0);
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoSenhaAdministrador(String senha, int flag) {
        // Wraps the bare password in a Usuario with id 1 and ATIVO status, so it goes through the
        // same 17-byte layout as the Usuario overload.
        Usuario usuario = new Usuario();
        usuario.setId(1L);
        usuario.setSenhaSoftware(senha);
        usuario.setStatus(StatusSistema.ATIVO);
        return montaPacoteDadosConfiguracaoSenhaAdministrador(usuario, flag);
    }

    /**
     * Monta o pacote de dados para utilização da senha de administrador.
     *
     * @param administrador - Usuário administrador com a senha a ser configurada.
     * @param flag - Transmissão de dados ou leitura.
     * @return - Pacote de dados montado.
     */
    private static byte[] montaPacoteDadosConfiguracaoSenhaAdministrador(Usuario administrador, int flag) {
        // Administrator record of 17 bytes: id (4 bytes, little-endian), password (6 bytes),
        // status (1 byte) and registration date (6 bytes). Flag 9 yields an empty payload.
        int tamanhoPacote = 17;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) (administrador.getId() & 0xFF);
        pacoteDados[i++] = (byte) (administrador.getId() >> 8);
        pacoteDados[i++] = (byte) (administrador.getId() >> 16);
        pacoteDados[i++] = (byte) (administrador.getId() >> 24);
        // The password passes through Converter.apenasNumeros and is sent as 6 bytes of text; null
        // or empty gives six zeros.
        String senha = "";
        if (administrador.getSenhaSoftware() != null && !administrador.getSenhaSoftware().isEmpty()) {
            senha = Converter.apenasNumeros(administrador.getSenhaSoftware());
        }
        byte dadoAux[] = montaPacoteDadosString(senha, 6);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        pacoteDados[i++] = (byte) administrador.getStatus().getValor();
        dadoAux = montaPacoteDadosData(administrador.getDataRegistro());
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoRedeIPV4(Rede configRede, int flag) {
        // IPv4 and IPv6 share one builder, which picks the layout from the Rede's connection type,
        // not from the command.
        return montaPacoteDadosConfiguracaoRede(configRede, flag);
    }

    private static byte[] montaPacoteDadosConfiguracaoRedeIPV6(Rede configRede, int flag) {
        // Because the layout comes from getTipoConexao, an IPv6 command carrying an IPV4 Rede
        // sends the 17-byte IPv4 layout.
        return montaPacoteDadosConfiguracaoRede(configRede, flag);
    }

    private static byte[] montaPacoteDadosConfiguracaoServicoRedeSSDP(Rede configRede, int flag) {
        // One byte, the discovery ordinal; flag 9 sends nothing.
        int tamanhoPacote = 1;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) configRede.getDiscovery().ordinal();
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoServicoRedeSNTP(RedeSNTP configRede, int flag) {
        // 37 bytes: status ordinal, daylight-saving ordinal, 34-byte server name, and the time
        // zone as one byte. A negative zone is sent in two's complement, so -3 becomes 0xFD.
        int tamanhoPacote = 37;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) configRede.getSNTPStatus().ordinal();
        pacoteDados[i++] = (byte) configRede.getSNTPHorarioVerao().ordinal();
        byte[] dadoAux = montaPacoteDadosString(configRede.getSNTPNomeServidor(), 34);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        pacoteDados[i++] = (byte) configRede.getSNTPFuso().intValue();
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoComunicacaoSCA(Rede configRede, int flag) {
        // Mode ordinal, then the port as 16-bit little-endian: 8080 (0x1F90) becomes 90 1F. Flag 9
        // sends nothing.
        int tamanhoPacote = 3;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) configRede.getComunicacaoSCA().ordinal();
        pacoteDados[i++] = (byte) (configRede.getPorta() & 0xFF);
        pacoteDados[i++] = (byte) (configRede.getPorta() >> 8);
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoServicoRedeDDNS(RedeDDNS configRede, int flag) {
        // 86 bytes: service type ordinal, 34-byte host, 34-byte login and 17-byte password, all
        // text zero-padded.
        int tamanhoPacote = 86;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) configRede.getDDNSTipoServico().ordinal();
        byte[] dadoAux = montaPacoteDadosString(configRede.getDDNSHost(), 34);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        dadoAux = montaPacoteDadosString(configRede.getDDNSLogin(), 34);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        dadoAux = montaPacoteDadosString(configRede.getDDNSSenha(), 17);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoServicoRedeMIPCliente(RedeMIPCliente configRede, int flag) {
        // 37 bytes: status ordinal, port as 16-bit little-endian, then the 34-byte host. Flag 9
        // sends nothing.
        int tamanhoPacote = 37;
        if (flag == 9) {
            tamanhoPacote = 0;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) configRede.getStatus().ordinal();
        pacoteDados[i++] = (byte) (configRede.getMipClientePorta() & 0xFF);
        pacoteDados[i++] = (byte) (configRede.getMipClientePorta() >> 8);
        byte[] dadoAux = montaPacoteDadosString(configRede.getMipClienteHost(), 34);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoFeriado(Feriado feriado, int flag) {
        // Holiday configuration. The id is a single byte, so ids above 255 keep only their low 8
        // bits. Flag 9 sends just that byte; otherwise the record is 38 bytes.
        int tamanhoPacote = 38;
        if (flag == 9) {
            tamanhoPacote = 1;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) feriado.getId().intValue();
        if (flag == 9) {
            return pacoteDados;
        }
        // An inactive holiday or a missing date sends day and month as 0 0; otherwise the Calendar
        // month is shifted to 1-based. The year is never sent.
        if (feriado.getStatus() == StatusSistema.INATIVO || feriado.getDataFeriado() == null) {
            pacoteDados[i++] = 0;
            pacoteDados[i++] = 0;
        } else {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(feriado.getDataFeriado());
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
            pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
        }
        // Name is 34 bytes of text; the status code closes the 38 bytes.
        byte[] dadoAux = montaPacoteDadosString(feriado.getNome(), 34);
        for (byte dado : dadoAux) {
            pacoteDados[i++] = dado;
        }
        pacoteDados[i++] = (byte) feriado.getStatus().getValor();
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConsultaLogin(Usuario usuario) {
        // Login check, 16 bytes in total: 10-byte login, then 6-byte software password, both as
        // text. Here the password is not passed through Converter.apenasNumeros.
        int tamanhoPacote = 16;
        byte[] pacoteDados = new byte[tamanhoPacote];
        byte[] dado = null;
        int i = 0;
        dado = montaPacoteDadosString(usuario.getLogin(), 10);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }

        dado = montaPacoteDadosString(usuario.getSenhaSoftware(), 6);
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosLerControleRF() {
        // Empty payload.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosLerChaveiroTAG() {
        // Empty payload.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosLerChaveiroTAGRemotamente(Dispositivo dispositivo) {
        // Remote tag read: 4-byte little-endian address and one auxiliary byte, plus a sixth byte
        // with the chosen reader only for CT30002PB; other types get 5 bytes.
        int tamanhoPacote = dispositivo.getTipoDispositivo().equals(Dispositivo.TipoDispositivo.CT30002PB) ? 6 : 5;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        int valor = dispositivo.getEndereco();
        pacoteDados[i++] = (byte) (valor & 0xFF);
        pacoteDados[i++] = (byte) (valor >> 8);
        pacoteDados[i++] = (byte) (valor >> 16);
        pacoteDados[i++] = (byte) (valor >> 24);
        // The auxiliary byte carries getFuncaoDispositivoAux only for an XLT1000 whose function is
        // DISPENSER; every other combination sends 0.
        if (dispositivo.getTipoDispositivo().equals(Dispositivo.TipoDispositivo.XLT1000)
            && dispositivo.getFuncaoDispositivo().equals(Dispositivo.FuncaoDispositivo.DISPENSER)) {
            pacoteDados[i++] = (byte) dispositivo.getFuncaoDispositivoAux();
        } else {
            pacoteDados[i++] = (byte) 0;
        }
        if (dispositivo.getTipoDispositivo().equals(Dispositivo.TipoDispositivo.CT30002PB)) {
            pacoteDados[i++] = (byte) dispositivo.getLeitorEscolhido();
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosLerTemplate(BaseModel dado, int flag) {
        // Flag 31 treats dado as a Dispositivo and sends its address, plus the chosen reader as a
        // fifth byte for CT30002PB. Flag 32 treats dado as a Template and sends its 4-byte id. Any
        // other flag returns null.
        byte[] pacoteDados = null;
        int i = 0;
        if (flag == 31) {
            int tamanhoPacote = ((Dispositivo) dado).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.CT30002PB) ? 5 : 4;
            pacoteDados = new byte[tamanhoPacote];
            pacoteDados[i++] = (byte) (((Dispositivo) dado).getEndereco() & 0xFF);
            pacoteDados[i++] = (byte) (((Dispositivo) dado).getEndereco() >> 8);
            pacoteDados[i++] = (byte) (((Dispositivo) dado).getEndereco() >> 16);
            pacoteDados[i++] = (byte) (((Dispositivo) dado).getEndereco() >> 24);
            if (((Dispositivo) dado).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.CT30002PB)) {
                pacoteDados[i++] = (byte) ((Dispositivo) dado).getLeitorEscolhido();
            }
        } else if (flag == 32) {
            int tamanhoPacote = 4;
            pacoteDados = new byte[tamanhoPacote];
            pacoteDados[i++] = (byte) (((Template) dado).getId() & 0xFF);
            pacoteDados[i++] = (byte) (((Template) dado).getId() >> 8);
            pacoteDados[i++] = (byte) (((Template) dado).getId() >> 16);
            pacoteDados[i++] = (byte) (((Template) dado).getId() >> 24);
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirFace(Face face, int flag) {
        // The face record follows the template layout, with MTF limits. The code length is clamped
        // to MTF_TAMANHO_PACOTE_CODIGO. Flags 9, 7 and 40 send only the id. Otherwise 79 bytes
        // come before the code, and no device-type byte follows it.
        int tamanhoDoCodigo = (face.getTamanhoCodigo() < ProtocoloConstantes.MTF_TAMANHO_PACOTE_CODIGO) ? face.getTamanhoCodigo() : ProtocoloConstantes.MTF_TAMANHO_PACOTE_CODIGO;
        int tamanhoPacote = ProtocoloConstantes.MTF_TAMANHO_PACOTE_DADOS_SEM_CODIGO + tamanhoDoCodigo;
        if (flag == 9 || flag == 7 || flag == 40) {
            tamanhoPacote = 4;
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (face.getId() & 0xFF);
        pacoteDados[i++] = (byte) (face.getId() >> 8);
        pacoteDados[i++] = (byte) (face.getId() >> 16);
        pacoteDados[i++] = (byte) (face.getId() >> 24);
        if (flag == 9 || flag == 7 || flag == 40) {
            return pacoteDados;
        }
        // A face with no user sends owner id 0.
        Long faceUsuarioId = (face.getUsuario() != null) ? face.getUsuario().getId() : 0;
        pacoteDados[i++] = (byte) (faceUsuarioId & 0xFF);
        pacoteDados[i++] = (byte) (faceUsuarioId >> 8);
        pacoteDados[i++] = (byte) (faceUsuarioId >> 16);
        pacoteDados[i++] = (byte) (faceUsuarioId >> 24);
        pacoteDados[i++] = (byte) face.getStatus().getValor();
        byte[] dado = montaPacoteDadosData(face.getDataRegistro());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // The type slot is always written as zero for faces, keeping the template byte positions.
        pacoteDados[i++] = (byte) 0; //tipoTemplate
        pacoteDados[i++] = (byte) (tamanhoDoCodigo & 0xFF);
        pacoteDados[i++] = (byte) (tamanhoDoCodigo >> 8);
        dado = montaPacoteDadosVeiculo(face.getVeiculo());
        for (byte item : dado) {
            pacoteDados[i++] = item;
        }
        // Hex decoding works as for templates: two characters per byte, stopping at the clamped
        // length, the end of the text, or the end of the array.
        String codigoFace = face.getCodigoFaceHexa();
        for (int j = 0; (j / 2) < tamanhoDoCodigo && j < codigoFace.length() && i < tamanhoPacote; j += 2) {
            String bytePacote = "" + codigoFace.charAt(j) + codigoFace.charAt(j + 1);
            pacoteDados[i++] = (byte) Integer.parseInt(bytePacote, 16);
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosLerFaceRemotamente(int valor, int flag) {
        // Writes the value as 4 little-endian bytes. The flag is not read here; the dispatcher has
        // already chosen whether the value is an address or a face id.
        int tamanhoPacote = 4;
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        pacoteDados[i++] = (byte) (valor & 0xFF);
        pacoteDados[i++] = (byte) (valor >> 8);
        pacoteDados[i++] = (byte) (valor >> 16);
        pacoteDados[i++] = (byte) (valor >> 24);
        return pacoteDados;
    }

    /**
     * Monta o pacote com o dados contidos em um objeto do tipo string.
     *
     * @param string String
     * @param tamanhoMaximo Tamanho máximo
     * @return Pacote de dados para ser transmitido para o dispositivo.
     */
    private static byte[] montaPacoteDadosString(String string, int tamanhoMaximo) {
        // Every text field in this class goes through this overload, so text is always
        // zero-padded.
        return montaPacoteDadosString(string, tamanhoMaximo, true);
    }

    /**
     * Monta o pacote com o dados contidos em um objeto do tipo string.
     *
     * @param string String
     * @param tamanhoMaximo Tamanho máximo
     * @param valorZero ```True```: Completa os bytes com 0 <br/>
     * ```False```: Completa os bytes com -1
     * @return Pacote de dados para ser transmitido para o dispositivo.
     */
    private static byte[] montaPacoteDadosString(String string, int tamanhoMaximo, boolean valorZero) {
        // Copies at most tamanhoMaximo characters, casting each to a byte so only the low 8 bits
        // of the char survive; characters up to 0xFF map directly. A string as long as the field
        // or longer leaves no zero at the end. Example: "Ana" with a maximum of 5 gives 41 6E 61
        // 00 00.
        byte[] pacoteDados = new byte[tamanhoMaximo];
        int tamanho = (string.length() < tamanhoMaximo) ? string.length() : tamanhoMaximo;
        int j = 0;
        int i = 0;
        for (j = 0; j < tamanho; j++) {
            pacoteDados[i++] = (byte) string.charAt(j);
        }
        // The rest of the field is filled with 0 or with 0xFF, depending on valorZero.
        if (valorZero) {
            for (; j < tamanhoMaximo; j++) {
                pacoteDados[i++] = 0;
            }
        } else {
            for (; j < tamanhoMaximo; j++) {
                pacoteDados[i++] = (byte) (0xFF);
            }
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote de bytes com os dados contidos em um objeto do tipo data.
     *
     * @param data Data que deverá ser montada para enviar para o dispositivo.
     * @return Pacote de dados para ser transmitido para o dispositivo.
     */
    private static byte[] montaPacoteDadosData(Date data) {
        // Six bytes: day, month (1-based), year minus 2000, hour (0 to 23), minute and second. The
        // year byte holds year-2000 modulo 256, and the fields are read in the JVM default time
        // zone.
        byte[] pacoteDados = new byte[6];
        int i = 0;
        Calendar gc = GregorianCalendar.getInstance();
        gc.setTime(data);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
        pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
        pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.YEAR) - 2000);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.HOUR_OF_DAY);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.MINUTE);
        pacoteDados[i++] = (byte) gc.get(GregorianCalendar.SECOND);
        return pacoteDados;
    }

    /**
     * Monta o pacote de bytes com os dados do veículo.
     *
     * @param veiculo Dados do veículo.
     * @return Pacote de dados para ser transmitido para o dispositivo.
     */
    private static byte[] montaPacoteDadosVeiculo(Veiculo veiculo) {
        // 61-byte vehicle block: model 18, brand 18, plate 7 and colour 18, each as byte-cast text
        // with zero padding. A null vehicle gives 61 zero bytes.
        byte[] pacoteDados = new byte[61];
        int tamanho = 0;
        int j = 0;
        int i = 0;
        // A non-null vehicle's model, brand, plate and colour are each compared with "" before
        // use, so those getters must not return null.
        String nomeVeiculo = (veiculo != null && !veiculo.getModelo().equals("")) ? veiculo.getModelo() : "";
        tamanho = (nomeVeiculo.length() < 18) ? nomeVeiculo.length() : 18;
        for (j = 0; j < tamanho; j++) {
            pacoteDados[i++] = (byte) nomeVeiculo.charAt(j);
        }
        for (; j < 18; j++) {
            pacoteDados[i++] = 0;
        }
        String marcaVeiculo = (veiculo != null && !veiculo.getMarca().equals("")) ? veiculo.getMarca() : "";
        tamanho = (marcaVeiculo.length() < 18) ? marcaVeiculo.length() : 18;
        for (j = 0; j < tamanho; j++) {
            pacoteDados[i++] = (byte) marcaVeiculo.charAt(j);
        }
        for (; j < 18; j++) {
            pacoteDados[i++] = 0;
        }
        String placaVeiculo = (veiculo != null && !veiculo.getPlaca().equals("")) ? veiculo.getPlaca() : "";
        // Dots, hyphens and spaces are removed from the plate before the 7-byte cut, so "ABC-1234"
        // is sent as ABC1234.
        placaVeiculo = placaVeiculo.replace(".", "").replace("-", "").replace(" ", "");
        tamanho = (placaVeiculo.length() < 7) ? placaVeiculo.length() : 7;
        for (j = 0; j < tamanho; j++) {
            pacoteDados[i++] = (byte) placaVeiculo.charAt(j);
        }
        for (; j < 7; j++) {
            pacoteDados[i++] = 0;
        }
        String corVeiculo = (veiculo != null && !veiculo.getCor().equals("")) ? veiculo.getCor() : "";
        tamanho = (corVeiculo.length() < 18) ? corVeiculo.length() : 18;
        for (j = 0; j < tamanho; j++) {
            pacoteDados[i++] = (byte) corVeiculo.charAt(j);
        }
        for (; j < 18; j++) {
            pacoteDados[i++] = 0;
        }
        return pacoteDados;
    }

    /**
     * The IPv4 layout is 17 bytes: configuration ordinal, then IP, mask, gateway and DNS, 4 bytes
     * each. Any other connection type gets 49 bytes, of which only the configuration ordinal is
     * written and the rest keep their zero default. Flag 9 sends nothing for either.
     */
    private static byte[] montaPacoteDadosConfiguracaoRede(Rede configRede, int flag) {
        int tamanhoPacote;
        if (configRede.getTipoConexao().equals(Rede.TipoConexao.IPV4)) {
            tamanhoPacote = 17;
            if (flag == 9) {
                tamanhoPacote = 0;
            }
        } else {
            tamanhoPacote = 49;
            if (flag == 9) {
                tamanhoPacote = 0;
            }
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        if (flag == 9) {
            return pacoteDados;
        }
        pacoteDados[i++] = (byte) configRede.getConfiguracao().ordinal();
        if (configRede.getTipoConexao().equals(Rede.TipoConexao.IPV4)) {
            // Dots become spaces and the text is split, so only text with exactly four parts is
            // used. Each part is parsed and masked to one byte, so a part of 255 gives 0xFF. A
            // non-numeric part makes parseInt throw NumberFormatException. Text with any other
            // number of parts sends four zero bytes for the IP.
            String campos[] = configRede.getIp().replace(".", " ").split(" ");
            if (campos.length == 4) {
                for (String item : campos) {
                    pacoteDados[i++] = (byte) (Integer.parseInt(item) & 0xFF);
                }
            } else {
                pacoteDados[i++] = (byte) 0;
                pacoteDados[i++] = (byte) 0;
                pacoteDados[i++] = (byte) 0;
                pacoteDados[i++] = (byte) 0;
            }
            // A mask, gateway or DNS with the wrong number of parts falls back to four 0xFF bytes,
            // unlike the IP.
            campos = configRede.getMascara().replace(".", " ").split(" ");
            if (campos.length == 4) {
                for (String item : campos) {
                    pacoteDados[i++] = (byte) (Integer.parseInt(item) & 0xFF);
                }
            } else {
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
            }
            campos = configRede.getGateway().replace(".", " ").split(" ");
            if (campos.length == 4) {
                for (String item : campos) {
                    pacoteDados[i++] = (byte) (Integer.parseInt(item) & 0xFF);
                }
            } else {
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
            }
            campos = configRede.getDns().replace(".", " ").split(" ");
            if (campos.length == 4) {
                for (String item : campos) {
                    pacoteDados[i++] = (byte) (Integer.parseInt(item) & 0xFF);
                }
            } else {
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
                pacoteDados[i++] = (byte) 0xff;
            }
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoGeral() {
        // Empty payload; the same holds for the next two builders.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoRedeGeral() {
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosConfiguracaoEnvioEventos() {
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

    /**
     * Monta o conteúdo do pacote de acordo com o CMD executado pela solicitação para lista de modelos.
     *
     * @param dadosLista Lista de modelos para serem enviados.
     * @param cmd Valor de comando para enviar para o dispositivo.
     * @param flag Definição de subcategoria para o comando.
     * @return Pacote de dados já montado de acordo com o comando.
     */
    protected static byte[] montaPacoteDados(List<? extends BaseModel> dadosLista, BaseModel dadoAux, byte cmd, int flag) {
        // List variant for batch sends. Only MU, MT and MR have cases; any other command returns
        // null. MU casts to ArrayList, so the caller has to pass an ArrayList rather than any
        // List; MT and MR accept any List.
        byte pacoteDados[] = null;
        switch ((int) cmd) {
            case ProtocoloConstantes.MU:
                pacoteDados = montaPacoteDadosManutenirUsuarioEmLote((ArrayList<Usuario>) dadosLista, flag);
                break;
            case ProtocoloConstantes.MT:
                pacoteDados = montaPacoteDadosManutenirChaveiroTAGEmLote((List<ChaveiroTAG>) dadosLista, flag);
                break;
            case ProtocoloConstantes.MR:
                pacoteDados = montaPacoteDadosManutenirControleRFEmLote((List<ControleRF>) dadosLista, flag);
                break;
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote com os dados dos usuários recebidos.
     *
     * @param dadosLista Lista de usuários que deverão ser enviadas.
     * @param flag Configuração do envio para identificar qual a ação executada.
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosManutenirUsuarioEmLote(ArrayList<Usuario> dadosLista, int flag) {
        // Batch user records are built for flag 42, at 68 bytes each; flag 43 returns an empty
        // array. The 68 bytes are: id 4, name 34, apartment 5, device bitmap 4, user type 1,
        // secondary password 4, weekday mask 1, start and end dates 6, times 6, and three trailing
        // zeros.
        int tamanhoPacote = 0;
        if (flag == 42) {
            tamanhoPacote = 68 * dadosLista.size();
        } else if (flag == 43) {
            return new byte[tamanhoPacote];
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        for (Usuario usuario : dadosLista) {
            int b = 0;
            int k = 0;
            int j = 0;
            int tamanho = 0;
            pacoteDados[i++] = (byte) (usuario.getId() & 0xFF);
            pacoteDados[i++] = (byte) (usuario.getId() >> 8);
            pacoteDados[i++] = (byte) (usuario.getId() >> 16);
            pacoteDados[i++] = (byte) (usuario.getId() >> 24);
            
            byte dado[] = montaPacoteDadosString(usuario.getNome(), 34);
            for (byte item : dado) {
                pacoteDados[i++] = item;
            }
            // In the batch layout the apartment field is 5 bytes, one fewer than in the
            // single-user record.
            String apto = "";
            if (usuario.getApartamento() != null && !usuario.getApartamento().isEmpty()) {
                apto = usuario.getApartamento();
            }
            dado = montaPacoteDadosString(apto, 5);
            for (byte item : dado) {
                pacoteDados[i++] = item;
            }
            // Same device bitmap as the single-user record: address 0 set, addresses from 0 to 31,
            // address n in bit n mod 8 of byte n / 8.
            byte[] enderecosDispositivo = new byte[32];
            enderecosDispositivo[0] = 1;
            if (usuario.getDispositivos() != null && usuario.getDispositivos().size() > 0) {
                for (Dispositivo dispositivo : usuario.getDispositivos()) {
                    enderecosDispositivo[dispositivo.getEndereco()] = 1;
                }
            }
            for (k = 7; k <= enderecosDispositivo.length; k = k + 8) {
                for (j = k; j > (k - 8); j--) {
                    b = (b << 1) | enderecosDispositivo[j];
                }
                pacoteDados[i++] = (byte) b;
                b = 0;
            }
            pacoteDados[i++] = (byte) usuario.getTipoUsuario().getValor();
            // Same secondary password encoding as the single-user record: 32-bit little-endian
            // binary, or four zeros when absent.
            if (usuario.getSenhaSecundaria() != null && !usuario.getSenhaSecundaria().isEmpty()) {
                String senhaSecundaria = Converter.apenasNumeros(usuario.getSenhaSecundaria());
                int senhaSecundariaInteiro = Integer.parseInt(senhaSecundaria);
                String senhaSecundariaHexa = Integer.toHexString(senhaSecundariaInteiro);
                j = 0;
                k = 0;
                tamanho = senhaSecundariaHexa.length();
                String senhaSecundariaByte = "";
                for (j = tamanho - 1; j >= 0; j = j - 2) {
                    senhaSecundariaByte = (j == 0) ? "0" + senhaSecundariaHexa.charAt(j) : senhaSecundariaHexa.charAt(j - 1) + "" + senhaSecundariaHexa.charAt(j);
                    pacoteDados[i++] = (byte) Integer.parseInt(senhaSecundariaByte, 16);
                    k += 2;
                }
                for (; k < 8; k += 2) {
                    pacoteDados[i++] = (byte) 0x00;
                }
            }
            else {
                pacoteDados[i++] = (byte) 0x00;
                pacoteDados[i++] = (byte) 0x00;
                pacoteDados[i++] = (byte) 0x00;
                pacoteDados[i++] = (byte) 0x00;
            }
            int valorDia = 0;
            for (int indexDiaSemana = 0; indexDiaSemana < usuario.getDiasDaSemana().length; indexDiaSemana++) {
                if (indexDiaSemana != Usuario.DiasSemana.TODOS_DIAS.ordinal()) {
                    valorDia = valorDia << 1 | (usuario.getDiasDaSemana()[indexDiaSemana] == true ? 1 : 0);
                }
            }
            pacoteDados[i++] = (byte) valorDia;
            // Dates, then times, as in the single-user record, read in the JVM default time zone.
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(usuario.getDataInicio());
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
            pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
            pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.YEAR) - 2000);
            gc.setTime(usuario.getDataFim());
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
            pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.MONTH) + 1);
            pacoteDados[i++] = (byte) (gc.get(GregorianCalendar.YEAR) - 2000);
            gc.setTime(usuario.getDataInicio());
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.HOUR_OF_DAY);
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.MINUTE);
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.SECOND);
            gc.setTime(usuario.getDataFim());
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.HOUR_OF_DAY);
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.MINUTE);
            pacoteDados[i++] = (byte) gc.get(GregorianCalendar.SECOND);
            // Three zero bytes fill the 68-byte slot, so the next user starts exactly 68 bytes
            // later.
            pacoteDados[i++] = 0;
            pacoteDados[i++] = 0;
            pacoteDados[i++] = 0;
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirControleRFEmLote(List<ControleRF> dadosLista, int flag) {
        // For flag 42 each remote takes 16 bytes: id, owner id, code and timestamp, 4
        // little-endian bytes each. Flag 43 returns an empty array.
        int tamanhoPacote = 0;
        if (flag == 42) {
            tamanhoPacote = 16 * dadosLista.size();
        } else if (flag == 43) {
            return new byte[tamanhoPacote];
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        for (ControleRF controle : dadosLista) {
            pacoteDados[i++] = (byte) (controle.getId() & 0xFF);
            pacoteDados[i++] = (byte) (controle.getId() >> 8);
            pacoteDados[i++] = (byte) (controle.getId() >> 16);
            pacoteDados[i++] = (byte) (controle.getId() >> 24);
            // A remote with no user sends owner id 0.
            Long controleRFUsuarioId = (controle.getUsuario() != null) ? controle.getUsuario().getId() : 0;
            pacoteDados[i++] = (byte) (controleRFUsuarioId & 0xFF);
            pacoteDados[i++] = (byte) (controleRFUsuarioId >> 8);
            pacoteDados[i++] = (byte) (controleRFUsuarioId >> 16);
            pacoteDados[i++] = (byte) (controleRFUsuarioId >> 24);
            pacoteDados[i++] = (byte) (controle.getCodigo() & 0xFF);
            pacoteDados[i++] = (byte) (controle.getCodigo() >> 8);
            pacoteDados[i++] = (byte) (controle.getCodigo() >> 16);
            pacoteDados[i++] = (byte) (controle.getCodigo() >> 24);
            pacoteDados[i++] = (byte) (controle.getTimestamp() & 0xFF);
            pacoteDados[i++] = (byte) (controle.getTimestamp() >> 8);
            pacoteDados[i++] = (byte) (controle.getTimestamp() >> 16);
            pacoteDados[i++] = (byte) (controle.getTimestamp() >> 24);
        }
        return pacoteDados;
    }

    private static byte[] montaPacoteDadosManutenirChaveiroTAGEmLote(List<ChaveiroTAG> dadosLista, int flag) {
        // For flag 42 each tag takes 12 bytes: id, owner id and code, 4 little-endian bytes each.
        // Flag 43 returns an empty array.
        int tamanhoPacote = 0;
        if (flag == 42) {
            tamanhoPacote = 12 * dadosLista.size();
        } else if (flag == 43) {
            return new byte[tamanhoPacote];
        }
        byte[] pacoteDados = new byte[tamanhoPacote];
        int i = 0;
        for (ChaveiroTAG chaveiro : dadosLista) {
            pacoteDados[i++] = (byte) (chaveiro.getId() & 0xFF);
            pacoteDados[i++] = (byte) (chaveiro.getId() >> 8);
            pacoteDados[i++] = (byte) (chaveiro.getId() >> 16);
            pacoteDados[i++] = (byte) (chaveiro.getId() >> 24);
            // A tag with no user sends owner id 0.
            Long usuarioID = (chaveiro.getUsuario() != null) ? chaveiro.getUsuario().getId() : 0;
            pacoteDados[i++] = (byte) (usuarioID & 0xFF);
            pacoteDados[i++] = (byte) (usuarioID >> 8);
            pacoteDados[i++] = (byte) (usuarioID >> 16);
            pacoteDados[i++] = (byte) (usuarioID >> 24);
            pacoteDados[i++] = (byte) (chaveiro.getCodigo() & 0xFF);
            pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 8);
            pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 16);
            pacoteDados[i++] = (byte) (chaveiro.getCodigo() >> 24);
        }
        return pacoteDados;
    }

    /**
     * Monta o pacote de atualização da base dos modelos
     *
     * @return Pacote de dados para enviar para o dispositivo.
     */
    private static byte[] montaPacoteDadosAtualizarBase() {
        // Empty payload; the command code alone makes up the request.
        int tamanhoPacote = 0;
        byte[] pacoteDados = new byte[tamanhoPacote];
        return pacoteDados;
    }

}
