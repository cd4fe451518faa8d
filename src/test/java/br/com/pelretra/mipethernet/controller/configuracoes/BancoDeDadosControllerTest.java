/*
 * Checks that, after the test database is prepared, the two BancoDeDadosController checks run by
 * the start screen both pass and every table named in BancoDeDadosEnum then exists. Only
 * DATABASE_MIP_ETHERNET is not looked up as a table.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class BancoDeDadosControllerTest {

    @Test
    void criaOBancoEAsTabelasComoATelaInicial() throws Exception {
        // Runs before the controller checks, so they see the database that AmbienteTeste has just
        // set up.
        AmbienteTeste.prepararBanco();
        BancoDeDadosController controller = new BancoDeDadosController();
        assertTrue(controller.verificarBancoSGAIP());
        assertTrue(controller.verificarTabelaPrincipal());
        // The connection comes from the GerenciadorConexao singleton and is closed by
        // try-with-resources once every table has been checked.
        try (Connection con = GerenciadorConexao.getInstance().getConexao()) {
            for (BancoDeDadosEnum tabela : BancoDeDadosEnum.values()) {
                if (tabela != BancoDeDadosEnum.DATABASE_MIP_ETHERNET) {
                    // Null catalog and schema patterns match the name in any schema. rs.next() is
                    // true when at least one table matches, and the table name becomes the failure
                    // message.
                    try (ResultSet rs = con.getMetaData().getTables(null, null, tabela.getNomeTabela(), null)) {
                        assertTrue(rs.next(), tabela.getNomeTabela());
                    }
                }
            }
        }
    }
}
