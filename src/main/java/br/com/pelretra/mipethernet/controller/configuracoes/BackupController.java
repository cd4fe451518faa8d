/*
 * Backs up, restores and converts a condominium's data (users, devices, tags, RF controls,
 * templates, faces and configuration) and reports each outcome as an int code: 10 marks success,
 * 11 failure, and 2, 3 and 134 to 136 mark specific rejected inputs. Full dumps and restores go to
 * PostgreSQL through executaComandoPostgres. The JSON path reads one file per BancoDeDadosEnum
 * table and replays it through salvarDadosSGAIP in enum order. SGA V2 data arrives as a map and is
 * saved by salvarDadosMIPIP. Services are created lazily by getters and then reused. The
 * listaIdFotos field carries the photo id remapping from the photo table to the tables restored
 * after it.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.enums.TipoArquivoIP;
import br.com.pelretra.mipethernet.entity.model.BackupEntity;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoGrupoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoUsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.RelacaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.entity.service.BackupService;
import br.com.pelretra.mipethernet.entity.service.CameraService;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.CondominioService;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.ControleRFService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.FaceService;
import br.com.pelretra.mipethernet.entity.service.FeriadoService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.entity.service.GrupoService;
import br.com.pelretra.mipethernet.entity.service.SoftwareConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.TemplateService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.ArquivoUtil;
import br.com.pelretra.mipethernet.uteis.ConversorJSon;
import br.com.pelretra.mipethernet.uteis.RestauracaoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.ZipUtil;
import br.com.pelretra.mipethernet.uteis.enums.NomesArquivos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends BaseController, from which getData, getDataFormatada, executaComandoPostgres and
 * getSincronizacaoService are inherited. No constructor is declared, and every collaborator is
 * built on demand by its getter.
 */
public class BackupController extends BaseController<BackupEntity> {
    
    /**
     * Each service field starts null and is filled by its getter on first use. Code in this class
     * reaches the services only through those getters and never reads the fields directly.
     */
    private BackupService backupService;
    private CondominioService condominioService;
    private TemplateService templateService;
    private ControleRFService controleRFService;
    private ChaveiroTAGService chaveiroTAGService;
    private FeriadoService feriadoService;
    private ConfiguracaoService configuracaoService;
    private DispositivoService dispositivoService;
    private UsuarioService usuarioService;
    private SoftwareConfiguracaoService softwareConfiguracaoService;
    private EventoService eventoService;
    private GrupoService grupoService;
    private FotoService fotoService;
    private CameraService cameraService;
    private FaceService faceService;
    /**
     * Supplies the default labels, teclas, door-sensor, lock-time and network sections that
     * salvarDadosSGAIP fills in when a restored configuration lacks them.
     */
    private ConfiguracaoController configuracaoController;
    
    /**
     * Maps photo ids read from a backup to the ids the photos get when saved again. TABELA_FOTOS
     * fills it, and users, tags, controls, templates and faces read it. fazerRestauracaoPCSGA
     * clears it and sets it to null after each JSON restore.
     */
    private Map<Long, Long> listaIdFotos;

    /**
     * Accepts every entity; this controller adds no validation rule of its own.
     */
    @Override
    public boolean validar() {
        return true;
    }
    
    /**
     * Método responsável por efetuar o backup do banco de dados PostgreSQL por meio do PGAdmin.
     * 
     * @param arquivo
     * @param backupCompleto
     * @param condominio
     * @return 
     */
    public int fazerBackupSGAPC(File arquivo, boolean backupCompleto, CondominioEntity condominio) {
        // Starts at -1, but both branches overwrite it: 10 in the test version, otherwise whatever
        // fazerBackupPGAdmin returns.
        int retorno = -1;
        
        // In the test version nothing is disconnected or dumped and 10 comes back directly, so a
        // caller such as realizarRestauracaoPadraoFabrica goes on as if the backup had worked.
        if (!ObjetosGlobais.isVersaoTeste()) {
            // An open connection is closed before the dump and stays closed afterwards; nothing in
            // this method reconnects.
            if (ObjetosGlobais.isConectado()) {
                ObjetosGlobais.desconectar(true);
            }

            // The two-second pause separates the disconnect from the dump. An interrupted sleep is
            // only printed, and the dump still runs.
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Falha no Sleep");
            }

            // Only the absolute path is passed on. fazerBackupPGAdmin treats it as the parent
            // folder for the dated backup folder and its zip.
            retorno = fazerBackupPGAdmin(arquivo.getAbsolutePath());
        } else {
            retorno = 10;
        }
        
        System.out.println(retorno);
        
        return retorno;
    }
    
    /**
     * Exports one condominium table by table as JSON into a dated folder under caminho, zips that
     * folder beside itself and then deletes the folder. The condominium is first reloaded by id,
     * and if the reloaded entity has no id nothing is written and -1 is returned.
     */
    private int buscarDadosBackupSGAPC(CondominioEntity condominio, String caminho) {
        int retorno = -1;
        
        condominio = getCondominioService().buscarPorId(condominio);
        if (condominio.getId() != null) {

            String nomeCondominio = "";
            // Chooses the folder prefix: nome if it is non-empty, else nomeMip, else an empty
            // string. Example: an empty nome and nomeMip Bloco A give a folder named Bloco A_
            // followed by the formatted date. When both are empty, the PELRETRA_DIRETORIO_BACKUP
            // pattern is used instead.
            if (condominio.getNome() != null && !condominio.getNome().isEmpty()) {
                nomeCondominio = condominio.getNome();
            } else if (condominio.getNomeMip() != null && !condominio.getNomeMip().isEmpty()) {
                nomeCondominio = condominio.getNomeMip();
            } else {
                nomeCondominio = "";
            }

            Object dadosBackup = null;
            // trim() only decides which pattern applies. A name made only of spaces takes the
            // fallback pattern, while a non-blank name is used untrimmed in the folder name.
            String pastaBackup = (nomeCondominio.trim().isEmpty()) ? StringsSistema.getString("PELRETRA_DIRETORIO_BACKUP", getDataFormatada(new Date(), StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_BACKUP"))) : nomeCondominio + "_" + getDataFormatada(new Date(), StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_BACKUP"));
            caminho = caminho + File.separator + pastaBackup;

            File diretorioBackup = new File(caminho);

            // mkdirs also creates any missing parent folders of caminho, so the export works even
            // when the chosen parent folder is new.
            if (!diretorioBackup.exists()) {
                diretorioBackup.mkdirs();
            }

            // DATABASE_MIP_ETHERNET is skipped, and every other enum entry is fetched and written
            // in declaration order. A null fetch or an 11 from the writer sets 11 and stops the
            // loop, so later tables are not written.
            for (BancoDeDadosEnum tabela : BancoDeDadosEnum.values()) {
                if (tabela != BancoDeDadosEnum.DATABASE_MIP_ETHERNET) {
                    dadosBackup = getBackupService().buscarDadosBackup(condominio, tabela);

                    if (dadosBackup != null) {
                        retorno = gerarArquivosBackupSGAPC(dadosBackup, tabela, caminho);
                        if (retorno == 11) {
                            break;
                        }
                    } else {
                        /**
                         * Se houve algum erro na buscas dos dados então para o loop
                         */
                        retorno = 11;
                        break;
                    }
                }
                // Dropping the reference before the collection request lets the fetched table be
                // reclaimed before the next table is loaded into memory.
                dadosBackup = null;
                System.gc();
            }

            // The zip is built only when no table failed, and its code replaces the loop's code.
            // The folder is passed to ArquivoUtil.apagarArquivo in both cases.
            if (retorno != 11) {
                String arquivoZipNome = caminho + ".zip";
                File arquivoZip = new File(arquivoZipNome);
                retorno = ZipUtil.gerarArquivoZip(diretorioBackup, arquivoZip);
            }

            ArquivoUtil.apagarArquivo(diretorioBackup);
        }
        
        return retorno;
        
    }
    
    /**
     * Writes dados to caminho/<nomeTabela>.json through a new ConversorJSon and returns that
     * converter's code unchanged; buscarDadosBackupSGAPC treats 11 as failure.
     */
    private int gerarArquivosBackupSGAPC(Object dados, BancoDeDadosEnum tabela, String caminho) {
        int retorno = -1;
        ConversorJSon conversor = new ConversorJSon();
        
        String arquivo = caminho + File.separator + tabela.getNomeTabela() + ".json";
        
        retorno = conversor.converterParaJSON(dados, tabela, arquivo);
        
        conversor = null;
        
        System.gc();
        
        return retorno;
    }
    
    /**
     * Restores from a chosen file. A .backup whose name starts with sga_ip goes to a PostgreSQL
     * restore, and so does a zip holding exactly one such entry. Any other zip is read as a set of
     * per-table JSON files, and every other file returns 2. An open connection is closed first in
     * every case.
     */
    public int fazerRestauracaoPCSGA(File arquivo) {
        int retorno = -1;
        
        ConversorJSon conversor = new ConversorJSon();
        
        // caminhoArquivo is the path with its last extension removed: C:\dados\mip.zip becomes
        // C:\dados\mip. Extracted zip entries are read from that folder, and the same folder is
        // deleted at the end. A path with no dot is used as it is.
        String caminhoArquivo = arquivo.getAbsolutePath().lastIndexOf(".") < 0 ? arquivo.getAbsolutePath() : arquivo.getAbsolutePath().substring(0, arquivo.getAbsolutePath().lastIndexOf("."));
        
        boolean isArquivoZip = false;
        boolean isArquivoBackup = false;
        boolean isArquivoSGAIP = false;

        if (ObjetosGlobais.isConectado()) {
            ObjetosGlobais.desconectar(true);
        }

        List<String> listaArquivos = null;

        // The extension test ignores case. The sga_ip prefix is compared against the lowercased
        // name, so SGA_IP_x.BACKUP also qualifies.
        if (ArquivoUtil.pegarExtensaoArquivo(arquivo).toLowerCase().equals("zip")) {
            isArquivoZip = true;
        } else if (ArquivoUtil.pegarExtensaoArquivo(arquivo).toLowerCase().equals("backup")) {
            isArquivoBackup = true;

            if (arquivo.getName().toLowerCase().startsWith("sga_ip")) {
                isArquivoSGAIP = true;
            } else {
                retorno = 2;
            }
        }

        if (isArquivoZip) {
            // listaArquivos holds the entry names of the archive, and they are later resolved
            // against caminhoArquivo.
            listaArquivos = ZipUtil.abrirArquivoZip(arquivo);

            // An empty archive sets 2. A single-entry archive is checked for an sga_ip .backup.
            // With several entries, or one entry of another kind, the flags stay false and the
            // JSON branch below decides the result.
            if (!listaArquivos.isEmpty() && listaArquivos.size() > 0) {
                if (listaArquivos.size() == 1) {
                    if (ArquivoUtil.pegarExtensaoArquivo(listaArquivos.get(0)).toLowerCase().equals("backup")) {
                        isArquivoBackup = true;
                        if (listaArquivos.get(0).toLowerCase().startsWith("sga_ip")) {
                            isArquivoSGAIP = true;
                        } else {
                            retorno = 2;
                        }
                    }
                }
            } else {
                retorno = 2;
            }
        }

        // The branches are tested in order, sga_ip first. The JSON branch then takes any remaining
        // zip, including an empty one or one whose single entry is a non-sga_ip .backup; those
        // fail the file-presence test and get 2.
        if (isArquivoZip && isArquivoSGAIP) {
            // The .backup entry is restored from inside the extraction folder: for
            // C:\dados\mip.zip the file read is C:\dados\mip\sga_ip_x.backup.
            retorno = fazerRestauracaoPGAdmin(caminhoArquivo + File.separator + listaArquivos.get(0));
        } else if (isArquivoBackup && isArquivoSGAIP) {
            retorno = fazerRestauracaoPGAdmin(arquivo.getAbsolutePath());
        } else if (isArquivoZip && listaArquivos != null) {
            CondominioEntity condominioRestaurado = null;
            List<CondominioEntity> condominiosMesmoUID = new ArrayList<>();

            // Both the condominium JSON file and the configuration JSON file are required. Without
            // either one, the archive is rejected with 2 and no table is touched.
            if (listaArquivos.contains(BancoDeDadosEnum.TABELA_CONDOMINIOS.getNomeTabela() + ".json") &&
                    listaArquivos.contains(BancoDeDadosEnum.TABELA_CONFIGURACOES.getNomeTabela() + ".json")) {
                // Tables are handled in BancoDeDadosEnum declaration order, and two results depend
                // on it. The condominium must be the first table with a JSON file, because a table
                // saved before condominioRestaurado is set stops the loop with 11. Photo links
                // survive only for tables after TABELA_FOTOS, since that table fills listaIdFotos.
                for (BancoDeDadosEnum tabela : BancoDeDadosEnum.values()) {
                    // A failed save leaves 11, which is caught here at the start of the next pass,
                    // so no further table is loaded. A failure on the last table simply ends the
                    // loop with 11.
                    if (retorno == 11) {
                        System.gc();
                        break;
                    }
                    if (!tabela.equals(BancoDeDadosEnum.DATABASE_MIP_ETHERNET)) {
                        if (listaArquivos.contains(tabela.getNomeTabela() + ".json")) {
                            // Each table is read from caminhoArquivo/<nomeTabela>.json and
                            // converted into the entity or list type that salvarDadosSGAIP casts
                            // it to for that table.
                            Object dadosConvertido = conversor.converterParaObjeto(tabela, caminhoArquivo + File.separator + tabela.getNomeTabela() + ".json");
                            if (tabela.equals(BancoDeDadosEnum.TABELA_CONDOMINIOS)) {
                                condominioRestaurado = (CondominioEntity) dadosConvertido;
                            }
                            // retorno is overwritten for each table. After the loop it holds the
                            // code of the last table handled, which is the failed one if any table
                            // failed.
                            retorno = salvarDadosSGAIP(dadosConvertido, tabela, condominioRestaurado);
                            /**
                             * Sem o condomínio restaurado não há como continuar, então para o loop
                             */
                            if (condominioRestaurado == null) {
                                retorno = 11;
                                break;
                            }

                            dadosConvertido = null;
                            System.gc();
                        } else if (getBackupService().verificarTabela(tabela) == null) {
                            if (getBackupService().criarInfoBanco(tabela)) {
                                retorno = 10;
                            } else {
                                retorno = 11;
                                break;
                            }
                        }
                    }
                }
                // Clearing and nulling the map keeps photo ids from this restore out of any later
                // restore on the same controller. This matters because the map is only replaced
                // when a photo table has rows.
                if (listaIdFotos != null) {
                    listaIdFotos.clear();
                    listaIdFotos = null;
                }
                System.gc();
                // On success, every other condominium sharing the restored condominium's UID has
                // its data cleared. The comparison is by id, so the restored record itself is
                // kept. On failure, the partly restored condominium is cleared instead, provided
                // one was read.
                if (retorno == 10) {
                    condominiosMesmoUID = getCondominioService().buscarMipPorUID(condominioRestaurado);
                    if (!condominiosMesmoUID.isEmpty() && condominiosMesmoUID.size() > 0) {
                        for (CondominioEntity condominioIgual : condominiosMesmoUID) {
                            if (!Objects.equals(condominioIgual.getId(), condominioRestaurado.getId())) {
                                limparDadosTabelas(condominioIgual);
                            }
                        }
                    }
                } else if (condominioRestaurado != null) {
                    limparDadosTabelas(condominioRestaurado);
                }

            } else {
                retorno = 2;
            }
        } else {
            retorno = 2;
        }

        // The extraction folder is removed for every zip, whatever the outcome, including after a
        // PostgreSQL restore of its .backup entry.
        if (isArquivoZip) {
            File diretorioRestauracao = new File(caminhoArquivo);
            ArquivoUtil.apagarArquivo(diretorioRestauracao);
        }
        
        return retorno;
    }
    /**
     * Método responsável por realizar a restauração para o padrão de fábrica da MIPIP do PC.
     * @param arquivo
     * @return 
     */
    public int realizarRestauracaoPadraoFabrica(File arquivo){
        int retorno = -1;
        
        // The factory reset runs only after fazerBackupSGAPC returns 10 for the same arquivo. Any
        // other backup result leaves -1 and nothing is cleared.
        if (fazerBackupSGAPC(arquivo, true, null) == 10) {
            if (ObjetosGlobais.isConectado()) {
                ObjetosGlobais.desconectar(true);
            }

            System.out.println(arquivo.getAbsolutePath());

            // limparDadosTabelas() passes a null condominium to every service. The test version
            // skips the clearing and reports 10.
            if (!ObjetosGlobais.isVersaoTeste()) {
                retorno = limparDadosTabelas();
            } else {
                retorno = 10;
            }
        }
        
        return retorno;
    }
    /**
     * Método responsável por gerar os arquivos para efetuar a restauração de dados do SGA PC para a MIP IP.
     * 
     * @param arquivo
     * @param dadosConvertidos
     * @return 
     */
    public int realizarGeracaoArquivosIP(File arquivo, boolean dadosConvertidos, CondominioEntity condominio){
        // Writes the MIP IP files into arquivo for one condominium. When dadosConvertidos is set,
        // the passed condominio is replaced by a new entity holding the id from buscarUltimoId.
        // Without it, a null condominio returns 136. The test version writes nothing and returns
        // 10.
        int retorno = -1;
        
        System.out.println(arquivo.getAbsolutePath());

        if (!ObjetosGlobais.isVersaoTeste()) {
            if(dadosConvertidos){
                condominio = new CondominioEntity();
                Long id = getCondominioService().buscarUltimoId(condominio);
                // Example: buscarUltimoId returning 0 gives 134 and writes nothing, while
                // returning 5 writes the files for condominium id 5.
                if(id < 1){
                    retorno = 134;
                }else{
                    condominio.setId(id);
                    retorno = executaRestauracaoArquivos(arquivo, condominio);
                }
            }else if (condominio == null) {
                retorno = 136;
            }else {
                retorno = executaRestauracaoArquivos(arquivo, condominio);
            }
        } else {
            retorno = 10;
        }
        
        
        return retorno;
    }
    /**
     * Método responsável por realizar a conversão dos dados do SGA V2 IP e salvar o seu conteúdo na MIP.
     * 
     * @return 
     */
    public int realizarConversaoSGAIP(){
        // Looks for SGA V2 data first with verificaBancoSGAV2(true), then with false, and fetches
        // with the flag that matched. No match returns 135. A null or empty map returns 3, and so
        // does one lacking a non-null CONDOMINIO or CONFIGURACAO entry. Otherwise salvarDadosMIPIP
        // decides the result.
        int retorno = -1;
        
        Map<TipoArquivoIP, Object> dadosConvertidos = null;

        if (!ObjetosGlobais.isVersaoTeste()) {
            System.gc();
            if (getBackupService().verificaBancoSGAV2(true)) {
                System.gc();
                dadosConvertidos = getBackupService().buscarDadosSGAV2(true);
            } else if (getBackupService().verificaBancoSGAV2(false)) {
                System.gc();
                dadosConvertidos = getBackupService().buscarDadosSGAV2(false);
            } else {
                System.out.println("Não encontrou nenhum dado do SGA V2.");
                retorno = 135;
            }
            if (retorno != 135) {
                if (dadosConvertidos == null || dadosConvertidos.isEmpty()) {
                    retorno = 3;
                } else {
                    // The condition holds only when CONDOMINIO and CONFIGURACAO both map to
                    // non-null values. The other entry types are not checked here, and
                    // salvarDadosMIPIP reads them later.
                    if (dadosConvertidos.containsKey(TipoArquivoIP.CONDOMINIO)
                            && ((dadosConvertidos.containsKey(TipoArquivoIP.CONDOMINIO)
                            && dadosConvertidos.get(TipoArquivoIP.CONDOMINIO) != null))
                            && dadosConvertidos.containsKey(TipoArquivoIP.CONFIGURACAO)
                            && ((dadosConvertidos.containsKey(TipoArquivoIP.CONFIGURACAO)
                            && dadosConvertidos.get(TipoArquivoIP.CONFIGURACAO) != null))) {

                        retorno = salvarDadosMIPIP(dadosConvertidos);
                    } else {
                        retorno = 3;
                    }
                }
            }
        } else {
            retorno = 10;
        }

        // The map is cleared whatever happened, which releases the converted lists.
        // salvarDadosMIPIP may already have emptied it.
        if(dadosConvertidos != null){
            dadosConvertidos.clear();
        }
        System.gc();
        
        System.out.println("Retorno=" + retorno);
        
        return retorno;
    }
    
    /**
     * Clears the data of every condominium by passing null through to each service.
     */
    private int limparDadosTabelas(){
        return limparDadosTabelas(null);
    }
    /**
     * Clears one condominium's data service by service, in a fixed order: condominium, devices,
     * users, tags, RF controls, templates, cameras, faces. Because flag && call short-circuits,
     * the first service that returns false stops the rest from being called and the result is 11.
     * When all calls return true the result is 10.
     */
    private int limparDadosTabelas(CondominioEntity condominio){
        int retorno = -1;
        boolean flag = true;
        try {
            // The two-second pause comes before any deletion. An interruption is logged and the
            // clearing continues.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            Logger.getLogger(BackupController.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.gc();
        // Each message is printed before its call, so it appears even when that step fails or is
        // skipped by the short-circuit.
        System.out.println("Apagou tabela configuracao");
        flag = flag && getCondominioService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela dispositivo");
        flag = flag && getDispositivoService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela usuario");
        flag = flag && getUsuarioService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela Chaveiro");
        flag = flag && getChaveiroTAGService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela Controle");
        flag = flag && getControleRFService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela Biometria");
        flag = flag && getTemplateService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela Camera");
        flag = flag && getCameraService().limparTabelas(condominio);
        System.gc();
        System.out.println("Apagou tabela Face");
        flag = flag && getFaceService().limparTabelas(condominio);
        System.gc();
        if(flag){
            retorno = 10;
        }else{
            retorno = 11;
        }
        return retorno;
    }
    /**
     * Método responsável por efetuar o processo de salvar os dados convertidos do SGA V2.
     * 
     * @param dadosConvertidos
     * @return 
     */
    private int salvarDadosMIPIP(Map<TipoArquivoIP, Object> dadosConvertidos){
        // Saves converted SGA V2 data under one condominium in stages: condominium, then
        // configuration with its ten sections, then holidays, devices, users, tags, controls and
        // templates. Each stage runs only while the code is still 10, and it removes its entry
        // from the map afterwards. The first failed save sets 11 and skips the remaining stages.
        int retorno = -1;
        List<CondominioEntity> condominiosMesmoUID = new ArrayList<>();
        System.gc();
        // The two software configuration tables are created when missing. The result of
        // criarInfoBanco here does not affect the return code.
        if (getBackupService().verificarTabela(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE) == null) {
            getBackupService().criarInfoBanco(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE);
        }
        if (getBackupService().verificarTabela(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE_TECLAS) == null) {
            getBackupService().criarInfoBanco(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE_TECLAS);
        }
        System.gc();
        CondominioEntity condominio = (CondominioEntity) dadosConvertidos.get(TipoArquivoIP.CONDOMINIO);

        // The UID lookup runs before atualizarCondominio, so the list reflects the condominiums
        // stored before this save.
        condominiosMesmoUID = getCondominioService().buscarMipPorUID(condominio);
        // If the condominium cannot be saved, nothing else is written and 11 is returned without
        // clearing anything.
        if (getCondominioService().atualizarCondominio(condominio)) {
            ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dadosConvertidos.get(TipoArquivoIP.CONFIGURACAO);
            configuracao.setCondominio(condominio);
            // The base configuration is created first, then the ten sections in the order listed.
            // && stops at the first false, so the sections after it are not created and the code
            // becomes 11.
            if (getConfiguracaoService().criar(configuracao)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_LABELS)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_PANICO)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_IPV4)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_DDNS)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_SNTP)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_TECLAS_MIP)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA)
                        && getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE)) {

                    retorno = 10;
                } else {
                    retorno = 11;
                    System.gc();
                }
            configuracao = null;
            // Removing each processed entry drops the last reference this method holds, so the
            // collection request that follows can reclaim the data before the next stage loads.
            dadosConvertidos.remove(TipoArquivoIP.CONFIGURACAO);
            System.gc();
            if (retorno == 10) {
                List<FeriadoEntity> feriados = (List<FeriadoEntity>) dadosConvertidos.get(TipoArquivoIP.FERIADO);
                // An empty list leaves the code at 10, so a stage with no rows never blocks the
                // next stage.
                if (!feriados.isEmpty() && feriados.size() > 0) {
                    for (FeriadoEntity feriado : feriados) {
                        feriado.setCondominio(condominio);
                        if (getFeriadoService().criar(feriado)) {
                            retorno = 10;
                        } else {
                            retorno = 11;
                            break;
                        }
                    }
                }
                feriados = null;
                dadosConvertidos.remove(TipoArquivoIP.FERIADO);
            }
            System.gc();
            if (retorno == 10) {
                List<DispositivoEntity> dispositivos = (List<DispositivoEntity>) dadosConvertidos.get(TipoArquivoIP.DISPOSITIVO);
                if (!dispositivos.isEmpty() && dispositivos.size() > 0) {
                    for (DispositivoEntity dispositivo : dispositivos) {
                        dispositivo.setCondominio(condominio);
                        if (getDispositivoService().criar(dispositivo)) {
                            retorno = 10;
                        } else {
                            retorno = 11;
                            break;
                        }
                    }
                }
                dispositivos = null;
                dadosConvertidos.remove(TipoArquivoIP.DISPOSITIVO);
            }
            System.gc();
            if (retorno == 10) {
                // Users, tags and controls are saved through their atualizar methods. Each
                // attached photo is moved to the same condominium before the save.
                List<UsuarioEntity> usuarios = (List<UsuarioEntity>) dadosConvertidos.get(TipoArquivoIP.USUARIO);
                if (!usuarios.isEmpty() && usuarios.size() > 0) {
                    for (UsuarioEntity usuario : usuarios) {
                        usuario.setCondominio(condominio);
                        if (usuario.getFoto() != null) {
                            usuario.getFoto().setCondominio(condominio);
                        }
                        if (getUsuarioService().atualizarUsuario(usuario)) {
                            retorno = 10;
                        } else {
                            retorno = 11;
                            break;
                        }
                    }
                }
                usuarios = null;
                dadosConvertidos.remove(TipoArquivoIP.USUARIO);
            }
            System.gc();
            if (retorno == 10) {
                List<ChaveiroTAGEntity> chaveiros = (List<ChaveiroTAGEntity>) dadosConvertidos.get(TipoArquivoIP.CHAVEIRO);
                if (!chaveiros.isEmpty() && chaveiros.size() > 0) {
                    for (ChaveiroTAGEntity chaveiro : chaveiros) {
                        chaveiro.setCondominio(condominio);
                        if (chaveiro.getFoto() != null) {
                            chaveiro.getFoto().setCondominio(condominio);
                        }
                        if (getChaveiroTAGService().atualizarChaveiro(chaveiro)) {
                            retorno = 10;
                        } else {
                            retorno = 11;
                            break;
                        }
                    }
                }
                chaveiros = null;
                dadosConvertidos.remove(TipoArquivoIP.CHAVEIRO);
            }
            System.gc();
            if (retorno == 10) {
                List<ControleRFEntity> controles = (List<ControleRFEntity>) dadosConvertidos.get(TipoArquivoIP.CONTROLE);
                if (!controles.isEmpty() && controles.size() > 0) {
                    for (ControleRFEntity controle : controles) {
                        controle.setCondominio(condominio);
                        if (controle.getFoto() != null) {
                            controle.getFoto().setCondominio(condominio);
                        }
                        if (getControleRFService().atualizarControle(controle)) {
                            retorno = 10;
                        } else {
                            retorno = 11;
                            break;
                        }
                    }
                }
                controles = null;
                dadosConvertidos.remove(TipoArquivoIP.CONTROLE);
            }
            System.gc();
            if (retorno == 10) {
                List<TemplateEntity> templates = (List<TemplateEntity>) dadosConvertidos.get(TipoArquivoIP.BIOMETRIA);
                if (!templates.isEmpty() && templates.size() > 0) {
                    for (TemplateEntity template : templates) {
                        template.setCondominio(condominio);
                        if (template.getFoto() != null) {
                            template.getFoto().setCondominio(condominio);
                        }
                        
                        // A template whose id equals 1 is created with criar; any other id goes
                        // through atualizarTemplate.
                        if(template.getId() == 1L){
                            if (getTemplateService().criar(template)) {
                                retorno = 10;
                            } else {
                                retorno = 11;
                                break;
                            }
                        }else{
                            if (getTemplateService().atualizarTemplate(template)) {
                                retorno = 10;
                            } else {
                                retorno = 11;
                                break;
                            }
                        }
                    }
                }
                templates = null;
                dadosConvertidos.remove(TipoArquivoIP.BIOMETRIA);
            }
            // After the last stage the whole map is cleared, including any entries that no stage
            // removed.
            dadosConvertidos.clear();
            dadosConvertidos = null;
            System.gc();
            // On success, every condominium from the earlier UID lookup is cleared, with no id
            // comparison. On failure, the condominium just saved is cleared instead.
            if (retorno == 10) {
                if (!condominiosMesmoUID.isEmpty() && condominiosMesmoUID.size() > 0) {
                    for (CondominioEntity condominioIgual : condominiosMesmoUID) {
                        limparDadosTabelas(condominioIgual);
                    }
                }
            }else{
                limparDadosTabelas(condominio);
            }
        } else {
            retorno = 11;
        }
        return retorno;
    }
    
    /**
     * Convenience form that saves a table with no condominium attached.
     */
    private int salvarDadosSGAIP(Object dados, BancoDeDadosEnum tabela){
        return salvarDadosSGAIP(dados, tabela, null);
    }
    
    /**
     * Saves one restored table. Configuration tables get default ids and dates, empty sections are
     * filled from defaults or new sub-objects, and the condominium is attached. List tables attach
     * the condominium to each row and stop at the first failed save. continua starts true on each
     * call and only a failed save turns it false.
     */
    private int salvarDadosSGAIP(Object dados, BancoDeDadosEnum tabela, CondominioEntity condominio) {
        int retorno = -1;
        boolean continua = true;

        switch (tabela) {
            case TABELA_CONDOMINIOS:

                // The id is cleared before criar, so the record is handed over without an id.
                // fazerRestauracaoPCSGA reads condominio.getId() after this call. A null
                // condominium, or one with no id, is not saved and the case still returns 10.
                if (condominio != null && condominio.getId() != null) {
                    System.out.println("Restaurando...");
                    condominio.setId(null);
                    if (!getCondominioService().criar(condominio)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES:

                if (continua) {
                    // For the base configuration only the id and date defaults apply; no section
                    // is filled in.
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    configuracao.setCondominio(condominio);
                    // Example: a configuration read with no id is saved with id 1 and the value of
                    // getData() as its date. One read with id 3 keeps 3 and its stored date.
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    if (!getConfiguracaoService().criar(configuracao)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_LABELS:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }

                    // A null or empty labels section is replaced by the defaults from
                    // carregarConfiguracaoLabelsPadrao before the save.
                    if (configuracao.getConfigLabels() == null || (configuracao.getConfigLabels() != null && configuracao.getConfigLabels().isEmpty())) {
                        configuracao.setConfigLabels(getConfiguracaoController().carregarConfiguracaoLabelsPadrao());
                    }

                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_LABELS)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_PORTEIRO_ALERTA:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    // A missing PorteiroAlerta is created empty, and one without an id gets id 1
                    // and getData() as its date. The section therefore always has an id when it is
                    // saved.
                    if (configuracao.getConfigPorteiroAlerta() == null) {
                        configuracao.setConfigPorteiroAlerta(new PorteiroAlerta());
                    }
                    if (configuracao.getConfigPorteiroAlerta().getId() == null) {
                        configuracao.getConfigPorteiroAlerta().setId(1L);
                        configuracao.getConfigPorteiroAlerta().setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_PANICO:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    // The panic section follows the same rule: a new Panico when it is absent, and
                    // id 1 with the current date when its id is null.
                    if (configuracao.getConfigPanico() == null) {
                        configuracao.setConfigPanico(new Panico());
                    }
                    if (configuracao.getConfigPanico().getId() == null) {
                        configuracao.getConfigPanico().setId(1L);
                        configuracao.getConfigPanico().setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_PANICO)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_SENSOR_PORTA_ABERTA:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }

                    // A null or empty door-sensor time section is replaced by
                    // carregarConfiguracaoSensorPortaAbertaPadrao defaults.
                    if (configuracao.getConfigTempoSensorPortaAberta() == null || (configuracao.getConfigTempoSensorPortaAberta() != null && configuracao.getConfigTempoSensorPortaAberta().isEmpty())) {
                        configuracao.setConfigTempoSensorPortaAberta(getConfiguracaoController().carregarConfiguracaoSensorPortaAbertaPadrao());
                    }

                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_TECLAS_MIP:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }

                    // A null or empty keys section is replaced by carregarConfiguracaoTeclasPadrao
                    // defaults before the CONFIG_TECLAS_MIP save.
                    if (configuracao.getConfigTeclas() == null || (configuracao.getConfigTeclas() != null && configuracao.getConfigTeclas().isEmpty())) {
                        configuracao.setConfigTeclas(getConfiguracaoController().carregarConfiguracaoTeclasPadrao());
                    }

                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_TECLAS_MIP)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_TEMPO_FECHADURA:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }

                    // A null or empty active-lock section is replaced by
                    // carregarConfiguracaoTempoFechaduraAtivaPadrao defaults.
                    if (configuracao.getConfigFechadurasAtivas() == null || (configuracao.getConfigFechadurasAtivas() != null && configuracao.getConfigFechadurasAtivas().isEmpty())) {
                        configuracao.setConfigFechadurasAtivas(getConfiguracaoController().carregarConfiguracaoTempoFechaduraAtivaPadrao());
                    }

                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_REDE_IPV4:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                   
                    // A null or empty network list is replaced by the
                    // carregarConfiguracaoRedePadrao defaults before the CONFIG_REDE_IPV4 save.
                    if (configuracao.getConfigRede() == null || (configuracao.getConfigRede() != null && configuracao.getConfigRede().isEmpty())) {
                        configuracao.setConfigRedes(getConfiguracaoController().carregarConfiguracaoRedePadrao());
                    }

                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_IPV4)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_REDE_SNTP:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    // SNTP, DDNS and MIP client sections each get a new empty object when absent,
                    // and id 1 with the current date when their id is null.
                    if (configuracao.getConfigRedeSNTP() == null) {
                        configuracao.setConfigRedeSNTP(new RedeSNTP());
                    }
                    if (configuracao.getConfigRedeSNTP().getId() == null) {
                        configuracao.getConfigRedeSNTP().setId(1L);
                        configuracao.getConfigRedeSNTP().setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_SNTP)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_REDE_DDNS:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    if (configuracao.getConfigRedeDDNS() == null) {
                        configuracao.setConfigRedeDDNS(new RedeDDNS());
                    }
                    if (configuracao.getConfigRedeDDNS().getId() == null) {
                        configuracao.getConfigRedeDDNS().setId(1L);
                        configuracao.getConfigRedeDDNS().setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_DDNS)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_REDE_MQTT:

                // The MQTT section gets only the id and date defaults; no default content is
                // filled in.
                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_MQTT)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_REDE_MIP_CLIENTE:

                if (continua) {
                    ConfiguracaoEntity configuracao = (ConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    if (configuracao.getConfigRedeMIPCliente() == null) {
                        configuracao.setConfigRedeMIPCliente(new RedeMIPCliente());
                    }
                    if (configuracao.getConfigRedeMIPCliente().getId() == null) {
                        configuracao.getConfigRedeMIPCliente().setId(1L);
                        configuracao.getConfigRedeMIPCliente().setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE)) {
                        continua = false;
                    }
                }

                break;
            case TABELA_CONFIGURACOES_SOFTWARE:

                if (continua) {
                    // The software configuration is saved with atualizarConfiguracao rather than
                    // criar, after the usual id and date defaults.
                    System.out.println("Dados:" + dados);
                    SoftwareConfiguracaoEntity configuracao = (SoftwareConfiguracaoEntity) dados;
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    configuracao.setCondominio(condominio);
                    if (!getSoftwareConfiguracaoService().atualizarConfiguracao(configuracao)) {
                        continua = false;
                    }
                }
                break;
            case TABELA_CONFIGURACOES_SOFTWARE_TECLAS:

                if (continua) {
                    SoftwareConfiguracaoEntity configuracao = (SoftwareConfiguracaoEntity) dados;
                    configuracao.setCondominio(condominio);
                    if (configuracao.getId() == null) {
                        configuracao.setId(1L);
                        configuracao.setDataRegistro(getData());
                    }
                    // configTeclas ends as INATIVO when teclaSoftware is null or empty, or when
                    // configTeclas itself is null. Otherwise the restored value is kept.
                    if(configuracao.getTeclaSoftware() == null || (configuracao.getTeclaSoftware() != null && configuracao.getTeclaSoftware().isEmpty())){
                        configuracao.setConfigTeclas(StatusSistema.INATIVO);
                    }
                    if (configuracao.getConfigTeclas() == null) {
                        configuracao.setConfigTeclas(StatusSistema.INATIVO);
                    }
                    configuracao.setCondominio(condominio);
                    if (!getSoftwareConfiguracaoService().criar(configuracao, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS)) {
                        continua = false;
                    }
                }
                break;
            case TABELA_FERIADOS:

                if (continua) {
                    List<FeriadoEntity> lista = (List<FeriadoEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (FeriadoEntity item : lista) {
                            item.setCondominio(condominio);
                            if (getFeriadoService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_FOTOS:

                if (continua) {
                    List<FotoEntity> lista = (List<FotoEntity>) dados;
                    // The map is created only when the photo list has rows. Otherwise it stays
                    // null, and later tables drop their photo links.
                    if (!lista.isEmpty() && lista.size() > 0) {
                        listaIdFotos = new HashMap<>();
                        for (FotoEntity item : lista) {
                            item.setCondominio(condominio);
                            // The id read after criar is taken as the new id. The pair is stored
                            // only after a successful save, because a failure breaks first.
                            // Example: photo 7 saved as 42 records 7 to 42.
                            Long idAntigo = item.getId();
                            if (getFotoService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                            Long idNovo = item.getId();
                            System.out.println("IDAntigo:" + idAntigo + " / IDNovo:" + idNovo);
                            listaIdFotos.put(idAntigo, idNovo);
                        }
                    }
                }

                break;
            case TABELA_DISPOSITIVOS:

                if (continua) {
                    List<DispositivoEntity> lista = (List<DispositivoEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (DispositivoEntity item : lista) {
                            item.setCondominio(condominio);
                            if (getDispositivoService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_USUARIOS:

                if (continua) {
                    List<UsuarioEntity> lista = (List<UsuarioEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (UsuarioEntity item : lista) {
                            item.setCondominio(condominio);
                            // Photo links are remapped through listaIdFotos. A user pointing at
                            // photo 7, with the map holding 7 to 42, is saved pointing at 42. A
                            // photo id missing from the map, a null or empty map, or no photo id
                            // at all leaves the user with no photo.
                            if (item.getFoto() != null && item.getFoto().getId() != null) {
                                if (listaIdFotos != null && !listaIdFotos.isEmpty()) {
                                    if (listaIdFotos.containsKey(item.getFoto().getId())) {
                                        item.getFoto().setId(listaIdFotos.get(item.getFoto().getId()));
                                    } else {
                                        item.setFoto(null);
                                    }
                                } else {
                                    item.setFoto(null);
                                }
                            } else {
                                item.setFoto(null);
                            }
                            if (getUsuarioService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_DISPOSITIVOS_USUARIOS:

                if (continua) {
                    List<DispositivoUsuarioEntity> lista = (List<DispositivoUsuarioEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (DispositivoUsuarioEntity item : lista) {
                            // Link rows carry only the condominium id taken from condominio, so
                            // this case needs a non-null condominium.
                            item.setCondominioId(condominio.getId());
                            if (getBackupService().criarDispositivoUsuario(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_CHAVEIROS_TAG:

                if (continua) {
                    List<ChaveiroTAGEntity> lista = (List<ChaveiroTAGEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (ChaveiroTAGEntity item : lista) {
                            item.setCondominio(condominio);
                            // Tags use the same remapping as users, and so do controls, templates
                            // and faces below; any photo the map cannot translate is dropped.
                            if (item.getFoto() != null && item.getFoto().getId() != null) {
                                if (listaIdFotos != null && !listaIdFotos.isEmpty()) {
                                    if (listaIdFotos.containsKey(item.getFoto().getId())) {
                                        item.getFoto().setId(listaIdFotos.get(item.getFoto().getId()));
                                    } else {
                                        item.setFoto(null);
                                    }
                                } else {
                                    item.setFoto(null);
                                }
                            } else {
                                item.setFoto(null);
                            }
                            if (getChaveiroTAGService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_CONTROLES_RF:

                if (continua) {
                    List<ControleRFEntity> lista = (List<ControleRFEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (ControleRFEntity item : lista) {
                            item.setCondominio(condominio);
                            if (item.getFoto() != null && item.getFoto().getId() != null) {
                                if (listaIdFotos != null && !listaIdFotos.isEmpty()) {
                                    if (listaIdFotos.containsKey(item.getFoto().getId())) {
                                        item.getFoto().setId(listaIdFotos.get(item.getFoto().getId()));
                                    } else {
                                        item.setFoto(null);
                                    }
                                } else {
                                    item.setFoto(null);
                                }
                            } else {
                                item.setFoto(null);
                            }
                            if (getControleRFService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_TEMPLATES_DIGITAL:

                if (continua) {
                    List<TemplateEntity> lista = (List<TemplateEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (TemplateEntity item : lista) {
                            item.setCondominio(condominio);
                            if (item.getFoto() != null && item.getFoto().getId() != null) {
                                if (listaIdFotos != null && !listaIdFotos.isEmpty()) {
                                    if (listaIdFotos.containsKey(item.getFoto().getId())) {
                                        item.getFoto().setId(listaIdFotos.get(item.getFoto().getId()));
                                    } else {
                                        item.setFoto(null);
                                    }
                                } else {
                                    item.setFoto(null);
                                }
                            } else {
                                item.setFoto(null);
                            }
                            if (getTemplateService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_GRUPOS:

                if (continua) {
                    List<GrupoEntity> lista = (List<GrupoEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (GrupoEntity item : lista) {
                            item.setCondominio(condominio);
                            if (getGrupoService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_EVENTOS:

                if (continua) {
                    List<EventoEntity> lista = (List<EventoEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (EventoEntity item : lista) {
                            item.setCondominio(condominio);
                            if (getEventoService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_TEMPOS_ARQUIVOS:

                if (continua) {
                    List<TempoArquivoEntity> lista = (List<TempoArquivoEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (TempoArquivoEntity item : lista) {
                            item.setCondominioEntity(condominio);
                            // File-time rows are saved through getSincronizacaoService and take
                            // the condominium through setCondominioEntity.
                            if (getSincronizacaoService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_CAMERAS:

                if (continua) {
                    List<CameraEntity> lista = (List<CameraEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (CameraEntity item : lista) {
                            item.setCondominio(condominio);
                            if (getCameraService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_DISPOSITIVOS_GRUPOS:

                if (continua) {
                    List<DispositivoGrupoEntity> lista = (List<DispositivoGrupoEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (DispositivoGrupoEntity item : lista) {
                            // Like the device-user links, group links receive only the condominium
                            // id.
                            item.setCondominioId(condominio.getId());
                            if (getBackupService().criarDispositivoGrupo(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            case TABELA_FACES:

                if (continua) {
                    List<FaceEntity> lista = (List<FaceEntity>) dados;
                    if (!lista.isEmpty() && lista.size() > 0) {
                        for (FaceEntity item : lista) {
                            item.setCondominio(condominio);
                            if (item.getFoto() != null && item.getFoto().getId() != null) {
                                if (listaIdFotos != null && !listaIdFotos.isEmpty()) {
                                    if (listaIdFotos.containsKey(item.getFoto().getId())) {
                                        item.getFoto().setId(listaIdFotos.get(item.getFoto().getId()));
                                    } else {
                                        item.setFoto(null);
                                    }
                                } else {
                                    item.setFoto(null);
                                }
                            } else {
                                item.setFoto(null);
                            }
                            if (getFaceService().criar(item)) {
                                continua = true;
                            } else {
                                continua = false;
                                break;
                            }
                        }
                    }
                }

                break;
            // Any table without a case saves nothing and returns 10.
            default:
                break;
        }

        if (!continua) {
            retorno = 11;
        } else {
            retorno = 10;
        }

        return retorno;
    }

    /**
     * Writes the MIP IP files into the folder arquivo, one for each NomesArquivos value in enum
     * order, skipping ARQUIVO_RELACAO and ARQUIVO_VEICULOS. Files are overwritten, not appended.
     * The first failure returns that file's code from buscarErroArquivo at once, and files already
     * written stay in place. Otherwise the result is 10.
     */
    public int executaRestauracaoArquivos(File arquivo, CondominioEntity condominio) {
        int flag = 10;

        RestauracaoArquivo restauracao = new RestauracaoArquivo();

        String caminho = arquivo.getAbsolutePath();
        List<byte[]> arquivosEvento;
        for (NomesArquivos nomeArquivo : NomesArquivos.values()) {
            System.gc();
            // Events arrive as a list of byte chunks. Each chunk goes to EVENTOS/EVENTnn.EVE, and
            // the last chunk is also written as the main events file in arquivo. A null or empty
            // list writes nothing for events.
            if (nomeArquivo == NomesArquivos.ARQUIVO_EVENTOS) {
                arquivosEvento = restauracao.criarArquivoEventos(nomeArquivo, condominio);
                if(arquivosEvento != null && arquivosEvento.size() > 0){
                    for (int i = 0; i < arquivosEvento.size(); i++) {
                        File arquivoGerado = null;
                        // Only the last index writes the top-level events file, and that happens
                        // before its numbered copy is written below.
                        if(i == (arquivosEvento.size() - 1)){
                            arquivoGerado = new File(caminho + File.separator + nomeArquivo.getNomeArquivo());
                            try (OutputStream os = new FileOutputStream(arquivoGerado, false)) {
                                os.write(arquivosEvento.get(i));
                                os.flush();
                                os.close();
                                System.gc();
                            } catch (IOException ex) {
                                System.out.println("Erro no arquivo:" + nomeArquivo.name());
                                ex.printStackTrace();
                                System.gc();
                                return buscarErroArquivo(nomeArquivo);
                            } catch (Exception e) {
                                System.out.println("Erro no arquivo:" + nomeArquivo.name());
                                e.printStackTrace();
                                System.gc();
                                return buscarErroArquivo(nomeArquivo);
                            }
                        }
                        File diretorio = new File(caminho + File.separator + "EVENTOS");
                        if(!diretorio.exists()){
                            // mkdir creates only the last folder level, so arquivo itself must
                            // already exist. If it does not, the write below fails and returns the
                            // events failure code.
                            diretorio.mkdir();
                        }
                        System.gc();
                        // Indexes below 10 get a leading zero: 3 gives EVENT03.EVE, 12 gives
                        // EVENT12.EVE and 100 gives EVENT100.EVE.
                        String nomeEvento = "EVENT"+(i < 10 ? "0"+i : i)+".EVE";
                        arquivoGerado = new File(caminho + File.separator + "EVENTOS" + File.separator + nomeEvento);
                        
                        try (OutputStream os = new FileOutputStream(arquivoGerado, false)) {
                            os.write(arquivosEvento.get(i));
                            os.flush();
                            os.close();
                            System.gc();
                        } catch (IOException ex) {
                            System.out.println("Erro no arquivo:" + nomeArquivo.name());
                            ex.printStackTrace();
                            System.gc();
                            return buscarErroArquivo(nomeArquivo);
                        } catch (Exception e) {
                            System.out.println("Erro no arquivo:" + nomeArquivo.name());
                            e.printStackTrace();
                            System.gc();
                            return buscarErroArquivo(nomeArquivo);
                        }
                    }
                }
            }else if(nomeArquivo != NomesArquivos.ARQUIVO_RELACAO && nomeArquivo != NomesArquivos.ARQUIVO_VEICULOS){
                File arquivoGerado = new File(caminho + File.separator + nomeArquivo.getNomeArquivo());
                System.out.println(arquivoGerado.getAbsolutePath());
                try (OutputStream os = new FileOutputStream(arquivoGerado, false)) {
                    // criarArquivo runs inside the try, so an exception while building the bytes
                    // is reported with the same file code as a write error.
                    os.write(restauracao.criarArquivo(nomeArquivo, condominio));
                    os.flush();
                    os.close();
                    System.gc();
                } catch (IOException ex) {
                    System.out.println("Erro no arquivo:" + nomeArquivo.name());
                    ex.printStackTrace();
                    System.gc();
                    return buscarErroArquivo(nomeArquivo);
                } catch (Exception e) {
                    System.out.println("Erro no arquivo:" + nomeArquivo.name());
                    e.printStackTrace();
                    System.gc();
                    return buscarErroArquivo(nomeArquivo);
                }
            }
        }
        
        return flag;
    }
    
    /**
     * Maps a file to the FlagEntity failure code for that file type. File types without their own
     * code return 11.
     */
    private int buscarErroArquivo(NomesArquivos nomeArquivo){
        switch (nomeArquivo) {
            case ARQUIVO_CHAVEIROS :
                return FlagEntity.FALHA_CHAVEIRO;
            case ARQUIVO_CONDOMINIO :
                return FlagEntity.FALHA_CONDOMINIO;
            case ARQUIVO_CONFIGURACOES :
                return FlagEntity.FALHA_CONFIGURACAO;
            case ARQUIVO_CONFIGURACOES_REDE :
                return FlagEntity.FALHA_CONFIGURACAO_REDE;
            case ARQUIVO_CONTROLES :
                return FlagEntity.FALHA_CONTROLE;
            case ARQUIVO_DISPOSITIVOS :
                return FlagEntity.FALHA_DISPOSITIVO;
            case ARQUIVO_EVENTOS :
                return FlagEntity.FALHA_EVENTO;
            case ARQUIVO_FERIADOS :
                return FlagEntity.FALHA_FERIADO;
            case ARQUIVO_TEMPLATES :
                return FlagEntity.FALHA_TEMPLATE;
            case ARQUIVO_USUARIOS :
                return FlagEntity.FALHA_USUARIO;
            default:
                return 11;
        }
    }
    
    /**
     * Delegates directly to the condominium service; the list comes back exactly as that service
     * returns it.
     */
    public List<CondominioEntity> buscarMIPSDisponiveis(){
        return getCondominioService().buscarMIPSDisponiveis();
    }

    /**
     * @return the backupService
     */
    public BackupService getBackupService() {
        // The service is created on the first call and reused afterwards. Every getter below
        // follows this lazy pattern.
        if (backupService == null) {
            backupService = new BackupService();
        }

        return backupService;
    }

    /**
     * @return the condominioService
     */
    public CondominioService getCondominioService() {
        if (condominioService == null) {
            condominioService = new CondominioService();
        }

        return condominioService;
    }

    /**
     * @return the configuracaoService
     */
    public ConfiguracaoService getConfiguracaoService() {
        if (configuracaoService == null) {
            configuracaoService = new ConfiguracaoService();
        }

        return configuracaoService;
    }

    /**
     * @return the feriadoService
     */
    public FeriadoService getFeriadoService() {
        if (feriadoService == null) {
            feriadoService = new FeriadoService();
        }

        return feriadoService;
    }

    /**
     * @return the dispositivoService
     */
    public DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }

        return dispositivoService;
    }

    /**
     * @return the usuarioService
     */
    public UsuarioService getUsuarioService() {
        if (usuarioService == null) {
            usuarioService = new UsuarioService();
        }

        return usuarioService;
    }

    /**
     * @return the chaveiroTAGService
     */
    public ChaveiroTAGService getChaveiroTAGService() {
        if (chaveiroTAGService == null) {
            chaveiroTAGService = new ChaveiroTAGService();
        }

        return chaveiroTAGService;
    }

    /**
     * @return the controleRFService
     */
    public ControleRFService getControleRFService() {
        if (controleRFService == null) {
            controleRFService = new ControleRFService();
        }

        return controleRFService;
    }

    /**
     * @return the templateService
     */
    public TemplateService getTemplateService() {
        if (templateService == null) {
            templateService = new TemplateService();
        }

        return templateService;
    }

    /**
     * @return the softwareConfiguracaoService
     */
    public SoftwareConfiguracaoService getSoftwareConfiguracaoService() {
        if (softwareConfiguracaoService == null) {
            softwareConfiguracaoService = new SoftwareConfiguracaoService();
        }

        return softwareConfiguracaoService;
    }

    /**
     * @return the eventoService
     */
    public EventoService getEventoService() {
        if (eventoService == null) {
            eventoService = new EventoService();
        }

        return eventoService;
    }

    /**
     * @return the grupoService
     */
    public GrupoService getGrupoService() {
        if (grupoService == null) {
            grupoService = new GrupoService();
        }

        return grupoService;
    }

    /**
     * @return the fotoService
     */
    public FotoService getFotoService() {
        if (fotoService == null) {
            fotoService = new FotoService();
        }

        return fotoService;
    }
    
    /**
     * @return the cameraService
     */
    public CameraService getCameraService(){
        if(cameraService == null){
            cameraService = new CameraService();
        }
        
        return cameraService;
    }
    
    /**
     * @return the faceService
     */
    public FaceService getFaceService(){
        if(faceService == null){
            faceService = new FaceService();
        }
        
        return faceService;
    }
    
    /**
     * Builds one relation row for each credential of each user of the condominium, in the order
     * tags, RF controls, templates, faces. Ids come from one counter shared across users and
     * credential types, starting at 1. Example: user A with two tags and one face, then user B
     * with one control, gives ids 1 and 2 for A's tags, 3 for A's face and 4 for B's control.
     */
    public List<RelacaoEntity> buscarDadosRelacao(CondominioEntity condominio){
        List<UsuarioEntity> listaUsuarios = null;
        
        Long idRelacaoVeiculo = 0L;
        List<RelacaoEntity> retorno = new ArrayList<>();
        listaUsuarios = getUsuarioService().buscarUsuarios(condominio, false, false, false);
        if(listaUsuarios != null && listaUsuarios.size() != 0){
        
        // The same field list drives all four credential queries for every user.
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_VEICULO_MODELO);
        campos.add(CamposEnum.CAMPO_VEICULO_MARCA);
        campos.add(CamposEnum.CAMPO_VEICULO_COR);
        campos.add(CamposEnum.CAMPO_VEICULO_PLACA);
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_FK_USUARIO_ID);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);
        
        Map<String, Object> criterios;

        /**
         * Busca os chaveiros, controles, biometrias e faces de cada usuário e gera uma relação para cada um.
         */
        for (UsuarioEntity usuario : listaUsuarios) {
            // The criteria map is rebuilt for each user, so each query is limited to that user's
            // id within the condominium's id.
            criterios = new HashMap<>();
            criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
            criterios.put(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio(), usuario.getId());

            
            List<ChaveiroTAGEntity> listaChaveiros = getChaveiroTAGService().buscarPorCriterio(campos, criterios);
            
            if (listaChaveiros != null && listaChaveiros.size() > 0) {
                for (ChaveiroTAGEntity chaveiro : listaChaveiros) {
                    idRelacaoVeiculo++;
                    
                    RelacaoEntity relacao = new RelacaoEntity();
                    
                    relacao.setIdUsuario(usuario.getId());
                    relacao.setId(idRelacaoVeiculo);
                    relacao.setIdChaveiro(chaveiro.getId());
                    relacao.setIdControle(null);
                    relacao.setIdTemplate(null);
                    relacao.setStatus(chaveiro.getStatus());
                    relacao.setDataRegistro(chaveiro.getDataRegistro());
                    
                    // Each relation gets its own VeiculoEntity with the vehicle fields copied. A
                    // credential without a vehicle gets empty strings rather than null.
                    VeiculoEntity veiculo = new VeiculoEntity();
                    if(chaveiro.getVeiculo() != null){
                        veiculo.setCor(chaveiro.getVeiculo().getCor());
                        veiculo.setPlaca(chaveiro.getVeiculo().getPlaca());
                        veiculo.setMarca(chaveiro.getVeiculo().getMarca());
                        veiculo.setModelo(chaveiro.getVeiculo().getModelo());
                    }else{
                        veiculo.setCor("");
                        veiculo.setPlaca("");
                        veiculo.setMarca("");
                        veiculo.setModelo("");
                    }
                    
                    relacao.setVeiculo(veiculo);
                    
                    retorno.add(relacao);
                }
            }

            List<ControleRFEntity> listaControles = getControleRFService().buscarPorCriterio(campos, criterios);
            
            if (listaControles != null && listaControles.size() > 0) {
                for (ControleRFEntity controle : listaControles) {
                    idRelacaoVeiculo++;
                    
                    RelacaoEntity relacao = new RelacaoEntity();
                    
                    relacao.setIdUsuario(usuario.getId());
                    relacao.setId(idRelacaoVeiculo);
                    // Only the id field of the credential's own type is set; the other credential
                    // ids stay null.
                    relacao.setIdChaveiro(null);
                    relacao.setIdControle(controle.getId());
                    relacao.setIdTemplate(null);
                    relacao.setStatus(controle.getStatus());
                    relacao.setDataRegistro(controle.getDataRegistro());
                    
                    VeiculoEntity veiculo = new VeiculoEntity();
                    if(controle.getVeiculo() != null){
                        veiculo.setCor(controle.getVeiculo().getCor());
                        veiculo.setPlaca(controle.getVeiculo().getPlaca());
                        veiculo.setMarca(controle.getVeiculo().getMarca());
                        veiculo.setModelo(controle.getVeiculo().getModelo());
                    }else{
                        veiculo.setCor("");
                        veiculo.setPlaca("");
                        veiculo.setMarca("");
                        veiculo.setModelo("");
                    }
                    
                    relacao.setVeiculo(veiculo);
                    
                    retorno.add(relacao);
                }
            }

            List<TemplateEntity> listaTemplate = getTemplateService().buscarPorCriterio(campos, criterios);
            
            if (listaTemplate != null && listaTemplate.size() > 0) {
                for (TemplateEntity template : listaTemplate) {
                    idRelacaoVeiculo++;
                    
                    RelacaoEntity relacao = new RelacaoEntity();
                    
                    relacao.setIdUsuario(usuario.getId());
                    relacao.setId(idRelacaoVeiculo);
                    relacao.setIdChaveiro(null);
                    relacao.setIdControle(null);
                    relacao.setIdTemplate(template.getId());
                    relacao.setStatus(template.getStatus());
                    relacao.setDataRegistro(template.getDataRegistro());
                    
                    VeiculoEntity veiculo = new VeiculoEntity();
                    if(template.getVeiculo() != null){
                        veiculo.setCor(template.getVeiculo().getCor());
                        veiculo.setPlaca(template.getVeiculo().getPlaca());
                        veiculo.setMarca(template.getVeiculo().getMarca());
                        veiculo.setModelo(template.getVeiculo().getModelo());
                    }else{
                        veiculo.setCor("");
                        veiculo.setPlaca("");
                        veiculo.setMarca("");
                        veiculo.setModelo("");
                    }
                    
                    relacao.setVeiculo(veiculo);
                    
                    retorno.add(relacao);
                }
            }

            List<FaceEntity> listaFace = getFaceService().buscarPorCriterio(campos, criterios);

            if (listaFace != null && listaFace.size() > 0) {
                for (FaceEntity face : listaFace) {
                    idRelacaoVeiculo++;

                    RelacaoEntity relacao = new RelacaoEntity();

                    relacao.setIdUsuario(usuario.getId());
                    relacao.setId(idRelacaoVeiculo);
                    relacao.setIdChaveiro(null);
                    relacao.setIdControle(null);
                    relacao.setIdTemplate(null);
                    // Only face relations set idFace; the other three kinds leave it untouched.
                    relacao.setIdFace(face.getId());
                    relacao.setStatus(face.getStatus());
                    relacao.setDataRegistro(face.getDataRegistro());

                    VeiculoEntity veiculo = new VeiculoEntity();
                    if(face.getVeiculo() != null){
                        veiculo.setCor(face.getVeiculo().getCor());
                        veiculo.setPlaca(face.getVeiculo().getPlaca());
                        veiculo.setMarca(face.getVeiculo().getMarca());
                        veiculo.setModelo(face.getVeiculo().getModelo());
                    }else{
                        veiculo.setCor("");
                        veiculo.setPlaca("");
                        veiculo.setMarca("");
                        veiculo.setModelo("");
                    }
                    relacao.setVeiculo(veiculo);
                    
                    retorno.add(relacao);
                }
            }

        }
        
        return retorno;
        }
        // Reached when the user list is null or empty, returning the still-empty list.
        return retorno;
    }

    public ConfiguracaoController getConfiguracaoController() {
        // Created on first use and kept, so the default-configuration loaders share one
        // ConfiguracaoController instance.
        if(configuracaoController == null){
            configuracaoController = new ConfiguracaoController();
        }
        
        return configuracaoController;
    }

    /**
     * Creates a dated folder under arquivo and dumps the database into it through
     * executaComandoPostgres. It then zips the folder next to itself and deletes the folder,
     * whether or not the dump succeeded. Example: arquivo C:\B gives C:\B\<name>\<name>.backup and
     * then C:\B\<name>.zip, where <name> is PELRETRA_DIRETORIO_BACKUP applied to the current
     * date. An empty arquivo does nothing and still returns 10.
     */
    private int fazerBackupPGAdmin(String arquivo) {
        int retorno = 10;
        
        String arquivoBackup = StringsSistema.getString("PELRETRA_DIRETORIO_BACKUP", getDataFormatada(getData(), StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_BACKUP")));

        if (!arquivo.isEmpty()) {
            arquivo += File.separator + arquivoBackup;

            File diretorioBackup = new File(arquivo);

            if (!diretorioBackup.exists()) {
                diretorioBackup.mkdirs();
            }

            String arquivoBackupNome = diretorioBackup + File.separator + arquivoBackup + ".backup";

            try {
                boolean isVersaoCliente = false;

                // isVersaoCliente is true only when the SGA client software status is ATIVO, and
                // it is passed to executaComandoPostgres together with the backup mode.
                if (ObjetosGlobais.getSoftwareSGACliente().getStatus().equals(StatusSistema.ATIVO)) {
                    isVersaoCliente = true;
                }

                if (executaComandoPostgres(arquivoBackupNome, isVersaoCliente, "backup", true)) {
                    String arquivoZipNome = arquivo + ".zip";
                    File arquivoZip = new File(arquivoZipNome);

                    // The zip result becomes the return code, so a successful dump followed by a
                    // failed zip reports the zip's code.
                    retorno = ZipUtil.gerarArquivoZip(diretorioBackup, arquivoZip);

                    ArquivoUtil.apagarArquivo(diretorioBackup);
                } else {
                    retorno = 11;
                    System.out.println("Não foi possível efetuar o backup");
                    ArquivoUtil.apagarArquivo(diretorioBackup);
                }
            } catch (Exception e) {
                System.out.println("Não foi possível efetuar o backup");
                e.printStackTrace();
                ArquivoUtil.apagarArquivo(diretorioBackup);
                retorno = 11;
            }

        }
        return retorno;
    }

    /**
     * Restores a PostgreSQL backup file through executaComandoPostgres in restore mode, with the
     * same client-version flag as the backup. It returns 10 on success and 11 on failure.
     */
    private int fazerRestauracaoPGAdmin(String caminhoArquivo) {
        int retorno = 10;
        
        boolean isVersaoCliente = false;

        if (ObjetosGlobais.getSoftwareSGACliente().getStatus().equals(StatusSistema.ATIVO)) {
            isVersaoCliente = true;
        }

        if (executaComandoPostgres(caminhoArquivo, isVersaoCliente, "restore", true)) {
            retorno = 10;
        } else {
            retorno = 11;
        }
        return retorno;
    }
}
