package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Syncs faces, events and condominium data from the device. sincAtual and qtdTotal are shared
 * progress counters that each sync resets before it starts, so only one sync should run at a time.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    private int sincAtual = 0;
    private int qtdTotal = 0;

    /**
     * Sincroniza as faces ativas e as faces novas do dispositivo, atualizando o progresso e o tempo do arquivo de faces
     */
    private int executaSincronismoFaces(ConexaoEntity conexao, boolean sincronizarFace){
        System.out.println("Entrou Sincronismo Faces");
        int sincFaces = 10;

        sincAtual=0;

        qtdTotal = 0;
        List<Long> listaAtivos = new ArrayList<>();

        if(sincronizarFace){
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()!=null){
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdFace() > 0){
                    listaAtivos = getFaceService().buscarListaID(BancoDeDadosEnum.TABELA_FACES, ObjetosGlobais.getConexao(conexao).getCondominio(), 1L, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace(), 0, false, true, true);

                    // The total is the new device ids plus the active faces to recheck. For
                    // example, device idFace 50, SGA idFace 40 and 5 active faces give 15.
                    qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace()+ listaAtivos.size());
                }else{
                    qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace());
                }
            }else{
                qtdTotal+=0;
            }
        }

        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
        // When there is work, progress shows "1 of total+1" at once, before the first fetch
        // returns.
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual+1), qtdTotal+1);
        System.out.println("Sincronismo - Faces  - Total :"+qtdTotal);

        if(sincronizarFace){
            if (ObjetosGlobais.isConectado(conexao) && sincFaces == 10 && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Faces ");
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
                    if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()>0){
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdFace() > 0){

                            // Active faces are re-fetched with the flag true before new ids are
                            // fetched with false. The first code other than 10 stops the sync and
                            // is returned.
                            for (long i  : listaAtivos){
                                if(sincFaces == 10){
                                    sincFaces = buscarDadosFace(conexao, i, true);
                                    if(sincFaces != 10){
                                        return sincFaces;
                                    }
                                }else{
                                    return 11;
                                }

                                sincAtual++;
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                            }
                            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                        }

                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                            // Fetches ids after the SGA id up to the device id, inclusive. With
                            // SGA 40 and device 50 that is ids 41 to 50, ten fetches.
                            for(long i = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace() + 1; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace(); ++i) {

                                if(sincFaces == 10) {
                                    sincFaces = buscarDadosFace(conexao, i, false);
                                    if(sincFaces != 10) {
                                        return sincFaces;
                                    }
                                }else{
                                    return 11;
                                }

                                sincAtual++;
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                            }
                        }
                    }
                }else{
                    sincFaces=11;
                }
            }else{
                sincFaces=11;
            }

            System.out.println("Sincronismo -  Finalização Faces  - Sucesso : "+(sincFaces==10));
        }

        // Only a full success saves the face time. The saved date is the later of now and the
        // stored face time, so it never moves backwards.
        if(sincFaces == 10) {
            sincAtual=qtdTotal;
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
            Date dataRecurso = getData();
            if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace())<0){
                dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace();
            }
            salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_FACE);
        }

        return sincFaces;

    }


    /**
     * Walks ids from 1 to the device idFace, jumping over gaps using the id of the face the device
     * returns. Code 13 ends the walk as a success, and any code other than 10 or 13 is returned at
     * once.
     */
    private int executaSincronismoFacesOtimizado(ConexaoEntity conexao, boolean sincronizarFace){
        System.out.println("Entrou Sincronismo Faces");
        int sincFaces = 10;

        sincAtual=0;

        qtdTotal = 0;
        if(sincronizarFace){
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()!=null){
                // The total is the device's highest face id, not a count of faces, so gaps are
                // counted as progress when they are skipped.
                qtdTotal+=ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace();
            }else{
                qtdTotal+=0;
            }
        }

        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual+1), qtdTotal+1);
        System.out.println("Sincronismo - Faces  - Total :"+qtdTotal);

        if(sincronizarFace){
            if (ObjetosGlobais.isConectado(conexao) && sincFaces == 10 && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Faces ");
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
                    if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()>0){
                        FaceEntity ultimoId = null;
                        // o dispositivo devolve a proxima face existente, permitindo saltar os ids vazios
                        for(long i=1; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace();){
                            if(sincFaces == 10){
                                ultimoId = buscarDadosFaceOtimizado(conexao, i);
                                sincFaces = ultimoId.getRetorno();
                                if(sincFaces != 10 && sincFaces != 13){
                                    return sincFaces;
                                }
                            }else{
                                return 11;
                            }
                            // Code 13 means no further face exists. Progress jumps straight to the
                            // device's highest id and the result is reset to 10.
                            if(sincFaces == 13){
                                sincFaces = 10;
                                sincAtual=ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace().intValue();
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                                break;
                            }
                            // If the returned face is at the requested id, the walk advances by
                            // one. Otherwise it skips to the id after the returned face. For
                            // example, i=5 with returned id 9 adds 4 to progress and resumes at
                            // 10.
                            if(i==ultimoId.getId()){
                                sincAtual++;
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                                i++;
                            }else{
                                sincAtual+=(ultimoId.getId()-i);
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                                i=ultimoId.getId()+1;
                            }

                            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);

                        }
                        // When the device has a higher id than SGA, the last face is fetched again
                        // with the flag true. Its code replaces the walk's result.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                            sincFaces = buscarDadosFace(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace(), true);
                        }
                        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                    }
                }else{
                    sincFaces=11;
                }
            }else{
                sincFaces=11;
            }
            System.out.println("Sincronismo -  Finalização Faces  - Sucesso : "+(sincFaces==10));
        }

        if(sincFaces == 10) {
            sincAtual=qtdTotal;
            ObjetosGlobais.setMensagem(String.valueOf(qtdTotal), qtdTotal);
            Date dataRecurso = getData();
            if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace())<0){
                dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace();
            }
            salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_FACE);
        }

        return sincFaces;
    }


    /**
     * Syncs at most getQtdEventos() of the most recent device events and fetches only those the
     * event service lists as remaining. A disconnect or cancel in the loop returns 10.
     */
    private int executaSincronismoEventos(ConexaoEntity conexao){
        System.out.println("Entrou Sincronismo Faces");
        int sincEventos = 10;

        sincAtual=0;

        qtdTotal = ObjetosGlobais.getQtdEventos();

        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual+1), qtdTotal);

        if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()){

            System.out.println("Sincronismo - Ultimos Eventos");

            // State 4 is set before each device call in this class.
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            InfoEvento retorno = MIPEthernet.buscarUltimosEventos(ObjetosGlobais.getConexao(conexao));

            long eventoInicial = 1;
            long eventoFinal = 1;

            if(retorno.getRetorno()==10&&!ObjetosGlobais.isCancelarOperacao()){

                eventoFinal = retorno.getQuantidadeEventos();

                // Limits the range to the last qtdTotal events. Final 500 with a total of 100
                // gives 400 to 500. Final 50 with a total of 100 keeps the start at 1 and cuts the
                // total to 49.
                if((eventoFinal-qtdTotal)>eventoInicial){
                    eventoInicial = (eventoFinal-qtdTotal);
                }else{
                    qtdTotal = (int)(eventoFinal-eventoInicial);
                }
                CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
                if(eventoInicial<=eventoFinal){

                    List<Long> eventosRestantes = getEventoService().buscarEventosRestantes(eventoInicial, eventoFinal, qtdTotal, condominio);
                    if(eventosRestantes!=null&&eventosRestantes.size()>0){

                        // percorre do evento mais recente ao mais antigo
                        for(Long contador = eventoFinal; contador >= eventoInicial; contador--){
                            if(!ObjetosGlobais.isConectado(conexao)) {

                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4)) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                }

                                return 10;
                            }

                            if(ObjetosGlobais.isCancelarOperacao()){
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4)) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                }

                                return 10;
                            }

                            // Events not listed as remaining are not fetched but still count
                            // toward progress.
                            if(eventosRestantes.contains(contador)){
                                sincEventos = buscarDadosEvento(conexao, contador);
                                // A single event failure does not stop the loop because it becomes
                                // 10. 133 is kept, but the loop goes on and the next fetch
                                // overwrites it, so only the last fetched event's code reaches the
                                // return.
                                if(sincEventos != 10 && sincEventos != 133){
                                    sincEventos = 10;
                                }
                            }


                            sincAtual++;
                            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);

                        }
                    }
                }
            }
        }

        if(sincEventos == 10) {
            ObjetosGlobais.setMensagem(String.valueOf(qtdTotal), qtdTotal);
        }

        if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4)) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
        }

        return sincEventos;
    }



    /**
     * Reads the condominium from the device and, unless isAtualizacao, also reads the version from
     * device record 1, then saves it. Returns 10 on success, 11 on failure or a missing
     * condominium, 133 when the version read reports a cancel, and 135 when saving fails.
     */
    public int buscarDadosCondominio(ConexaoEntity conexao, boolean isAtualizacao){

        int retorno = 10;

        if (ObjetosGlobais.getConexao(conexao) == null) {
            System.out.println("Falha: conexao é null");
            return 11;
        }
        //busca os dados do condominio
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        if(condominio==null){
            retorno = 11;
        }else{

            // The local id is captured before the device call and written back onto the returned
            // object before saving.
            long condominioIdAux = condominio.getId();

            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            // The returned object replaces the local reference, so the checks below use the
            // device's reply.
            condominio = (CondominioEntity)MIPEthernet.buscarCondominio(condominio, ObjetosGlobais.getConexao(conexao));

            if (condominio.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Configuracao - Dados condiminio - Retorno SUCESSO");

                //busca a versão do MIP
                if(!isAtualizacao) {
                    DispositivoEntity dispositivo = new DispositivoEntity();
                    dispositivo.setId(1L);
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                    dispositivo = (DispositivoEntity) MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));

                    if (dispositivo.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Configuracao - Dados condiminio - Versao do MIP: Sucesso");
                        condominio.setVersao(dispositivo.getVersao());

                        //atualiza o objeto de condominio na sessão
                        ObjetosGlobais.getConexao().getCondominio().setVersao(dispositivo.getVersao());
                    } else {
                        if (dispositivo.getRetorno() == 133) {
                            System.out.println("Sincronismo - Configuracao - Dados condiminio - Versao do MIP: Comando Cancelado");
                            retorno = 133;
                        } else {
                            System.out.println("Sincronismo - Configuracao - Dados condiminio - Versao do MIP: Falha");
                            System.out.println(dispositivo.getRetorno());
                            retorno = 11;
                        }
                    }
                }


                if(retorno==10) {
                    condominio.setId(condominioIdAux);
                    // The session condominium is saved first. The device reply replaces it in the
                    // session only if that save succeeds.
                    if(!getCondominioService().atualizarDadosCondominio(ObjetosGlobais.getConexao(conexao).getCondominio())){
                        retorno = 135;
                    }else{
                        ObjetosGlobais.getConexao(conexao).setCondominio(condominio);
                        System.out.println("Sincronismo - Configuracao - Dados condiminio - Atualização Condominio : Sucesso");
                    }

                }

            }else{

                System.out.println(condominio.getRetorno());

                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                }

                retorno = 11;
            }

        }

        return retorno;

    }


}
