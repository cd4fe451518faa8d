/*
 * Validates the resident and visitor registration form, and saves, deletes, searches and exports
 * the users of the connected condominium, keeping the access-control device reached through
 * MIPEthernet in step with the local database. Most operations first look up the connected
 * condominium and, when there is none, do nothing or return an empty list or an error code. Device
 * writes share global state in ObjetosGlobais: the enviandoComando flag is raised for the
 * duration, and the connection's communication state is moved to INICIO_ENVIO_DADO and put back to
 * MONITORANDO only if it is still there. Outside the test version, a single-user save or delete
 * touches the database only after a device reply of 10, then records an update time with
 * salvarTempoArquivo. Batch methods build an in-memory list in ObjetosGlobais that enviarEmLote
 * sends in one call.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.RecursoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.Usuario.Nivel;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.ArquivoUtil;
import br.com.pelretra.mipethernet.uteis.CSVUtil;
import br.com.pelretra.mipethernet.uteis.Converter;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.ZipUtil;
import br.com.pelretra.mipethernet.uteis.enums.DispositivosEnum;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.cadastros.UsuarioPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.Estilo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoValidacao;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The view is set only by the one-argument constructor, and validar reads every form field through
 * it, so validation needs an instance built with a UsuarioPaneCadastro; the search, save and batch
 * methods do not use the view.
 */
public class UsuarioController extends BaseController<UsuarioEntity> {

    private UsuarioEntity usuario;
    /**
     * The service and sub-controller fields start null and are created on first use by their
     * private getters, so code inside the class should go through the getters rather than read
     * these fields directly.
     */
    private UsuarioService usuarioService;
    private FotoService fotoService;
    private ConfiguracaoService configuracaoService;
    private UsuarioPaneCadastro view;
    private ChaveiroTAGController chaveiroController;
    private ControleRFController controleController;
    private TemplateController templateController;
    private FaceController faceController;

    public UsuarioController() {
    }

    public UsuarioController(UsuarioPaneCadastro view) {
        this.view = view;
    }

    /**
     * Returns true only when every checked field passes. Each field is reset to the default style
     * and then set to the error style with a localized message when it fails, so the form shows
     * every problem at once rather than stopping at the first. The resident branch also marks
     * which tab holds an error. The visitor branch checks keychain and control duplicates first
     * and requires at least one valid document.
     */
    @Override
    public boolean validar() {
        boolean retorno = true;
        boolean exibeErroBtnAbaInformacoes = false;
        boolean exibeErroBtnAbaInformacoesAcesso = false;
        boolean isAptoOk = false;
        boolean isDocumentoOk = false;

        // Residents use the two-tab layout. Both tab buttons lose any error class left by an
        // earlier run and get the plain tab class back, so a form that now passes does not keep a
        // tab marked as wrong.
        if (view.isMorador()) {
            view.getBtnAbaInformacoes().getStyleClass().remove(Estilo.CLASSE_ERRO_ABA.getClasse());
            view.getBtnAbaInformacoesAcesso().getStyleClass().remove(Estilo.CLASSE_ERRO_ABA.getClasse());
            if (!view.getBtnAbaInformacoes().getStyleClass().contains(Estilo.BOTAO_ABA.getClasse())) {
                view.getBtnAbaInformacoes().getStyleClass().add(Estilo.BOTAO_ABA.getClasse());
            }
            if (!view.getBtnAbaInformacoesAcesso().getStyleClass().contains(Estilo.BOTAO_ABA.getClasse())) {
                view.getBtnAbaInformacoesAcesso().getStyleClass().add(Estilo.BOTAO_ABA.getClasse());
            }

            // Every resident field is reset before the checks, so an error shown by a previous
            // call does not stay on a field that now passes.
            ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtApartamento(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtEmail(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtTelefone(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtCelular(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");

            //Validaçaõ de nome vazio
            retorno = ValidacaoTela.validaVazio(view.getTxtNome()) && retorno;
            // retorno is still true before the name check, so at this point it holds only the name
            // result; the branch below therefore reflects the name alone, and later checks can
            // only turn it false.
            if (!retorno) {
                ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_NOME_INVALIDO"));
                exibeErroBtnAbaInformacoes = true;
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
            }
            //Validaçaõ de apartamento
            if (ValidacaoTela.validaApenasNumero(view.getTxtApartamento(), false, true)) {
                //nao ha verificaçaõ de repetição do apto para multiplos usuários
                ComponentesFactory.configurarValidacao(view.getTxtApartamento(), TipoValidacao.DEFAULT, "");
                // isAptoOk is read later by the lock-password block, which looks up repeated
                // passwords within this apartment; keeping it false on failure skips that lookup
                // for an apartment value that did not pass.
                isAptoOk = true;
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtApartamento(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_APTO_INVALIDO"));
                retorno = false;
                exibeErroBtnAbaInformacoes = true;
                isAptoOk = false;
            }
            //Validaçaõ de CPF
            if (ValidacaoTela.validaPermiteVazio(view.getTxtCpf())) {
                // When validaPermiteVazio accepts the CPF field, it keeps the default style and
                // validaCPF is not run, so it also does not count as a valid document.
                ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
            } else {
                // Only a CPF that passes validaCPF sets isDocumentoOk; a failure turns retorno
                // false and flags the information tab.
                if (!ValidacaoTela.validaCPF(view.getTxtCpf())) {
                    ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CPF_INVALIDO"));
                    retorno = false;
                    exibeErroBtnAbaInformacoes = true;
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
                    isDocumentoOk = true;
                }
            }
            //Validaçaõ de RG
            if (ValidacaoTela.validaPermiteVazio(view.getTxtRg())) {
                ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.DEFAULT, "");
            } else {
                //Se o RG nao é permitido ser vazio e nao contem numeros é invalido
                if (ValidacaoTela.validaVazio(ValidacaoTela.getApenasNumeros(view.getTxtRg()))) {
                    // The RG is judged on its digits only: validaVazio runs on the text returned
                    // by getApenasNumeros, and when that returns true the RG gets the error style;
                    // otherwise it counts as a valid document.
                    ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_RG_INVALIDO"));
                    retorno = false;
                    exibeErroBtnAbaInformacoes = true;
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.DEFAULT, "");
                    isDocumentoOk = true;
                }
            }
            //Validaçaõ de Email
            if (ValidacaoTela.validaPermiteVazio(view.getTxtEmail())) {
                ComponentesFactory.configurarValidacao(view.getTxtEmail(), TipoValidacao.DEFAULT, "");
            } else {
                // A non-empty email must pass validaEmail. Like the other personal fields, a
                // failure flags the information tab rather than the access tab.
                if (ValidacaoTela.validaEmail(view.getTxtEmail())) {
                    ComponentesFactory.configurarValidacao(view.getTxtEmail(), TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtEmail(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_EMAIL_INVALIDO"));
                    retorno = false;
                    exibeErroBtnAbaInformacoes = true;
                }
            }
            //Validaçaõ dos telefones adicionais
            if (ValidacaoTela.validaPermiteVazio(view.getTxtTelefone())) {
                ComponentesFactory.configurarValidacao(view.getTxtTelefone(), TipoValidacao.DEFAULT, "");
            } else {
                //se o Telefone nao contém numeros, é inválido.
                if (ValidacaoTela.validaVazio(ValidacaoTela.getApenasNumeros(view.getTxtTelefone()))) {
                    // Telephone and mobile use the same digits-only rule as the RG, each with its
                    // own message, and neither of them sets isDocumentoOk.
                    ComponentesFactory.configurarValidacao(view.getTxtTelefone(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_TELEFONE_INVALIDO"));
                    retorno = false;
                    exibeErroBtnAbaInformacoes = true;
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtTelefone(), TipoValidacao.DEFAULT, "");
                }

            }
            if (ValidacaoTela.validaPermiteVazio(view.getTxtCelular())) {
                ComponentesFactory.configurarValidacao(view.getTxtCelular(), TipoValidacao.DEFAULT, "");
            } else {
                //se o Celular não conteém numeros, é inválido
                if (ValidacaoTela.validaVazio(ValidacaoTela.getApenasNumeros(view.getTxtCelular()))) {
                    ComponentesFactory.configurarValidacao(view.getTxtCelular(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CELULAR_INVALIDO"));
                    retorno = false;
                    exibeErroBtnAbaInformacoes = true;
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtCelular(), TipoValidacao.DEFAULT, "");
                }
            }
            //Validação de Senha e Confirmar Senha da Fechadura
            if (ValidacaoTela.validaPermiteVazio(view.getPwdSenha())) {
                // When the lock password may be empty, both it and its confirmation are cleared
                // together, because the confirmation is only ever judged alongside the password.
                ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.DEFAULT, "");
            } else {
                //Se possuir letras é inválido
                if (ValidacaoTela.validaApenasNumero(view.getPwdSenha(), false, false)) {
                    //a senha deverá possuir uma quantidade minima de caracteres se o campo não é permitido ser vazio
                    if (view.getPwdSenha().getText().length() < String.valueOf(ObjetosGlobais.VALOR_MINIMO_SENHA_FECHADURA).length()) {
                        // The length test compares the typed length with the number of digits in
                        // VALOR_MINIMO_SENHA_FECHADURA, not with its value. For a minimum written
                        // with four digits, a three-character entry fails here and a
                        // four-character one goes on to the equality and value checks.
                        ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                        ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                        retorno = false;
                        exibeErroBtnAbaInformacoes = true;
                    } else {
                        //verifica se a senha e senha de confirmação são iguais, senão ele invalida ambas
                        if (ValidacaoTela.validaIguais(view.getPwdSenha().getText(), view.getPwdConfirmacaoSenha().getText())) {
                            //se as senhas tiverem valores menores que o mínimo, invalida ambas
                            try {
                                // Both entries are parsed as int and compared with the minimum
                                // value. Leading zeros pass the length test but not this one: with
                                // any four-digit minimum, "0999" parses to 999 and fails. Text too
                                // long for an int ends in the NumberFormatException handler and is
                                // treated as invalid.
                                int passValue = Integer.parseInt(view.getPwdSenha().getText());
                                int passConfirmValue = Integer.parseInt(view.getPwdConfirmacaoSenha().getText());
                                if (passValue >= ObjetosGlobais.VALOR_MINIMO_SENHA_FECHADURA && passConfirmValue >= ObjetosGlobais.VALOR_MINIMO_SENHA_FECHADURA) {
                                    //valida se o apto é válido, se não for, a senha não é pode ser validada, pois dependendo do apto pode existir uma senha repetida já anteriormente cadastrada.
                                    if (isAptoOk) {
                                        // The duplicate lookup uses a probe entity carrying only
                                        // the condominium, the apartment and the password. The id
                                        // of the user being edited is added so that this user's
                                        // own stored password is not counted as a repeat.
                                        CondominioEntity condominio = buscarCondominioConectado();
                                        UsuarioEntity usuarioVerificacao = new UsuarioEntity();
                                        usuarioVerificacao.setCondominio(condominio);
                                        usuarioVerificacao.setApartamento(view.getTxtApartamento().getText());
                                        usuarioVerificacao.setSenhaAcesso(view.getPwdSenha().getText());
                                        if (view.getUsuario() != null && view.getUsuario().getId() != null && view.getUsuario().getId() > 0) {
                                            usuarioVerificacao.setId(view.getUsuario().getId());
                                        }
                                        //verifica se a senha é repetida dentro do mesmo apto.
                                        if (getUsuarioService().buscarSenhaRepetida(usuarioVerificacao)) {
                                            // A repeated password errors only the password field;
                                            // the confirmation keeps the default style it was
                                            // given at the start of the method.
                                            ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_JA_CADASTRADA"));
                                            exibeErroBtnAbaInformacoes = true;
                                            retorno = false;
                                        } else {
                                            ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.DEFAULT, "");
                                            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.DEFAULT, "");
                                        }
                                    } else {
                                        // With an invalid apartment, both password fields are
                                        // shown as valid; the apartment field already carries the
                                        // error that makes validar return false.
                                        ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.DEFAULT, "");
                                        ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.DEFAULT, "");
                                    }
                                } else {
                                    ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                                    ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                                    retorno = false;
                                    exibeErroBtnAbaInformacoes = true;
                                }
                            } catch (NumberFormatException ex) {
                                ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                                ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                                retorno = false;
                                exibeErroBtnAbaInformacoes = true;
                            }
                        } else {
                            ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHAS_NAO_CONFEREM"));
                            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHAS_NAO_CONFEREM"));
                            retorno = false;
                            exibeErroBtnAbaInformacoes = true;
                        }

                    }
                } else {
                    // Reached when validaApenasNumero rejects the password, the first step of the
                    // chain digits only, length, equality, minimum value, duplicate; each failure
                    // in that chain skips the checks after it.
                    ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                    ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                    retorno = false;
                    exibeErroBtnAbaInformacoes = true;
                }
            }
            //validação dos campos de Login e Senha do software com o banco de dados
            if (ValidacaoTela.validaPermiteVazio(view.getTxtLogin()) && ValidacaoTela.validaPermiteVazio(view.getPwdSenhaSoftware())) {
                // Login and software password are optional as a pair. The block is cleared only
                // when validaPermiteVazio accepts both the login and the software password;
                // filling either one requires the full set checked below.
                ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");
            } else {
                // isLoginValido records a login failure, so the password branch below does not
                // reset the login field to the default style after it was marked.
                boolean isLoginValido = true;
                if (!ValidacaoTela.validaVazio(view.getTxtLogin())) {
                    ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                    retorno = false;
                    exibeErroBtnAbaInformacoesAcesso = true;
                    isLoginValido = false;
                } else {
                    // The repeat check for the login uses the condominium and the login only, with
                    // the edited user's id excluded, unlike the lock password, which is also
                    // matched on the apartment.
                    CondominioEntity condominio = buscarCondominioConectado();
                    UsuarioEntity usuarioVerificacao = new UsuarioEntity();
                    usuarioVerificacao.setCondominio(condominio);
                    usuarioVerificacao.setLogin(view.getTxtLogin().getText());
                    if (view.getUsuario() != null && view.getUsuario().getId() != null && view.getUsuario().getId() > 0) {
                        usuarioVerificacao.setId(view.getUsuario().getId());
                    }

                    if (getUsuarioService().buscarLoginRepetido(usuarioVerificacao)) {
                        ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_LOGIN_JA_CADASTRADO"));
                        exibeErroBtnAbaInformacoesAcesso = true;
                        retorno = false;
                        isLoginValido = false;
                    } else {
                        ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.DEFAULT, "");
                    }
                }
                // Both software password fields must pass validaVazio before their format and
                // equality are checked; otherwise each field that fails is marked on its own.
                if (ValidacaoTela.validaVazio(view.getPwdSenhaSoftware()) && ValidacaoTela.validaVazio(view.getPwdConfirmacaoSenhaSoftware())) {
                    ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
                    ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");

                    // Here validaApenasNumero is called with true as its third argument, unlike
                    // for the lock password, and no minimum length or value applies to the
                    // software password.
                    if (ValidacaoTela.validaApenasNumero(view.getPwdSenhaSoftware(), false, true) && ValidacaoTela.validaApenasNumero(view.getPwdConfirmacaoSenhaSoftware(), false, true)) {
                        ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
                        ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");

                        if (ValidacaoTela.validaIguais(view.getPwdSenhaSoftware().getText(), view.getPwdConfirmacaoSenhaSoftware().getText())) {
                            // The login is checked again so that a blank login with a filled,
                            // matching password still errors. A login already marked as repeated
                            // keeps its error because isLoginValido is false.
                            if (!ValidacaoTela.validaVazio(view.getTxtLogin())) {
                                ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                                retorno = false;
                                exibeErroBtnAbaInformacoesAcesso = true;
                            } else if (isLoginValido) {
                                ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.DEFAULT, "");
                            }
                            ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
                            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");
                        } else {
                            ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHAS_NAO_CONFEREM"));
                            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHAS_NAO_CONFEREM"));
                            retorno = false;
                            exibeErroBtnAbaInformacoesAcesso = true;
                        }
                    } else {
                        ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                        ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                        retorno = false;
                        exibeErroBtnAbaInformacoesAcesso = true;
                    }
                } else {
                    if (!ValidacaoTela.validaVazio(view.getPwdSenhaSoftware())) {
                        ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                    } else {
                        ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
                    }
                    if (!ValidacaoTela.validaVazio(view.getPwdConfirmacaoSenhaSoftware())) {
                        ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                    } else {
                        ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");
                    }
                    // This path fails validation and flags the access tab even when only one of
                    // the two software password fields is missing.
                    exibeErroBtnAbaInformacoesAcesso = true;
                    retorno = false;
                }
            }

            // At the end, a tab with any error loses both the selected and the plain tab classes
            // and gets the error class; the contains check avoids adding it twice. Tabs without
            // errors keep the classes restored at the start.
            if (exibeErroBtnAbaInformacoes && !view.getBtnAbaInformacoes().getStyleClass().contains(Estilo.CLASSE_ERRO_ABA.getClasse())) {
                view.getBtnAbaInformacoes().getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
                view.getBtnAbaInformacoes().getStyleClass().removeAll(Estilo.BOTAO_ABA.getClasse());
                view.getBtnAbaInformacoes().getStyleClass().add(Estilo.CLASSE_ERRO_ABA.getClasse());
            }
            if (exibeErroBtnAbaInformacoesAcesso && !view.getBtnAbaInformacoesAcesso().getStyleClass().contains(Estilo.CLASSE_ERRO_ABA.getClasse())) {
                view.getBtnAbaInformacoesAcesso().getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
                view.getBtnAbaInformacoesAcesso().getStyleClass().removeAll(Estilo.BOTAO_ABA.getClasse());
                view.getBtnAbaInformacoesAcesso().getStyleClass().add(Estilo.CLASSE_ERRO_ABA.getClasse());
            }
        } else {
            // Visitors and service providers skip the tab logic. A keychain with a non-null,
            // non-zero code is checked for duplicates first; on a duplicate an error dialog is
            // shown and false is returned at once, before any field is reset or checked.
            if (view.getChaveiro() != null && view.getChaveiro().getCodigo() != null && view.getChaveiro().getCodigo() != 0) {
                ChaveiroTAGEntity chaveiro = view.getChaveiro();
                // When editing, the keychain is linked to the user on screen before the repeat
                // check, and the edit flag is passed along with it.
                if (view.isEdicao()) {
                    chaveiro.setUsuario(view.getUsuario());
                }
                if (getChaveiroController().buscarChaveiroRepetido(chaveiro, view.isEdicao())) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                    return false;
                }
            }
            // The remote control follows the same rule, with the same dialog and immediate false,
            // and is checked only after the keychain has passed.
            if (view.getControle() != null && view.getControle().getCodigo() != null && view.getControle().getCodigo() != 0) {
                ControleRFEntity controle = view.getControle();
                if (view.isEdicao()) {
                    controle.setUsuario(view.getUsuario());
                }
                if (getControleController().buscarControleRepetido(controle, view.isEdicao())) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE"))).mostrarDialog();
                    return false;
                }
            }
            //pane visitante
            ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
            // The visitor branch resets the same fields as the resident branch plus the visitor
            // password, but not the apartment, which this branch never checks.
            ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtEmail(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtTelefone(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtCelular(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdSenha(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenha(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtLogin(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdSenhaSoftware(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdConfirmacaoSenhaSoftware(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.DEFAULT, "");

            //Validaçaõ de nome vazio
            retorno = ValidacaoTela.validaVazio(view.getTxtNome()) && retorno;
            // Visitor errors raise no tab flags; otherwise the name, CPF and RG rules are the same
            // as for residents.
            if (!retorno) {
                ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_NOME_INVALIDO"));
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
            }

            //Validaçaõ de CPF
            if (ValidacaoTela.validaPermiteVazio(view.getTxtCpf())) {
                ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
            } else {
                if (!ValidacaoTela.validaCPF(view.getTxtCpf())) {
                    ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CPF_INVALIDO"));
                    retorno = false;
                } else {
                    isDocumentoOk = true;
                    ComponentesFactory.configurarValidacao(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
                }
            }
            //Validaçaõ de RG
            if (ValidacaoTela.validaPermiteVazio(view.getTxtRg())) {
                ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.DEFAULT, "");
            } else {
                //Se o RG nao é permitido ser vazio e nao contem numeros é invalido
                if (ValidacaoTela.validaVazio(ValidacaoTela.getApenasNumeros(view.getTxtRg()))) {
                    ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_RG_INVALIDO"));

                    retorno = false;
                } else {
                    isDocumentoOk = true;
                    ComponentesFactory.configurarValidacao(view.getTxtRg(), TipoValidacao.DEFAULT, "");
                }
            }
            //O visitante deve possuir ao menos um documento válido
            if (!isDocumentoOk) {
                // With neither a CPF accepted by validaCPF nor an RG with digits, both fields are
                // marked through configurarValidacaoPaneTempo. A CPF or RG accepted by
                // validaPermiteVazio does not set isDocumentoOk, so it does not satisfy this rule.
                retorno = false;
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtCpf(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CPF_INVALIDO"));
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtRg(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_RG_INVALIDO"));
            } else {
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtRg(), TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtCpf(), TipoValidacao.DEFAULT, "");
            }

            // The visitor password follows the lock-password rules (digits only, digit count of
            // the minimum, minimum value) but has no confirmation field and no equality step.
            if (ValidacaoTela.validaPermiteVazio(view.getPwdSenhaVisitante())) {
                ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.DEFAULT, "");
            } else {
                if (ValidacaoTela.validaApenasNumero(view.getPwdSenhaVisitante(), false, false)) {
                    if (view.getPwdSenhaVisitante().getText().length() < String.valueOf(ObjetosGlobais.VALOR_MINIMO_SENHA_FECHADURA).length()) {
                        ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                        retorno = false;

                    } else {
                        try {
                            int passValue = Integer.parseInt(view.getPwdSenhaVisitante().getText());
                            if (passValue < ObjetosGlobais.VALOR_MINIMO_SENHA_FECHADURA) {
                                ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                                retorno = false;
                            } else {
                                // The visitor repeat check sets no apartment on the probe, unlike
                                // the resident check; only the condominium, the password and, when
                                // editing, the user's id are set.
                                CondominioEntity condominio = buscarCondominioConectado();
                                UsuarioEntity usuarioVerificacao = new UsuarioEntity();
                                usuarioVerificacao.setCondominio(condominio);
                                usuarioVerificacao.setSenhaAcesso(view.getPwdSenhaVisitante().getText());
                                if (view.getUsuario() != null && view.getUsuario().getId() != null && view.getUsuario().getId() > 0) {
                                    usuarioVerificacao.setId(view.getUsuario().getId());
                                }
                                if (getUsuarioService().buscarSenhaRepetida(usuarioVerificacao)) {
                                    ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_JA_CADASTRADA"));
                                    retorno = false;
                                } else {
                                    ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.DEFAULT, "");
                                }
                            }
                        } catch (NumberFormatException ex) {
                            ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                            retorno = false;
                        }
                    }
                } else {
                    ComponentesFactory.configurarValidacao(view.getPwdSenhaVisitante(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                    retorno = false;
                }
            }
        }
        // retorno is false if any check failed; the visitor branch may already have returned false
        // earlier from the duplicate credential checks.
        return retorno;
    }

    /*
    Busca a lista de membros do mesmo apartamento.
     */
    public List<UsuarioEntity> buscarMembrosApartamento(UsuarioEntity usuario) {
        // The given user is assigned the connected condominium before the lookup, so the caller's
        // object is changed. Without a connection an empty list is returned.
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {

            usuario.setCondominio(condominio);
            return getUsuarioService().buscarMembrosApartamento(usuario);
        }
        return new ArrayList<>();
    }

    public UsuarioEntity buscarDadosCompletoUsuario(UsuarioEntity usuario) {
        // A condominium counts as missing when it is null or its id is null or 0; only then is the
        // connected one filled in. With no connection the input is returned unchanged and no
        // lookup is made.
        if ((usuario.getCondominio() == null || usuario.getCondominio() != null && (usuario.getCondominio().getId() == null || usuario.getCondominio().getId() == 0))) {
            CondominioEntity condominio = buscarCondominioConectado();
            if (condominio == null) {
                return usuario;
            }
            usuario.setCondominio(condominio);
        }
        System.out.println("Buscando otimizacao");
        // The full record comes from buscarPorIdCompletoOtimizacao, keyed on the user as set up
        // above, including its condominium.
        return getUsuarioService().buscarPorIdCompletoOtimizacao(usuario);
    }

    /**
     * Builds one label per Nivel in declaration order, so a list index matches the level's
     * ordinal. Each Nivel name must also exist as a RotuloOpcao constant, because valueOf throws
     * IllegalArgumentException otherwise.
     */
    public List<String> buscarListaNivelAcesso(Map<RotuloOpcao, Rotulo> labelsAtuais) {
        CondominioEntity condominio = buscarCondominioConectado();
        List<String> retorno = new ArrayList<>();
        if (condominio != null) {
            for (Nivel nivel : Nivel.values()) {
                // A custom label from labelsAtuais is used when it is present and not blank after
                // trimming; otherwise the localized string keyed PELRETRA_ plus the level name is
                // used. Without a connected condominium, custom labels are ignored entirely.
                if (labelsAtuais.get(RotuloOpcao.valueOf(nivel.name())) != null
                        && labelsAtuais.get(RotuloOpcao.valueOf(nivel.name())).getRotulo() != null
                        && !labelsAtuais.get(RotuloOpcao.valueOf(nivel.name())).getRotulo().trim().isEmpty()) {
                    retorno.add(labelsAtuais.get(RotuloOpcao.valueOf(nivel.name())).getRotulo());
                } else {
                    retorno.add(StringsSistema.getString("PELRETRA_" + nivel.name()));
                }
            }
        } else {
            for (Nivel nivel : Nivel.values()) {
                retorno.add(StringsSistema.getString("PELRETRA_" + nivel.toString()));
            }
        }

        return retorno;
    }

    public List<String> buscarListaCategoriaUsuario() {
        return buscarListaCategoriaUsuario(null);
    }

    /**
     * null gives every category except ADMIN and NAO_USADO, in declaration order; true gives only
     * the resident label; false gives the visitor label, then the service provider label. Each
     * label is the localized string keyed PELRETRA_ plus the category name.
     */
    public List<String> buscarListaCategoriaUsuario(Boolean isMorador) {
        List<String> retorno = new ArrayList<>();
        if (isMorador == null) {
            for (Categoria cat : Categoria.values()) {
                if (cat != Categoria.ADMIN && cat != Categoria.NAO_USADO) {
                    retorno.add(StringsSistema.getString("PELRETRA_" + cat.toString()));
                }
            }
        } else if (isMorador) {
            retorno.add(StringsSistema.getString("PELRETRA_" + Categoria.MORADOR.toString()));
        } else {
            retorno.add(StringsSistema.getString("PELRETRA_" + Categoria.VISITANTE.toString()));
            retorno.add(StringsSistema.getString("PELRETRA_" + Categoria.PRESTADOR_SERVICO.toString()));
        }
        return retorno;
    }

    /**
     * The overloads fill in defaults and all reach the three-argument version: empty text,
     * residents not restricted and active users only. buscarTodosUsuarios is the one that also
     * includes inactive users.
     */
    public List<UsuarioEntity> buscarUsuarios() {
        return buscarUsuarios("");
    }

    public List<UsuarioEntity> buscarUsuarios(String texto) {
        return buscarUsuarios(texto, false);
    }

    public List<UsuarioEntity> buscarUsuarios(boolean apenasMoradores) {
        return buscarUsuarios("", apenasMoradores);
    }

    public List<UsuarioEntity> buscarUsuarios(String texto, boolean apenasMoradores) {
        return buscarUsuarios(texto, apenasMoradores, true);
    }

    public List<UsuarioEntity> buscarTodosUsuarios() {
        return buscarUsuarios("", false, false);
    }

    /**
     * Every search needs a connected condominium; without one, a new empty list is returned rather
     * than null.
     */
    public List<UsuarioEntity> buscarUsuarios(String texto, boolean apenasMoradores, boolean apenasAtivos) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {

            return getUsuarioService().buscarUsuarios(condominio, texto, apenasMoradores, apenasAtivos);
        }
        return new ArrayList<>();
    }

    /**
     * Residents and visitors are searched with true passed as the service's third argument, which
     * callers of these two methods cannot change.
     */
    public List<UsuarioEntity> buscarMoradores(String texto) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getUsuarioService().buscarMoradores(condominio, texto, true);
        }
        return new ArrayList<>();
    }

    public List<UsuarioEntity> buscarVisitantes(String texto) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {

            return getUsuarioService().buscarVisitantes(condominio, texto, true);
        }
        return new ArrayList<>();
    }

    public List<UsuarioEntity> buscarUsuariosId() {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getUsuarioService().buscarUsuariosId(condominio);
        }
        return new ArrayList<>();
    }

    public boolean apagar(UsuarioEntity usuario) {
        return apagar(usuario, false);
    }

    /**
     * Deletes on the device first and then in the database, and returns true only when the device
     * replies 10 and the local delete succeeds. isExcluirTudo is set by apagarTodos: it leaves
     * enviandoComando and the connection state for that caller to restore once after the whole run
     * instead of after each user.
     */
    public boolean apagar(UsuarioEntity usuario, boolean isExcluirTudo) {
        CondominioEntity condominio = buscarCondominioConectado();
        // enviandoComando is raised before the condominium check, so the no-condominium branch at
        // the end lowers it too, whatever isExcluirTudo is.
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            usuario.setCondominio(condominio);
            // In the test version the device is never contacted: the result is the local delete
            // alone, and the connection state is left untouched.
            if (!ObjetosGlobais.isVersaoTeste()) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                int flag = -1;

                //Executa a exclusão na controladora, directamente.
                usuario = (UsuarioEntity) MIPEthernet.excluirUsuario(usuario, ObjetosGlobais.getConexao());
                // excluirUsuario returns an entity whose getRetorno holds the device reply. The
                // local variable is replaced by it, so the local delete below uses the returned
                // entity.
                flag = usuario.getRetorno();
                System.out.println("Retorno do MIP." + flag);
                //Em caso de sucesso, executa a exclusão localmente do Banco.
                if (flag == 10 && getUsuarioService().apagar(usuario)) {
                    // After a full success, the user update time is saved unless this call is part
                    // of apagarTodos, which saves it once at the end of its run.
                    if (!isExcluirTudo) {
                        salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_USUARIO);
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }
                    return true;
                }
                // A device reply other than 10, or a failed local delete after a reply of 10, ends
                // here with false and no retry.
                if (!isExcluirTudo) {
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    ObjetosGlobais.setEnviandoComando(false);
                }
                return false;
            } else {
                boolean retornoTeste = getUsuarioService().apagar(usuario);
                if (!isExcluirTudo) {
                    ObjetosGlobais.setEnviandoComando(false);
                }
                return retornoTeste;
            }
        } else {
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
            return false;
        }
    }

    /**
     * The service is created on the first call and reused for the life of this controller.
     */
    private UsuarioService getUsuarioService() {
        if (usuarioService == null) {
            usuarioService = new UsuarioService();
        }
        return usuarioService;
    }

    private ConfiguracaoService getConfiguracaoService() {
        if (configuracaoService == null) {
            configuracaoService = new ConfiguracaoService();
        }
        return configuracaoService;
    }

    public int salvar(UsuarioEntity usuario) {
        return salvar(usuario, true);
    }

    /**
     * Saves one user on the device and, after a reply of 10, in the database. When isPorUsuario is
     * true it then saves or deletes the user's keychains and controls and, for residents,
     * fingerprints and faces. The result is 10 on full success, the last credential result, a
     * connection code when event sending could not be turned off, or 11, 134, 135 or 136 from the
     * branches below. With isPorUsuario false, events are never toggled and enviandoComando stays
     * raised for the caller.
     */
    public int salvar(UsuarioEntity usuario, boolean isPorUsuario) {
        System.out.println("Tentando Salvar");
        CondominioEntity condominio = buscarCondominioConectado();
        boolean isNovo = false;
        boolean isMorador = true;
        int flag = -1;
        ObjetosGlobais.setEnviandoComando(true);
        // Only visitors and service providers count as non-residents; a null category is treated
        // as a resident.
        if (usuario.getTipoUsuario() != null && (usuario.getTipoUsuario().equals(Categoria.VISITANTE) || usuario.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO))) {
            isMorador = false;
        }
        System.out.println("Morador:" + isMorador);
        if (condominio != null) {
            usuario.setCondominio(condominio);
            // The start date defaults to now. For residents the end date is always replaced by
            // getDataLimite(true), while a visitor keeps any end date already set and gets
            // getDataLimite(false) only when it is missing.
            if (usuario.getDataInicio() == null) {
                usuario.setDataInicio(getData());
            }
            if (usuario.getDataFim() == null || isMorador) {
                usuario.setDataFim(getDataLimite(isMorador));
            }
            // The photo is stamped with the current date and the condominium on every save; a
            // photo with bytes but no id is new and is marked ATIVO.
            if (usuario.getFoto() != null) {
                usuario.getFoto().setDataRegistro(getData());
                usuario.getFoto().setCondominio(condominio);
                if (usuario.getFoto().getId() == null && usuario.getFoto().getFoto() != null) {
                    usuario.getFoto().setStatus(StatusSistema.ATIVO);
                }
            }
            // A non-null id means an edit; the device is contacted only outside the test version.
            if (usuario.getId() != null) {
                System.out.println("Edição do usuário.");
                // The original id is kept to compare with the id the device returns after a reply
                // of 13.
                long usuarioId = usuario.getId();
                if (!ObjetosGlobais.isVersaoTeste()) {
                    if (isPorUsuario) {
                        // Event sending is turned off before the write. Connection replies 10, 27
                        // and 2 let the save continue; any other reply is returned as the result
                        // after the state is restored and enviandoComando is lowered.
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        System.out.println("Tentando eesativar o envio de eventos.");
                        MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
                        System.out.println("Desativou envio de eventos.");
                        System.out.println("Retorno:" + ObjetosGlobais.getConexao().getRetorno());
                        if (ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        } else {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }
                            ObjetosGlobais.setEnviandoComando(false);
                            return ObjetosGlobais.getConexao().getRetorno();
                        }

                    }

                    // editarUsuario returns the updated entity with the device reply in
                    // getRetorno; the local variable takes it, so later steps work on the returned
                    // data.
                    usuario = (UsuarioEntity) MIPEthernet.editarUsuario(usuario, ObjetosGlobais.getConexao());
                    flag = usuario.getRetorno();
                    System.out.println("Retorno do MIP." + flag);
                    // On reply 13 the returned id decides the path. If it is greater than the
                    // original id, 11 is returned at once without saving. Otherwise the user is
                    // sent again with adicionarUsuario and treated as new, so a reply of 10
                    // creates it in the database instead of updating it.
                    if (flag == 13) {
                        if (isPorUsuario) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        }
                        if (usuario.getId()> usuarioId){
                            if (isPorUsuario) {
                                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                }
                                ObjetosGlobais.setEnviandoComando(false);
                            }

                            return 11;
                        }
                        usuario = (UsuarioEntity) MIPEthernet.adicionarUsuario(usuario, ObjetosGlobais.getConexao());
                        flag = usuario.getRetorno();
                        isNovo = true;
                        System.out.println("Retorno do MIP Após correção da Flag Identificador Invalido." + flag);

                    }
                    // flag is read again from the final entity so that it reflects the last device
                    // call of this branch.
                    flag = usuario.getRetorno();
                    System.out.println("Retorno do MIP." + flag);
                }

            } else {
                System.out.println("Novo Usuário");
                isNovo = true;
                // The new id is one past a global counter: residents use getQuantidadeUsuarios,
                // while visitors and providers add getQuantidadeUsuariosVisitante to
                // INICIO_ID_VISITANTE. With a resident counter of 41 the new id is 42. When id is
                // null, 134 is returned before any device call.
                Long id = null;
                if (isMorador) {
                    id = ObjetosGlobais.getQuantidadeUsuarios();
                } else {
                    id = ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getQuantidadeUsuariosVisitante();
                }
                System.out.println("Id do ultimo usuario:" + id);
                if (id == null) {
                    if (isPorUsuario) {

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }

                    return 134;
                } else {
                    usuario.setId(id + 1);
                    usuario.setDataRegistro(getData());
                    usuario.setStatus(StatusSistema.ATIVO);
                }
                System.out.println("Novo Usuario:" + usuario);
                System.out.println("Quantidade dispositivos do usuario:" + usuario.getDispositivos().size());
                System.out.println("Chaveiros do usuario:" + usuario.getChaveiros());
                System.out.println("Controles do usuario:" + usuario.getControles());
                System.out.println("Digitais do usuario:" + usuario.getBiometrias());
                System.out.println("Dias da Semana:" + Arrays.toString(usuario.getDiasDaSemana()));
                if (!ObjetosGlobais.isVersaoTeste()) {
                    // The same event-off step as in the edit branch, accepting the same connection
                    // replies 10, 27 and 2.
                    if (isPorUsuario) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
                        if (ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        } else {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }
                            ObjetosGlobais.setEnviandoComando(false);
                            return ObjetosGlobais.getConexao().getRetorno();
                        }
                    }

                    usuario = (UsuarioEntity) MIPEthernet.adicionarUsuario(usuario, ObjetosGlobais.getConexao());
                    flag = usuario.getRetorno();
                    System.out.println("Retorno do MIP." + flag);
                    // On reply 13 for a new user, a visitor or provider id below
                    // INICIO_ID_VISITANTE is moved into the visitor range by adding
                    // INICIO_ID_VISITANTE, before it is compared with the id that was sent.
                    if (flag == 13) {

                        if ((usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) && usuario.getId() < ObjetosGlobais.INICIO_ID_VISITANTE) {
                            long novoId = ObjetosGlobais.INICIO_ID_VISITANTE + usuario.getId();
                            usuario.setId(novoId);
                        }

                        if (isPorUsuario) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        }

                        // The returned id is compared with the one sent, id + 1. If it is higher,
                        // the user is added again with the returned id. If it is lower, local
                        // records for that id are removed with apagarUsuariosSGA first, returning
                        // 135 if that fails, and then the user is added again. If it is equal,
                        // there is no retry: flag stays 13 and the method ends with 136.
                        if (usuario.getId() > id + 1) {
                            usuario = (UsuarioEntity) MIPEthernet.adicionarUsuario(usuario, ObjetosGlobais.getConexao());
                            flag = usuario.getRetorno();
                            System.out.println("Retorno do MIP apos Resposta IDENTIFICADOR_INVALIDO 1 ." + flag);
                        } else if (usuario.getId() < id + 1) {
                            //apaga dados residuais do usuario para evitar erros (ou caso o usuário verdadeiro ja tenha sido apagado).
                            if (!getUsuarioService().apagarUsuariosSGA(usuario)) {
                                if (isPorUsuario) {
                                    MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                    }
                                    ObjetosGlobais.setEnviandoComando(false);
                                }
                                return 135;
                            }

                            usuario = (UsuarioEntity) MIPEthernet.adicionarUsuario(usuario, ObjetosGlobais.getConexao());
                            flag = usuario.getRetorno();
                            System.out.println("Retorno do MIP apos Resposta IDENTIFICADOR_INVALIDO 2 ." + flag);
                        }

                    }
                }
            }
            // Only a final reply of 10 reaches the database: new users, including edits redirected
            // to an add, are created, and the others are updated.
            if (flag == 10) {
                boolean retorno = false;
                if (isNovo) {
                    retorno = getUsuarioService().criarUsuario(usuario);
                } else {

                    retorno = getUsuarioService().atualizarUsuario(usuario);
                }
                if (retorno) {
                    // The global counters move to the saved id so the next new user gets the next
                    // number. For visitors the offset is removed and floored at 0, so id
                    // INICIO_ID_VISITANTE + 7 stores 7.
                    if (isNovo) {
                        //atualiza a quantidade global de usuários
                        if (isMorador) {
                            ObjetosGlobais.setQuantidadeUsuarios(usuario.getId());
                        } else {
                            System.out.println("Usuario Visitante salvo = ID:" + usuario.getId());
                            ObjetosGlobais.setQuantidadeUsuariosVisitante(usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE > 0 ? usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE : 0L);
                            System.out.println("Ultimo ID Visitante = ID:" + ObjetosGlobais.getQuantidadeUsuariosVisitante());
                        }

                    }
                    // The user update time is recorded under the resident or the visitor type,
                    // according to isMorador.
                    if (isMorador) {
                        salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_USUARIO);
                    } else {
                        salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_USUARIO_VISITANTE);
                    }

                    // Credentials are handled only when isPorUsuario is true. flag is overwritten
                    // by each credential action, so the method returns the result of the last one.
                    if (isPorUsuario) {
                        if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {
                            // Each credential is linked to a minimal user holding only the id and
                            // category, so it refers to the id the device finally accepted.
                            UsuarioEntity usuarioChaveiro = new UsuarioEntity();
                            usuarioChaveiro.setId(usuario.getId());
                            usuarioChaveiro.setTipoUsuario(usuario.getTipoUsuario());
                            for (ChaveiroTAGEntity chaveiro : usuario.getChaveiros()) {
                                chaveiro.setUsuario(usuarioChaveiro);
                                // A credential is saved when it is active and either new or marked
                                // as edited. It is deleted when it has an id and is INATIVO or
                                // INATIVO_PERDA_ROUBO. Anything else is left alone and does not
                                // change flag. A failed delete becomes 134, and the first result
                                // other than 10 stops the loop.
                                if ((chaveiro.getId() == null && chaveiro.getStatus() == StatusSistema.ATIVO) || (chaveiro.getId() != null && chaveiro.getStatus() == StatusSistema.ATIVO && chaveiro.isEdicao())) {
                                    flag = getChaveiroController().salvar(chaveiro, true);
                                } else if (chaveiro.getId() != null && (chaveiro.getStatus() == StatusSistema.INATIVO || chaveiro.getStatus() == StatusSistema.INATIVO_PERDA_ROUBO)) {
                                    if (getChaveiroController().apagar(chaveiro, true, true)) {
                                        flag = 10;
                                    } else {
                                        flag = 134;
                                    }
                                }
                                if (flag != 10) {
                                    break;
                                }
                            }
                            // The keychain update time is saved only when the loop ends with 10.
                            // flag also carries into the controls loop, so after a keychain
                            // failure, a control that is left alone keeps that failure and stops
                            // the control loop at once.
                            if (flag == 10) {
                                if (isMorador) {
                                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG);
                                } else {
                                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
                                }
                            }
                        }
                        if (usuario.getControles() != null && usuario.getControles().size() > 0) {
                            System.out.println("Tentanto SAlvar o controle");
                            UsuarioEntity usuarioControle = new UsuarioEntity();
                            usuarioControle.setId(usuario.getId());
                            usuarioControle.setTipoUsuario(usuario.getTipoUsuario());
                            // Controls follow the same save-or-delete rules and stop condition as
                            // keychains; their delete call takes one boolean where the keychain
                            // delete takes two.
                            for (ControleRFEntity controle : usuario.getControles()) {
                                controle.setUsuario(usuarioControle);
                                if ((controle.getId() == null && controle.getStatus() == StatusSistema.ATIVO) || (controle.getId() != null && controle.getStatus() == StatusSistema.ATIVO && controle.isEdicao())) {
                                    flag = getControleController().salvar(controle, true);
                                } else if (controle.getId() != null && (controle.getStatus() == StatusSistema.INATIVO || controle.getStatus() == StatusSistema.INATIVO_PERDA_ROUBO)) {
                                    if (getControleController().apagar(controle, true)) {
                                        flag = 10;
                                    } else {
                                        flag = 134;
                                    }
                                }
                                if (flag != 10) {
                                    break;
                                }
                            }
                            if (flag == 10) {
                                if (isMorador) {
                                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF);
                                } else {
                                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
                                }
                            }
                        }
                        // Fingerprints and faces are handled only when the category is exactly
                        // MORADOR, unlike isMorador, which also treats a null category as a
                        // resident.
                        if (usuario.getTipoUsuario()==Categoria.MORADOR){
                            if (usuario.getBiometrias() != null && usuario.getBiometrias().size() > 0) {
                                System.out.println("Tentanto SAlvar a Template");
                                UsuarioEntity usuarioTemplate = new UsuarioEntity();
                                usuarioTemplate.setId(usuario.getId());
                                usuarioTemplate.setTipoUsuario(usuario.getTipoUsuario());
                                // Templates use the same save-or-delete rules, stop condition and
                                // carried-over flag as the credentials above, with a single update
                                // time type for all of them.
                                for (TemplateEntity template : usuario.getBiometrias()) {
                                    template.setUsuario(usuarioTemplate);
                                    if ((template.getId() == null && template.getStatus() == StatusSistema.ATIVO) || (template.getId() != null && template.getStatus() == StatusSistema.ATIVO && template.isEdicao())) {
                                        flag = getTemplateController().salvar(template, true);
                                    } else if (template.getId() != null && (template.getStatus() == StatusSistema.INATIVO || template.getStatus() == StatusSistema.INATIVO_PERDA_ROUBO)) {
                                        if (getTemplateController().apagar(template, true)) {
                                            flag = 10;
                                        } else {
                                            flag = 134;
                                        }
                                    }
                                    if (flag != 10) {
                                        break;
                                    }
                                }
                                if (flag == 10) {
                                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_TEMPLATE);
                                }
                            }
                            // Faces are handled last, with the same rules as templates and their
                            // own update time type.
                            if (usuario.getFaces() != null && usuario.getFaces().size() > 0) {
                                System.out.println("Tentanto SAlvar a Face");
                                UsuarioEntity usuarioFace = new UsuarioEntity();
                                usuarioFace.setId(usuario.getId());
                                usuarioFace.setTipoUsuario(usuario.getTipoUsuario());
                                for (FaceEntity face : usuario.getFaces()) {
                                    face.setUsuario(usuarioFace);
                                    if ((face.getId() == null && face.getStatus() == StatusSistema.ATIVO) || (face.getId() != null && face.getStatus() == StatusSistema.ATIVO && face.isEdicao())) {
                                        flag = getFaceController().salvar(face, true);
                                    } else if (face.getId() != null && (face.getStatus() == StatusSistema.INATIVO || face.getStatus() == StatusSistema.INATIVO_PERDA_ROUBO)) {
                                        if (getFaceController().apagar(face, true)) {
                                            flag = 10;
                                        } else {
                                            flag = 134;
                                        }
                                    }
                                    if (flag != 10) {
                                        break;
                                    }
                                }
                                if (flag == 10) {
                                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_FACE);
                                }
                            }
                        }
                        // After all credentials, event sending is turned back on and the state is
                        // returned to monitoring; the reply to this call does not change flag.
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }
                } else {
                    // A failed database write after a device reply of 10 returns 135; event
                    // sending is still turned back on when isPorUsuario is true.
                    flag = 135;
                    if (isPorUsuario) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }
                }
                return flag;
            }
        }
        // Reached with no condominium or with a final device flag other than 10; both cases return
        // 136. Event sending is turned back on only when there is a condominium and this is not
        // the test version.
        if (isPorUsuario) {
            if (condominio != null && !ObjetosGlobais.isVersaoTeste()) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
            }
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
        }
        return 136;
    }

    /**
     * The sub-controllers for each credential type are built on first use and reused for the rest
     * of this controller's life.
     */
    private ChaveiroTAGController getChaveiroController() {
        if (chaveiroController == null) {
            chaveiroController = new ChaveiroTAGController();
        }
        return chaveiroController;
    }

    private ControleRFController getControleController() {
        if (controleController == null) {
            controleController = new ControleRFController();
        }
        return controleController;
    }

    private TemplateController getTemplateController() {
        if (templateController == null) {
            templateController = new TemplateController();
        }
        return templateController;
    }

    private FaceController getFaceController() {
        if (faceController == null) {
            faceController = new FaceController();
        }
        return faceController;
    }

    /**
     * Keeps the members whose photo has an id and a non-empty byte array, in input order; the
     * input list itself is not changed.
     */
    public List<UsuarioEntity> buscarMembrosComFoto(List<UsuarioEntity> membros) {
        List<UsuarioEntity> retorno = new ArrayList<>();
        for (UsuarioEntity usr : membros) {
            if (usr.getFoto() != null && usr.getFoto().getId() != null && usr.getFoto().getFoto() != null && usr.getFoto().getFoto().length > 0) {
                retorno.add(usr);
            }
        }
        return retorno;
    }

    /**
     * Passes the text and each field-filter flag to the service for the connected condominium; how
     * the flags combine is decided by the service.
     */
    public List<UsuarioEntity> buscarUsuarios(String texto, boolean isTodos, boolean isNome, boolean isCpf, boolean isRG, boolean isApto, boolean isTag) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {

            return getUsuarioService().buscarUsuarios(condominio, texto, isTodos, isNome, isCpf, isRG, isApto, isTag);
        }
        return new ArrayList<>();
    }

    /*
    Método para buscar os dados complementares (ja que não são mostrados na tabela de visualização), para todos os usuários na visualização.
     */
    public UsuarioEntity buscarDadosComplementoVisitante(UsuarioEntity dado) {
        // Only a null condominium is filled in here, unlike buscarDadosCompletoUsuario, which also
        // replaces a condominium whose id is null or 0.
        if (dado.getCondominio() == null) {
            CondominioEntity condominio = buscarCondominioConectado();
            if (condominio != null) {
                dado.setCondominio(condominio);
            }
        }
        if (dado.getCondominio() != null) {
            return getUsuarioService().buscarDadosComplementoVisitante(dado);
        }
        return dado;
    }

    /*
    Método para buscar a quantidade de usuários com base no condominio conectado (caso esteja ativo)
     */
    public long buscarQuantidadeUsuarios() {
        // A result of 0 means either no connected condominium or a count of zero from the service.
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getUsuarioService().buscarQuantidade(condominio);
        }
        return 0L;
    }

    public int salvarEmLote(UsuarioEntity usuario) {
        return salvarEmLote(usuario, false);
    }

    /*
    Método para salvar a lista de usuários em lote, sem tentar mandar para as controladoras.
     */
    public int salvarEmLote(UsuarioEntity usuario, boolean isDezUsuarios) {
        // Works only on the in-memory list from ObjetosGlobais.getListaUsuarios and on
        // ObjetosGlobais.setUsuario, never on the device or the database, and returns 10 in every
        // case, including when there is no condominium and nothing is done.
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {

            if (!isDezUsuarios) {
                if (usuario.getDataInicio() == null) {
                    usuario.setDataInicio(getData());
                }
                if (usuario.getDataFim() == null) {
                    usuario.setDataFim(getDataLimite(true));
                }
                if (usuario.getId() == null || usuario.getId() == 0) {
                    System.out.println("Novo");
                    // The new id is one past the larger of the resident counter (0 when it is
                    // null) and every id already in the list: with a counter of 5 and list ids 3
                    // and 7, the new user gets 8.
                    Long id = ObjetosGlobais.getQuantidadeUsuarios() != null ? ObjetosGlobais.getQuantidadeUsuarios() : 0;
                    for (UsuarioEntity usuarioLote : ObjetosGlobais.getListaUsuarios()) {
                        if (usuarioLote.getId() > id) {
                            id = usuarioLote.getId();
                        }
                    }
                    usuario.setId(id + 1);
                    usuario.setDataRegistro(getData());
                    usuario.setStatus(StatusSistema.ATIVO);

                    // The new user is handed to ObjetosGlobais.setUsuario with its id,
                    // registration date and ATIVO status already set.
                    ObjetosGlobais.setUsuario(usuario);
                } else {
                    System.out.println("Edicao");
                    // An edit replaces the list entry that has the same id, in place and at the
                    // same position; when no entry matches, nothing changes.
                    for (UsuarioEntity usuarioLote : ObjetosGlobais.getListaUsuarios()) {
                        if (usuario.getId().equals(usuarioLote.getId())) {
                            ObjetosGlobais.getListaUsuarios().set(ObjetosGlobais.getListaUsuarios().indexOf(usuarioLote), usuario);
                            break;
                        }
                    }
                }
            } else {
                // The ten-user branch takes the same base id as a single new batch user, then
                // builds users id + 1 to id + 10.
                Long id = ObjetosGlobais.getQuantidadeUsuarios() != null ? ObjetosGlobais.getQuantidadeUsuarios() : 0;
                for (UsuarioEntity usuarioLote : ObjetosGlobais.getListaUsuarios()) {
                    if (usuarioLote.getId() > id) {
                        id = usuarioLote.getId();
                    }
                }
                // The allowed-days array is sized to the DiasSemana enum and indexed by ordinal.
                // Every constant listed below is set; any other constant stays false. A single
                // array instance is shared by all generated users.
                boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];
                diasLiberados[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.SEGUNDA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.TERCA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.QUARTA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.QUINTA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.SEXTA.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] = true;
                diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] = true;

                //Adiciona 12 dispositivos para os pares e 12 para os ímpares
                List<DispositivoEntity> listaDispositivosPares = new ArrayList<>();
                List<DispositivoEntity> listaDispositivosImpares = new ArrayList<>();

                // Devices 1 to 24 are split by parity, with both id and address equal to i, giving
                // 12 odd and 12 even devices. The two lists are shared by every generated user, so
                // a change to one user's list also appears on the others that use it.
                for (int i = 1; i <= 24; i++) {
                    DispositivoEntity dispositivo = new DispositivoEntity();
                    dispositivo.setId((long) i);
                    dispositivo.setEndereco(i);
                    //Define os dispositivos pares 2,4,6,8 etc
                    if (i % 2 == 0) {
                        listaDispositivosPares.add(dispositivo);
                    } else {
                        //Define os dispositivos impares 1,3,5,7 etc etc
                        listaDispositivosImpares.add(dispositivo);
                    }
                }

                for (int i = 1; i <= 10; i++) {
                    // The size check is made before each of the ten users, so no user is created
                    // while the list holds 25 or more entries.
                    if (ObjetosGlobais.getListaUsuarios().size() < 25) {
                        UsuarioEntity usuarioLote = new UsuarioEntity();
                        // Generated values follow the id: for id 8 the name is "Usuario 8", the
                        // apartment "8" and the secondary password "1008". Even i gets the even
                        // devices and odd i the odd ones.
                        usuarioLote.setId(id + i);
                        usuarioLote.setNome("Usuario " + usuarioLote.getId());
                        usuarioLote.setApartamento(usuarioLote.getId() + "");
                        usuarioLote.setTipoUsuario(Categoria.MORADOR);
                        usuarioLote.setSenhaSecundaria((1000 + usuarioLote.getId()) + "");
                        //Alterna os dispositivos do usuário entre os pares e os ímpares
                        if (i % 2 == 0) {
                            usuarioLote.setDispositivos(listaDispositivosPares);
                        } else {
                            usuarioLote.setDispositivos(listaDispositivosImpares);
                        }

                        usuarioLote.setDataFim(getDataLimite(true));
                        usuarioLote.setDataInicio(getData());
                        usuarioLote.setDataRegistro(getData());
                        usuarioLote.setStatus(StatusSistema.ATIVO);
                        usuarioLote.setDiasDaSemana(diasLiberados);
                        ObjetosGlobais.setUsuario(usuarioLote);
                    }
                }
            }
        }
        return 10;
    }

    /*
    Método para apagar usuários em Lote.
     */
    public Boolean apagarUsuarioEmLote(UsuarioEntity usuario) {
        // Removes the first list entry with the same id, and returns true whether or not a
        // condominium or a matching entry was found.
        CondominioEntity condominio = buscarCondominioConectado();

        if (condominio != null) {
            for (UsuarioEntity usuarioLote : ObjetosGlobais.getListaUsuarios()) {
                if (usuario.getId().equals(usuarioLote.getId())) {
                    ObjetosGlobais.getListaUsuarios().remove(ObjetosGlobais.getListaUsuarios().indexOf(usuarioLote));
                    break;
                }
            }

        }
        return true;
    }

    /**
     * Sends the whole in-memory batch list in one enviarUsuarioEmLote call and returns its reply.
     * With no condominium or an empty list it returns 10 without contacting the device. The list
     * is not cleared here, and the state and enviandoComando are restored on every path.
     */
    public int enviarEmLote() {
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = 10;
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {

            if (ObjetosGlobais.getListaUsuarios().size() > 0) {

                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                Usuario usuarioRetorno = MIPEthernet.enviarUsuarioEmLote(ObjetosGlobais.getListaUsuarios(), ObjetosGlobais.getConexao());
                flag = usuarioRetorno.getRetorno();
                System.out.println("Retorno do MIP." + flag);

            }

        }
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return flag;
    }

    /*
    Método para apagar usuários em Lote.
     */
    public int excluirLote() {
        // Asks the device to delete users with one excluirUsuarioEmLote call, independent of the
        // in-memory list, and returns its reply, or 10 with no condominium. This method never sets
        // INICIO_ENVIO_DADO itself, so the reset below only acts if something else left that
        // state.
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = 10;
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            Usuario usuarioRetorno = MIPEthernet.excluirUsuarioEmLote(ObjetosGlobais.getConexao());
            flag = usuarioRetorno.getRetorno();
            System.out.println("Retorno do MIP." + flag);
        }
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return flag;
    }

    /**
     * Sends stored residents to the device in batches that start after the last id recorded in
     * ObjetosGlobais. With isSGACompleto, every batch is sent in one call; otherwise one batch is
     * sent per call and the position is kept between calls. isListaEmLote then also sends the
     * in-memory list, and its reply replaces flag.
     */
    public int enviarEmLoteSGA(boolean isSGACompleto, boolean isListaEmLote) {
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = 10;
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            // When the last stored resident id is 0 or lower, nothing is sent from the database.
            long ultimoUsuarioSGA = getUsuarioService().buscarUltimoIdMorador(condominio);
            long ultimoUsuarioEnviado = ObjetosGlobais.getUltimoIDUsuarioEnviado();
            if (ultimoUsuarioSGA > 0) {
                if (isSGACompleto) {
                    // Each pass sends the batch after the last sent id and moves to the batch's
                    // last id only on a reply of 10; any other reply stops the loop. Afterwards
                    // the stored position is reset to 0 whether the run finished or stopped, so
                    // the next full send starts from the beginning.
                    while (ultimoUsuarioEnviado < ultimoUsuarioSGA) {
                        List<UsuarioEntity> lista = getUsuarioService().buscarUsuariosEmLote(condominio, ultimoUsuarioEnviado);

                        if (lista != null && lista.size() > 0) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            Usuario usuarioRetorno = MIPEthernet.enviarUsuarioEmLote(lista, ObjetosGlobais.getConexao());
                            flag = usuarioRetorno.getRetorno();
                            System.out.println("Retorno do MIP." + flag);
                            if (flag == 10) {
                                ultimoUsuarioEnviado = lista.get(lista.size() - 1).getId();
                                ObjetosGlobais.setUltimoIDUsuarioEnviado(ultimoUsuarioEnviado);
                            } else {
                                break;
                            }
                        }
                    }
                    ObjetosGlobais.setUltimoIDUsuarioEnviado(0L);
                } else {
                    List<UsuarioEntity> lista = getUsuarioService().buscarUsuariosEmLote(condominio, ultimoUsuarioEnviado);
                    if (lista != null && lista.size() > 0) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        Usuario usuarioRetorno = MIPEthernet.enviarUsuarioEmLote(lista, ObjetosGlobais.getConexao());
                        flag = usuarioRetorno.getRetorno();
                        System.out.println("Retorno do MIP." + flag);
                        // Example: highest resident id 120 and stored id 0. A batch ending at id
                        // 50 stores 50 after a reply of 10, so the next call starts after 50. The
                        // call whose batch reaches 120 resets the stored id to 0.
                        if (flag == 10) {
                            ultimoUsuarioEnviado = lista.get(lista.size() - 1).getId();
                            ObjetosGlobais.setUltimoIDUsuarioEnviado(ultimoUsuarioEnviado);
                        }
                    }
                    // The position is reset once the last sent id has reached the last stored
                    // resident, including when no batch came back and the position was already at
                    // or past it.
                    if (ultimoUsuarioEnviado >= ultimoUsuarioSGA) {
                        ObjetosGlobais.setUltimoIDUsuarioEnviado(0L);
                    }
                }
            }
            // The in-memory batch is sent after the database batches. enviarEmLote lowers
            // enviandoComando itself, and the flag it returns replaces the database result.
            if (isListaEmLote) {
                flag = enviarEmLote();
            }
        }
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return flag;
    }

    /**
     * Deletes users one id at a time through apagar with isExcluirTudo true: ids 1 to the last
     * resident id, or INICIO_ID_VISITANTE to the last visitor id. The first failed deletion stops
     * the run and makes the result false.
     */
    public boolean apagarTodos(boolean isMorador) {
        CondominioEntity condominio = buscarCondominioConectado();
        ObjetosGlobais.setEnviandoComando(true);
        boolean retorno = true;
        if (condominio != null) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            long ultimoUsuarioSGA = 0L;
            // One entity carrying the condominium is reused for every id; only its id changes
            // between calls to apagar.
            UsuarioEntity usuario = new UsuarioEntity();
            usuario.setCondominio(condominio);
            if (isMorador) {
                ultimoUsuarioSGA = getUsuarioService().buscarUltimoIdMorador(condominio);
            } else {
                ultimoUsuarioSGA = getUsuarioService().buscarUltimoIdVisitante(condominio);
            }

            if (ultimoUsuarioSGA > 0) {
                long id = 1;
                if (!isMorador) {
                    id = ObjetosGlobais.INICIO_ID_VISITANTE;
                }
                while (id <= ultimoUsuarioSGA) {

                    usuario.setId(id);
                    if (!apagar(usuario, true)) {
                        retorno = false;
                        break;
                    }
                    id++;
                }
                // The update time is recorded once after the loop, even when the loop stopped
                // early, because apagar skips it when isExcluirTudo is true.
                if (isMorador) {
                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_USUARIO);
                } else {
                    salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_USUARIO_VISITANTE);
                }
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
            }
            ObjetosGlobais.setEnviandoComando(false);

        } else {
            retorno = false;
        }
        // The state and enviandoComando are restored here too, so the no-condominium path also
        // leaves them reset.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return retorno;
    }

    /**
     * Exports the users of the connected condominium to a CSV in a dated working folder under the
     * chosen path, copies their photos into it, zips the folder beside it and deletes the folder.
     * Returns 136 without a condominium and 11 when no users match. Otherwise it returns the zip
     * result when the CSV was written with 10, the CSV result when that was something else, or -1
     * when the CSV text came out empty.
     */
    public int realizarExportacaoCSV(File arquivo, int opcao) {
        int retorno = -1;
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            System.out.println(arquivo.getAbsolutePath());

            boolean isMorador = true;
            boolean isMoradorPrestador = false;
            boolean isVisitante = false;
            boolean isPrestador = false;
            String nomeArquivo = StringsSistema.getString("PELRETRA_MORADORES_MINUSCULO");
            DispositivosEnum tipoExportacao = DispositivosEnum.INCONTROL;
            // opcao 1 exports residents, 2 service providers, 3 residents and providers, and 4
            // visitors with INCONTROL_VISITANTE as the CSV type. Any other value keeps the
            // defaults set above, which match option 1.
            switch (opcao) {
                case 1:
                    //Apenas Moradores
                    isMorador = true;
                    isMoradorPrestador = false;
                    isPrestador = false;
                    isVisitante = false;
                    nomeArquivo = StringsSistema.getString("PELRETRA_MORADORES_MINUSCULO");
                    tipoExportacao = DispositivosEnum.INCONTROL;
                    break;
                case 2:
                    //Apenas Prestadores de Serviço
                    isMorador = false;
                    isMoradorPrestador = false;
                    isPrestador = true;
                    isVisitante = false;
                    nomeArquivo = StringsSistema.getString("PELRETRA_EXPORTACAO_PRESTADORES_MINUSCULO");
                    tipoExportacao = DispositivosEnum.INCONTROL;
                    break;
                case 3:
                    //Moradores e Prestadores de Serviço
                    isMorador = false;
                    isMoradorPrestador = true;
                    isPrestador = false;
                    isVisitante = false;
                    nomeArquivo = StringsSistema.getString("PELRETRA_MORADORES_MINUSCULO") + "_" + StringsSistema.getString("PELRETRA_EXPORTACAO_PRESTADORES_MINUSCULO");
                    tipoExportacao = DispositivosEnum.INCONTROL;
                    break;
                case 4:
                    //Apenas Visitantes
                    isMorador = false;
                    isMoradorPrestador = false;
                    isPrestador = false;
                    isVisitante = true;
                    nomeArquivo = StringsSistema.getString("PELRETRA_EXPORTACAO_VISITANTE_MINUSCULO");
                    tipoExportacao = DispositivosEnum.INCONTROL_VISITANTE;
                    break;
                default:
                    break;
            }
            String caminhoExportacao = arquivo.getAbsolutePath();
            String pastaTemp = StringsSistema.getString("PELRETRA_DIRETORIO_EXPORTACAO", nomeArquivo, getDataFormatada(getData(), StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_EXPORTACAO")));
            // The working folder is a subfolder of the chosen path, joined with the system
            // separator and named from the category and the current date and time. The CSV file
            // and the zip names are derived from it.
            caminhoExportacao += File.separator + pastaTemp;
            File diretorioTemp = new File(caminhoExportacao);
            if (!diretorioTemp.exists()) {
                diretorioTemp.mkdirs();
            }
            // Complete records are fetched with the category filters chosen by the switch; the
            // second argument true is passed to the service unchanged.
            List<UsuarioEntity> usuarios = getUsuarioService().buscarTodosUsuariosCompleto(condominio, true, isMorador, isMoradorPrestador, isPrestador, isVisitante);
            if (usuarios != null && usuarios.size() > 0) {
                List<RecursoEntity> recursos = new ArrayList<>();
                List<String> nomesArquivos = new ArrayList<>();
                List<String> cpfs = new ArrayList<>();
                List<String> rgs = new ArrayList<>();

                // uuid numbers the CSV rows from 1 across all users, so a user with several
                // credentials takes several consecutive numbers.
                long uuid = 1;
                for (UsuarioEntity usuario : usuarios) {
                    //Gera uma linha por credencial (chaveiro, controle ou biometria) do usuário
                    int quantidadeCredencial = 0;
                    //Se houver chaveiro, verifica primeiramente qual a quantidade de chaveiros existentes para prepará-la
                    quantidadeCredencial = usuario.getChaveiros() != null ? usuario.getChaveiros().size() : 0;
                    //Se houver controle, verifica primeiramente qual a quantidade de controles existentes para prepará-la e substituir a quantidade setada após verificar os chaveiros
                    quantidadeCredencial = usuario.getControles() != null && usuario.getControles().size() > quantidadeCredencial ? usuario.getControles().size() : quantidadeCredencial;
                    //Se houver Biometria, verifica primeiramente qual a quantidade de biometrias existentes para prepará-la e substituir a quantidade setada após verificar os chaveiros
                    quantidadeCredencial = usuario.getBiometrias() != null && usuario.getBiometrias().size() > quantidadeCredencial ? usuario.getBiometrias().size() : quantidadeCredencial;
                    // A user gets one row per position up to the largest credential count: 2
                    // keychains, 3 controls and no fingerprints give rows 0 to 2, with card codes
                    // on rows 0 and 1 and control codes on all three. A user with no credentials
                    // gets the single row built in the else branch.
                    if (quantidadeCredencial > 0) {
                        for (int posicao = 0; posicao < quantidadeCredencial; posicao++) {
                            RecursoEntity recurso = new RecursoEntity();
                            recurso.setUuid(String.valueOf(uuid));
                            recurso.setIdMip(usuario.getId() != null ? usuario.getId().toString() : "0");
                            recurso.setNome(usuario.getNome() != null ? usuario.getNome() : "");
                            // Any status other than ATIVO is written as Inativo. MORADOR and any
                            // unlisted category map to Normal, visitors to Visitante and providers
                            // to Terceirizado.
                            recurso.setEstado(usuario.getStatus().equals(StatusSistema.ATIVO) ? "Ativo" : "Inativo");
                            recurso.setDiaInicio(Converter.converteData(usuario.getDataInicio()));
                            recurso.setDiaFim(Converter.converteData(usuario.getDataFim()));
                            recurso.setObservacao("");

                            if (usuario.getTipoUsuario().equals(Categoria.MORADOR)) {
                                recurso.setTipoUsuario("Normal");
                            } else if (usuario.getTipoUsuario().equals(Categoria.VISITANTE)) {
                                recurso.setTipoUsuario("Visitante");
                            } else if (usuario.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO)) {
                                recurso.setTipoUsuario("Terceirizado");
                            } else {
                                recurso.setTipoUsuario("Normal");
                            }
                            recurso.setUnidade(usuario.getApartamento());
                            recurso.setDepartamento("");
                            recurso.setTagUHF("");
                            recurso.setTamanhoTagUHF("");
                            recurso.setGrupoAcesso("");
                            // Personal data, password and photo go only on a user's first row;
                            // later rows carry just the identity, dates and the credentials at
                            // that position.
                            if (posicao == 0) {
                                recurso.setEmail(usuario.getEmail() != null ? usuario.getEmail() : "");
                                if (usuario.getRg() != null) {
                                    // An RG or CPF is written only the first time its value
                                    // appears in the whole export; a later user with the same
                                    // value gets an empty cell, so each document number appears at
                                    // most once in the file.
                                    if (!rgs.contains(usuario.getRg())) {
                                        recurso.setRg(usuario.getRg());
                                        rgs.add(usuario.getRg());
                                    } else {
                                        recurso.setRg("");
                                    }
                                } else {
                                    recurso.setRg("");
                                }
                                if (usuario.getCpf() != null) {
                                    if (!cpfs.contains(usuario.getCpf())) {
                                        recurso.setCpf(usuario.getCpf());
                                        cpfs.add(usuario.getCpf());
                                    } else {
                                        recurso.setCpf("");
                                    }
                                } else {
                                    recurso.setCpf("");
                                }
                                recurso.setCelular(usuario.getCelular() != null ? usuario.getCelular() : "");
                                recurso.setMatricula("");
                                recurso.setSenha(usuario.getSenhaSecundaria() != null ? usuario.getSenhaSecundaria() : "");

                                if (usuario.getFoto() != null && usuario.getFoto().getFoto() != null) {
                                    // salvarFotoDiretorio writes the photo into the working folder
                                    // and receives the list of names already used. The CSV cell
                                    // gets a fixed C: path built from the folder name with the
                                    // prefix blob_, not the real export path.
                                    String nomeFoto = salvarFotoDiretorio(caminhoExportacao, usuario.getFoto(), nomesArquivos);
                                    if (nomeFoto != null && !nomeFoto.isEmpty()) {
                                        nomesArquivos.add(nomeFoto);
                                        recurso.setFoto("C:\\" + pastaTemp + "\\blob_" + nomeFoto);
                                    } else {
                                        recurso.setFoto("");
                                    }
                                } else {
                                    recurso.setFoto("");
                                }
                            } else {
                                recurso.setSenha("");
                                recurso.setFoto("");
                                recurso.setEmail("");
                                recurso.setRg("");
                                recurso.setCpf("");
                                recurso.setCelular("");
                                recurso.setMatricula("");
                            }

                            if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0 && usuario.getChaveiros().size() > posicao) {
                                // Codes are written through
                                // Converter.convertIntegerToUnsignedLong. The card length cell is
                                // 34 on every row, even on rows without a card.
                                recurso.setCodigoCartao(Converter.convertIntegerToUnsignedLong(usuario.getChaveiros().get(posicao).getCodigo()) + "");
                                recurso.setTamanhoCartao("34");
                            } else {
                                recurso.setCodigoCartao("");
                                recurso.setTamanhoCartao("34");
                            }
                            if (usuario.getControles() != null && usuario.getControles().size() > 0 && usuario.getControles().size() > posicao) {
                                recurso.setCodigoControle(Converter.convertIntegerToUnsignedLong(usuario.getControles().get(posicao).getCodigo()) + "");
                                recurso.setTimestamp(Converter.convertIntegerToUnsignedLong(usuario.getControles().get(posicao).getTimestamp()) + "");
                            } else {
                                recurso.setCodigoControle("");
                                recurso.setTimestamp("");
                            }
                            if (usuario.getBiometrias() != null && usuario.getBiometrias().size() > 0 && usuario.getBiometrias().size() > posicao) {
                                // The template's hex text becomes bytes two characters at a time,
                                // so "0AFF" gives 0x0A and 0xFF; an odd trailing character is
                                // dropped because the array holds length / 2 bytes. The bytes are
                                // then re-encoded with converterBytesTemplateEmString, the finger
                                // number is the row position, and the model is BIOT for
                                // DISPOSITIVO_BRMICRO and VK10 for any other device type.
                                String codigoTemplate = usuario.getBiometrias().get(posicao).getCodigoTemplateHexa();
                                byte[] pacoteDados = new byte[codigoTemplate.length() / 2];
                                int i = 0;
                                for (int j = 0; j / 2 < pacoteDados.length && j < codigoTemplate.length(); j = j + 2) {
                                    String bytePacote = codigoTemplate.charAt(j) + "" + codigoTemplate.charAt(j + 1);
                                    pacoteDados[i++] = (byte) Integer.parseInt(bytePacote, 16);
                                }
                                recurso.setBiometria(Converter.converterBytesTemplateEmString(pacoteDados));
                                recurso.setNumDigital("" + posicao);
                                recurso.setModeloDigital(usuario.getBiometrias().get(posicao).getTipoDispositivoTemplate().equals(Template.TipoDispositivoTemplate.DISPOSITIVO_BRMICRO) ? "BIOT" : "VK10");
                            } else {
                                recurso.setBiometria("");
                                recurso.setNumDigital("");
                                recurso.setModeloDigital("");
                            }
                            recursos.add(recurso);
                            uuid++;
                            // System.gc only asks the JVM for a collection and has no effect on
                            // the rows built.
                            System.gc();
                        }
                    } else {
                        // A user without credentials still gets one row with full personal data
                        // and empty credential cells, and the same first-occurrence rule applies
                        // to the RG and CPF.
                        RecursoEntity recurso = new RecursoEntity();
                        recurso.setUuid(String.valueOf(uuid));
                        recurso.setIdMip(usuario.getId() != null ? usuario.getId().toString() : "0");
                        recurso.setNome(usuario.getNome() != null ? usuario.getNome() : "");
                        recurso.setEmail(usuario.getEmail() != null ? usuario.getEmail() : "");
                        if (usuario.getRg() != null) {
                            if (!rgs.contains(usuario.getRg())) {
                                recurso.setRg(usuario.getRg());
                                rgs.add(usuario.getRg());
                            } else {
                                recurso.setRg("");
                            }
                        } else {
                            recurso.setRg("");
                        }
                        if (usuario.getCpf() != null) {
                            if (!cpfs.contains(usuario.getCpf())) {
                                recurso.setCpf(usuario.getCpf());
                                cpfs.add(usuario.getCpf());
                            } else {
                                recurso.setCpf("");
                            }
                        } else {
                            recurso.setCpf("");
                        }

                        recurso.setCelular(usuario.getCelular() != null ? usuario.getCelular() : "");
                        recurso.setMatricula("");
                        recurso.setEstado(usuario.getStatus().equals(StatusSistema.ATIVO) ? "Ativo" : "Inativo");
                        recurso.setDiaInicio(Converter.converteData(usuario.getDataInicio()));
                        recurso.setDiaFim(Converter.converteData(usuario.getDataFim()));
                        recurso.setObservacao("");

                        if (usuario.getTipoUsuario().equals(Categoria.MORADOR)) {
                            recurso.setTipoUsuario("Normal");
                        } else if (usuario.getTipoUsuario().equals(Categoria.VISITANTE)) {
                            recurso.setTipoUsuario("Visitante");
                        } else if (usuario.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO)) {
                            recurso.setTipoUsuario("Terceirizado");
                        } else {
                            recurso.setTipoUsuario("Normal");
                        }
                        recurso.setDepartamento("");
                        recurso.setUnidade(usuario.getApartamento());
                        recurso.setTagUHF("");
                        recurso.setTamanhoTagUHF("");
                        recurso.setGrupoAcesso("");
                        recurso.setSenha(usuario.getSenhaSecundaria() != null ? usuario.getSenhaSecundaria() : "");
                        if (usuario.getFoto() != null && usuario.getFoto().getFoto() != null) {
                            String nomeFoto = salvarFotoDiretorio(caminhoExportacao, usuario.getFoto(), nomesArquivos);
                            if (nomeFoto != null && !nomeFoto.isEmpty()) {
                                nomesArquivos.add(nomeFoto);
                                recurso.setFoto("C:\\" + pastaTemp + "\\blob_" + nomeFoto);
                            } else {
                                recurso.setFoto("");
                            }
                        } else {
                            recurso.setFoto("");
                        }
                        recurso.setCodigoCartao("");
                        recurso.setTamanhoCartao("34");
                        recurso.setCodigoControle("");
                        recurso.setTimestamp("");
                        recurso.setBiometria("");
                        recurso.setNumDigital("");
                        recurso.setModeloDigital("");
                        recursos.add(recurso);
                        uuid++;
                        System.gc();
                    }
                }
                // The CSV is written only when the built text is non-empty, into the working
                // folder, named after the folder with .csv added.
                StringBuilder conversao = CSVUtil.criarArquivoCSV(tipoExportacao, recursos);
                System.gc();
                if (conversao != null && conversao.toString() != null && !conversao.toString().isEmpty()) {
                    retorno = ArquivoUtil.criarArquivo(caminhoExportacao, conversao, pastaTemp + ".csv");
                }
                System.gc();
            } else {
                if (usuarios == null || (usuarios != null && usuarios.isEmpty())) {
                    // 11 marks an empty result; a null list is treated the same way.
                    retorno = 11;
                }
            }
            if (retorno == 10) {
                // The zip is placed beside the working folder with the same name plus .zip, and
                // its result replaces the CSV result.
                String arquivoZipNome = caminhoExportacao + ".zip";
                File arquivoZip = new File(arquivoZipNome);
                retorno = ZipUtil.gerarArquivoZip(diretorioTemp, arquivoZip);
                System.gc();
            }
            // Once a condominium exists, the working folder is deleted on every path, failures
            // included, so after a success only the zip remains.
            ArquivoUtil.apagarArquivo(diretorioTemp);
            System.gc();
        } else {
            retorno = 136;
        }
        return retorno;
    }
}
