/*
 * Stores one software settings record tied to a CondominioEntity. It holds display flags, counts,
 * a SoftwareTempo choice and a map from each SoftwareTeclasOpcao to its SoftwareTeclaEntity. The
 * map is built lazily by verificaTeclaSoftware, which every tecla getter and setter calls first,
 * so it starts with one inactive entry per enum constant and the setters only replace values by
 * key. SoftwareTempo converts between its constants, their ordinal index and a multiple of 5 from
 * 0 to 60, and falls back to TEMPO_30 for numbers outside its cases.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity.SoftwareTeclasOpcao;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SoftwareConfiguracaoEntity extends BaseModel {

	// atributos
	private Map<SoftwareTeclasOpcao, SoftwareTeclaEntity> teclasSoftware;
	private StatusSistema configTeclas;

	/**
	 * Thirteen constants whose getValor is five times the ordinal, e.g. TEMPO_25 has ordinal 5 and
	 * value 25.
	 */
	public enum SoftwareTempo {
		TEMPO_0, TEMPO_5, TEMPO_10, TEMPO_15, TEMPO_20, TEMPO_25, TEMPO_30, TEMPO_35, TEMPO_40, TEMPO_45, TEMPO_50,
		TEMPO_55, TEMPO_60;

		/**
		 * Looks up by ordinal index, not by value: 2 gives TEMPO_10, 10 gives TEMPO_50 and 12
		 * gives TEMPO_60, while anything above 12 gives TEMPO_30. A negative value reaches the
		 * array access and throws ArrayIndexOutOfBoundsException.
		 */
		public static SoftwareTempo getTempoSoftware(int value) {
			if (value > SoftwareTempo.TEMPO_60.ordinal()) {
				return SoftwareTempo.TEMPO_30;
			} else {
				return SoftwareTempo.values()[value];
			}
		}

		/**
		 * Inverse of getTempo: for each of the thirteen constants, getTempo(getValor()) returns
		 * the same constant.
		 */
		public int getValor() {
			switch (this) {
			case TEMPO_0:
				return 0;
			case TEMPO_5:
				return 5;
			case TEMPO_10:
				return 10;
			case TEMPO_15:
				return 15;
			case TEMPO_20:
				return 20;
			case TEMPO_25:
				return 25;
			case TEMPO_30:
				return 30;
			case TEMPO_35:
				return 35;
			case TEMPO_40:
				return 40;
			case TEMPO_45:
				return 45;
			case TEMPO_50:
				return 50;
			case TEMPO_55:
				return 55;

			case TEMPO_60:
				return 60;
			}
			return 30;
		}

		/**
		 * Matches the value itself, so only exact multiples of 5 from 0 to 60 map to their
		 * constant; 7, 12, 65 or any negative number all fall through to TEMPO_30.
		 */
		public static SoftwareTempo getTempo(int valor) {
			switch (valor) {
			case 0:
				return SoftwareTempo.TEMPO_0;
			case 5:
				return SoftwareTempo.TEMPO_5;
			case 10:
				return SoftwareTempo.TEMPO_10;
			case 15:
				return SoftwareTempo.TEMPO_15;
			case 20:
				return SoftwareTempo.TEMPO_20;
			case 25:
				return SoftwareTempo.TEMPO_25;
			case 30:
				return SoftwareTempo.TEMPO_30;
			case 35:
				return SoftwareTempo.TEMPO_35;
			case 40:
				return SoftwareTempo.TEMPO_40;
			case 45:
				return SoftwareTempo.TEMPO_45;
			case 50:
				return SoftwareTempo.TEMPO_50;
			case 55:
				return SoftwareTempo.TEMPO_55;
			case 60:
				return SoftwareTempo.TEMPO_60;
			}
			return SoftwareTempo.TEMPO_30;
		}

	}

	/**
	 * Defaults for a new record; they hold until the matching setters run.
	 */
	private boolean moverPraPrimeiroPlano = false;
	private boolean mostrarFotosMembro = true;
	private int qtdEventos = 10;
	/**
	 * Held as a plain int rather than a SoftwareTempo, so its setter accepts any number, including
	 * ones getTempo would not map.
	 */
	private int tempoInatividade = 5;
	private SoftwareTempo tempoTelaInicio = SoftwareTempo.TEMPO_10;
	private CondominioEntity condominio;
	private boolean horarioDeVerao = false;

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

	public boolean isMoverPraPrimeiroPlano() {
		return moverPraPrimeiroPlano;
	}

	public void setMoverPraPrimeiroPlano(boolean moverPraPrimeiroPlano) {
		this.moverPraPrimeiroPlano = moverPraPrimeiroPlano;
	}

	public int getQtdEventos() {
		return qtdEventos;
	}

	public void setQtdEventos(int qtdEventos) {
		this.qtdEventos = qtdEventos;
	}

	public int getTempoInatividade() {
		return tempoInatividade;
	}

	public void setTempoInatividade(int tempoInatividade) {
		this.tempoInatividade = tempoInatividade;
	}

	public SoftwareTempo getTempoTelaInicio() {
		return tempoTelaInicio;
	}

	public void setTempoTelaInicio(SoftwareTempo tempoTelaInicio) {
		this.tempoTelaInicio = tempoTelaInicio;
	}

	/**
	 * Ensures the map exists before the put. A tecla whose key is null is dropped silently;
	 * otherwise it replaces whatever entry its key held, default or earlier.
	 */
	public void setTeclaSoftware(SoftwareTeclaEntity tecla) {
		verificaTeclaSoftware();
		if (tecla.getTecla() != null)
			teclasSoftware.put(tecla.getTecla(), tecla);
	}

	/**
	 * Each element goes through the single-entity overload, so when two elements share a key the
	 * later one wins.
	 */
	public void setTeclaSoftware(List<SoftwareTeclaEntity> configTeclas) {
		verificaTeclaSoftware();
		for (SoftwareTeclaEntity configTecla : configTeclas) {
			this.setTeclaSoftware(configTecla);
		}
	}

	/**
	 * Entries with a null key or value are skipped without error.
	 */
	public void setTeclaSoftware(Map<SoftwareTeclaEntity.SoftwareTeclasOpcao, SoftwareTeclaEntity> configTeclas) {
		verificaTeclaSoftware();
		SoftwareTeclaEntity tecla;

		for (Entry<SoftwareTeclasOpcao, SoftwareTeclaEntity> entry : configTeclas.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null)
				continue;

			tecla = entry.getValue();

			// The map key wins over the entity's own tecla: a mismatched entity is changed in
			// place to carry the key it is stored under, so getTeclaSoftware(SoftwareTeclaEntity)
			// can find it. Example: an entry under BOTAO_ACIONAMENTO_2 holding an entity with
			// tecla BOTAO_ACIONAMENTO_5 is rewritten to BOTAO_ACIONAMENTO_2 and stored there.
			if (tecla.getTecla() == null || tecla.getTecla() != entry.getKey())
				tecla.setTecla(entry.getKey());

			teclasSoftware.put(entry.getKey(), tecla);
		}
	}

	/**
	 * Looks up by the argument's tecla field, so any entity carrying the same key returns the
	 * stored one.
	 */
	public SoftwareTeclaEntity getTeclaSoftware(SoftwareTeclaEntity tecla) {
		verificaTeclaSoftware();
		return teclasSoftware.get(tecla.getTecla());
	}

	public SoftwareTeclaEntity getTeclaSoftware(final SoftwareTeclasOpcao tecla) {
		verificaTeclaSoftware();
		return teclasSoftware.get(tecla);
	}

	/**
	 * Returns the live map, not a copy; changes made through it change this object's settings.
	 */
	public Map<SoftwareTeclasOpcao, SoftwareTeclaEntity> getTeclaSoftware() {
		verificaTeclaSoftware();
		return teclasSoftware;
	}

	public StatusSistema getConfigTeclas() {
		return configTeclas;
	}

	public void setConfigTeclas(StatusSistema configTeclas) {
		this.configTeclas = configTeclas;
	}

	public boolean isMostrarFotosMembro() {
		return mostrarFotosMembro;
	}

	public void setMostrarFotosMembro(boolean mostrarFotosMembro) {
		this.mostrarFotosMembro = mostrarFotosMembro;
	}

	/**
	 * Does anything only when the field is null; it then puts one SoftwareTeclaEntity per enum
	 * constant, each with status INATIVO and its own key. The LinkedHashMap keeps enum declaration
	 * order, and later puts on keys that already exist leave that order unchanged.
	 */
	private void verificaTeclaSoftware() {
		if (this.teclasSoftware == null) {
			this.teclasSoftware = new LinkedHashMap<SoftwareTeclaEntity.SoftwareTeclasOpcao, SoftwareTeclaEntity>();
			for (SoftwareTeclasOpcao teclaOpcao : SoftwareTeclasOpcao.values()) {
				SoftwareTeclaEntity tecla = new SoftwareTeclaEntity();
				tecla.setStatus(StatusSistema.INATIVO);
				tecla.setTecla(teclaOpcao);
				this.teclasSoftware.put(teclaOpcao, tecla);
			}

		}
	}

	public boolean isHorarioDeVerao() {
		return horarioDeVerao;
	}

	public void setHorarioDeVerao(boolean horarioDeVerao) {
		this.horarioDeVerao = horarioDeVerao;
	}

	@Override
	public String toString() {
		return "SoftwareConfiguracaoEntity{" +
			   "moverPraPrimeiroPlano=" + moverPraPrimeiroPlano +
			   ", mostrarFotosMembro=" + mostrarFotosMembro +
			   ", qtdEventos=" + qtdEventos +
			   ", tempoInatividade=" + tempoInatividade +
			   ", tempoTelaInicio=" + tempoTelaInicio +
			   ", teclasSoftware=" + teclasSoftware +
			   ", configTeclas=" + configTeclas +
			   ", condominio=" + condominio +
			   '}';
	}
}
