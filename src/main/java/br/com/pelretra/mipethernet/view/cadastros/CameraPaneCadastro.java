/*
 * Camera registration form: builds the JavaFX input fields, connects to the camera to test it, and
 * saves one or more camera records through the controller. opcaoVisualizar runs a background
 * connection test that sets qtdCanais, and opcaoSalvar reuses that count or connects itself when
 * it is still zero. opcaoSalvar then asks for confirmation and hands the chosen channel to
 * salvarCamera, which persists either one entity or one per channel. Each background step follows
 * the same pattern: register a waiting modal, start a Task on a new thread, show the modal, and
 * replace it from the task's success or failure handler. The form, the edited entity `dado`, and
 * the save fields are instance state shared by these steps.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import static br.com.pelretra.mipethernet.uteis.StringsSistema.getString;
import static br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum.MODAL_AGUARDE;
import static br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum.MODAL_CONFIRMACAO;
import static br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum.MODAL_ERRO;
import static br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum.MODAL_SUCESSO;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarBotaoPrimarioDialog;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoLabel;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoSenha;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoTexto;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCheckHorizontal;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarToolTip;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CameraController;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.CameraPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteJFrameCamera;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteJFrameCamera.TipoComponente;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.Estilo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoMascara;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.awt.Panel;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.embed.swing.SwingNode;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Form pane for creating or editing a CameraEntity, plugged into the header, form grid and
 * save/cancel hooks of BasePaneGerenciador.
 */
public class CameraPaneCadastro extends BasePaneGerenciador<CameraEntity>{
		
	private TextField txtNome, txtIp, txtPorta, txtLogin, txtCanal;
	private PasswordField pwdSenha;
	private Label lblCameraPrincipal;
	private CameraController cameraController;
	private DispositivoController dispositivoController;
	/**
	 * Entity being created or edited; it is filled from the form in place, and salvarCamera also
	 * overwrites its name and channel while building per-channel copies.
	 */
	private CameraEntity dado;
	/**
	 * Decides the title, description and breadcrumb texts and whether atualizaDados copies the
	 * entity into the fields; set only by verificaEdicao.
	 */
	private boolean isEdicao = false;
	private GridPane paneCadastro;
	private Button btnVisualizar;
	
	/**
	 * Number of channels reported by the device; zero means no successful connection yet, which
	 * makes opcaoSalvar connect before asking for confirmation and makes salvarCamera save a
	 * single camera.
	 */
	private int qtdCanais = 0;
	private List<String> canais;
	private ComboBox cBoxCanais;
	
	private GridPane paneCanaisDisponiveis;
	private GridPane paneStream;
	private SwingNode paneVideoCanal;
	private GridPane paneVisualizacaoCanal;
	private Panel panelVideo;
	private JPanel jPanelVideo;
	private Button btnExibirImagem;
	
	private boolean isExibindoStream = false;	
	private int retornoStream = -1;
	
	// Dados para salvar
	private String canal;
	/**
	 * Written by the opcaoSalvar task on a worker thread and read by its success handler on the FX
	 * thread, which runs only after the task completes.
	 */
	private String mensagem;
	private String observacao;
	private Integer numeroCanal;
	
	ComponenteJFrameCamera frameVideo;
	
	/**
	 * A null argument starts a new registration. Any entity with a positive id opens in edit mode
	 * with its values preloaded.
	 */
	public CameraPaneCadastro(CameraEntity dado){
		// Must run before the header is built, because getTitulo, getDescricao and getBreadCrumb
		// read isEdicao.
		verificaEdicao(dado);
		criarPaneCabecalho();
		
		criarSeparador();
		
		////// Cadastro Camera
		paneCadastro = new GridPane();
		paneCadastro.setHgap(5);
		paneCadastro.setVgap(5);
		paneCadastro.getStyleClass().add(Estilo.FUNDO_PRINCIPAL.getClasse());
		paneCadastro.getColumnConstraints().add(umaColuna);
		// The post-increment places each block on the next free row of the form, below the header,
		// so the order of these calls decides the vertical layout.
		paneFormulario.add(paneCadastro, 0, linhaFormulario++);
		
		////// Pane de informacoes da camera
		GridPane paneInformacoes = new GridPane();
		paneInformacoes.setHgap(5);
		paneInformacoes.setVgap(5);
		paneInformacoes.getStyleClass().add(Estilo.FUNDO_PRINCIPAL.getClasse());
		// Two equal columns are declared, but every row pane below is placed in column 0, so the
		// fields occupy the left half.
		paneInformacoes.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
			
			GridPane paneLinha1 = new GridPane();
			paneLinha1.setHgap(5);
			paneLinha1.setVgap(5);
			paneLinha1.getColumnConstraints().add(umaColuna);
			Label lblNome = criarCampoLabel(getString("PELRETRA_NOME") + ": *");
			txtNome = criarCampoTexto(getString("PELRETRA_CAMERA_NOME_TOOLTIP"), 50);
			paneLinha1.add(lblNome, 0, 0);
			paneLinha1.add(txtNome, 0, 1);
		paneInformacoes.add(paneLinha1, 0, 1);
		
			GridPane paneLinha2 = new GridPane();
			paneLinha2.setHgap(5);
			paneLinha2.setVgap(5);
			paneLinha2.getColumnConstraints().add(umaColuna);
			Label lblIp = criarCampoLabel(getString("PELRETRA_DADOS_IP_DNS") + ": *");
			Label lblPorta = criarCampoLabel(getString("PELRETRA_DADOS_PORTA") + ": *");
			txtIp = criarCampoTexto(getString("PELRETRA_DADOS_IP_DNS_TOOLTIP"), 50);
			// The port field is masked to positive digits, which opcaoSalvar and opcaoVisualizar
			// rely on when they call Integer.parseInt on it.
			txtPorta = criarCampoTexto(getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5, TipoMascara.APENAS_NUMEROS_POSITIVOS);
			paneLinha2.add(lblIp, 0, 0);
			paneLinha2.add(txtIp, 0, 1);
			paneLinha2.add(lblPorta, 0, 2);
			paneLinha2.add(txtPorta, 0, 3);
		paneInformacoes.add(paneLinha2, 0, 2);	
			
			GridPane paneLinha3 = new GridPane();
			paneLinha3.setHgap(5);
			paneLinha3.setVgap(5);
			paneLinha3.getColumnConstraints().add(umaColuna);
			Label lblLogin = criarCampoLabel(getString("PELRETRA_DADOS_LOGIN")+ ": *");
			Label lblSenha = criarCampoLabel(getString("PELRETRA_DADOS_SENHA") + ": *");
			txtLogin = criarCampoTexto(getString("PELRETRA_DADOS_LOGIN_TOOLTIP"), 50);
			pwdSenha = criarCampoSenha();
			pwdSenha.setTooltip(criarToolTip(getString("PELRETRA_DADOS_SENHA_TOOLTIP")));
			paneLinha3.add(lblLogin, 0, 0);
            paneLinha3.add(txtLogin, 0, 1);
            lblCameraPrincipal = criarCheckHorizontal("CONECTAR_AUTOMATICAMENTE", ContentDisplay.LEFT);
            lblCameraPrincipal.setTooltip(criarToolTip(getString("PELRETRA_CONECTAR_AUTOMATICAMENTE_TOOLTIP")));
            paneLinha3.add(lblSenha, 0, 2);
			paneLinha3.add(pwdSenha, 0, 3);
			Label lblCanal = criarCampoLabel(getString("PELRETRA_DADOS_CANAL") + ":");
			txtCanal = criarCampoTexto(getString("PELRETRA_CAMERA_CANAL_TOOLTIP"), 2, TipoMascara.APENAS_NUMEROS_POSITIVOS);
			paneLinha3.add(lblCanal, 0, 4);
            paneLinha3.add(txtCanal, 0, 5);
            btnVisualizar = criarBotaoPrimarioDialog(getString("PELRETRA_CAMERA_TESTAR"));
            btnVisualizar.setTooltip(criarToolTip(getString("PELRETRA_CAMERA_TESTAR_TOOLTIP")));
            // The test button runs a connection attempt that also fills qtdCanais, so a later save
            // can skip its own connection.
            btnVisualizar.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					opcaoVisualizar();
				}
			});
            paneLinha3.add(btnVisualizar, 0, 6);
		paneInformacoes.add(paneLinha3, 0, 3);	
		
		paneCadastro.add(paneInformacoes, 0, 1);	
		
		// Runs last, because it writes into text fields that exist only after the layout code
		// above has created them.
		atualizaDados();
	}
	
	
	@Override
	protected void criarPaneCabecalho() {
		// The final true argument is passed to the factory together with the mode-dependent title,
		// description and breadcrumb.
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}
		

	@Override
	protected void opcaoSalvar() {
		// The channel text is read here on the FX thread so the background task below works only
		// with this String.
		canal = txtCanal.getText();
		mensagem = getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO");
		observacao ="";
		numeroCanal = 0;
		// The entity is filled only when controller validation passes. Otherwise nothing is shown
		// and no thread is started.
		if(getController().validar()){
			dado.setNome(txtNome.getText());
			dado.setIp(txtIp.getText());
			// Throws NumberFormatException if the port text is not a number. The digits-only mask
			// keeps ordinary input valid.
			dado.setPorta(Integer.parseInt(txtPorta.getText()));
			dado.setLogin(txtLogin.getText());
			dado.setSenha(pwdSenha.getText());
			// Every save clears the automatic-connection flag and marks the record active,
			// whatever the entity held before.
			dado.setCameraPrincipal(false); // padrao 
			dado.setStatus(StatusSistema.ATIVO);
			
			// Mostra mensagem de aguarde
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_AGUARDE));
			
			// Works out the confirmation text and the channel to save. Example: channel text "3"
			// gives numeroCanal 3 and the single-camera message, while "" or "0" gives 0 and the
			// all-cameras message.
			Task<Boolean> task = new Task<Boolean>() {
				
				@Override
				protected Boolean call() throws Exception {	
					// Without a prior successful test, the task connects here and asks the device
					// for its channel count, so a save-all can still build one entity per channel.
					if(qtdCanais == 0){ // Caso qtdCanais = 0, as câmeras não foram testadas
						getController().conectar(dado);
						qtdCanais = getController().buscarCanais();
					}
					if(!canal.isEmpty() && canal != ""){
						numeroCanal = Integer.parseInt(canal);
						if(numeroCanal == 0){
							mensagem = getString("PELRETRA_MENSAGEM_CONFIRMACAO_TODAS_CAMERAS");
							observacao = getString("PELRETRA_MENSAGEM_OBS_TODAS_CAMERAS");
						}else{
							mensagem = getString("PELRETRA_MENSAGEM_CONFIRMACAO_CAMERA", "" + numeroCanal);
							observacao = getString("PELRETRA_MENSAGEM_OBS_CAMERA");
						}
					}else{ // Se estiver vazio é a opção de salvar todos os canais por padrão.
						// An empty channel field means all channels, the same as typing 0.
						mensagem = getString("PELRETRA_MENSAGEM_CONFIRMACAO_TODAS_CAMERAS");
						observacao = getString("PELRETRA_MENSAGEM_OBS_TODAS_CAMERAS");
						numeroCanal = 0;
					}
					
					return true;
				}
			};
			
			// Replaces the waiting modal with a confirmation dialog. Only pressing OK goes on to
			// salvarCamera, so a dismissed dialog saves nothing.
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
		           @Override
		           public void handle(WorkerStateEvent event) {
		        	 // Mostra confirmação.
		        	   ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_CONFIRMACAO, mensagem, observacao){
		        		   @Override
		        		   protected void acaoBotaoOk(){
		        			   super.acaoBotaoOk();
			        			// numeroCanal is the value the worker task computed, read here
			        			// after the task has finished.
			        			salvarCamera(numeroCanal);
			        		}
						}).mostrarDialog();
    		   }
		    }
				        
		    );
			
			// On cancellation or failure, for example an exception thrown by conectar or parseInt
			// in the task, an error modal is shown and the view returns to the camera list.
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
		   	 	public void handle(WorkerStateEvent t) {
		   	 		t.getSource().getException().printStackTrace();	
		   	 	
		   	 		// Mostra mensagem de erro ao tentar salvar
		   	 		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   	 		// volta view principal
		   	 		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneDados());
		   	 	}
			});
		
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
		   	 	public void handle(WorkerStateEvent t) {
		   	 		t.getSource().getException().printStackTrace();	
		   	 	
		   	 		// Mostra mensagem de erro ao tentar salvar
		   	 		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   	 		// volta view principal
		   	 		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneDados());
		   	 	}
			});
			
			// The waiting modal is registered before the thread starts and shown right after it,
			// so the task's handlers can replace it with the next dialog.
			new Thread(task).start();
			
			// Mostra dialog para a tarefa
			ObjetosGlobais.mostrarDialog();
		}
	}
	
	/**
	 * Saves one record for the given channel, or one record per device channel when numeroCanal is
	 * 0 or less and qtdCanais is known. A controller result of 10 counts as success.
	 */
	private void salvarCamera(int numeroCanal){
			
			// Mostra mensagem de salvando
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_AGUARDE));
			
			Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					// Example: qtdCanais 4 and numeroCanal 0 build four entities named "<name> 1"
					// to "<name> 4" with channels 1 to 4. If qtdCanais is 0, the else branch saves
					// one camera instead.
					if(numeroCanal <= 0 && qtdCanais != 0){
						System.out.println("Salvando todas as câmeras do DVR");
						List<CameraEntity> dados = new ArrayList<>();
						
						// Channels are numbered from 1 up to qtdCanais, inclusive.
						for (int i = 1; i <= qtdCanais; i++) {
							CameraEntity camera = new CameraEntity();
							// The shared entity is used as a template. Its name and channel are
							// overwritten on every pass, and the fields are copied into a fresh
							// entity so each list item is independent.
							dado.setNome(txtNome.getText() + " " + i);
							dado.setCanal(i);
							camera.setNome(dado.getNome());
							camera.setIp(dado.getIp());
							camera.setPorta(dado.getPorta());
							camera.setLogin(dado.getLogin());
							camera.setSenha(dado.getSenha());
							camera.setCameraPrincipal(dado.isCameraPrincipal());
							camera.setStatus(dado.getStatus());
							camera.setCanal(dado.getCanal());
							
							dados.add(camera);
						}
						
						// The whole list goes to the controller in one call, and the single
						// returned flag decides success for all channels.
						int flag = getController().salvar(dados);
						return flag == 10;	
					} else {
						System.out.println("Salvando apenas 1 camera.");
						// Se o numero é maior que zero, salva apenas o canal indicado
						if(numeroCanal > 0)
							dado.setCanal(numeroCanal);
						
						else if(qtdCanais == 0)// caso a camera não tenha sido testada
							dado.setCanal(qtdCanais + 1);
						
						// In this branch either a positive channel was chosen, or no channel count
						// is known and the camera is stored on channel 1 (qtdCanais + 1 with
						// qtdCanais 0).
						int flag = getController().salvar(dado);
						return flag == 10;	
					}
				}
			};
			
			// Runs on the FX thread after the save. The boolean from call() picks the success or
			// error modal, and the view returns to the camera list either way.
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
		           @Override
		           public void handle(WorkerStateEvent event) {
		        	   // Mostra mensagem apropriada de acordo com o resultado do salvar
		   				if(task.getValue())
		   					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_SUCESSO)).mostrarDialog();
		   				else
		   					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   				
		   				//volta view principal
		   				ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneDados());
    		   }
		    }
				        
		    );
			
			// A failed or cancelled save ends the same way as a failed result: error modal, then
			// the list view.
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
		   	 	public void handle(WorkerStateEvent t) {
		   	 		t.getSource().getException().printStackTrace();	
		   	 	
		   	 		// Mostra mensagem de erro ao tentar salvar
		   	 		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   	 		// volta view principal
		   	 		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneDados());
		   	 	}
			});
		
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
		   	 	public void handle(WorkerStateEvent t) {
		   	 		t.getSource().getException().printStackTrace();	
		   	 	
		   	 		// Mostra mensagem de erro ao tentar salvar
		   	 		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   	 		// volta view principal
		   	 		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneDados());
		   	 	}
			});
			
			// Same modal ordering as in opcaoSalvar: the waiting modal is registered first, then
			// the thread starts, then the modal is shown.
			new Thread(task).start();
			
			// Mostra dialog para a tarefa
			ObjetosGlobais.mostrarDialog();
	}
	
	@Override
	protected void opcaoCancelar() {
		// Leaves the form without touching the entity or the controller.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneDados());
	}
	
	@Override
	protected String getTitulo() {
		// Built from translated strings, e.g. edit mode gives the EDITAR text, a space, and the
		// CAMERA text.
		return (isEdicao ? getString("PELRETRA_EDITAR") : getString("PELRETRA_NOVA")) + " " + getString(("PELRETRA_CAMERA"));
	}
	
	@Override
    protected String getDescricao() {
        return isEdicao ? getString("PELRETRA_CAMERA_DESCRICAO_EDITAR") : getString("PELRETRA_CAMERA_DESCRICAO_NOVO");
    }
	
	@Override
	protected String getBreadCrumb() {
		return getString("PELRETRA_CADASTROS") + " > " + getString("PELRETRA_CAMERAS") + " > " + (isEdicao ? getString("PELRETRA_EDITAR") : getString("PELRETRA_NOVA"));
	}

	

	@Override
	protected void verificaEdicao(CameraEntity dado) {
		// A null argument is replaced with a new empty entity, so later code can always
		// dereference dado.
		this.dado = dado != null ? dado : new CameraEntity();
		System.out.println("Camera:" + dado);
		// Edit mode requires a non-null id greater than zero. A new entity or an id of 0 keeps the
		// form in creation mode.
		if(this.dado != null && this.dado.getId() != null && this.dado.getId() > 0l)
			isEdicao = true;
	}
	
	/**
	 * Only in edit mode, copies the stored values into the fields. Port and channel are converted
	 * with String.valueOf.
	 */
	private void atualizaDados(){
		if(isEdicao){
			txtNome.setText(dado.getNome());
			txtIp.setText(dado.getIp());
			txtPorta.setText(String.valueOf(dado.getPorta()));
			txtLogin.setText(dado.getLogin());
			pwdSenha.setText(dado.getSenha());
			txtCanal.setText(String.valueOf(dado.getCanal()));
		}
	}
	
	/**
	 * Tests the connection with the typed credentials. A result of 10 opens the live video window
	 * and loads the channel count. Any other result resets qtdCanais to 0 and shows an error.
	 */
	private void opcaoVisualizar(){
		if(getController().validar()){
			// Mostra mensagem de aguarde
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_AGUARDE));
			
			// The form values are copied into the entity inside call(), and the controller's
			// connect code is returned as the task value.
			Task<Integer> task = new Task<Integer>() {
				
				@Override
				protected Integer call() throws Exception {
					dado.setNome(txtNome.getText());
					dado.setIp(txtIp.getText());
					dado.setLogin(txtLogin.getText());
					dado.setSenha(pwdSenha.getText());
					// Reads the port through the public getter, which returns the same field
					// opcaoSalvar reads directly.
					dado.setPorta(Integer.parseInt(getPorta().getText()));
					return getController().conectar(dado);
				}
			};
			
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
		           @Override
		           public void handle(WorkerStateEvent event) {
		        	   // Runs on the FX thread after the connection attempt. 10 means connected,
		        	   // and 15 and any other code are handled as errors.
		        	   int retorno = task.getValue();
		        	   if(retorno == 10){	
		        		   // The video window is a Swing component, so it is created and shown on
		        		   // the Swing event thread through invokeLater rather than on the FX
		        		   // thread.
		        		   SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() { // Abre o frame de video da camera conectada
								frameVideo = new ComponenteJFrameCamera(TipoComponente.CADASTRO_CAMERA, dado);
			     		        frameVideo.exibeFrame(true);
								
							}
						});
			     		    
		        		   // Stores the channel count right after a successful connection, so a
		        		   // following save skips the reconnect in opcaoSalvar.
		        		   qtdCanais = getController().buscarCanais();
		        	   }else if(retorno == 15){
		        			// Resetting the count makes the next save connect again instead of
		        			// trusting a stale value.
		        			qtdCanais = 0;
		        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		        	   }else{ // Mostra mensagem apropriada de acordo com o resultado do teste
		        		   qtdCanais = 0;
			   				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		        	   }
    		   }
		    }
				        
		    );
			
			// A failed test only shows an error and keeps the user on the form, unlike a failed
			// save.
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
		   	 	public void handle(WorkerStateEvent t) {
		   	 		t.getSource().getException().printStackTrace();	
		   	 	
		   	 		// Mostra mensagem de erro ao tentar testar
		   	 		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   	 		
		   	 	}
			});
		
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
		   	 	public void handle(WorkerStateEvent t) {
		   	 		t.getSource().getException().printStackTrace();	
		   	 	
		   	 		// Mostra mensagem de erro ao tentar testar
		   	 		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), MODAL_ERRO)).mostrarDialog();
		   	 	}
			});
			
			new Thread(task).start();
			
			// Mostra dialog para a tarefa
			ObjetosGlobais.mostrarDialog();
		}
	}
	
	/**
	 * Shows the stream area only when channels exist, refills the channel combo from the
	 * controller-generated list, and selects its first entry.
	 */
	private void atualizaPaneCanais(){
		paneStream.setVisible(qtdCanais > 0);
		List<String> listaCanais = getController().gerarListaCanais(qtdCanais);	
		cBoxCanais.getItems().clear();
		cBoxCanais.getItems().addAll(listaCanais);
		cBoxCanais.getSelectionModel().selectFirst();	
	}
	
	private void atualizaBtnExibirImagem(){
		// The image button is disabled while the first combo entry (index 0) is selected.
		btnExibirImagem.setDisable(cBoxCanais.getSelectionModel().getSelectedIndex() == 0);
	}
	
	/**
	 * Accessors that expose the form fields to other classes, such as the controller created with
	 * this pane.
	 */
	public TextField getTxtNome(){
		return txtNome;
	}
	
	public TextField getIp() {
		return txtIp;
	}


	public TextField getLogin() {
		return txtLogin;
	}

	public TextField getSenha(){
		return pwdSenha;
	}

	public void setIp(TextField campoTexto) {
		this.txtIp = campoTexto;
	}	

	public TextField getPorta() {
		return txtPorta;
	}

	public void setPorta(TextField txtPorta) {
		this.txtPorta = txtPorta;
	}

	public void setTxtNome(TextField txtNome) {
		this.txtNome = txtNome;
	}

	public TextField getTxtIp() {
		return txtIp;
	}


	public void setTxtIp(TextField txtIp) {
		this.txtIp = txtIp;
	}


	public TextField getTxtPorta() {
		return txtPorta;
	}


	public void setTxtPorta(TextField txtPorta) {
		this.txtPorta = txtPorta;
	}


	public TextField getTxtLogin() {
		return txtLogin;
	}


	public void setTxtLogin(TextField txtLogin) {
		this.txtLogin = txtLogin;
	}


	public TextField getTxtSenha() {
		return pwdSenha;
	}


	/**
	 * The cast means the argument must actually be a PasswordField, otherwise a ClassCastException
	 * is thrown.
	 */
	public void setTxtSenha(TextField txtSenha) {
		this.pwdSenha = (PasswordField)txtSenha;
	}


	/**
	 * Created on first use and handed this pane. Every later call reuses the same controller
	 * instance, so connecting, reading channels and saving all go through one object.
	 */
	private CameraController getController(){
		if(cameraController == null)
			cameraController = new CameraController(this);
		return cameraController;
	}
	
	/**
	 * Lazily created the same way as getController, but without a reference to this pane.
	 */
	private DispositivoController getDispositivoController(){
		if(dispositivoController == null)
			dispositivoController = new DispositivoController();
		return dispositivoController;
	}

}
