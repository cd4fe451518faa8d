/*
 * Extends the inherited Flag protocol codes with a contiguous block of status codes, 0x86 through
 * 0x99, one value per step. Most of them report a failure for a particular kind of record
 * (configuration, device, user, template, holiday, event and so on), alongside generic error,
 * empty-data and synchronized-data results. Being an abstract class with only static constants, it
 * is used by reference and never instantiated.
 */
package br.com.pelretra.mipethernet.entity.protocolo;

import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Flag;

public abstract class FlagEntity extends Flag {

	/*flags de erro*/
	public static final int ERRO = 0x86;
	public static final int ERRO_CONSTRAINT_VIOLATION = 0x87;
	public static final int SEM_CONEXOES = 0x88;
	public static final int ERRO_BUSCA = 0x89;
	public static final int MIP_CONEXAO_DIFERENTE = 0x8A;
	public static final int ERRO_ENVIO = 0x8B;
	public static final int DADOS_SINCRONIZADOS = 0x8C;
	public static final int FALHA_CONFIGURACAO = 0x8D;
	public static final int FALHA_DISPOSITIVO = 0x8E;
	public static final int FALHA_USUARIO = 0x8F;
	public static final int FALHA_CHAVEIRO = 0x90;
	public static final int FALHA_CONTROLE = 0x91;
	public static final int FALHA_TEMPLATE = 0x92;
	public static final int FALHA_CONDOMINIO = 0x93;
	public static final int FALHA_CONFIGURACAO_REDE = 0x94;
	public static final int FALHA_FERIADO = 0x95;
	public static final int FALHA_EVENTO = 0x96;
	public static final int FALHA_FACE = 0x97;
	public static final int DADOS_VAZIOS = 0x98;
	public static final int ERRO_CRIACAO_CAMPO = 0x99;

}
