package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.ControleRFDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ControleRFService - CRUD de Controles de Acesso.
 */
public class ControleRFService extends BaseService<ControleRFEntity> {

    private ControleRFDAO controleDAO;
    private FotoService fotoService;

    /**
     * Este metodo busca todos os controles do condominio ativo.
     *
     * @param condominio
     * @param isApenasAtivo
     * @return controleList
     */
    public List<ControleRFEntity> buscarControles(CondominioEntity condominio, boolean isApenasAtivo) {
        // Passing an empty text adds no search criteria, so only the condominio and status filters
        // apply.
        return this.buscarControles(condominio, "", isApenasAtivo);
    }

    /**
     * Este metodo busca todos os controles do condominio ativo.
     *
     * @param condominio
     * @param texto
     * @return controleList
     */
    public List<ControleRFEntity> buscarControles(CondominioEntity condominio, String texto) {
        // Text searches are always restricted to active controles.
        return this.buscarControles(condominio, texto, true);
    }    
    /**
     * Este metodo busca todos os controles do condominio ativo.
     *
     * @param condominio
     * @param texto
     * @param isApenasAtivo
     * @return controleList
     */
    public List<ControleRFEntity> buscarControles(CondominioEntity condominio, String texto, boolean isApenasAtivo) {

        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_BATERIA_BAIXA);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        Map<String, Object> criterios = new HashMap<>();
        if (isApenasAtivo) {
            criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        }
        // The condominio must be non-null and texto must be non-null, since both are dereferenced.
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        // Blank or whitespace-only text adds no text criteria.
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            // Example: "12.345.678-9" gives textoCodigo "12345678-9" and textos "123456789". The
            // unmodified text goes only to CRITERIO_BUSCA_DADOS.
            String textoCodigo = texto.replace(".", "");
            String textos = texto.replace(".", "").replace("-", "");

            criterios.put(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio(), texto);
            criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), textos);
            criterios.put(CriteriosEnum.CRITERIO_CPF.getCriterio(), textos);
            criterios.put(CriteriosEnum.CRITERIO_RG.getCriterio(), textos);
            criterios.put(CriteriosEnum.CRITERIO_CODIGO.getCriterio(), textoCodigo);
            criterios.put(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio(), textos);
            criterios.put(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio(), textos);
            criterios.put(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio(), textos);
            criterios.put(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio(), textos);
        }

        return this.buscarPorCriterio(campos, criterios);
    }

    /**
     * Este metodo atualiza um controle salvo.
     *
     * @param dado
     * @return isAlterado ou isCriado
     */
    public boolean atualizarControle(ControleRFEntity dado) {
        System.out.println(dado);

        // Requires both the controle ID and the condominio ID, otherwise returns false. If the ID
        // is not found, a new controle is created with that ID.
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            System.out.println("Buscando Controle");
            ControleRFEntity retorno = this.buscarPorId(dado);

            if (retorno != null && retorno.getId() != null) { // Se NAO for nulo, edita
                System.out.println("Tentando editar Controle");

                // Se o objeto vier sem o código, use o código do banco (vai manter) 
                if (dado.getCodigo() == null || dado.getCodigo().intValue() == 0) {
                    dado.setCodigo(retorno.getCodigo());
                }
                // Se o objeto vier sem o TIMESTAMP, use o timestamp do banco (vai manter) 
                if (dado.getTimestamp() == null || dado.getTimestamp().intValue() == 0) {
                    dado.setTimestamp(retorno.getTimestamp());
                }

                // Se a foto do banco vier diferente de nulo, mas nao vier no objeto
                if (retorno.getFoto() != null && dado.getFoto() == null) {
                    System.out.println("Tem foto no banco, mas nao tem no objeto (veio do MIP)");
                    dado.setFoto(retorno.getFoto());

                    // Se tiver foto no banco e existir também a foto no objeto (snapshot).
                } else if (retorno.getFoto() != null && dado.getFoto() != null) {
                    System.out.println("Tem foto no banco,e tem no objeto (veio do MIP)");

                    // An incoming photo marked INATIVO deletes the stored photo. The controle is
                    // then saved with no photo.
                    if (dado.getFoto().getStatus() == StatusSistema.INATIVO) {
                        System.out.println("Apagar foto do banco.");
                        this.getFotoService().apagar(dado.getFoto());
                        dado.setFoto(null);
                    } else { // Mantem a foto
                        System.out.println("Alterando a foto");
                        // atualizar o objeto e mandar atualizar o blob... se vier.
                        if (dado.getFoto().getId() == null) {
                            dado.getFoto().setId(retorno.getFoto().getId());
                        }
                        if (dado.getFoto().getFoto() == null) {
                            dado.getFoto().setFoto(retorno.getFoto().getFoto());
                        }
                        this.getFotoService().alterar(dado.getFoto());
                    }

                    // Se nao tiver foto no banco, mas tem no objeto
                } else if (dado.getFoto() != null && dado.getFoto().getFoto() != null && dado.getFoto().getFoto().length > 0) {
                    System.out.println("Cria foto NOVA");

                    this.getFotoService().criar(dado.getFoto());
                }

                return this.alterar(dado);
            } else { // Se for nulo, cria um novo!!
                System.out.println("Tentando criar Controle");

                if (dado.getFoto() != null && dado.getFoto().getFoto() != null && dado.getFoto().getFoto().length > 0) {
                    this.getFotoService().criar(dado.getFoto());
                }

                // Any exception from creation is printed and the method returns false.
                try {
                    return this.criar(dado);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Este metodo busca todos os IDs dos controles ativos por usuário.
     *
     * @param condominio
     * @param usuario
     * @return controleList
     */
    public List<ControleRFEntity> buscarControlesIdPorUsuario(CondominioEntity condominio, UsuarioEntity usuario) {
        // Only the ID column is loaded. Results are limited to active controles of this user in
        // this condominio.
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_ID);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio(), usuario.getId());

        return this.buscarPorCriterio(campos, criterios);
    }

    /**
     * Este metodo busca todos os controles do condominio da lista geral.
     *
     * @param condominio
     * @param foto
     * @return controleList
     */
    public List<ControleRFEntity> buscarTodosControles(CondominioEntity condominio, boolean foto) {
        // No status filter is applied, so inactive controles are included. Results are ordered by
        // ID. The photo ID is loaded only when foto is true.
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_CODIGO);
        campos.add(CamposEnum.CAMPO_ID);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        if (foto) {
            campos.add(CamposEnum.CAMPO_FOTO_ID);
        }

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return this.buscarPorCriterio(campos, criterios);
    }

    /**
     * Este metodo busca todos os controles do condominio, filtrando por morador.
     *
     * @param condominio
     * @param isMorador
     * @param foto
     * @return controleList
     */
    public List<ControleRFEntity> buscarTodosControles(CondominioEntity condominio, boolean isMorador, boolean foto) {
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_CODIGO);
        campos.add(CamposEnum.CAMPO_ID);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        if (foto) {
            campos.add(CamposEnum.CAMPO_FOTO_ID);
        }

        Map<String, Object> criterios = new HashMap<>();
        // Same as the two-argument version, with an added filter on whether the owner is a
        // resident.
        criterios.put(CriteriosEnum.CRITERIO_MORADOR.getCriterio(), isMorador);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return this.buscarPorCriterio(campos, criterios);
    }

    /**
     * Este metodo apaga os controles do condominio.
     *
     * @param dado
     * @param isMorador
     * @return isApagado
     */
    public boolean apagarControlesSGA(ControleRFEntity dado, boolean isMorador) {
        Connection con = null;

        try {
            // The inner catch rolls back DAO failures. The outer catch handles connection,
            // rollback or close failures. Both paths return false.
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                this.getDAO().apagarControlesSGA(con, dado, isMorador);
                con.commit();
                con.close();

                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();

                return false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Este metodo atualiza as informacoes do controle.
     *
     * @param dado
     * @return isSalvo
     */
    public boolean atualizarInformacoesControle(ControleRFEntity dado) {
        Connection con = null;

        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                this.getDAO().atualizarInformacoesControle(con, dado);
                con.commit();
                con.close();

                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();

                return false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Este metodo insere um controle novo.
     *
     * @param dado
     * @param isSincronizando
     * @return isCriado
     */
    public boolean criarControle(ControleRFEntity dado, boolean isSincronizando) {
        System.out.println("Tentando criar controle");
        // The ID must already be set by the caller, otherwise nothing is created.
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {

            // While syncing, the photo is not created here. Otherwise any non-null photo is
            // created before the controle, without checking its bytes.
            if (!isSincronizando) {
                if (dado.getFoto() != null) {
                    this.getFotoService().criar(dado.getFoto());
                }
            }

            return this.criar(dado);
        }
        return false;
    }

    private FotoService getFotoService() {
        if (this.fotoService == null) {
            this.fotoService = new FotoService();
        }
        return this.fotoService;
    }

    /**
     * getDAO() obrigatorio
     *
     * @return controleDAO
     */
    @Override
    protected ControleRFDAO getDAO() {
        if (this.controleDAO == null) {
            this.controleDAO = new ControleRFDAO();
        }
        return this.controleDAO;
    }

    /**
     * Verifica se existe algum controle com este código cadastrado.
     *
     * @param dado
     * @param isEdicao
     * @return isCadastrado
     */
    public boolean buscarControleRepetido(ControleRFEntity dado, boolean isEdicao) {
        boolean retorno = false;
        Connection con = null;

        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // A read only, so nothing is committed. Any SQL failure returns false, the same as
                // "not repeated".
                retorno = this.getDAO().buscarPeloCodigo(con, dado, isEdicao);
                con.close();
                return retorno;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return retorno;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return retorno;
    }

    /**
     * Este metodo busca os controles em lote.
     *
     * @param dado
     * @param idInicial
     * @return controleList
     */
    public List<ControleRFEntity> buscarControlesEmLote(CondominioEntity dado, long idInicial) {
        List<ControleRFEntity> lista = new ArrayList<>();
        Connection con = null;

        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // Returns an empty list when the query or the connection fails.
                lista = this.getDAO().buscarControlesEmLote(con, dado, idInicial);
                con.close();
                return lista;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return lista;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lista;
    }

    /**
     * Apaga registros entre IDs.
     *
     * @param dado
     * @param idInicial
     * @param idFinal
     * @return isApagado
     */
    public boolean apagarEntreIDs(ControleRFEntity dado, long idInicial, long idFinal) {
        Connection con = null;

        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // Returns true only after the commit succeeds. Any SQL failure returns false.
                this.getDAO().apagarEntreIDs(con, dado, idInicial, idFinal);
                con.commit();
                con.close();

                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
