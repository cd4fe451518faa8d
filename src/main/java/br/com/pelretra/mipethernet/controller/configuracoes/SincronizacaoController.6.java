package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Controlador responsável pelas rotinas de sincronização de dados
 * (Chaveiros e Controles).
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {
    /**
     * Progress counters shared by both sync methods and reset at the start of each, so the two
     * methods must not run at the same time on one instance. sincAtual is the processed count and
     * qtdTotal the expected total, both passed to ObjetosGlobais.setMensagem.
     */
    private int sincAtual = 0;
    private int qtdTotal = 0;

    /**
     * Sincronização de Chaveiros do Equipamento para Aplicação.
     *
     * @param sincronizarChaveiro boolean <b>true</b> Sincronizar Chaveiros
     * permanentes <b>false</b> Não sincronizar Chaveiros permanentes
     * @param sincronizarChaveiroVisitante boolean <b>true</b> Sincronizar
     * Chaveiros visitantes <b>false</b> Não sincronizar Chaveiros visitantes
     * @return int Código indicativo de sincronização efetuada ou não: 10
     * Sincronização concluída, 11 Sincronização interrompida, outros valores
     * Código de erro retornado pelo Equipamento envolvido
     */
    private int executaSincronismoChaveirosOtimizado(ConexaoEntity conexao, boolean sincronizarChaveiro,
                                                     boolean sincronizarChaveiroVisitante) {
        // The permanent stage runs first and the visitor stage second. Both share sincChaveiros,
        // so the visitor stage is skipped (result 11) unless the permanent stage ended with 10 or
        // was not requested.
        System.out.println("Entrou Sincronismo Chaveiros");

        // 10 means success and 11 means interrupted. A device error code is returned at once. Code
        // 13 from a fetch is accepted as the end of a range.
        int sincChaveiros = 10;
        sincAtual = 0;
        qtdTotal = 0;

        if (sincronizarChaveiro) {
            // Sincronização Permanente
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() != null) {
                // The total is the highest permanent ID reported by the device, so progress counts
                // ID slots, not existing records.
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro();
            } else {
                qtdTotal += 0;
            }
        }

        if (sincronizarChaveiroVisitante) {
            // Sincronização Visitante
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() != null) {
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante();
            } else {
                qtdTotal += 0;
            }
        }

        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        // Shows one more than processed against one more than the total, so the bar never looks
        // full while work is still going. For example, qtdTotal 50 shows "1" of 51.
        if (qtdTotal > 0) {
            // Evitar Barra Cheia enquanto está processando
            ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
        }

        System.out.println("Sincronismo - Chaveiros  - Total :" + qtdTotal);

        // Sincronização Chaveiro Permanente
        if (sincronizarChaveiro) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {

                System.out.println("Sincronismo - Chaveiros ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    // Buscar todos os Chaveiros do Equipamento
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() > 0) {
                        // IDs are walked from 1 up to the device maximum. The bound is re-read
                        // from getInfoSistema on every pass.
                        long i = 1;
                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()) {
                            // Any non-10 result already returns inside the loop, so this check
                            // only matters if sincChaveiros is changed elsewhere in the loop.
                            if (sincChaveiros == 10) {
                                ChaveiroTAGEntity item = buscarDadosChaveiroTAGOtimizado(conexao, i, false);
                                sincChaveiros = item.getRetorno();
                                if (sincChaveiros == 10 ||
                                        sincChaveiros == 13
                                ) {
                                    // 13 ends the scan as a success. Progress jumps to the
                                    // permanent maximum, and the post-loop check below still runs
                                    // after the break.
                                    if (sincChaveiros == 13) {
                                        sincChaveiros = 10;
                                        sincAtual = ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()
                                                .intValue();
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                        break;
                                    }
                                    // The fetch can return a record with a higher ID than
                                    // requested. Only an exact match advances by one.
                                    if (i == item.getId()) {
                                        // Registro Permanente encontrado na sequência
                                        sincAtual++;
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i++;
                                    } else {
                                        // Alguns registros Permanentes não foram encontrados
                                        sincAtual += item.getId() - i;
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i = item.getId() + 1;
                                    }
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados Chaveiros Permanentes
                                    return sincChaveiros;
                                }
                            } else {
                                // Sincronização interrompida
                                return 11;
                            }
                        }

                        // Garantir que estamos com todos os Chaveiros
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()) {
                            // Runs when the SGA side still holds a lower maximum than the device.
                            // Its result replaces sincChaveiros, so anything but 10 here prevents
                            // the time save below and blocks the visitor stage.
                            sincChaveiros = buscarDadosChaveiroTAG(conexao,
                                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro(), true);
                        }

                        // Quantidade Processada  / Quantidade Total
                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    }
                } else {
                    // Sincronização interrompida
                    sincChaveiros = 11;
                }
            } else {
                // Sincronização interrompida
                sincChaveiros = 11;
            }

            // The time is saved only after a fully successful permanent stage.
            System.out.println("Sincronismo -  Finalização Chaveiros - Sucesso : " + (sincChaveiros == 10));
            if (sincChaveiros == 10) {
                Date dataRecurso = getData();
                // Keeps the later of the current time and the stored file time, so the saved time
                // never moves backwards. Date.compareTo throws on null, so the stored time must be
                // set.
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                // Salva o tempo do Arquivo de configuração de Chaveiros do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }
        }


        // Sincronização Chaveiros Visitantes
        if (sincronizarChaveiroVisitante) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {

                // Same walk as the permanent stage. Here i is relative and INICIO_ID_VISITANTE is
                // added for each fetch.
                System.out.println("Sincronismo - Chaveiros Visitantes ");

                // Re-posts the progress left by the permanent stage before the visitor IDs start
                // adding to it.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    // Quantidade Processada  / Quantidade Total
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    // Buscar todos os Chaveiros do Equipamento
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() > 0) {
                        long i = 1;
                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                            if (sincChaveiros == 10) {
                                // The absolute visitor ID is the offset plus i. For example,
                                // offset 1000 and i = 5 request ID 1005.
                                ChaveiroTAGEntity item = buscarDadosChaveiroTAGVisitanteOtimizado(conexao,
                                        ObjetosGlobais.INICIO_ID_VISITANTE + i);
                                sincChaveiros = item.getRetorno();
                                if (sincChaveiros == 10 ||
                                        sincChaveiros == 13
                                ) {
                                    if (sincChaveiros == 13) {
                                        sincChaveiros = 10;
                                        // Unlike the permanent branch, 13 here sets progress to
                                        // the overall total, because the visitor stage is the last
                                        // one.
                                        sincAtual = qtdTotal;
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                        break;
                                    }
                                    // Returned IDs are absolute. Subtracting the offset puts them
                                    // back on the same scale as i.
                                    if (i == item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) {
                                        // Registro Visitante encontrado na sequência
                                        sincAtual++;
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i++;
                                    } else {
                                        // Alguns registros Visitantes não foram encontrados
                                        sincAtual += (int) (item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE - i);
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i = item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE + 1;
                                    }
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Chaveiros Visitantes
                                    return sincChaveiros;
                                }
                            } else {
                                // Sincronização interrompida
                                return 11;
                            }
                        }

                        // Garantir que estamos com todos os Chaveiros Visitantes
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                            // The target is the absolute ID of the last visitor slot on the
                            // device. The result replaces sincChaveiros in the same way as the
                            // permanent check.
                            sincChaveiros = buscarDadosChaveiroTAGVisitante(conexao, ObjetosGlobais.INICIO_ID_VISITANTE +
                                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante(), true);
                        }

                        // Quantidade Processada  / Quantidade Total
                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    }
                } else {
                    // Sincronização interrompida
                    sincChaveiros = 11;
                }
            } else {
                // Sincronização interrompida
                sincChaveiros = 11;
            }

            // The visitor time is saved only when both stages that ran ended with 10.
            if (sincChaveiros == 10) {

                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getChaveiroTAGVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getChaveiroTAGVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Chaveiros Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        // On overall success the bar is forced to full. Categories that were not requested also
        // get their time saved, so they count as up to date.
        if (sincChaveiros == 10) {
            sincAtual = qtdTotal;
            // Quantidade Processada  / Quantidade Total
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            if (!sincronizarChaveiro) {
                Date dataRecurso = getData();
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                // Salva o tempo do Arquivo de configuração de Chaveiros do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }

            if (!sincronizarChaveiroVisitante) {
                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getChaveiroTAGVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getChaveiroTAGVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Chaveiros Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        // Returns 10, 11, or the device code that stopped the work.
        return sincChaveiros;
    }

    /**
     * Sincronização de Controles Remotos do Equipamento para Aplicação
     *
     * @param sincronizarControle boolean <b>true</b> Sincronizar Controle Remoto
     * permanente <b>false</b> Não sincronizar Controle Remoto permanentes
     * @param sincronizarControleVisitante boolean <b>true</b> Sincronizar
     * Controles Remotos visitantes <b>false</b> Não sincronizar Controles
     * Remotos visitantes
     * @return int Código indicativo de sincronização efetuada ou não: 10
     * Sincronização concluída, 11 Sincronização interrompida, outros valores
     * Código de erro retornado pelo Equipamento envolvido
     */
    private int executaSincronismoControles(ConexaoEntity conexao, boolean sincronizarControle,
                                            boolean sincronizarControleVisitante) {
        // Same flow as the keychain sync. Each stage first re-fetches the records the SGA lists as
        // active, then fetches the IDs the device has above the SGA maximum.
        System.out.println("Entrou Sincronismo Controles");

        // 10 means success and 11 means interrupted. Any other value is a device error code,
        // returned at once.
        int sincControles = 10;
        sincAtual = 0;
        qtdTotal = 0;

        // Listas de IDs dos Controles e Visitantes ativos a sincronizar
        List<Long> listaAtivos = new ArrayList<>();
        // Both lists start empty, so the re-fetch loops do nothing unless the SGA reports active
        // records.
        List<Long> listaVisitantesAtivos = new ArrayList<>();

        if (sincronizarControle) {
            // Sincronização Permanente
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() != null) {
                // With active records present, these are queried by ID from 1 to the device
                // maximum.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControle() > 0) {
                    // Buscar todos os Controles Ativos e seus IDs
                    listaAtivos = getControleService().buscarListaID(BancoDeDadosEnum.TABELA_CONTROLES_RF,
                            ObjetosGlobais.getConexao(conexao).getCondominio(), 1L,
                            ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle(), 0,
                            false, true, true);
                    // The total is the new IDs on the device plus the active records to re-fetch.
                    // For example, device 120, SGA 100 and 30 active give 50.
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() + listaAtivos.size();
                } else {
                    // Cadastrar todos os Controles do Equipamento
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle();
                }
            } else {
                qtdTotal += 0;
            }
        }

        if (sincronizarControleVisitante) {
            // Sincronização Visitante
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() != null) {
                // The visitor query range is absolute, from INICIO_ID_VISITANTE to the offset plus
                // the device visitor maximum.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControleVisitante() > 0) {
                    // Buscar todos os Controles Ativos Visitantes e seus IDs
                    listaVisitantesAtivos = getControleService().buscarListaID(BancoDeDadosEnum.TABELA_CONTROLES_RF,
                            ObjetosGlobais.getConexao(conexao).getCondominio(), ObjetosGlobais.INICIO_ID_VISITANTE,
                            ObjetosGlobais.INICIO_ID_VISITANTE +
                                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante(), 0,
                            false, true, true);
                    // Same formula as the permanent total. The count difference is relative, and
                    // the list size is added.
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() +
                            listaVisitantesAtivos.size();
                } else {
                    // Cadastrar todos os Controles Visitantes do Equipamento
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante();
                }
            } else {
                qtdTotal += 0;
            }
        }

        // Quantidade Processada  / Quantidade Total
        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        // Shows one more than processed against one more than the total, so the bar does not look
        // full before work starts.
        if (qtdTotal > 0) {
            // Evitar Barra Cheia enquanto está processando
            ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
        }

        System.out.println("Sincronismo - Controles  - Total :" + qtdTotal);

        // Sincronização Controles Remotos Permanentes
        if (sincronizarControle) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincControles == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {

                System.out.println("Sincronismo - Controles ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() > 0) {
                        // Active records are re-fetched with the flag set to true. New IDs below
                        // use false.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControle() > 0) {
                            // Sincronizar os Controles Ativos individualmente
                            for (long i : listaAtivos) {
                                // Checked before each fetch. A non-10 result has already returned,
                                // so this only guards against an outside change.
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRF(conexao, i, true);
                                if (sincControles == 10) {
                                    // Quantidade Processada  / Quantidade Total
                                    sincAtual += 1;
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Controles Permanentes
                                    return sincControles;
                                }
                            }
                            // Quantidade Processada  / Quantidade Total
                            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                        }

                        // Only IDs above the SGA maximum are fetched, starting right after it. For
                        // example, SGA 100 and device 120 fetch 101 to 120.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
                            // Buscar todos os Controles do Equipamento
                            long inicio = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() + 1;
                            // The bound is re-read from getInfoSistema on every pass.
                            for (long i = inicio; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle(); i++) {
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRF(conexao, i, false);
                                if (sincControles == 10) {
                                    sincAtual += 1;
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Controles Permanentes
                                    return sincControles;
                                }
                            }
                        }
                    }
                } else {
                    // Sincronização interrompida
                    sincControles = 11;
                }
            } else {
                // Sincronização interrompida
                sincControles = 11;
            }

            // The time is saved only after a fully successful permanent stage.
            System.out.println("Sincronismo -  Finalização Controles  - Sucesso : " + (sincControles == 10));
            if (sincControles == 10) {

                Date dataRecurso = getData();
                // Keeps the later of the current time and the stored time, so the saved time never
                // goes backwards. The stored time must not be null.
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
                }

                // Salva o tempo do Arquivo de configuração de Controles Remotos do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
            }
        }

        // Sincronização Controles Remotos Visitantes
        if (sincronizarControleVisitante) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincControles == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Controles Visitantes ");

                // Re-posts the permanent progress before the visitor counts are added to it.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    // Quantidade Processada  / Quantidade Total
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() > 0) {
                        // The list already holds absolute IDs from the query, so they are passed
                        // without adding the offset.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControleVisitante() > 0) {
                            // Sincronizar os Controles Ativos Visitantes individualmente
                            for (long i : listaVisitantesAtivos) {
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRFVisitante(conexao, i, true);
                                if (sincControles == 10) {
                                    // Quantidade Processada  / Quantidade Total
                                    sincAtual += 1;
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Controles Visitantes
                                    return sincControles;
                                }
                            }
                            // Quantidade Processada  / Quantidade Total
                            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                        }

                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
                            // Buscar todos os Controles Visitantes do Equipamento
                            long inicio = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() + 1;
                            for (long i = inicio;
                                 i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante(); i++) {
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRFVisitante(conexao,
                                        ObjetosGlobais.INICIO_ID_VISITANTE + i, false);
                                if (sincControles == 10) {
                                    sincAtual += 1;
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar os Dados dos Controles Visitantes
                                    return sincControles;
                                }
                            }
                        }
                    }
                } else {
                    // Sincronização interrompida
                    sincControles = 11;
                }
            } else {
                // Sincronização interrompida
                sincControles = 11;
            }

            // The visitor time is saved only when every stage that ran ended with 10.
            if (sincControles == 10) {

                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getControleRFVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getControleRFVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Controles Remotos Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
            }
        }

        // On overall success the bar is forced to full. Times for categories that were not
        // requested are also saved, so they count as up to date.
        if (sincControles == 10) {
            sincAtual = qtdTotal;
            // Quantidade Processada  / Quantidade Total
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            if (!sincronizarControle) {
                Date dataRecurso = getData();
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
                }
                // Salva o tempo do Arquivo de configuração de Controles Remotos do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
            }

            if (!sincronizarControleVisitante) {
                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getControleRFVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getControleRFVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Controles Remotos Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
            }
        }

        // Returns 10, 11, or the device code that stopped the work.
        return sincControles;
    }
}
