package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.FaceDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for FaceEntity. Create and alter calls also keep the linked FotoEntity in step, through
 * FotoService.
 */
public class FaceService extends BaseService<FaceEntity> {

    private FaceDAO faceDAO;
    private FotoService fotoService;

    /**
     * Método que busca as faces ativas de um condomínio, filtrando pelo texto
     * informado (nome, CPF, RG, código e dados do veículo).
     *
     * Utiliza a ideia de Buscando tudo que é parecido.
     *
     * @param condominio Condomínio das faces.
     * @param texto texto de búsca
     *
     * @return Lista de faces que combinam com a busca.
     */
    public List<FaceEntity> buscarFaces(CondominioEntity condominio, String texto) {

        //Lista de Campos para recuperar
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        //Lista de Criterios para por a Busca
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());

        // texto must not be null, because trim() would throw. A blank text adds no filter, so
        // every active face of the condominium is returned.
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            // Example: "123.456.789-00" gives textoCodigo "123456789-00" and textos "12345678900".
            // The raw text goes only to CRITERIO_BUSCA_DADOS.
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

        // How these criteria are combined into one query is left to buscarPorCriterio.
        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Atualiza, ou cria os dados da Face do Usuário.
     *
     * @param dado Face a ser atualizada ou criada.
     *
     * @return True se a operação for bem sucedida False caso Erro.
     */
    public boolean atualizarFace(FaceEntity dado) {
        System.out.println(dado);
        //Verifica se o Objeto é valido
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            System.out.println("Buscando Face");
            FaceEntity retorno = buscarPorId(dado);
            // A lookup that returns null, or returns an entity with no id, means the face is not
            // stored yet.
            if (retorno == null || (retorno != null && retorno.getId() == null)) {
                System.out.println("Tentando criar Face");
                // The photo is written before the face, and only when it has at least one byte.
                boolean fotoCriada = false;
                if (dado.getFoto() != null && dado.getFoto().getFoto()!=null && dado.getFoto().getFoto().length>0) {
                    fotoCriada = getFotoService().criar(dado.getFoto());
                }
                // Exceptions from criar are printed and reported as false instead of being thrown.
                try {
                    boolean criada = criar(dado);
                    if (!criada && fotoCriada) {
                        getFotoService().apagar(dado.getFoto());
                    }
                    return criada;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (fotoCriada) {
                        getFotoService().apagar(dado.getFoto());
                    }
                    return false;
                }
            } else if (retorno.getId() != 1) {

                // If any part of the incoming face code is missing (null, 0 or empty), all three
                // values are taken together from the stored record. This keeps them consistent
                // with each other.
                if (dado.getCodigoFacial() == null || dado.getCodigoFacial() == 0 || dado.getCodigoFaceHexa() == null || dado.getCodigoFaceHexa().isEmpty() || dado.getTamanhoCodigo() == 0) {
                    dado.setCodigoFace(retorno.getCodigoFacial());
                    dado.setCodigoFaceHexa(retorno.getCodigoFaceHexa());
                    dado.setTamanhoCodigo(retorno.getTamanhoCodigo());
                }
                System.out.println("Tentando editar Face");
                // The incoming object has no photo, so it takes the stored one. The face is then
                // saved still pointing to that photo.
                if (retorno.getFoto() != null && dado.getFoto() == null) // Tem foto no banco e não tem no objeto (veio do MIP)
                {
                    System.out.println("Tem foto no banco, mas nao tem no objeto (veio do MIP)");
                    dado.setFoto(retorno.getFoto());
                } else if (retorno.getFoto() != null && dado.getFoto() != null) // Tem foto no banco e tem no objeto (veio do MIP)
                {
                    System.out.println("Tem foto no banco,e tem no objeto (veio do MIP)");
                    // An inactive incoming photo is deleted. The reference is cleared before
                    // alterar, so the face is saved without it.
                    if (dado.getFoto().getStatus() == StatusSistema.INATIVO) { // Apagar foto se o objeto (veio do MIP), estiver inativa
                        System.out.println("Apagar foto do banco.");
                        getFotoService().apagar(dado.getFoto());
                        dado.setFoto(null);
                    } else { // Alterar foto do banco, se a do objeto (veio do MIP), estiver ativa (Editando)
                        System.out.println("Alterando a foto");
                        // Without the stored id, alterar would have no row to target.
                        if (dado.getFoto().getId() == null) { // Salvando o id da foto para alterar (Veio do MIP sem ID)
                            dado.getFoto().setId(retorno.getFoto().getId());
                        }
                        // With no bytes sent, the stored image is kept.
                        if (dado.getFoto().getFoto() == null) { // Tinha foto no banco mas não no MIP (Usuario não mandou nenhuma foto)
                            dado.getFoto().setFoto(retorno.getFoto().getFoto());
                        }
                        getFotoService().alterar(dado.getFoto());
                    }
                } else if (dado.getFoto() != null && dado.getFoto().getFoto()!=null && dado.getFoto().getFoto().length>0) { // Criar foto nova 
                    System.out.println("Cria foto NOVA");
                    getFotoService().criar(dado.getFoto());
                }
                return alterar(dado);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Método que busca os IDs das faces ativas de um usuário em um condomínio.
     *
     * @param condominio Condomínio das faces.
     * @param usuario Usuário Dono da face.
     *
     * @return Lista de faces do usuário, apenas com o ID preenchido.
     */
    public List<FaceEntity> buscarFacesIdPorUsuario(CondominioEntity condominio, UsuarioEntity usuario) {

        //Lista de Campos para recuperar
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_ID);

        //Lista de Criterios para por a Busca
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio(), usuario.getId());

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Runs the DAO delete in its own transaction. Any SQLException returns false, whether from
     * getting the connection or from the delete, commit or close. Failures after the connection is
     * open trigger a rollback first.
     */
    public boolean apagarFacesSGA(FaceEntity dado) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().apagarFacesSGA(con, dado);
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

    /**
     * Método que retorna um DAO de Face.
     *
     * @return DAO de Face
     */
    @Override
    protected FaceDAO getDAO() {
        // Created on first use and reused for the lifetime of this service.
        if (faceDAO == null) {
            faceDAO = new FaceDAO();
        }
        return faceDAO;
    }

    private FotoService getFotoService() {
        if (fotoService == null) {
            fotoService = new FotoService();
        }
        return fotoService;
    }

    /**
     * When apenasAtivas is false, no status filter is applied, so inactive faces are included.
     * Results are ordered by id.
     */
    public List<FaceEntity> buscarTodasFaces(CondominioEntity condominio, boolean apenasAtivas) {
        Map<String, Object> criterios = new HashMap<>();
        List<CamposEnum> campos = null;

        campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_CODIGO);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_ID);

        if (apenasAtivas) {
            criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        }

        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        // Receives the same condominium id as the condominium criterion.
        criterios.put(CriteriosEnum.CRITERIO_TODAS_TEMPLATES.getCriterio(), condominio.getId());

        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());

        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Cria os dados da Face do Usuário.
     *
     * @param dado Face a ser criada.
     * @param isSincronizando True se estiver sincronizando; nesse caso a foto
     * não é criada.
     *
     * @return True se a operação for bem sucedida False caso Erro.
     */
    public boolean criarFace(FaceEntity dado, boolean isSincronizando) {
        System.out.println("Tentando criar Face");
        // Uses the same validity rule as atualizarFace. When syncing, the photo is not created.
        // Otherwise any non-null photo is created, without the byte-length check.
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            boolean fotoCriada = false;
            if (!isSincronizando && dado.getFoto() != null) {
                fotoCriada = getFotoService().criar(dado.getFoto());
            }
            boolean criada = criar(dado);
            if (!criada && fotoCriada) {
                getFotoService().apagar(dado.getFoto());
            }
            return criada;
        }
        return false;
    }

    /**
     * Delegates the id range to the DAO inside one transaction. It returns false on any
     * SQLException.
     */
    public boolean apagarEntreIDs(FaceEntity dado, long idInicial, long idFinal) {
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
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
