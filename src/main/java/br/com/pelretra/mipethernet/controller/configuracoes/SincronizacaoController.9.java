package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

/**
 * Controller that sends configuration groups to the device through the connection held by
 * ObjetosGlobais and stores the replies through the configuration service. It reports progress
 * through ObjetosGlobais.setMensagem. Its BaseController type parameter is TempoArquivoEntity,
 * while the method below works on ConfiguracaoEntity.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {
    /**
     * sincAtual is not reset in buzscarDadosConfiguracao. Repeated calls on the same instance keep
     * counting up from the previous value.
     */
    private int sincAtual = 0;
    /**
     * Sent unchanged as the total with every progress message.
     */
    private int qtdTotal = 0;

    // With atualizacao set, reads the general configuration from the device and stores it; otherwise
    // sends each configuration group to the device in turn and stores it. Returns 10 when done,
    // otherwise the first error code met (11, 133 or 135).
    public int buscarDadosConfiguracao(final ConexaoEntity conexaoEntity, ConfiguracaoEntity configuracaoEntity,
            boolean atualizacao) {
        // Never reassigned, so the final return always yields 10.
        int retorno = 10;
        // With no connection for this entity, nothing is sent, stored or counted.
        if (ObjetosGlobais.getConexao(conexaoEntity) == null)
            return 11;

        // A null entity is replaced by a new one with id 1, the connection's condominium, the
        // current date and ATIVO status. This way every device call in either branch receives a
        // non-null entity.
        if (configuracaoEntity == null) {
            configuracaoEntity = new ConfiguracaoEntity();
            configuracaoEntity.setCondominio(ObjetosGlobais.getConexao(conexaoEntity).getCondominio());
            configuracaoEntity.setId(1L);
            configuracaoEntity.setDataRegistro(getData());
            configuracaoEntity.setStatus(StatusSistema.ATIVO);
        }
        if (atualizacao) {
            // Each exchange with the device is preceded by setting the communication state to 4.
            ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(4);
            ConfiguracaoEntity config = (ConfiguracaoEntity) MIPEthernet.buscarConfiguracaoGeral(configuracaoEntity,
                    ObjetosGlobais.getConexao(conexaoEntity));

            // The general configuration is stored only when the device answered 10 and no
            // cancellation was requested.
            if (config.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                config.setDataRegistro(getData());
                config.setStatus(StatusSistema.ATIVO);
                // A false result from the service means the store failed, which is reported as
                // 135, the same code used by every save in the other branch.
                if (!getConfiguracaoService().atualizarConfiguracaoSistemaGeral(config)) {
                    System.out.println("Erro");
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                    return 135;
                }
                System.out.println(
                        "Sincronismo - Salvando em todas as tabelas de configuracoes - Banco - Retorno SUCESSO");
            }
        } else {
            // The chain starts only while the device is connected and no cancellation is pending.
            // Every later step repeats this check before talking to the device.
            if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Buzzer - Inicio");
                ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(4);
                // Each device call returns the entity handed to the next step, so the variable is
                // overwritten every time and later steps send whatever the previous reply carried.
                // getRetorno is read straight from the reply, so a call must not return null.
                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet.configurarBuzzer(configuracaoEntity, 9,
                        ObjetosGlobais.getConexao(conexaoEntity));
                // A step counts as done only when the reply is 10 and no cancellation arrived
                // during the call. Cancelling mid-call therefore stops the chain even though the
                // device accepted the setting.
                if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Buzzer - Retorno SUCESSO");
                    // A successful buzzer step moves the progress counter by two. A full run
                    // starting from sincAtual 0 therefore ends at 15 after the lock-time step: 2
                    // for the buzzer plus 13 single steps, counting the two stores that have no
                    // device call of their own.
                    sincAtual++;
                    // The progress count is passed as text, the total as a number.
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                    sincAtual++;
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                    // Losing the connection or cancelling between two steps ends the chain with
                    // 11, and no 133 check is made at that point.
                    if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Intertravamento - Inicio");
                        ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(4);
                        // The entity returned by the buzzer call is what gets sent here, so both
                        // settings travel in the same object.
                        configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                .configurarIntertravamento(configuracaoEntity, 9, ObjetosGlobais.getConexao(conexaoEntity));
                        if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Intertravamento - Retorno SUCESSO");
                            // Each accepted device step advances progress by one, except the
                            // buzzer step above.
                            sincAtual++;
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                            if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                                System.out.println("Sincronismo - Intervalo Leitura TAG - Inicio");
                                ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(4);
                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                        .configurarIntervaloLeitura(configuracaoEntity, 9,
                                                ObjetosGlobais.getConexao(conexaoEntity));
                                if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                    System.out.println("Sincronismo - Intervalo Leitura TAG - Retorno SUCESSO");
                                    sincAtual++;
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                                        System.out.println("Sincronismo - Mensagem Descanso - Inicio");
                                        ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(4);
                                        configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                .configurarMensagemDescanso(configuracaoEntity, 9,
                                                        ObjetosGlobais.getConexao(conexaoEntity));
                                        if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                            System.out.println("Sincronismo - Mensagem Descanso - Retorno SUCESSO");
                                            sincAtual++;
                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                            if (ObjetosGlobais.isConectado(conexaoEntity)
                                                    && !ObjetosGlobais.isCancelarOperacao()) {
                                                // The order of the device steps is fixed by the
                                                // nesting. Moving a step means moving its whole
                                                // if/else block together with its failure returns.
                                                System.out.println(
                                                        "Sincronismo - Tempo de Exibicao dos eventos - Inicio");
                                                ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(4);
                                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                        .configurarTempoExibicaoEvento(configuracaoEntity, 9,
                                                                ObjetosGlobais.getConexao(conexaoEntity));
                                                if (configuracaoEntity.getRetorno() == 10
                                                        && !ObjetosGlobais.isCancelarOperacao()) {
                                                    System.out.println(
                                                            "Sincronismo - Tempo de Exibicao dos eventos - Retorno SUCESSO");
                                                    sincAtual++;
                                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                    if (ObjetosGlobais.isConectado(conexaoEntity)
                                                            && !ObjetosGlobais.isCancelarOperacao()) {
                                                        System.out
                                                                .println("Sincronismo - Sobreposicao de eventos - Inicio");
                                                        ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado()
                                                                .setEstado(4);
                                                        configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                .configurarSobreposicaoEvento(configuracaoEntity, 9,
                                                                        ObjetosGlobais.getConexao(conexaoEntity));
                                                        if (configuracaoEntity.getRetorno() == 10
                                                                && !ObjetosGlobais.isCancelarOperacao()) {
                                                            System.out.println(
                                                                    "Sincronismo - Sobreposicao de eventos - Retorno SUCESSO");
                                                            sincAtual++;
                                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                            if (ObjetosGlobais.isConectado(conexaoEntity)
                                                                    && !ObjetosGlobais.isCancelarOperacao()) {
                                                                System.out
                                                                        .println("Sincronismo - Senha de Admin - Inicio");
                                                                ObjetosGlobais.getConexao(conexaoEntity)
                                                                        .getComunicacaoEstado().setEstado(4);
                                                                // The admin password goes to the device in the same
                                                                // object that is stored by the save below, so the
                                                                // save includes whatever the password reply carried.
                                                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                        .configurarSenhaAdministrador(configuracaoEntity,
                                                                                9,
                                                                                ObjetosGlobais.getConexao(conexaoEntity));
                                                                if (configuracaoEntity.getRetorno() == 10
                                                                        && !ObjetosGlobais.isCancelarOperacao()) {
                                                                    System.out.println(
                                                                            "Sincronismo - Senha de Admin - Retorno SUCESSO");
                                                                    sincAtual++;
                                                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                                    // Checked again before the first store, so a
                                                                    // cancellation after the password step leaves the
                                                                    // device updated but nothing stored.
                                                                    if (ObjetosGlobais.isConectado(conexaoEntity)
                                                                            && !ObjetosGlobais
                                                                                    .isCancelarOperacao()) {
                                                                        // The replies from buzzer through admin password are
                                                                        // stored together by this one save. If it fails, 135
                                                                        // is returned even though all of those settings were
                                                                        // already sent to the device.
                                                                        System.out.println(
                                                                                "Sincronismo - Salvando na tabela configuracoes - Inicio");
                                                                        // The date and status are stamped just before the
                                                                        // save so the stored record reflects this run rather
                                                                        // than the values the device reply carried.
                                                                        configuracaoEntity.setDataRegistro(getData());
                                                                        configuracaoEntity.setStatus(StatusSistema.ATIVO);
                                                                        // Stores the accumulated reply of the first seven
                                                                        // device steps in one call.
                                                                        if (!getConfiguracaoService()
                                                                                .atualizarConfiguracao(configuracaoEntity)) {
                                                                            System.out.println("Erro");
                                                                            if (ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().equals(4))
                                                                                ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .setEstado(3);
                                                                            return 135;
                                                                        }
                                                                        System.out.println(
                                                                                "Sincronismo - Salvando na tabela configuracoes - Banco - Retorno SUCESSO");
                                                                        // The store itself counts as a progress step,
                                                                        // although no device call is made for it.
                                                                        sincAtual++;
                                                                        ObjetosGlobais.setMensagem(sincAtual + "",
                                                                                qtdTotal);
                                                                        // The labels step runs only after the combined save
                                                                        // succeeded, so labels are never sent while the
                                                                        // earlier groups are still unstored.
                                                                        if (ObjetosGlobais.isConectado(conexaoEntity)
                                                                                && !ObjetosGlobais
                                                                                        .isCancelarOperacao()) {
                                                                            System.out.println(
                                                                                    "Sincronismo - Configuracao Labels - Inicio");
                                                                            ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado()
                                                                                    .setEstado(4);
                                                                            configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                    .configurarLabels(
                                                                                            configuracaoEntity, 9,
                                                                                            ObjetosGlobais.getConexao());
                                                                            if (configuracaoEntity
                                                                                    .getRetorno() == 10
                                                                                    && !ObjetosGlobais
                                                                                            .isCancelarOperacao()) {
                                                                                System.out.println(
                                                                                        "Sincronismo - Configuracao Labels - Retorno SUCESSO");
                                                                                // From here on each group (labels, panic, door
                                                                                // alert, open-door sensor, keys, lock time) is
                                                                                // stored right after its own device call. A storage
                                                                                // failure (135) leaves the earlier groups stored,
                                                                                // and the later ones are neither sent nor stored.
                                                                                configuracaoEntity
                                                                                        .setDataRegistro(getData());
                                                                                configuracaoEntity
                                                                                        .setStatus(StatusSistema.ATIVO);
                                                                                // Labels are stored through their own service call
                                                                                // rather than the combined save.
                                                                                if (!getConfiguracaoService()
                                                                                        .atualizarConfigLabels(
                                                                                                configuracaoEntity)) {
                                                                                    if (ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .equals(4))
                                                                                        ObjetosGlobais.getConexao()
                                                                                                .getComunicacaoEstado()
                                                                                                .setEstado(3);
                                                                                    return 135;
                                                                                }
                                                                                System.out.println(
                                                                                        "Sincronismo - Configuracao Labels - Banco - Retorno SUCESSO");
                                                                                // Progress for the labels step is advanced only
                                                                                // after both the device call and the store
                                                                                // succeeded.
                                                                                sincAtual++;
                                                                                ObjetosGlobais.setMensagem(sincAtual + "",
                                                                                        qtdTotal);
                                                                                if (ObjetosGlobais
                                                                                        .isConectado(conexaoEntity)
                                                                                        && !ObjetosGlobais
                                                                                                .isCancelarOperacao()) {
                                                                                    System.out.println(
                                                                                            "Sincronismo - Configuracao Panico - Inicio");
                                                                                    ObjetosGlobais.getConexao(
                                                                                            conexaoEntity)
                                                                                            .getComunicacaoEstado()
                                                                                            .setEstado(4);
                                                                                    // The panic settings are sent in the same entity
                                                                                    // that carries the stored labels reply.
                                                                                    configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                            .configurarPanico(
                                                                                                    configuracaoEntity,
                                                                                                    9,
                                                                                                    ObjetosGlobais
                                                                                                            .getConexao(
                                                                                                                    conexaoEntity));
                                                                                    if (configuracaoEntity
                                                                                            .getRetorno() == 10
                                                                                            && !ObjetosGlobais
                                                                                                    .isCancelarOperacao()) {
                                                                                        System.out.println(
                                                                                                "Sincronismo - Configuracao Panico - Retorno SUCESSO");
                                                                                        // The nested panic record is stamped with its own
                                                                                        // date and status in addition to the parent entity,
                                                                                        // which gets the same stamp below.
                                                                                        configuracaoEntity
                                                                                                .getConfigPanico()
                                                                                                .setDataRegistro(
                                                                                                        getData());
                                                                                        configuracaoEntity
                                                                                                .getConfigPanico()
                                                                                                .setStatus(
                                                                                                        StatusSistema.ATIVO);
                                                                                        configuracaoEntity
                                                                                                .setDataRegistro(
                                                                                                        getData());
                                                                                        configuracaoEntity
                                                                                                .setStatus(
                                                                                                        StatusSistema.ATIVO);
                                                                                        // Storing the panic settings is a separate save, so
                                                                                        // a failure here leaves the labels already stored.
                                                                                        if (!getConfiguracaoService()
                                                                                                .atualizarConfigPanico(
                                                                                                        configuracaoEntity)) {
                                                                                            if (ObjetosGlobais
                                                                                                    .getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .equals(4))
                                                                                                ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .setEstado(3);
                                                                                            return 135;
                                                                                        }
                                                                                        System.out.println(
                                                                                                "Sincronismo - Configuracao Panico - Banco - Retorno SUCESSO");
                                                                                        // One progress step covers both the panic device
                                                                                        // call and its store.
                                                                                        sincAtual++;
                                                                                        ObjetosGlobais.setMensagem(
                                                                                                sincAtual + "",
                                                                                                qtdTotal);
                                                                                        if (ObjetosGlobais
                                                                                                .isConectado(
                                                                                                        conexaoEntity)
                                                                                                && !ObjetosGlobais
                                                                                                        .isCancelarOperacao()) {
                                                                                            System.out.println(
                                                                                                    "Sincronismo - Configuracao Porteiro Alerta - Inicio");
                                                                                            ObjetosGlobais
                                                                                                    .getConexao(
                                                                                                            conexaoEntity)
                                                                                                    .getComunicacaoEstado()
                                                                                                    .setEstado(4);
                                                                                            configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                    .configurarPorteiroAlerta(
                                                                                                            configuracaoEntity,
                                                                                                            9,
                                                                                                            ObjetosGlobais
                                                                                                                    .getConexao(
                                                                                                                            conexaoEntity));
                                                                                            if (configuracaoEntity
                                                                                                    .getRetorno() == 10
                                                                                                    && !ObjetosGlobais
                                                                                                            .isCancelarOperacao()) {
                                                                                                System.out.println(
                                                                                                        "Sincronismo - Configuracao Porteiro Alerta - Retorno SUCESSO");
                                                                                                // As with panic, the nested door-alert record gets
                                                                                                // its own date and status alongside the parent.
                                                                                                configuracaoEntity
                                                                                                        .getConfigPorteiroAlerta()
                                                                                                        .setDataRegistro(
                                                                                                                getData());
                                                                                                configuracaoEntity
                                                                                                        .getConfigPorteiroAlerta()
                                                                                                        .setStatus(
                                                                                                                StatusSistema.ATIVO);
                                                                                                configuracaoEntity
                                                                                                        .setDataRegistro(
                                                                                                                getData());
                                                                                                configuracaoEntity
                                                                                                        .setStatus(
                                                                                                                StatusSistema.ATIVO);
                                                                                                // Failure to store the door-alert settings returns
                                                                                                // 135 with the panic and labels groups already
                                                                                                // stored.
                                                                                                if (!getConfiguracaoService()
                                                                                                        .atualizarConfigPorteiroAlerta(
                                                                                                                configuracaoEntity)) {
                                                                                                    if (ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .equals(4))
                                                                                                        ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .setEstado(3);
                                                                                                    return 135;
                                                                                                }
                                                                                                System.out.println(
                                                                                                        "Sincronismo - Configuracao Porteiro Alerta - Banco - Retorno SUCESSO");
                                                                                                // One progress step covers both the door-alert
                                                                                                // device call and its store.
                                                                                                sincAtual++;
                                                                                                ObjetosGlobais
                                                                                                        .setMensagem(
                                                                                                                sincAtual + "",
                                                                                                                qtdTotal);
                                                                                                if (ObjetosGlobais
                                                                                                        .isConectado(
                                                                                                                conexaoEntity)
                                                                                                        && !ObjetosGlobais
                                                                                                                .isCancelarOperacao()) {
                                                                                                    System.out.println(
                                                                                                            "Sincronismo - Configuracao Sensor Porta Aberta - Inicio");
                                                                                                    ObjetosGlobais
                                                                                                            .getConexao(
                                                                                                                    conexaoEntity)
                                                                                                            .getComunicacaoEstado()
                                                                                                            .setEstado(
                                                                                                                    4);
                                                                                                    configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                            .configurarTempoSensorPortaAberta(
                                                                                                                    configuracaoEntity,
                                                                                                                    9,
                                                                                                                    ObjetosGlobais
                                                                                                                            .getConexao(
                                                                                                                                    conexaoEntity));
                                                                                                    if (configuracaoEntity
                                                                                                            .getRetorno() == 10
                                                                                                            && !ObjetosGlobais
                                                                                                                    .isCancelarOperacao()) {
                                                                                                        System.out.println(
                                                                                                                "Sincronismo - Configuracao Sensor Porta Aberta - Retorno SUCESSO");
                                                                                                        // Only the parent entity is stamped for the
                                                                                                        // open-door sensor; no nested record is touched
                                                                                                        // here.
                                                                                                        configuracaoEntity
                                                                                                                .setDataRegistro(
                                                                                                                        getData());
                                                                                                        configuracaoEntity
                                                                                                                .setStatus(
                                                                                                                        StatusSistema.ATIVO);
                                                                                                        // The sensor time is stored through its own service
                                                                                                        // call, separate from the earlier groups.
                                                                                                        if (!getConfiguracaoService()
                                                                                                                .atualizarConfigTempoSensorPortaAberta(
                                                                                                                        configuracaoEntity)) {
                                                                                                            if (ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .equals(4))
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(3);
                                                                                                            return 135;
                                                                                                        }
                                                                                                        System.out.println(
                                                                                                                "Sincronismo - Configuracao Sensor Porta Aberta - Banco - Retorno SUCESSO");
                                                                                                        // One progress step covers both the open-door sensor
                                                                                                        // call and its store.
                                                                                                        sincAtual++;
                                                                                                        ObjetosGlobais
                                                                                                                .setMensagem(
                                                                                                                        sincAtual
                                                                                                                                + "",
                                                                                                                        qtdTotal);
                                                                                                        if (ObjetosGlobais
                                                                                                                .isConectado(
                                                                                                                        conexaoEntity)
                                                                                                                && !ObjetosGlobais
                                                                                                                        .isCancelarOperacao()) {
                                                                                                            System.out.println(
                                                                                                                    "Sincronismo - Configuracao Teclas MIP - Inicio");
                                                                                                            ObjetosGlobais
                                                                                                                    .getConexao(
                                                                                                                            conexaoEntity)
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .setEstado(
                                                                                                                            4);
                                                                                                            configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                                    .configurarTeclas(
                                                                                                                            configuracaoEntity,
                                                                                                                            9,
                                                                                                                            ObjetosGlobais
                                                                                                                                    .getConexao(
                                                                                                                                            conexaoEntity));
                                                                                                            if (configuracaoEntity
                                                                                                                    .getRetorno() == 10
                                                                                                                    && !ObjetosGlobais
                                                                                                                            .isCancelarOperacao()) {
                                                                                                                System.out.println(
                                                                                                                        "Sincronismo - Configuracao Teclas MIP - Retorno SUCESSO");
                                                                                                                // The keys reply is stamped before storing, as the
                                                                                                                // other single-group saves are.
                                                                                                                configuracaoEntity
                                                                                                                        .setDataRegistro(
                                                                                                                                getData());
                                                                                                                configuracaoEntity
                                                                                                                        .setStatus(
                                                                                                                                StatusSistema.ATIVO);
                                                                                                                if (!getConfiguracaoService()
                                                                                                                        .atualizarConfigTeclas(
                                                                                                                                configuracaoEntity)) {
                                                                                                                    if (ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .equals(4))
                                                                                                                        ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .setEstado(3);
                                                                                                                    return 135;
                                                                                                                }
                                                                                                                System.out.println(
                                                                                                                        "Sincronismo - Configuracao Teclas MIP - Banco - Retorno SUCESSO");
                                                                                                                // After this increment the count stands at 14 on a
                                                                                                                // run that started from 0.
                                                                                                                sincAtual++;
                                                                                                                ObjetosGlobais
                                                                                                                        .setMensagem(
                                                                                                                                sincAtual
                                                                                                                                        + "",
                                                                                                                                qtdTotal);
                                                                                                            } else {
                                                                                                                // A device reply of 133 goes back to the caller
                                                                                                                // unchanged. Any other reply that is not 10 ends as
                                                                                                                // 11. So does a 10 reply that arrives after a
                                                                                                                // cancellation was requested, because the retorno
                                                                                                                // check fails and the code falls through.
                                                                                                                if (configuracaoEntity
                                                                                                                        .getRetorno() == 133) {
                                                                                                                    if (ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .equals(4))
                                                                                                                        ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .setEstado(3);
                                                                                                                    return 133;
                                                                                                                }
                                                                                                                System.out
                                                                                                                        .println(configuracaoEntity
                                                                                                                                .getRetorno());
                                                                                                                if (ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .equals(4))
                                                                                                                    ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .setEstado(3);
                                                                                                                return 11;
                                                                                                            }

                                                                                                            // Only reached after the keys step succeeded,
                                                                                                            // because every failure of that step returns just
                                                                                                            // above. Unlike the earlier steps, this check is not
                                                                                                            // nested inside the success branch. A step added
                                                                                                            // between the two must also return on failure, or
                                                                                                            // the lock-time step would run after a failed keys
                                                                                                            // step.
                                                                                                            if (ObjetosGlobais
                                                                                                                    .isConectado(
                                                                                                                            conexaoEntity)
                                                                                                                    && !ObjetosGlobais
                                                                                                                            .isCancelarOperacao()) {
                                                                                                                System.out.println(
                                                                                                                        "Sincronismo -Configuracao Tempo Fechadura - Inicio");
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao(
                                                                                                                                conexaoEntity)
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(
                                                                                                                                4);
                                                                                                                // The lock-time call receives the entity returned by
                                                                                                                // the keys step.
                                                                                                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                                        .configurarTempoFechadurasAtivas(
                                                                                                                                configuracaoEntity,
                                                                                                                                9,
                                                                                                                                ObjetosGlobais
                                                                                                                                        .getConexao(
                                                                                                                                                conexaoEntity));
                                                                                                                if (configuracaoEntity
                                                                                                                        .getRetorno() == 10
                                                                                                                        && !ObjetosGlobais
                                                                                                                                .isCancelarOperacao()) {
                                                                                                                    System.out.println(
                                                                                                                            "Sincronismo - Configuracao Tempo Fechadura - Retorno SUCESSO");
                                                                                                                    // Stores the lock-time reply. A false result returns
                                                                                                                    // 135 like every other save.
                                                                                                                    if (!getConfiguracaoService()
                                                                                                                            .atualizarConfigTempoFechaduras(
                                                                                                                                    configuracaoEntity)) {
                                                                                                                        if (ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .equals(4))
                                                                                                                            ObjetosGlobais
                                                                                                                                    .getConexao()
                                                                                                                                    .getComunicacaoEstado()
                                                                                                                                    .setEstado(
                                                                                                                                            3);
                                                                                                                        return 135;
                                                                                                                    }
                                                                                                                    System.out.println(
                                                                                                                            "Sincronismo - Configuracao Tempo Fechadura - Banco - Retorno SUCESSO");
                                                                                                                    // The last increment of a full run. Starting from 0
                                                                                                                    // the count ends at 15 here.
                                                                                                                    sincAtual++;
                                                                                                                    ObjetosGlobais.setMensagem(
                                                                                                                            sincAtual + "",
                                                                                                                            qtdTotal);
                                                                                                                } else {
                                                                                                                    // Same failure split as the other device steps: 133
                                                                                                                    // is passed through, and anything else, including
                                                                                                                    // cancellation, becomes 11.
                                                                                                                    if (configuracaoEntity
                                                                                                                            .getRetorno() == 133) {
                                                                                                                        if (ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .equals(4))
                                                                                                                            ObjetosGlobais
                                                                                                                                    .getConexao()
                                                                                                                                    .getComunicacaoEstado()
                                                                                                                                    .setEstado(
                                                                                                                                            3);
                                                                                                                        return 133;
                                                                                                                    }
                                                                                                                    System.out
                                                                                                                            .println(configuracaoEntity
                                                                                                                                    .getRetorno());
                                                                                                                    if (ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .equals(4))
                                                                                                                        ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .setEstado(
                                                                                                                                        3);
                                                                                                                    return 11;
                                                                                                                }
                                                                                                            } else {
                                                                                                                // Not connected or cancelled after the keys step:
                                                                                                                // the keys are stored, the lock time is neither sent
                                                                                                                // nor stored, and the result is 11.
                                                                                                                if (ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .equals(4))
                                                                                                                    ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .setEstado(3);
                                                                                                                return 11;
                                                                                                            }
                                                                                                        } else {
                                                                                                            // Not connected or cancelled after the sensor step:
                                                                                                            // the chain ends with 11 before the keys step.
                                                                                                            if (ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .equals(4))
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(3);
                                                                                                            return 11;
                                                                                                        }
                                                                                                    } else {
                                                                                                        // Open-door sensor failure: 133 is passed through,
                                                                                                        // and any other reply is printed and becomes 11.
                                                                                                        if (configuracaoEntity
                                                                                                                .getRetorno() == 133) {
                                                                                                            if (ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .equals(4))
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(3);
                                                                                                            return 133;
                                                                                                        }
                                                                                                        System.out
                                                                                                                .println(configuracaoEntity
                                                                                                                        .getRetorno());
                                                                                                        if (ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .equals(4))
                                                                                                            ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .setEstado(3);
                                                                                                        return 11;
                                                                                                    }
                                                                                                } else {
                                                                                                    // Not connected or cancelled after the door-alert
                                                                                                    // step: the chain ends with 11.
                                                                                                    if (ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .equals(4))
                                                                                                        ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .setEstado(3);
                                                                                                    return 11;
                                                                                                }
                                                                                            } else {
                                                                                                // Door-alert failure: 133 is passed through, and any
                                                                                                // other reply is printed and becomes 11.
                                                                                                if (configuracaoEntity
                                                                                                        .getRetorno() == 133) {
                                                                                                    if (ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .equals(4))
                                                                                                        ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .setEstado(
                                                                                                                        3);
                                                                                                    return 133;
                                                                                                }
                                                                                                System.out
                                                                                                        .println(configuracaoEntity
                                                                                                                .getRetorno());
                                                                                                if (ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .equals(4))
                                                                                                    ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .setEstado(3);
                                                                                                return 11;
                                                                                            }
                                                                                        } else {
                                                                                            // Not connected or cancelled after the panic step:
                                                                                            // the chain ends with 11.
                                                                                            if (ObjetosGlobais
                                                                                                    .getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .equals(4))
                                                                                                ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .setEstado(3);
                                                                                            return 11;
                                                                                        }
                                                                                    } else {
                                                                                        // Panic failure: 133 is passed through, and any
                                                                                        // other reply is printed and becomes 11.
                                                                                        if (configuracaoEntity
                                                                                                .getRetorno() == 133) {
                                                                                            if (ObjetosGlobais
                                                                                                    .getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .equals(4))
                                                                                                ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .setEstado(3);
                                                                                            return 133;
                                                                                        }
                                                                                        System.out
                                                                                                .println(configuracaoEntity
                                                                                                        .getRetorno());
                                                                                        if (ObjetosGlobais.getConexao()
                                                                                                .getComunicacaoEstado()
                                                                                                .equals(4))
                                                                                            ObjetosGlobais.getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .setEstado(3);
                                                                                        return 11;
                                                                                    }
                                                                                } else {
                                                                                    // Not connected or cancelled after the labels step:
                                                                                    // the chain ends with 11.
                                                                                    if (ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .equals(4))
                                                                                        ObjetosGlobais.getConexao()
                                                                                                .getComunicacaoEstado()
                                                                                                .setEstado(3);
                                                                                    return 11;
                                                                                }
                                                                            } else {
                                                                                // A labels reply of 133 is not singled out here.
                                                                                // Every failure of this step, including a
                                                                                // cancellation, returns 11.
                                                                                System.out
                                                                                        .println(configuracaoEntity
                                                                                                .getRetorno());
                                                                                if (ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .equals(4))
                                                                                    ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .setEstado(3);
                                                                                return 11;
                                                                            }
                                                                        } else {
                                                                            if (configuracaoEntity
                                                                                    .getRetorno() == 133) {
                                                                                if (ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado().equals(4))
                                                                                    ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .setEstado(3);
                                                                                return 133;
                                                                            }
                                                                            if (ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().equals(4))
                                                                                ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .setEstado(3);
                                                                            return 11;
                                                                        }
                                                                    } else {
                                                                        if (configuracaoEntity
                                                                                .getRetorno() == 133) {
                                                                            if (ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().equals(4))
                                                                                ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .setEstado(3);
                                                                            return 133;
                                                                        }
                                                                        if (ObjetosGlobais.getConexao()
                                                                                .getComunicacaoEstado().equals(4))
                                                                            ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().setEstado(3);
                                                                        return 11;
                                                                    }
                                                                } else {
                                                                    // Admin password failure: 133 is passed through, and
                                                                    // any other reply is printed and becomes 11. Nothing
                                                                    // from this run has been stored yet at this point.
                                                                    if (configuracaoEntity
                                                                            .getRetorno() == 133) {
                                                                        if (ObjetosGlobais.getConexao()
                                                                                .getComunicacaoEstado().equals(4))
                                                                            ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().setEstado(3);
                                                                        return 133;
                                                                    }
                                                                    System.out
                                                                            .println(configuracaoEntity.getRetorno());
                                                                    if (ObjetosGlobais.getConexao()
                                                                            .getComunicacaoEstado().equals(4))
                                                                        ObjetosGlobais.getConexao()
                                                                                .getComunicacaoEstado().setEstado(3);
                                                                    return 11;
                                                                }
                                                            } else {
                                                                if (ObjetosGlobais.getConexao()
                                                                        .getComunicacaoEstado().equals(4))
                                                                    ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                            .setEstado(3);
                                                                return 11;
                                                            }
                                                        } else {
                                                            // Event-overlap failure: 133 is passed through, and
                                                            // any other reply is printed and becomes 11.
                                                            if (configuracaoEntity
                                                                    .getRetorno() == 133) {
                                                                if (ObjetosGlobais.getConexao()
                                                                        .getComunicacaoEstado().equals(4))
                                                                    ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                            .setEstado(3);
                                                                return 133;
                                                            }
                                                            System.out.println(configuracaoEntity.getRetorno());
                                                            if (ObjetosGlobais.getConexao()
                                                                    .getComunicacaoEstado().equals(4))
                                                                ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                        .setEstado(3);
                                                            return 11;
                                                        }
                                                    } else {
                                                        if (ObjetosGlobais.getConexao()
                                                                .getComunicacaoEstado().equals(4))
                                                            ObjetosGlobais.getConexao()
                                                                    .getComunicacaoEstado().setEstado(3);
                                                        return 11;
                                                    }
                                                } else {
                                                    // Event-display-time failure: 133 is passed through,
                                                    // and any other reply is printed and becomes 11.
                                                    if (configuracaoEntity.getRetorno() == 133) {
                                                        if (ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                .equals(4))
                                                            ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                    .setEstado(3);
                                                        return 133;
                                                    }
                                                    System.out.println(configuracaoEntity.getRetorno());
                                                    if (ObjetosGlobais.getConexao()
                                                            .getComunicacaoEstado().equals(4))
                                                        ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                .setEstado(3);
                                                    return 11;
                                                }
                                            } else {
                                                if (ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                        .equals(4))
                                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                                return 11;
                                            }
                                        } else {
                                            // Idle-message failure: 133 is passed through, and any
                                            // other reply is printed and becomes 11.
                                            if (configuracaoEntity.getRetorno() == 133) {
                                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                                return 133;
                                            }
                                            System.out.println(configuracaoEntity.getRetorno());
                                            if (ObjetosGlobais.getConexao()
                                                    .getComunicacaoEstado().equals(4))
                                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                            return 11;
                                        }
                                    } else {
                                        if (ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                .equals(4))
                                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                        return 11;
                                    }
                                } else {
                                    // Tag-read-interval failure: 133 is passed through, and any
                                    // other reply is printed and becomes 11.
                                    if (configuracaoEntity.getRetorno() == 133) {
                                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                        return 133;
                                    }
                                    System.out.println(configuracaoEntity.getRetorno());
                                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                    return 11;
                                }
                            } else {
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                return 11;
                            }
                        } else {
                            // Interlock failure: 133 is passed through, and any other reply is
                            // printed and becomes 11.
                            if (configuracaoEntity.getRetorno() == 133) {
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                                return 133;
                            }
                            System.out.println(configuracaoEntity.getRetorno());
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                            return 11;
                        }
                    } else {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                        return 11;
                    }
                } else {
                    // Buzzer failure: 133 is passed through and any other reply becomes 11. Unlike
                    // the later steps, the reply code is not printed here.
                    if (configuracaoEntity.getRetorno() == 133) {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                        return 133;
                    }
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                    return 11;
                }
            } else {
                // Not connected or cancelled before the first step: nothing is sent, stored or
                // counted, and the result is 11.
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
                return 11;
            }
        }
        // Reached only after the atualizacao branch, or after the lock-time step was sent and
        // stored. Every other path has already returned.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4))
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
        return retorno;
    }

}
