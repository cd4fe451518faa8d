package mip;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Simulador do MIP (controlador de acesso): substituto simples do equipamento, só para desenvolvimento e testes.
 * Não é o firmware do MIP nem faz parte do programa: é um servidor TCP em 127.0.0.1 que fala o formato de pacote
 * que sdk/comunicacao monta e lê (shared/protocol.md), guarda em memória o que recebe e responde às buscas com isso.
 * <p>
 * Uso: {@code java -cp <classes do build> mip.SimuladorMIP [porta] [login] [senha]} (padrão 12356 admin 123456).
 * Linhas na entrada padrão: um código de TAG ou de controle RF (decimal) gera um evento de acesso no leitor da base
 * (dispositivo 1) ou no dispositivo cujo id vem depois do código ("1234 2"), enviado ao programa quando o envio de
 * eventos está ativo e a conexão está livre; "sensor" gera um evento de dispositivo (sensor 1 da base acionado);
 * "ler" arma uma leitura remota: o próximo código digitado responde a leitura pendente ou a próxima (LT, LCR, RF,
 * template LTR ou face LFR). Um código digitado enquanto o programa espera uma leitura também a responde.
 * Além da base, o simulador tem desde o início o dispositivo 2, um leitor biométrico e facial (SS3540MFBIO).
 * Em testes na mesma JVM: {@code new SimuladorMIP(porta, login, senha)}, {@code iniciar()}, {@code digitar(linha)}, {@code parar()}.
 */
public class SimuladorMIP {

    private static final long INICIO_ID_VISITANTE = 0x80000000L;
    private static final byte[] NADA = new byte[0];
    private static final int MU = 0x01, MC = 0x02, MD = 0x04, ME = 0x05, MT = 0x06, MR = 0x07, MTE = 0x3A, MTF = 0x50, CF = 0x49;
    private static final int CT = 0x0B, CP = 0x0C, CA = 0x0D, CL = 0x10, CS = 0x14, CN = 0x1A, MG = 0x22, CSA = 0x28,
            NIPV4 = 0x3F, NSNTP = 0x42, NSCAP = 0x43, NDDNS = 0x47, NSCAP_CLI = 0x4F;
    private static final int LT = 0x1C, RF = 0x26, LCR = 0x46, LTR = 0x45, LFR = 0x51;
    /** Posição do byte de status (0 ativo, 1 inativo) em cada registro. */
    private static final Map<Integer, Integer> POSICAO_STATUS = Map.of(MU, 15, MC, 146, MD, 44, MT, 12, MR, 12, MTE, 8, MTF, 8, CF, 37);
    /** TipoArquivo (consulta TUA) que cada comando altera, para morador e para visitante. */
    private static final Map<Integer, Integer> ARQUIVO = Map.of(MC, 0, MD, 2, MR, 3, MT, 4, MU, 8, MTE, 9, CF, 11, MTF, 16);
    private static final Map<Integer, Integer> ARQUIVO_VISITANTE = Map.of(MU, 12, MR, 13, MT, 14, MTE, 15);
    /** Tamanho da leitura de cada configuração ainda não gravada (as não listadas têm 1 byte). */
    private static final Map<Integer, Integer> TAMANHO_CONFIGURACAO = Map.ofEntries(Map.entry(CT, 6), Map.entry(CP, 7),
            Map.entry(CA, 8), Map.entry(0x0E, 2), Map.entry(CS, 2), Map.entry(CN, 2), Map.entry(MG, 20), Map.entry(CSA, 17),
            Map.entry(NIPV4, 17), Map.entry(NSNTP, 37), Map.entry(NSCAP, 3), Map.entry(NDDNS, 86), Map.entry(NSCAP_CLI, 37));
    /**
     * Tempo de processamento de um pedido (ms), como num aparelho: o programa registra o pedido que espera só depois de
     * escrevê-lo (setDadosEnviados depois de TransmissaoSocket.transmitir) e descarta uma resposta que chegue antes.
     */
    private static final long TEMPO_PROCESSAMENTO = 50;

    private final int porta;
    private final String login;
    private final String senha;

    private ServerSocket servidor;
    private Socket cliente;
    private volatile OutputStream saida;
    private final Object travaEscrita = new Object();
    private volatile long ultimoEnvio;
    private volatile long ultimoPacote;
    private volatile boolean ocupado;
    private volatile boolean envioEventos;

    /** Registros por comando (MU, MC, MD, MT, MR, MTE, MTF, CF), cada um pelo seu id, com os bytes como vieram. */
    private final Map<Integer, TreeMap<Long, byte[]>> registros = new HashMap<>();
    /** Configurações gravadas: comando * 256 + sub-chave (tecla, rótulo ou saída; 0 nas outras). */
    private final Map<Integer, byte[]> configuracoes = new HashMap<>();
    /** Data da última alteração por TipoArquivo. */
    private final Map<Integer, byte[]> temposArquivo = new HashMap<>();
    private final List<byte[]> eventos = new ArrayList<>();
    /** Códigos de template/face lidos remotamente, pelo id temporário devolvido na flag 31. */
    private final Map<Long, byte[]> leiturasRemotas = new HashMap<>();
    private boolean leituraArmada;
    private Long codigoLido;
    private byte[] pedidoLeitura;

    public SimuladorMIP(int porta, String login, String senha) {
        this.porta = porta;
        this.login = login;
        this.senha = senha;
        for (int comando : POSICAO_STATUS.keySet()) {
            registros.put(comando, new TreeMap<>());
        }
        // O dispositivo 1 é a própria base (MIP1000IP, endereço 1, versão 1); o 2, no endereço 2, um leitor biométrico
        // e facial (SS3540MFBIO); o condomínio 1 já existe.
        registros.get(MD).put(1L, dispositivo(1, "MIP", 0xA4));
        registros.get(MD).put(2L, dispositivo(2, "Leitor", 0xB9));
        byte[] condominio = new byte[198];
        le32(condominio, 0, 1);
        System.arraycopy("Condominio".getBytes(StandardCharsets.ISO_8859_1), 0, condominio, 4, 10);
        data(condominio, 147);
        registros.get(MC).put(1L, condominio);
        // O template e a face de id 1 são reservados do MIP (sem usuário): os cadastros começam no 2.
        byte[] template = new byte[81];
        template[0] = 1;
        template[16] = 1;
        registros.get(MTE).put(1L, data(template, 9));
        byte[] face = new byte[80];
        face[0] = 1;
        face[16] = 1;
        registros.get(MTF).put(1L, data(face, 9));
        // Os 20 feriados (ids 0 a 19) existem sempre, inativos até serem gravados.
        for (long id = 0; id < 20; id++) {
            byte[] feriado = new byte[38];
            feriado[0] = (byte) id;
            feriado[37] = 1;
            registros.get(CF).put(id, feriado);
        }
        for (int tipo = 0; tipo <= 16; tipo++) {
            temposArquivo.put(tipo, data(new byte[6], 0));
        }
    }

    /** Registro de dispositivo (221 B) ativo, com o id também como endereço, versão 1. */
    private static byte[] dispositivo(int id, String nome, int tipo) {
        byte[] d = new byte[221];
        le32(d, 0, id);
        System.arraycopy(nome.getBytes(StandardCharsets.ISO_8859_1), 0, d, 4, nome.length());
        data(d, 38);
        d[45] = (byte) tipo;
        d[54] = (byte) id;
        le32(d, 56, 1);
        return d;
    }

    public static void main(String[] args) throws Exception {
        SimuladorMIP simulador = new SimuladorMIP(args.length > 0 ? Integer.parseInt(args[0]) : 12356,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "123456");
        Thread servidor = simulador.iniciar();
        System.out.println("Digite um código de TAG/RF (e o id do dispositivo) para gerar um evento de acesso, 'sensor' para um"
                + " evento de dispositivo, ou 'ler' e depois o código para uma leitura remota.");
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        String linha;
        while ((linha = entrada.readLine()) != null) {
            simulador.digitar(linha);
        }
        servidor.join();
    }

    /** Abre a porta em 127.0.0.1 e atende as conexões numa thread de fundo. */
    public Thread iniciar() throws IOException {
        servidor = new ServerSocket(porta, 5, InetAddress.getByName("127.0.0.1"));
        System.out.println("Simulador MIP ouvindo em 127.0.0.1:" + porta + " (login " + login + ")");
        Thread thread = new Thread(() -> {
            while (!servidor.isClosed()) {
                try {
                    Socket socket = servidor.accept();
                    Thread atendimento = new Thread(() -> atender(socket), "SimuladorMIP-conexao");
                    atendimento.setDaemon(true);
                    atendimento.start();
                } catch (IOException ex) {
                    // porta fechada por parar()
                }
            }
        }, "SimuladorMIP");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void parar() {
        try {
            servidor.close();
            if (cliente != null) {
                cliente.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** O mesmo que uma linha digitada na entrada padrão: "ler", "sensor" ou um código decimal (e o id do dispositivo). */
    public void digitar(String linha) {
        linha = linha.trim();
        if (linha.equalsIgnoreCase("ler")) {
            synchronized (this) {
                leituraArmada = true;
            }
            System.out.println("Leitura remota armada: digite o código.");
            return;
        }
        if (linha.equalsIgnoreCase("sensor")) { // sem usuário e sem recurso (INDEFINIDO), status ACIONAMENTO_SENSOR1
            enviarEvento(registrarEvento(0xFFFFFFFFL, 1, 0, 0xFF, 8, 0, null, 0));
            return;
        }
        String[] partes = linha.split("\\s+");
        long codigo, dispositivo;
        try {
            codigo = Long.parseLong(partes[0]);
            dispositivo = partes.length > 1 ? Long.parseLong(partes[1]) : 1;
        } catch (NumberFormatException ex) {
            System.out.println("Linha ignorada: " + linha);
            return;
        }
        synchronized (this) {
            if (pedidoLeitura != null) {
                responderLeitura(pedidoLeitura, codigo);
                pedidoLeitura = null;
                leituraArmada = false;
                ocupado = false;
                return;
            } else if (leituraArmada) {
                codigoLido = codigo;
                leituraArmada = false;
                System.out.println("Código " + codigo + " guardado para a próxima leitura.");
                return;
            }
        }
        enviarEvento(registrarEventoCodigo(codigo, dispositivo));
    }

    private void atender(Socket socket) {
        try {
            synchronized (travaEscrita) {
                cliente = socket;
                saida = socket.getOutputStream();
            }
            envioEventos = true;
            System.out.println("Conexão de " + socket.getRemoteSocketAddress());
            DataInputStream entrada = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] pedido = new byte[22];
                entrada.readFully(pedido);
                int tamanho = (int) le(pedido, 18, 2);
                pedido = Arrays.copyOf(pedido, 24 + tamanho);
                entrada.readFully(pedido, 22, tamanho + 2);
                ultimoPacote = System.currentTimeMillis();
                if (le(pedido, 22 + tamanho, 2) != soma(pedido, 22 + tamanho)) {
                    System.out.println("Checksum inválido no comando 0x" + Integer.toHexString(pedido[4] & 0xFF));
                }
                ocupado = true;
                try {
                    ocupado = tratar(pedido, Arrays.copyOfRange(pedido, 22, 22 + tamanho));
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    ocupado = false;
                }
            }
        } catch (IOException ex) {
            System.out.println("Conexão encerrada: " + ex.getMessage());
        }
        synchronized (travaEscrita) {
            if (cliente == socket) {
                saida = null;
            }
        }
    }

    /** Trata um pedido; devolve true se a resposta ficou pendente (leitura remota à espera de um código). */
    private synchronized boolean tratar(byte[] pedido, byte[] d) {
        int comando = pedido[4] & 0xFF;
        int flag = pedido[5] & 0xFF;
        System.out.println("Recebido comando 0x" + Integer.toHexString(comando) + " flag " + flag + " (" + d.length + " bytes)");
        pedidoLeitura = null;
        byte[] dados = new byte[8];
        switch (comando) {
            case 0x4A:
                verificarLogin(pedido, d);
                break;
            case 0x32: // UID, MAC e versão a.b.c; UID e MAC vêm da porta, para cada simulador ser outro MIP
                responder(pedido, 10, new byte[]{(byte) porta, (byte) (porta >> 8), 0x01, 0x00, 0x00, 0x1A, 0x3F, 0x00, (byte) (porta >> 8), (byte) porta, 1, 0, 0});
                break;
            case 0x17:
                responder(pedido, 10, dadosSincronismo());
                break;
            case 0x3D: // data do arquivo e o tipo ecoado
                dados = Arrays.copyOf(temposArquivo.getOrDefault(d[0] & 0xFF, new byte[6]), 7);
                dados[6] = d[0];
                responder(pedido, 10, dados);
                break;
            case 0x09: // quantidade de eventos (o último id) e de eventos de dispositivos
                le32(dados, 0, eventos.size());
                responder(pedido, 10, dados);
                break;
            case 0x39:
                buscarEventosPorPeriodo(pedido, d);
                break;
            case ME: {
                long id = le(d, 0, 4);
                boolean existe = id >= 1 && id <= eventos.size();
                responder(pedido, existe ? 10 : 13, existe ? eventos.get((int) id - 1) : NADA);
                break;
            }
            case 0x4E:
                envioEventos = flag == 1;
                responder(pedido, 10, NADA);
                break;
            case 0x18: // acionamento remoto de saída: [usuário 4][senha 6][endereço][saída]
                responder(pedido, 10, NADA);
                enviarEvento(registrarEvento(le(d, 0, 4), dispositivoNoEndereco(d[10]), 0, 5, 24, d[11], null, 0));
                break;
            case 0x12: // reset
                responder(pedido, 10, NADA);
                enviarEvento(registrarEvento(0xFFFFFFFFL, 0, 0, 5, 15, 0, null, 0));
                break;
            case LTR:
            case LFR:
                if (flag != 32) {
                    return lerRemotamente(pedido);
                }
                byte[] codigo = leiturasRemotas.get(le(d, 0, 4)); // o código lido, pelo id temporário
                responder(pedido, codigo != null ? 10 : 13, codigo != null ? codigo : NADA);
                break;
            case LT:
            case RF:
            case LCR:
                return lerRemotamente(pedido);
            case 0x13: // baudrate: [2 ignorados][115200]
                le32(dados, 2, 115200);
                responder(pedido, 10, Arrays.copyOf(dados, 6));
                break;
            case 0x4B:
                responder(pedido, 10, configuracaoGeral());
                break;
            case 0x4C:
                responder(pedido, 10, configuracaoRede());
                break;
            case MU: case MC: case MD: case MT: case MR: case MTE: case MTF: case CF:
                manutenir(pedido, comando, flag, d);
                break;
            case CT: case CP: case CA: case 0x0E: case 0x0F: case CL: case CS: case CN: case MG: case 0x23: case 0x24:
            case 0x25: case CSA: case NIPV4: case 0x41: case NSNTP: case NSCAP: case NDDNS: case NSCAP_CLI:
                configurar(pedido, comando, flag, d);
                break;
            default: // CD (data e hora), ATB e o resto: só confirma
                responder(pedido, 10, NADA);
                break;
        }
        return false;
    }

    private void verificarLogin(byte[] pedido, byte[] d) {
        String loginPedido = texto(d, 0, 10);
        String senhaPedido = texto(d, 10, 6);
        byte[] resposta = null;
        if (loginPedido.equals(login) && senhaPedido.equals(senha)) {
            resposta = new byte[]{0, 0, 0, 0, 1};
        }
        for (byte[] usuario : registros.get(MU).values()) {
            if (resposta == null && usuario[15] == 0 && !loginPedido.isEmpty() && texto(usuario, 115, 10).equals(loginPedido)
                    && texto(usuario, 125, 6).equals(senhaPedido)) {
                resposta = Arrays.copyOf(usuario, 5);
                resposta[4] = usuario[14];
            }
        }
        System.out.println("Login " + loginPedido + (resposta != null ? " aceito" : " recusado"));
        responder(pedido, resposta != null ? 10 : 15, resposta != null ? resposta : NADA);
    }

    /** Adiciona (6), edita (8), busca (9), busca o próximo ativo (40), exclui (7) e envia ou apaga em lote (42/43). */
    private void manutenir(byte[] pedido, int comando, int flag, byte[] d) {
        TreeMap<Long, byte[]> tabela = registros.get(comando);
        int status = POSICAO_STATUS.get(comando);
        long id = comando == CF ? d[0] & 0xFF : (d.length >= 4 ? le(d, 0, 4) : 0);
        byte[] registro = tabela.get(id);
        byte[] resposta = NADA;
        int retorno = 10;
        if (flag == 9) {
            retorno = registro != null ? 10 : 13;
            resposta = registro != null ? registro : NADA;
        } else if (flag == 40) {
            retorno = 13;
            for (byte[] r : tabela.tailMap(id, true).values()) {
                if (r[status] == 0) {
                    retorno = 10;
                    resposta = r;
                    break;
                }
            }
        } else if (flag == 7) {
            retorno = registro != null ? 10 : 13;
            if (registro != null) {
                registro[status] = 1;
                tocar(comando, id);
            }
        } else if (flag == 42) {
            int tamanho = comando == MU ? 68 : comando == MT ? 12 : 16;
            for (int i = 0; i + tamanho <= d.length; i += tamanho) {
                byte[] r = expandirLote(comando, Arrays.copyOfRange(d, i, i + tamanho));
                tabela.put(le(r, 0, 4), r);
                tocar(comando, le(r, 0, 4));
            }
        } else if (flag == 43) {
            tabela.clear();
            tocar(comando, 0);
            tocar(comando, INICIO_ID_VISITANTE);
        } else if ((flag == 6 && registro != null && registro[status] == 0)
                || (flag == 8 && registro == null && comando != MC && comando != MD && comando != CF)) {
            // Identificador inválido: devolve os próximos ids livres (morador e visitante, ou só o id)
            retorno = 13;
            resposta = new byte[comando == MTE || comando == MTF ? 4 : 8];
            le32(resposta, 0, maiorId(tabela, false) + 1);
            if (resposta.length == 8) {
                le32(resposta, 4, Math.max(maiorId(tabela, true), INICIO_ID_VISITANTE) + 1);
            }
        } else {
            tabela.put(id, d.clone());
            tocar(comando, id);
        }
        responder(pedido, retorno, resposta);
    }

    /** Monta o registro completo a partir de um item de lote: usuário 68 B, TAG 12 B, RF 16 B. */
    private static byte[] expandirLote(int comando, byte[] item) {
        if (comando == MU) {
            byte[] r = new byte[162];
            System.arraycopy(item, 0, r, 0, 4);        // id
            System.arraycopy(item, 4, r, 16, 34);      // nome
            System.arraycopy(item, 38, r, 109, 5);     // apartamento
            System.arraycopy(item, 43, r, 131, 4);     // dispositivos
            r[140] = item[47];                         // tipo de usuário
            System.arraycopy(item, 48, r, 158, 4);     // senha secundária
            System.arraycopy(item, 52, r, 141, 13);    // dias, datas e horários
            return data(r, 103);
        }
        byte[] r = new byte[comando == MT ? 80 : 85];
        System.arraycopy(item, 0, r, 0, 12);           // id, usuário, código
        if (comando == MR) {
            System.arraycopy(item, 12, r, 19, 4);      // timestamp
        }
        return data(r, 13);
    }

    private static long maiorId(TreeMap<Long, byte[]> tabela, boolean visitante) {
        Long maior = visitante ? tabela.floorKey(0xFFFFFFFFL) : tabela.lowerKey(INICIO_ID_VISITANTE);
        return maior == null || (visitante && maior < INICIO_ID_VISITANTE) ? 0 : maior;
    }

    /** Guarda a data de alteração do arquivo (TipoArquivo) que o comando muda: cadastros, configuração (1) ou rede (10). */
    private void tocar(int comando, long id) {
        Integer tipo = id >= INICIO_ID_VISITANTE ? ARQUIVO_VISITANTE.get(comando) : null;
        if (tipo == null) {
            tipo = ARQUIVO.getOrDefault(comando, comando >= NIPV4 ? 10 : 1);
        }
        temposArquivo.put(tipo, data(new byte[6], 0));
    }

    private byte[] dadosSincronismo() {
        byte[] vs = new byte[48];
        int[] comandos = {-1, MU, MD, MT, MR, -1, MTE, -1, MU, MT, MR, MTF};
        for (int i = 0; i < comandos.length; i++) {
            if (comandos[i] > 0) {
                // Os ids de visitante (posições 32, 36 e 40) vão como deslocamento a partir de INICIO_ID_VISITANTE
                boolean visitante = i >= 8 && i <= 10;
                long id = maiorId(registros.get(comandos[i]), visitante);
                le32(vs, i * 4, visitante ? Math.max(id - INICIO_ID_VISITANTE, 0) : id);
            }
        }
        le32(vs, 0, eventos.size());
        return vs;
    }

    /** Flag 8 grava a configuração; flag 9 devolve o que foi gravado (ou zeros), no formato que o programa lê. */
    private void configurar(byte[] pedido, int comando, int flag, byte[] d) {
        int sub = (comando == CT || comando == CL || comando == CS || comando == CN) ? d[0] & 0xFF : 0;
        byte[] resposta = NADA;
        if (flag == 8) {
            configuracoes.put(comando * 256 + sub, d.clone());
            tocar(comando, 0);
        } else {
            resposta = configuracao(comando, sub);
            if (comando == CS || comando == CN) {
                resposta = new byte[]{resposta[1], resposta[0]}; // a leitura vem como [tempo][saída]
            } else if (comando == CA) {
                resposta = Arrays.copyOf(resposta, 7);
            }
        }
        responder(pedido, 10, resposta);
    }

    /** A configuração gravada ou uma padrão do tamanho que a leitura espera, com a sub-chave no primeiro byte. */
    private byte[] configuracao(int comando, int sub) {
        byte[] valor = configuracoes.get(comando * 256 + sub);
        if (valor == null) {
            valor = new byte[comando == CL ? (sub == 0 ? 5 : 11) : TAMANHO_CONFIGURACAO.getOrDefault(comando, 1)];
            valor[0] = (byte) sub;
            if (comando == NIPV4) { // [modo][ip][máscara][gateway][dns]
                valor = new byte[]{0, 127, 0, 0, 1, (byte) 255, 0, 0, 0, 127, 0, 0, 1, 127, 0, 0, 1};
            } else if (comando == CSA) { // [id][senha 6][status][data]: a senha da linha de comando até outra ser gravada
                byte[] senhaPadrao = senha.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(senhaPadrao, 0, valor, 4, Math.min(senhaPadrao.length, 6));
                data(valor, 11);
            }
        }
        return valor;
    }

    /** MCS (164 B) montado das configurações gravadas. */
    private byte[] configuracaoGeral() {
        byte[] g = new byte[164];
        g[0] = 1;
        System.arraycopy(configuracao(CSA, 0), 4, g, 16, 6);   // senha do administrador
        g[22] = configuracao(0x0F, 0)[0];                      // intervalo de leitura
        g[23] = configuracao(0x24, 0)[0];                      // tempo de exibição
        System.arraycopy(configuracao(MG, 0), 0, g, 24, 20);
        for (int rotulo = 1; rotulo <= 4; rotulo++) {
            System.arraycopy(configuracao(CL, rotulo), 1, g, 34 + rotulo * 10, 10);
        }
        System.arraycopy(configuracao(CL, 0), 1, g, 84, 4);
        le32(g, 91, 115200);
        for (int tecla = 0; tecla < 5; tecla++) {
            System.arraycopy(configuracao(CT, tecla), 1, g, 95 + tecla * 8, 5);
        }
        byte[] p = configuracao(CP, 0); // gravado: [aviso, tag, tempo, tecla, dígito, saída, desativação]
        System.arraycopy(new byte[]{p[4], p[1], p[2], p[3], p[5], p[0], p[6]}, 0, g, 135, 7);
        byte[] a = configuracao(CA, 0); // gravado: [hIni, mIni, hFim, mFim, intermitência, saída, desativação]
        System.arraycopy(new byte[]{a[0], a[1], a[2], a[3], a[5], a[4], a[6]}, 0, g, 142, 7);
        return g;
    }

    /** MCN (392 B) montado das configurações de rede gravadas. */
    private byte[] configuracaoRede() {
        byte[] r = new byte[392];
        r[0] = 1;
        byte[] sca = configuracao(NSCAP, 0);
        r[2] = sca[0];
        System.arraycopy(sca, 1, r, 5, 2);
        System.arraycopy(configuracao(NSNTP, 0), 0, r, 109, 37);
        System.arraycopy(configuracao(NSCAP_CLI, 0), 0, r, 147, 37);
        byte[] ip = configuracao(NIPV4, 0);
        r[184] = ip[0];
        System.arraycopy(ip, 1, r, 188, 16);
        System.arraycopy(configuracao(NDDNS, 0), 0, r, 294, 86);
        return r;
    }

    private void buscarEventosPorPeriodo(byte[] pedido, byte[] d) {
        long inicio = chaveData(d, 4), fim = chaveData(d, 10);
        long primeiro = 0, ultimo = 0;
        for (byte[] evento : eventos) {
            long quando = chaveData(evento, 18);
            if (quando >= inicio && quando <= fim) {
                primeiro = primeiro == 0 ? le(evento, 0, 4) : primeiro;
                ultimo = le(evento, 0, 4);
            }
        }
        byte[] resposta = new byte[8];
        le32(resposta, 0, primeiro);
        le32(resposta, 4, ultimo);
        responder(pedido, primeiro > 0 ? 10 : 13, primeiro > 0 ? resposta : NADA);
    }

    /** Responde já se houver um código guardado; senão a leitura fica pendente até o próximo código digitado. */
    private boolean lerRemotamente(byte[] pedido) {
        if (codigoLido == null) {
            pedidoLeitura = pedido;
            System.out.println("Leitura remota pedida: digite o código.");
            return true;
        }
        responderLeitura(pedido, codigoLido);
        codigoLido = null;
        return false;
    }

    /** Responde uma leitura remota com o código: TAG [código], RF [código][timestamp], template/face [id temporário]. */
    private void responderLeitura(byte[] pedido, long codigo) {
        int comando = pedido[4] & 0xFF;
        byte[] resposta = new byte[comando == RF ? 8 : 4];
        le32(resposta, 0, codigo);
        if (comando == RF) {
            le32(resposta, 4, System.currentTimeMillis() / 1000);
        } else if (comando == LTR || comando == LFR) {
            // O programa pede em seguida (flag 32) o código do template ou da face por este id.
            byte[] lido = new byte[comando == LTR ? 512 : 1024];
            for (int i = 0; i < lido.length; i++) {
                lido[i] = (byte) ((codigo >> (8 * (i % 4))) + i);
            }
            leiturasRemotas.put(codigo, lido);
        }
        System.out.println("Leitura remota respondida com " + codigo);
        responder(pedido, 10, resposta);
    }

    /** Id do dispositivo no endereço (a base, se nenhum). */
    private long dispositivoNoEndereco(int endereco) {
        for (byte[] dispositivo : registros.get(MD).values()) {
            if (dispositivo[54] == endereco && dispositivo[44] == 0) {
                return le(dispositivo, 0, 4);
            }
        }
        return 1;
    }

    /** Evento de acesso no dispositivo para o TAG ou controle RF ativo que tem o código (bloqueado e sem usuário, se nenhum tiver). */
    private synchronized byte[] registrarEventoCodigo(long codigo, long dispositivo) {
        for (int comando : new int[]{MT, MR}) {
            for (byte[] recurso : registros.get(comando).values()) {
                if (le(recurso, 8, 4) == codigo && recurso[12] == 0) {
                    byte[] veiculo = Arrays.copyOfRange(recurso, comando == MT ? 19 : 24, comando == MT ? 80 : 85);
                    byte[] evento = registrarEvento(le(recurso, 4, 4), dispositivo, le(recurso, 0, 4), comando == MT ? 1 : 2, 0, 0, veiculo, codigo);
                    if (comando == MR) {
                        System.arraycopy(recurso, 19, evento, 150, 5); // timestamp e bateria
                    }
                    return evento;
                }
            }
        }
        System.out.println("Código " + codigo + " não cadastrado: evento bloqueado.");
        return registrarEvento(0xFFFFFFFFL, dispositivo, 0, 1, 1, 0, null, codigo);
    }

    /** Monta (155 B) e guarda um evento do dispositivo, com os dados do usuário que tiver o id; devolve os dados dele. */
    private synchronized byte[] registrarEvento(long usuarioId, long dispositivo, long recursoId, int tipoRecurso, int statusEvento,
            int acionamento, byte[] veiculo, long codigo) {
        byte[] usuario = registros.get(MU).get(usuarioId);
        byte[] e = new byte[155];
        le32(e, 0, eventos.size() + 1);
        le32(e, 4, usuarioId);
        le32(e, 8, dispositivo);
        le32(e, 12, recursoId);
        e[16] = (byte) tipoRecurso;
        data(e, 18);
        e[24] = (byte) acionamento;
        e[25] = (byte) statusEvento;
        if (usuario != null) {
            e[26] = usuario[140];                          // tipo de usuário
            System.arraycopy(usuario, 16, e, 27, 34);      // nome
            System.arraycopy(usuario, 109, e, 61, 5);      // apartamento
            System.arraycopy(usuario, 135, e, 66, 5);      // bloco
            System.arraycopy(usuario, 4, e, 71, 10);       // CPF e RG
            System.arraycopy(usuario, 154, e, 142, 4);     // complemento do RG
        }
        if (veiculo != null) {
            System.arraycopy(veiculo, 0, e, 81, 61);
        }
        le32(e, 146, codigo);
        eventos.add(e);
        System.out.println("Evento " + eventos.size() + " registrado (status " + statusEvento + ")");
        return e;
    }

    /** Envia o evento (comando 5, flag 10) quando o envio está ativo e a conexão fica livre; espera até 5 s. */
    private void enviarEvento(byte[] evento) {
        Thread envio = new Thread(() -> {
            long limite = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < limite) {
                if (envioEventos && !ocupado && saida != null && System.currentTimeMillis() - ultimoPacote > 300) {
                    byte[] cabecalho = {(byte) 0xA6, 0x02, 0, 0x01, ME, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0};
                    responder(cabecalho, 10, evento);
                    System.out.println("Evento " + le(evento, 0, 4) + " enviado ao programa.");
                    return;
                }
                dormir(50);
            }
            System.out.println("Evento " + le(evento, 0, 4) + " não enviado (envio desativado ou conexão ocupada); fica para as consultas.");
        }, "SimuladorMIP-evento");
        envio.setDaemon(true);
        envio.start();
    }

    /**
     * Resposta com o cabeçalho do pedido, a flag de retorno e os dados: um pacote por escrita, 50 ms entre pacotes,
     * nunca antes de TEMPO_PROCESSAMENTO depois do pedido (do último pacote, recebido ou enviado).
     */
    private void responder(byte[] pedido, int flag, byte[] dados) {
        dormir(TEMPO_PROCESSAMENTO - (System.currentTimeMillis() - ultimoPacote));
        byte[] pacote = Arrays.copyOf(pedido, 24 + dados.length);
        pacote[5] = (byte) flag;
        pacote[18] = (byte) dados.length;
        pacote[19] = (byte) (dados.length >> 8);
        pacote[20] = 0;
        pacote[21] = 0;
        System.arraycopy(dados, 0, pacote, 22, dados.length);
        int soma = soma(pacote, 22 + dados.length);
        pacote[22 + dados.length] = (byte) soma;
        pacote[23 + dados.length] = (byte) (soma >> 8);
        synchronized (travaEscrita) {
            dormir(50 - (System.currentTimeMillis() - ultimoEnvio));
            try {
                if (saida == null) {
                    throw new IOException("sem conexão");
                }
                saida.write(pacote);
                saida.flush();
            } catch (IOException ex) {
                System.out.println("Falha ao enviar: " + ex.getMessage());
            }
            ultimoEnvio = System.currentTimeMillis();
            ultimoPacote = ultimoEnvio;
        }
    }

    private static void dormir(long ms) {
        try {
            Thread.sleep(Math.max(ms, 0));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private static int soma(byte[] dados, int quantidade) {
        int soma = 0;
        for (int i = 0; i < quantidade; i++) {
            soma += dados[i] & 0xFF;
        }
        return soma & 0xFFFF;
    }

    /** Inteiro little-endian de até 4 bytes, sem sinal. */
    private static long le(byte[] dados, int inicio, int tamanho) {
        long valor = 0;
        for (int i = tamanho - 1; i >= 0; i--) {
            valor = (valor << 8) | (dados[inicio + i] & 0xFF);
        }
        return valor;
    }

    private static void le32(byte[] dados, int inicio, long valor) {
        for (int i = 0; i < 4; i++) {
            dados[inicio + i] = (byte) (valor >> (8 * i));
        }
    }

    /** Grava a data atual no formato do MIP: [dia, mês, ano-2000, hora, minuto, segundo]. */
    private static byte[] data(byte[] dados, int inicio) {
        Calendar c = Calendar.getInstance();
        int[] valores = {c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        for (int i = 0; i < 6; i++) {
            dados[inicio + i] = (byte) valores[i];
        }
        return dados;
    }

    /** Data do MIP como número comparável: aammddhhmmss. */
    private static long chaveData(byte[] dados, int inicio) {
        long chave = 0;
        for (int posicao : new int[]{2, 1, 0, 3, 4, 5}) {
            chave = chave * 100 + (dados[inicio + posicao] & 0xFF);
        }
        return chave;
    }

    /** Texto de tamanho fixo, cortado no primeiro byte 0. */
    private static String texto(byte[] dados, int inicio, int tamanho) {
        int fim = inicio;
        while (fim < inicio + tamanho && dados[fim] != 0) {
            fim++;
        }
        return new String(dados, inicio, fim - inicio, StandardCharsets.ISO_8859_1).trim();
    }
}
