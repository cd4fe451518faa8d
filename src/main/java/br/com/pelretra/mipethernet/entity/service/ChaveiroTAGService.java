/*
 * Searches, saves and deletes the chaveiro TAG records of a condominio, keeping their linked
 * photos in step through a lazily created FotoService. The search methods build a field list and a
 * criteria map and pass them to the inherited buscarPorCriterio. atualizarChaveiro and
 * criarChaveiro check ids and handle the photo before calling the inherited alterar or criar. The
 * bulk and code-based operations instead take a connection from the GerenciadorConexao singleton
 * and hand it to the ChaveiroTAGDAO. They commit on success, roll back on SQLException, and report
 * failure as false or an empty list.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.ChaveiroTAGDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChaveiroTAGService extends BaseService<ChaveiroTAGEntity> {

    private ChaveiroTAGDAO chaveiroDAO;
    private FotoService fotoService;

    public List<ChaveiroTAGEntity> buscarChaveiros(CondominioEntity condominio, String texto) {
        // Text searches default to active chaveiros only.
        return buscarChaveiros(condominio, texto, true);
    }

    public List<ChaveiroTAGEntity> buscarChaveiros(CondominioEntity condominio, boolean isApenasAtivo) {
        // An empty text skips every text criterion, leaving only the status and condominio
        // filters.
        return buscarChaveiros(condominio, "", isApenasAtivo);
    }

    public List<ChaveiroTAGEntity> buscarChaveiros(CondominioEntity condominio, String texto, boolean isApenasAtivo) {
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        Map<String, Object> criterios = new HashMap<>();
        // With isApenasAtivo false no status criterion is set, so inactive chaveiros are returned
        // too.
        if (isApenasAtivo) {
            criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        }
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());

        // Blank text adds no text criteria; a null text throws at trim.
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            // The code criterion keeps hyphens while the others drop them: "123.456-7" gives
            // textoCodigo "123456-7" and textos "1234567", and the raw text still goes to the
            // general data search.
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

        return buscarPorCriterio(campos, criterios);
    }

    public boolean atualizarChaveiro(ChaveiroTAGEntity dado) {
        System.out.println(dado);

        // Returns false without storing anything when the chaveiro id or its condominio id is
        // missing.
        if (dado == null || dado.getId() == null || dado.getCondominio() == null || dado.getCondominio().getId() == null) {
            return false;
        }
        System.out.println("Buscando Chaveiro");
        // A stored record with an id means update; otherwise the chaveiro is inserted.
        ChaveiroTAGEntity retorno = buscarPorId(dado);
        if (retorno != null && retorno.getId() != null) {
            // An incoming code of null or zero counts as unset, so the stored code is kept instead
            // of being overwritten.
            if (dado.getCodigo() == null||dado.getCodigo().intValue()==0) {
                dado.setCodigo(retorno.getCodigo());
            }

            System.out.println("Tentando editar Chaveiro");

            // When the incoming object carries no photo but the stored record has one, the stored
            // photo is copied in so the update keeps the link.
            if (retorno.getFoto() != null && dado.getFoto() == null) {
                System.out.println("Tem foto no banco, mas nao tem no objeto (veio do MIP)");
                dado.setFoto(retorno.getFoto());
            } else if (retorno.getFoto() != null && dado.getFoto() != null) {
                System.out.println("Tem foto no banco,e tem no objeto (veio do MIP)");
                // An incoming photo marked INATIVO is deleted through FotoService and the link is
                // cleared before the chaveiro is updated.
                if(dado.getFoto().getStatus()==StatusSistema.INATIVO) {
                    System.out.println("Apagar foto do banco.");
                    
                    getFotoService().apagar(dado.getFoto());
                    dado.setFoto(null);
                } else {
                    System.out.println("Alterando a foto");

                    // A missing id or missing image bytes are filled from the stored photo, so a
                    // partial incoming photo updates the existing row rather than losing its data.
                    if(dado.getFoto().getId()==null) {
                        dado.getFoto().setId(retorno.getFoto().getId());
                    }
                    if(dado.getFoto().getFoto()==null) {
                        dado.getFoto().setFoto(retorno.getFoto().getFoto());
                    }
                    getFotoService().alterar(dado.getFoto());
                }
            } else if (dado.getFoto() != null && dado.getFoto().getFoto() != null && dado.getFoto().getFoto().length > 0) {
                System.out.println("Cria foto NOVA");
                getFotoService().criar(dado.getFoto());
            }

            return alterar(dado);
        } else {
            System.out.println("Tentando criar Chaveiro");

            // For a new chaveiro, the photo, if it has bytes, is saved before the chaveiro itself.
            if (dado.getFoto() != null && dado.getFoto().getFoto() != null && dado.getFoto().getFoto().length > 0) {
                getFotoService().criar(dado.getFoto());
            }
            // Any exception from creation is printed and reported as false instead of propagating.
            try {
                return criar(dado);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

    }

    /**
     * Only the id column is requested, so the returned entities carry just the ids of this user's
     * active chaveiros in this condominio.
     */
    public List<ChaveiroTAGEntity> buscarChaveirosIdPorUsuario(CondominioEntity condominio, UsuarioEntity usuario) {
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_ID);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio(), usuario.getId());

        return buscarPorCriterio(campos, criterios);
    }

    public boolean apagarChaveirosSGA(ChaveiroTAGEntity dado, boolean isMorador) {
        Connection con = null;
        try {
            // Failure to obtain the connection lands in the outer catch and returns false.
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // Changes are committed explicitly before true is returned; an SQLException rolls
                // back, prints the trace and falls through to false. The finally block closes the
                // connection on both paths.
                getDAO().apagarChaveirosSGA(con, dado, isMorador);
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;

    }

    public boolean criarChaveiro(ChaveiroTAGEntity dado, boolean isSincronizando) {
        System.out.println("Tentando criar chaveiro");

        // Same id checks as atualizarChaveiro, but no lookup is made, so this always attempts an
        // insert.
        if (dado == null || dado.getId() == null || dado.getCondominio() == null || dado.getCondominio().getId() == null) {
            return false;
        }
        // During sync the photo is not created here; otherwise any attached photo is created
        // first, without the byte-length check used in atualizarChaveiro.
        if (!isSincronizando && dado.getFoto() != null) {
            getFotoService().criar(dado.getFoto());
        }
        return criar(dado);
    }

    @Override
    protected ChaveiroTAGDAO getDAO() {
        // Created on first use and reused for the life of this service instance.
        if (chaveiroDAO == null) {
            chaveiroDAO = new ChaveiroTAGDAO();
        }
        return chaveiroDAO;
    }

    /**
     * Created on the first photo operation and reused afterwards.
     */
    private FotoService getFotoService() {
        if (fotoService == null) {
            fotoService = new FotoService();
        }
        return fotoService;
    }

    /**
     * No status criterion is set, so inactive chaveiros are included; rows are ordered by the id
     * column, and the photo id is fetched only when foto is true.
     */
    public List<ChaveiroTAGEntity> buscarTodosChaveiros(CondominioEntity condominio, boolean foto) {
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

        return buscarPorCriterio(campos, criterios);
    }

    public List<ChaveiroTAGEntity> buscarTodosChaveiros(CondominioEntity condominio, boolean isMorador, boolean foto) {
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
        // Same as the overload above, with an extra morador criterion set from the isMorador flag.
        criterios.put(CriteriosEnum.CRITERIO_MORADOR.getCriterio(), isMorador);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return buscarPorCriterio(campos, criterios);
    }


    public boolean buscarChaveiroRepetido(ChaveiroTAGEntity dado, boolean isEdicao) {
        boolean retorno = false;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // This is a read, so nothing is committed; the DAO result of the code lookup is
                // returned, and any SQL error yields false.
                retorno = getDAO().buscarPeloCodigo(con, dado, isEdicao);

                con.close();
                return retorno;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return retorno;

    }

    public boolean apagarPeloCodigo(ChaveiroTAGEntity chaveiro) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // Deletion by code follows the same commit, rollback and close pattern as
                // apagarChaveirosSGA.
                getDAO().apagarPeloCodigo(con, chaveiro);
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public List<ChaveiroTAGEntity> buscarChaveirosEmLote(CondominioEntity dado, long idInicial) {
        List<ChaveiroTAGEntity> lista = new ArrayList<>();
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // Returns the DAO batch starting from idInicial; on an SQL error the empty list
                // created above is returned.
                lista = getDAO().buscarChaveirosEmLote(con, dado, idInicial);

                con.close();
                return lista;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return lista;
    }

    public boolean apagarEntreIDs(ChaveiroTAGEntity dado, long idInicial, long idFinal) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();

            try {
                // Deletes through the DAO for the idInicial to idFinal range, committing on
                // success and returning false after a rollback on SQLException.
                getDAO().apagarEntreIDs(con, dado, idInicial, idFinal);
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
