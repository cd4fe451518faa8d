/*
 * Tests the MIP packet codec in both directions. Comando.comandoMIPEthernet encodes a tag, a
 * remote control or a holiday into a request, and resposta rewrites its flag to 10 as in the MIP's
 * answer. TraduzPacote.traduzPacoteDados then decodes the packet into a new object of the same
 * type, whose fields are compared with the originals. The other two tests build packets directly
 * with Protocolo.criaPacoteCompleto to check how the event status byte and the flag are read.
 * Every packet is built for usuarioLogado, user 0.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.ControleRF;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.Feriado;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.Veiculo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * A record sent by MontaPacote comes back, as the MIP answers a read (same layout, flag 10), and
 * TraduzPacote reads the same fields from it.
 */
class PacoteIdaVoltaTest {

    private final Usuario usuarioLogado = new Usuario(0L);

    /** Turns a request into the MIP's reply to a read: the same bytes with flag 10. */
    private static byte[] resposta(byte[] pacote) {
        // Byte 5 is the flag position, the same byte codigoDeRetornoLidoPeloFlag reads. The array
        // is changed in place and returned, so the request bytes become the reply.
        pacote[5] = 10;
        return pacote;
    }

    @Test
    void chaveiroControleEFeriadoVoltamComOsMesmosCampos() {
        // The calendar is built with milliseconds 0, so assertEquals on the date holds when the
        // packet carries the time to the second.
        Date data = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTime();
        Veiculo veiculo = new Veiculo();
        veiculo.setModelo("Gol");
        veiculo.setMarca("VW");
        veiculo.setPlaca("ABC-1234");
        veiculo.setCor("Prata");

        ChaveiroTAG tag = new ChaveiroTAG();
        tag.setId(7L);
        tag.setUsuario(new Usuario(42L));
        tag.setCodigo(123456789);
        tag.setStatus(StatusSistema.ATIVO);
        tag.setDataRegistro(data);
        tag.setVeiculo(veiculo);
        byte[] pacote = Comando.comandoMIPEthernet(tag, ProtocoloConstantes.MT, usuarioLogado, 8);
        ChaveiroTAG tagLida = (ChaveiroTAG) TraduzPacote.traduzPacoteDados(resposta(pacote), new ChaveiroTAG(), ProtocoloConstantes.MT, 9);
        // This 10 is the flag that resposta wrote, which the decoder exposes as the return code.
        assertEquals(10, tagLida.getRetorno());
        assertEquals(7L, tagLida.getId());
        assertEquals(42L, tagLida.getUsuario().getId());
        assertEquals(123456789, tagLida.getCodigo());
        assertEquals(StatusSistema.ATIVO, tagLida.getStatus());
        assertEquals(data, tagLida.getDataRegistro());
        assertEquals("Gol", tagLida.getVeiculo().getModelo());
        assertEquals("VW", tagLida.getVeiculo().getMarca());
        // The plate was sent as "ABC-1234"; the hyphen does not come back through the packet, so
        // the expected value omits it.
        assertEquals("ABC1234", tagLida.getVeiculo().getPlaca());
        assertEquals("Prata", tagLida.getVeiculo().getCor());

        ControleRF controle = new ControleRF();
        controle.setId(3L);
        controle.setUsuario(new Usuario(42L));
        controle.setCodigo(987654);
        controle.setTimestamp(55555);
        controle.setStatus(StatusSistema.INATIVO);
        controle.setDataRegistro(data);
        controle.setVeiculo(veiculo);
        pacote = Comando.comandoMIPEthernet(controle, ProtocoloConstantes.MR, usuarioLogado, 8);
        ControleRF controleLido = (ControleRF) TraduzPacote.traduzPacoteDados(resposta(pacote), new ControleRF(), ProtocoloConstantes.MR, 9);
        assertEquals(10, controleLido.getRetorno());
        assertEquals(3L, controleLido.getId());
        assertEquals(42L, controleLido.getUsuario().getId());
        assertEquals(987654, controleLido.getCodigo());
        assertEquals(55555, controleLido.getTimestamp());
        assertEquals(StatusSistema.INATIVO, controleLido.getStatus());
        assertEquals(data, controleLido.getDataRegistro());
        assertEquals("ABC1234", controleLido.getVeiculo().getPlaca());

        Feriado feriado = new Feriado();
        feriado.setId(2L);
        feriado.setNome("Tiradentes");
        feriado.setStatus(StatusSistema.ATIVO);
        feriado.setDataFeriado(new GregorianCalendar(2024, Calendar.APRIL, 21).getTime());
        pacote = Comando.comandoMIPEthernet(feriado, ProtocoloConstantes.CF, usuarioLogado, 8);
        Feriado feriadoLido = (Feriado) TraduzPacote.traduzPacoteDados(resposta(pacote), new Feriado(), ProtocoloConstantes.CF, 9);
        // The holiday date is checked by day and month only; the year and time of day that come
        // back are not compared.
        Calendar dataLida = GregorianCalendar.getInstance();
        dataLida.setTime(feriadoLido.getDataFeriado());
        assertEquals(10, feriadoLido.getRetorno());
        assertEquals(2L, feriadoLido.getId());
        assertEquals("Tiradentes", feriadoLido.getNome());
        assertEquals(StatusSistema.ATIVO, feriadoLido.getStatus());
        assertEquals(21, dataLida.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.APRIL, dataLida.get(Calendar.MONTH));
    }

    /** O código de status de evento 49 que o MIP envia é lido como a constante de código 49. */
    @Test
    void statusDoEventoLidoPeloCodigo() {
        // The ME data block is all zeros except byte 0 set to 1 and byte 25, the status byte, set
        // to 49. The packet is wrapped with flag 10 as a reply.
        byte[] dados = new byte[ProtocoloConstantes.ME_TAMANHO_PACOTE_DADOS];
        dados[0] = 1;
        dados[25] = 49;
        byte[] pacote = Protocolo.criaPacoteCompleto(dados, ProtocoloConstantes.ME, usuarioLogado, 10);
        Evento evento = (Evento) TraduzPacote.traduzPacoteDados(pacote, new Evento(1L), ProtocoloConstantes.ME, 9);
        // The status must map to the constant whose code is 49, not to an ordinal or a signed
        // reading of the byte.
        assertEquals(StatusEvento.EVENTO_BASE_ATUALIZADA_OK, evento.getStatusEvento());
    }

    @Test
    void codigoDeRetornoLidoPeloFlag() {
        // Unsigned: 133 (cancelado) is not read as a negative byte.
        byte[] cancelado = Protocolo.criaPacoteCompleto(new byte[0], ProtocoloConstantes.MT, usuarioLogado, 133);
        // 133 stored in a byte is -123; read unsigned (-123 & 0xFF) it is 133 again, which is what
        // both readers must return.
        assertEquals(133, Flag.getFlagByteValor(cancelado[5]));
        assertEquals(133, Protocolo.converteFlagRetorno(cancelado));

        // The network configuration reply holds MCN_TAMANHO_PACOTE_DADOS bytes and is read whole.
        byte[] rede = Protocolo.criaPacoteCompleto(new byte[ProtocoloConstantes.MCN_TAMANHO_PACOTE_DADOS],
                ProtocoloConstantes.MCN, usuarioLogado, 10);
        Configuracao config = (Configuracao) TraduzPacote.traduzPacoteDados(rede, new Configuracao(), ProtocoloConstantes.MCN, 9);
        assertEquals(10, config.getRetorno());
        assertNotNull(config.getConfigRedeDDNS());
    }
}
