/*
 * Stores and loads one software configuration as two rows: general settings in
 * configuracoes_software, keyed by id, and a mapping of eight keys in
 * configuracoes_software_teclas, keyed by id and condominium. The methods inherited from BaseDAO
 * (criar, buscarPorId, alterar, apagar, montaObjeto) work only on the settings table.
 * criarConfigTeclas and alterarConfigTeclas write the key table. buscarConfigTeclas runs
 * buscarConfigTeclasResultSet, maps the row with montaObjetoTeclas, reloads the device of each
 * active key through buscaDispositivoTecla, and then copies the general settings over from the
 * entity it was given. Every method uses the caller's Connection and never commits or closes it,
 * so transaction boundaries stay with the caller.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * Data access for SoftwareConfiguracaoEntity. No method keeps state between calls; each one
 * prepares its own statement on the Connection it receives.
 */
public class SoftwareConfiguracaoDAO extends BaseDAO<SoftwareConfiguracaoEntity> {
    @Override
    public void criar(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {
        // The column list and the order of the setters below must match one to one, because the
        // parameter index i only counts upward. Nine placeholders, nine setters.
        String sql = "INSERT INTO configuracoes_software(id, data_registro, status, quantidade_eventos, tempo_inatividade, mover_primeiro_plano, tempo_tela_inicio, mostrar_fotos_membro, horario_verao) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        // The id comes from the caller and is not generated here, so it must already be set on
        // dado.
        ps.setLong(i++,dado.getId());
        // getDataRegistro() must not be null. Its epoch milliseconds are wrapped in a
        // java.sql.Timestamp.
        ps.setTimestamp(i++,new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        // The status column is always written as ATIVO, whatever status dado carries.
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++,dado.getQtdEventos());
        // Values that are not positive are stored as 0. For example, -5 or 0 becomes 0, and 30
        // stays 30.
        if(dado.getTempoInatividade() > 0 ){
            ps.setInt(i++,dado.getTempoInatividade());
        }else{
            ps.setInt(i++,0);
        }
        ps.setBoolean(i++,dado.isMoverPraPrimeiroPlano());

        // The stored value is the enum's getValor(); a null enum becomes SQL NULL. On read,
        // montaObjeto uses rs.getInt, which returns 0 for NULL, and passes that 0 to
        // SoftwareTempo.getTempo.
        if(dado.getTempoTelaInicio() != null){
            ps.setInt(i++,dado.getTempoTelaInicio().getValor());
        }else{
            ps.setNull(i++,java.sql.Types.INTEGER);
        }
        ps.setBoolean(i++, dado.isMostrarFotosMembro());
        ps.setBoolean(i++, dado.isHorarioDeVerao());
        // Prints the statement's string form to standard output. What that string shows depends on
        // the JDBC driver.
        System.out.println("SQL:"+ps);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public SoftwareConfiguracaoEntity buscarPorId(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {
        // LIMIT 1 means the loop below reads at most one row.
        String sql="Select * from configuracoes_software where id = ? LIMIT 1";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i =1;

        ps.setLong(i++,dado.getId());
        System.out.println("SQL:"+ps);

        ResultSet rs = ps.executeQuery();

        // When no row matches, this empty entity is returned instead of null. Callers cannot use a
        // null check to tell whether the row was found.
        SoftwareConfiguracaoEntity configuracao = new SoftwareConfiguracaoEntity();

        while(rs.next()){
            configuracao = montaObjeto(rs,null);
            // Key settings are not stored in configuracoes_software. They are copied from the
            // argument so the caller's key configuration survives the reload.
            configuracao.setConfigTeclas(dado.getConfigTeclas());
            configuracao.setTeclaSoftware(dado.getTeclaSoftware());
        }
        rs.close();
        ps.close();
        return configuracao;
    }

    @Override
    public void alterar(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {
        // The placeholders are in the same order as in criar, with the id moved to the WHERE
        // clause as the ninth parameter.
        String sql ="Update configuracoes_software set data_registro = ?, status = ?, quantidade_eventos = ?, tempo_inatividade = ?, mover_primeiro_plano = ?, tempo_tela_inicio = ?, mostrar_fotos_membro = ?, horario_verao = ? where id = ?;";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        // As in criar, an update always sets the status back to ATIVO.
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getQtdEventos());
        if(dado.getTempoInatividade() > 0){
            ps.setInt(i++,dado.getTempoInatividade());
        }
        else{
            ps.setInt(i++,0);
        }
        ps.setBoolean(i++,dado.isMoverPraPrimeiroPlano());

        if(dado.getTempoTelaInicio() != null){
            ps.setInt(i++,dado.getTempoTelaInicio().getValor());
        }else{
            ps.setNull(i++,java.sql.Types.INTEGER);
        }
        ps.setBoolean(i++, dado.isMostrarFotosMembro());
        ps.setBoolean(i++, dado.isHorarioDeVerao());
        // If no row has this id, executeUpdate changes nothing, and its row count is not checked.
        ps.setLong(i++, dado.getId());
        System.out.println("SQL:"+ps);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public void apagar(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {
        // Only the settings row is removed. The matching row in configuracoes_software_teclas is
        // not touched here.
        String sql ="Delete from configuracoes_software where id=?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++,dado.getId());

        System.out.println("SQL:"+ps);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public List<SoftwareConfiguracaoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
        return null;
    }

    @Override
    public SoftwareConfiguracaoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        // Builds an entity from the current row without advancing the ResultSet. The campos
        // argument is not read, so every column is always mapped.
        SoftwareConfiguracaoEntity configuracao = new SoftwareConfiguracaoEntity();
        configuracao.setId(rs.getLong("id"));
        // The status column name comes from CamposEnum.CAMPO_STATUS. The entity's getStatus(int)
        // turns the stored int into the status value.
        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        //SOFTWARE
        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));
        configuracao.setQtdEventos(rs.getInt("quantidade_eventos"));
        // Unlike criar and alterar, the value is read back as stored, with no clamping to zero.
        configuracao.setTempoInatividade(rs.getInt("tempo_inatividade"));
        // A NULL tempo_tela_inicio arrives here as 0 from getInt.
        configuracao.setTempoTelaInicio(SoftwareConfiguracaoEntity.SoftwareTempo.getTempo(rs.getInt("tempo_tela_inicio")));
        configuracao.setMoverPraPrimeiroPlano(rs.getBoolean("mover_primeiro_plano"));
        configuracao.setMostrarFotosMembro(rs.getBoolean("mostrar_fotos_membro"));
        configuracao.setHorarioDeVerao(rs.getBoolean("horario_verao"));


        return configuracao;
    }

    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        return null;
    }

    /**
     * Inserts the key-mapping row. getTeclaSoftware() must return an entry for every
     * BOTAO_ACIONAMENTO_1..8 option, and getConfigTeclas() and getCondominio() must be set,
     * because each is dereferenced without a null check.
     */
    public void criarConfigTeclas(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {
        // There are twenty placeholders: id, date and status, then the eight output codes, then
        // the eight device ids, then the condominium id. The setters below follow exactly that
        // order.
        String sql = "INSERT INTO configuracoes_software_teclas(id, data_registro, status, saida_tecla1, saida_tecla2, saida_tecla3, saida_tecla4, saida_tecla5, saida_tecla6, saida_tecla7, saida_tecla8, tecla1_dispositivo_id, tecla2_dispositivo_id, tecla3_dispositivo_id, tecla4_dispositivo_id, tecla5_dispositivo_id, tecla6_dispositivo_id, tecla7_dispositivo_id, tecla8_dispositivo_id, fk_condominio_id ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ? ) ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        // The status column of this table takes its value from getConfigTeclas(), not from the
        // entity's status.
        ps.setInt(i++,dado.getConfigTeclas().getValor());


        // Each key writes its output's getValor(), or an INTEGER NULL when the key has no output.
        // Keys 1 to 8 fill the saida_tecla1..8 placeholders in order.
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }

        // A device id is written only when the key has a device and that device has an id.
        // Otherwise a BIGINT NULL is bound. Keys 1 to 8 fill tecla1..8_dispositivo_id in order.
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }

        // This is the last placeholder. getCondominio() must be non-null.
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:"+ps);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Returns the ResultSet still open. The caller must close both it and its statement, as
     * buscarConfigTeclas does through rs.getStatement().
     */
    public ResultSet buscarConfigTeclasResultSet(Connection conn, CondominioEntity dado) throws SQLException {
        // For each key, the CASE keeps the stored device id only when the subquery finds that
        // device in the same condominium with a type other than REMOTE; otherwise the column comes
        // back NULL. The LEFT JOINs apply the same two conditions to fetch each device name. For
        // example, if tecla3_dispositivo_id is 42 and device 42 is REMOTE, both
        // tecla3_dispositivo_id and nome_dispositivo_3 come back NULL. The REMOTE enum name is
        // concatenated into the SQL text, while the condominium id is bound.
        String sql = "Select st.id,st.data_registro, st.status, st.saida_tecla1,st.saida_tecla2, st.saida_tecla3, st.saida_tecla4, st.saida_tecla5, st.saida_tecla6, st.saida_tecla7, st.saida_tecla8, (case when ((Select id from dispositivos where id = st.tecla1_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla1_dispositivo_id end ) as tecla1_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla2_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla2_dispositivo_id end ) as tecla2_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla3_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla3_dispositivo_id end ) as tecla3_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla4_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla4_dispositivo_id end ) as tecla4_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla5_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla5_dispositivo_id end ) as tecla5_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla6_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla6_dispositivo_id end ) as tecla6_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla7_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla7_dispositivo_id end ) as tecla7_dispositivo_id, (case when ((Select id from dispositivos where id = st.tecla8_dispositivo_id and fk_condominio_id = ? and tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "'  ) > 0) then st.tecla8_dispositivo_id end ) as tecla8_dispositivo_id, st.fk_condominio_id, d1.nome as nome_dispositivo_1, d2.nome as nome_dispositivo_2 , d3.nome as nome_dispositivo_3, d4.nome as nome_dispositivo_4,  d5.nome as nome_dispositivo_5, d6.nome as nome_dispositivo_6, d7.nome as nome_dispositivo_7, d8.nome as nome_dispositivo_8  from configuracoes_software_teclas st  left join dispositivos d1 on st.tecla1_dispositivo_id = d1.id and d1.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d1.fk_condominio_id  left join dispositivos d2 on st.tecla2_dispositivo_id = d2.id and d2.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d2.fk_condominio_id  left join dispositivos d3 on st.tecla3_dispositivo_id = d3.id and d3.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d3.fk_condominio_id  left join dispositivos d4 on st.tecla4_dispositivo_id = d4.id and d4.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d4.fk_condominio_id  left join dispositivos d5 on st.tecla5_dispositivo_id = d5.id and d5.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d5.fk_condominio_id  left join dispositivos d6 on st.tecla6_dispositivo_id = d6.id and d6.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d6.fk_condominio_id  left join dispositivos d7 on st.tecla7_dispositivo_id = d7.id and d7.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d7.fk_condominio_id  left join dispositivos d8 on st.tecla8_dispositivo_id = d8.id and d8.tipo <> '" + Dispositivo.TipoDispositivo.REMOTE.name() + "' and st.fk_condominio_id = d8.fk_condominio_id  where st.fk_condominio_id = ? LIMIT 1";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;

        // Nine bindings of the same condominium id: eight for the CASE subqueries, in key order,
        // and the ninth for the final WHERE. Adding or removing a key changes this count.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        return rs;
    }

    /**
     * Loads the key mapping for dado's condominium, then fills in the general settings from dado
     * itself, not from configuracoes_software.
     */
    public SoftwareConfiguracaoEntity buscarConfigTeclas(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {

        // Only dado.getCondominio() is used for the lookup; dado's own id is not.
        ResultSet rs = buscarConfigTeclasResultSet(conn,dado.getCondominio());

        // When the condominium has no key row, the loop is skipped and this blank entity receives
        // only the settings copied below.
        SoftwareConfiguracaoEntity configuracao = new SoftwareConfiguracaoEntity();
        while(rs.next()){
            configuracao = montaObjetoTeclas(rs,null);
            // Each option returned by values() must have an entry set by montaObjetoTeclas, since
            // the result of get(tecla) is dereferenced directly.
            for(SoftwareTeclaEntity.SoftwareTeclasOpcao tecla :SoftwareTeclaEntity.SoftwareTeclasOpcao.values()){
                // Only keys that montaObjetoTeclas marked ATIVO, meaning both output and device
                // are present, are reloaded. The reloaded device holds only an id and a name, so
                // the condominium that montaObjetoTeclas attached to it is not carried over.
                if(configuracao.getTeclaSoftware().get(tecla).getStatus() == StatusSistema.ATIVO){
                    configuracao.getTeclaSoftware().get(tecla).setDispositivo(buscaDispositivoTecla(conn,configuracao.getTeclaSoftware().get(tecla).getDispositivo()));
                }
            }
        }
        // These setters overwrite the settings with dado's values. The returned entity keeps the
        // id and date of the key row.
        configuracao.setQtdEventos(dado.getQtdEventos());
        configuracao.setMostrarFotosMembro(dado.isMostrarFotosMembro());
        configuracao.setMoverPraPrimeiroPlano(dado.isMoverPraPrimeiroPlano());
        configuracao.setTempoInatividade(dado.getTempoInatividade());
        configuracao.setTempoTelaInicio(dado.getTempoTelaInicio());
        configuracao.setHorarioDeVerao(dado.isHorarioDeVerao());
        configuracao.setStatus(dado.getStatus());

        // This is the statement opened inside buscarConfigTeclasResultSet. The cast holds because
        // that method created it with prepareStatement. The ResultSet is closed before its
        // statement.
        PreparedStatement ps = (PreparedStatement) rs.getStatement();
        rs.close();
        ps.close();

        return configuracao;
    }
    /**
     * Updates the key row that matches both id and condominium; if either differs, no row changes.
     * The bindings follow criarConfigTeclas, except that the id and the condominium move into the
     * WHERE clause.
     */
    public void alterarConfigTeclas(Connection conn, SoftwareConfiguracaoEntity dado) throws SQLException {
        String sql="Update configuracoes_software_teclas set data_registro = ?, status = ?, saida_tecla1 = ?, saida_tecla2 = ?,  saida_tecla3 = ?, saida_tecla4 = ?, saida_tecla5 = ?, saida_tecla6 = ?, saida_tecla7 = ?, saida_tecla8 = ?, tecla1_dispositivo_id = ?, tecla2_dispositivo_id = ?, tecla3_dispositivo_id = ?, tecla4_dispositivo_id = ?, tecla5_dispositivo_id = ?, tecla6_dispositivo_id = ?, tecla7_dispositivo_id = ?, tecla8_dispositivo_id = ? where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;

        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        // As on insert, the status column takes getConfigTeclas().getValor(), so getConfigTeclas()
        // must be non-null.
        ps.setInt(i++, dado.getConfigTeclas().getValor());

        // Output codes for keys 1 to 8, in column order, with an INTEGER NULL for a key that has
        // no output.
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getIdentificadorSaida() != null){
            ps.setInt(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getIdentificadorSaida().getValor());
        }else{
            ps.setNull(i++, Types.INTEGER);
        }

        // Device ids for keys 1 to 8, with a BIGINT NULL when a key has no device or its device
        // has no id.
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        if(dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getDispositivo() != null && dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getDispositivo().getId() != null){
            ps.setLong(i++,dado.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8).getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }

        // The last two placeholders: the row id, then the condominium id from getCondominio(),
        // which must be non-null.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:"+ps);

        ps.executeUpdate();
        ps.close();
    }
    /**
     * Maps a row from buscarConfigTeclasResultSet into a configuration with eight
     * SoftwareTeclaEntity objects, all sharing the row's id and date. Each key is set ATIVO only
     * when it has both a resolved output and a device. For example, tecla1_dispositivo_id = 7 plus
     * a saida_tecla1 that maps to an output gives ATIVO, while a NULL device id gives INATIVO.
     */
    public SoftwareConfiguracaoEntity montaObjetoTeclas(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        SoftwareConfiguracaoEntity configuracao = new SoftwareConfiguracaoEntity();
        boolean campo = campos == null || campos.isEmpty();
        //TECLA
        configuracao.setId(rs.getLong("id"));
        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));
        // The row's status column goes into configTeclas, not into the entity's status.
        configuracao.setConfigTeclas(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        // A single condominium object holding only the id is shared by the configuration and by
        // every device built below.
        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        SoftwareTeclaEntity tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_1);
        // A NULL saida_tecla1 is read as 0 by getInt before it is passed to getSaidaDispositivo.
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla1")));
        // NULL is read as 0 here, so a missing device, or one the query filtered out, leaves the
        // key without a device.
        if(rs.getLong("tecla1_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla1_dispositivo_id"));
            dispositivo.setCondominio(condominio);
            dispositivo.setNome(rs.getString("nome_dispositivo_1"));
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        // setTeclaSoftware is called once per key, and each object carries its option from
        // setTecla. buscarConfigTeclas later fetches the entries back by option through
        // getTeclaSoftware().get(...).
        configuracao.setTeclaSoftware(tecla);

        //2
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_2);
        // The second key repeats the first: it reads saida_tecla2, tecla2_dispositivo_id and
        // nome_dispositivo_2.
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla2")));
        if(rs.getLong("tecla2_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla2_dispositivo_id"));
            dispositivo.setCondominio(condominio);
            dispositivo.setNome(rs.getString("nome_dispositivo_2"));
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        configuracao.setTeclaSoftware(tecla);

        //3
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_3);
        // For the third key, and keys 4 to 8 below, the device name is set before the condominium.
        // The resulting objects are the same as for keys 1 and 2.
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla3")));
        if(rs.getLong("tecla3_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla3_dispositivo_id"));
            dispositivo.setNome(rs.getString("nome_dispositivo_3"));
            dispositivo.setCondominio(condominio);
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }


        configuracao.setTeclaSoftware(tecla);

        //4
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_4);
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla4")));
        if(rs.getLong("tecla4_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla4_dispositivo_id"));
            dispositivo.setNome(rs.getString("nome_dispositivo_4"));
            dispositivo.setCondominio(condominio);
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        configuracao.setTeclaSoftware(tecla);

        //5
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_5);
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla5")));
        if(rs.getLong("tecla5_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla5_dispositivo_id"));
            dispositivo.setNome(rs.getString("nome_dispositivo_5"));
            dispositivo.setCondominio(condominio);
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        configuracao.setTeclaSoftware(tecla);

        //6
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_6);
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla6")));
        if(rs.getLong("tecla6_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla6_dispositivo_id"));
            dispositivo.setNome(rs.getString("nome_dispositivo_6"));
            dispositivo.setCondominio(condominio);
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        configuracao.setTeclaSoftware(tecla);

        //7
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_7);
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla7")));
        if(rs.getLong("tecla7_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla7_dispositivo_id"));
            dispositivo.setNome(rs.getString("nome_dispositivo_7"));
            dispositivo.setCondominio(condominio);
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        configuracao.setTeclaSoftware(tecla);

        //8
        tecla = new SoftwareTeclaEntity();

        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setTecla(SoftwareTeclaEntity.SoftwareTeclasOpcao.BOTAO_ACIONAMENTO_8);
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla8")));
        if(rs.getLong("tecla8_dispositivo_id") > 0){
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("tecla8_dispositivo_id"));
            dispositivo.setNome(rs.getString("nome_dispositivo_8"));
            dispositivo.setCondominio(condominio);
            tecla.setDispositivo(dispositivo);
        }else{
            tecla.setDispositivo(null);
        }
        if(tecla.getIdentificadorSaida() != null && tecla.getDispositivo() != null){
            tecla.setStatus(StatusSistema.ATIVO);
        }else{
            tecla.setStatus(StatusSistema.INATIVO);
        }

        configuracao.setTeclaSoftware(tecla);

        return configuracao;
    }

    /**
     * Re-reads a device's id and name by id within its condominium. Both dado.getId() and
     * dado.getCondominio() must be non-null; in buscarConfigTeclas they come from
     * montaObjetoTeclas. The query does not check the device type.
     */
    private DispositivoEntity buscaDispositivoTecla(Connection conn, DispositivoEntity dado) throws SQLException {
        String sql="Select id, nome from dispositivos where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i =1;
        ps.setLong(i++,dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:"+ps);

        ResultSet rs = ps.executeQuery();
        // If no row matches, an empty DispositivoEntity with no id is returned instead of null.
        DispositivoEntity dispositivo = new DispositivoEntity();
        // With LIMIT 1 this loop runs at most once. Only id and nome are copied into the new
        // object.
        while(rs.next()){
            dispositivo.setId(rs.getLong("id"));
            dispositivo.setNome(rs.getString("nome"));
        }
        rs.close();
        ps.close();
        return dispositivo;
    }
}
