package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import br.com.pelretra.mipethernet.sdk.model.Usuario;

/**
 * Cria um pacote completo para que seja enviado ao comando, segundo o protocolo do equipamento MIP Ethernet
 */
abstract class Protocolo {

    // define a palavra chave de criptografia (nula)
    private static final byte PALAVRA_CRIPTOGRAFIA = 0x00;

    /**
     * Cria um pacote completo (versão 2) para que seja enviado ao comando, segundo o protocolo do equipamento MIP Ethernet
     *
     * @param dados dados a serem enviados
     * @param comando byte refrente ao comando codificado
     * @param usuarioLogado usuário logado cujo id e senha vão no cabeçalho do pacote
     * @param flag flag do comando
     * @return pacote completo do protocolo para mandar os dados ao MIP Ethernet
     */
    protected static byte[] criaPacoteCompleto(byte[] dados, byte comando, Usuario usuarioLogado, int flag) {
        byte[] pacoteMontado = new  byte[ProtocoloConstantes.TAMANHO_CABECALHO + dados.length];
        int i = 0;
        pacoteMontado[i++] = ProtocoloConstantes.START;   // inicio do pacote (BYTE)
        pacoteMontado[i++] = ProtocoloConstantes.VERSAO;          // versão do pacote (BYTE)
        pacoteMontado[i++] = 0x00;          // Palavra da criptografia (BYTE) - nula

        pacoteMontado[i++] = 1;             // quantidade de listas do pacote (BYTE)
        pacoteMontado[i++] = comando;       // campo COMANDO (BYTE)
        pacoteMontado[i++] = (byte) flag;   // Campo FLAG (BYTE) - o flag do comando

        // ID do usuario em 4 bytes, little endian
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() & 0xFF);
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() >> 8);
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() >> 16);
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() >> 24);

        // se o usuário possuir uma senha digitada, pegar apenas a parte numérica dela (3 bytes, little endian)
        if(usuarioLogado.getSenhaSoftware() != null && !usuarioLogado.getSenhaSoftware().isEmpty()) {
            Long sgaPassword = Long.valueOf(Converter.apenasNumeros(usuarioLogado.getSenhaSoftware()));
            pacoteMontado[i++] = (byte) (sgaPassword & 0xFF);
            pacoteMontado[i++] = (byte) (sgaPassword >> 8);
            pacoteMontado[i++] = (byte) (sgaPassword >> 16);
        } else {
            pacoteMontado[i++] = 0;
            pacoteMontado[i++] = 0;
            pacoteMontado[i++] = 0;
        }

        pacoteMontado[i++] = 1;
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;

        // tamanho do campo de dados, little endian, completado para 4 bytes
        pacoteMontado[i++] = (byte) (dados.length & 0xFF);
        pacoteMontado[i++] = (byte) (dados.length >> 8);
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;

        // sem criptografia: cada byte original é copiado para o pacote
        for (byte dado : dados) {
            pacoteMontado[i++] = dado;
        }

        // checksum: soma de todos os bytes do pacote até aqui
        int chks = calculaCheckSum(pacoteMontado, i);

        pacoteMontado[i++] = (byte) (chks & 0xFF);
        pacoteMontado[i++] = (byte) (chks >> 8);

        return pacoteMontado;
    }

    /**
     * Cria um pacote completo (versão 1) para que seja enviado ao comando, segundo o protocolo do equipamento MIP Ethernet
     *
     * @param dados dados a serem enviados
     * @param comando byte refrente ao comando codificado
     * @param usuarioLogado usuário logado cujo id e senha vão no cabeçalho do pacote
     * @param flag flag do comando
     * @return pacote completo do protocolo para mandar os dados ao MIP Ethernet
     */
    protected static byte[] criaPacoteCompletoV1(byte[] dados, byte comando, Usuario usuarioLogado, int flag) {
        byte[] pacoteMontado = new  byte[ProtocoloConstantes.TAMANHO_CABECALHO + dados.length];
        int i = 0;
        pacoteMontado[i++] = ProtocoloConstantes.START;   // inicio do pacote (BYTE)
        pacoteMontado[i++] = 0x01;          // versão do pacote (BYTE)
        pacoteMontado[i++] = 0x00;          // Palavra da criptografia (BYTE) - nula

        pacoteMontado[i++] = 1;             // quantidade de listas do pacote (BYTE)
        pacoteMontado[i++] = comando;       // campo COMANDO (BYTE)
        pacoteMontado[i++] = (byte) flag;   // Campo FLAG (BYTE) - o flag do comando

        // ID do usuario em 4 bytes, little endian
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() & 0xFF);
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() >> 8);
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() >> 16);
        pacoteMontado[i++] = (byte) (usuarioLogado.getId() >> 24);

        // se o usuário possuir uma senha digitada, pegar apenas a parte numérica dela (3 bytes, little endian)
        if(usuarioLogado.getSenhaSoftware() != null && !usuarioLogado.getSenhaSoftware().isEmpty()) {
            Long sgaPassword = Long.valueOf(Converter.apenasNumeros(usuarioLogado.getSenhaSoftware()));
            pacoteMontado[i++] = (byte) (sgaPassword & 0xFF);
            pacoteMontado[i++] = (byte) (sgaPassword >> 8);
            pacoteMontado[i++] = (byte) (sgaPassword >> 16);
        } else {
            pacoteMontado[i++] = 0;
            pacoteMontado[i++] = 0;
            pacoteMontado[i++] = 0;
        }

        pacoteMontado[i++] = 1;
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;

        // tamanho do campo de dados, little endian, completado para 4 bytes
        pacoteMontado[i++] = (byte) (dados.length & 0xFF);
        pacoteMontado[i++] = (byte) (dados.length >> 8);
        pacoteMontado[i++] = 0;
        pacoteMontado[i++] = 0;

        // sem criptografia: cada byte original é copiado para o pacote
        for (byte dado : dados) {
            pacoteMontado[i++] = dado;
        }

        // checksum: soma de todos os bytes do pacote até aqui
        int chks = calculaCheckSum(pacoteMontado, i);

        pacoteMontado[i++] = (byte) (chks & 0xFF);
        pacoteMontado[i++] = (byte) (chks >> 8);

        return pacoteMontado;
    }

    /** Soma os valores sem sinal dos primeiros bytes do pacote */
    private static int calculaCheckSum(byte[] dados, int quantidade) {
              int chks = 0;
        try {
            for (int i = 0; i < quantidade; i++) {
                chks += ((dados[i] & 0xff));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return chks;
    }

    /** Aplica o XOR com a palavra de criptografia em cada byte dos dados */
    private static byte[] encryptPacoteDados(byte[] dados) {
        byte[] dadosCriptografados = new byte[dados.length];
        int i = 0;
        for(byte dado : dados) {
            dadosCriptografados[i++] = (byte) ((dado ^ PALAVRA_CRIPTOGRAFIA));
        }
        return dadosCriptografados;
    }

    /** Aplica o XOR com a palavra de criptografia em cada byte dos dados */
    private static byte[] decryptPacoteDados(byte[] dados) {
        byte[] dadosCriptografados = new byte[dados.length];
        int i = 0;
        for(byte dado : dados) {
            dadosCriptografados[i++] = (byte) ((dado ^ PALAVRA_CRIPTOGRAFIA));
        }
        return dadosCriptografados;
    }

    /** Analisa o pacote de retorno para ver se está conforme ou não - retornar o campo FLAG com o código de erro ou não */
    protected static int converteFlagRetorno(byte[] dados) {
        return analisaFlagPacoteRetorno(dados);
    }

    /** Analisa o pacote de retorno para ver se está conforme ou não - retornar o campo FLAG com o código de erro ou não */
    private static int analisaFlagPacoteRetorno(byte[] dados) {
        if(dados.length < 24) {
            return 33;
        }
        return Flag.getFlagByteValor(dados[5]);
    }
}
