/*
 * Represents a person with access rights: identity and contact data, the unit they live in, a
 * login and several senha strings, an access level, a category, an allowed date range, linked
 * devices and a set of permitted days. The no-argument constructor fills most fields with non-null
 * defaults. Every other constructor chains to it first, so fields it does not mention keep those
 * defaults. Permitted days live in a boolean array indexed by DiasSemana ordinal. Each
 * setDiasDaSemana overload first goes through verificaDiasDaSemana so the array is present and
 * long enough before writing.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Usuario extends BaseModel {

    private String cpf;
    private String rg;
    private Nivel nivelAcesso;
    private String nome;
    private String email;
    private String telefone;
    private String celular;
    private String senhaAcesso;
    private String login;
    private String senhaSoftware;
    private String bloco;
    private String andar;
    private String apartamento;
    private String senhaSecundaria;
    private List<Dispositivo> dispositivos;

    private boolean diasDaSemana[];
    private Date dataInicio;
    private Date dataFim;
    private Categoria tipoUsuario;

    /**
     * The declaration order fixes each day's array index, so reordering constants changes which
     * flag each index means.
     */
    public static enum DiasSemana {
        FERIADO,
        SABADO,
        SEXTA,
        QUINTA,
        QUARTA,
        TERCA,
        SEGUNDA,
        DOMINGO,
        TODOS_DIAS
    }

    public static enum Nivel {
        NIVEL_1,
        NIVEL_2,
        NIVEL_3,
        NIVEL_4;

        /**
         * Maps codes 1 to 4 onto the matching level. 0, negatives and anything above 4 all fall
         * back to NIVEL_4, the same level the constructor uses as its default.
         */
        public static Nivel getNivelUsuario(int valor) {
            switch (valor) {
                case 1:
                    return Nivel.NIVEL_1;
                case 2:
                    return Nivel.NIVEL_2;
                case 3:
                    return Nivel.NIVEL_3;
                case 4:
                    return Nivel.NIVEL_4;
                default:
                    return Nivel.NIVEL_4;
            }
        }

        public int getValor() {
            switch (this) {
                case NIVEL_1:
                    return 1;
                case NIVEL_2:
                    return 2;
                case NIVEL_3:
                    return 3;
                case NIVEL_4:
                    return 4;
                default:
                    return 4;
            }
        }

        /**
         * Static form of getValor giving the same 1 to 4 codes; a null argument makes the switch
         * throw NullPointerException.
         */
        public static int getValor(Nivel nivel) {
            switch (nivel) {
                case NIVEL_1:
                    return 1;
                case NIVEL_2:
                    return 2;
                case NIVEL_3:
                    return 3;
                case NIVEL_4:
                    return 4;
                default:
                    return 4;
            }
        }
    }

    /**
     * Strings start empty, except apartamento, which starts as "0". Status and dataRegistro are
     * inherited fields, set here to ATIVO and the current time; dataInicio and dataFim stay null.
     */
    public Usuario() {
        this.cpf = "";
        this.rg = "";
        this.nivelAcesso = Nivel.NIVEL_4;
        this.nome = "";
        this.email = "";
        this.telefone = "";
        this.celular = "";
        this.senhaAcesso = "";
        this.login = "";
        this.apartamento = "0";
        this.bloco = "";
        this.andar = "";
        this.senhaSoftware = "";
        this.status = StatusSistema.ATIVO;
        this.tipoUsuario = Categoria.MORADOR;
        Calendar calendario = Calendar.getInstance();
        // Zeroing milliseconds keeps only whole seconds in the registration time; for example
        // 10:15:42.731 becomes 10:15:42.000.
        calendario.set(Calendar.MILLISECOND, 0);
        this.dataRegistro = calendario.getTime();
        // Nine false flags, one per DiasSemana constant, so no day is marked until a setter runs.
        this.diasDaSemana = new boolean[DiasSemana.values().length];
        this.dispositivos = new ArrayList<Dispositivo>();
        this.senhaSecundaria = "";
    }

    public Usuario(Long id) {
        this();
        this.id = id;
    }

    public Usuario(String nome, String apartamento) {
        this();
        this.nome = nome;
        this.apartamento = apartamento;
    }

    public Usuario(String nome, Nivel nivelAcesso, String apartamento) {
        this();
        this.nome = nome;
        this.apartamento = apartamento;
        this.nivelAcesso = nivelAcesso;
    }

    /**
     * Runs the defaults first, then overwrites the given fields. bloco, andar, senhaSecundaria,
     * the day flags and the device list keep their defaults, and any null passed here is stored
     * over a default.
     */
    public Usuario(String cpf, String rg, Nivel nivelAcesso, String nome, String email, String telefone,
        String celular, String senhaAcesso, String login, String senhaSoftware, String apartamento,
        Categoria tipoUsuario, StatusSistema status, Date dataRegistro) {

        this();
        this.cpf = cpf;
        this.rg = rg;
        this.nivelAcesso = nivelAcesso;
        this.nome = nome;
        this.email = email;
        this.telefone = telefone;
        this.celular = celular;
        this.senhaAcesso = senhaAcesso;
        this.login = login;
        this.senhaSoftware = senhaSoftware;
        this.apartamento = apartamento;
        this.tipoUsuario = tipoUsuario;
        this.status = status;
        this.dataRegistro = dataRegistro;

    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public Nivel getNivelAcesso() {
        return nivelAcesso;
    }

    public void setNivelAcesso(Nivel nivelAcesso) {
        this.nivelAcesso = nivelAcesso;
    }

    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getSenhaAcesso() {
        return senhaAcesso;
    }

    public void setSenhaAcesso(String senhaAcesso) {
        this.senhaAcesso = senhaAcesso;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenhaSoftware() {
        return senhaSoftware;
    }

    public void setSenhaSoftware(String senhaSoftware) {
        this.senhaSoftware = senhaSoftware;
    }

    public String getApartamento() {
        return apartamento;
    }

    public void setApartamento(String apartamento) {
        this.apartamento = apartamento;
    }

    public List<Dispositivo> getDispositivos() {
        return dispositivos;
    }

    /**
     * Casts the wildcard list and stores the same reference without copying it. The cast is
     * unchecked, so later additions through getDispositivos go into the caller's list.
     */
    public void setDispositivos(List<? extends Dispositivo> dispositivos) {
        this.dispositivos = (List<Dispositivo>) dispositivos;
    }

    public String getBloco() {
        return bloco;
    }

    public void setBloco(String bloco) {
        this.bloco = bloco;
    }

    public String getAndar() {
        return andar;
    }

    public void setAndar(String andar) {
        this.andar = andar;
    }

    public Categoria getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(Categoria tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    /**
     * Returns the internal array itself, so writing into it changes this user's days directly.
     */
    public boolean[] getDiasDaSemana() {
        return diasDaSemana;
    }

    /**
     * Copies into the existing array rather than keeping the argument. A shorter input changes
     * only its leading entries, an input longer than nine throws IndexOutOfBoundsException, and
     * null throws NullPointerException.
     */
    public void setDiasDaSemana(boolean[] diasDaSemana) {
        this.verificaDiasDaSemana();
        System.arraycopy(diasDaSemana, 0, this.diasDaSemana, 0, diasDaSemana.length);
    }

    public void setDiasDaSemana(DiasSemana diaDaSemana) {
        this.setDiasDaSemana(diaDaSemana, true);
    }

    public void setDiasDaSemana(DiasSemana diaDaSemana, boolean valor) {
        this.verificaDiasDaSemana();
        this.diasDaSemana[diaDaSemana.ordinal()] = valor;
    }

    public void setDiasDaSemana(List<DiasSemana> diaDaSemana) {
        this.verificaDiasDaSemana();
        this.setTodosDias(false);
        if (diaDaSemana.contains(DiasSemana.TODOS_DIAS)) {
            this.setTodosDias(true);
        } else {
            for (DiasSemana dia : diaDaSemana) {
                this.setDiasDaSemana(dia);
            }
        }
    }

    private void setTodosDias(boolean ativo) {
        for (DiasSemana dia : DiasSemana.values()) {
            this.diasDaSemana[dia.ordinal()] = ativo;
        }
    }

    /**
     * Replaces a null or too-short array with a fresh nine-entry, all-false one; flags held by the
     * old array are not carried over.
     */
    private void verificaDiasDaSemana() {
        if (this.diasDaSemana == null || this.diasDaSemana.length == 0 ||
            this.diasDaSemana.length < DiasSemana.values().length) {
            this.diasDaSemana = new boolean[DiasSemana.values().length];
        }
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public String getSenhaSecundaria() {
        return senhaSecundaria;
    }

    public void setSenhaSecundaria(String senhaSecundaria) {
        this.senhaSecundaria = senhaSecundaria;
    }

    /**
     * Lists identity, contact and status fields, but leaves out the senha fields, bloco, andar,
     * category, date range, day flags and devices.
     */
    @Override
    public String toString() {
        return "Usuario [id=" + id + ", login=" + login + ", nome=" + nome + ", email=" + email
            + ", cpf=" + cpf + ", rg=" + rg + ", telefone=" + telefone + ", celular=" + celular + ", apartamento="
            + apartamento + ", nivel de acesso=" + nivelAcesso + " status=" + status + ", data de registro=" + dataRegistro + "]";
    }
}
