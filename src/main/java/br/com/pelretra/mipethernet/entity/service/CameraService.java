/*
 * Lists and saves the camera records of one condominio through the inherited criteria search and
 * CRUD calls, backed by a lazily created CameraDAO. Searches always restrict results to active
 * cameras of the given condominio and can add a name filter. atualizarCamera first looks the
 * camera up by id, then updates it if found or inserts it if not.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.dao.CameraDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraService extends BaseService<CameraEntity> {

    private CameraDAO dao;

    public List<CameraEntity> buscarCameras(CondominioEntity condominio) {
        // An empty string goes to the main overload, which then adds no name criterion, so every
        // active camera of the condominio is returned.
        return buscarCameras(condominio, "");
    }

    public List<CameraEntity> buscarCameras(CondominioEntity condominio, String texto) {
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_IP);
        campos.add(CamposEnum.CAMPO_PORTA);
        campos.add(CamposEnum.CAMPO_CANAL);
        campos.add(CamposEnum.CAMPO_LOGIN_SISTEMA);
        campos.add(CamposEnum.CAMPO_SENHA);
        campos.add(CamposEnum.CAMPO_CAMERA_PRINCIPAL);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        // A null condominio throws here, and a null texto throws at the trim below.
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());

        // Blank text such as "  " adds no filter; otherwise the untrimmed text is sent as the name
        // pattern.
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), texto);
        }

        return buscarPorCriterio(campos, criterios);
    }

    public boolean atualizarCamera(CameraEntity dado) {
        // Returns false without touching storage when the camera id or its condominio id is
        // missing, so even a new camera must arrive with its id set.
        if (dado == null || dado.getId() == null || dado.getCondominio() == null || dado.getCondominio().getId() == null) {
            return false;
        }
        System.out.println("Buscando Camera");
        CameraEntity retorno = buscarPorId(dado);
        if (retorno != null && retorno.getId() != null) {
            System.out.println("Tentando editar Camera");
            return alterar(dado);
        } else {
            System.out.println("Tentando criar Camera");
            return criar(dado);
        }
    }

    @Override
    protected CameraDAO getDAO() {
        // One DAO is created on first use and reused by every later call on this service instance.
        if (dao == null) {
            dao = new CameraDAO();
        }
        return dao;
    }
}
