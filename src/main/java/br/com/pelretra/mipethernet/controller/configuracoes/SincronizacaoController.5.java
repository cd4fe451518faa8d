package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Drives the user and key-fob sync stages for one connection and reports progress through
 * ObjetosGlobais.setMensagem as a "current" string over a total.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    // Variaveis utilizadas para acompanhar o Sincronismo
    private int sincAtual = 0;
    private int qtdTotal = 0; // Indica o total de recursos do condominio

    /**
     * Syncs residents first, then visitors. Returns 10 when every requested stage finished. Any
     * fetch result other than 10 or 13 is returned as is. 11 means not connected, cancelled, no
     * system info, or an earlier stage did not end with 10.
     */
    private int executaSincronismoUsuariosOtimizado(ConexaoEntity conexao, boolean sincronizarUsuario, boolean sincronizarUsuarioVisitante)
    {
        int sincUsuarios = 10;
        System.out.println("Entrou Sincronismo Usuarios");
        sincAtual = 0;
        qtdTotal = 0;
        if(sincronizarUsuario)
        {
            // A missing system info or id adds nothing to the total. The sync loop still unboxes
            // getIdUsuario, so this null check covers only the count.
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() == null)
                qtdTotal += 0;
            else
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario();
        }
        if(sincronizarUsuarioVisitante)
        {
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() == null)
                qtdTotal += 0;
            else
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante();
        }

        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
        // When there is work, a second message follows the zero one with both values shifted by
        // one. For example, a total of 40 shows "0"/40 and then "1"/41.
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem((sincAtual+1)+"",qtdTotal+1);

        System.out.println("Sincronismo - Usuarios  - Total :"+qtdTotal);

        // Execucao do Sincronismo de Usuários - Importante -> o usuario visitante inicia somente depois do usuario morador
        if (sincronizarUsuario) {
            // Because sincUsuarios starts at 10, this stage runs unless there is no connection or
            // a cancel was requested.
            if (ObjetosGlobais.isConectado(conexao) && sincUsuarios == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Usuarios ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() > 0) {

                        long i=1;

                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                            if (sincUsuarios != 10)
                                return 11;
                            UsuarioEntity usuario = new UsuarioEntity();

                            // Executando somente o comando select
                            usuario =  buscarDadosUsuarioOtimizado(conexao, i, false);

                            // 10 means go on, 13 ends the scan early as a success, and any other
                            // value aborts the whole method with no time saved.
                            sincUsuarios = usuario.getRetorno();
                            if (sincUsuarios != 10 && sincUsuarios!=13)
                                return sincUsuarios;
                            if(sincUsuarios== 13){
                                sincUsuarios=10;
                                // On 13, progress jumps to the highest resident id, so the visitor
                                // count continues from there.
                                sincAtual = (int)ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().longValue();
                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                break;
                            }else {
                                // The fetch may return a later id than requested. In that case
                                // progress skips the gap and the scan resumes after the returned
                                // id. With i = 5 and a returned id of 8, progress grows by 3 and
                                // the next request is 9.
                                if(i==usuario.getId()){
                                    sincAtual = (sincAtual + 1);
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i++;
                                }else{
                                    sincAtual = sincAtual + (int) (usuario.getId() - i);
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i = usuario.getId() + 1;
                                }
                            }
                        }


                        // Validar alteracao
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                            sincUsuarios = buscarDadosUsuario(conexao,(long) ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario(),true);
                        }
                        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                    }
                } else {
                    sincUsuarios = 11;
                }
            } else {
                sincUsuarios = 11;
            }
            System.out.println("Sincronismo -  Finalização Usuarios - Sucesso : "+(sincUsuarios==10));
            if(sincUsuarios==10){
                Date dataUsuario = getData();
                // The saved time is the later of now and the stored time, so it never moves
                // backwards.
                if(dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())<0){
                    dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario();
                }
                salvarTempoArquivo(null, dataUsuario, TipoArquivo.TEMPO_USUARIO);
            }
        }

        // Execucao do Sincronismo de Usuários Visitantes - Importante -> o usuario visitante inicia somente depois do usuario morador
        if (sincronizarUsuarioVisitante) {
            // Visitors start only if the resident stage left the status at 10. When residents were
            // not requested, the status is still the initial 10.
            if (ObjetosGlobais.isConectado(conexao) && sincUsuarios == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Usuarios Visitantes ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() > 0) {

                        long i=1;

                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()) {
                            if (sincUsuarios != 10)
                                return 11;

                            UsuarioEntity usuario = new UsuarioEntity();

                            // Executando somente o comando select
                            usuario =  buscarDadosUsuarioVisitanteOtimizado(conexao, ObjetosGlobais.INICIO_ID_VISITANTE + i);

                            sincUsuarios = usuario.getRetorno();
                            if (sincUsuarios != 10 && sincUsuarios!=13)
                                return sincUsuarios;
                            if(sincUsuarios== 13){
                                sincUsuarios=10;
                                sincAtual = qtdTotal;
                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                break;
                            }else {
                                // The returned id is converted back to a relative index before it
                                // is compared with i or used to resume.
                                if (i == usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) {
                                    sincAtual = (sincAtual + 1);
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i++;
                                } else {
                                    sincAtual = sincAtual + (int) (usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) - (int) i;
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i = usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE + 1;
                                }
                            }
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                        }


                        // Validar alteracao
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()) {
                            sincUsuarios = buscarDadosUsuarioVisitante(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ ObjetosGlobais.INICIO_ID_VISITANTE,true);
                        }
                        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);

                    }

                } else {
                    sincUsuarios = 11;
                }
            } else {
                sincUsuarios = 11;
            }

            if(sincUsuarios==10){
                Date dataVisitante = getData();
                if(dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())<0){
                    dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante();
                }
                salvarTempoArquivo(null, dataVisitante, TipoArquivo.TEMPO_USUARIO_VISITANTE);
            }
        }

        // Finalização
        if(sincUsuarios ==10){
            // On overall success, progress is forced to the total. The time of any category that
            // was not requested is also advanced, to the later of now and its stored value.
            sincAtual = qtdTotal;
            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
            if(!sincronizarUsuario) {
                Date dataUsuario = getData();
                if (dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario()) < 0) {
                    dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario();
                }
                salvarTempoArquivo(null, dataUsuario, TipoArquivo.TEMPO_USUARIO);

            }
            if(!sincronizarUsuarioVisitante) {
                Date dataVisitante = getData();
                if (dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante()) < 0) {
                    dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante();
                }
                salvarTempoArquivo(null, dataVisitante, TipoArquivo.TEMPO_USUARIO_VISITANTE);
            }
        }

        return sincUsuarios;
    }

    /**
     * Same pattern for key fobs. Fobs already marked active are re-fetched, then ids above the
     * last synced one are fetched. Returns 10 on success and 11 when a stage could not run, as in
     * the user method. Any other fetch result is returned as is.
     */
    private int executaSincronismoChaveiros(ConexaoEntity conexao, boolean sincronizarChaveiro, boolean sincronizarChaveiroVisitante)
    {
        int sincChaveiros = 10;
        System.out.println("Entrou Sincronismo Chaveiros");
        sincAtual = 0;
        qtdTotal = 0;

        List<Long> listaChaveirosAtivos = new ArrayList<>();
        List<Long> listaChaveirosVisitantesAtivos = new ArrayList<>();

        if(sincronizarChaveiro)
        {
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() == null)
                qtdTotal += 0;
            else
            {
                // The active list is loaded once here and reused by the sync loop, so the count
                // and the loop iterations match. When the active id is not above 0, the list stays
                // empty.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiro() > 0)
                {
                    listaChaveirosAtivos = getChaveiroService().buscarListaID(BancoDeDadosEnum.TABELA_CHAVEIROS_TAG, ObjetosGlobais.getConexao(conexao).getCondominio(),
                            1L,
                            (long) ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro(),
                            0, false, true, true);
                    // Total = new ids + active ones. For example, system id 120, SGA id 100 and 5
                    // active fobs give 25.
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro()) + (int)listaChaveirosAtivos.size();

                }
                else
                {
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro());
                }
            }
        }
        if(sincronizarChaveiroVisitante)
        {
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() == null)
                qtdTotal += 0;
            else
            {
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiroVisitante() > 0)
                {
                    // The visitor range is queried in absolute ids, from INICIO_ID_VISITANTE to
                    // INICIO_ID_VISITANTE + last visitor id.
                    listaChaveirosVisitantesAtivos = getChaveiroService().buscarListaID(BancoDeDadosEnum.TABELA_CHAVEIROS_TAG, ObjetosGlobais.getConexao(conexao).getCondominio(),
                            ObjetosGlobais.INICIO_ID_VISITANTE,
                            ObjetosGlobais.INICIO_ID_VISITANTE+ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante(),
                            0, false, true, true);
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante()) + (int)listaChaveirosVisitantesAtivos.size();
                }
                else
                {
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante());
                }
            }
        }

        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem((sincAtual+1)+"",qtdTotal+1);

        System.out.println("Sincronismo - Chaveiros  - Total :"+qtdTotal);

        // Execucao do Sincronismo de Chaveiros - Importante -> o chaveiro visitante inicia somente depois do chaveiro morador
        if (sincronizarChaveiro) {
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Chaveiros ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() > 0) {

                        // Correção Chaveiros ativos
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiro() > 0) {

                            // Active fobs are fetched with the flag true, unlike new ones. Any
                            // result other than 10 stops the method and returns that result.
                            for (long i : listaChaveirosAtivos){
                                if (sincChaveiros != 10)
                                    return 11;
                                sincChaveiros = buscarDadosChaveiroTAG(conexao, i, true);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                        }

                        // Chaveiros novos, acima do ultimo id ja sincronizado
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro())
                        {
                            // Only ids after the last SGA one are fetched, inclusive of the
                            // system's last id. For example, SGA 100 and system 103 fetch 101, 102
                            // and 103.
                            for (long i=ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro()+1; i<= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro();i++)
                            {
                                if (sincChaveiros != 10)
                                    return 11;

                                sincChaveiros = buscarDadosChaveiroTAG(conexao, i, false);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                        }
                    }
                } else {
                    sincChaveiros = 11;
                }
            } else {
                sincChaveiros = 11;
            }
            System.out.println("Sincronismo -  Finalização Chaveiros - Sucesso : "+(sincChaveiros==10));
            if(sincChaveiros==10)
            {
                Date dataRecurso = getData();
                // The saved time is the later of now and the stored fob time.
                if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG())<0){
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }
        }

        // Execucao do Sincronismo de Chaveiros Visitantes - Importante -> o chaveiro visitante inicia somente depois do chaveiro morador
        if (sincronizarChaveiroVisitante) {
            // Visitor fobs run only if the resident fob stage left the status at 10.
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Chaveiros Visitantes ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() > 0) {

                        // Correção Visitantes ativos
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiroVisitante() > 0) {
                            for (long i : listaChaveirosVisitantesAtivos){
                                if (sincChaveiros != 10)
                                    return 11;
                                sincChaveiros = buscarDadosChaveiroTAGVisitante(conexao, i, true);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                        }

                        // Chaveiros visitantes novos, acima do ultimo id ja sincronizado
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                            for (long i=ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante()+1; i<= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante();i++){
                                if (sincChaveiros != 10)
                                    return 11;
                                // Loop bounds are relative visitor ids. The offset is added only
                                // for the fetch. The active list above already holds absolute ids.
                                sincChaveiros = buscarDadosChaveiroTAGVisitante(conexao, ObjetosGlobais.INICIO_ID_VISITANTE+i,false);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                        }
                    }
                } else {
                    sincChaveiros = 11;
                }
            } else {
                sincChaveiros = 11;
            }

            if(sincChaveiros==10)
            {
                Date dataRecursoVisitante = getData();
                if(dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante())<0){
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante();
                }
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        // Finalização Chaveiros normais ou visitantes
        if(sincChaveiros ==10)
        {
            // As with users, a fob category that was not requested still has its time advanced
            // when the run succeeds.
            sincAtual = qtdTotal;
            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
            if(!sincronizarChaveiro)
            {
                Date dataRecurso = getData();
                if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG())<0){
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }
            if(!sincronizarChaveiroVisitante)
            {
                Date dataRecursoVisitante = getData();
                if(dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante())<0){
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante();
                }
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        return sincChaveiros;
    }

}
