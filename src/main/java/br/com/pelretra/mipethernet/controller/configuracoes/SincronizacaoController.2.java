package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

/**
 * Controller for the file-time records (TempoArquivoEntity) of a connection; row id 1 holds the
 * MIP times and row id 2 the SGA times of a condominium.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {


    // Compares the MIP and SGA file times and record ids to decide which data groups must be synchronized.
    private int verificaSincronismo(final ConexaoEntity conexao, boolean isEnvioSGA){
        // Return values produced here: 136 when there is no connection or it is not connected, 134
        // when there is no MIP info, 11 when both MIP fetches fail. Otherwise the result comes
        // from sincronizarEnvioInformacoes or sincronizarSistema.
        System.out.println("Iniciando Sincronismo");
        int flagInfoSistemaMIP = 10;
        int flagTempoArquivoMIP = 10;
        boolean condominio = false;
        boolean configuracao = false;
        boolean configuracaoRede = false;
        boolean configuracaoFeriado = false;

        boolean dispositivo = false;
        boolean usuario = false;
        boolean chaveiro = false;
        boolean controle = false;
        boolean template = false;

        boolean usuarioVisitante = false;
        boolean chaveiroVisitante = false;
        boolean controleVisitante = false;
        boolean templateVisitante = false;

        boolean face = false;
        // Events start true and nothing in this method clears them, so every run that reaches the
        // end hands off to sincronizarSistema.
        boolean evento = true;

        // The connection is looked up again before each use. When it is missing or disconnected,
        // the global connection is marked not synchronized.
        if(ObjetosGlobais.getConexao(conexao)==null){
            System.out.println("Não sincroniza! - Conexao == NULL");
            ObjetosGlobais.getConexao().setSincronizado(false);
            return 136;
        }else if (!ObjetosGlobais.getConexao(conexao).isConectado()) {
            System.out.println("Não sincroniza!");
            ObjetosGlobais.getConexao().setSincronizado(false);
            return 136;
        }

        // Any result other than 10 marks the MIP record info as not refreshed. This alone does not
        // stop the run; see the check after the merge.
        if(buscarDadosSincronismo(conexao)!= 10){
            flagInfoSistemaMIP = 11;
        }

        // Active (true) and total (false) SGA infos are stored on the connection before the send
        // branch, so both paths see fresh values.
        InfoSistema qtdRegistrosSGA = buscarDadosSincronismoSGA(conexao, true);
        ObjetosGlobais.getConexao(conexao).setInfoSistemaAtivoSGA(qtdRegistrosSGA);
        InfoSistema qtdRegistrosTotaisSGA = buscarDadosSincronismoSGA(conexao, false);
        ObjetosGlobais.getConexao(conexao).setInfoSistemaSGA(qtdRegistrosTotaisSGA);

        // The send path returns here, so it never reads or merges MIP times.
        if(isEnvioSGA){
            return sincronizarEnvioInformacoes(conexao, qtdRegistrosSGA);
        }

        InfoSistema qtdRegistrosMIP = ObjetosGlobais.getConexao(conexao).getInfoSistema();
        // apagarDadosInvalidos is called before the null check and can receive null.
        apagarDadosInvalidos(qtdRegistrosMIP);
        if(qtdRegistrosMIP == null){
            return 134;
        }

        TempoArquivoEntity tempoArquivosMIP = new TempoArquivoEntity();
        tempoArquivosMIP.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
        // Ids 1 and 2 select the MIP and SGA rows of the same condominium.
        tempoArquivosMIP.setId(1L);
        TempoArquivoEntity tempoArquivosSGA = new TempoArquivoEntity();
        tempoArquivosSGA.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
        tempoArquivosSGA.setId(2L);

        tempoArquivosMIP = getSincronizacaoService().buscarPorId(tempoArquivosMIP);
        tempoArquivosSGA = getSincronizacaoService().buscarPorId(tempoArquivosSGA);

        System.out.println("Quantidade de registros Ativos SGA:"+qtdRegistrosSGA);
        System.out.println("Quantidade de registros SGA:"+qtdRegistrosTotaisSGA);
        System.out.println("Quantidade de registros MIP:"+qtdRegistrosMIP);
        System.out.println("Tempo Arquivo SGA:"+tempoArquivosSGA);
        System.out.println("Tempo Arquivo MIP:"+tempoArquivosMIP);

        // A missing MIP row is created and persisted, so the merge below always has an object to
        // fill.
        if(tempoArquivosMIP == null){
            TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
            tempoArquivo.setId(1L);
            tempoArquivo.setStatus(StatusSistema.ATIVO);
            tempoArquivo.setDataRegistro(getData());
            tempoArquivo.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
            getSincronizacaoService().criar(tempoArquivo);

            tempoArquivosMIP = tempoArquivo;
        }

        // The device is asked for times only when the connection holds none. On success its record
        // replaces the stored MIP row for the merge; on failure flagTempoArquivoMIP becomes 11.
        if(ObjetosGlobais.getConexao(conexao).getTemposArquivo() == null){
            TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
            tempoArquivo.setTipoArquivo(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
            if(buscarTemposArquivos(tempoArquivo, conexao)==10) {
                tempoArquivosMIP = (TempoArquivoEntity) ObjetosGlobais.getConexao(conexao).getTemposArquivo();
            }else{
                flagTempoArquivoMIP = 11;
            }
        }

        // Merge rule used for every group below: the stored MIP time takes the device time when
        // the stored one is null or earlier, so each field keeps the later of the two.
        if(tempoArquivosMIP.getCondominio() ==null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getCondominio() !=null
                && tempoArquivosMIP.getCondominio().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getCondominio()) < 0)){
            tempoArquivosMIP.setCondominio(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getCondominio());
        }
        if(tempoArquivosMIP.getConfig() == null ||(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getConfig() != null
                && tempoArquivosMIP.getConfig().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getConfig())<0)){
            tempoArquivosMIP.setConfig(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getConfig());
        }

        if(tempoArquivosMIP.getRede() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getRede() != null
                && tempoArquivosMIP.getRede().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getRede())< 0)){
            tempoArquivosMIP.setRede(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getRede());
        }

        if(tempoArquivosMIP.getFeriado() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFeriado() != null
                && tempoArquivosMIP.getFeriado().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFeriado())<0)){
            tempoArquivosMIP.setFeriado(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFeriado());
        }

        if(tempoArquivosMIP.getDispositivo() == null ||(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getDispositivo() != null
                && tempoArquivosMIP.getDispositivo().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getDispositivo())< 0)){
            tempoArquivosMIP.setDispositivo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getDispositivo());
        }
        if(tempoArquivosMIP.getUsuario() == null ||(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario() != null
                && tempoArquivosMIP.getUsuario().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())< 0)){
            tempoArquivosMIP.setUsuario(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario());
        }

        if(tempoArquivosMIP.getChaveiroTAG() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG() != null
                && tempoArquivosMIP.getChaveiroTAG().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG())< 0 )){
            tempoArquivosMIP.setChaveiroTAG(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG());
        }
        if(tempoArquivosMIP.getControleRF() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF() != null &&
                tempoArquivosMIP.getControleRF().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF())< 0 )){
            tempoArquivosMIP.setControleRF(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF());
        }

        if(tempoArquivosMIP.getTemplate() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate() != null && tempoArquivosMIP.getTemplate().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate())< 0 )){
            tempoArquivosMIP.setTemplate(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate());
        }

        if(tempoArquivosMIP.getUsuarioVisitante() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante() != null &&
                tempoArquivosMIP.getUsuarioVisitante().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())< 0 )){
            tempoArquivosMIP.setUsuarioVisitante(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante());
        }
        if(tempoArquivosMIP.getChaveiroTAGVisitante() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante() != null &&
                tempoArquivosMIP.getChaveiroTAGVisitante().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante())< 0 )){
            tempoArquivosMIP.setChaveiroTAGVisitante(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante());
        }
        if(tempoArquivosMIP.getControleRFVisitante() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante() != null &&
                tempoArquivosMIP.getControleRFVisitante().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante())< 0 )){
            tempoArquivosMIP.setControleRFVisitante(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante());
        }

        if(tempoArquivosMIP.getFace() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace() != null &&
                tempoArquivosMIP.getFace().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace())< 0 )){
            tempoArquivosMIP.setFace(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace());
        }

        // Returns 11 only when both the info fetch and the time fetch failed; one success is
        // enough to continue. This check runs after the merge above.
        if(flagInfoSistemaMIP!= 10 && flagTempoArquivoMIP != 10){
            return 11;
        }
        System.out.println("Tempo Arquivo MIP Alterado:"+tempoArquivosMIP);
        // A missing SGA row is created here, but tempoArquivosSGA stays null. The first run
        // therefore falls to the branch that flags every group.
        if(tempoArquivosSGA == null){
            TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
            tempoArquivo.setId(2L);
            tempoArquivo.setStatus(StatusSistema.ATIVO);
            tempoArquivo.setDataRegistro(getData());
            tempoArquivo.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
            getSincronizacaoService().criar(tempoArquivo);
        }

        // Comparison needs both time rows and at least one SGA info. Dispositivo is compared
        // against the active SGA counts; the other id checks use the total SGA counts.
        if(tempoArquivosMIP!=null && tempoArquivosSGA != null && (qtdRegistrosSGA != null ||  qtdRegistrosTotaisSGA!= null)){

            // A group is flagged when either time is missing or the SGA time is earlier than the
            // MIP time.
            if(tempoArquivosSGA.getCondominio() == null || tempoArquivosMIP.getCondominio()==null || tempoArquivosSGA.getCondominio().compareTo(tempoArquivosMIP.getCondominio())<0){
                condominio = true;
            }
            if(tempoArquivosSGA.getConfig() == null || tempoArquivosMIP.getConfig()==null || tempoArquivosSGA.getConfig().compareTo(tempoArquivosMIP.getConfig())<0){
                configuracao = true;
            }
            if(tempoArquivosSGA.getRede() == null || tempoArquivosMIP.getRede()==null || tempoArquivosSGA.getRede().compareTo(tempoArquivosMIP.getRede())<0){
                configuracaoRede = true;
            }
            if(tempoArquivosSGA.getFeriado() == null || tempoArquivosMIP.getFeriado()==null || tempoArquivosSGA.getFeriado().compareTo(tempoArquivosMIP.getFeriado())<0){
                configuracaoFeriado = true;
            }
            // Besides the time rule, the group is flagged when the SGA id value is below the MIP
            // one.
            if(qtdRegistrosSGA.getIdDispositivo()<qtdRegistrosMIP.getIdDispositivo() || tempoArquivosSGA.getDispositivo() == null || tempoArquivosMIP.getDispositivo()==null || tempoArquivosSGA.getDispositivo().compareTo(tempoArquivosMIP.getDispositivo())<0){
                dispositivo = true;
            }

            // Besides the SGA-older rule, a group is also flagged when MIP is older than SGA but
            // the SGA time lies after getData(). For example, with now 10:00, MIP 09:00 and SGA
            // 11:00 it is flagged; with SGA 09:30 this clause does not flag it.
            if(qtdRegistrosTotaisSGA.getIdUsuario()<qtdRegistrosMIP.getIdUsuario() || tempoArquivosSGA.getUsuario() == null || tempoArquivosMIP.getUsuario()==null ||
                    tempoArquivosSGA.getUsuario().compareTo(tempoArquivosMIP.getUsuario()) < 0 || (tempoArquivosMIP.getUsuario().compareTo(tempoArquivosSGA.getUsuario())<0 && getData().compareTo(tempoArquivosSGA.getUsuario())<0)){
                usuario = true;
            }

            if(qtdRegistrosTotaisSGA.getIdChaveiro()<qtdRegistrosMIP.getIdChaveiro() || tempoArquivosSGA.getChaveiroTAG() == null || tempoArquivosMIP.getChaveiroTAG()==null ||
                    tempoArquivosSGA.getChaveiroTAG().compareTo(tempoArquivosMIP.getChaveiroTAG()) < 0 || (tempoArquivosMIP.getChaveiroTAG().compareTo(tempoArquivosSGA.getChaveiroTAG())<0 && getData().compareTo(tempoArquivosSGA.getChaveiroTAG())<0)){
                chaveiro = true;
            }
            if(qtdRegistrosTotaisSGA.getIdControle()<qtdRegistrosMIP.getIdControle() || tempoArquivosSGA.getControleRF() == null || tempoArquivosMIP.getControleRF()==null
                    || tempoArquivosSGA.getControleRF().compareTo(tempoArquivosMIP.getControleRF()) < 0 || (tempoArquivosMIP.getControleRF().compareTo(tempoArquivosSGA.getControleRF())<0 && getData().compareTo(tempoArquivosSGA.getControleRF())<0)){
                controle = true;
            }
            if(qtdRegistrosTotaisSGA.getIdTemplate()<qtdRegistrosMIP.getIdTemplate() || tempoArquivosSGA.getTemplate() == null || tempoArquivosMIP.getTemplate()==null ||
                    tempoArquivosSGA.getTemplate().compareTo(tempoArquivosMIP.getTemplate()) < 0|| (tempoArquivosMIP.getTemplate().compareTo(tempoArquivosSGA.getTemplate())<0 && getData().compareTo(tempoArquivosSGA.getTemplate())<0)){
                template = true;
            }

            if(qtdRegistrosTotaisSGA.getIdUsuarioVisitante()<qtdRegistrosMIP.getIdUsuarioVisitante() || tempoArquivosSGA.getUsuarioVisitante() == null || tempoArquivosMIP.getUsuarioVisitante()==null ||
                    tempoArquivosSGA.getUsuarioVisitante().compareTo(tempoArquivosMIP.getUsuarioVisitante()) < 0 || (tempoArquivosMIP.getUsuarioVisitante().compareTo(tempoArquivosSGA.getUsuarioVisitante())<0 && getData().compareTo(tempoArquivosSGA.getUsuarioVisitante())<0)){
                usuarioVisitante = true;
            }
            if(qtdRegistrosTotaisSGA.getIdChaveiroVisitante()<qtdRegistrosMIP.getIdChaveiroVisitante() || tempoArquivosSGA.getChaveiroTAGVisitante() == null || tempoArquivosMIP.getChaveiroTAGVisitante()==null ||
                    tempoArquivosSGA.getChaveiroTAGVisitante().compareTo(tempoArquivosMIP.getChaveiroTAGVisitante()) < 0 || (tempoArquivosMIP.getChaveiroTAGVisitante().compareTo(tempoArquivosSGA.getChaveiroTAGVisitante())<0 && getData().compareTo(tempoArquivosSGA.getChaveiroTAGVisitante())<0)){
                chaveiroVisitante = true;
            }
            if(qtdRegistrosTotaisSGA.getIdControleVisitante()<qtdRegistrosMIP.getIdControleVisitante() || tempoArquivosSGA.getControleRFVisitante() == null || tempoArquivosMIP.getControleRFVisitante()==null ||
                    tempoArquivosSGA.getControleRFVisitante().compareTo(tempoArquivosMIP.getControleRFVisitante()) < 0 || (tempoArquivosMIP.getControleRFVisitante().compareTo(tempoArquivosSGA.getControleRFVisitante())<0 && getData().compareTo(tempoArquivosSGA.getControleRFVisitante())<0)){
                controleVisitante = true;
            }

            if(qtdRegistrosTotaisSGA.getIdFace()<qtdRegistrosMIP.getIdFace() || tempoArquivosSGA.getFace() == null || tempoArquivosMIP.getFace()==null ||
                    tempoArquivosSGA.getFace().compareTo(tempoArquivosMIP.getFace()) < 0 || (tempoArquivosMIP.getFace().compareTo(tempoArquivosSGA.getFace())<0 && getData().compareTo(tempoArquivosSGA.getFace())<0)){
                face = true;
            }

        }else{
            // Without both rows or any SGA info, every group is synchronized.
            condominio = true;
            configuracao = true;
            configuracaoRede = true;
            configuracaoFeriado = true;
            usuario = true;
            chaveiro = true;
            controle = true;
            template = true;
            dispositivo = true;
            usuarioVisitante = true;
            chaveiroVisitante = true;
            controleVisitante = true;
            face = true;
        }


        System.out.println("Sincronização:condominio:"+condominio+",configuracao:"+configuracao+",configuracaoFeriado:"+configuracaoFeriado+",configuracaoRede:"+configuracaoRede+",dispositivo:"+dispositivo+",usuario:"+usuario + ",chaveiro:"+chaveiro + ",controle:"+controle + ",template:"+template
        +",usuarioVisitante:"+usuarioVisitante+",chaveiroVisitante:"+chaveiroVisitante+",controleVisitante:"+controleVisitante+",face:"+face);
        if(condominio || configuracao || configuracaoFeriado || configuracaoRede || dispositivo || usuario || chaveiro || controle || template ||
                usuarioVisitante||chaveiroVisitante|| controleVisitante||face || evento){
            // The last argument chooses the optimized sync mode from the connection version.
            return sincronizarSistema(conexao, condominio, configuracao, configuracaoFeriado, configuracaoRede,dispositivo,usuario,chaveiro,controle,
                    template, usuarioVisitante,chaveiroVisitante,controleVisitante,face,evento,ObjetosGlobais.isVersaoSincronismoOtimizado(conexao.getVersao()));
        }

        return 140;
    }

}
