/*
 * Describes one software button binding: which SoftwareTeclasOpcao it is, plus the
 * DispositivoEntity, SaidaDispositivo output and CondominioEntity it points at.
 * SoftwareTeclasOpcao is numbered 0 to 7 by ordinal, while SaidaDispositivo is numbered 1 to 8, so
 * the two conversions are offset by one. SoftwareConfiguracaoEntity keys its map by the tecla
 * field.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

public class SoftwareTeclaEntity extends BaseModel {

	public enum SoftwareTeclasOpcao {

		BOTAO_ACIONAMENTO_1, BOTAO_ACIONAMENTO_2, BOTAO_ACIONAMENTO_3, BOTAO_ACIONAMENTO_4, BOTAO_ACIONAMENTO_5,
		BOTAO_ACIONAMENTO_6, BOTAO_ACIONAMENTO_7, BOTAO_ACIONAMENTO_8;

		/**
		 * Indexes by ordinal: 0 gives BOTAO_ACIONAMENTO_1 and 7 gives BOTAO_ACIONAMENTO_8, while
		 * anything above 7 gives null; a negative value throws ArrayIndexOutOfBoundsException.
		 */
		public static SoftwareTeclasOpcao getSoftwareTeclasOpcao(int value) {
			if (value > SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8.ordinal()) {
				return null;
			} else {
				return SoftwareTeclasOpcao.values()[value];
			}
		}

		/**
		 * Returns the same number as the ordinal, 0 to 7, so getSoftwareTeclasOpcao(getValor())
		 * gives back the constant.
		 */
		public int getValor() {
			switch (this) {
			case BOTAO_ACIONAMENTO_1:
				return 0;
			case BOTAO_ACIONAMENTO_2:
				return 1;
			case BOTAO_ACIONAMENTO_3:
				return 2;
			case BOTAO_ACIONAMENTO_4:
				return 3;
			case BOTAO_ACIONAMENTO_5:
				return 4;
			case BOTAO_ACIONAMENTO_6:
				return 5;
			case BOTAO_ACIONAMENTO_7:
				return 6;

			case BOTAO_ACIONAMENTO_8:
				return 7;
			}
			return 8;
		}

	}

	public enum SaidaDispositivo {

		SAIDA_1, SAIDA_2, SAIDA_3, SAIDA_4, SAIDA_5, SAIDA_6, SAIDA_7, SAIDA_8;

		/**
		 * One-based: SAIDA_3 returns 3, one more than its ordinal.
		 */
		public int getValor() {
			switch (this) {
			case SAIDA_1:
				return 1;
			case SAIDA_2:
				return 2;
			case SAIDA_3:
				return 3;
			case SAIDA_4:
				return 4;
			case SAIDA_5:
				return 5;
			case SAIDA_6:
				return 6;
			case SAIDA_7:
				return 7;
			case SAIDA_8:
				return 8;
			}
			return 0;
		}

		/**
		 * Reverse of getValor for 1 to 8; 0, negatives and anything above 8 return null, so
		 * callers must null-check.
		 */
		public static SaidaDispositivo getSaidaDispositivo(int valor) {
			switch (valor) {
			case 1:
				return SAIDA_1;
			case 2:
				return SAIDA_2;
			case 3:
				return SAIDA_3;
			case 4:
				return SAIDA_4;
			case 5:
				return SAIDA_5;
			case 6:
				return SAIDA_6;
			case 7:
				return SAIDA_7;
			case 8:
				return SAIDA_8;
			}
			return null;
		}
	}

	// atributos
	private SoftwareTeclasOpcao tecla;
	private DispositivoEntity dispositivo;
	private SaidaDispositivo identificadorSaida;
	private CondominioEntity condominio;

	// getters e setters
	/**
	 * @return the condominio
	 */
	public CondominioEntity getCondominio() {
		return condominio;
	}

	/**
	 * @param condominio the condominio to set
	 */
	public void setCondominio(CondominioEntity condominio) {
		this.condominio = condominio;
	}

	
	 public DispositivoEntity getDispositivo() { 
		 return  dispositivo; }
	 
	public void setDispositivo(DispositivoEntity dispositivo) {
		this.dispositivo = dispositivo;
	}

	
	 public SaidaDispositivo getIdentificadorSaida() { 
		 return  identificadorSaida; }
	 
	public void setIdentificadorSaida(SaidaDispositivo identificadorSaida) {
		this.identificadorSaida = identificadorSaida;
	}

	public SoftwareTeclasOpcao getTecla() {
		return tecla;
	}

	public void setTecla(SoftwareTeclasOpcao tecla) {
		this.tecla = tecla;
	}

	@Override
	public String toString() {
		// Prints the key name and only the device id, with empty text when either is null.
		return "SoftwareTeclaEntity{ " +
			   "tecla=" + (tecla!= null ? tecla.name() : "") +
			   ", dispositivo=" + (dispositivo!= null ? dispositivo.getId() : "") +
			   ", identificadorSaida=" + identificadorSaida +
			   '}';
	}
}
