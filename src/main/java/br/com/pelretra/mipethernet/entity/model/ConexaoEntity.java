/*
 * Extends Conexao with its condominium, configuration, sync and forced-disconnect flags, SGA
 * system info and two lazily built lists. The list of remaining event ids belongs to each
 * instance. The list of device types is static, so every ConexaoEntity shares it. The inicializa
 * methods create each list on first use and the limpa methods drop it to null, after which the
 * next access rebuilds it.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConexaoEntity extends Conexao {

    private CondominioEntity condominio;

    private boolean conectarAutomaticamente;

    private boolean sincronizado;

    private boolean desconexaoForcada = false;

    /**
     * Static: adding to, clearing or replacing this list through any instance changes what all
     * instances see.
     */
    private static List<Dispositivo.TipoDispositivo> tiposDispositivos;

    private ConfiguracaoEntity configuracao;

    private Map<Long, DispositivoEntity> listaDispositivos;

    private List<Long> eventosRestantes;

    private InfoSistema infoSistemaSGA;

    private InfoSistema infoSistemaAtivoSGA;

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public List<Long> getEventosRestantes() {
        inicializaListaEventosRestantes();
        return eventosRestantes;
    }

    public void setEventosRestantes(List<Long> eventosRestantes) {
        // Appends to the existing list instead of replacing it, so passing [1,2] and then [3]
        // leaves [1,2,3]; a null argument makes addAll throw NullPointerException.
        inicializaListaEventosRestantes();
        this.eventosRestantes.addAll(eventosRestantes);
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    public boolean isConectarAutomaticamente() {
        return conectarAutomaticamente;
    }

    public void setConectarAutomaticamente(boolean conectarAutomaticamente) {
        this.conectarAutomaticamente = conectarAutomaticamente;
    }


    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public boolean isDesconexaoForcada() {
        return desconexaoForcada;
    }

    public void setDesconexaoForcada(boolean desconexaoForcada) {
        this.desconexaoForcada = desconexaoForcada;
    }

    public List<Dispositivo.TipoDispositivo> getListaTiposDispositivos() {
        inicializaListaTiposDispositivos();
        return tiposDispositivos;
    }

    public void inicializaListaTiposDispositivos() {
        // A new list always starts with MIP1000IP, so that type is present after creation or after
        // limpa.
        if(tiposDispositivos == null) {
            tiposDispositivos = new ArrayList<Dispositivo.TipoDispositivo>();
            tiposDispositivos.add(Dispositivo.TipoDispositivo.MIP1000IP);
        }
    }

    public void limpaListaTiposDispositivos() {
        if(tiposDispositivos != null){
            tiposDispositivos.clear();
        }
        // Setting the field to null, not just clearing the list, makes the next access add the
        // MIP1000IP default again.
        tiposDispositivos = null;
    }

    public void addListaTiposDispositivos(Dispositivo.TipoDispositivo ti) {
        inicializaListaTiposDispositivos();
        tiposDispositivos.add(ti);
    }

    public void setListaTiposDispositivos(List<Dispositivo.TipoDispositivo> listaTiposDispositivos) {
        // Stores the given list object itself as the shared static list; passing null behaves like
        // limpa, and the default is restored on next access.
        tiposDispositivos = listaTiposDispositivos;
    }

    public ConfiguracaoEntity getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(ConfiguracaoEntity configuracao) {
        this.configuracao = configuracao;
    }

    public void inicializaListaEventosRestantes() {
        if(eventosRestantes == null) {
            eventosRestantes = new ArrayList<Long>();

        }
    }

    public void limpaListaEventosRestantes() {
        if(eventosRestantes != null){
            eventosRestantes.clear();
        }

        // After nulling, getEventosRestantes hands out a fresh empty list, while a reference
        // obtained earlier still points to the old, now-cleared list.
        eventosRestantes = null;
    }

    public InfoSistema getInfoSistemaSGA() {
        return infoSistemaSGA;
    }

    public void setInfoSistemaSGA(InfoSistema infoSistemaSGA) {
        this.infoSistemaSGA = infoSistemaSGA;
    }

    public InfoSistema getInfoSistemaAtivoSGA() {
        return infoSistemaAtivoSGA;
    }

    public void setInfoSistemaAtivoSGA(InfoSistema infoSistemaAtivoSGA) {
        this.infoSistemaAtivoSGA = infoSistemaAtivoSGA;
    }
}
