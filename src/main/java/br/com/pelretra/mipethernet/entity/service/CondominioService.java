/*
 * Looks up, creates, updates and deletes MIP records (condominium rows) through the criteria
 * search and CRUD methods inherited from BaseService, using a lazily built CondominioDAO. Searches
 * build a map of criterion keys to values, plus a list of fields to load. A null field list is
 * passed where all fields are wanted. atualizarMIPSDisponiveis is the main flow: it finds rows by
 * IP, port and the UID or MAC when known, picks one that does not conflict, and merges the
 * connection data into it. It creates a new record when no row fits.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.CondominioDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CondominioService - CRUD de Condominios e conexoes.
 */
public class CondominioService extends BaseService<CondominioEntity> {
    
    private CondominioDAO condominioDAO;
    private DispositivoService dispositivoService;

    /**
     * Retorna todos os mips disponiveis.
     * 
     * @return List<CondominioEntity> - retorna todos os mips.
     */
    public List<CondominioEntity> buscarMIPSDisponiveis() {
        // Keeps only active rows, ordered by the id field; the listed fields are the columns
        // loaded, and they include the MAC.
        Map<String, Object> criterios = new HashMap<>();

        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME_MIP);
        campos.add(CamposEnum.CAMPO_VERSAO);
        campos.add(CamposEnum.CAMPO_IP);
        campos.add(CamposEnum.CAMPO_PORTA);
        campos.add(CamposEnum.CAMPO_CONECTADO);
        campos.add(CamposEnum.CAMPO_LOGIN_ID);
        campos.add(CamposEnum.CAMPO_MAC);
        campos.add(CamposEnum.CAMPO_LOGIN_SISTEMA);
        campos.add(CamposEnum.CAMPO_SENHA);
        campos.add(CamposEnum.CAMPO_CONECTAR_AUTOMATICAMENTE);

        return this.buscarPorCriterio(campos, criterios);
    }
    
    /**
     * Atualiza ou cria o mip informado.
     * 
     * @param dados
     * @return isAlterado ou isCriado
     */
    public boolean atualizarMIPSDisponiveis(ConexaoEntity dados) {
        // Stays false only when the inherited alterar or criar returns false.
        boolean retorno = false;
        
        Map<String, Object> criterios = new HashMap<>();
        
        criterios.put(CriteriosEnum.CRITERIO_BUSCA_MIP.getCriterio(), "");
        // UID and MAC narrow the search only when known: with UID 0 and a null or empty MAC, rows
        // are matched by IP and port alone.
        if (dados.getUIDMIP() > 0) {
            criterios.put(CriteriosEnum.CRITERIO_UID_MIP.getCriterio(), dados.getUIDMIP());
        }
        if (dados.getMac() != null && !dados.getMac().isEmpty()) {
            criterios.put(CriteriosEnum.CRITERIO_MAC_MIP.getCriterio(), dados.getMac());
        }
        criterios.put(CriteriosEnum.CRITERIO_IP.getCriterio(), dados.getIp());
        criterios.put(CriteriosEnum.CRITERIO_PORTA.getCriterio(), dados.getPorta());
        
        // A null field list is passed, so this is not limited to the projection used by
        // buscarMIPSDisponiveis.
        List<CondominioEntity> retornoLista = this.buscarPorCriterio(null, criterios);
        if (retornoLista.size() > 0) {
            boolean atualiza = false;
            int idAtualizaTudo = 0;
            boolean novo = false;
            // Each row that is not skipped overwrites the chosen index, so the last kept row in
            // list order is the one updated.
            for (CondominioEntity retornoBusca : retornoLista) {
                // Ignora registros com UID diferente ou com MAC diferente
                if (dados.getUIDMIP() != 0 && retornoBusca.getUIDMIP() != 0
                        && dados.getUIDMIP() != retornoBusca.getUIDMIP() || dados.getMac() != null
                        && !dados.getMac().isEmpty() && dados.getUIDMIP() == 0 && retornoBusca.getMac() != null
                        && !retornoBusca.getMac().isEmpty() && !dados.getMac().equals(retornoBusca.getMac())
                        || dados.getMac() != null && !dados.getMac().isEmpty() && retornoBusca.getMac() != null
                        && !retornoBusca.getMac().isEmpty() && !dados.getMac().equals(retornoBusca.getMac())
                        && retornoBusca.getUIDMIP() == 0) {
                    // && binds tighter than ||, so three separate cases skip a row. First, both
                    // UIDs are known and differ (5 vs 7). Second, the incoming UID is 0 and both
                    // MACs are known and differ ("A" vs "B"). Third, the stored UID is 0 and both
                    // MACs are known and differ. A row with the same UID but a different MAC is
                    // kept.
                    continue;
                }
                idAtualizaTudo = retornoLista.indexOf(retornoBusca);
                atualiza = true;
            }
            // If every row was skipped, the rows share IP and port but belong to other MIPs, so a
            // new record is created.
            if (atualiza) { // Atualiza
                // Copies the stored id back onto the incoming connection object, so the caller
                // sees which record was updated.
                dados.setId(retornoLista.get(idAtualizaTudo).getId());
                
                // IP, port and both connection flags are always overwritten. The fields below are
                // overwritten only when the incoming value is present, so blank input never erases
                // stored data.
                retornoLista.get(idAtualizaTudo).setIp(dados.getIp());
                retornoLista.get(idAtualizaTudo).setPorta(dados.getPorta());
                
                retornoLista.get(idAtualizaTudo).setConectarAutomaticamente(dados.isConectarAutomaticamente());
                retornoLista.get(idAtualizaTudo).setConectado(dados.isConectado());
                // The logged user replaces the stored one only when both login and software
                // password are non-empty.
                if (dados.getUsuarioLogado() != null && dados.getUsuarioLogado().getLogin() != null && !dados.getUsuarioLogado().getLogin().isEmpty() 
                    &&  dados.getUsuarioLogado().getSenhaSoftware() != null && !dados.getUsuarioLogado().getSenhaSoftware().isEmpty()) {
                    retornoLista.get(idAtualizaTudo).setUsuarioLogado((UsuarioEntity) dados.getUsuarioLogado());
                }
                // A match reactivates the record even if it had another status.
                retornoLista.get(idAtualizaTudo).setStatus(StatusSistema.ATIVO);
                
                if (dados.getUIDMIP() > 0) {
                    retornoLista.get(idAtualizaTudo).setUIDMIP(dados.getUIDMIP());
                }
                if (dados.getMac() != null && !dados.getMac().isEmpty()) {
                    retornoLista.get(idAtualizaTudo).setMac(dados.getMac());
                }
                if (dados.getInfoSistema() != null) {
                    retornoLista.get(idAtualizaTudo).setInfoSistema(dados.getInfoSistema());
                }
                // When connected, the last access date is read from dados.getCondominio(), so that
                // object must be non-null in this case.
                if (dados.isConectado()) {
                    retornoLista.get(idAtualizaTudo).setDataUltimoAcesso(dados.getCondominio().getDataUltimoAcesso());
                }
                if (dados.getVersao() > 0) {
                    retornoLista.get(idAtualizaTudo).setVersao(dados.getVersao());
                }
                // The merged row becomes the connection's condominio, and that object is what
                // alterar persists.
                dados.setCondominio(retornoLista.get(idAtualizaTudo));
                retorno = this.alterar(dados.getCondominio());
 
            } else { // Cria um novo!!
                System.out.println("Vai criar um novo pois o IP e o MAC podem ser igual, mas são MIP's diferentes (UID).");
                // Creation uses the condominio carried inside dados. The IP, port, UID and MAC
                // used for the search are not copied into it here.
                retorno = this.criar(dados.getCondominio()); 
            }
        } else {// Cria um novo!!
            System.out.println("Vai criar pq não encontrou nada.");
            retorno = this.criar(dados.getCondominio()); 
        }
        
        return retorno;
    }
    
    /**
     * Este metodo apaga um mip.
     * 
     * @param condominio
     * @return isApagado
     */
    public boolean apagarMIP(CondominioEntity condominio) {
        return this.apagar(condominio);
    }
    
    /**
     * Este metodo atualiza a flag se um mip deve ser conectado automaticamente.
     * 
     * @param condominio
     * @param isConectarAutomaticamente
     * @return isAlterado
     */
    public boolean atualizarMIPSConectarAutomaticamente(CondominioEntity condominio, boolean isConectarAutomaticamente) {
        // Runs outside the inherited CRUD methods, on its own connection. It commits on success
        // and rolls back on SQLException.
        Connection con = null;
        
        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                this.getDAO().alterarConectarAutomaticamente(con, condominio, isConectarAutomaticamente);
                con.commit();
                con.close();
                
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                
                return false;
            } finally {
                // On the success and failure paths the connection is already closed, so this close
                // runs only if an earlier step left it open.
                if (!con.isClosed()) {
                    con.close();
                }
            }
        } catch (SQLException ex) {
            // Reached when getting the connection, rollback or close throws; the method then
            // returns false.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Atualiza os dados do Condominio.
     * 
     * @param condominio
     * @return isAlterado
     */
    public boolean atualizarDadosCondominio(CondominioEntity condominio) {
        // Returns false when no stored record matches the argument's id.
        CondominioEntity condominioSalvo = this.buscarPorId(condominio);

        if (condominioSalvo != null) {
            // The name is copied into both the name and the MIP name of the stored record.
            condominioSalvo.setNome(condominio.getNome());
            condominioSalvo.setNomeMip(condominio.getNome());
            condominioSalvo.setBairro(condominio.getBairro());
            condominioSalvo.setCnpj(condominio.getCnpj());
            condominioSalvo.setEmail(condominio.getEmail());
            condominioSalvo.setEndereco(condominio.getEndereco());
            condominioSalvo.setNumero(condominio.getNumero());
            condominioSalvo.setResponsavel(condominio.getResponsavel());
            condominioSalvo.setTelefone(condominio.getTelefone());

            //A senha do software do condomínio deve ser tratata separadamente
            return this.alterar(condominio);
        }
        return false;
    }

    /**
     * Metodo obrigatorio.
     * 
     * @return CondominioDAO
     */
    @Override
    protected CondominioDAO getDAO() {
        // Created on first use and reused by this instance. atualizarMIPSConectarAutomaticamente
        // also calls it directly.
        if (this.condominioDAO == null) {
            this.condominioDAO = new CondominioDAO();
        }
        return this.condominioDAO;
    }

    /**
     * Verifica se sera edicao ou insercao.
     * 
     * @param dado
     * @return isAlterado ou isCriado
     */
    public boolean atualizarCondominio(CondominioEntity dado) {
        System.out.println(dado);
        // A non-null id that matches nothing is still inserted through criar, and a null id skips
        // the lookup. A null argument returns false.
        if (dado != null && dado.getId() != null) {
            System.out.println("Buscando Condominio");
            CondominioEntity retorno = this.buscarPorId(dado);

            if (retorno != null && retorno.getId() != null) { // Se NAO for nulo, edita
                System.out.println("Tentando editar Condominio");
                return this.alterar(dado);
            } else { // Se for nulo, cria um novo!!
                System.out.println("Tentando criar Condominio");
                return this.criar(dado);
            }
        } else if (dado != null && dado.getId() == null) {
            return this.criar(dado);
        }
        return false;
    }

    /**
     * Busca o mip ou condominio com flag de conexao automatica.
     * 
     * @return condominio
     */
    public CondominioEntity buscarConexaoAutomatica() {
        // Same filters as buscarMIPSDisponiveis plus the auto-connect flag, but the MAC is not
        // among the loaded fields.
        Map<String, Object> criterios = new HashMap<>();

        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());
        criterios.put(CriteriosEnum.CRITERIO_CONECTAR_AUTOMATICAMENTE.getCriterio(), true);

        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME_MIP);
        campos.add(CamposEnum.CAMPO_VERSAO);
        campos.add(CamposEnum.CAMPO_IP);
        campos.add(CamposEnum.CAMPO_PORTA);
        campos.add(CamposEnum.CAMPO_CONECTADO);
        campos.add(CamposEnum.CAMPO_LOGIN_ID);
        campos.add(CamposEnum.CAMPO_LOGIN_SISTEMA);
        campos.add(CamposEnum.CAMPO_SENHA);
        campos.add(CamposEnum.CAMPO_CONECTAR_AUTOMATICAMENTE);

        List<CondominioEntity> retorno = this.buscarPorCriterio(campos, criterios);
        // Returns only the first row under the id ordering and null when there are none, so other
        // auto-connect rows are ignored.
        if (retorno.size() > 0) {
            return retorno.get(0);
        } else {
            return null;
        }
    }

    /**
     * Busca MIP pelo UID.
     * 
     * @param condominio
     * @return mips com o UID informado
     */
    public List<CondominioEntity> buscarMipPorUID(CondominioEntity condominio){
        Map<String, Object> criterios = new HashMap<>();
        
        // Filters by UID only, with no status criterion, and a UID of 0 is passed as is. Several
        // rows may come back.
        criterios.put(CriteriosEnum.CRITERIO_UID_MIP.getCriterio(), condominio.getUIDMIP());
        return this.buscarPorCriterio(null, criterios);
    }

    /**
     * Ainda sem implementacao.
     * 
     * @param condominio
     */
    public void criarDispositivoTeste(CondominioEntity condominio){
    }

    private DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }
        return dispositivoService;
    }
}
