package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import java.util.List;

/**
 * Pushes holidays, RF controls and TAG keychains from the database to the module and reads devices
 * back. Every method returns 10 on success, 133 on a communication failure and 11 on any other
 * failure; enviarDadosDispositivos can also return 135.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity>{

    /**
     * sincAtual and qtdTotal are the progress counters passed to ObjetosGlobais.setMensagem. They
     * live on the instance, so consecutive calls share them.
     */
    private int sincAtual = 0;
    private int qtdTotal = 0;
    /**
     * Connection data kept so each item can be sent on a fresh connection.
     */
    private ConexaoEntity conexaoBackup;

    /**
     * Método que enviará os dados dos feriados para o módulo
     */
    public int enviarDadosFeriado(ConexaoEntity conexao){
        // Returned only if every holiday is sent; an empty holiday list also yields 10.
        int result = 10;

        // A connection that is not registered in ObjetosGlobais is reported as a generic failure.
        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        //Armazena o condomínio para uso interno
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
        List<FeriadoEntity> feriados = getFeriadoService().buscarTodosFeriados(condominio);
        //Percorre todos os feriados
        for (FeriadoEntity feriado : feriados) {
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            //Envia o feriado para o módulo
            feriado = (FeriadoEntity) MIPEthernet.adicionarFeriado(feriado, ObjetosGlobais.getConexao(conexao));
            //Se estiver OK
            if((feriado.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Feriados - Atualizando Feriado ID: " + feriado.getId() + " Sucesso");
                sincAtual ++;
                // Continues the count left by the last RF control or keychain sync, because the
                // counters are not reset here.
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                if(feriado.getRetorno() == 133){ //Verifica se foi falha de comunicação
                    return 133;
                }else{ //Erro qualquer
                    System.out.println("Sincronismo - Feriados - Falha Feriado ID: " + feriado.getId());
                    return 11;
                }
            }
        }

        return result;
    }


    /**
     * Método que busca o dispositivo no módulo e o salva no banco
     */
    public int enviarDadosDispositivos(ConexaoEntity conexao,
                           Long idRecurso){
        // Unlike the other methods, failures here set the result and still reach the progress
        // update below instead of returning early.
        int result = 10;

        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        if (ObjetosGlobais.getConexao(conexao) != null){

            if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

                //Armazena o condomínio para uso interno
                CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
                getDispositivoService().buscarTodosDispositivos(condominio);

                System.out.println("Sincronismo - Dispositivos Buscando Dispositivo ID: " + idRecurso);

                DispositivoEntity dispositivoConsulta = new DispositivoEntity();
                dispositivoConsulta.setId(idRecurso);
                //Busca o dispositivo no módulo
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                dispositivoConsulta = (DispositivoEntity) MIPEthernet.buscarDispositivo(dispositivoConsulta, ObjetosGlobais.getConexao(conexao));

                // MIP1000IP devices also take UIDMIP and the version complement from the global
                // connection before saving.
                if(dispositivoConsulta.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
                    dispositivoConsulta.setUIDMIP(ObjetosGlobais.getConexao().getUIDMIP());
                    dispositivoConsulta.setComplementoVersao(ObjetosGlobais.getConexao().getComplementoVersao());
                }

                // The condominium is set on every device, so it is saved under the connection's
                // condominium even when the fetch failed.
                dispositivoConsulta.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

                //Se estiver OK
                if((dispositivoConsulta.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                    System.out.println("Sincronismo - Dispositivos - Buscando Dispositivo ID: " + idRecurso + " Sucesso");
                    if(!getDispositivoService().atualizarDispositivo(dispositivoConsulta)){
                        System.out.println("Sincronismo - Dispositivos - Salvando Dispositivo no Banco ID: " + idRecurso + " Falha");
                        // A module read that worked but a database save that failed is reported as
                        // 135, separate from the module codes.
                        result = 135;
                    }else{
                        //Registra o tipo do dispositivo
                        addTipoDispositivo(dispositivoConsulta.getTipoDispositivo());

                        // Software and key settings are refreshed only for devices in INATIVO
                        // status, and only after the save succeeded.
                        if(dispositivoConsulta.getStatus() == StatusSistema.INATIVO) {
                            //Atualiza o software e a configuração de teclas
                            getSoftwareController().atualizaSoftwareConfigTeclas(dispositivoConsulta);
                        }

                        System.out.println("Sincronismo - Dispositivos - Salvando Dispositivo no Banco ID: " + idRecurso + " Sucesso");
                    }
                }else{ //Ocorreu erro ao tentar buscar os dados no módulo
                    if(dispositivoConsulta.getRetorno() == 133){ //Verifica se foi falha de comunicação
                        result = 133;
                    }else{ //Erro qualquer
                        System.out.println(dispositivoConsulta.getRetorno());
                        result = 11;
                    }
                }

                // Progress reports idRecurso against the module's last device id, so callers
                // iterate device ids up to that value.
                ObjetosGlobais.setMensagem(idRecurso + "", ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());

            }else{
                result = 11;
            }

        }else{
            result = 11;
        }

        return result;
    }

    /**
     * Método que enviará os dados dos controles para o módulo
     */
    public int enviarDadosControleRF(ConexaoEntity conexao,
                               Long idRecursoControleMorador,
                               Long idRecursoControleVisitante){
        int result = 10;

        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        //Armazena o condomínio para uso interno
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

            // The progress counters are reset here and in enviarDadosChaveiroTAG only.
            // enviarDadosFeriado keeps counting from whatever these calls left behind.
            qtdTotal = 0;
            sincAtual = 0;
            // Each category adds the larger of the requested id and the module's current id to the
            // total. Morador 50 against a module at 30 adds 50; visitante 20 against 40 adds 40,
            // so qtdTotal is 90. A missing InfoSistema or a missing count adds nothing.
            if (idRecursoControleMorador != null && idRecursoControleMorador > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() != null) {
                    if(idRecursoControleMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle().intValue()) {
                        qtdTotal += idRecursoControleMorador;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }
            if (idRecursoControleVisitante != null && idRecursoControleVisitante > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() != null) {
                    if(idRecursoControleVisitante.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante().intValue()) {
                        qtdTotal += idRecursoControleVisitante;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }

            // The progress shows 0 of qtdTotal first, then 1 of qtdTotal + 1 when there is
            // anything to send. The counter itself stays at 0.
            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            if(qtdTotal > 0) {
                ObjetosGlobais.setMensagem((sincAtual+1) + "", qtdTotal+1);
            }

            if (idRecursoControleMorador != null && idRecursoControleMorador > 0) {

                //Busca todos os controles de moradores do condomínio
                List<ControleRFEntity> todosOsControles = getControleService().buscarTodosControles(condominio, true, false);
                // The local list size is kept as the point where reading back from the module
                // starts.
                int idRecursoSGA = todosOsControles.size();

                //Percorre todos os controles
                for (ControleRFEntity controleRF : todosOsControles) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);

                    // The reconnect below uses conexaoBackup, so it is refreshed from the current
                    // connection before disconnecting. Disconnecting first would leave nothing
                    // current to reconnect with.
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o controle de rf para o módulo
                    if(controleRF.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
                        controleRF = (ControleRFEntity) MIPEthernet.editarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    } else {
                        controleRF = (ControleRFEntity) MIPEthernet.adicionarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((controleRF.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Controle - Enviando Controle ID: " + controleRF.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(controleRF.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            // The first failure ends the whole synchronization. The remaining
                            // morador and all visitante controls are not sent.
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Controle - ID:" + controleRF.getId() + " Falha");
                            System.out.println(controleRF.getRetorno());
                            return 11;
                        }
                    }
                }

                // The local list size is taken as the first module id to read back. Every id from
                // there up to the module's last control id, inclusive, is fetched and written
                // back. With 20 local controls and a module at 25, ids 20 through 25 are read,
                // which is six reads.
                if(idRecursoSGA < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()){
                    for(long i = idRecursoSGA; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() ; i++) {
                        ControleRFEntity controleRFConsulta = new ControleRFEntity();
                        controleRFConsulta.setId(i);
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                        //Busca o controle no módulo
                        controleRFConsulta = (ControleRFEntity) MIPEthernet.buscarControleRF(controleRFConsulta, ObjetosGlobais.getConexao(conexao));
                        //Se estiver OK
                        if ((controleRFConsulta.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Controle - Buscando Controle ID: " + i + " Sucesso");
                            controleRFConsulta.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                            // Only the preceding fetch decides whether this id counts as
                            // synchronized; the value returned by this edit is never tested.
                            controleRFConsulta = (ControleRFEntity) MIPEthernet.editarControleRF(controleRFConsulta, ObjetosGlobais.getConexao(conexao));

                            sincAtual ++;
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                        } else { //Ocorreu erro ao tentar buscar os dados no módulo
                            if(controleRFConsulta.getRetorno() == 133){ //Verifica se foi falha de comunicação
                                return 133;
                            }else{ //Erro qualquer
                                System.out.println("Sincronismo - Controles - ID:" + i + " Falha");
                                System.out.println(controleRFConsulta.getRetorno());
                                return 11;
                            }
                        }
                    }
                }
            }

            // Visitor controls are sent only after all morador controls have succeeded, because
            // any morador failure has already returned.
            if (idRecursoControleVisitante != null && idRecursoControleVisitante > 0) {

                //Busca todos os controles de visitantes do condomínio
                List<ControleRFEntity> todosOsControles = getControleService().buscarTodosControles(condominio, false, false);

                //Percorre todos os controles
                for (ControleRFEntity controleRF : todosOsControles) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o controle de rf para o módulo
                    if(controleRF.getId() <= ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
                        controleRF = (ControleRFEntity) MIPEthernet.editarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    } else {
                        controleRF = (ControleRFEntity) MIPEthernet.adicionarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((controleRF.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Coontrole - Enviando Controle ID: " + controleRF.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(controleRF.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Controle - ID:" + controleRF.getId() + " Falha");
                            System.out.println(controleRF.getRetorno());
                            return 11;
                        }
                    }
                }
            }
        }else{
            // Not connected, or cancelled before starting: nothing is sent and the counters keep
            // their previous values.
            result = 11;
        }

        return result;
    }

    /**
     * Método que enviará os dados dos chaveiros para o módulo
     */
    public int enviarDadosChaveiroTAG(ConexaoEntity conexao,
                               Long idRecursoChaveiroMorador,
                               Long idRecursoChaveiroVisitante){
        int result = 10;

        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        //Armazena o condomínio para uso interno
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

            // Same progress setup as enviarDadosControleRF, using the keychain counts from
            // InfoSistema.
            qtdTotal = 0;
            sincAtual = 0;
            if (idRecursoChaveiroMorador != null && idRecursoChaveiroMorador > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() != null) {
                    if(idRecursoChaveiroMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro().intValue()) {
                        qtdTotal += idRecursoChaveiroMorador;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }
            if (idRecursoChaveiroVisitante != null && idRecursoChaveiroVisitante > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() != null) {
                    if(idRecursoChaveiroVisitante.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante().intValue()) {
                        qtdTotal += idRecursoChaveiroVisitante;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }

            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            if(qtdTotal > 0) {
                ObjetosGlobais.setMensagem((sincAtual+1) + "", qtdTotal+1);
            }

            if (idRecursoChaveiroMorador != null && idRecursoChaveiroMorador > 0) {

                //Busca todos os chaveiros de moradores do condomínio
                List<ChaveiroTAGEntity> todosOsChaveiros = getChaveiroService().buscarTodosChaveiros(condominio, true, false);

                //Percorre todos os chaveiros
                for (ChaveiroTAGEntity chaveiroTag : todosOsChaveiros) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o chaveiro Tag para o módulo
                    if(chaveiroTag.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()) {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.editarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    } else {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((chaveiroTag.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Chaveiro - Enviando Chaveiro ID: " + chaveiroTag.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(chaveiroTag.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Chaveiro - ID:" + chaveiroTag.getId() + " Falha");
                            System.out.println(chaveiroTag.getRetorno());
                            return 11;
                        }
                    }
                }
            }

            // Visitor keychains run only after every morador keychain succeeded. Unlike controls,
            // no read-back loop follows for keychains.
            if (idRecursoChaveiroVisitante != null && idRecursoChaveiroVisitante > 0) {

                //Busca todos os chaveiros de visitantes do condomínio
                List<ChaveiroTAGEntity> todosOsChaveiros = getChaveiroService().buscarTodosChaveiros(condominio, false, false);

                //Percorre todos os chaveiros
                for (ChaveiroTAGEntity chaveiroTag : todosOsChaveiros) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o chaveiro Tag para o módulo

                    if(chaveiroTag.getId() <= ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.editarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    } else {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((chaveiroTag.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Chaveiro - Enviando Chaveiro ID: " + chaveiroTag.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(chaveiroTag.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Chaveiro - ID:" + chaveiroTag.getId() + " Falha");
                            System.out.println(chaveiroTag.getRetorno());
                            return 11;
                        }
                    }
                }
            }
        }else{
            result = 11;
        }

        return result;
    }
}
