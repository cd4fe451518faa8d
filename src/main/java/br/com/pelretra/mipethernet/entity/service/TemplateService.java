/*
 * Searches and maintains templates per condominium, optionally with a photo kept through
 * FotoService. Each search builds a list of CamposEnum columns and a map of criteria keyed by
 * CriteriosEnum strings, then passes both to the inherited buscarPorCriterio. atualizarTemplate is
 * an upsert: it creates a missing template, or merges the code and photo data from the stored
 * template into the incoming one before saving it. The photo is written through FotoService before
 * the template itself is created or changed. The delete methods each run one DAO call in their own
 * connection and commit it or roll it back.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.TemplateDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateService extends BaseService<TemplateEntity> {

    private TemplateDAO templateDAO;
    /**
     * Created on first use by getFotoService.
     */
    private FotoService fotoService;

    public TemplateService() {
        super();
    }

    /**
     * Always limited to active templates of the given condominium; the text only adds further
     * criteria. The texto must not be null, since trim is called on it.
     */
    public List<TemplateEntity> buscarTemplates(CondominioEntity condominio, String texto) {

        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);

        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);

        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_TIPO_TEMPLATE);

        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        // Text made only of spaces adds no text criteria, so the result is every active template
        // of the condominium.
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            // The code criterion removes only dots, while the other text criteria also remove
            // hyphens. For example, "123.456.789-00" gives "123456789-00" for the code and
            // "12345678900" for name, CPF, RG and vehicle fields. CRITERIO_BUSCA_DADOS keeps the
            // raw text.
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

    /**
     * Needs the template id, a condominium and the condominium id; otherwise it returns false.
     */
    public boolean atualizarTemplate(TemplateEntity dado) {
        System.out.println(dado);
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            System.out.println("Buscando Template");
            TemplateEntity retorno = buscarPorId(dado);

            // A new template saves its photo first, but only when the photo has at least one byte.
            // An exception from criar is printed and the method ends by returning false.
            if (retorno == null || retorno.getId() == null) {
                System.out.println("Tentando criar Template");
                if (dado.getFoto() != null && dado.getFoto().getFoto() != null && dado.getFoto().getFoto().length > 0) {
                    getFotoService().criar(dado.getFoto());
                }
                try {
                    return criar(dado);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A stored template with id 1 is left unchanged and reported as success.
                if (retorno.getId() == 1L) {
                    return true;
                }
                // If any part of the incoming code is missing or zero, all three code fields come
                // from the stored template, so a partial code never overwrites a complete one.
                if (dado.getCodigoTemplate() == null || dado.getCodigoTemplate() == 0 || dado.getCodigoTemplateHexa() == null || dado.getCodigoTemplateHexa().isEmpty() || dado.getTamanhoCodigo() == 0) {
                    dado.setCodigoTemplate(retorno.getCodigoTemplate());
                    dado.setCodigoTemplateHexa(retorno.getCodigoTemplateHexa());
                    dado.setTamanhoCodigo(retorno.getTamanhoCodigo());
                }
                System.out.println("Tentando editar Template");

                // Four photo cases. If only the stored template has a photo, the incoming one
                // takes it. If both have one and the incoming photo is INATIVO, the stored photo
                // is deleted and the reference cleared. If both are active, the missing id and
                // bytes are filled in from the stored photo, then it is updated. If only the
                // incoming one has a photo with bytes, a new photo is created.
                if (retorno.getFoto() != null && dado.getFoto() == null) {
                    System.out.println("Tem foto no banco, mas nao tem no objeto (veio do MIP)");
                    dado.setFoto(retorno.getFoto());
                } else if (retorno.getFoto() != null && dado.getFoto() != null) {
                    System.out.println("Tem foto no banco,e tem no objeto (veio do MIP)");
                    if (dado.getFoto().getStatus() == StatusSistema.INATIVO) {
                        System.out.println("Apagar foto do banco.");
                        getFotoService().apagar(dado.getFoto());
                        dado.setFoto(null);
                    } else {
                        System.out.println("Alterando a foto");
                        if (dado.getFoto().getId() == null) {
                            dado.getFoto().setId(retorno.getFoto().getId());
                        }
                        if (dado.getFoto().getFoto() == null) {
                            dado.getFoto().setFoto(retorno.getFoto().getFoto());
                        }
                        getFotoService().alterar(dado.getFoto());
                    }
                } else if (dado.getFoto() != null && dado.getFoto().getFoto() != null && dado.getFoto().getFoto().length > 0) {
                    System.out.println("Cria foto NOVA");
                    getFotoService().criar(dado.getFoto());
                }
                // Saves the incoming entity, so stored values not copied into it above are
                // replaced by whatever it carries.
                return alterar(dado);
            }
        }
        return false;
    }

    /**
     * Asks only for the id column of the user's active templates in the condominium.
     */
    public List<TemplateEntity> buscarTemplatesIdPorUsuario(CondominioEntity condominio, UsuarioEntity usuario) {

        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_ID);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio(), usuario.getId());

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Returns true only after the DAO deletion commits, and false on SQLException.
     */
    public boolean apagarTemplatesSGA(TemplateEntity dado) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().apagarTemplatesSGA(con, dado);
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return false;
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected TemplateDAO getDAO() {
        if (templateDAO == null) {
            templateDAO = new TemplateDAO();
        }
        return templateDAO;
    }

    private FotoService getFotoService() {
        if (fotoService == null) {
            fotoService = new FotoService();
        }
        return fotoService;
    }

    /**
     * The status filter is added only when apenasAtivas is true. Results are ordered by the id
     * column, and the condominium id is given both as a condominium filter and as
     * CRITERIO_TODAS_TEMPLATES.
     */
    public List<TemplateEntity> buscarTodasTemplates(CondominioEntity condominio, boolean apenasAtivas) {
        Map<String, Object> criterios = new HashMap<>();

        List<CamposEnum> campos = null;

        campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_CODIGO);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);
        campos.add(CamposEnum.CAMPO_TIPO_TEMPLATE);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_ID);
        campos.add(CamposEnum.CAMPO_TIPO_DISPOSITIVO_TEMPLATE);

        if (apenasAtivas) {
            criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        }

        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_TODAS_TEMPLATES.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Same precondition as atualizarTemplate. The photo is saved first unless the call is part of
     * a synchronisation, and no byte check is made here.
     */
    public boolean criarTemplate(TemplateEntity dado, boolean isSincronizando) {
        System.out.println("Tentando criar Template");
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            if (!isSincronizando && dado.getFoto() != null) {
                getFotoService().criar(dado.getFoto());
            }
            return criar(dado);
        }
        return false;
    }

    /**
     * Passes the id range to the DAO unchanged in one transaction. The finally block closes the
     * connection only if it is still open, and a failure while closing is printed, not thrown.
     */
    public boolean apagarEntreIDs(TemplateEntity dado, long idInicial, long idFinal) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().apagarEntreIDs(con, dado, idInicial, idFinal);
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
            return false;
        } finally {
            if (con != null) {
                try {
                    if (!con.isClosed()) {
                        con.close();
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
