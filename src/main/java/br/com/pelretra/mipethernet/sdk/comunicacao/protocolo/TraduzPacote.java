package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;
import br.com.pelretra.mipethernet.sdk.model.Condominio;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.ControleRF;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.Face;
import br.com.pelretra.mipethernet.sdk.model.Feriado;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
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
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Traduz os pacotes de dados recebidos do dispositivo.
 *
 */
abstract class TraduzPacote {
    
    private final int BUSCA_APENAS_COMANDO = 1;
    private final int BUSCA_COMPLETA = 2;
    
    /**
     * Traduz o conteúdo de um pacote, conforme os dados do pacote.
     * 
     * @param dados
     * Pacote de dados a ser traduzido.
     * @param dado
     * Objeto que será montado com os dados traduzidos.
     * @param flag
     * Indica a ação que o sistema está aguardando realizar de acordo com o pacote.
     * @return Objeto montado com todos os dados traduzidos.
     */
    protected static BaseModel traduzPacoteDados(byte[] dados, BaseModel dado, byte comando, int flag){
        return traduzPacoteDados(dados, dado, null, comando, flag, false);
    }
    
    /**
     * Traduz o conteúdo de um pacote, conforme os dados do pacote.
     * 
     * @param dados
     * Pacote de dados a ser traduzido.
     * @param dado
     * Objeto que será montado com os dados traduzidos.
     * @param flag
     * Indica a ação que o sistema está aguardando realizar de acordo com o pacote.
     * @param isEnquiry
     * Indica se o pacote que está sendo traduzido é um ACK ou Enquiry.
     * @return Objeto montado com todos os dados traduzidos.
     */
    protected static BaseModel traduzPacoteDados(byte[] dados, BaseModel dado, byte comando, int flag, boolean isEnquiry){
        return traduzPacoteDados(dados, dado, null, comando, flag, isEnquiry);
    }
    
    /**
     * Traduz o conteúdo de um pacote, conforme os dados do pacote.
     * 
     * @param dados
     * Pacote de dados a ser traduzido.
     * @param dado
     * Objeto que será montado com os dados traduzidos.
     * @param dadoAux
     * Objeto auxiliar que dependendo da operação que está sendo realizada irá montar ou não dados referente ao dado.
     * @param flag
     * Indica a ação que o sistema está aguardando realizar de acordo com o pacote.
     * @return Objeto montado com todos os dados traduzidos.
     */
    protected static BaseModel traduzPacoteDados(byte[] dados, BaseModel dado, BaseModel dadoAux, byte comando, int flag){
        return traduzPacoteDados(dados, dado, dadoAux, comando, flag, false);
    }
    
    /**
     * Traduz o conteúdo de um pacote, conforme os dados do pacote.
     * 
     * @param dados
     * Pacote de dados a ser traduzido.
     * @param dado
     * Objeto que será montado com os dados traduzidos.
     * @param dadoAux
     * Objeto auxiliar que dependendo da operação que está sendo realizada irá montar ou não dados referente ao dado.
     * @param flag
     * Indica a ação que o sistema está aguardando realizar de acordo com o pacote.
     * @param isEnquiry
     * Indica se o pacote que está sendo traduzido é um ACK ou Enquiry.
     * @return Objeto montado com todos os dados traduzidos.
     */
    protected static BaseModel traduzPacoteDados(byte[] dados, BaseModel dado, BaseModel dadoAux, byte comando, int flag, boolean isEnquiry){
        if (isEnquiry) {
            dado.setRetorno(flag);
            return dado;
        }
        
        switch (comando) {
            case ProtocoloConstantes.MU:
                dado = TraduzPacote.traduzPacoteDadosManutenirUsuario(dados, (Usuario) dado, flag);
                break;
            case ProtocoloConstantes.MC:
                dado = TraduzPacote.traduzPacoteDadosManutenirCondominio(dados, (Condominio) dado, flag);
                break;
            case ProtocoloConstantes.MD:
                dado = TraduzPacote.traduzPacoteDadosManutenirDispositivo(dados, (Dispositivo) dado, flag);
                break;
            case ProtocoloConstantes.ME:
                dado = TraduzPacote.traduzPacoteDadosManutenirEvento(dados, (Evento) dado, flag);
                break;
            case ProtocoloConstantes.MT:
                dado = TraduzPacote.traduzPacoteDadosManutenirChaveiroTAG(dados, (ChaveiroTAG) dado, flag);
                break;
            case ProtocoloConstantes.MR:
                dado = TraduzPacote.traduzPacoteDadosManutenirControleRF(dados, (ControleRF) dado, flag);
                break;
            case ProtocoloConstantes.CD:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoDataHora(dados, (Configuracao) dado);
                break;
            case ProtocoloConstantes.BE:
                dado = TraduzPacote.traduzPacoteDadosBuscarUltimoEvento(dados, (InfoEvento) dado, flag);
                break;
            case ProtocoloConstantes.CT:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoTecla(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CP:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoPanico(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CA:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoPorteiroAlerta(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CB:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoBuzzer(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CI:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoIntervaloLeitura(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CL:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoLabel(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.SE:
                dado = TraduzPacote.traduzPacoteDadosSolicitarReset(dados, (Dispositivo) dado);
                break;
            case ProtocoloConstantes.CR:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoBaudrate(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CS:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoTempoFechaduraAtiva(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.VS:
                dado = TraduzPacote.traduzPacoteDadosVerificarSincronismo(dados, (InfoSistema) dado);
                break;
            case ProtocoloConstantes.ASR:
                dado = TraduzPacote.traduzPacoteDadosAcionarSaidaRemotamente(dados, (Dispositivo) dado);
                break;
            case ProtocoloConstantes.CN:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoTempoSensorPortaAberta(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.LT:
                dado = TraduzPacote.traduzPacoteDadosLerChaveiroTAG(dados, (ChaveiroTAG) dado);
                break;
            case ProtocoloConstantes.MG:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoMensagemDescanso(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CVM:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoIntertravamento(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CX:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoTempoExibicaoEvento(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CSE:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoSobreposicaoEvento(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.RF:
                dado = TraduzPacote.traduzPacoteDadosLerControleRF(dados, (ControleRF) dado);
                break;
            case ProtocoloConstantes.CSA:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoSenhaAdministrador(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.UID:
                dado = TraduzPacote.traduzPacoteDadosManutenirUIDMIP(dados, (Dispositivo) dado, flag);
                break;
            case ProtocoloConstantes.BEP:
                dado = TraduzPacote.traduzPacoteDadosBuscarEventosPorPeriodo(dados, (InfoEvento) dado, flag);
                break;
            case ProtocoloConstantes.MTE:
                dado = TraduzPacote.traduzPacoteDadosManutenirTemplate(dados, (Template) dado, flag);
                break;
            case ProtocoloConstantes.TUA:
                dado = TraduzPacote.traduzPacoteDadosTempoUpdateArquivo(dados, (TempoArquivo) dado);
                break;
            case ProtocoloConstantes.NIPV4:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeIPV4(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.NIPV6:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeIPV6(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.NSSDP:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeSSDP(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.NSNTP:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeSNTP(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.NSCAP:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoComunicacaoSCA(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.LTR:
                dado = TraduzPacote.traduzPacoteDadosLerTemplate(dados, (Template) dado, flag);
                break;
            case ProtocoloConstantes.LCR:
                dado = TraduzPacote.traduzPacoteDadosLerChaveiroTAG(dados, (ChaveiroTAG) dado);
                break;
            case ProtocoloConstantes.NDDNS:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeDDNS(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.CF:
                dado = TraduzPacote.traduzPacoteDadosConfigurarFeriado(dados, (Feriado) dado, flag);
                break;
            case ProtocoloConstantes.SL:
                dado = TraduzPacote.traduzPacoteDadosVerificaLogin(dados, (Usuario) dado);
                break;
            case ProtocoloConstantes.MCS:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoGeral(dados, (Configuracao) dado);
                break;
            case ProtocoloConstantes.MCN:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeGeral(dados, (Configuracao) dado);
                break;
            case ProtocoloConstantes.EVC:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoEnvioEventos(dados, (Conexao) dado);
                break;
            case ProtocoloConstantes.NSCAP_CLI:
                dado = TraduzPacote.traduzPacoteDadosConfiguracaoRedeMIPCliente(dados, (Configuracao) dado, flag);
                break;
            case ProtocoloConstantes.MTF:
                dado = TraduzPacote.traduzPacoteDadosManutenirFace(dados, (Face) dado, flag);
                break;
            case ProtocoloConstantes.LFR:
                dado = TraduzPacote.traduzPacoteDadosLerFaceRemotamente(dados, (Face) dado, flag);
                break;
            case ProtocoloConstantes.ATB:
                dado = TraduzPacote.traduzPacoteDadosAtualizarBase(dados, (Dispositivo) dado, flag);
                break;
            default:
                break;
        }
        return dado;
    }
    
    /**
     * Traduz o conteúdo do pacote de um usuário.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param usuario Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Usuario traduzPacoteDadosManutenirUsuario(byte[] dados, Usuario usuario, int flag) {
        return traduzPacoteDadosManutenirUsuario(dados, usuario, flag, 0);
    }
    
    /**
     * Traduz o conteúdo do pacote de um usuário.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param usuario Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @param tipoBusca Tipo de busca.
     * @return Modelo com os dados montados.
     */
    private static Usuario traduzPacoteDadosManutenirUsuario(byte[] dados, Usuario usuario, int flag, int tipoBusca){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoPacoteDados = 0;
        tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if((flag == 42) || (flag == 43) || (flag == 44))
        {
            usuario.setRetorno(flagRetorno);

            return usuario;        
        }
        else if(((flag == 9) || (flag == 40)) && (flagRetorno == 10))
        {
            tamanhoPacote += (tamanhoPacoteDados);            
        }
        else if(((flag == 6) || (flag == 8)) && (flagRetorno == 13))
        {
            tamanhoPacote += (8);
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        
        usuario.setRetorno(flagRetorno);
        if((flagRetorno == 10) && ((flag == 9) || (flag == 40)))
        {
            Long usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            usuario.setId(usuarioId);
            inicio += 4;
            //Numero do CPF
            usuario.setCpf(Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 6));
            inicio += 6;
            //Numero do RG
            usuario.setRg(Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 4));
            inicio += 4;
            //Nivel de acesso
            usuario.setNivelAcesso(Usuario.Nivel.getNivelUsuario(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Situação do Usuário
            usuario.setStatus(usuario.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Nome do usuário
            usuario.setNome(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Email do usuário
            usuario.setEmail(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Telefone do usuário
            String telefone = Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 8);
            if (telefone.length() > 0){
                telefone = removeCaracteres(telefone, "0", true, false);
            }
            usuario.setTelefone(telefone);
            
            inicio += 8;
            //Celular do usuário
            telefone = Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 9);
            if (telefone.length() > 0){
                telefone = removeCaracteres(telefone, "0", true, false);
            }
            usuario.setCelular(telefone);
            
            inicio += 9;
            //Senha de acesso do usuário
            usuario.setSenhaAcesso(Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 2));
            inicio += 2;
            //Data de registro
            usuario.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 6;
            //Apartamento do usuário
            String apto = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 6);
            usuario.setApartamento(apto);
            inicio += 6;
            //Login do usuário
            usuario.setLogin(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 10));
            inicio += 10;
            //Senha de software do usuário
            usuario.setSenhaSoftware(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 6));
            inicio += 6;
            //Dispositivos liberados
            boolean[] dispositivosUsuarios = Converter.pacoteByteArrayToBinary(dadosCorretos, inicio, 4);
            //Adiciona os dispositivos liberados para o usuário.
            usuario.setDispositivos(new ArrayList<Dispositivo>());
            for (int i = 1; i < dispositivosUsuarios.length; i++) {
                if (dispositivosUsuarios[i] == true) {
                    Dispositivo dispositivo = new Dispositivo();
                    dispositivo.setEndereco(i);
                    usuario.getDispositivos().add(dispositivo);
                }
            }
            inicio += 4;
            //Bloco do usuário
            usuario.setBloco(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 5));
            inicio += 5;
            //Tipo de usuário
            usuario.setTipoUsuario(Categoria.getTipoUsuario(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Dias liberados
            boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];
            diasLiberados = Converter.byteToBinary(dadosCorretos[inicio]);
            //Seta dias liberados
            usuario.setDiasDaSemana(diasLiberados);
            // Caso todos os dias estiverem ativos, é modo todos os dias.
            if ((diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.SEGUNDA.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.TERCA.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.QUARTA.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.QUINTA.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.SEXTA.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] == true) &&
                    (diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] == true))
                usuario.setDiasDaSemana(Usuario.DiasSemana.TODOS_DIAS);
            else
                usuario.setDiasDaSemana(Usuario.DiasSemana.TODOS_DIAS, false);
            //Data inicio do período
            GregorianCalendar gcDataInicio = new GregorianCalendar();
            inicio++;
            gcDataInicio.set(GregorianCalendar.DATE, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio++;
            gcDataInicio.set(GregorianCalendar.MONTH, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) - 1);
            inicio++;
            gcDataInicio.set(GregorianCalendar.YEAR, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) + 2000);
            //Data fim do período
            GregorianCalendar gcDataFim = new GregorianCalendar();
            inicio++;
            gcDataFim.set(GregorianCalendar.DATE, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio++;
            gcDataFim.set(GregorianCalendar.MONTH, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) - 1);
            inicio++;
            gcDataFim.set(GregorianCalendar.YEAR, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) + 2000);
            //Horário inicial do período
            inicio++;
            gcDataInicio.set(GregorianCalendar.HOUR_OF_DAY, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio++;
            gcDataInicio.set(GregorianCalendar.MINUTE, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio++;
            gcDataInicio.set(GregorianCalendar.SECOND, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            gcDataInicio.set(GregorianCalendar.MILLISECOND, 0);
            //Horário final do período
            inicio++;
            gcDataFim.set(GregorianCalendar.HOUR_OF_DAY, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio++;
            gcDataFim.set(GregorianCalendar.MINUTE, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio++;
            gcDataFim.set(GregorianCalendar.SECOND, Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            gcDataFim.set(GregorianCalendar.MILLISECOND, 0);

            //Seta os periodos do usuário
            usuario.setDataInicio(gcDataInicio.getTime());
            usuario.setDataFim(gcDataFim.getTime());
            
            if (tamanhoPacoteDados == 162) {
                //Complemento do RG.
                inicio++;
                String rgComplemento = Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 4);
                
                if (usuario.getRg() != null && !usuario.getRg().isEmpty() && usuario.getRg().length() > 0) {
                    usuario.setRg(usuario.getRg() + rgComplemento);
                }
                
                //Senha secundária para utilização de dois fatores.
                inicio += 4;
                Integer senhaSecundaria = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4);
                if (senhaSecundaria != null && senhaSecundaria > 1000) {
                    usuario.setSenhaSecundaria(senhaSecundaria.toString());
                } else {
                    usuario.setSenhaSecundaria("");
                }
            }
        } else if ((flagRetorno == 13) && ((flag == 6) || (flag == 8))) {
            Long usuarioId;
            if (!usuario.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO) && !usuario.getTipoUsuario().equals(Categoria.VISITANTE)) {
                //Id do usuário
                usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            } else {
                inicio += 4;
                //Id do usuário
                usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            }
            
            usuario.setId(usuarioId);
        }

        return usuario;
    }
    
    /**
     * Traduz o conteúdo do pacote da verificação de login e senha do usuário.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param usuario Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static Usuario traduzPacoteDadosVerificaLogin(byte[] dados, Usuario usuario){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if(flagRetorno == 10)
        {
            tamanhoPacote += 5;          
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        
        usuario.setRetorno(flagRetorno);
        if(flagRetorno == 10){
            //Id do usuário
            Long usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            usuario.setId(usuarioId);
            inicio += 4;
            //Nivel de Acesso
            usuario.setNivelAcesso(Usuario.Nivel.getNivelUsuario(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
        }

        return usuario;
    }

    /**
     * Traduz o conteúdo do pacote do condomínio.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param condominio Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Condominio traduzPacoteDadosManutenirCondominio(byte[] dados, Condominio condominio, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if ((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += 198;
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        condominio.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            //ID Condominio.
            Integer condominioId = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4); 
            condominio.setId(condominioId.longValue());
            inicio += 4;
            //Nome do condomínio.
            condominio.setNome(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Endereço Condominio
            condominio.setEndereco(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Email Condominio
            condominio.setEmail(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Telefone Condominio
            String telefone = Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 6);
            if (telefone.length() > 4 && telefone.charAt(0) == '0' && telefone.charAt(1) == '0' && telefone.charAt(2) == '0' && telefone.charAt(3) == '0'){
                telefone = telefone.substring(4);
            } else if (telefone.length() > 3 && telefone.charAt(0) == '0' && telefone.charAt(1) == '0' && telefone.charAt(2) == '0'){
                telefone = telefone.substring(3);
            } else if (telefone.length() > 2 && telefone.charAt(0) == '0' && telefone.charAt(1) == '0'){
                telefone = telefone.substring(2);
            }
            
            condominio.setTelefone(telefone);
            inicio += 6;
            //Bairro Condominio
            condominio.setBairro(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Status do condomínio.
            condominio.setStatus(condominio.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Data de registro.
            condominio.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 6;
            //Número do condomínio
            Integer numeroCondominio = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4);
            
            if(numeroCondominio == -1 || (numeroCondominio < 0 || numeroCondominio > 999999)) {
                condominio.setNumero("");
            } else if (numeroCondominio == null || numeroCondominio.equals("")) {
                condominio.setNumero("");
            } else {
                condominio.setNumero(numeroCondominio.toString().replaceAll("\\D", ""));
            }
            inicio += 4;
            //Responsavel.
            condominio.setResponsavel(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //CNPJ.
            condominio.setCnpj(Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 7));
        }
        return condominio;
    }

    /**
     * Traduz o conteúdo do pacote de um controle de RF.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param controle Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static ControleRF traduzPacoteDadosManutenirControleRF(byte[] dados, ControleRF controle, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 42) || (flag == 43) || (flag == 44))
        {  
            controle.setRetorno(flagRetorno);
            
            return controle;        
        }
        else if(((flag == 9) || (flag == 40)) && (flagRetorno == 10))
        {
            tamanhoPacote += (85);            
        }
        else if(((flag == 6) || (flag == 8)) && (flagRetorno == 13))
        {
            tamanhoPacote += (8);
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        controle.setRetorno(flagRetorno);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        Long controleId;
        
        if((flagRetorno == 10) && ((flag == 9) || (flag == 40))){
            controleId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            controle.setId(controleId);
            inicio += 4;
            
            Long usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            Usuario usuario = new Usuario(usuarioId);
            controle.setUsuario(usuario);
            inicio += 4;
            //Código.
            controle.setCodigo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
            inicio += 4;
            //Status.
            controle.setStatus(controle.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Data de Registro.
            controle.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 6;
            //Timestamp.
            controle.setTimestamp(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
            inicio += 4;
            //Nivel de bateria
            controle.setBateriaBaixa((Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)) == 1);
            inicio += 1;
            //Veiculo
            controle.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
        }
        else if(((flag == 6) || (flag == 8)) && (flagRetorno == 13))
        {
            if (controle.getUsuario() != null) {
                if (!controle.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO) && !controle.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE)) {
                    //Id do RF
                    controleId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                } else {
                    inicio += 4;
                    //Id do RF
                    controleId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                }
            } else {
                //Id do RF
                controleId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            }
            
            controle.setId(controleId);
        }
        
        return controle;        
    }
    
    /**
     * Traduz o conteúdo do pacote de um chaveiro de TAG.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param chaveiro Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static ChaveiroTAG traduzPacoteDadosManutenirChaveiroTAG(byte[] dados, ChaveiroTAG chaveiro, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 42) || (flag == 43) || (flag == 44))
        {
            chaveiro.setRetorno(flagRetorno);
            
            return chaveiro;        
        }
        else if(((flag == 9) || (flag == 40)) && (flagRetorno == 10))
        {
            tamanhoPacote += (80);            
        }
        else if(((flag == 6) || (flag == 8)) && (flagRetorno == 13))
        {
            tamanhoPacote += (8);
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        chaveiro.setRetorno(flagRetorno);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        Long chaveiroId;
        
        if((flagRetorno == 10) && ((flag == 9) || (flag == 40))){
            chaveiroId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            chaveiro.setId(chaveiroId);
            inicio += 4;
            
            Long usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            Usuario usuario = new Usuario(usuarioId);
            chaveiro.setUsuario(usuario);
            inicio += 4;
            //Código.
            chaveiro.setCodigo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
            inicio += 4;
            //Status.
            chaveiro.setStatus(chaveiro.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Data de Registro.
            chaveiro.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 6;
            //Veiculo
            chaveiro.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
        }
        else if(((flag == 6) || (flag == 8)) && (flagRetorno == 13))
        {
            if (chaveiro.getUsuario() != null) {
                if (!chaveiro.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO) && !chaveiro.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE)) {
                    //Id do chaveiro TAG
                    chaveiroId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                } else {
                    inicio += 4;
                    //Id do chaveiro TAG
                    chaveiroId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                }
            } else {
                //Id do chaveiro TAG
                chaveiroId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            }
                 
            chaveiro.setId(chaveiroId);
        }
        
        return chaveiro;        
    }

    /**
     * Traduz o conteúdo do pacote do template.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param template Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Template traduzPacoteDadosManutenirTemplate(byte[] dados, Template template, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoRetornoDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if (((flag == 9) || (flag == 40)) && (flagRetorno == 10)) {
            tamanhoPacote += tamanhoRetornoDados;
        } else {
            if (((flag == 6) || (flag == 8)) && (flagRetorno == 13)) {
                tamanhoPacote += (4);
            }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
        template.setRetorno(flagRetorno);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        Long templateId;

        if ((flagRetorno == 10) && ((flag == 9) || (flag == 40))) {
            templateId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            template.setId(templateId);
            inicio += 4;

            Long usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            if (templateId == 1) {
                template.setUsuario(null);
            } else {
                Usuario usuario = new Usuario(usuarioId);
                template.setUsuario(usuario);
            }

            inicio += 4;
            //Status.
            template.setStatus(template.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Data de Registro.
            template.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 6;
            //Tipo de Template
            template.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Tamanho do Código do Template
            template.setTamanhoCodigo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 2));
            inicio += 2;
            //Veiculo
            template.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
            inicio += ProtocoloConstantes.MV_TAMANHO_PACOTE_DADOS;
            //Código do Template
            template.setTamanhoCodigo(Math.max(0, Math.min(template.getTamanhoCodigo(), dadosCorretos.length - inicio)));
            template.setCodigoTemplate(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, template.getTamanhoCodigo()));
            String templateCodeHex = "";
            for (int i = inicio; i < inicio + template.getTamanhoCodigo(); i++) {
                String byteHex = String.format("%02x", dadosCorretos[i]);
                templateCodeHex = templateCodeHex.concat(byteHex);
            }
            template.setCodigoTemplateHexa(templateCodeHex);
            if ((tamanhoRetornoDados - template.getTamanhoCodigo()) == 80) {
                //Tipo do dispositivo do Template
                inicio += template.getTamanhoCodigo();
                template.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.getTipoSelecionado(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            } else {
                template.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK);
            }
        } else if (((flag == 6) || (flag == 8)) && (flagRetorno == 13)) {
            //Id do Template
            templateId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            template.setId(templateId);
        }
        
        return template;        
    }
    
    /**
     * Traduz o conteúdo do pacote de um dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param dispositivo Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Dispositivo traduzPacoteDadosManutenirDispositivo(byte[] dados, Dispositivo dispositivo, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (221);            
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        dispositivo.setRetorno(flagRetorno);
        if (flagRetorno == 10) {
            if (flag == 9) {
                int inicio = ProtocoloConstantes.INICIO_PACOTE;
                //Id dispositivo.
                Long dispositivoId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                dispositivo.setId(dispositivoId);
                inicio += 4;
                //Nome Dispositivos.
                dispositivo.setNome(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
                inicio += 34;
                //Data de Registro.
                dispositivo.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
                inicio += 6;
                //Status Dispositivos.
                dispositivo.setStatus(dispositivo.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tipo de Dispositivo.
                dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorHexa(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 1.
                dispositivo.setTempoSaidaUm(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Saida 2.
                dispositivo.setTempoSaidaDois(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo aberta 1.
                dispositivo.setTempoSensorUm(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Aberta 2.
                dispositivo.setTempoSensorDois(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Forma de Acionamento 1.
                dispositivo.setFormaAcionamentoUm(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Forma de Acionamento 2.
                dispositivo.setFormaAcionamentoDois(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Intertravamento.
                dispositivo.setIntertravamento(Dispositivo.Intertravamento.getIntertravamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Botoeira.
                dispositivo.setBotoeira(Dispositivo.Botoeira.getBotoeira(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Endereço.
                dispositivo.setEndereco(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Adicionar Usuário.
                dispositivo.setAdicionarUsuario(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) == 1);
                inicio += 1;
                //Versão do Dispositivo.
                dispositivo.setVersao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
                inicio += 4;
                //Arrombamento.
                dispositivo.setArrombamento(Dispositivo.Configuracoes.getConfiguracao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Evento Botoeira
                dispositivo.setEventoBotoeira(StatusSistema.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Função do Dispositivo
                dispositivo.setFuncaoDispositivo(Dispositivo.FuncaoDispositivo.getFuncaoDispositivo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Aux Funcao Dispositivo
                dispositivo.setFuncaoDispositivoAux(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Modo de Acesso
                dispositivo.setModoAcesso(Dispositivo.ModoAcesso.getModoAcesso(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Aux Modo de Acesso
                dispositivo.setModoAcessoAux(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Nome Saida 1
                dispositivo.setNomeSaidaUm(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Nome Saida 2
                dispositivo.setNomeSaidaDois(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Nome Saida 3
                dispositivo.setNomeSaidaTres(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Forma de Acionamento 3
                dispositivo.setFormaAcionamentoTres(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 3
                dispositivo.setTempoSaidaTres(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Nome Saida 4
                dispositivo.setNomeSaidaQuatro(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Forma de Acionamento 4
                dispositivo.setFormaAcionamentoQuatro(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 4
                dispositivo.setTempoSaidaQuatro(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Nome Saida 5
                dispositivo.setNomeSaidaCinco(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Forma de Acionamento 5
                dispositivo.setFormaAcionamentoCinco(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 5
                dispositivo.setTempoSaidaCinco(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Nome Saida 6
                dispositivo.setNomeSaidaSeis(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Forma de Acionamento 6
                dispositivo.setFormaAcionamentoSeis(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 6
                dispositivo.setTempoSaidaSeis(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Nome Saida 7
                dispositivo.setNomeSaidaSete(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Forma de Acionamento 7
                dispositivo.setFormaAcionamentoSete(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 7
                dispositivo.setTempoSaidaSete(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Nome Saida 8
                dispositivo.setNomeSaidaOito(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17));
                inicio += 17;
                //Forma de Acionamento 8
                dispositivo.setFormaAcionamentoOito(Dispositivo.FormaAcionamento.getFormaAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Tempo Saida 8
                dispositivo.setTempoSaidaOito(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Sensor 3
                dispositivo.setTempoSensorTres(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Sensor 4
                dispositivo.setTempoSensorQuatro(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Sensor 5
                dispositivo.setTempoSensorCinco(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Sensor 6
                dispositivo.setTempoSensorSeis(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Sensor 7
                dispositivo.setTempoSensorSete(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Tempo Sensor 8
                dispositivo.setTempoSensorOito(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
                inicio += 1;
                //Carona XRE
                dispositivo.setCaronaXRE(Dispositivo.Configuracoes.getConfiguracao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            }
        }
        return dispositivo;
    }
    
    /**
     * Traduz o conteúdo do pacote do evento. 
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param evento Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Evento traduzPacoteDadosManutenirEvento(byte[] dados, Evento evento, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoPacoteDados = 0;
        tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if(flagRetorno == 10)
        {
            tamanhoPacote += (tamanhoPacoteDados);            
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
        evento.setRetorno(flagRetorno);
        if (flagRetorno == 10) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            //Id Evento.
            Long idEvento = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            evento.setId(idEvento);
            inicio += 4;
            //Id Usuario.
            Long id = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            if ((id == -1) || (id.longValue() == ProtocoloConstantes.VALOR_FFFFFFFF) || (id < 0)) {
                evento.setUsuario(null);
            } else {
                Usuario usuario = new Usuario(id);
                evento.setUsuario(usuario);
            }
            inicio += 4;
            //Id Dispositivo.
            id = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            if ((id == -1) || (id.longValue() == ProtocoloConstantes.VALOR_FFFFFFFF) || (id == 0) || (id < 1)) {
                evento.setDispositivo(null);
            } else {
                Dispositivo dispositivo = new Dispositivo(id.longValue());
                evento.setDispositivo(dispositivo);
            }
            inicio += 4;
            //Id Recurso.
            id = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            if ((id == -1) || (id.longValue() == ProtocoloConstantes.VALOR_FFFFFFFF) || (id == 0) || (id < 1)) {
                evento.setIdRecurso(null);
            } else {
                evento.setIdRecurso(id);
            }
            inicio += 4;
            //Tipo do recurso.
            evento.setTipoRecurso(TipoRecurso.getTipoRecurso(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Status do evento.
            evento.setStatus(evento.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Data de Registro.
            evento.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 6;
            //Id Acionamento.
            evento.setIdAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio += 1;
            //Status do evento.
            evento.setStatusEvento(StatusEvento.getEventStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            if (evento.getStatusEvento() != null) {
                if (evento.getStatusEvento() == StatusEvento.LIBERADO_DISPOSITIVO) {
                    evento.setIdAcionamento(0);
                }
            }
            if (evento.getUsuario() != null) {
                //Tipo de Usuário.
                evento.getUsuario().setTipoUsuario(Categoria.getTipoUsuario(Converter.pacoteByteArrayToInt(dadosCorretos, ++inicio, 1)));
                //Nome Usuário.
                evento.getUsuario().setNome(Converter.pacoteByteArrayToString(dadosCorretos, ++inicio, 34));
                inicio += 34;
                //Apartamento Usuário.
                String apto = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 5);
                evento.getUsuario().setApartamento(apto);
                //Bloco Usuário.
                evento.getUsuario().setBloco(Converter.pacoteByteArrayToString(dadosCorretos, inicio += 5, 5));
                //Número do CPF do usuário.
                inicio += 5;
                evento.getUsuario().setCpf(Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 6));
                //Número do RG do usuário.
                inicio += 6;
                evento.getUsuario().setRg(Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 4));
                inicio += 4;
            } else {
                inicio += (56);
            }
            //Seta o veículo do recurso
            if (evento.getTipoRecurso() == TipoRecurso.RF && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                ControleRF controle = new ControleRF();
                controle.setId(evento.getIdRecurso());
                controle.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
                evento.setRf(controle);
            } else if (evento.getTipoRecurso() == TipoRecurso.TAG && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                ChaveiroTAG tag = new ChaveiroTAG();
                tag.setId(evento.getIdRecurso());
                tag.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
                evento.setTag(tag);
            } else if (evento.getTipoRecurso() == TipoRecurso.TEMPLATE && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                Template template = new Template();
                template.setId(evento.getIdRecurso());
                template.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
                evento.setTemplate(template);
            } else if (evento.getTipoRecurso() == TipoRecurso.FACE && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                Face face = new Face();
                face.setId(evento.getIdRecurso());
                face.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
                evento.setFace(face);
            }
            
            if (tamanhoPacoteDados == ProtocoloConstantes.ME_TAMANHO_PACOTE_DADOS_NOVO) {
                if (evento.getUsuario() != null) {
                    //Complemento do RG do usuário.
                    inicio += ProtocoloConstantes.MV_TAMANHO_PACOTE_DADOS;
                    String rgComplemento = Converter.pacoteByteArrayToStringBase2(dadosCorretos, inicio, 4);
                    if (evento.getUsuario().getRg() != null && !evento.getUsuario().getRg().isEmpty() && evento.getUsuario().getRg().length() > 0) {
                        evento.getUsuario().setRg(evento.getUsuario().getRg() + rgComplemento);
                    }
                } else {
                    inicio += ProtocoloConstantes.MV_TAMANHO_PACOTE_DADOS;
                }
                
                //Código de Ciclo do Recurso.
                inicio += 4;
                Integer codigoRecurso = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4);
                evento.setCodigoRecurso(codigoRecurso);
                
                if (evento.getTipoRecurso() == TipoRecurso.RF && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                    if (evento.getRf() != null) {
                        //Seta o código do RF
                        evento.getRf().setCodigo(codigoRecurso);
                        
                        //Seta o Timestamp e verifica se possui bateria do RF.
                        inicio += 4;
                        evento.getRf().setTimestamp(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
                        inicio += 4;
                        evento.getRf().setBateriaBaixa((Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)) == 1);
                    }
                } else if (evento.getTipoRecurso() == TipoRecurso.TAG && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                    if (evento.getTag() != null) {
                        //Seta o código do TAG
                        evento.getTag().setCodigo(codigoRecurso);
                    }
                } else if (evento.getTipoRecurso() == TipoRecurso.TEMPLATE && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                    if (evento.getTemplate() != null) {
                        
                    }
                } else if (evento.getTipoRecurso() == TipoRecurso.FACE && (evento.getIdRecurso() != null) && (evento.getIdRecurso() > 0)) {
                    if (evento.getFace() != null) {
                        
                    }
                }
            }
        }
        return evento;
    }

    /**
     * Traduz o conteúdo do pacote do tempo de atualização do arquivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param tempoArquivo Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static TempoArquivo traduzPacoteDadosTempoUpdateArquivo(byte[] dados, TempoArquivo tempoArquivo){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if(flagRetorno == 10)
        {
            tamanhoPacote += (7);            
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        tempoArquivo.setRetorno(flagRetorno);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        //Seta a data do arquivo com base no tipo.
        switch (tempoArquivo.getTipoArquivo()) {
            case TEMPO_CONDOMINIO:
                tempoArquivo.setCondominio(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_CONFIG:
                tempoArquivo.setConfig(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_DISPOSITIVO:
                tempoArquivo.setDispositivo(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_CONTROLE_RF:
                tempoArquivo.setControleRF(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_CHAVEIRO_TAG:
                tempoArquivo.setChaveiroTAG(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_USUARIO:
                tempoArquivo.setUsuario(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_TEMPLATE:
                tempoArquivo.setTemplate(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_REDE:
                tempoArquivo.setRede(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_FERIADO:
                tempoArquivo.setFeriado(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_RELACAO:
                tempoArquivo.setRelacao(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_VEICULO:
                tempoArquivo.setVeiculo(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_STATUSSM:
                tempoArquivo.setStatussm(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_USUARIO_VISITANTE:
                tempoArquivo.setUsuarioVisitante(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_CONTROLE_RF_VISITANTE:
                tempoArquivo.setControleRFVisitante(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_CHAVEIRO_TAG_VISITANTE:
                tempoArquivo.setChaveiroTAGVisitante(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_TEMPLATE_VISITANTE:
                tempoArquivo.setTemplateVisitante(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            case TEMPO_FACE:
                tempoArquivo.setFace(flagRetorno == 10 ? Converter.pacoteByteArrayToDate(dadosCorretos, inicio) : null);
                break;
            default:
                break;

        }
        return tempoArquivo;
    }
    
    /**
     * Traduz o conteúdo do pacote da busca do ultimo evento existente.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param infoEvento Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static InfoEvento traduzPacoteDadosBuscarUltimoEvento(byte[] dados, InfoEvento infoEvento, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if(flagRetorno == 10)
        {
            tamanhoPacote += (8);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        infoEvento.setRetorno(flagRetorno);
        if(flagRetorno == 10)
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Quantidade de Eventos.
            infoEvento.setQuantidadeEventos(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
    
            //Quantidade de Eventos dos Dispositivos.
            infoEvento.setQuantidadeEventosDispositivos(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
        }
        return infoEvento;
    }
    
    /**
     * Traduz o conteúdo do pacote de uma busca de eventos por período.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param infoEvento Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static InfoEvento traduzPacoteDadosBuscarEventosPorPeriodo(byte[] dados, InfoEvento infoEvento, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if(flagRetorno == 10)
        {
            tamanhoPacote += (8);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        infoEvento.setRetorno(flagRetorno);
        if(flagRetorno == 10)
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Id Evento Inicial.
            infoEvento.setIdEventoInicial(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //Id Evento Final.
            infoEvento.setIdEventoFinal(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
        }
        return infoEvento;
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da data e hora do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoDataHora(byte[] dados, Configuracao config)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração de tecla.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoTecla(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (6);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            
            Tecla tecla = new Tecla();
            //Opção da Tecla.
            tecla.setTecla(Tecla.MIPTeclasOpcao.getMIPTeclasOpcao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Id Dispositivo.
            Long id = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            Dispositivo dispositivo = new Dispositivo(id.longValue());
            tecla.setDispositivo(dispositivo);
            inicio += 4;
            //Número da Saída do Dispositivo.
            tecla.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            config.setConfigTecla(tecla);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração de alerta de pânico.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoPanico(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (7);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            Panico panico = new Panico();
            //Status do Aviso Sonoro.
            panico.setAvisoSonoro(Panico.Status.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Tempo de Acionamento por Leitura de TAG.
            int configuracaoPanicoTag = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            panico.setPanicoPorQuantidadeDeLeitura(Converter.getBitValor(configuracaoPanicoTag, 7, true) != 0);
            panico.setTempoAcionamentoTag(Panico.TempoAcionamento.getTempoAcionamento(Converter.getParteValor(configuracaoPanicoTag, false)));
            inicio += 1;
            //Tempo de Acionamento.
            panico.setTempoAcionamento(Panico.TempoAcionamento.getTempoAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Tecla de Ativação.
            panico.setTeclaAtivacao(Panico.TeclaAtivacaoPanico.getTeclaAtivacaoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Dígito do Pânico.
            panico.setDigitoPanico(Panico.DigitoPanico.getDigitoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Saída de Ativação.
            panico.setSaidaAtivacao(Panico.SaidaAtivacaoPanico.getSaidaAtivacaoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Desativação de Pânico.
            panico.setDesativacaoPanico(Panico.DesativacaoPanico.getDesativacaoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            config.setConfigPanico(panico);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da sinalização do porteiro virtual.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoPorteiroAlerta(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoPacoteDados = 0;
        tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (tamanhoPacoteDados);            
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
        config.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            PorteiroAlerta porteiroAlerta = new PorteiroAlerta();
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            int valor;
            
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(GregorianCalendar.YEAR, 0);
            gc.set(GregorianCalendar.MONTH, 0);
            gc.set(GregorianCalendar.DATE, 0);
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);
            gc.set(GregorianCalendar.MILLISECOND, 0);
            
            //Hora Início.
            valor = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.HOUR_OF_DAY, valor > 23 ? 0 : valor);
            inicio++;
            valor = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.MINUTE, valor > 59 ? 0 : valor);
            inicio++;
            
            porteiroAlerta.setHoraInicio(gc.getTime());
            
            gc = new GregorianCalendar();
            gc.set(GregorianCalendar.YEAR, 0);
            gc.set(GregorianCalendar.MONTH, 0);
            gc.set(GregorianCalendar.DATE, 0);
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);
            gc.set(GregorianCalendar.MILLISECOND, 0);
            
            //Hora Fim.
            valor = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.HOUR_OF_DAY, valor > 23 ? 0 : valor);
            inicio++;
            valor = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.MINUTE, valor > 59 ? 0 : valor);
            
            porteiroAlerta.setHoraFim(gc.getTime());
            
            if(tamanhoPacoteDados == 8)
            {
                //Intermitência.
                inicio += 1;
                porteiroAlerta.setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.getTempoIntermitencia(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 2;
                //Saída de Ativação.
                porteiroAlerta.setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.getSaidaAtivacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Forma de Desativação.
                porteiroAlerta.setDesativacao(PorteiroAlerta.FormaDesativacao.getFormaDesativacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            }
            else if(tamanhoPacoteDados == 7){
                //Intermitência.
                inicio += 1;
                porteiroAlerta.setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.getTempoIntermitencia(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Saída de Ativação.
                porteiroAlerta.setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.getSaidaAtivacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                inicio += 1;
                //Forma de Desativação.
                porteiroAlerta.setDesativacao(PorteiroAlerta.FormaDesativacao.getFormaDesativacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            }
            
            config.setConfigPorteiroAlerta(porteiroAlerta);
        }
        
        return config;        
    }

    /**
     * Traduz o conteúdo do pacote de configuração dos buzzers.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoBuzzer(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (2);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Buzzer Dispositivos.
            config.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer.getStatusBuzzer(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Buzzer MIP Ethernet.
            config.setConfigBuzzerMip(Configuracao.StatusBuzzer.getStatusBuzzer(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do intervalo de segundos entre uma leitura e outra do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoIntervaloLeitura(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (1);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Intervalo de leitura da TAG.
            config.setConfigIntervaloLeituraTag(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do rótulo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoLabel(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        boolean isLabelApto = false;
        
        if((flag == 9) && (flagRetorno == 10))
        {
            
                    if (Rotulo.RotuloOpcao.getRotuloOpcao(Converter.pacoteByteArrayToInt(dados, 22, 1)) == Rotulo.RotuloOpcao.APARTAMENTO) {
                        tamanhoPacote += (ProtocoloConstantes.CL_TAMANHO_PACOTE_DADOS_APARTAMENTO);
                        isLabelApto = true;
                    } else {
                        tamanhoPacote += (ProtocoloConstantes.CL_TAMANHO_PACOTE_DADOS_NIVEL);
                    }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        if(flagRetorno == 10 && flag == 9)
        {
            Rotulo lebel = new Rotulo();
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Identificador do rótulo.
            lebel.setIdentificadorLabel(Rotulo.RotuloOpcao.getRotuloOpcao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Label do rótulo.
            lebel.setRotulo(Converter.pacoteByteArrayToString(dadosCorretos, inicio, isLabelApto ? 4 : 10));
            
            config.setConfigLabel(lebel);
        }
        
        return config;        
    }

    /**
     * Traduz o conteúdo do pacote de um dispositivo MIP Ethernet.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param dispositivo Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Dispositivo traduzPacoteDadosManutenirUIDMIP(byte[] dados, Dispositivo dispositivo, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoPacoteDados = 0;
        tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            if(tamanhoPacoteDados == 13)
                tamanhoPacote += (13);
            else
                tamanhoPacote += (10);            
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        dispositivo = setDispositivoMIP(dispositivo);
        dispositivo.setRetorno(flagRetorno);
        if ((flag == 9) && (flagRetorno == 10)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //UID MIP Ethernet
            dispositivo.setUIDMIP(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
            inicio += 4;
            //MAC do dispositivos.
            String mac = Converter.pacoteByteArrayToHexaString(dados, inicio, 6);
            dispositivo.setMac(mac.replace(" ", "-").toUpperCase());
            
            if ((tamanhoPacoteDados == 13)) {
                String complementoVersao = "";
                //Complemento da versão.
                inicio += 6;
                int complementoVersaoInt = Converter.pacoteByteArrayToInt(dados, inicio, 1);
                complementoVersao += String.valueOf(complementoVersaoInt) + ".";
                
                inicio += 1;
                complementoVersaoInt = Converter.pacoteByteArrayToInt(dados, inicio, 1);
                complementoVersao += String.valueOf(complementoVersaoInt) + ".";
                
                inicio += 1;
                complementoVersaoInt = Converter.pacoteByteArrayToInt(dados, inicio, 1);
                complementoVersao += String.valueOf(complementoVersaoInt);
                
                dispositivo.setComplementoVersao(complementoVersao);
            } else {
                dispositivo.setComplementoVersao("");
            }
        }
        
        return dispositivo;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da taxa de comunicação do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoBaudrate(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (6);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10) && (flag == 9)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Campo lido e ignorado.
            Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 2);
            inicio += 2;
            //Taxa de comunicação.
            config.setConfigTaxaComunicacao(Configuracao.TaxaComunicacao.getTaxaComunicacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4)));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do tempo ativa da fechadura do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoTempoFechaduraAtiva(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (2);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        if((flagRetorno == 10)  && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            
            Saida fechadura = new Saida();
            //Tempo Ativo.
            fechadura.setTempoAtivo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio += 1;
            //Saída.
            fechadura.setSaida(Saida.SaidaEscolhida.getSaida(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            config.setConfigFechaduraAtiva(fechadura);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote com a Informações dos sistemas do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param infoSistema Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static InfoSistema traduzPacoteDadosVerificarSincronismo(byte[] dados, InfoSistema infoSistema)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if(flagRetorno == 10)
        {
            if (tamanhoPacoteDados == 48) {
                tamanhoPacote += (48);
            } else {   
                tamanhoPacote += (44);
            }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        infoSistema.setRetorno(flagRetorno);
        
        if(flagRetorno == 10)
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            
            //ID Evento
            infoSistema.setIdEvento(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //ID Usuário
            infoSistema.setIdUsuario(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //ID Dispositivo
            infoSistema.setIdDispositivo(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //ID TAG
            infoSistema.setIdChaveiro(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //ID RF
            infoSistema.setIdControle(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //Campo ignorado
            inicio += 4;
            //ID Template
            infoSistema.setIdTemplate(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //Campo ignorado
            inicio += 4;
            //ID Usuário Visitante
            infoSistema.setIdUsuarioVisitante(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //ID TAG Visitante
            infoSistema.setIdChaveiroVisitante(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            //ID RF Visitante
            infoSistema.setIdControleVisitante(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            inicio += 4;
            if (tamanhoPacoteDados == 48) {
                //ID Face
                infoSistema.setIdFace(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4));
            } else {
                infoSistema.setIdFace(0L);
            }
        }
        
        return infoSistema;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do tempo de sensor de porta
     * Utilizado para definir qual o tempo (em segundos) com que a porta que foi aberta deve ser notificada no sistema.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoTempoSensorPortaAberta(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (2);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if((flagRetorno == 10) && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            
            Saida saida = new Saida();
            //Tempo Ativo.
            saida.setTempoAtivo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio += 1;
            //Saída.
            saida.setSaida(Saida.SaidaEscolhida.getSaida(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            config.setConfigTempoSensorPortaAberta(saida);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da mensagem de descanso do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoMensagemDescanso(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (20);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10) && (flag == 9)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Mensagem de descanso.
            config.setConfigMensagemDescanso(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 20));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do intertravamento dos dispositivos.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoIntertravamento(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (1);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10) && (flag == 9)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Intertravamento dos dispositivos.
            config.setConfigIntertravamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) == 1);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do tempo que o evento ficará na tela para exibição.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoTempoExibicaoEvento(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (1);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10) && (flag == 9)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Tempo para exibição.
            config.setConfigTempoExibicaoEventos(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da possibilidade de sobreposição de eventos.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoSobreposicaoEvento(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (1);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10) && (flag == 9)) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            //Sobreposição de eventos.
            config.setConfigSobreposicaoEventos(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1) == 1);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da senha de acesso do administrador do sistema.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoSenhaAdministrador(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (17);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        
        if((flagRetorno == 10) && (flag == 9))
        {
            //Campo lido e ignorado.
            Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4);
            inicio += 4;
            //Senha do administrador
            config.setSenhaAdministrador(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 6));
        }
        config.setRetorno(flagRetorno);
        
        return config;        
    }

    /**
     * Traduz o conteúdo do pacote de configuração da rede IPV4 do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeIPV4(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            if (tamanhoPacoteDados == 21) {
                tamanhoPacote += (21);
            } else {
                tamanhoPacote += (17);
            }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if ((flag == 9) && (flagRetorno == 10)) {
            Rede rede = TraduzPacote.traduzPacoteDadosConfiguracaoRede(dadosCorretos, Rede.TipoConexao.IPV4);
            
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setIp(rede.getIp());
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setTipoConexao(rede.getTipoConexao());
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setConfiguracao(rede.getConfiguracao());
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setMascara(rede.getMascara());
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setGateway(rede.getGateway());
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setDns(rede.getDns());
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da rede IPV6 do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeIPV6(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if(flag == 8)
        {
            tamanhoPacote += (49);          
        }
        else if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (49);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do dispositivo na rede SSDP.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeSSDP(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (1);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if((flagRetorno == 10) && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            int valor;
            
            //Status Discover SSDP
            valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.getStatus(valor));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da rede SNTP do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeSNTP(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (37);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if((flagRetorno == 10) && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            config.setConfigRedeSNTP(TraduzPacote.traduzPacoteDadosConfiguracaoRedeSNTPDados(dadosCorretos, inicio));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da comunicação do SCA do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoComunicacaoSCA(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (3);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if((flagRetorno == 10) && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            int valor;
            
            //Status Comunicação SCA.
            valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setComunicacaoSCA(StatusSistema.getStatus(valor));
            inicio += 1;
            //Porta.
            valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 2);
            config.getConfigRede().get(Rede.TipoConexao.IPV4).setPorta(valor);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração da rede DDNS do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeDDNS(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (86);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if((flagRetorno == 10) && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            int valor;
            String valorString;
            
            //Tipo de serviço
            if (config.getConfigRedeDDNS() == null) {
                config.setConfigRedeDDNS(new RedeDDNS());
            }
            valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            config.getConfigRedeDDNS().setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.values()[valor]);
            if (config.getConfigRedeDDNS().getDDNSTipoServico() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO) {
                config.getConfigRedeDDNS().setStatus(StatusSistema.INATIVO);
            } else {
                config.getConfigRedeDDNS().setStatus(StatusSistema.ATIVO);
            }
            
            //Host
            inicio += 1;
            valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34);
            config.getConfigRedeDDNS().setDDNSHost(valorString);
            
            //Login
            inicio += 34;
            valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34);
            config.getConfigRedeDDNS().setDDNSLogin(valorString);
            
            //Senha
            inicio += 34;
            valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17);
            config.getConfigRedeDDNS().setDDNSSenha(valorString);
        }
        
        return config;        
    }
    
     /**
      * Traduz o conteúdo do pacote de configuração da rede MIP Cliente do dispositivo.
      * 
      * @param dados Pacote de dados a ser traduzido.
      * @param config Modelo com os dados a serem montados.
      * @param flag Ação que o sistema está aguardando do contéudo do pacote.
      * @return Modelo com os dados montados.
      */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeMIPCliente(byte[] dados, Configuracao config, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (37);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if((flagRetorno == 10) && (flag == 9))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
    
            if (config.getConfigRedeMIPCliente() == null) {
                config.setConfigRedeMIPCliente(new RedeMIPCliente());
            }
            config.setConfigRedeMIPCliente(TraduzPacote.traduzPacoteDadosConfiguracaoRedeMIPClienteDados(dadosCorretos, inicio));
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote de configuração do feriado.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param feriado Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Feriado traduzPacoteDadosConfigurarFeriado(byte[] dados, Feriado feriado, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            tamanhoPacote += (38);          
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        feriado.setRetorno(flagRetorno);
        
        if((flag == 9) && (flagRetorno == 10))
        {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            int valor;
            
            //Id Feriado
            feriado.setId(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 1));
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(GregorianCalendar.MONTH, 0);
            gc.set(GregorianCalendar.DATE, 0);
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);
            gc.set(GregorianCalendar.MILLISECOND, 0);
            
            inicio += 1;
            //Dia do Feriado
            valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            gc.set(GregorianCalendar.DATE, valor);
            inicio += 1;
            //Mês do Feriado
            valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            gc.set(GregorianCalendar.MONTH, valor - 1);
            feriado.setDataFeriado(gc.getTime());
            inicio += 1;
            //Nome do Feriado
            feriado.setNome(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
            inicio += 34;
            //Status do Feriado
            feriado.setStatus(StatusSistema.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            if (feriado.getStatus() == StatusSistema.INATIVO) {
                feriado.setDataFeriado(null);
            }
        }
        
        return feriado;        
    }

    /**
     * Traduz o conteúdo do pacote de leitura de um controle de RF.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param controle Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static ControleRF traduzPacoteDadosLerControleRF(byte[] dados, ControleRF controle)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if (flagRetorno == 10) {
            tamanhoPacote += (8);
        } else if(flagRetorno == 2) {
            int tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
            
            if (tamanhoPacoteDados == 8) {
                tamanhoPacote += 8;
            }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        //seta o status do retorno dos dados.
        controle.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10 || flagRetorno == 2) && tamanhoPacote != 24) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            //Código.
            controle.setCodigo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
            inicio += 4;
            //Timestamp.
            controle.setTimestamp(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
        }
        
        return controle;        
    }
    
    /**
     * Traduz o conteúdo do pacote de leitura de um chaveiro de TAG.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param chaveiro Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static ChaveiroTAG traduzPacoteDadosLerChaveiroTAG(byte[] dados, ChaveiroTAG chaveiro)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        if (flagRetorno == 10) {
            tamanhoPacote += (4);
        } 
        else if(flagRetorno == 2)
        {
            int tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
            
            if (tamanhoPacoteDados == 4) {
                tamanhoPacote += 4;
            }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        //seta o status do retorno dos dados.
        chaveiro.setRetorno(flagRetorno);
        
        if ((flagRetorno == 10 || flagRetorno == 2) && tamanhoPacote != 24) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            //Código.
            chaveiro.setCodigo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4));
        }
        
        return chaveiro;        
    }

    /**
     * Traduz o conteúdo do pacote de leitura de um template.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param template Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Template traduzPacoteDadosLerTemplate(byte[] dados, Template template, int flag)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoCodigoDados = 0;
        
        if (flag == 31) {
            if(flagRetorno == 10) {
                tamanhoPacote += (4);
            }
        }else if(flag == 32) {
            if(flagRetorno == 10) {
                
                tamanhoCodigoDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
                
                //Limita o tamanho máximo dos dados copiados.
                tamanhoPacote += tamanhoCodigoDados > ProtocoloConstantes.LTR_TAMANHO_PACOTE_DADOS ? ProtocoloConstantes.LTR_TAMANHO_PACOTE_DADOS : tamanhoCodigoDados;                
            }else if (flagRetorno == 27) {
                tamanhoPacote += 1;
            }
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
    
        template.setRetorno(flagRetorno);
        
        if(flagRetorno == 10) {
            
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            Long templateId;
            
            if (flag == 31) {
                if(flagRetorno == 10) {
                    templateId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                    template.setId(templateId);
                }
            } else if (flag == 32) {
                if(flagRetorno == 10) {
                    //Código do Template
                    tamanhoCodigoDados = Math.max(0, Math.min(tamanhoCodigoDados, dadosCorretos.length - inicio));
                    long codigoTemplate = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, tamanhoCodigoDados);
                    
                    String templateCodeHex = "";
                    for (int i = inicio; i < inicio + tamanhoCodigoDados; i++) {
                        String byteHex = String.format("%02x", dadosCorretos[i]);
                        templateCodeHex = templateCodeHex.concat(byteHex);
                    }
                    
                    //Código TemplateHexa
                    template.setCodigoTemplateHexa(templateCodeHex);
                    //Tamanho do Código.
                    template.setTamanhoCodigo(tamanhoCodigoDados);
                    //Valor do código Template
                    template.setCodigoTemplate(codigoTemplate);
                }else if (flagRetorno == 27) {
                    //Id Template
                    templateId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 1);
                    template.setId(templateId);
                }
            }
        }
        
        return template;        
    }
    
    /**
     * Traduz o conteúdo do pacote do acionamento remoto de uma saída do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param dispositivo Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static Dispositivo traduzPacoteDadosAcionarSaidaRemotamente(byte[] dados, Dispositivo dispositivo)
    {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        dispositivo.setRetorno(flagRetorno);
        
        return dispositivo;        
    }
    
    /**
     * Traduz o conteúdo do pacote de solicitação de reset.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static Dispositivo traduzPacoteDadosSolicitarReset(byte[] dados, Dispositivo config){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        return config;        
    }

    /**
     * Traduz o conteúdo do pacote do veículo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param inicioCampoLeitura Posição inicial de leitura do veículo no pacote de dados.
     * @return O veículo montado.
     */
    private static Veiculo traduzPacoteDadosVeiculo(byte[] dados, int inicioCampoLeitura) {
        Veiculo veiculo = new Veiculo();
        //Modelo do veículo
        veiculo.setModelo(Converter.pacoteByteArrayToString(dados, inicioCampoLeitura, 18));
        inicioCampoLeitura += 18;
        //Marca do veículo
        veiculo.setMarca(Converter.pacoteByteArrayToString(dados, inicioCampoLeitura, 18));
        inicioCampoLeitura += 18;
        //Placa do veículo
        veiculo.setPlaca(Converter.pacoteByteArrayToString(dados, inicioCampoLeitura, 7));
        inicioCampoLeitura += 7;
        //Cor do veículo
        veiculo.setCor(Converter.pacoteByteArrayToString(dados, inicioCampoLeitura, 18));
        
        return veiculo;
    }
    
    /**
     * Traduz o conteúdo do pacote da configuração de uma rede ethernet do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param tipoConexao Tipo de conexão da rede.
     * @return Rede com os dados montados.
     */
    private static Rede traduzPacoteDadosConfiguracaoRede(byte[] dados, Rede.TipoConexao tipoConexao){
        Rede rede = new Rede();
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        //Configuracao de conexão
        rede.setConfiguracao(Rede.StatusConfiguracao.getStatusConfiguracao(Converter.pacoteByteArrayToInt(dados, inicio, 1)));
        rede.setTipoConexao(tipoConexao);
        String valor = "";
        if (tipoConexao == Rede.TipoConexao.IPV4) {
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //IP
            rede.setIp(valor);
            valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //Máscara
            rede.setMascara(valor);
            valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //Gateway
            rede.setGateway(valor);
            valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //DNS
            rede.setDns(valor);
            valor = "";
        }
        
        return rede;
    }
    
    /**
     * Traduz o conteúdo do pacote com todas as configuração atuais do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoGeral(byte[] dados, Configuracao config){
        
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        if (flagRetorno == 10) {
            tamanhoPacote += (164);
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if (flagRetorno == 10) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            Integer valorInt;
            
            //ID Configuração Geral
            valorInt = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            config.setId(valorInt.longValue());
            inicio += 8;
            //Buzzers e Sobreposição de Evento
            valorInt = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4);
            
            int valorInt2 = Converter.getBitValor(valorInt, 2, true);
            //Buzzer Dispositivos
            config.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer.getStatusBuzzer(valorInt2));
            valorInt2 = Converter.getBitValor(valorInt, 3, true);
            //Buzzer MIP
            config.setConfigBuzzerMip(Configuracao.StatusBuzzer.getStatusBuzzer(valorInt2));
            valorInt2 = Converter.getBitValor(valorInt, 4, true);
            //Sobreposição de Eventos
            config.setConfigSobreposicaoEventos(valorInt2 == 1);
            
            inicio += 8;
            //Senha do Administrador
            config.setSenhaAdministrador(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 6));
            inicio += 6;
            //Intervalo de leitura de TAGs
            config.setConfigIntervaloLeituraTag(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio += 1;
            //Tempo em exibição na tela para o status do usuário
            config.setConfigTempoExibicaoEventos(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1));
            inicio += 1;
            //Mensagem de Descanso
            config.setConfigMensagemDescanso(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 20));
            inicio += 20;
            //Rótulos
            Rotulo lebel;
            for (Rotulo.RotuloOpcao label : Rotulo.RotuloOpcao.getRotulosOrdemArquivo()) {
                lebel = new Rotulo();
                lebel.setIdentificadorLabel(label);
                
                if (label.equals(Rotulo.RotuloOpcao.APARTAMENTO)) {
                    lebel.setRotulo(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 4));
                    inicio += 4;
                } else {
                    lebel.setRotulo(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 10));
                    inicio += 10;
                }
                
                config.setConfigLabel(lebel);
            }
            
            inicio += 3;
            //Taxa de Comunicação com a Base
            config.setConfigTaxaComunicacao(Configuracao.TaxaComunicacao.getTaxaComunicacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 4)));
            inicio += 4;
            //Teclas
            Tecla tecla;
            for (Tecla.MIPTeclasOpcao teclaMIP : Tecla.MIPTeclasOpcao.values()) {
                tecla = new Tecla();
                
                tecla.setTecla(teclaMIP);
                Long id = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                if(id > 0){
                    Dispositivo dispositivo = new Dispositivo(id.longValue());
                    tecla.setDispositivo(dispositivo);
                } else {
                    tecla.setDispositivo(null);
                }
                
                inicio += 4;
                //Saída do Dispositivo
                tecla.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
                config.setConfigTecla(tecla);
                inicio += 1;
                inicio += 3;
            }
            
            Panico panico = new Panico();
            //Digito do Pânico
            panico.setDigitoPanico(Panico.DigitoPanico.getDigitoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            int intervaloAcionamento = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            //Tipo de acionamento TAG
            panico.setPanicoPorQuantidadeDeLeitura(Converter.getBitValor(intervaloAcionamento, 7, true) != 0);
            panico.setTempoAcionamentoTag(Panico.TempoAcionamento.getTempoAcionamento(Converter.getParteValor(intervaloAcionamento, false)));
            inicio += 1;
            //Tempo de Acionamento do Pânico
            panico.setTempoAcionamento(Panico.TempoAcionamento.getTempoAcionamento(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Tecla para Ativação do Pânico
            panico.setTeclaAtivacao(Panico.TeclaAtivacaoPanico.getTeclaAtivacaoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Saída para Ativação do Pânico
            panico.setSaidaAtivacao(Panico.SaidaAtivacaoPanico.getSaidaAtivacaoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Avisador Sonoro do Pânico
            panico.setAvisoSonoro(Panico.Status.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Desativação do Pânico
            panico.setDesativacaoPanico(Panico.DesativacaoPanico.getDesativacaoPanico(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            config.setConfigPanico(panico);
            
            PorteiroAlerta porteiroAlerta = new PorteiroAlerta();
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(GregorianCalendar.YEAR, 0);
            gc.set(GregorianCalendar.MONTH, 0);
            gc.set(GregorianCalendar.DATE, 0);
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);
            gc.set(GregorianCalendar.MILLISECOND, 0);
            
            //Hora Início.
            inicio += 1;
            valorInt = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.HOUR_OF_DAY, valorInt > 23 ? 0 : valorInt);
            inicio += 1;
            valorInt = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.MINUTE, valorInt > 59 ? 0 : valorInt);
            
            porteiroAlerta.setHoraInicio(gc.getTime());
            
            gc = new GregorianCalendar();
            gc.set(GregorianCalendar.YEAR, 0);
            gc.set(GregorianCalendar.MONTH, 0);
            gc.set(GregorianCalendar.DATE, 0);
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);
            gc.set(GregorianCalendar.MILLISECOND, 0);
            
            //Hora Fim.
            inicio += 1;
            valorInt = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.HOUR_OF_DAY, valorInt > 23 ? 0 : valorInt);
            inicio += 1;
            valorInt = Converter.pacoteByteArrayToBCD(dadosCorretos, inicio);
            gc.set(GregorianCalendar.MINUTE, valorInt > 59 ? 0 : valorInt);
            
            porteiroAlerta.setHoraFim(gc.getTime());
            //Saída de Ativação.
            inicio += 1;
            porteiroAlerta.setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.getSaidaAtivacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Intermitência.
            porteiroAlerta.setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.getTempoIntermitencia(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Forma de Desativação.
            porteiroAlerta.setDesativacao(PorteiroAlerta.FormaDesativacao.getFormaDesativacao(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            
            config.setConfigPorteiroAlerta(porteiroAlerta);
            inicio += 7;
            
            inicio += 4;
            inicio++;
            inicio += 3;
        }
        
        return config;        
    }

    /**
     * Traduz o conteúdo do pacote com todas as configuração de rede do dispositivo.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param config Modelo com os dados a serem montados.
     * @return Modelo com os dados montados.
     */
    private static Configuracao traduzPacoteDadosConfiguracaoRedeGeral(byte[] dados, Configuracao config){
        
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        if (flagRetorno == 10) {
            tamanhoPacote += ProtocoloConstantes.MCN_TAMANHO_PACOTE_DADOS;
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        config.setRetorno(flagRetorno);
        
        if (flagRetorno == 10) {
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            Integer valorInt;
            
            //ID Configuração Geral
            valorInt = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            Rede redeIPV4 = new Rede(Rede.TipoConexao.IPV4);
            redeIPV4.setId(valorInt.longValue());
            inicio += 1;
            //Status da Descoberta SSDP
            redeIPV4.setDiscovery(StatusSistema.ATIVO);
            inicio += 1;
            //Status de Conexão com o Sistema de Controle de Acesso
            valorInt = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            redeIPV4.setComunicacaoSCA(StatusSistema.getStatus(valorInt));
            inicio += 1;
            //Status da Rede
            valorInt = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
            redeIPV4.setStatus(StatusSistema.getStatus(valorInt));
            inicio += 1;
            //Campo ignorado
            inicio += 1;
            //Porta de Conexão com o Sistema de Controle de Acesso
            valorInt = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 2);
            redeIPV4.setPorta(valorInt);
            //Campos ignorados
            inicio += 104;
            //Configuração do SNTP
            RedeSNTP redeSNTP = TraduzPacote.traduzPacoteDadosConfiguracaoRedeSNTPDados(dadosCorretos, inicio);
            redeSNTP.setId(redeIPV4.getId());
            inicio += 38;
            //Configuração do MIP Cliente
            RedeMIPCliente redeMIPCliente = TraduzPacote.traduzPacoteDadosConfiguracaoRedeMIPClienteDados(dadosCorretos, inicio);
            inicio += 37;
            //Configuração da Rede
            redeIPV4.setConfiguracao(Rede.StatusConfiguracao.getStatusConfiguracao(Converter.pacoteByteArrayToInt(dados, inicio, 1)));
            inicio += 3;
            String valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //IP
            redeIPV4.setIp(valor);
            valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //Máscara
            redeIPV4.setMascara(valor);
            valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //Gateway
            redeIPV4.setGateway(valor);
            valor = "";
            for (int i = 0; i < 4; i++) {
                valor += Converter.pacoteByteArrayToInt(dados, ++inicio, 1) + ".";
            }
            valor = valor.substring(0, valor.length() - 1);
            //DNS
            redeIPV4.setDns(valor);
            
            inicio += 53;
            inicio += 38;
            //Configuração do DDNS
            RedeDDNS redeDDNS = TraduzPacote.traduzPacoteDadosConfiguracaoRedeDDNSDados(dadosCorretos, inicio);
            
            inicio += 4;
            
            inicio++;
            inicio += 3;
            
            config.setConfigRedeIPV4(redeIPV4);
            config.setConfigRedeSNTP(redeSNTP);
            config.setConfigRedeDDNS(redeDDNS);
            config.setConfigRedeMIPCliente(redeMIPCliente);
        }
        
        return config;        
    }
    
    /**
     * Traduz o conteúdo do pacote da configuração do SNTP do dispositivo.
     * 
     * @param dadosCorretos Pacote de dados a ser traduzido.
     * @param inicio Início dos dados do SNTP no pacote.
     * @return RedeSNTP com os dados montados.
     */
    private static RedeSNTP traduzPacoteDadosConfiguracaoRedeSNTPDados(byte[] dadosCorretos, int inicio) {
        
        RedeSNTP redeSNTP = new RedeSNTP();
        int valor;
        
        //Status do SNTP
        valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
        redeSNTP.setSNTPStatus(StatusSistema.getStatus(valor));
        //Status do Horário de Verão
        inicio += 1;
        valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
        redeSNTP.setSNTPHorarioVerao(StatusSistema.getStatus(valor));
        //Nome do Servidor SNTP
        inicio += 1;
        String valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34);
        redeSNTP.setSNTPNomeServidor(valorString);
        //Fuso do Servidor SNTP
        inicio += 34;
        valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
        redeSNTP.setSNTPFuso(valor);
        
        return redeSNTP;
    }
    
    /**
     * Traduz o conteúdo do pacote da configuração do DDNS do dispositivo.
     * 
     * @param dadosCorretos Pacote de dados a ser traduzido.
     * @param inicio Início dos dados do DDNS no pacote.
     * @return RedeDDNS com os dados montados.
     */
    private static RedeDDNS traduzPacoteDadosConfiguracaoRedeDDNSDados(byte[] dadosCorretos, int inicio) {
        RedeDDNS redeDDNS = new RedeDDNS();
        int valor;
        String valorString;

        //Tipo do Servidor DDNS
        valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
        redeDDNS.setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.values()[valor]);
        if (redeDDNS.getDDNSTipoServico() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO) {
            redeDDNS.setStatus(StatusSistema.INATIVO);
        } else {
            redeDDNS.setStatus(StatusSistema.ATIVO);
        }

        //Nome do Host
        inicio += 1;
        valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34);
        redeDDNS.setDDNSHost(valorString);

        //Login do Host
        inicio += 34;
        valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34);
        redeDDNS.setDDNSLogin(valorString);

        //Senha do Host
        inicio += 34;
        valorString = Converter.pacoteByteArrayToString(dadosCorretos, inicio, 17);
        redeDDNS.setDDNSSenha(valorString);
        
        return redeDDNS;
    }
    
    /**
     * Traduz o conteúdo do pacote da configuração do MIP Cliente do dispositivo.
     * 
     * @param dadosCorretos Pacote de dados a ser traduzido.
     * @param inicio Início dos dados do MIP Cliente no pacote.
     * @return RedeMIPCliente com os dados montados.
     */
    private static RedeMIPCliente traduzPacoteDadosConfiguracaoRedeMIPClienteDados(byte[] dadosCorretos, int inicio) {
        RedeMIPCliente redeMIPCliente = new RedeMIPCliente();
        int valor;
        
        //Status do MIP Cliente
        valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1);
        redeMIPCliente.setStatus(StatusSistema.getStatus(valor));
        //Porta do MIP Cliente
        inicio += 1;
        valor = Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 2);
        redeMIPCliente.setMipClientePorta(valor);
        //Nome do Host
        inicio += 2;
        redeMIPCliente.setMipClienteHost(Converter.pacoteByteArrayToString(dadosCorretos, inicio, 34));
        
        return redeMIPCliente;
    }
    
    /**
     * Traduz o conteúdo do pacote de uma face.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param face Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Face traduzPacoteDadosManutenirFace(byte[] dados, Face face, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoRetornoDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
        
        if (((flag == 9) || (flag == 40)) && (flagRetorno == 10)) {
            tamanhoPacote += tamanhoRetornoDados;
        } else {
            if (((flag == 6) || (flag == 8)) && (flagRetorno == 13)) {
                tamanhoPacote += (4);
            }
        }

        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
        face.setRetorno(flagRetorno);
        int inicio = ProtocoloConstantes.INICIO_PACOTE;
        Long faceId;

        if ((flagRetorno == 10) && ((flag == 9) || (flag == 40))) {
            //ID Face
            faceId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            face.setId(faceId);
            inicio += 4;

            Long usuarioId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            if (face.getId() == 1) {
                face.setUsuario(null);
            } else {
                Usuario usuario = new Usuario(usuarioId);
                face.setUsuario(usuario);
            }

            inicio += 4;
            //Status.
            face.setStatus(face.getStatus(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 1)));
            inicio += 1;
            //Data de Registro.
            face.setDataRegistro(Converter.pacoteByteArrayToDate(dadosCorretos, inicio));
            inicio += 7;
            //Tamanho do código da face
            face.setTamanhoCodigo(Converter.pacoteByteArrayToInt(dadosCorretos, inicio, 2));
            inicio += 2;
            //Veiculo
            face.setVeiculo(TraduzPacote.traduzPacoteDadosVeiculo(dadosCorretos, inicio));
            inicio += ProtocoloConstantes.MV_TAMANHO_PACOTE_DADOS;
            //Código da Face
            face.setTamanhoCodigo(Math.max(0, Math.min(face.getTamanhoCodigo(), dadosCorretos.length - inicio)));
            face.setCodigoFace(Converter.pacoteByteArrayToLong(dadosCorretos, inicio, face.getTamanhoCodigo()));
            String faceCodigoHexa = "";
            for (int i = inicio; i < inicio + face.getTamanhoCodigo(); i++) {
                String byteHex = String.format("%02x", dadosCorretos[i]);
                faceCodigoHexa = faceCodigoHexa.concat(byteHex);
            }
            face.setCodigoFaceHexa(faceCodigoHexa);
        } else if (((flag == 6) || (flag == 8)) && (flagRetorno == 13)) {
            //Id da Face
            faceId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
            
            face.setId(faceId);
        }
        
        return face;        
    }
    
    /**
     * Traduz o conteúdo do pacote de leitura remota de uma face.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param face Modelo com os dados a serem montados.
     * @param flag Ação que o sistema está aguardando do contéudo do pacote.
     * @return Modelo com os dados montados.
     */
    private static Face traduzPacoteDadosLerFaceRemotamente(byte[] dados, Face face, int flag){
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        int tamanhoCodigoDados = 0;
        
        if (flag == 31) {
            if(flagRetorno == 10) {
                tamanhoPacote += (4);
            }
        }else if(flag == 32) {
            if(flagRetorno == 10) {
                
                tamanhoCodigoDados = Converter.pacoteByteArrayToInt(dados, 18, 2);
                
                //Limita o tamanho máximo dos dados copiados.
                tamanhoPacote += tamanhoCodigoDados > ProtocoloConstantes.LFR_TAMANHO_PACOTE_DADOS ? ProtocoloConstantes.LFR_TAMANHO_PACOTE_DADOS : tamanhoCodigoDados;                
            }else if (flagRetorno == 27) {
                tamanhoPacote += 1;
            }
        }
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, Math.min(tamanhoPacote, dados.length));
    
        face.setRetorno(flagRetorno);
        
        if(flagRetorno == 10) {
            
            int inicio = ProtocoloConstantes.INICIO_PACOTE;
            Long faceId;
            
            if (flag == 31) {
                if(flagRetorno == 10) {
                    faceId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 4);
                    face.setId(faceId);
                }
            } else if (flag == 32) {
                if(flagRetorno == 10) {
                    //Código do Face
                    tamanhoCodigoDados = Math.max(0, Math.min(tamanhoCodigoDados, dadosCorretos.length - inicio));
                    long codigoFace = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, tamanhoCodigoDados);
                    
                    String faceCodigoHexa = "";
                    for (int i = inicio; i < inicio + tamanhoCodigoDados; i++) {
                        String byteHex = String.format("%02x", dadosCorretos[i]);
                        faceCodigoHexa = faceCodigoHexa.concat(byteHex);
                    }
                    
                    //Código FaceHexa
                    face.setCodigoFaceHexa(faceCodigoHexa);
                    //Tamanho do Código.
                    face.setTamanhoCodigo(tamanhoCodigoDados);
                    //Valor do código da Face
                    face.setCodigoFace(codigoFace);
                }else if (flagRetorno == 27) {
                    //Id da Face 
                    faceId = Converter.pacoteByteArrayToLong(dadosCorretos, inicio, 1);
                    face.setId(faceId);
                }
            }
        }
        
        return face;        
    }

    /**
     * Seta um usuário admin padrão.
     * 
     * @param usuario Modelo do Usuário.
     * @return Usuário montado.
     */
    private static Usuario setUsuarioAdmin(Usuario usuario){
        usuario.setId(0L);
        usuario.setNome("Administrador");
        usuario.setEmail("");
        usuario.setApartamento("0");
        usuario.setCpf("");
        usuario.setRg("");
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTelefone("");
        usuario.setCelular("");
        usuario.setSenhaAcesso("");
        usuario.setLogin("admin");
        usuario.setSenhaSoftware("123456");
        usuario.setDispositivos(null);
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setDataRegistro(new Date());
        return usuario;
    }
    
    /**
     * Seta os dados da base padrão também.
     * 
     * @param dispositivo Modelo do dipositivo.
     * @return Dispositivo montado.
     */
    private static Dispositivo setDispositivoMIP(Dispositivo dispositivo){
        dispositivo.setId((long) 1);
        dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.MIP1000IP);
        dispositivo.setEndereco(1);
        dispositivo.setStatus(StatusSistema.ATIVO);
        return dispositivo;
    }
    
    /**
     * Remove os caracteres desnecessários de uma string.
     * 
     * @param string String de referência.
     * @param digitoARemover Caractere que será removido.
     * @param removeNoInicio  Caso o caractere esteja no inicio da string, faz a remoção.
     * @param removeNoFim Caso o caractere esteja no final da string, faz a remoção.
     * @return String com os caracteres removidos.
     */
    private static String removeCaracteres(String string, String digitoARemover, boolean removeNoInicio, boolean removeNoFim) {
        if (removeNoInicio) {
            while (string.startsWith(digitoARemover)) {
                string = string.substring(digitoARemover.length());
            }
        }
        if (removeNoFim) {
            while (string.endsWith(digitoARemover)) {
                string = string.substring(0, string.length() - digitoARemover.length());
            }
        }
        return string;
    }
    
    /**
     * Traduz o conteúdo do pacote da configuração de envio de eventos.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param conexao Conexão montada.
     * @return Conexão montada.
     */
    private static Conexao traduzPacoteDadosConfiguracaoEnvioEventos (byte[] dados, Conexao conexao) {
        int tamanhoPacote = ProtocoloConstantes.TAMANHO_CABECALHO;
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        byte[] dadosCorretos = new byte[tamanhoPacote];
        System.arraycopy(dados, 0, dadosCorretos, 0, tamanhoPacote);
        conexao.setRetorno(flagRetorno);
        
        return conexao;
    }
    
    /**
     * Traduz o conteúdo do pacote de atualização das bases.
     * 
     * @param dados Pacote de dados a ser traduzido.
     * @param retorno Retorno da operação montada.
     * @param flag Ação realizada pela funcionalidade.
     * @return Retorno da operação montada.
     */
    private static Dispositivo traduzPacoteDadosAtualizarBase(byte[] dados, Dispositivo retorno, int flag) {
        int flagRetorno = Flag.getFlagByteValor(dados[ProtocoloConstantes.POSICAO_FLAG]);
        
        retorno.setRetorno(flagRetorno);

        return retorno;
    }
    
}
