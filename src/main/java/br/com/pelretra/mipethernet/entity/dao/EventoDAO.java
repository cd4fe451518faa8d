/*
 * Stores and reads access-control events in the eventos table over JDBC, using PostgreSQL features
 * such as ilike, generate_series and a plpgsql function. Each event belongs to a condominium and
 * may point at a user, a device and one access resource: an RF control, a TAG keychain, a digital
 * template or a face. criar and alterar copy the user's and vehicle's details into the event row
 * as a snapshot. The richer readers prefer that snapshot and fall back to the current rows of
 * usuarios, dispositivos, controles_rf, chaveiros_tag, templates_digital, faces and fotos.
 * montaSQL and montaObjeto work as a pair: the column list given to one must be given to the
 * other. The caller supplies the Connection; no method here commits or closes it.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.util.StringUtil;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own, so all state lives in the Connection and the entities passed in.
 * Most queries pair an event id with fk_condominio_id, because the renumbering in
 * atualizaIndiceEventos restarts ids at 1 for each condominium, so one id can exist in several
 * condominiums.
 */
public class EventoDAO extends BaseDAO<EventoEntity> {

    /**
     * Inserts one event. The entity must already carry its id, its registration date, its status,
     * its tipo recurso and its condominium. A null in any of these throws NullPointerException
     * before anything is executed. The optional user, device and resources become nullable foreign
     * keys, and their details are copied into snapshot columns.
     */
    @Override
    public void criar(Connection conn, EventoEntity dado) throws SQLException {

        // The 34 columns and 34 placeholders must stay in the same order. The first 16 cover the
        // event itself, its foreign keys, its condominium and the justification. The next 10 hold
        // the user snapshot and the last 8 the vehicle and control data.
        String sql = "INSERT INTO eventos(id, data_registro, status, exibido, "
                + "status_evento, recurso_id, acionamento_id, tipo_recurso, "
                + "fk_usuario_id, fk_dispositivo_id, fk_controle_rf_id, "
                + "fk_chaveiro_tag_id, fk_template_digital_id, fk_face_id, fk_condominio_id, justificativa, "
                + "usuario_tipo_usuario, usuario_nome, usuario_apartamento, usuario_bloco, "
                + "usuario_cpf, usuario_rg, usuario_fk_foto_id, "
                + "visitante_local_visita, visitante_autorizacao, "
                + "visitante_observacao, veiculo_modelo, veiculo_marca, "
                + "veiculo_placa, veiculo_cor, codigo_recurso, controle_timestamp, controle_bateria_baixa, veiculo_fk_foto_id ) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

        PreparedStatement ps = conn.prepareStatement(sql);

        // Each setter post-increments i. Every if/else branch below must therefore bind exactly as
        // many parameters as its sibling branches, or every later value lands in the wrong column.
        int i = 1;
        // The id comes from the entity; the insert does not ask the table to generate one.
        // buscarUltimoId reports the current highest id for a condominium.
        ps.setLong(i++, dado.getId());
        // Converts the java.util.Date to a java.sql.Timestamp through its epoch milliseconds, so
        // the time of day and the milliseconds are kept.
        ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setBoolean(i++, dado.isExibido());

        // Stores the enum ordinal, and readers rebuild it with StatusEvento.values()[n].
        // Reordering or inserting constants in StatusEvento changes the meaning of rows already
        // stored. A missing status is stored as NENHUM's ordinal rather than NULL.
        if (dado.getStatusEvento() != null) {
            ps.setInt(i++, dado.getStatusEvento().ordinal());
        } else {
            ps.setInt(i++, StatusEvento.NENHUM.ordinal());
        }

        // recurso_id and acionamento_id are the only plain numeric columns that accept NULL. Each
        // is bound with the SQL type matching its column width.
        if (dado.getIdRecurso() != null) {
            ps.setLong(i++, dado.getIdRecurso());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        if (dado.getIdAcionamento() != null) {
            ps.setInt(i++, dado.getIdAcionamento());
        } else {
            ps.setNull(i++, Types.INTEGER);
        }

        // The resource type is stored as text. Readers parse it back with TipoRecurso.valueOf,
        // which accepts only exact constant names, so this text must match a constant name.
        ps.setString(i++, dado.getTipoRecurso().toString());

        // A foreign key is written only when the related entity exists and has an id. A user
        // object without an id still has its snapshot written below, but fk_usuario_id becomes
        // NULL.
        if (dado.getUsuario() != null && dado.getUsuario().getId() != null) {
            ps.setLong(i++, dado.getUsuario().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        if (dado.getDispositivo() != null && dado.getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getDispositivo().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        // The four resource keys are bound independently. An event may carry more than one of
        // them, but only one resource feeds the vehicle snapshot further down.
        if (dado.getRf() != null && dado.getRf().getId() != null) {
            ps.setLong(i++, dado.getRf().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }
        if (dado.getTag() != null && dado.getTag().getId() != null) {
            ps.setLong(i++, dado.getTag().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }
        if (dado.getTemplate() != null && dado.getTemplate().getId() != null) {
            ps.setLong(i++, dado.getTemplate().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }
        if (dado.getFace() != null && dado.getFace().getId() != null) {
            ps.setLong(i++, dado.getFace().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        // The condominium is mandatory; every reader filters on this column.
        ps.setLong(i++, dado.getCondominio().getId());
        // The justification column always starts as an empty string. alterar does not include it
        // in its SET list, so this method never writes it with any other value.
        ps.setString(i++, "");

        // User snapshot: 10 parameters in column order. getTipoUsuario() must not be null, since
        // name() is called on it.
        if (dado.getUsuario() != null) {
            ps.setString(i++, dado.getUsuario().getTipoUsuario().name());
            ps.setString(i++, dado.getUsuario().getNome());
            ps.setString(i++, dado.getUsuario().getApartamento());
            ps.setString(i++, dado.getUsuario().getBloco());
            ps.setString(i++, dado.getUsuario().getCpf());
            ps.setString(i++, dado.getUsuario().getRg());
           
            // Only the photo id is stored; the photo bytes stay in the fotos table.
            if (dado.getUsuario().getFoto() != null) {
                ps.setLong(i++, dado.getUsuario().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }

            // Visit location, authorization and observation are kept only for VISITANTE and
            // PRESTADOR_SERVICO. For any other category these columns are NULL, even if the entity
            // holds text.
            if (dado.getUsuario().getTipoUsuario() == Categoria.VISITANTE || dado.getUsuario().getTipoUsuario() == Categoria.PRESTADOR_SERVICO) {
                ps.setString(i++, dado.getUsuario().getLocalVisita());
                ps.setString(i++, dado.getUsuario().getAutorizacao());
                ps.setString(i++, dado.getUsuario().getObservacao());
            } else {
                ps.setNull(i++, Types.VARCHAR);
                ps.setNull(i++, Types.VARCHAR);
                ps.setNull(i++, Types.VARCHAR);

            }

        } else {
            // No user: 10 NULLs whose SQL types follow the column order. That order is tipo, nome,
            // apartamento, bloco, cpf and rg as VARCHAR, then the photo as BIGINT, then the three
            // visitor fields.
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.BIGINT);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
        }

        // Vehicle snapshot: 8 parameters. Sources are tried in the order RF, TAG, template, face,
        // and only the first one that has both an id and a vehicle is used. Example: an event with
        // a TAG that has a vehicle and an RF without one takes the TAG branch.
        if (dado.getRf() != null && dado.getRf().getId() != null && dado.getRf().getVeiculo() != null) {

            ps.setString(i++, dado.getRf().getVeiculo().getModelo());
            ps.setString(i++, dado.getRf().getVeiculo().getMarca());
            ps.setString(i++, dado.getRf().getVeiculo().getPlaca());
            ps.setString(i++, dado.getRf().getVeiculo().getCor());

            // RF code, timestamp and low-battery flag are written only when the RF has a code.
            // Otherwise code and timestamp are NULL and the battery flag is false, never NULL.
            if (dado.getRf().getCodigo() != null) {
                ps.setInt(i++, dado.getRf().getCodigo());
                ps.setInt(i++, dado.getRf().getTimestamp());
                ps.setBoolean(i++, dado.getRf().isBateriaBaixa());
            } else {
                ps.setNull(i++, Types.INTEGER);
                ps.setNull(i++, Types.INTEGER);
                ps.setBoolean(i++, false);
                
            }
            
            if (dado.getRf().getFoto() != null) {
                ps.setLong(i++, dado.getRf().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else if (dado.getTag() != null && dado.getTag().getId() != null && dado.getTag().getVeiculo() != null) {
            ps.setString(i++, dado.getTag().getVeiculo().getModelo());
            ps.setString(i++, dado.getTag().getVeiculo().getMarca());
            ps.setString(i++, dado.getTag().getVeiculo().getPlaca());
            ps.setString(i++, dado.getTag().getVeiculo().getCor());

            // A TAG has a code but no timestamp, so controle_timestamp is NULL in both
            // sub-branches.
            if (dado.getTag().getCodigo() != null) {
                ps.setInt(i++, dado.getTag().getCodigo());
                ps.setNull(i++, Types.INTEGER);
            } else {
                ps.setNull(i++, Types.INTEGER);
                ps.setNull(i++, Types.INTEGER);
            }
            
            // TAG, template and face events always store false for the low-battery flag.
            ps.setBoolean(i++, false);
            if (dado.getTag().getFoto() != null) {
                ps.setLong(i++, dado.getTag().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else if (dado.getTemplate() != null && dado.getTemplate().getId() != null && dado.getTemplate().getVeiculo() != null) {
            ps.setString(i++, dado.getTemplate().getVeiculo().getModelo());
            ps.setString(i++, dado.getTemplate().getVeiculo().getMarca());
            ps.setString(i++, dado.getTemplate().getVeiculo().getPlaca());
            ps.setString(i++, dado.getTemplate().getVeiculo().getCor());

            // Templates and faces carry no code, so codigo_recurso and controle_timestamp are NULL
            // here.
            ps.setNull(i++, Types.INTEGER);
            ps.setNull(i++, Types.INTEGER);
            ps.setBoolean(i++, false);
            if (dado.getTemplate().getFoto() != null) {
                ps.setLong(i++, dado.getTemplate().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else if (dado.getFace() != null && dado.getFace().getId() != null && dado.getFace().getVeiculo() != null) {
            ps.setString(i++, dado.getFace().getVeiculo().getModelo());
            ps.setString(i++, dado.getFace().getVeiculo().getMarca());
            ps.setString(i++, dado.getFace().getVeiculo().getPlaca());
            ps.setString(i++, dado.getFace().getVeiculo().getCor());

            ps.setNull(i++, Types.INTEGER);
            ps.setNull(i++, Types.INTEGER);
            ps.setBoolean(i++, false);
            if (dado.getFace().getFoto() != null) {
                ps.setLong(i++, dado.getFace().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else {
            // No resource with a vehicle: the vehicle fields and the vehicle photo are NULL.
            // codigo_recurso falls back to the event's own codigoRecurso. Example: an apartment
            // event with codigoRecurso 7 stores 7 here.
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            if (dado.getCodigoRecurso() != null) {
                ps.setInt(i++, dado.getCodigoRecurso());
            } else {
                ps.setNull(i++, Types.INTEGER);
            }
            ps.setNull(i++, Types.INTEGER);
            ps.setBoolean(i++, false);
            ps.setNull(i++, Types.BIGINT);
        }

        System.out.println("SQL:" + ps);
        // The number of affected rows is not checked; a constraint violation surfaces as
        // SQLException.
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Loads one active event (status 0) of the given condominium by id, with every column mapped.
     * montaObjeto is called with null columns, so foreign keys come back as entities holding only
     * their ids. When no row matches, the result is a new, empty EventoEntity rather than null, so
     * callers must test its id instead of testing for null.
     */
    @Override
    public EventoEntity buscarPorId(Connection conn, EventoEntity dado) throws SQLException {

        String sql = "Select evento.* from eventos as evento "
                + "where evento.id = ? and evento.status = 0 and evento.fk_condominio_id = ?"
                + " LIMIT 1";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        EventoEntity evento = new EventoEntity();

        // LIMIT 1 means the loop runs at most once; with no row the empty entity created above is
        // returned.
        while (rs.next()) {
            evento = this.montaObjeto(rs, null);
        }

        rs.close();
        ps.close();

        return evento;
    }

    /**
     * Rewrites every column of an existing event except id, fk_condominio_id and justificativa.
     * The snapshot rules and branch order are the same as in criar, so a change to one method's
     * binding should be mirrored in the other.
     */
    @Override
    public void alterar(Connection conn, EventoEntity dado) throws SQLException {

        // 31 SET placeholders followed by 2 WHERE placeholders, 33 in all. The SET order is
        // criar's column order without id, fk_condominio_id and justificativa.
        String sql = "Update eventos set "
                + "data_registro = ?, status = ?, exibido = ?, status_evento = ?, recurso_id = ?, acionamento_id = ?, "
                + "tipo_recurso = ?, fk_usuario_id = ?, fk_dispositivo_id = ?, "
                + "fk_controle_rf_id = ?, fk_chaveiro_tag_id = ?, fk_template_digital_id = ?, fk_face_id = ?, "
                + "usuario_tipo_usuario = ?, usuario_nome = ?, usuario_apartamento = ?, "
                + "usuario_bloco = ?, usuario_cpf = ?, usuario_rg = ?, usuario_fk_foto_id = ?, visitante_local_visita = ?, "
                + "visitante_autorizacao = ?, visitante_observacao = ?, veiculo_modelo = ?, "
                + "veiculo_marca = ?, veiculo_placa = ?, veiculo_cor = ?, "
                + "codigo_recurso = ?, controle_timestamp = ?, controle_bateria_baixa = ?, veiculo_fk_foto_id = ? where id = ? and "
                + "fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        // Unlike criar, binding starts at data_registro; the event id is bound last for the WHERE
        // clause.
        int i = 1;
        ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setBoolean(i++, dado.isExibido());

        if (dado.getStatusEvento() != null) {
            ps.setInt(i++, dado.getStatusEvento().ordinal());
        } else {
            ps.setInt(i++, StatusEvento.NENHUM.ordinal());
        }

        if (dado.getIdRecurso() != null) {
            ps.setLong(i++, dado.getIdRecurso());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        if (dado.getIdAcionamento() != null) {
            ps.setInt(i++, dado.getIdAcionamento());
        } else {
            ps.setNull(i++, Types.INTEGER);
        }

        ps.setString(i++, dado.getTipoRecurso().toString());

        if (dado.getUsuario() != null && dado.getUsuario().getId() != null) {
            ps.setLong(i++, dado.getUsuario().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        if (dado.getDispositivo() != null && dado.getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getDispositivo().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        if (dado.getRf() != null && dado.getRf().getId() != null) {
            ps.setLong(i++, dado.getRf().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }
        if (dado.getTag() != null && dado.getTag().getId() != null) {
            ps.setLong(i++, dado.getTag().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }
        if (dado.getTemplate() != null && dado.getTemplate().getId() != null) {
            ps.setLong(i++, dado.getTemplate().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }
        if (dado.getFace() != null && dado.getFace().getId() != null) {
            ps.setLong(i++, dado.getFace().getId());
        } else {
            ps.setNull(i++, Types.BIGINT);
        }

        // User snapshot block identical to criar: 10 parameters, with visitor fields only for
        // VISITANTE and PRESTADOR_SERVICO.
        if (dado.getUsuario() != null) {
            ps.setString(i++, dado.getUsuario().getTipoUsuario().name());
            ps.setString(i++, dado.getUsuario().getNome());
            ps.setString(i++, dado.getUsuario().getApartamento());
            ps.setString(i++, dado.getUsuario().getBloco());
            ps.setString(i++, dado.getUsuario().getCpf());
            ps.setString(i++, dado.getUsuario().getRg());

            if (dado.getUsuario().getFoto() != null) {
                ps.setLong(i++, dado.getUsuario().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }

            if (dado.getUsuario().getTipoUsuario() == Categoria.VISITANTE || dado.getUsuario().getTipoUsuario() == Categoria.PRESTADOR_SERVICO) {
                ps.setString(i++, dado.getUsuario().getLocalVisita());
                ps.setString(i++, dado.getUsuario().getAutorizacao());
                ps.setString(i++, dado.getUsuario().getObservacao());
            } else {
                ps.setNull(i++, Types.VARCHAR);
                ps.setNull(i++, Types.VARCHAR);
                ps.setNull(i++, Types.VARCHAR);
            }
        } else {
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.BIGINT);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
        }

        // Vehicle block identical to criar: 8 parameters, first match among RF, TAG, template and
        // face.
        if (dado.getRf() != null && dado.getRf().getId() != null && dado.getRf().getVeiculo() != null) {

            ps.setString(i++, dado.getRf().getVeiculo().getModelo());
            ps.setString(i++, dado.getRf().getVeiculo().getMarca());
            ps.setString(i++, dado.getRf().getVeiculo().getPlaca());
            ps.setString(i++, dado.getRf().getVeiculo().getCor());

            if (dado.getRf().getCodigo() != null) {
                ps.setInt(i++, dado.getRf().getCodigo());
                ps.setInt(i++, dado.getRf().getTimestamp());
                ps.setBoolean(i++, dado.getRf().isBateriaBaixa());
            } else {
                ps.setNull(i++, Types.INTEGER);
                ps.setNull(i++, Types.INTEGER);
                ps.setBoolean(i++, false);
                
            }
            
            if (dado.getRf().getFoto() != null) {
                ps.setLong(i++, dado.getRf().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else if (dado.getTag() != null && dado.getTag().getId() != null && dado.getTag().getVeiculo() != null) {
            ps.setString(i++, dado.getTag().getVeiculo().getModelo());
            ps.setString(i++, dado.getTag().getVeiculo().getMarca());
            ps.setString(i++, dado.getTag().getVeiculo().getPlaca());
            ps.setString(i++, dado.getTag().getVeiculo().getCor());

            if (dado.getTag().getCodigo() != null) {
                ps.setInt(i++, dado.getTag().getCodigo());
                ps.setNull(i++, Types.INTEGER);
            } else {
                ps.setNull(i++, Types.INTEGER);
                ps.setNull(i++, Types.INTEGER);
            }
            
            ps.setBoolean(i++, false);
            if (dado.getTag().getFoto() != null) {
                ps.setLong(i++, dado.getTag().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else if (dado.getTemplate() != null && dado.getTemplate().getId() != null && dado.getTemplate().getVeiculo() != null) {
            ps.setString(i++, dado.getTemplate().getVeiculo().getModelo());
            ps.setString(i++, dado.getTemplate().getVeiculo().getMarca());
            ps.setString(i++, dado.getTemplate().getVeiculo().getPlaca());
            ps.setString(i++, dado.getTemplate().getVeiculo().getCor());

            ps.setNull(i++, Types.INTEGER);
            ps.setNull(i++, Types.INTEGER);
            ps.setBoolean(i++, false);
            if (dado.getTemplate().getFoto() != null) {
                ps.setLong(i++, dado.getTemplate().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else if (dado.getFace() != null && dado.getFace().getId() != null && dado.getFace().getVeiculo() != null) {
            ps.setString(i++, dado.getFace().getVeiculo().getModelo());
            ps.setString(i++, dado.getFace().getVeiculo().getMarca());
            ps.setString(i++, dado.getFace().getVeiculo().getPlaca());
            ps.setString(i++, dado.getFace().getVeiculo().getCor());

            ps.setNull(i++, Types.INTEGER);
            ps.setNull(i++, Types.INTEGER);
            ps.setBoolean(i++, false);
            if (dado.getFace().getFoto() != null) {
                ps.setLong(i++, dado.getFace().getFoto().getId());
            } else {
                ps.setNull(i++, Types.BIGINT);
            }
        } else {
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            if (dado.getCodigoRecurso() != null) {
                ps.setInt(i++, dado.getCodigoRecurso());
            } else {
                ps.setNull(i++, Types.INTEGER);
            }
            ps.setNull(i++, Types.INTEGER);
            ps.setBoolean(i++, false);
            ps.setNull(i++, Types.BIGINT);
        }

        // The WHERE parameters are bound last to match their position after the SET list. If the
        // id and condominium pair matches nothing, zero rows change and no exception is raised.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public void apagar(Connection conn, EventoEntity dado) throws SQLException {

    }

    /**
     * Runs the text built by montaSQL and maps each row with montaObjeto, passing the same column
     * list to both. This way montaObjeto reads only the columns the SELECT produced.
     */
    @Override
    public List<EventoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
        List<EventoEntity> lista = new ArrayList<>();

        String sql = this.montaSQL(campos, criterios);

        // No parameters are bound because montaSQL writes every criterion value directly into the
        // SQL text.
        PreparedStatement ps = conn.prepareStatement(sql);
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            EventoEntity evento = this.montaObjeto(rs, campos);

            lista.add(evento);

        }

        rs.close();
        ps.close();

        return lista;

    }

    /**
     * Returns the highest event id stored for the condominium, or 0 when it has no events.
     */
    @Override
    public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {

        Long ultimoID = null;

        String sql = "SELECT MAX(ID) FROM eventos where fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        // MAX over no rows yields one row holding SQL NULL, and getLong returns 0 for NULL. An
        // empty condominium therefore yields 0 here; the null check below covers only the case of
        // no row at all.
        while (rs.next()) {
            ultimoID = rs.getLong(1);
        }

        if (ultimoID == null) {
            ultimoID = 0L;
        }

        rs.close();
        ps.close();

        return ultimoID;

    }

    /**
     * Builds a complete SELECT over eventos without placeholders. Filters are applied in a fixed
     * order taken from the code, not from the map. Example: a condominium id of 3, a limit of 50
     * and the order "data_registro DESC" give "SELECT evento.* FROM eventos as evento WHERE 1=1
     * AND evento.fk_condominio_id = 3 ORDER BY evento.data_registro DESC LIMIT 50".
     */
    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        StringBuilder sql = new StringBuilder();
        /* monta a lista de campos na busca*/

        if (campos != null && !campos.isEmpty()) {
            // id and data_registro are always selected because montaObjeto reads both
            // unconditionally. The loop then skips them so they are not listed twice.
            sql.append("SELECT evento.id, evento.data_registro");
            for (CamposEnum campo : campos) {
                if (campo != CamposEnum.CAMPO_ID && campo != CamposEnum.CAMPO_DATA_REGISTRO) {
                    // The column name comes from CamposEnum.getCampo(). Whether montaObjeto reads
                    // a requested column depends on its own checks, so some selected columns may
                    // be ignored.
                    sql.append(", evento." + campo.getCampo());
                }
            }
        } else {
            // No column list means every column, which montaObjeto maps in full.
            sql.append("SELECT evento.*");
        }

        // WHERE 1=1 lets every optional filter below start with AND, whatever filters came before
        // it.
        sql.append(" FROM eventos as evento WHERE 1=1 ");

        /**
         * monta o SQL de acordo com os critérios informados
         */
        if (criterios != null && !criterios.isEmpty()) {

            // Each criterion's value is cast to the type its key implies: Long for ids,
            // StatusSistema for statuses, String for names, apartments and order, and Integer for
            // the limit. A value of another type throws ClassCastException. A key present with a
            // null value adds no filter.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND evento.id = " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND evento.id != " + campoLong);
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
                // The status filters compare evento.status with the StatusSistema constant's
                // ordinal.
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND evento.status = " + campoInt);
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND evento.status != " + campoInt);
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                // Doubles each single quote so the value stays inside the SQL literal; for example
                // d'agua becomes d''agua. An empty name adds no filter.
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND evento.usuario_nome = '" + campoString.replace("'", "''") + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    // Wraps the value in % wildcards and uses PostgreSQL's case-insensitive ilike,
                    // so "silva" matches any name containing "Silva" in any case.
                    sql.append(" AND evento.usuario_nome ilike '%" + campoString.replace("'", "''") + "%'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio());
                // Unlike the name filter, an empty apartment string still adds a condition,
                // matching events whose apartment snapshot is empty.
                if (campoString != null) {
                    sql.append(" AND evento.usuario_apartamento = '" + campoString.replace("'", "''") + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio());
                // The user, condominium, initial-id and final-id filters are added only for values
                // above 0. CRITERIO_ID applies to any non-null value.
                if (campoLong != null && campoLong > 0L) {
                    sql.append(" AND evento.fk_usuario_id = " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
                if (campoLong != null && campoLong > 0L) {
                    sql.append(" AND evento.fk_condominio_id = " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_INICIAL.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_INICIAL.getCriterio());
                if (campoLong != null && campoLong > 0L) {
                    // Initial and final ids are inclusive: bounds 10 and 20 select ids 10 through
                    // 20.
                    sql.append(" AND evento.id >= " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_FINAL.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_FINAL.getCriterio());
                if (campoLong != null && campoLong > 0L) {
                    sql.append(" AND evento.id <= " + campoLong);
                }
            }

            // ORDER BY and LIMIT must come after every WHERE condition, so these two blocks have
            // to stay last. The order text is appended after "evento." without change.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" ORDER BY evento." + campoString);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
                Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
                if (campoInt != null && campoInt > 0) {
                    sql.append(" LIMIT " + campoInt);
                }
            }

        } else {
            // With no criteria at all, only events with status 0 are returned, newest registration
            // first, with no limit.
            sql.append(" AND evento.status = 0 ORDER BY evento.data_registro DESC");
        }

        return sql.toString();
    }

    /**
     * Turns the current row into an EventoEntity. With no column list it maps every column; with a
     * list it reads only id, data_registro and the few columns tied to CAMPO_STATUS,
     * CAMPO_USUARIO_ID, CAMPO_DISPOSITIVO_ID and CAMPO_CONDOMINIO_ID. Related entities carry only
     * ids and snapshot values; no extra queries are made.
     */
    @Override
    public EventoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        EventoEntity evento = new EventoEntity();

        // campo is true for a full mapping, when the column list is null or empty.
        boolean campo = campos == null || campos.isEmpty();

        // id and data_registro are read in both modes; montaSQL always selects them.
        evento.setId(rs.getLong("id"));
        
        // status is read only when it was selected. getStatus(int) on the entity converts the
        // stored number back into a status.
        if (campo || campos.contains(CamposEnum.CAMPO_STATUS)) {
            evento.setStatus(evento.getStatus(rs.getInt("status")));
        }
        evento.setDataRegistro(rs.getTimestamp("data_registro"));
        if (campo) {
            evento.setExibido(rs.getBoolean("exibido"));
            // Rebuilds the event status from its ordinal, the inverse of criar. A stored number at
            // or beyond the number of constants throws ArrayIndexOutOfBoundsException.
            evento.setStatusEvento(StatusEvento.values()[rs.getInt("status_evento")]);
            evento.setIdRecurso(rs.getLong("recurso_id"));
            evento.setIdAcionamento(rs.getInt("acionamento_id"));
            // valueOf needs the stored text to be an exact constant name. Other text throws
            // IllegalArgumentException, and NULL throws NullPointerException.
            evento.setTipoRecurso(TipoRecurso.valueOf(rs.getString("tipo_recurso")));
            // getLong and getInt return 0 for SQL NULL, so a missing recurso_id, acionamento_id or
            // codigo_recurso maps to 0, not null.
            evento.setCodigoRecurso(rs.getInt("codigo_recurso"));
        }

        UsuarioEntity usuario = null;
        // A user object is created only for a positive fk_usuario_id. With a partial column list
        // it carries only that id.
        if ((campo || campos.contains(CamposEnum.CAMPO_USUARIO_ID)) && rs.getLong("fk_usuario_id") > 0L) {
            usuario = new UsuarioEntity();
            usuario.setId(rs.getLong("fk_usuario_id"));
        }
        if (campo && usuario != null) {
            usuario.setApartamento(rs.getString("usuario_apartamento"));
            usuario.setBloco(rs.getString("usuario_bloco"));
            usuario.setCpf(rs.getString("usuario_cpf"));
            usuario.setNome(rs.getString("usuario_nome"));
            usuario.setRg(rs.getString("usuario_rg"));
            
            /*Enum do Tipo usuario*/
            String tipoUsuario = rs.getString("usuario_tipo_usuario");
            // A null, empty or blank stored category maps to NAO_USADO instead of failing in
            // valueOf.
            if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                usuario.setTipoUsuario(Categoria.NAO_USADO);
            } else {
                usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
            }
            /*Fim do enum*/

            if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                // Visitor fields are read only for PRESTADOR_SERVICO and VISITANTE.
                usuario.setLocalVisita(rs.getString("visitante_local_visita"));
                usuario.setAutorizacao(rs.getString("visitante_autorizacao"));
                usuario.setObservacao(rs.getString("visitante_observacao"));
            } else {
                // Other categories get empty strings rather than null, so callers can use these
                // fields without null checks.
                usuario.setLocalVisita("");
                usuario.setAutorizacao("");
                usuario.setObservacao("");
            }

            FotoEntity foto = null;
            // The user photo is an id-only FotoEntity; bytes are not loaded here. A stored 0 or
            // NULL leaves the photo null.
            if (rs.getLong("usuario_fk_foto_id") > 0L) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("usuario_fk_foto_id"));
            }
            usuario.setFoto(foto);
        }
        evento.setUsuario(usuario);

        DispositivoEntity dispositivo = null;
        if ((campo || campos.contains(CamposEnum.CAMPO_DISPOSITIVO_ID)) && rs.getLong("fk_dispositivo_id") > 0L) {
            dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("fk_dispositivo_id"));
        }
        evento.setDispositivo(dispositivo);

        // A single VeiculoEntity is built from the snapshot and handed to every resource created
        // below. The RF, TAG, template and face of one event therefore share the same vehicle
        // object, and changing it through one changes it for all.
        VeiculoEntity veiculo = new VeiculoEntity();
        if (campo) {
            veiculo.setModelo(rs.getString("veiculo_modelo"));
            veiculo.setMarca(rs.getString("veiculo_marca"));
            veiculo.setPlaca(rs.getString("veiculo_placa"));
            veiculo.setCor(rs.getString("veiculo_cor"));
        }
        
        // The vehicle photo, when present, is likewise one object shared by every resource below.
        FotoEntity foto = null;
        if (campo && rs.getLong("veiculo_fk_foto_id") > 0L) {
            foto = new FotoEntity();
            foto.setId(rs.getLong("veiculo_fk_foto_id"));
        }
       
        // Each resource is created only in full mapping and only for a positive foreign key. With
        // a partial column list rf, tag, template and face stay null.
        ControleRFEntity controle = null;
        if (campo && rs.getLong("fk_controle_rf_id") > 0L) {
            controle = new ControleRFEntity();
            controle.setId(rs.getLong("fk_controle_rf_id"));
            // The RF and the TAG both take their code from the event's codigo_recurso column.
            controle.setCodigo(rs.getInt("codigo_recurso"));
            controle.setTimestamp(rs.getInt("controle_timestamp"));
            controle.setBateriaBaixa(rs.getBoolean("controle_bateria_baixa"));
            
            controle.setVeiculo(veiculo);
            controle.setFoto(foto);
            
        }

        evento.setRf(controle);
        
        

        ChaveiroTAGEntity chaveiro = null;
        if (campo && rs.getLong("fk_chaveiro_tag_id") > 0L) {
            chaveiro = new ChaveiroTAGEntity();
            chaveiro.setId(rs.getLong("fk_chaveiro_tag_id"));
            chaveiro.setCodigo(rs.getInt("codigo_recurso"));
            
            chaveiro.setVeiculo(veiculo);
            chaveiro.setFoto(foto);
            
        }

        evento.setTag(chaveiro);

        TemplateEntity template = null;
        if (campo && rs.getLong("fk_template_digital_id") > 0L) {
            template = new TemplateEntity();
            template.setId(rs.getLong("fk_template_digital_id"));
            
            template.setVeiculo(veiculo);
            template.setFoto(foto);
            
        }

        evento.setTemplate(template);

        FaceEntity face = null;
        if (campo && rs.getLong("fk_face_id") > 0L) {
            face = new FaceEntity();
            face.setId(rs.getLong("fk_face_id"));
            
            face.setVeiculo(veiculo);
            face.setFoto(foto);
            
        }

        evento.setFace(face);

        // The condominium is created only when its id is positive and its column was selected, so
        // a partial mapping without CAMPO_CONDOMINIO_ID leaves it null.
        CondominioEntity condominio = null;
        if ((campo || campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID)) && rs.getLong("fk_condominio_id") > 0L) {
            condominio = new CondominioEntity();
            condominio.setId(rs.getLong("fk_condominio_id"));
        }
        evento.setCondominio(condominio);

        return evento;
    }

    /**
     * Loads one event by id and condominium, whatever its status, and fills its related objects,
     * issuing extra queries to complete them. Snapshot data stored on the event is preferred. When
     * the snapshot is empty, the current user, device, resource and photo rows are read instead.
     * Photo bytes are loaded here, unlike in montaObjeto. With no matching row an empty
     * EventoEntity is returned.
     */
    public EventoEntity buscarPorIdCompleto(Connection con, EventoEntity dado) throws SQLException {

        // Unlike buscarPorId there is no status filter, so events with any status are found.
        String sql = "Select * FROM eventos where id = ? and fk_condominio_id = ? LIMIT 1";

        PreparedStatement ps = con.prepareStatement(sql);

        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        /*Eventos*/
        EventoEntity evento = new EventoEntity();

        // The loop runs at most once because of LIMIT 1. Each nested statement is opened and
        // closed inside it, while the outer ResultSet stays open.
        while (rs.next()) {

            evento.setId(rs.getLong("id"));
            evento.setDataRegistro(rs.getTimestamp("data_registro"));
            evento.setStatus(evento.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
            evento.setExibido(rs.getBoolean("exibido"));
            evento.setStatusEvento(StatusEvento.values()[rs.getInt("status_evento")]);
            evento.setIdRecurso(rs.getLong("recurso_id"));
            evento.setIdAcionamento(rs.getInt("acionamento_id"));
            evento.setTipoRecurso(TipoRecurso.valueOf(rs.getString("tipo_recurso")));
            evento.setCodigoRecurso(rs.getInt("codigo_recurso"));

            /*Buscando usuario*/
            UsuarioEntity usuario = null;
            // No user id leaves the event's user null; the vehicle and resources are still
            // processed below.
            if (rs.getLong("fk_usuario_id") > 0L) {
                Long id = rs.getLong("fk_usuario_id");
                String nome = rs.getString("usuario_nome");

                // A non-empty user name in the snapshot means the event stored the user's data
                // when it was written. In that case the user comes from the event columns;
                // otherwise from the usuarios table.
                if (nome != null && nome != "" && !nome.isEmpty() && nome.length() > 0 ) {

                    /*Preenchendo o usuario do proprio evento*/
                    usuario = new UsuarioEntity();
                    usuario.setId(id);
                    usuario.setApartamento(rs.getString("usuario_apartamento"));
                    usuario.setBloco(rs.getString("usuario_bloco"));
                    usuario.setCpf(rs.getString("usuario_cpf"));
                    usuario.setNome(rs.getString("usuario_nome"));
                    usuario.setRg(rs.getString("usuario_rg"));

                    /*Enum do Tipo usuario*/
                    String tipoUsuario = rs.getString("usuario_tipo_usuario");
                    if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                        usuario.setTipoUsuario(Categoria.NAO_USADO);
                    } else {
                        usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
                    }
                    /*Fim do enum*/

                    if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                        usuario.setLocalVisita(rs.getString("visitante_local_visita"));
                        usuario.setAutorizacao(rs.getString("visitante_autorizacao"));
                        usuario.setObservacao(rs.getString("visitante_observacao"));
                    } else {
                        usuario.setLocalVisita("");
                        usuario.setAutorizacao("");
                        usuario.setObservacao("");
                    }

                    PreparedStatement psFoto = null;
                    // With a positive snapshot photo id, that photo is read directly. Example:
                    // usuario_fk_foto_id 0 or NULL reads as 0 and takes the else branch, which
                    // looks up the user's current fk_foto_id instead.
                    if (rs.getLong("usuario_fk_foto_id") > 0L) {
                        Long idFoto = rs.getLong("usuario_fk_foto_id");

                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where id = ? and fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, idFoto);
                        psFoto.setLong(i++, dado.getCondominio().getId());

                    } else {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where foto.id "
                                + "in (Select fk_foto_id from usuarios where id = ?  and fk_condominio_id = ? and fk_foto_id > 0 LIMIT 1) and foto.fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, id);
                        psFoto.setLong(i++, dado.getCondominio().getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());

                    }
                    System.out.println("SQL:" + psFoto);

                    ResultSet rsFoto = psFoto.executeQuery();
                    FotoEntity foto = null;
                    // The photo stays null when the fotos query returns no row or a row whose id
                    // is not positive.
                    while (rsFoto.next()) {
                        if (rsFoto.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do usuario*/
                            foto = new FotoEntity();
                            foto.setId(rsFoto.getLong("foto_id"));
                            foto.setFoto(rsFoto.getBytes("foto_foto"));
                        }
                    }
                    usuario.setFoto(foto);

                    rsFoto.close();
                    psFoto.close();

                } else {

                    // No snapshot name: the current user row is read, and a left join brings its
                    // photo if one exists in the same condominium. The parameters go condominium,
                    // user id, condominium, matching the join condition and then the WHERE clause.
                    sql = "Select usuarios.id, usuarios.nome, usuarios.apartamento, usuarios.bloco, usuarios.cpf, usuarios.rg, usuarios.tipo_usuario, usuarios.local_visita, usuarios.autorizacao, usuarios.observacao, foto.id as foto_id, "
                            + "foto.foto as foto_foto FROM usuarios left join fotos as foto on usuarios.fk_foto_id = foto.id and usuarios.fk_condominio_id = foto.fk_condominio_id "
                            + "and usuarios.fk_condominio_id = ? where usuarios.id = ? and usuarios.fk_condominio_id = ? LIMIT 1";

                    PreparedStatement psUsuario = con.prepareStatement(sql);

                    i = 1;

                    psUsuario.setLong(i++, dado.getCondominio().getId());
                    psUsuario.setLong(i++, id);
                    psUsuario.setLong(i++, dado.getCondominio().getId());

                    System.out.println("SQL:" + psUsuario);

                    ResultSet rsUsuario = psUsuario.executeQuery();

                    // The user is created before the loop. If the usuarios row is missing, the
                    // event gets an empty UsuarioEntity rather than null.
                    usuario = new UsuarioEntity();

                    while (rsUsuario.next()) {

                        usuario.setId(rsUsuario.getLong("id"));
                        usuario.setNome(rsUsuario.getString("nome"));
                        usuario.setApartamento(rsUsuario.getString("apartamento"));
                        usuario.setBloco(rsUsuario.getString("bloco"));
                        usuario.setCpf(rsUsuario.getString("cpf"));
                        usuario.setRg(rsUsuario.getString("rg"));

                        /*Enum do Tipo usuario*/
                        String tipoUsuario = rsUsuario.getString("tipo_usuario");
                        if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                            usuario.setTipoUsuario(Categoria.NAO_USADO);
                        } else {
                            usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
                        }

                        /*Fim do enum*/
                        if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                            usuario.setLocalVisita(rsUsuario.getString("local_visita"));
                            usuario.setAutorizacao(rsUsuario.getString("autorizacao"));
                            usuario.setObservacao(rsUsuario.getString("observacao"));
                        } else {
                            usuario.setLocalVisita("");
                            usuario.setAutorizacao("");
                            usuario.setObservacao("");
                        }

                        FotoEntity foto = null;
                        if (rsUsuario.getLong("foto_id") > 0L) {
                            foto = new FotoEntity();
                            foto.setId(rsUsuario.getLong("foto_id"));
                            foto.setFoto(rsUsuario.getBytes("foto_foto"));
                        }

                        usuario.setFoto(foto);
                    }

                    rsUsuario.close();
                    psUsuario.close();
                }
            }
            evento.setUsuario(usuario);

            /*Buscando dispositivos*/
            DispositivoEntity dispositivo = null;
            // The device is loaded from dispositivos together with the names of its eight outputs.
            // As with the user, a missing row leaves an empty DispositivoEntity rather than null.
            if (rs.getLong("fk_dispositivo_id") > 0L) {

                Long id = rs.getLong("fk_dispositivo_id");

                sql = "Select id, nome, nome_saida_um, nome_saida_dois, nome_saida_tres, nome_saida_quatro, nome_saida_cinco, nome_saida_seis, nome_saida_sete, nome_saida_oito FROM dispositivos where id = ? and fk_condominio_id = ? LIMIT 1";

                PreparedStatement psDispositivo = con.prepareStatement(sql);

                i = 1;

                psDispositivo.setLong(i++, id);
                psDispositivo.setLong(i++, dado.getCondominio().getId());

                System.out.println("SQL:" + psDispositivo);

                ResultSet rsDispositivo = psDispositivo.executeQuery();

                /*Preenchendo o dispositivo*/
                dispositivo = new DispositivoEntity();

                while (rsDispositivo.next()) {
                    dispositivo.setId(rsDispositivo.getLong("id"));
                    dispositivo.setNome(rsDispositivo.getString("nome"));

                    /*Preenchendo os nomes das saidas caso sejam preenchidos*/
                    dispositivo.setNomeSaidaUm(rsDispositivo.getString("nome_saida_um"));
                    dispositivo.setNomeSaidaDois(rsDispositivo.getString("nome_saida_dois"));
                    dispositivo.setNomeSaidaTres(rsDispositivo.getString("nome_saida_tres"));
                    dispositivo.setNomeSaidaQuatro(rsDispositivo.getString("nome_saida_quatro"));
                    dispositivo.setNomeSaidaCinco(rsDispositivo.getString("nome_saida_cinco"));
                    dispositivo.setNomeSaidaSeis(rsDispositivo.getString("nome_saida_seis"));
                    dispositivo.setNomeSaidaSete(rsDispositivo.getString("nome_saida_sete"));
                    dispositivo.setNomeSaidaOito(rsDispositivo.getString("nome_saida_oito"));

                }

                rsDispositivo.close();
                psDispositivo.close();

            }
            evento.setDispositivo(dispositivo);

            // One vehicle object is built from the snapshot and shared by every resource below.
            // The non-snapshot branches overwrite its fields, so a later branch changes the
            // vehicle an earlier resource already holds.
            VeiculoEntity veiculo = new VeiculoEntity();
            veiculo.setModelo(rs.getString("veiculo_modelo"));
            veiculo.setMarca(rs.getString("veiculo_marca"));
            veiculo.setPlaca(rs.getString("veiculo_placa"));
            veiculo.setCor(rs.getString("veiculo_cor"));
            
            // Only the id of the snapshot vehicle photo is known at this point; its bytes are read
            // in a resource branch.
            FotoEntity foto = null;
            if (rs.getLong("veiculo_fk_foto_id") > 0L ) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("veiculo_fk_foto_id"));
            }
            
            boolean isVeiculoPreenchido = false;
            // The vehicle counts as filled when any of model, brand, color or plate is non-empty.
            // Example: only placa "ABC1234" gives true; all four null or empty gives false.
            if ((veiculo.getModelo() != null && !veiculo.getModelo().isEmpty() && veiculo.getModelo() != "" && veiculo.getModelo().length() > 0) ||
                (veiculo.getMarca() != null && !veiculo.getMarca().isEmpty() && veiculo.getMarca() != "" && veiculo.getMarca().length() > 0) ||
                (veiculo.getCor() != null && !veiculo.getCor().isEmpty() && veiculo.getCor() != "" && veiculo.getCor().length() > 0) ||
                 (veiculo.getPlaca() != null && !veiculo.getPlaca().isEmpty() && veiculo.getPlaca() != "" && veiculo.getPlaca().length() > 0)) {
                
                isVeiculoPreenchido = true;
            }
            
            /*Buscando controles RF*/
            ControleRFEntity controle = null;
            // The RF starts with the code, timestamp and battery flag stored on the event. The
            // branches below may replace them.
            if (rs.getLong("fk_controle_rf_id") > 0L) {
                Long id = rs.getLong("fk_controle_rf_id");
                
                PreparedStatement psFoto = null;
                
                /*Preenchendo o controle*/
                controle = new ControleRFEntity();
                controle.setId(id);
                controle.setCodigo(rs.getInt("codigo_recurso"));
                controle.setTimestamp(rs.getInt("controle_timestamp"));
                controle.setBateriaBaixa(rs.getBoolean("controle_bateria_baixa"));
                
                /*Verificar se vamos atualizar a foto e o veiculo*/
                if (isVeiculoPreenchido) {
                    // Filled snapshot: the snapshot vehicle is kept and only the photo bytes are
                    // read. The photo comes from the snapshot photo id if there is one, otherwise
                    // from the RF's current fk_foto_id.
                    if (foto != null) {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where id = ? and fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, foto.getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    } else {
                       
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where foto.id "
                                + "in (Select fk_foto_id from controles_rf where id = ?  and fk_condominio_id = ? and fk_foto_id > 0 LIMIT 1) and foto.fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, id);
                        psFoto.setLong(i++, dado.getCondominio().getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    }
                    System.out.println("SQL:" + psFoto);

                    ResultSet rsFoto = psFoto.executeQuery();
                    // foto is reset before reading, so if no photo row comes back the RF gets no
                    // photo rather than the id-only snapshot object.
                    foto = null;
                    while (rsFoto.next()) {
                        if (rsFoto.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsFoto.getLong("foto_id"));
                            foto.setFoto(rsFoto.getBytes("foto_foto"));
                        }
                    }
                    rsFoto.close();
                    psFoto.close();
                    
                } else {
                    // Empty snapshot: the vehicle and photo come from the current controles_rf
                    // row. A non-zero stored code keeps the event's code, timestamp and battery
                    // flag. A code of 0, which is also what a NULL column reads as, takes these
                    // three from the RF row too.
                    if (evento.getCodigoRecurso() != null && evento.getCodigoRecurso() != 0) {
                        
                        // The condominium id is bound first for the join, then the RF id and the
                        // condominium for the WHERE clause.
                        sql = "Select controles_rf.id, controles_rf.veiculo_modelo, controles_rf.veiculo_placa, controles_rf.veiculo_cor, "
                                + "controles_rf.veiculo_marca, foto.id as foto_id, foto.foto as foto_foto FROM controles_rf left join fotos as foto on "
                                + "controles_rf.fk_foto_id = foto.id and controles_rf.fk_condominio_id = foto.fk_condominio_id "
                                + "and controles_rf.fk_condominio_id = ? where controles_rf.id = ? and controles_rf.fk_condominio_id = ?  LIMIT 1";
                        
                        PreparedStatement psRecurso = con.prepareStatement(sql);
                
                        i = 1;

                        psRecurso.setLong(i++, dado.getCondominio().getId());
                        psRecurso.setLong(i++, id);
                        psRecurso.setLong(i++, dado.getCondominio().getId());
                        
                        System.out.println("SQL:" + psRecurso);
                        
                        ResultSet rsRecurso = psRecurso.executeQuery();
                        
                        while (rsRecurso.next()) {
                            veiculo.setPlaca(rsRecurso.getString("veiculo_placa"));
                            veiculo.setModelo(rsRecurso.getString("veiculo_modelo"));
                            veiculo.setMarca(rsRecurso.getString("veiculo_marca"));
                            veiculo.setCor(rsRecurso.getString("veiculo_cor"));
                            // foto is reset per row, so an RF with no photo ends with null rather
                            // than a photo from an earlier step.
                            foto = null;
                            if (rsRecurso.getLong("foto_id") > 0L) {
                                /*Preenchendo a foto do Recurso*/
                                foto = new FotoEntity();
                                foto.setId(rsRecurso.getLong("foto_id"));
                                foto.setFoto(rsRecurso.getBytes("foto_foto"));
                            }
                        }

                        
                        rsRecurso.close();
                        psRecurso.close();
                    } else {
                        sql = "Select controles_rf.id, controles_rf.veiculo_modelo, controles_rf.veiculo_placa, controles_rf.veiculo_cor, "
                                + "controles_rf.veiculo_marca, controles_rf.timestamp_controle, controles_rf.bateria_baixa, controles_rf.codigo, foto.id as foto_id, "
                                + "foto.foto as foto_foto FROM controles_rf left join fotos as foto on controles_rf.fk_foto_id = foto.id and controles_rf.fk_condominio_id = foto.fk_condominio_id "
                                + "and controles_rf.fk_condominio_id = ? where controles_rf.id = ? and controles_rf.fk_condominio_id = ?  LIMIT 1";
                        
                        PreparedStatement psRecurso = con.prepareStatement(sql);
                
                        i = 1;

                        psRecurso.setLong(i++, dado.getCondominio().getId());
                        psRecurso.setLong(i++, id);
                        psRecurso.setLong(i++, dado.getCondominio().getId());
                        
                        System.out.println("SQL:" + psRecurso);
                        
                        ResultSet rsRecurso = psRecurso.executeQuery();
                        
                        while (rsRecurso.next()) {
                            // In this branch the RF's stored id, code, timestamp and battery flag
                            // replace what was read from the event.
                            controle.setId(rsRecurso.getLong("id"));
                            controle.setCodigo(rsRecurso.getInt("codigo"));
                            controle.setTimestamp(rsRecurso.getInt("timestamp_controle"));
                            controle.setBateriaBaixa(rsRecurso.getBoolean("bateria_baixa"));
                            veiculo.setPlaca(rsRecurso.getString("veiculo_placa"));
                            veiculo.setModelo(rsRecurso.getString("veiculo_modelo"));
                            veiculo.setMarca(rsRecurso.getString("veiculo_marca"));
                            veiculo.setCor(rsRecurso.getString("veiculo_cor"));
                            foto = null;
                            if (rsRecurso.getLong("foto_id") > 0L) {
                                /*Preenchendo a foto do Recurso*/
                                foto = new FotoEntity();
                                foto.setId(rsRecurso.getLong("foto_id"));
                                foto.setFoto(rsRecurso.getBytes("foto_foto"));
                            }
                        }
                        
                        rsRecurso.close();
                        psRecurso.close();
                    }
                    
                }
                
                /*Preenche o recurso com os dados recuperados*/
                controle.setVeiculo(veiculo);
                // The RF receives the shared vehicle object and whichever photo the chosen branch
                // left in foto.
                controle.setFoto(foto);
                
            }
            evento.setRf(controle);
            
            
            /*Buscando os chaveiros TAG*/
            ChaveiroTAGEntity chaveiro = null;
            // TAG: the code comes from the event first. The foto variable carries over from the
            // snapshot or the RF branch, so with a filled vehicle this re-reads that same photo
            // id.
            if (rs.getLong("fk_chaveiro_tag_id") > 0L) {
                Long id = rs.getLong("fk_chaveiro_tag_id");
                
                PreparedStatement psFoto = null;
                
                chaveiro = new ChaveiroTAGEntity();
                chaveiro.setId(id);
                chaveiro.setCodigo(rs.getInt("codigo_recurso"));
                
                /*Foto do chaveiro*/
                if (isVeiculoPreenchido) {
                    if (foto != null) {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where id = ? and fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, foto.getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    } else {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where foto.id "
                                + "in (Select fk_foto_id from chaveiros_tag where id = ?  and fk_condominio_id = ? and fk_foto_id > 0 LIMIT 1) and foto.fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, id);
                        psFoto.setLong(i++, dado.getCondominio().getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    }
                    System.out.println("SQL:" + psFoto);

                    ResultSet rsFoto = psFoto.executeQuery();

                    while (rsFoto.next()) {
                        if (rsFoto.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsFoto.getLong("foto_id"));
                            foto.setFoto(rsFoto.getBytes("foto_foto"));
                        }
                    }

                    rsFoto.close();
                    psFoto.close();
                    
                } else {
                                       
                    // Empty snapshot: vehicle, code and photo come from the current chaveiros_tag
                    // row. These values are written into the shared vehicle object, which any RF
                    // above also holds.
                    sql = "Select chaveiros_tag.id, chaveiros_tag.veiculo_modelo, chaveiros_tag.veiculo_placa, chaveiros_tag.veiculo_cor, chaveiros_tag.veiculo_marca, "
                            + "chaveiros_tag.codigo, foto.id as foto_id, foto.foto as foto_foto FROM chaveiros_tag left join fotos as foto on chaveiros_tag.fk_foto_id = foto.id "
                            + "and chaveiros_tag.fk_condominio_id = foto.fk_condominio_id and chaveiros_tag.fk_condominio_id = ? where chaveiros_tag.id = ? "
                            + "and chaveiros_tag.fk_condominio_id = ? LIMIT 1";

                    PreparedStatement psRecurso = con.prepareStatement(sql);

                    i = 1;

                    psRecurso.setLong(i++, dado.getCondominio().getId());
                    psRecurso.setLong(i++, id);
                    psRecurso.setLong(i++, dado.getCondominio().getId());

                    System.out.println("SQL:" + psRecurso);

                    ResultSet rsRecurso = psRecurso.executeQuery();

                    while (rsRecurso.next()) {
                        chaveiro.setId(rsRecurso.getLong("id"));
                        chaveiro.setCodigo(rsRecurso.getInt("codigo"));
                        veiculo.setPlaca(rsRecurso.getString("veiculo_placa"));
                        veiculo.setModelo(rsRecurso.getString("veiculo_modelo"));
                        veiculo.setMarca(rsRecurso.getString("veiculo_marca"));
                        veiculo.setCor(rsRecurso.getString("veiculo_cor"));

                        foto = null;
                        if (rsRecurso.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsRecurso.getLong("foto_id"));
                            foto.setFoto(rsRecurso.getBytes("foto_foto"));
                        }
                    }
                   

                    rsRecurso.close();
                    psRecurso.close();
                }

                /*Setando os dados do recurso no objeto */
                chaveiro.setVeiculo(veiculo);
                chaveiro.setFoto(foto);
                
            }

            evento.setTag(chaveiro);
            
            /*Buscando os Templates*/
            TemplateEntity template = null;
            // Template: it has no code, so only the vehicle and photo are resolved. The filled and
            // empty paths follow the TAG branch, using templates_digital.
            if (rs.getLong("fk_template_digital_id") > 0L) {
                Long id = rs.getLong("fk_template_digital_id");
                
                template = new TemplateEntity();
                template.setId(id);
                 /*Foto do template*/
                PreparedStatement psFoto = null;
                if (isVeiculoPreenchido) {
                    if (foto != null) {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where id = ? and fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, foto.getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    } else {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where foto.id "
                                + "in (Select fk_foto_id from templates_digital where id = ?  and fk_condominio_id = ? and fk_foto_id > 0 LIMIT 1) and foto.fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, id);
                        psFoto.setLong(i++, dado.getCondominio().getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    }
                    System.out.println("SQL:" + psFoto);

                    ResultSet rsFoto = psFoto.executeQuery();

                    while (rsFoto.next()) {
                        if (rsFoto.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsFoto.getLong("foto_id"));
                            foto.setFoto(rsFoto.getBytes("foto_foto"));
                        }
                    }

                    rsFoto.close();
                    psFoto.close();
                    
                } else {
                               
                    sql = "Select templates_digital.id, templates_digital.veiculo_modelo, templates_digital.veiculo_placa, templates_digital.veiculo_cor, templates_digital.veiculo_marca, "
                            + "foto.id as foto_id, foto.foto as foto_foto FROM templates_digital left join fotos as foto on templates_digital.fk_foto_id = foto.id "
                            + "and templates_digital.fk_condominio_id = foto.fk_condominio_id and templates_digital.fk_condominio_id = ? where templates_digital.id = ? "
                            + "and templates_digital.fk_condominio_id = ? LIMIT 1";

                    PreparedStatement psRecurso = con.prepareStatement(sql);

                    i = 1;

                    psRecurso.setLong(i++, dado.getCondominio().getId());
                    psRecurso.setLong(i++, id);
                    psRecurso.setLong(i++, dado.getCondominio().getId());

                    System.out.println("SQL:" + psRecurso);

                    ResultSet rsRecurso = psRecurso.executeQuery();

                    while (rsRecurso.next()) {
                        template.setId(rsRecurso.getLong("id"));
                        
                        veiculo.setPlaca(rsRecurso.getString("veiculo_placa"));
                        veiculo.setModelo(rsRecurso.getString("veiculo_modelo"));
                        veiculo.setMarca(rsRecurso.getString("veiculo_marca"));
                        veiculo.setCor(rsRecurso.getString("veiculo_cor"));

                        foto = null;
                        if (rsRecurso.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsRecurso.getLong("foto_id"));
                            foto.setFoto(rsRecurso.getBytes("foto_foto"));
                        }
                    }

                    rsRecurso.close();
                    psRecurso.close();
                }
                /*Setando os dados no objeto*/
                template.setVeiculo(veiculo);
                template.setFoto(foto);
                
            }

            evento.setTemplate(template);
            
             /*Buscando os Faces*/
            FaceEntity face = null;
            // Face: same pattern as the template branch, using the faces table for the current
            // vehicle and photo.
            if (rs.getLong("fk_face_id") > 0L) {
                Long id = rs.getLong("fk_face_id");
                
                PreparedStatement psFoto = null;
                
                face = new FaceEntity();
                face.setId(id);
                
                 /*Foto da face*/
                if (isVeiculoPreenchido) {
                    if (foto != null) {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where id = ? and fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, foto.getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    } else {
                        sql = "Select foto.id as foto_id, foto.foto as foto_foto FROM fotos as foto where foto.id "
                                + "in (Select fk_foto_id from faces where id = ?  and fk_condominio_id = ? and fk_foto_id > 0 LIMIT 1) and foto.fk_condominio_id = ? LIMIT 1";

                        psFoto = con.prepareStatement(sql);

                        i = 1;

                        psFoto.setLong(i++, id);
                        psFoto.setLong(i++, dado.getCondominio().getId());
                        psFoto.setLong(i++, dado.getCondominio().getId());
                    }
                    System.out.println("SQL:" + psFoto);

                    ResultSet rsFoto = psFoto.executeQuery();

                    while (rsFoto.next()) {
                        if (rsFoto.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsFoto.getLong("foto_id"));
                            foto.setFoto(rsFoto.getBytes("foto_foto"));
                        }
                    }

                    rsFoto.close();
                    psFoto.close();
                    
                } else {
                               
                    sql = "Select faces.id, faces.veiculo_modelo, faces.veiculo_placa, faces.veiculo_cor, faces.veiculo_marca, "
                            + "foto.id as foto_id, foto.foto as foto_foto FROM faces left join fotos as foto on faces.fk_foto_id = foto.id "
                            + "and faces.fk_condominio_id = foto.fk_condominio_id and faces.fk_condominio_id = ? where faces.id = ? "
                            + "and faces.fk_condominio_id = ? LIMIT 1";

                    PreparedStatement psRecurso = con.prepareStatement(sql);

                    i = 1;

                    psRecurso.setLong(i++, dado.getCondominio().getId());
                    psRecurso.setLong(i++, id);
                    psRecurso.setLong(i++, dado.getCondominio().getId());

                    System.out.println("SQL:" + psRecurso);

                    ResultSet rsRecurso = psRecurso.executeQuery();

                    
                    while (rsRecurso.next()) {
                        face.setId(rsRecurso.getLong("id"));
                        veiculo.setPlaca(rsRecurso.getString("veiculo_placa"));
                        veiculo.setModelo(rsRecurso.getString("veiculo_modelo"));
                        veiculo.setMarca(rsRecurso.getString("veiculo_marca"));
                        veiculo.setCor(rsRecurso.getString("veiculo_cor"));

                        foto = null;
                        if (rsRecurso.getLong("foto_id") > 0L) {
                            /*Preenchendo a foto do Recurso*/
                            foto = new FotoEntity();
                            foto.setId(rsRecurso.getLong("foto_id"));
                            foto.setFoto(rsRecurso.getBytes("foto_foto"));
                        }
                    }

                    rsRecurso.close();
                    psRecurso.close();
                }
                /*Dados no objeto*/
                face.setVeiculo(veiculo);
                face.setFoto(foto);
                
            }

            evento.setFace(face);
            
        }

        // The outer result set and statement are closed only after all nested lookups have
        // finished. The entity built in the loop, or the empty one, is returned.
        rs.close();
        ps.close();

        return evento;

    }

    /**
     * Returns up to quantidade recent access events of one condominium, newest first, in a single
     * query with no extra lookups. Each snapshot value stored on the event is preferred; the
     * current user, device and resource rows supply the missing ones. Photos carry ids only, and
     * buscarFotosEventoPrincipal can load their bytes for one event.
     */
    public List<EventoEntity> buscarEventosAcesso(Connection con, CondominioEntity dado, int quantidade) throws SQLException {
        // Each "case when x <> '' then x end" turns both an empty string and NULL into NULL, so
        // coalesce moves on to the registry value. Example: usuario_apartamento '' with
        // u.apartamento '101' gives '101'; usuario_apartamento '12' gives '12'. Vehicle data falls
        // back through RF, TAG, template, then face. Joined rows whose status is not 0 are not
        // joined, so they supply nothing. Only access resource types, or INDEFINIDO with an access
        // status, are returned.
        String sql = "Select e.id, e.data_registro, e.status, e.exibido, e.status_evento, e.recurso_id, e.acionamento_id,"
                + " e.tipo_recurso, e.fk_usuario_id, e.fk_dispositivo_id, e.fk_controle_rf_id, e.fk_chaveiro_tag_id,"
                + " e.fk_template_digital_id,e.fk_condominio_id, e.fk_face_id , d.id as e_dispositivo_id, d.nome, d.nome_saida_um, d.nome_saida_dois, d.nome_saida_tres,"
                + " d.nome_saida_quatro, d.nome_saida_cinco, d.nome_saida_seis, d.nome_saida_sete, d.nome_saida_oito,coalesce((case when (e.usuario_nome <> '' ) then e.usuario_nome end), u.nome) as e_usuario_nome"
                + " ,coalesce((case when (e.usuario_apartamento <> '' ) then e.usuario_apartamento end), u.apartamento) as e_usuario_apartamento"
                + " ,coalesce((case when (e.usuario_bloco <> '' ) then e.usuario_bloco end), u.bloco) as e_usuario_bloco"
                + " ,coalesce((case when (e.usuario_cpf <> '' ) then e.usuario_cpf end), u.cpf) as e_usuario_cpf"
                + " ,coalesce((case when (e.usuario_rg <> '' ) then e.usuario_rg end), u.rg) as e_usuario_rg"
                + " ,coalesce((case when (e.usuario_tipo_usuario <> '' ) then e.usuario_tipo_usuario end), u.tipo_usuario) as e_usuario_tipo_usuario"
                + ",coalesce((case when (e.visitante_autorizacao <> '' ) then e.visitante_autorizacao end), u.autorizacao) as e_visitante_autorizacao"
                + ",coalesce((case when (e.visitante_observacao <> '' ) then e.visitante_observacao end), u.observacao) as e_visitante_observacao"
                + ",coalesce((case when (e.visitante_local_visita <> '' ) then e.visitante_local_visita end), u.local_visita) as e_visitante_local_visita"
                + ",coalesce((case when (e.veiculo_modelo <> '' ) then e.veiculo_modelo end), c.veiculo_modelo, t.veiculo_modelo, td.veiculo_modelo, f.veiculo_modelo) as e_veiculo_modelo "
                + ", coalesce((case when (e.veiculo_placa <> '' ) then e.veiculo_placa end), c.veiculo_placa, t.veiculo_placa, td.veiculo_placa, f.veiculo_placa) as e_veiculo_placa"
                + ", coalesce((case when (e.veiculo_marca <> '' ) then e.veiculo_marca end), c.veiculo_marca, t.veiculo_marca, td.veiculo_marca, f.veiculo_marca) as e_veiculo_marca"
                + ", coalesce((case when (e.veiculo_cor <> '' ) then e.veiculo_cor end), c.veiculo_cor, t.veiculo_cor, td.veiculo_cor, f.veiculo_cor) as e_veiculo_cor"
                + ", coalesce(e.codigo_recurso, c.codigo, t.codigo) as e_codigo_recurso"
                + ", coalesce(e.controle_timestamp, c.timestamp_controle) as e_controle_timestamp"
                + ", coalesce(e.controle_bateria_baixa, c.bateria_baixa) as e_controle_bateria_baixa"
				+ ", coalesce(e.usuario_fk_foto_id, u.fk_foto_id) as e_usuario_foto"
                + ", coalesce(e.veiculo_fk_foto_id, c.fk_foto_id, t.fk_foto_id, td.fk_foto_id, f.fk_foto_id) as e_veiculo_foto "
                + "FROM eventos e "
                + "left join usuarios u on e.fk_usuario_id = u.id and u.fk_condominio_id = e.fk_condominio_id and u.status = 0 "
                + "left join dispositivos d on e.fk_dispositivo_id = d.id and d.fk_condominio_id = e.fk_condominio_id and d.status = 0 "
                + "left join chaveiros_tag t on t.id = e.fk_chaveiro_tag_id and t.fk_condominio_id = e.fk_condominio_id and t.status = 0 "
                + "left join controles_rf c on c.id = e.fk_controle_rf_id and c.fk_condominio_id = e.fk_condominio_id and c.status = 0 "
                + "left join templates_digital td on td.id = e.fk_template_digital_id and td.fk_condominio_id = e.fk_condominio_id and td.status = 0 "
                + "left join faces f on f.id = e.fk_face_id and f.fk_condominio_id = e.fk_condominio_id and f.status = 0 "
                + "where e.status = 0 and e.fk_condominio_id = ? "
                + " and (e.tipo_recurso in (" + StringUtil.getStringListaEnum(TipoRecurso.getListaRecursoEventoAcesso()) +
                " ) OR ( e.tipo_recurso = 'INDEFINIDO' and ( e.status_evento IN (" + StringUtil.getStringListaEnumOrdinal(StatusEvento.getListaAcessos()) + "))))" +
                " ORDER by e.data_registro DESC LIMIT ?";

        PreparedStatement ps = con.prepareStatement(sql);

        int i = 1;

        // The condominium id fills the WHERE placeholder and quantidade the LIMIT. The type lists
        // are written into the SQL text, not bound as parameters.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, quantidade);

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        /*Eventos*/
        List<EventoEntity> retorno = new ArrayList<>();

        while (rs.next()) {

            EventoEntity evento = new EventoEntity();

            evento.setId(rs.getLong("id"));
            evento.setDataRegistro(rs.getTimestamp("data_registro"));
            evento.setStatus(evento.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
            evento.setExibido(rs.getBoolean("exibido"));
            // Status ordinal and resource type are decoded as in montaObjeto, so the same rules on
            // stored values apply.
            evento.setStatusEvento(StatusEvento.values()[rs.getInt("status_evento")]);
            evento.setIdRecurso(rs.getLong("recurso_id"));
            evento.setIdAcionamento(rs.getInt("acionamento_id"));
            evento.setTipoRecurso(TipoRecurso.valueOf(rs.getString("tipo_recurso")));
            // The code is the event's own value, or, when that is NULL, the current RF code and
            // then the TAG code.
            evento.setCodigoRecurso(rs.getInt("e_codigo_recurso"));

            UsuarioEntity usuario = null;
            // For an event with a user id, every user field comes from the merged e_ columns.
            if (rs.getLong("fk_usuario_id") > 0L) {
                usuario = new UsuarioEntity();
                usuario.setId(rs.getLong("fk_usuario_id"));
                usuario.setNome(rs.getString("e_usuario_nome"));
                usuario.setApartamento(rs.getString("e_usuario_apartamento"));
                usuario.setBloco(rs.getString("e_usuario_bloco"));
                usuario.setCpf(rs.getString("e_usuario_cpf"));
                usuario.setRg(rs.getString("e_usuario_rg"));

                /*Enum do Tipo usuario*/
                String tipoUsuario = rs.getString("e_usuario_tipo_usuario");
                if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                    usuario.setTipoUsuario(Categoria.NAO_USADO);
                } else {
                    usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
                }
                /*Fim do enum*/

                if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                    usuario.setLocalVisita(rs.getString("e_visitante_local_visita"));
                    usuario.setAutorizacao(rs.getString("e_visitante_autorizacao"));
                    usuario.setObservacao(rs.getString("e_visitante_observacao"));
                } else {
                    usuario.setLocalVisita("");
                    usuario.setAutorizacao("");
                    usuario.setObservacao("");
                }

                // Only the photo id is set; the photo stays null when neither the event nor the
                // user has one.
                if(rs.getLong("e_usuario_foto") > 0L) {
                    FotoEntity foto = new FotoEntity();
                    foto.setId(rs.getLong("e_usuario_foto"));
                    usuario.setFoto(foto);
                }
            } else if(evento.getTipoRecurso().equals(TipoRecurso.APARTAMENTO) && evento.getIdRecurso() != null) {
                // An apartment event without a user gets a user whose only data is the apartment,
                // taken from the resource id. Example: recurso_id 101 gives apartamento "101".
                usuario = new UsuarioEntity();
                usuario.setApartamento(String.valueOf(evento.getIdRecurso()));
            }

            evento.setUsuario(usuario);

            DispositivoEntity dispositivo = null;
            if (rs.getLong("fk_dispositivo_id") > 0L) {
                dispositivo = new DispositivoEntity();
                dispositivo.setId(rs.getLong("fk_dispositivo_id"));
                dispositivo.setNome(rs.getString("nome"));

                /*Preenchendo os nomes das saidas caso sejam preenchidos*/
                dispositivo.setNomeSaidaUm(rs.getString("nome_saida_um"));
                dispositivo.setNomeSaidaDois(rs.getString("nome_saida_dois"));
                dispositivo.setNomeSaidaTres(rs.getString("nome_saida_tres"));
                dispositivo.setNomeSaidaQuatro(rs.getString("nome_saida_quatro"));
                dispositivo.setNomeSaidaCinco(rs.getString("nome_saida_cinco"));
                dispositivo.setNomeSaidaSeis(rs.getString("nome_saida_seis"));
                dispositivo.setNomeSaidaSete(rs.getString("nome_saida_sete"));
                dispositivo.setNomeSaidaOito(rs.getString("nome_saida_oito"));
            }

            evento.setDispositivo(dispositivo);

            // One vehicle object and one photo object, built from the merged columns, are shared
            // by every resource of the event.
            VeiculoEntity veiculo = new VeiculoEntity();
            veiculo.setModelo(rs.getString("e_veiculo_modelo"));
            veiculo.setMarca(rs.getString("e_veiculo_marca"));
            veiculo.setPlaca(rs.getString("e_veiculo_placa"));
            veiculo.setCor(rs.getString("e_veiculo_cor"));

            FotoEntity fotoVeiculo = null;
            if (rs.getLong("e_veiculo_foto") > 0L) {
				fotoVeiculo = new FotoEntity();
				fotoVeiculo.setId(rs.getLong("e_veiculo_foto"));
			}

            ControleRFEntity controle = null;
            // The RF takes its code, timestamp and battery flag from the merged columns, so it
            // sees registry values when the snapshot lacks them.
            if (rs.getLong("fk_controle_rf_id") > 0L) {
                controle = new ControleRFEntity();
                controle.setId(rs.getLong("fk_controle_rf_id"));
                controle.setCodigo(rs.getInt("e_codigo_recurso"));
                controle.setTimestamp(rs.getInt("e_controle_timestamp"));
                controle.setBateriaBaixa(rs.getBoolean("e_controle_bateria_baixa"));
			
				controle.setVeiculo(veiculo);
				controle.setFoto(fotoVeiculo);
            }

            evento.setRf(controle);

            ChaveiroTAGEntity chaveiro = null;
            if (rs.getLong("fk_chaveiro_tag_id") > 0L) {
                chaveiro = new ChaveiroTAGEntity();
                chaveiro.setId(rs.getLong("fk_chaveiro_tag_id"));
                chaveiro.setCodigo(rs.getInt("e_codigo_recurso"));
				chaveiro.setVeiculo(veiculo);
				chaveiro.setFoto(fotoVeiculo);
            }

            evento.setTag(chaveiro);

            TemplateEntity template = null;
            if (rs.getLong("fk_template_digital_id") > 0L) {
                template = new TemplateEntity();
                template.setId(rs.getLong("fk_template_digital_id"));
				template.setVeiculo(veiculo);
				template.setFoto(fotoVeiculo);
            }

            evento.setTemplate(template);

            FaceEntity face = null;
            if (rs.getLong("fk_face_id") > 0L) {
                face = new FaceEntity();
                face.setId(rs.getLong("fk_face_id"));
				face.setVeiculo(veiculo);
				face.setFoto(fotoVeiculo);
            }

            evento.setFace(face);

            // Every returned event references the same condominium object passed in, not a copy
            // built from the row.
            evento.setCondominio(dado);

            retorno.add(evento);
        }

        rs.close();
        ps.close();

        return retorno;
    }

    /**
     * Builds and runs a report query without placeholders and maps each row, issuing per-row user
     * lookups when needed. isEventoDispositivo picks either device events or access events. The
     * keys in criterios select the filters, and the column list decides whether user columns come
     * from a join.
     */
    public List<EventoEntity> buscarPorCriteriosRelatorio(Connection con, List<CamposEnum> campos, Map<String, Object> criterios, boolean isEventoDispositivo) throws SQLException {

        // Device name, type and the first two output names are always selected through a left join
        // on the same condominium.
        StringBuilder sql = new StringBuilder(
                "Select evento.*, dispositivo.nome as dispositivo_nome, dispositivo.tipo as dispositivo_tipo, "
                + "dispositivo.nome_saida_um as saida_um, dispositivo.nome_saida_dois as saida_dois");

        // buscarUsuario true means the main query carries no u_ columns. Users whose snapshot is
        // empty are then fetched one by one during mapping.
        boolean buscarUsuario = true;
        if (campos != null && !campos.isEmpty()) {
            // Asking for CAMPO_ID, CAMPO_TIPO_USUARIO or CAMPO_APTO adds the current user columns,
            // aliased u_, and turns off per-row user lookups.
            if (campos.contains(CamposEnum.CAMPO_ID)
                    || campos.contains(CamposEnum.CAMPO_TIPO_USUARIO)
                    || campos.contains(CamposEnum.CAMPO_APTO)) {
                sql.append(", usuario.nome as u_nome, usuario.tipo_usuario as u_tipo_usuario, usuario.apartamento as u_apartamento, usuario.bloco as u_bloco, usuario.cpf as u_cpf, usuario.rg as u_rg, usuario.local_visita as u_local_visita, usuario.observacao as u_observacao, usuario.autorizacao as u_autorizacao ");
                buscarUsuario = false;
            }
        }

        sql.append(" FROM eventos as evento left join dispositivos as dispositivo "
                + "on evento.fk_dispositivo_id = dispositivo.id and evento.fk_condominio_id = dispositivo.fk_condominio_id");

        // The usuarios join is added under the same column test used for the u_ columns above, so
        // those aliases always have a table to come from.
        if (campos != null && !campos.isEmpty()) {
            if (campos.contains(CamposEnum.CAMPO_ID)
                    || campos.contains(CamposEnum.CAMPO_TIPO_USUARIO)
                    || campos.contains(CamposEnum.CAMPO_APTO)) {
                sql.append(" left join usuarios as usuario on evento.fk_usuario_id = usuario.id "
                        + "and evento.fk_condominio_id = usuario.fk_condominio_id");
                buscarUsuario = false;
            }
        }

        // Criteria on user id, apartment or category refer to the usuario alias, so the join is
        // added for them too when it was not added above. This join selects no u_ columns, so
        // mapping still falls back to per-row lookups.
        if (buscarUsuario && criterios != null
                && (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())
                || criterios.containsKey(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio())
                || criterios.containsKey(CriteriosEnum.CRITERIO_TIPO.getCriterio()))) {
            sql.append(" left join usuarios as usuario on evento.fk_usuario_id = usuario.id "
                    + "and evento.fk_condominio_id = usuario.fk_condominio_id");
        }

        // WHERE 1=1 lets each following condition begin with "and" or "AND".
        sql.append(" WHERE 1=1");
        
        // Device events: events with the forced-disconnection status are excluded. Because AND
        // binds tighter than OR, the rest reads as "not an access type and not a file-update type"
        // OR "INDEFINIDO with a status outside the access list".
        if (isEventoDispositivo) { 
            sql.append(" and evento.status_evento != " + StatusEvento.DESCONEXAO_FORCADA.ordinal() + 
                    " and (evento.tipo_recurso NOT IN (" + StringUtil.getStringListaEnum(TipoRecurso.getListaRecursoEventoAcesso()) + 
                    " ) and evento.tipo_recurso NOT IN (" + StringUtil.getStringListaEnum(TipoRecurso.getListaRecursoAtualizacaoArquivo()) + 
                    " ) OR ( evento.tipo_recurso = '" + TipoRecurso.INDEFINIDO.toString() + "' and ( evento.status_evento NOT IN (" + StringUtil.getStringListaEnumOrdinal(StatusEvento.getListaAcessos()) + "))))");
        } else {
            // Access events: the same test as buscarEventosAcesso, an access resource type or
            // INDEFINIDO with an access status.
            sql.append(" and (tipo_recurso in (" + StringUtil.getStringListaEnum(TipoRecurso.getListaRecursoEventoAcesso()) +
                " ) OR ( tipo_recurso = '" + TipoRecurso.INDEFINIDO.toString() + "' and ( status_evento IN (" + StringUtil.getStringListaEnumOrdinal(StatusEvento.getListaAcessos()) + "))))");
        }

        // Criteria are appended in a fixed order, and ORDER BY and LIMIT come last. With no
        // criteria only events with status 0 are kept, newest first.
        if (criterios != null && !criterios.isEmpty()) {

            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND evento.status = " + campoInt);
                    // The status filter also applies to the joined device row. An event without a
                    // device has dispositivo.status NULL and is therefore left out when this
                    // filter is used. usuario.status is filtered only when the join came from the
                    // column list.
                    sql.append(" AND dispositivo.status = " + campoInt);

                    if (campos != null && (campos.contains(CamposEnum.CAMPO_ID)
                            || campos.contains(CamposEnum.CAMPO_TIPO_USUARIO)
                            || campos.contains(CamposEnum.CAMPO_APTO))) {
                        sql.append(" AND usuario.status = " + campoInt);
                    }
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
                if (campoLong != null) {
                    // Matches either the event's stored user id or the joined user's id; the join
                    // above guarantees the usuario alias exists.
                    sql.append(" AND (evento.fk_usuario_id = " + campoLong + " OR usuario.id = " + campoLong + " )");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio());
                if (campoString != null) {
                    /*Escapa aspas simples antes de montar o literal*/
                    campoString = campoString.replace("'", "''");
                    // Quotes are doubled first, then dots and hyphens are removed, and the value
                    // is compared case-insensitively with ilike. It is tried against the
                    // apartment, the block, block plus apartment and apartment plus block, each in
                    // the snapshot and in the current user. Example: "B-101" becomes "B101", which
                    // matches bloco "B" with apartamento "101".
                    sql.append(" AND ((evento.usuario_apartamento ilike '" + campoString.replace(".", "").replace("-", "")
                            + "' OR usuario.apartamento ilike '" + campoString.replace(".", "").replace("-", "") + "') OR " +
                            "(evento.usuario_bloco ilike '" + campoString.replace(".", "").replace("-", "")
                            + "' OR usuario.bloco ilike '" + campoString.replace(".", "").replace("-", "") + "') OR " +
                            "(evento.usuario_bloco || evento.usuario_apartamento ilike '" + campoString.replace(".", "").replace("-", "")
                            + "' OR usuario.bloco || usuario.apartamento ilike '" + campoString.replace(".", "").replace("-", "") + "') OR " +
                            "(evento.usuario_apartamento || evento.usuario_bloco  ilike '" + campoString.replace(".", "").replace("-", "")
                            + "' OR usuario.apartamento || usuario.bloco ilike '" + campoString.replace(".", "").replace("-", "") + "') )");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO.getCriterio())) {
                // The category criterion must be a Categoria; its constant name is compared with
                // the snapshot category and with the current user's category.
                String campoString = ((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio())).name();
                if (campoString != null) {
                    sql.append(" AND (evento.usuario_tipo_usuario = '" + campoString + "' OR usuario.tipo_usuario = '" + campoString + "')");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio())) {
                Date campoData = (Date) criterios.get(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio());
                if (campoData != null) {
                    // Date bounds are inclusive and written as Timestamp text, for example
                    // '2020-01-31 23:59:59.0', so the database parses the literal.
                    sql.append(" AND evento.data_registro >= '" + new Timestamp(campoData.getTime()) + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio())) {
                Date campoData = (Date) criterios.get(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio());
                if (campoData != null) {
                    sql.append(" AND evento.data_registro <= '" + new Timestamp(campoData.getTime()) + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DISPOSITIVO.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DISPOSITIVO.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND evento.fk_dispositivo_id = " + campoLong);
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO_DISPOSITIVO.getCriterio())) {
                // Device type, resource type and event status criteria are enums: the first two
                // are compared by name, the status by ordinal.
                String campoString = ((Dispositivo.TipoDispositivo) criterios.get(CriteriosEnum.CRITERIO_TIPO_DISPOSITIVO.getCriterio())).name();
                if (campoString != null) {
                    sql.append(" AND dispositivo.tipo = '" + campoString + "'");
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO_RECURSO.getCriterio())) {
                String campoString = ((TipoRecurso) criterios.get(CriteriosEnum.CRITERIO_TIPO_RECURSO.getCriterio())).name();
                if (campoString != null) {
                    sql.append(" AND evento.tipo_recurso = '" + campoString + "'");
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_EVENTO.getCriterio())) {
                Integer campoInt = ((StatusEvento) criterios.get(CriteriosEnum.CRITERIO_STATUS_EVENTO.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND evento.status_evento = " + campoInt);
                }
            }
            
            if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO_RECURSO_DIFERENTE.getCriterio())) {
                String campoString = ((TipoRecurso) criterios.get(CriteriosEnum.CRITERIO_TIPO_RECURSO_DIFERENTE.getCriterio())).name();
                if (campoString != null) {
                    sql.append(" AND evento.tipo_recurso != '" + campoString + "'");
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
                if (campoLong != null && campoLong > 0L) {
                    // The condominium filter applies to the event and to the joined device, and to
                    // the user when the join came from the column list. It is added only for ids
                    // above 0.
                    sql.append(" AND evento.fk_condominio_id = " + campoLong);
                    sql.append(" AND dispositivo.fk_condominio_id = " + campoLong);
                    if (campos != null && (campos.contains(CamposEnum.CAMPO_ID)
                            || campos.contains(CamposEnum.CAMPO_TIPO_USUARIO)
                            || campos.contains(CamposEnum.CAMPO_APTO))) {
                        sql.append(" AND usuario.fk_condominio_id = " + campoLong);

                    }

                }
            }

            // The order text is appended after "evento.", so it must name an eventos column,
            // optionally followed by ASC or DESC.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" ORDER BY evento." + campoString);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
                Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
                if (campoInt != null && campoInt > 0) {
                    sql.append(" LIMIT " + campoInt);
                }
            }
        } else {
            sql.append(" AND  evento.status = 0 ORDER BY evento.data_registro DESC");
        }

        System.out.println("SQL:" + sql);

        PreparedStatement ps = con.prepareStatement(sql.toString());

        int i = 1;

        // No parameters are bound on this statement; every value is already part of the SQL text.
        ResultSet rs = ps.executeQuery();

        /*Eventos*/
        List<EventoEntity> retorno = new ArrayList<>();

        while (rs.next()) {

            EventoEntity evento = new EventoEntity();

            evento.setId(rs.getLong("id"));
            evento.setDataRegistro(rs.getTimestamp("data_registro"));
            evento.setStatus(evento.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

            // The low-level decoding matches montaObjeto; exibido is not read in this method.
            evento.setStatusEvento(StatusEvento.values()[rs.getInt("status_evento")]);
            evento.setIdRecurso(rs.getLong("recurso_id"));
            evento.setIdAcionamento(rs.getInt("acionamento_id"));
            evento.setTipoRecurso(TipoRecurso.valueOf(rs.getString("tipo_recurso")));
            evento.setCodigoRecurso(rs.getInt("codigo_recurso"));

             /*Fim dos eventos padroes*/
            /*Buscando usuario*/
            UsuarioEntity usuario = null;
            // A user id on the event always yields a user object; the branches below fill in its
            // fields.
            if (rs.getLong("fk_usuario_id") > 0L) {
                usuario = new UsuarioEntity();
                usuario.setId(rs.getLong("fk_usuario_id"));
                String nome = rs.getString("usuario_nome");
                // There are three sources. A non-empty snapshot name means the event's own user
                // columns are used. Otherwise, with buscarUsuario set, one query per row reads
                // usuarios. Otherwise the joined u_ columns are used.
                if (nome != null && nome != "" && !nome.isEmpty() && nome.length() > 0) {

                    usuario.setApartamento(rs.getString("usuario_apartamento"));
                    usuario.setBloco(rs.getString("usuario_bloco"));
                    usuario.setCpf(rs.getString("usuario_cpf"));
                    usuario.setNome(rs.getString("usuario_nome"));
                    usuario.setRg(rs.getString("usuario_rg"));

                    /*Enum do Tipo usuario*/
                    String tipoUsuario = rs.getString("usuario_tipo_usuario");
                    if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                        usuario.setTipoUsuario(Categoria.NAO_USADO);
                    } else {
                        usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
                    }
                    /*Fim do enum*/

                    if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                        usuario.setLocalVisita(rs.getString("visitante_local_visita"));
                        usuario.setAutorizacao(rs.getString("visitante_autorizacao"));
                        usuario.setObservacao(rs.getString("visitante_observacao"));
                    } else {
                        usuario.setLocalVisita("");
                        usuario.setAutorizacao("");
                        usuario.setObservacao("");
                    }

                } else if (buscarUsuario) {
                    // Reassigning sql does not affect the outer statement, which was prepared from
                    // the earlier text.
                    Long id = rs.getLong("fk_usuario_id");

                    sql = null;
                    sql = new StringBuilder("Select id, nome, apartamento, tipo_usuario, cpf, rg, bloco, local_visita, autorizacao, observacao FROM usuarios where id = ? and fk_condominio_id = ? LIMIT 1");

                    PreparedStatement psUsuario = con.prepareStatement(sql.toString());

                    i = 1;

                    psUsuario.setLong(i++, id);
                    // The condominium id for the lookup comes from the event row itself, not from
                    // the criteria.
                    psUsuario.setLong(i++, rs.getLong("fk_condominio_id"));

                    System.out.println("SQL:" + psUsuario);

                    ResultSet rsUsuario = psUsuario.executeQuery();

                    while (rsUsuario.next()) {

                        usuario.setId(rsUsuario.getLong("id"));
                        usuario.setNome(rsUsuario.getString("nome"));
                        usuario.setApartamento(rsUsuario.getString("apartamento"));
                        usuario.setBloco(rsUsuario.getString("bloco"));
                        usuario.setCpf(rsUsuario.getString("cpf"));
                        usuario.setRg(rsUsuario.getString("rg"));

                        /*Enum do Tipo usuario*/
                        String tipoUsuario = rsUsuario.getString("tipo_usuario");
                        if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                            usuario.setTipoUsuario(Categoria.NAO_USADO);
                        } else {
                            usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
                        }
                        /*Fim do enum*/

                        if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                            usuario.setLocalVisita(rsUsuario.getString("local_visita"));
                            usuario.setAutorizacao(rsUsuario.getString("autorizacao"));
                            usuario.setObservacao(rsUsuario.getString("observacao"));
                        } else {
                            usuario.setLocalVisita("");
                            usuario.setAutorizacao("");
                            usuario.setObservacao("");
                        }

                    }

                    rsUsuario.close();
                    psUsuario.close();
                } else {
                    // The u_ columns exist only when the column list asked for them, which is
                    // exactly the case where buscarUsuario is false.
                    usuario.setNome(rs.getString("u_nome"));
                    usuario.setBloco(rs.getString("u_bloco"));
                    usuario.setCpf(rs.getString("u_cpf"));
                    usuario.setRg(rs.getString("u_rg"));
                    usuario.setApartamento(rs.getString("u_apartamento"));

                    /*Enum do Tipo usuario*/
                    String tipoUsuario = rs.getString("u_tipo_usuario");
                    if (tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()) {
                        usuario.setTipoUsuario(Categoria.NAO_USADO);
                    } else {
                        usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
                    }
                    /*Fim do enum*/

                    if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
                        usuario.setLocalVisita(rs.getString("u_local_visita"));
                        usuario.setAutorizacao(rs.getString("u_autorizacao"));
                        usuario.setObservacao(rs.getString("u_observacao"));
                    } else {
                        usuario.setLocalVisita("");
                        usuario.setAutorizacao("");
                        usuario.setObservacao("");
                    }
                }
            } else if(evento.getTipoRecurso().equals(TipoRecurso.APARTAMENTO) && evento.getIdRecurso() != null) {
                // As in buscarEventosAcesso, an apartment event without a user gets a user holding
                // only the resource id as its apartment.
                usuario = new UsuarioEntity();
                usuario.setApartamento(String.valueOf(evento.getIdRecurso()));
            }

            evento.setUsuario(usuario);

            /*Buscando dispositivos*/
            DispositivoEntity dispositivo = null;
            // The device carries the name, the type parsed from its stored name and the first two
            // output names.
            if (rs.getLong("fk_dispositivo_id") > 0L) {

                dispositivo = new DispositivoEntity();
                dispositivo.setId(rs.getLong("fk_dispositivo_id"));
                dispositivo.setNome(rs.getString("dispositivo_nome"));
                dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorNome(rs.getString("dispositivo_tipo")));
                dispositivo.setNomeSaidaUm(rs.getString("saida_um"));
                dispositivo.setNomeSaidaDois(rs.getString("saida_dois"));

            }
            evento.setDispositivo(dispositivo);

            // The condominium carries only its id, read from the event row.
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(rs.getLong("fk_condominio_id"));

            evento.setCondominio(condominio);
            retorno.add(evento);
        }

        rs.close();
        ps.close();

        return retorno;

    }

    /**
     * Lists ids between eventoInicial and eventoFinal, inclusive, that have no event in the
     * condominium. The result starts at the highest id and holds at most quantidadeEventosArquivo
     * plus one entries.
     */
    public List<Long> buscarEventosRestantes(Connection conn, long eventoInicial, long eventoFinal, int quantidadeEventosArquivo, CondominioEntity dado) throws SQLException {

        // generate_series produces every id in the range, and EXCEPT removes those already used in
        // eventos for the condominium. ORDER BY and LIMIT apply to the result of the EXCEPT.
        // Example: range 1 to 10 with ids 1,2,3,5,6,8 stored leaves 10,9,7,4; with a quantity of 2
        // the limit of 3 returns 10,9,7.
        String sql = "SELECT s.i AS eventos_restantes FROM generate_series(?,?) "
                + "as s(i) except SELECT id FROM eventos where fk_condominio_id = ? "
                + "order by 1 desc limit ?;";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, eventoInicial);
        ps.setLong(i++, eventoFinal);
        ps.setLong(i++, dado.getId());
        // The limit is one more than the requested quantity.
        ps.setInt(i++, quantidadeEventosArquivo + 1);

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        /*Ids de eventos ausentes no intervalo*/
        List<Long> retorno = new ArrayList<>();

        while (rs.next()) {
            retorno.add(rs.getLong(1));

        }
        rs.close();
        ps.close();
        System.out.println("Retorno:" + retorno.size());

        return retorno;

    }

    /**
     * Returns the id and date of the event with the latest registration date across all
     * condominiums, or null when the table is empty.
     */
    public EventoEntity buscarUltimoEvento(Connection conn) throws SQLException {

        EventoEntity retorno = null;

        // Ordering is by data_registro, not by id, so after a renumbering this still finds the
        // newest event in time.
        String sql = "SELECT id, data_registro FROM eventos ORDER BY data_registro DESC LIMIT 1; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            retorno = new EventoEntity();
            retorno.setId(rs.getLong("id"));
            retorno.setDataRegistro(rs.getTimestamp("data_registro"));
        }

        rs.close();
        ps.close();

        return retorno;

    }

	/**
	 * Loads photo bytes for one active event and attaches them to the entity passed in, which is
	 * also what is returned. The user photo is the event's snapshot photo or else the user's
	 * current one. The vehicle photo is the snapshot photo or else the current photo of the RF,
	 * TAG, template or face, in that order. If no row matches, the entity comes back unchanged.
	 */
	public EventoEntity buscarFotosEventoPrincipal(Connection con, EventoEntity dado) throws SQLException {
        
		// Unlike buscarEventosAcesso, the registry joins here do not require status 0, so an
		// inactive resource can still supply its photo.
		String sql =  "Select e.id, coalesce(e.usuario_fk_foto_id, u.fk_foto_id) as e_usuario_foto," 
					  + "coalesce(e.veiculo_fk_foto_id, c.fk_foto_id, t.fk_foto_id, td.fk_foto_id, f.fk_foto_id) as e_veiculo_foto," 
					  + "uf.id as uf_id, uf.foto as uf_foto, vf.id as vf_id, vf.foto as vf_foto " 
					  + "FROM eventos e "
					  + "left join usuarios u on e.fk_usuario_id = u.id and u.fk_condominio_id = e.fk_condominio_id "
					  + "left join chaveiros_tag t on t.id = e.fk_chaveiro_tag_id and t.fk_condominio_id = e.fk_condominio_id "
					  + "left join controles_rf c on c.id = e.fk_controle_rf_id and c.fk_condominio_id = e.fk_condominio_id "
					  + "left join templates_digital td on td.id = e.fk_template_digital_id and td.fk_condominio_id = e.fk_condominio_id "
					  + "left join faces f on f.id = e.fk_face_id and f.fk_condominio_id = e.fk_condominio_id "
					  + "left join fotos uf on uf.id = (coalesce(e.usuario_fk_foto_id, u.fk_foto_id)) "
					  + "left join fotos vf on vf.id = (coalesce(e.veiculo_fk_foto_id, c.fk_foto_id, t.fk_foto_id, td.fk_foto_id, f.fk_foto_id)) "
					  + "where e.status = 0 and e.fk_condominio_id = ? and e.id = ? ";
		
		PreparedStatement ps = con.prepareStatement(sql);
		
		int i = 1;

        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
		
		System.out.println("SQL:" + ps);
		
		ResultSet rs = ps.executeQuery();
		
		while (rs.next()) {
			
			// The user photo is replaced even when none is found, leaving it null. A user that is
			// null on the entity gets nothing.
			if (dado.getUsuario() != null) {
				FotoEntity fotoUsuario = null;
				if(rs.getLong("e_usuario_foto") > 0L) {
					fotoUsuario = new FotoEntity();
					fotoUsuario.setId(rs.getLong("e_usuario_foto"));
					fotoUsuario.setFoto(rs.getBytes("uf_foto"));
				} 
				dado.getUsuario().setFoto(fotoUsuario);
			}

			FotoEntity fotoVeiculo = null;
			if (rs.getLong("e_veiculo_foto") > 0L) {
				fotoVeiculo = new FotoEntity();
				fotoVeiculo.setId(rs.getLong("e_veiculo_foto"));
				fotoVeiculo.setFoto(rs.getBytes("vf_foto"));
			}

			// The vehicle photo goes only to the resource matching the event's tipo recurso, and
			// only when that resource object exists and a photo was found. Otherwise the resource
			// keeps its current photo.
			if (dado.getTipoRecurso() == TipoRecurso.TAG && dado.getTag() != null) {
				if (fotoVeiculo != null) {
					dado.getTag().setFoto(fotoVeiculo);
				}
			} else if (dado.getTipoRecurso() == TipoRecurso.RF && dado.getRf() != null) {
				if (fotoVeiculo != null) {
					dado.getRf().setFoto(fotoVeiculo);
				}
			} else if (dado.getTipoRecurso() == TipoRecurso.TEMPLATE && dado.getTemplate() != null) {
				if (fotoVeiculo != null) {
					dado.getTemplate().setFoto(fotoVeiculo);
				}
			} else if (dado.getTipoRecurso() == TipoRecurso.FACE && dado.getFace() != null) {
				if (fotoVeiculo != null) {
					dado.getFace().setFoto(fotoVeiculo);
				}
			}
		}
		
		rs.close();
        ps.close();
		
		return dado;
	}
    
    /**
     * Counts every event of the condominium, whatever its status. COUNT always returns one row, so
     * the null check only covers a result with no rows.
     */
    @Override
    public Long buscarQuantidade(Connection conn, CondominioEntity dado) throws SQLException {
        
        Long total = null;
        
        String sql = "SELECT Count(*) FROM eventos where fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            total = rs.getLong(1);
        }

        if (total == null) {
            total = 0L;
        }

        rs.close();
        ps.close();

        return total;
        
    }
    
    /**
     * Renumbers the condominium's event ids to 1, 2, 3 and so on, keeping their current order. It
     * does this by recreating and then calling a plpgsql function whose loop has this
     * condominium's id written into its body.
     */
    public void atualizaIndiceEventos(Connection conn, CondominioEntity dado) throws SQLException {
               
        // The loop visits rows in ascending id and gives each the next counter value. Example: ids
        // 2, 5, 9 become 1, 2, 3. The new id is never above the row's current id, and all smaller
        // ids were already moved below it, so no two rows of the condominium share an id during
        // the loop. RAISE NOTICE reports each row as it is updated.
        String sql = "CREATE OR REPLACE FUNCTION atualiza_indice() RETURNS boolean AS $$ " +
		" DECLARE " + 
		"  r record; " + 
		" i integer := 1; " + 
		"BEGIN " + 
		" FOR r IN (select * from eventos where fk_condominio_id = " + dado.getId() + " order by id) LOOP " + 
		" RAISE NOTICE 'Atualizado evento %', r; " + 
		" UPDATE eventos SET id = i WHERE id = r.id AND fk_condominio_id = r.fk_condominio_id; " + 
		" i := i + 1; " + 
		"END LOOP; " + 
		" RETURN true; " + 
		" END; $$ LANGUAGE plpgsql;";

        // Calling the function runs the whole renumbering inside this single statement.
        String sqlFuncao = "Select atualiza_indice();";
        
        PreparedStatement ps = conn.prepareStatement(sql);
        
        CallableStatement cs = conn.prepareCall(sqlFuncao);

        System.out.println("SQL:" + cs);
        // The function must be created before it is called, so this execute has to precede the
        // call below.
        ps.execute();
        cs.executeQuery();
        ps.close();
        cs.close();
        
    }
    
}
