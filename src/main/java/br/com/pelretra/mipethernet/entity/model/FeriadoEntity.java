/*
 * Extends the SDK holiday model with a condominium link and builds a fixed list of eight national
 * holidays. A private enum holds each holiday's date and display name. gerarFeriadosPadrao turns
 * each constant into a new active FeriadoEntity, in declaration order.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Feriado;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class FeriadoEntity extends Feriado {
    
    private CondominioEntity condominio;

    private enum Feriados {
        CONFRATERNIZACAO_UNIVERSAL(setData(1, 1), "Confraternizacao Universal"),
        TIRADENTES(setData(21, 4), "Tiradentes"),
        DIA_TRABALHO(setData(1, 5), "Dia do Trabalho"),
        INDEPENDENCIA_BRASIL(setData(7, 9), "Independencia do Brasil"),
        N_SRA_APARECIDA(setData(12, 10), "N Sra Aparecida"),
        FINADOS(setData(2, 11), "Finados"),
        PROCLAMACAO_REPUBLICA(setData(15, 11), "Proclamacao da Republica"),
        NATAL(setData(25, 12), "Natal");

        private Date data;
        private String feriado;

        Feriados(Date data, String feriado) {
            this.data = data;
            this.feriado = feriado;
        }

        public Date getData() {
            return this.data;
        }

        public String getFeriado(){
            return this.feriado;
        }
        
        /**
         * Starts from the current instant and replaces only the day and month, so the year and
         * time of day come from when the enum is initialised. The month is passed minus one
         * because Calendar months count from 0; setData(21, 4) sets MONTH to 3, which is April.
         */
        private static Date setData(int dia, int mes) {
            Calendar dataFeriado = GregorianCalendar.getInstance();
            dataFeriado.set(Calendar.DAY_OF_MONTH, dia);
            dataFeriado.set(Calendar.MONTH, mes - 1);
            return dataFeriado.getTime();
        }
    }

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    /**
     * Each holiday's id is its constant's ordinal, so ids run from 0 for the first holiday to 7
     * for the last, and reordering the enum renumbers them. Each call builds fresh objects stamped
     * with the current time and with no condominium set.
     */
    public List<FeriadoEntity> gerarFeriadosPadrao() {
        List<FeriadoEntity> retorno = new ArrayList<>();
        for (Feriados feriado : Feriados.values()) {
            FeriadoEntity feriadoPadrao = new FeriadoEntity();
            feriadoPadrao.setId((long) feriado.ordinal());
            feriadoPadrao.setStatus(StatusSistema.ATIVO);
            feriadoPadrao.setDataFeriado(feriado.getData());
            feriadoPadrao.setNome(feriado.getFeriado());
            feriadoPadrao.setDataRegistro(new Date());

            retorno.add(feriadoPadrao);
        }
        
        return retorno;
    }
}
