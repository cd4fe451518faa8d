/*
 * Gathers the static constants a packet codec shares: framing bytes and offsets, timeouts, one
 * code byte per command followed by the lengths used with it, fixed widths and bit positions. No
 * field holds state. Every field is a compile-time constant except VALOR_FFFFFFFF and
 * INICIO_ID_VISITANTE, which Long.decode sets once when the class initializes. buscaComando is the
 * only method; it maps a received command byte back to its constant's name plus two hex digits.
 * Protected fields are reachable from subclasses and from this package only, while public ones are
 * open to any caller.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

/**
 * Classe  Pt_Br: Mantém as constantes do protocolo.
 * <p>
 * Classe Eng_Br: Keeps the protocol constants.
 */
public abstract class ProtocoloConstantes {
    //***************************Configurações gerais***********************
    public static final int TAMANHO_CABECALHO = 24;
    /**
     * Offsets 4 and 5 both lie inside the 24-byte span given by TAMANHO_CABECALHO, as do 18 and 22
     * below, so a change to the header length has to be checked against all four offsets together.
     */
    public static final int POSICAO_COMANDO = 4;
    public static final int POSICAO_FLAG = 5;
    /**
     * The cast is required because 0xA6 is 166, which is outside the signed byte range; the stored
     * value is -90, and it compares equal to a received byte whose bits are 0xA6.
     */
    protected static final byte START = (byte) 0xA6;
    /**
     * Protected, so these framing values are visible to subclasses and to classes in this package
     * but are not part of the public constant set.
     */
    protected static final byte VERSAO = 0x02;
    protected static final byte VERSAO_MIP_V2 = 0x01;
    protected static final byte ENDERECO_ORIGEM = 0x00;
    protected static final byte ENDERECO_DESTINO = 0x01;
    protected static final byte MIP_ID = 0x01;
    /**
     * Both offsets are plain literals rather than sums of other constants, so moving a header
     * field means editing them by hand.
     */
    public static final int POSICAO_CAMPO_DADOS = 18;
    public static final int INICIO_PACOTE = 22;
    public static final int TIMEOUT_EXTRA = 5000;
    public static final int TIMEOUT_CONEXAO = 35000;
    /**
     * Both timeouts are derived from TIMEOUT_CONEXAO: 35000 + 15000 = 50000 here and 35000 +
     * 330000 = 365000 on the next line. Changing TIMEOUT_CONEXAO shifts both of them by the same
     * amount.
     */
    public static final int TIMEOUT_COMANDO_CAPTURA = TIMEOUT_CONEXAO + 15000;
    public static final int TIMEOUT_COMANDO_EXCLUSAO = TIMEOUT_CONEXAO + 330000;
    /**
     * (byte) 0xFF is -1, and widening a byte to long keeps the sign, so this field holds -1L with
     * all 64 bits set.
     */
    public static final long VALOR_FF = (byte) 0xFF;
    /**
     * Long.decode parses the text as a positive long, 4294967295. An int literal 0xFFFFFFFF would
     * instead be -1. Because this is a method call, the field is set at class initialization
     * rather than being a compile-time constant.
     */
    public static final long VALOR_FFFFFFFF = Long.decode("0xFFFFFFFF");
    public static final long VALOR_0 = 0x00;
    public static final int TAMANHO_MTU = 250;
    /**
     * 0x80000000 decodes to 2147483648, one more than Integer.MAX_VALUE, so it only fits in a
     * long. The field is a boxed Long, so compare it with equals or after unboxing, because ==
     * between two Long objects compares identity.
     */
    public static final Long INICIO_ID_VISITANTE = Long.decode("0x80000000");
    /**
     * Like START, this needs the cast: 0xA0 is stored as -96. Because the switch in buscaComando
     * compares byte values, a received 0xA0 still selects the EN case.
     */
    public static final byte EN = (byte) 0xA0;
    /**
     * Each public byte below is a command code. The protected int fields named with the same
     * prefix that follow it hold the lengths paired with that code. buscaComando reads only the
     * code bytes, never the lengths.
     */
    public static final byte MU = 0x01;
    protected static final int MU_TAMANHO_PACOTE_DADOS = 154;
    protected static final int MU_TAMANHO_PACOTE_DADOS_NOVO = 162;
    protected static final int MU_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    protected static final int MU_TAMANHO_PACOTE_DADOS_LOTE = 68;
    public static final byte MC = 0x02;
    protected static final int MC_TAMANHO_PACOTE_DADOS = 198;
    protected static final int MC_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    public static final byte MR = 0x07;
    protected static final int MR_TAMANHO_PACOTE_DADOS = 85;
    protected static final int MR_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    protected static final int MR_TAMANHO_PACOTE_DADOS_LOTE = 16;
    public static final byte MT = 0x06;
    protected static final int MT_TAMANHO_PACOTE_DADOS = 80;
    protected static final int MT_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    protected static final int MT_TAMANHO_PACOTE_DADOS_LOTE = 12;
    public static final byte MTE = 0x3A;
    /**
     * The MTE sizes add up: 1667 + 79 = 1746 (MTE_MAX_TAMANHO_PACOTE_DADOS), and 79 + the 24-byte
     * header = 103 (MTE_TAMANHO_CABECALHO_SEM_CODIGO). All of them are literals, so changing one
     * part means updating the totals by hand.
     */
    protected static final int MTE_TAMANHO_PACOTE_CODIGO = 1667;
    protected static final int MTE_TAMANHO_PACOTE_DADOS_SEM_CODIGO = 79;
    protected static final int MTE_MAX_TAMANHO_PACOTE_DADOS = 1746;
    protected static final int MTE_TAMANHO_CABECALHO_SEM_CODIGO = 103;
    protected static final int MTE_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    protected static final int MTE_TAMANHO_PACOTE_DADOS_LER = 4;
    /**
     * The _NOVO pair keeps the same sum with one more byte: 1667 + 80 = 1747.
     */
    protected static final int MTE_TAMANHO_PACOTE_DADOS_SEM_CODIGO_NOVO = 80;
    protected static final int MTE_MAX_TAMANHO_PACOTE_DADOS_NOVO = 1747;
    public static final byte MD = 0x04;
    protected static final int MD_TAMANHO_PACOTE_DADOS = 221;
    protected static final int MD_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    public static final byte ME = 0x05;
    protected static final int ME_TAMANHO_PACOTE_DADOS = 142;
    /**
     * Derived instead of written as a literal: 142 + 13 = 155. It follows any change to
     * ME_TAMANHO_PACOTE_DADOS automatically.
     */
    protected static final int ME_TAMANHO_PACOTE_DADOS_NOVO = ME_TAMANHO_PACOTE_DADOS + 13;
    protected static final int ME_TAMANHO_PACOTE_DADOS_BUSCA = 4;
    public static final int ME_TAMANHO_PACOTE_DADOS_INFO_USUARIO = 55;
    /**
     * Unlike its neighbours, MV has a length but no code byte in this class, so buscaComando has
     * no case for it.
     */
    public static final int MV_TAMANHO_PACOTE_DADOS = 61;
    public static final byte TUA = 0x3D;
    protected static final int TUA_TAMANHO_PACOTE_DADOS = 7;
    protected static final int TUA_TAMANHO_PACOTE_DADOS_BUSCA = 1;
    public static final byte CD = 0x08;
    protected static final int CD_TAMANHO_PACOTE_DADOS = 6;
    public static final byte BE = 0x09;
    protected static final int BE_TAMANHO_PACOTE_DADOS = 8;
    protected static final int BE_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CT = 0x0B;
    protected static final int CT_TAMANHO_PACOTE_DADOS = 6;
    protected static final int CT_TAMANHO_PACOTE_DADOS_BUSCA = 1;
    public static final byte CP = 0x0C;
    protected static final int CP_TAMANHO_PACOTE_DADOS = 7;
    protected static final int CP_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    /**
     * 0x80 is the int 128, the value of bit 7 (BIT_7) in a byte. It is declared int, not byte, so
     * it stays positive.
     */
    public static final int VALOR_PANICO_QUANTIDADE_VEZES = 0x80;
    public static final byte BEP = 0x39;
    /**
     * The BEP lengths are typed byte instead of int. The values 8 and 16 fit easily, and they
     * widen to int wherever they are used in arithmetic.
     */
    protected static final byte BEP_TAMANHO_PACOTE_DADOS = 8;
    protected static final byte BEP_TAMANHO_PACOTE_DADOS_BUSCA = 16;
    public static final byte CA = 0x0D;
    protected static final int CA_TAMANHO_PACOTE_DADOS = 8;
    protected static final int CA_TAMANHO_PACOTE_DADOS_NOVO = 7;
    protected static final int CA_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CB = 0x0E;
    protected static final int CB_TAMANHO_PACOTE_DADOS = 2;
    protected static final int CB_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CI = 0x0F;
    protected static final int CI_TAMANHO_PACOTE_DADOS = 1;
    protected static final int CI_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CL = 0x10;
    protected static final int CL_TAMANHO_PACOTE_DADOS_APARTAMENTO = 5;
    protected static final int CL_TAMANHO_PACOTE_DADOS_NIVEL = 11;
    protected static final int CL_TAMANHO_PACOTE_DADOS_BUSCA = 1;
    public static final byte UID = 0x32;
    protected static final int UID_TAMANHO_PACOTE_DADOS = 10;
    protected static final int UID_TAMANHO_PACOTE_DADOS_NOVO = 13;
    protected static final int UID_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte SE = 0x12;
    protected static final int SE_TAMANHO_PACOTE_DADOS = 2;
    public static final byte CR = 0x13;
    protected static final int CR_TAMANHO_PACOTE_DADOS = 6;
    protected static final int CR_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CS = 0x14;
    protected static final int CS_TAMANHO_PACOTE_DADOS = 2;
    protected static final int CS_TAMANHO_PACOTE_DADOS_BUSCA = 1;
    public static final byte VS = 0x17;
    /**
     * Twelve 4-byte fields follow, from here through VS_ULTIMO_FACE_ID: 12 × 4 = 48, which matches
     * VS_TAMANHO_PACOTE_DADOS_NOVO.
     */
    protected static final int VS_ULTIMO_EVENTO_ID = 4;
    protected static final int VS_ULTIMO_USUARIO_ID = 4;
    protected static final int VS_ULTIMO_DISPOSITIVO_ID = 4;
    protected static final int VS_ULTIMO_CHAVEIRO_TAG_ID = 4;
    protected static final int VS_ULTIMO_CONTROLE_RF_ID = 4;
    protected static final int VS_ULTIMO_TEMPLATE_ID = 4;
    protected static final int VS_ULTIMO_USUARIO_VISITANTE_ID = 4;
    protected static final int VS_ULTIMO_CHAVEIRO_TAG_VISITANTE_ID = 4;
    protected static final int VS_ULTIMO_CONTROLE_RF_VISITANTE_ID = 4;
    protected static final int VS_ULTIMO_VEICULO_ID = 4;
    protected static final int VS_ULTIMO_RELACAO_ID = 4;
    protected static final int VS_ULTIMO_FACE_ID = 4;
    protected static final int VS_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    /**
     * 44 is 11 × 4, one 4-byte field fewer than the 48 of the _NOVO length below.
     */
    protected static final int VS_TAMANHO_PACOTE_DADOS = 44;
    protected static final int VS_TAMANHO_PACOTE_DADOS_NOVO = 48;
    public static final byte CN = 0x1A;
    protected static final int CN_TAMANHO_PACOTE_DADOS = 2;
    protected static final int CN_TAMANHO_PACOTE_DADOS_BUSCA = 1;
    public static final byte RF = 0x26;
    protected static final int RF_TAMANHO_PACOTE_DADOS = 8;
    protected static final int RF_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte LT = 0x1c;
    protected static final int LT_TAMANHO_PACOTE_DADOS = 4;
    protected static final int LT_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte LTR = 0x45;
    /**
     * 1667 is the same value as MTE_TAMANHO_PACOTE_CODIGO, MTF_TAMANHO_PACOTE_CODIGO,
     * LFR_TAMANHO_PACOTE_DADOS and TAMANHO_1667. Each is a separate literal, so they do not change
     * together.
     */
    protected static final int LTR_TAMANHO_PACOTE_DADOS = 1667;
    protected static final int LTR_TAMANHO_PACOTE_DADOS_BUSCA = 4;
    protected static final int LTR_TAMANHO_PACOTE_DADOS_BUSCA_NOVO = 5;
    public static final byte LCR = 0x46;
    protected static final int LCR_TAMANHO_PACOTE_DADOS = 5;
    protected static final int LCR_TAMANHO_PACOTE_DADOS_NOVO = 6;
    protected static final int LCR_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte MG = 0x22;
    protected static final int MG_TAMANHO_PACOTE_DADOS = 20;
    protected static final int MG_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CVM = 0x23;
    protected static final int CVM_TAMANHO_PACOTE_DADOS = 1;
    protected static final int CVM_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CX = 0x24;
    protected static final int CX_TAMANHO_PACOTE_DADOS = 1;
    protected static final int CX_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CSE = 0x25;
    protected static final int CSE_TAMANHO_PACOTE_DADOS = 1;
    protected static final int CSE_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte CSA = 0x28;
    protected static final int CSA_TAMANHO_PACOTE_DADOS = 17;
    protected static final int CSA_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte NIPV4 = 0x3F;
    protected static final int NIPV4_TAMANHO_PACOTE_DADOS = 17;
    protected static final int NIPV4_TAMANHO_PACOTE_DADOS_NOVO = 21;
    public static final byte NIPV6 = 0x40;
    protected static final int NIPV6_TAMANHO_PACOTE_DADOS = 49;
    protected static final int NIP_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte NSSDP = 0x41;
    protected static final int NSSDP_TAMANHO_PACOTE_DADOS = 1;
    protected static final int NSSDP_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte NSNTP = 0x42;
    protected static final int NSNTP_TAMANHO_PACOTE_DADOS = 37;
    protected static final int NSNTP_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte NSCAP = 0x43;
    protected static final int NSCAP_TAMANHO_PACOTE_DADOS = 3;
    protected static final int NSCAP_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte NDDNS = 0x47;
    protected static final int NDDNS_TAMANHO_PACOTE_DADOS = 86;
    protected static final int NDDNS_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte ASR = 0x18;
    protected static final int ASR_TAMANHO_PACOTE_DADOS = 12;
    public static final byte CF = 0x49;
    protected static final int CF_TAMANHO_PACOTE_DADOS = 38;
    protected static final int CF_TAMANHO_PACOTE_DADOS_BUSCA = 1;
    public static final byte SL = 0x4A;
    protected static final int SL_TAMANHO_PACOTE_DADOS = 16;
    protected static final int SL_TAMANHO_PACOTE_DADOS_RETORNO = 5;
    protected static final int MANUTENIR_IDENTIFICADOR_INVALIDO = 8;
    protected static final int MANUTENIR_IDENTIFICADOR_INVALIDO_TEMPLATE = 4;
    public static final byte MCS = 0x4B;
    protected static final int MCS_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    protected static final int MCS_TAMANHO_PACOTE_DADOS = 164;
    public static final byte MCN = 0x4C;
    protected static final int MCN_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    protected static final int MCN_TAMANHO_PACOTE_DADOS = 392;
    public static final byte NSCAP_CLI = 0x4f;
    protected static final int NSCAP_CLI_TAMANHO_PACOTE_DADOS = 37;
    protected static final int NSCAP_CLI_TAMANHO_PACOTE_DADOS_BUSCA = 0;
    public static final byte EVC = 0x4E;
    protected static final int EVC_TAMANHO_PACOTE_DADOS = 0;
    public static final byte MTF = 0x50;
    /**
     * The MTF sizes repeat the MTE values exactly: 1667 + 79 = 1746, and 79 + 24 = 103. Both
     * groups are literals, so editing one group does not update the other.
     */
    protected static final int MTF_TAMANHO_PACOTE_CODIGO = 1667;
    protected static final int MTF_TAMANHO_PACOTE_DADOS_SEM_CODIGO = 79;
    protected static final int MTF_MAX_TAMANHO_PACOTE_DADOS = 1746;
    protected static final int MTF_TAMANHO_CABECALHO_SEM_CODIGO = 103;
    protected static final int MTF_TAMANHO_PACOTE_DADOS_EXCLUSAO = 4;
    protected static final int MTF_TAMANHO_PACOTE_DADOS_LER = 4;
    public static final byte LFR = 0x51;
    protected static final int LFR_TAMANHO_PACOTE_DADOS = 1667;
    protected static final int LFR_TAMANHO_PACOTE_DADOS_BUSCA = 4;
    public static final byte ATB = 0x52;
    protected static final int ATB_TAMANHO_PACOTE_DADOS = 0;
    public static final byte SINC_REM = 0x53;
    protected static final int SINC_REM_TAMANHO_PACOTE_DADOS = 4;
    /**
     * Each TAMANHO_n constant equals its own suffix, so the name always states the width it
     * carries.
     */
    public static final int TAMANHO_1 = 1;
    public static final int TAMANHO_2 = 2;
    public static final int TAMANHO_3 = 3;
    public static final int TAMANHO_4 = 4;
    public static final int TAMANHO_5 = 5;
    public static final int TAMANHO_6 = 6;
    public static final int TAMANHO_7 = 7;
    public static final int TAMANHO_8 = 8;
    public static final int TAMANHO_9 = 9;
    public static final int TAMANHO_10 = 10;
    public static final int TAMANHO_16 = 16;
    public static final int TAMANHO_17 = 17;
    public static final int TAMANHO_18 = 18;
    public static final int TAMANHO_20 = 20;
    public static final int TAMANHO_34 = 34;
    public static final int TAMANHO_61 = 61;
    public static final int TAMANHO_1667 = 1667;
    /**
     * 1691 is 1667 + 24: a 1667-byte data length plus the TAMANHO_CABECALHO header.
     */
    public static final int TAMANHO_1691 = 1691;
    //***********************Configurações de Bits*****************************
    public static final int BIT_0 = 0;
    /**
     * The BIT_n values equal their suffix, so BIT_0 through BIT_7 cover positions 0 to 7 of a
     * single byte. For example, 1 << BIT_7 is 0x80.
     */
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_3 = 3;
    public static final int BIT_4 = 4;
    public static final int BIT_5 = 5;
    public static final int BIT_6 = 6;
    public static final int BIT_7 = 7;

    /**
     * Pesquisa qual comando que foi recebido.
     *
     * @param dadosRecebido comando recebido
     * @return comando formatado em hexadecimal em forma de String.
     */
    public static String buscaComando(final byte dadosRecebido) {
        // The builder starts empty and only a matching case appends to it. A byte with no case
        // therefore produces an empty string, never null.
        final StringBuilder retorno = new StringBuilder("");
        // Every case label must be a distinct compile-time constant of type byte. Giving a new
        // command code the same value as an existing one makes this switch fail to compile, and a
        // code declared without an added case here falls through to default.
        switch (dadosRecebido) {
            // For a byte argument, %02x prints the two's-complement bits as unsigned, lowercase
            // hex. For example, buscaComando((byte) 0xA0) returns "EN - Hexa:a0", and
            // buscaComando((byte) 0x01) returns "MU - Hexa:01".
            case EN -> retorno.append("EN - Hexa:").append(String.format("%02x", dadosRecebido));
            case MU -> retorno.append("MU - Hexa:").append(String.format("%02x", dadosRecebido));
            case MC -> retorno.append("MC - Hexa:").append(String.format("%02x", dadosRecebido));
            case MR -> retorno.append("MR - Hexa:").append(String.format("%02x", dadosRecebido));
            case MT -> retorno.append("MT - Hexa:").append(String.format("%02x", dadosRecebido));
            case MTE -> retorno.append("MTE - Hexa:").append(String.format("%02x", dadosRecebido));
            case MD -> retorno.append("MD - Hexa:").append(String.format("%02x", dadosRecebido));
            case ME -> retorno.append("ME - Hexa:").append(String.format("%02x", dadosRecebido));
            case TUA -> retorno.append("TUA - Hexa:").append(String.format("%02x", dadosRecebido));
            case CD -> retorno.append("CD - Hexa:").append(String.format("%02x", dadosRecebido));
            case BE -> retorno.append("BE - Hexa:").append(String.format("%02x", dadosRecebido));
            case CT -> retorno.append("CT - Hexa:").append(String.format("%02x", dadosRecebido));
            case CP -> retorno.append("CP - Hexa:").append(String.format("%02x", dadosRecebido));
            case BEP -> retorno.append("BEP - Hexa:").append(String.format("%02x", dadosRecebido));
            case CA -> retorno.append("CA - Hexa:").append(String.format("%02x", dadosRecebido));
            case CB -> retorno.append("CB - Hexa:").append(String.format("%02x", dadosRecebido));
            case CI -> retorno.append("CI - Hexa:").append(String.format("%02x", dadosRecebido));
            case CL -> retorno.append("CL - Hexa:").append(String.format("%02x", dadosRecebido));
            case CN -> retorno.append("CN - Hexa:").append(String.format("%02x", dadosRecebido));
            case CS -> retorno.append("CS - Hexa:").append(String.format("%02x", dadosRecebido));
            case CX -> retorno.append("CX - Hexa:").append(String.format("%02x", dadosRecebido));
            case CR -> retorno.append("CR - Hexa:").append(String.format("%02x", dadosRecebido));
            case VS -> retorno.append("VS - Hexa:").append(String.format("%02x", dadosRecebido));
            case RF -> retorno.append("RF - Hexa:").append(String.format("%02x", dadosRecebido));
            case UID -> retorno.append("UID - Hexa:").append(String.format("%02x", dadosRecebido));
            case MG -> retorno.append("MG - Hexa:").append(String.format("%02x", dadosRecebido));
            case CSA -> retorno.append("CSA - Hexa:").append(String.format("%02x", dadosRecebido));
            case LT -> retorno.append("LT - Hexa:").append(String.format("%02x", dadosRecebido));
            case LTR -> retorno.append("LTR - Hexa:").append(String.format("%02x", dadosRecebido));
            case LCR -> retorno.append("LCR - Hexa:").append(String.format("%02x", dadosRecebido));
            case SE -> retorno.append("SE - Hexa:").append(String.format("%02x", dadosRecebido));
            case CVM -> retorno.append("CVM - Hexa:").append(String.format("%02x", dadosRecebido));
            case CSE -> retorno.append("CSE - Hexa:").append(String.format("%02x", dadosRecebido));
            case NIPV4 -> retorno.append("NIPV4 - Hexa:").append(String.format("%02x", dadosRecebido));
            case NIPV6 -> retorno.append("NIPV6 - Hexa:").append(String.format("%02x", dadosRecebido));
            case NSNTP -> retorno.append("NSNTP - Hexa:").append(String.format("%02x", dadosRecebido));
            case NSCAP -> retorno.append("NSCAP - Hexa:").append(String.format("%02x", dadosRecebido));
            case NSSDP -> retorno.append("NSSDP - Hexa:").append(String.format("%02x", dadosRecebido));
            case NDDNS -> retorno.append("NDDNS - Hexa:").append(String.format("%02x", dadosRecebido));
            case ASR -> retorno.append("ASR - Hexa:").append(String.format("%02x", dadosRecebido));
            case CF -> retorno.append("CF - Hexa:").append(String.format("%02x", dadosRecebido));
            case SL -> retorno.append("SL - Hexa:").append(String.format("%02x", dadosRecebido));
            case MCS -> retorno.append("MCS - Hexa:").append(String.format("%02x", dadosRecebido));
            case MCN -> retorno.append("MCN - Hexa:").append(String.format("%02x", dadosRecebido));
            case NSCAP_CLI -> retorno.append("NSCAP_CLI - Hexa:").append(String.format("%02x", dadosRecebido));
            // The labels do not follow the order of the declarations above. With arrow cases there
            // is no fall-through, so only the one matching line ever appends.
            case EVC -> retorno.append("EVC - Hexa:").append(String.format("%02x", dadosRecebido));
            case MTF -> retorno.append("MTF - Hexa:").append(String.format("%02x", dadosRecebido));
            case LFR -> retorno.append("LFR - Hexa:").append(String.format("%02x", dadosRecebido));
            // The empty default keeps the builder unchanged. For example, a byte such as 0x30,
            // which no constant here uses, yields "".
            default -> {
            }
        }
        // The result is either "" or the name, " - Hexa:", and exactly two hex digits.
        return retorno.toString();
    }
}
