/*
 * Extends Configuracao with its condominium and a factory for a complete default configuration.
 * getValoresPadrao ignores the instance it is called on and builds a new ConfiguracaoEntity with
 * id 1, ATIVO status and the current date. It then fills buzzers, display and tag timings and the
 * porter alert. It adds one label per RotuloOpcao, one lock output and one door-sensor time per
 * SaidaEscolhida, and one key per MIPTeclasOpcao. Panic, network, DDNS, SNTP and client-network
 * records follow.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConfiguracaoEntity extends Configuracao {

    private CondominioEntity condominio;

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    /**
     * Each call returns a new object graph with new maps, so changing the result does not affect
     * the next default built.
     */
    public ConfiguracaoEntity getValoresPadrao(){
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
        configuracao.setId(1L);
        configuracao.setStatus(StatusSistema.ATIVO);
        configuracao.setDataRegistro(new Date());

        configuracao.setConfigBuzzerMip(StatusBuzzer.LIGADO);
        configuracao.setConfigBuzzerDispositivo(StatusBuzzer.LIGADO);
        configuracao.setConfigTempoExibicaoEventos(4);
        configuracao.setConfigIntertravamento(false);
        configuracao.setConfigMensagemDescanso("Nome do Condominio");

        configuracao.setConfigSobreposicaoEventos(true);
        configuracao.setConfigIntervaloLeituraTag(1);

        configuracao.setSenhaAdministrador("123456");

        // The porter alert starts INATIVO, with start and end hour both set to the creation
        // instant, no activation output and TEMPO_0 intermittence.
        PorteiroAlerta porteiroAlerta = new PorteiroAlerta();
        porteiroAlerta.setDesativacao(PorteiroAlerta.FormaDesativacao.BOTAO_CANCELAR_MIP);
        porteiroAlerta.setId(1L);
        porteiroAlerta.setStatus(StatusSistema.INATIVO);
        porteiroAlerta.setDataRegistro(new Date());
        porteiroAlerta.setHoraInicio(new Date());
        porteiroAlerta.setHoraFim(new Date());
        porteiroAlerta.setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.NENHUM);
        porteiroAlerta.setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.TEMPO_0);
        configuracao.setConfigPorteiroAlerta(porteiroAlerta);

        Map<Rotulo.RotuloOpcao,Rotulo> rotulos = new HashMap<Rotulo.RotuloOpcao, Rotulo>();
        Rotulo label;
        // Iterating over every RotuloOpcao gives the map one key per option; each label text is
        // the constant's name, except APARTAMENTO, which gets "Apto".
        for (Rotulo.RotuloOpcao rt : Rotulo.RotuloOpcao.values()) {
            label = new Rotulo();
            // Every child record in this method gets id 1 however many are created, so entries
            // within a map are told apart by their enum key, not by id.
            label.setId(1L);
            label.setDataRegistro(new Date());
            label.setStatus(StatusSistema.ATIVO);
            label.setIdentificadorLabel(rt);
            if(rt != Rotulo.RotuloOpcao.APARTAMENTO) {
                label.setRotulo(rt.name());
            }
            else {
                label.setRotulo("Apto");
            }
            rotulos.put(rt,label);
        }
        configuracao.setConfigLabels(rotulos);

        Map<Saida.SaidaEscolhida, Saida> saidas = new HashMap<Saida.SaidaEscolhida, Saida>();
        Saida saida;
        for (Saida.SaidaEscolhida saidaEscolhida : Saida.SaidaEscolhida.values()) {
            saida = new Saida();
            saida.setId(1L);
            saida.setDataRegistro(new Date());
            saida.setStatus(StatusSistema.ATIVO);
            saida.setSaida(saidaEscolhida);
            saida.setTempoAtivo(1);
            saidas.put(saidaEscolhida, saida);
        }
        configuracao.setConfigFechadurasAtivas(saidas);

        Map<Tecla.MIPTeclasOpcao,Tecla> teclas = new HashMap<Tecla.MIPTeclasOpcao, Tecla>();
        Tecla tec;
        for (Tecla.MIPTeclasOpcao teclaOpcao : Tecla.MIPTeclasOpcao.values()) {
            tec = new Tecla();
            tec.setId(1L);
            tec.setDataRegistro(new Date());
            // Keys start INATIVO, with output and device explicitly null.
            tec.setStatus(StatusSistema.INATIVO);
            tec.setTecla(teclaOpcao);
            tec.setIdentificadorSaida(null);
            tec.setDispositivo(null);
            teclas.put(teclaOpcao, tec);
        }
        configuracao.setConfigTeclas(teclas);

        // Door-sensor times reuse the Saida type keyed by the same SaidaEscolhida values. They are
        // built as separate objects from the lock-output map, so editing one map does not change
        // the other.
        Map<Saida.SaidaEscolhida,Saida> sensores = new HashMap<Saida.SaidaEscolhida, Saida>();
        for (Saida.SaidaEscolhida sec : Saida.SaidaEscolhida.values()) {
            Saida sensor = new Saida();
            sensor.setId(1L);
            sensor.setDataRegistro(new Date());
            sensor.setStatus(StatusSistema.ATIVO);
            sensor.setSaida(sec);
            sensor.setTempoAtivo(1);
            sensores.put(sec,sensor);
        }
        configuracao.setConfigTempoSensorPortaAberta(sensores);

        // Panic and base network records get only an id and a date; every other field keeps
        // whatever its class initializes.
        Panico panico = new Panico();
        panico.setId(1L);
        panico.setDataRegistro(new Date());
        configuracao.setConfigPanico(panico);

        Rede rede = new Rede();
        rede.setId(1L);
        rede.setDataRegistro(new Date());
        configuracao.setConfigRede(rede);

        RedeDDNS redeDDNS = new RedeDDNS();
        redeDDNS.setId(1L);
        redeDDNS.setDataRegistro(new Date());
        redeDDNS.setStatus(StatusSistema.INATIVO);
        // DDNS is INATIVO with type DDNS_DESATIVADO, and below it SNTP and daylight saving are
        // both INATIVO.
        redeDDNS.setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO);
        configuracao.setConfigRedeDDNS(redeDDNS);

        RedeSNTP redeSNTP = new RedeSNTP();
        redeSNTP.setId(1L);
        redeSNTP.setDataRegistro(new Date());
        redeSNTP.setSNTPStatus(StatusSistema.INATIVO);
        redeSNTP.setSNTPHorarioVerao(StatusSistema.INATIVO);
        configuracao.setConfigRedeSNTP(redeSNTP);

        RedeMIPCliente redeMIPCliente = new RedeMIPCliente();
        // The client-network record gets only id 1, with no date or status set.
        redeMIPCliente.setId(1L);
        configuracao.setConfigRedeMIPCliente(redeMIPCliente);

        return configuracao;
    }
}
