/*
 * Supplies device data to the rest of the program in two ways: fixed lists of device types and
 * option enums grouped by capability, and queries against stored devices. Most capability lookups
 * have a no-argument method that delegates to an addMip overload, where true puts MIP1000IP at the
 * head of an otherwise identical list. Queries either fill a field list and a string-keyed
 * criteria map for the inherited buscarPorCriterio, or open a connection from GerenciadorConexao
 * and call the DispositivoDAO returned by getDAO. atualizarDispositivo calls the inherited alterar
 * or criar depending on whether buscarPorId finds the record.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.DispositivoDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.enums.TipoLeituraEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.FiltroRelatorio;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Botoeira;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Configuracoes;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FuncaoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Intertravamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static br.com.pelretra.mipethernet.entity.model.RelatorioEntity.FiltroRelatorio.*;
import static br.com.pelretra.mipethernet.sdk.model.Dispositivo.Botoeira.*;
import static br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo.*;

public class DispositivoService extends BaseService<DispositivoEntity> {

    /**
     * Cached DAO instance; it stays null until the first getDAO call and is then reused by every
     * query of this service instance.
     */
    private DispositivoDAO dispositivoDAO;

    /**
     * Keeps the order of TipoDispositivo.getTiposDispositivo and drops only ETHERNET. The result
     * is a new ArrayList, so callers may add or remove entries without affecting the source.
     */
    public List<TipoDispositivo> buscarListaDispositivos() {
        List<TipoDispositivo> retorno = new ArrayList<>();

        for (TipoDispositivo dispositivo : TipoDispositivo.getTiposDispositivo()) {
            if (dispositivo != TipoDispositivo.ETHERNET) {
                retorno.add(dispositivo);
            }
        }

        return retorno;
    }

    /**
     * With isVersaoArrombamento true the caller gets six options, adding the two-sensor and
     * sensor-plus-lock modes; otherwise it gets only NENHUMA_BOTOEIRA and the two single-sensor
     * options. Both results come from Arrays.asList, so they are fixed-size and add or remove
     * throws UnsupportedOperationException.
     */
    public List<Botoeira> buscarOpcoesBotoeira(boolean isVersaoArrombamento) {

        if (isVersaoArrombamento) {
            return Arrays.asList(new Botoeira[]{
                NENHUMA_BOTOEIRA,
                ATIVA_SENSOR_UM,
                ATIVA_SENSOR_DOIS,
                ATIVA_SENSOR_UM_E_DOIS,
                ATIVA_SENSOR_UM_FECHADURA_DOIS,
                ATIVA_SENSOR_DOIS_FECHADURA_UM
            });
        }

        return Arrays.asList(new Botoeira[]{
            NENHUMA_BOTOEIRA,
            ATIVA_SENSOR_UM,
            ATIVA_SENSOR_DOIS
        });
    }

    /**
     * Wraps a fresh values() array, so the options follow the enum declaration order and the list
     * is fixed-size.
     */
    public List<Intertravamento> buscarOpcoesIntertravamento() {

        return Arrays.asList(Intertravamento.values());
    }

    /**
     * Leaves MIP1000IP out of the result.
     */
    public List<TipoDispositivo> buscarListaDispositivosAcionamentoTAG() {
        return buscarListaDispositivosAcionamentoTAG(false);
    }

    /**
     * Both branches copy into a new ArrayList so the caller may modify the result. The true branch
     * differs only by MIP1000IP in first position, giving 17 entries against 16, so a type added
     * to one branch must also be added to the other.
     */
    public List<TipoDispositivo> buscarListaDispositivosAcionamentoTAG(boolean addMip) {
        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                MIP1000IP,
                XLT1000,
                XPEID,
                XL1000,
                XPEBIO,
                CT5001P,
                SS311MF,
                SS3420MF,
                SS3430MF,
                SS3530MF,
                SS3530MF_W,
                SS3540MF,
                CT30002PB,
                CT30004PB,
                SS3540MFBIO,
                SS1530MFBIO,
                SS1530MF
            }));
        } else {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                XLT1000,
                XPEID,
                XL1000,
                XPEBIO,
                CT5001P,
                SS311MF,
                SS3420MF,
                SS3430MF,
                SS3530MF,
                SS3530MF_W,
                SS3540MF,
                CT30002PB,
                CT30004PB,
                SS3540MFBIO,
                SS1530MFBIO,
                SS1530MF
            }));
        }

    }

    /**
     * Leaves MIP1000IP out of the result.
     */
    public List<TipoDispositivo> buscarListaDispositivosBiometricos() {

        return buscarListaDispositivosBiometricos(false);
    }

    /**
     * Holds the same types in the same order as buscarListaDispositivosLerTemplate, but the two
     * lists are declared separately and must be edited separately; addMip true gives nine entries,
     * false gives eight.
     */
    public List<TipoDispositivo> buscarListaDispositivosBiometricos(boolean addMip) {

        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                MIP1000IP,
                SS311MF,
                SS3420MF,
                SS3430MF,
                XPEBIO,
                CT30002PB,
                CT30004PB,
                SS3540MFBIO,
                SS1530MFBIO
            }));
        } else {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                SS311MF,
                SS3420MF,
                SS3430MF,
                XPEBIO,
                CT30002PB,
                CT30004PB,
                SS3540MFBIO,
                SS1530MFBIO
            }));
        }

    }

    /**
     * Leaves MIP1000IP out of the result.
     */
    public List<TipoDispositivo> buscarListaDispositivosLerTag() {
        return buscarListaDispositivosLerTag(false);
    }

    /**
     * Seven types, or eight with MIP1000IP first when addMip is true. Here XL1000 comes before
     * XPEID, unlike in buscarListaDispositivosAcionamentoTAG, and callers receive that order.
     */
    public List<TipoDispositivo> buscarListaDispositivosLerTag(boolean addMip) {
        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                MIP1000IP,
                XLT1000,
                XL1000,
                XPEID,
                XPEBIO,
                CT5001P,
                CT30002PB,
                CT30004PB
            }));
        } else {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                XLT1000,
                XL1000,
                XPEID,
                XPEBIO,
                CT5001P,
                CT30002PB,
                CT30004PB
            }));
        }
    }

    public List<TipoDispositivo> buscarListaDispositivosLerControle() {
        return buscarListaDispositivosLerControle(false);
    }

    /**
     * MIP1000IP is the only type this can return. Without addMip the result is an empty but
     * mutable list, so callers that iterate it must handle having no entries.
     */
    public List<TipoDispositivo> buscarListaDispositivosLerControle(boolean addMip) {
        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                TipoDispositivo.MIP1000IP
            }));
        } else {
            return new ArrayList<>();
        }
    }

    public List<TipoDispositivo> buscarListaDispositivosLerTemplate() {
        return buscarListaDispositivosLerTemplate(false);
    }

    /**
     * Nine types with addMip, eight without, each time as a new mutable list.
     */
    public List<TipoDispositivo> buscarListaDispositivosLerTemplate(boolean addMip) {
        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                MIP1000IP,
                SS311MF,
                SS3420MF,
                SS3430MF,
                XPEBIO,
                CT30002PB,
                CT30004PB,
                SS3540MFBIO,
                SS1530MFBIO
            }));
        } else {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                SS311MF,
                SS3420MF,
                SS3430MF,
                XPEBIO,
                CT30002PB,
                CT30004PB,
                SS3540MFBIO,
                SS1530MFBIO
            }));
        }
    }

    /**
     * Unlike most capability lists this one has no no-argument form, so every caller must choose
     * addMip. True gives eight types and false gives seven.
     */
    public List<TipoDispositivo> buscarListaDispositivosLerFace(boolean addMip) {

        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                MIP1000IP,
                SS3530MF,
                SS3530MF_W,
                SS3540MF,
                SS3540MFBIO,
                SS1530,
                SS1530MF,
                SS1530MFBIO
            }));
        } else {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                SS3530MF,
                SS3530MF_W,
                SS3540MF,
                SS3540MFBIO,
                SS1530,
                SS1530MF,
                SS1530MFBIO
            }));
        }
    }

    /**
     * Fixed-size list in the enum declaration order.
     */
    public List<FuncaoDispositivo> buscarOpcoesFuncaoDispositivo() {

        return Arrays.asList(FuncaoDispositivo.values());
    }

    /**
     * Defaults isXpeXltXre to true, so callers get every Configuracoes value.
     */
    public List<Configuracoes> buscarOpcoesArrombamento() {

        return buscarOpcoesArrombamento(true);
    }

    /**
     * False narrows the options to DESATIVADO and SENSOR_UM. True returns all values in
     * declaration order. Both results are fixed-size lists.
     */
    public List<Configuracoes> buscarOpcoesArrombamento(boolean isXpeXltXre) {

        if (isXpeXltXre == false) {
            return Arrays.asList(new Configuracoes[]{
                Configuracoes.DESATIVADO,
                Configuracoes.SENSOR_UM
            });
        } else {
            return Arrays.asList(Configuracoes.values());
        }
    }

    /**
     * ATIVO comes first here, while buscarOpcoesAntiPassBack lists INATIVO first, and callers
     * receive whichever order is written.
     */
    public List<StatusSistema> buscarOpcoesEventoBotoeira() {

        return Arrays.asList(new StatusSistema[]{StatusSistema.ATIVO, StatusSistema.INATIVO});
    }

    /**
     * Gives the same contents as buscarOpcoesArrombamento(true).
     */
    public List<Configuracoes> buscarOpcoesCaronaXRE() {

        return Arrays.asList(Configuracoes.values());
    }

    /**
     * Seven types with addMip and six without, with MIP1000IP first when included.
     */
    public List<TipoDispositivo> listaDispositivo2Acionamentos(boolean addMip) {

        if (addMip) {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                MIP1000IP,
                XL1000,
                XLT1000,
                XRE1000,
                XPEID,
                XPEBIO,
                CT30002PB
            }));
        } else {
            return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
                XL1000,
                XLT1000,
                XRE1000,
                XPEID,
                XPEBIO,
                CT30002PB
            }));
        }

    }

    /**
     * Returns the same eleven types for either addMip value, as a new mutable list.
     */
    public List<TipoDispositivo> listaDispositivo1Acionamento(boolean addMip) {

        return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
            CT5001P,
            SS311MF,
            SS3420MF,
            SS3430MF,
            SS3530MF,
            SS3530MF_W,
            SS3540MF,
            SS3540MFBIO,
            SS1530,
            SS1530MF,
            SS1530MFBIO
        }));
    }

    /**
     * Returns a new mutable list of eleven types. listaDispositivoBRMicro relies on this because
     * it appends XPEBIO to the returned list.
     */
    public List<TipoDispositivo> listaDispositivoLinhaBioT() {

        return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
            SS3530MF_W,
            SS3530MF,
            SS3430MF,
            SS3420MF,
            SS3540MF,
            CT30002PB,
            CT30004PB,
            SS3540MFBIO,
            SS1530,
            SS1530MF,
            SS1530MFBIO
        }));
    }

    public List<StatusSistema> buscarOpcoesAntiPassBack() {

        return Arrays.asList(new StatusSistema[]{StatusSistema.INATIVO, StatusSistema.ATIVO});
    }

    /**
     * The method needs dado, its id, its condominium and the condominium id to be non-null; if any
     * is null it returns false and performs no lookup. The entity from buscarPorId picks the
     * branch: an entity with an id leads to alterar, and anything else leads to criar with the
     * same object. So an id that matches no stored record results in creation, and the return
     * value is whatever alterar or criar reports.
     */
    public boolean atualizarDispositivo(DispositivoEntity dado) {

        System.out.println(dado);

        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {

            System.out.println("Buscando Dispositivo");
            DispositivoEntity retorno = buscarPorId(dado);

            if (retorno != null && retorno.getId() != null) {

                System.out.println("Tentando editar Dispositivo");
                return alterar(dado);
            }
            System.out.println("Tentando criar Dispositivo");
            return criar(dado);
        }
        return false;
    }

    /**
     * Both arguments must be non-null, because the method reads condominio.getId() and calls
     * texto.trim(). With blank text, only status ATIVO, the condominium id and ordering by
     * CAMPO_ID are set.
     */
    public List<DispositivoEntity> buscarDispositivos(CondominioEntity condominio, String texto) {
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_TIPO);
        campos.add(CamposEnum.CAMPO_VERSAO);
        campos.add(CamposEnum.CAMPO_ENDERECO);
        campos.add(CamposEnum.CAMPO_NOME_SAIDA_UM);
        campos.add(CamposEnum.CAMPO_NOME_SAIDA_DOIS);
        campos.add(CamposEnum.CAMPO_ENDERECO);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        // Text of only spaces, such as "  ", counts as blank. Otherwise the untrimmed texto is
        // stored under the general search, name-like and type criteria alike.
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            criterios.put(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio(), texto);
            criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), texto);
            criterios.put(CriteriosEnum.CRITERIO_TIPO.getCriterio(), texto);
        }
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * An empty report map yields a single criterion, the condominium id, with no status, ordering
     * or limit. criteriosRelatorio must not be null because size() is called on it.
     */
    public List<DispositivoEntity> buscarDispositivos(CondominioEntity condominio, Map<FiltroRelatorio, Object> criteriosRelatorio) {

        List<CamposEnum> campos = new ArrayList<>();
        Map<String, Object> criterios = new HashMap<>();

        if (criteriosRelatorio.size() > 0) {

            criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());

            if (criteriosRelatorio.containsKey(FILTRO_NOME)) {
                // FILTRO_NOME carries a Long device id, which is mapped onto the id criterion
                // rather than a name match. A value of another type throws ClassCastException.
                criterios.put(CriteriosEnum.CRITERIO_ID.getCriterio(), (Long) criteriosRelatorio.get(FILTRO_NOME));
            }

            if (criteriosRelatorio.containsKey(FILTRO_APENAS_ATIVOS)) {
                // The Boolean is unboxed, so a key that is present with a null value throws
                // NullPointerException. A false value adds no status criterion at all.
                if ((Boolean) criteriosRelatorio.get(FILTRO_APENAS_ATIVOS) == true) {
                    criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
                }
            }

            if (criteriosRelatorio.containsKey(FILTRO_DATA_INICIAL)) {
                criterios.put(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio(), (Date) criteriosRelatorio.get(FILTRO_DATA_INICIAL));
            }

            if (criteriosRelatorio.containsKey(FILTRO_DATA_FINAL)) {
                criterios.put(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio(), (Date) criteriosRelatorio.get(FILTRO_DATA_FINAL));
            }

            if (criteriosRelatorio.containsKey(FILTRO_TIPO)) {
                criterios.put(CriteriosEnum.CRITERIO_TIPO.getCriterio(), (TipoDispositivo) criteriosRelatorio.get(FILTRO_TIPO));
            }

            // Ordering by id is set whenever at least one report filter is present, whichever
            // filters they are.
            criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

            if (criteriosRelatorio.containsKey(FILTRO_QUANTIDADE_REGISTRO)) {
                // The cast unboxes an Integer, so a value of 50 becomes a limit of 50. A Long
                // value would throw ClassCastException instead.
                criterios.put(CriteriosEnum.CRITERIO_LIMITE.getCriterio(), (int) criteriosRelatorio.get(FILTRO_QUANTIDADE_REGISTRO));
            }
        } else {
            criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        }

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Limits the query to active devices of the condominium, passing the whole tipos list as the
     * value of a single type criterion. The field list adds both device-function columns to the
     * name, type, address and version columns.
     */
    public List<DispositivoEntity> buscarDispositivoPorTipo(CondominioEntity condominio, List<TipoDispositivo> tipos, TipoLeituraEnum tipoLeitura) {

        List<CamposEnum> campos = new ArrayList<>();
        DispositivoEntity exemplo = new DispositivoEntity();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_TIPO);
        campos.add(CamposEnum.CAMPO_ENDERECO);
        campos.add(CamposEnum.CAMPO_VERSAO);
        campos.add(CamposEnum.CAMPO_FUNCAO_DISPOSITIVO);
        campos.add(CamposEnum.CAMPO_FUNCAO_DISPOSITIVO_AUX);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_BUSCA_POR_TIPO.getCriterio(), tipos);

        // Tag-fob reading adds a minimum-version criterion taken from VERSAO_INICIAL_MIP_IP and
        // the tag-reading order criterion. Other reading types get only the ordering by id.
        if (tipoLeitura == TipoLeituraEnum.TIPO_CHAVEIRO_TAG) {
            criterios.put(CriteriosEnum.CRITERIO_VERSAO_MAIOR_IGUAL.getCriterio(), Dispositivo.Versoes.VERSAO_INICIAL_MIP_IP.getVersao());
            criterios.put(CriteriosEnum.CRITERIO_ORDEM_LEITURA_TAG.getCriterio(), "");
        }

        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Passes null instead of a field list, and unlike the other condominium queries it sets no
     * status criterion.
     */
    public List<DispositivoEntity> buscarTodosDispositivos(CondominioEntity condominio) {
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());
        return buscarPorCriterio(null, criterios);
    }

    /**
     * Takes a connection from the GerenciadorConexao singleton. A SQLException from the DAO leads
     * to a rollback and a stack trace, and finally closes the connection. Exceptions from getting
     * the connection, from rollback or from close reach the outer catch. In each failure case the
     * method returns the empty list created at the start instead of throwing.
     */
    public List<DispositivoEntity> buscarOutrosMips(CondominioEntity condominio) {
        Connection con = null;

        List<DispositivoEntity> lista = new ArrayList<>();

        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                lista = getDAO().buscarOutrosMips(con, condominio);
            } catch (SQLException ex) {
                con.rollback();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return lista;
    }

    /**
     * Creates the DAO on first use and keeps it in dispositivoDAO, so every later call on this
     * instance returns the same object.
     */
    @Override
    protected DispositivoDAO getDAO() {
        if (dispositivoDAO == null) {
            dispositivoDAO = new DispositivoDAO();
        }

        return dispositivoDAO;
    }

    /**
     * MIP1000IP is always first, followed by the types of the condominium's active devices in id
     * order, each added only when contem does not find it in lista. With devices of types XPEBIO,
     * SS311MF and XPEBIO, and contem matching equal types, the result is MIP1000IP, XPEBIO,
     * SS311MF.
     */
    public List<TipoDispositivo> buscarListaTiposDispositivos(CondominioEntity condominio) {
        List<TipoDispositivo> lista = new ArrayList<>();

        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_TIPO);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        List<DispositivoEntity> listaDispositivo = buscarPorCriterio(campos, criterios);

        // Adding it before the loop puts it at the head of the list even when the query finds
        // nothing, so an empty result still gives [MIP1000IP].
        lista.add(TipoDispositivo.MIP1000IP);

        // A null or empty query result skips the loop rather than failing.
        if (listaDispositivo != null && listaDispositivo.size() > 0) {
            for (DispositivoEntity dispositivo : listaDispositivo) {

                if (!contem(lista, dispositivo.getTipoDispositivo())) {
                    lista.add(dispositivo.getTipoDispositivo());
                }
            }
        }

        return lista;
    }

    /**
     * Uses the same connection, rollback and close handling as buscarOutrosMips, returning an
     * empty list when any SQLException occurs.
     */
    public List<DispositivoEntity> buscarDispositivosLerRecurso(CondominioEntity condominio) {
        Connection con = null;

        List<DispositivoEntity> lista = new ArrayList<>();

        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                lista = getDAO().buscarDispositivosLerRecurso(con, condominio);
            } catch (SQLException ex) {
                con.rollback();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return lista;
    }

    /**
     * Uses the same connection handling as buscarOutrosMips, delegating to the DAO's biometric
     * query and returning an empty list on failure.
     */
    public List<DispositivoEntity> buscarDispositivosLerBiometria(CondominioEntity condominio) {
        Connection con = null;
        List<DispositivoEntity> lista = new ArrayList<>();
        try {

            con = GerenciadorConexao.getInstance().getConexao();

            try {
                lista = getDAO().buscarDispositivosLerBiometria(con, condominio);
            } catch (SQLException ex) {
                con.rollback();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lista;
    }

    /**
     * Appends XPEBIO as a twelfth entry after listaDispositivoLinhaBioT's eleven types. This works
     * because that method builds a new ArrayList on each call, so the append never builds up
     * across calls.
     */
    public List<TipoDispositivo> listaDispositivoBRMicro() {
        List<TipoDispositivo> listaBRMicro = listaDispositivoLinhaBioT();
        listaBRMicro.add(TipoDispositivo.XPEBIO);

        return listaBRMicro;
    }

    /**
     * A mutable list with SS311MF as its only entry.
     */
    public List<TipoDispositivo> listaDispositivoZK() {
        return new ArrayList<>(Arrays.asList(new TipoDispositivo[]{
            SS311MF
        }));
    }
}
