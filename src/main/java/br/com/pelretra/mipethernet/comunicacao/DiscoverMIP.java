/*
 * Scans the local IPv4 subnets for MIP devices and returns a connection entry for each one that
 * answers. discover runs the scan on a new thread and waits in a loop until that thread ends, then
 * returns listaIP. The scan walks every non-loopback interface and each IPv4 address on it, and
 * tries hosts 1 to 255 that share the address's first three octets. For each host that connects
 * with return code 10, it asks the device for its MAC and UIDMIP. listaIP is instance state that
 * is never cleared, so a second discover on the same object appends to the earlier results.
 */
package br.com.pelretra.mipethernet.comunicacao;

import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DiscoverMIP implements Runnable {

    private List<ConexaoEntity> listaIP = new ArrayList<>();
    private static final int LIMITE_IP = 255;

    @Override
    public void run() {
        try {
            buscarMIPNaRede();
        } catch (IOException ex) {
            System.out.println("Erro ao enviar multicast " + ex);
            ex.printStackTrace();
        }
    }

    public List<ConexaoEntity> discover() {
        Thread t = new Thread(this);
        t.start();
        // Blocks the caller until run has returned; listaIP is written by the worker thread and is
        // only read here after that thread has ended.
        while(t.isAlive()) {}
        return listaIP;
    }

    private void buscarMIPNaRede() throws IOException {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface nextElement = networkInterfaces.nextElement();
            if (!nextElement.isLoopback()) {
                Enumeration<InetAddress> nextInetAddress = nextElement.getInetAddresses();
                while (nextInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = nextInetAddress.nextElement();
                    System.out.println("InetAddress: " + inetAddress);
                    if (inetAddress instanceof Inet4Address) {
                        procurarPorIp(inetAddress);    
                    }
                }
            }
        }
    }

    private void procurarPorIp(InetAddress endereco) {
        String ip = endereco.getHostAddress();
        String parteIp = ip.substring(0, ip.lastIndexOf(".") + 1);
        for (int faixa = 1; faixa <= LIMITE_IP; faixa++) {
            String novoIp = parteIp + faixa;
            conectarPorIp(novoIp);
        }
    }
    
    private void conectarPorIp(String ip) {
        System.out.println("IP:" + ip);
        ConexaoEntity conexao = new ConexaoEntity();
        conexao.setIp(ip);
        conexao = (ConexaoEntity) MIPEthernet.conectar(conexao, 100);
        // Only a return code of 10 together with an open connection counts as a device found; any
        // other host is disconnected at once.
        if (conexao.getRetorno() == 10
                && conexao.isConectado()) {
            System.out.println("Achou..." + ip);
            buscarInformacoesMip(conexao);
        }
        else {
            conexao.desconectar();
        }
    }

    private void buscarInformacoesMip(ConexaoEntity conexao) {
        // Attaches a user with id 0 and a fixed software password to the connection before
        // buscarUIDMIP queries the device.
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(0L);
        usuario.setSenhaSoftware("123456");
        conexao.setUsuarioLogado(usuario);
        Dispositivo dispositivo = MIPEthernet.buscarUIDMIP(conexao);
        if (dispositivo.getRetorno() == 10) {
            CondominioEntity condominio = new CondominioEntity();
            conexao.setCondominio(condominio);
            conexao.getCondominio().setMac(dispositivo.getMac());
            conexao.getCondominio().setIp(conexao.getIp());
            conexao.setMac(dispositivo.getMac());
            conexao.getCondominio().setUIDMIP(dispositivo.getUIDMIP());
            conexao.setUIDMIP(dispositivo.getUIDMIP());
            // The entry carries a new CondominioEntity holding the device MAC, IP and UIDMIP, and
            // the connection is closed right after being added, so callers receive closed
            // connections.
            listaIP.add(conexao);
            conexao.desconectar();
        } else {
            conexao.desconectar();
        }
        System.gc();
    }
}
