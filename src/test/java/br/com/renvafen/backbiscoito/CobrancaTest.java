/*
 * Tests the Pix charge and the payment webhook against a local HTTP server that answers the Asaas
 * customer and payment routes; its URL reaches the application as asaas.api.url. Counters in the
 * server record how many customers and charges were created. The tests use them to check that a
 * user's customer is created once while every charge is new. A fixed invalid CPF makes the
 * customer route fail, and the webhook test drives status changes through /webhook/payment.
 */
package br.com.renvafen.backbiscoito;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.renvafen.backbiscoito.model.Usuario;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

class CobrancaTest extends TesteIntegracao {

    /**
     * Any customer request body containing this CPF gets the 400 invalid_cpfCnpj error.
     */
    private static final String CPF_INVALIDO = "11111111111";
    /**
     * Static and atomic because the server handlers run outside the test thread and the counts
     * must survive across test instances.
     */
    private static final AtomicInteger clientesCriados = new AtomicInteger();
    private static final AtomicInteger cobrancas = new AtomicInteger();
    private static HttpServer asaas;

    // Um servidor Asaas mínimo, rodado pelo próprio teste
    @DynamicPropertySource
    static void asaas(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the property is
        // registered.
        asaas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        asaas.createContext("/api/v3/customers", troca -> {
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (corpo.contains(CPF_INVALIDO)) {
                responder(troca, 400, "{\"errors\":[{\"code\":\"invalid_cpfCnpj\",\"description\":\"CPF inválido\"}]}");
            } else {
                responder(troca, 200, "{\"id\":\"cus_" + clientesCriados.incrementAndGet() + "\"}");
            }
        });
        asaas.createContext("/api/v3/payments", troca -> {
            if (troca.getRequestMethod().equals("POST")) {
                responder(troca, 200, "{\"id\":\"pay_" + cobrancas.incrementAndGet() + "\"}");
            } else {
                // For a path like /api/v3/payments/pay_1/..., split on "/" yields an empty first
                // element, then api, v3 and payments, so index 4 is pay_1, echoed in the payload.
                String id = troca.getRequestURI().getPath().split("/")[4];
                responder(troca, 200, "{\"encodedImage\":\"aW1n\",\"payload\":\"pix-" + id + "\"}");
            }
        });
        asaas.start();
        // The supplier reads the bound port from the server that has just started.
        registry.add("asaas.api.url", () -> "http://127.0.0.1:" + asaas.getAddress().getPort() + "/api/v3");
    }

    /**
     * The declared length is the UTF-8 byte count, which differs from the character count for text
     * such as inválido; close ends the exchange.
     */
    private static void responder(HttpExchange troca, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        troca.sendResponseHeaders(status, bytes.length);
        troca.getResponseBody().write(bytes);
        troca.close();
    }

    @Test
    void cobrancaCriaClienteUmaVezEGuardaOQrCode() throws Exception {
        registrar("joao@teste.com", "Joao", "52998224725");
        String token = token("joao@teste.com", "senha1");
        Long id = usuario("joao@teste.com").getId();
        // Read before the first charge so the test can show that the second charge creates no
        // extra customer.
        int clientesAntes = clientesCriados.get();

        mockMvc.perform(post("/api/usuarios/" + id + "/cobranca").header("Authorization", token))
                .andExpect(status().isOk()).andExpect(jsonPath("$.encodedImage").value("aW1n"));
        Usuario usuario = usuario("joao@teste.com");
        // The saved customer id is the one the server just issued, and the stored QR code is the
        // payload for the saved charge id.
        assertThat(usuario.getIdAsaas()).isEqualTo("cus_" + clientesCriados.get());
        assertThat(usuario.getStatusPagamento()).isEqualTo("PENDENTE");
        assertThat(usuario.getQrCode()).isEqualTo("pix-" + usuario.getCodPagamento());

        // A second charge reuses the stored customer but gets a new charge id.
        mockMvc.perform(post("/api/usuarios/" + id + "/cobranca").header("Authorization", token)).andExpect(status().isOk());
        assertThat(clientesCriados.get()).isEqualTo(clientesAntes + 1);
        assertThat(usuario("joao@teste.com").getCodPagamento()).isNotEqualTo(usuario.getCodPagamento());
        // An unknown user id answers 404 before any call reaches the server.
        mockMvc.perform(post("/api/usuarios/999999/cobranca").header("Authorization", token)).andExpect(status().isNotFound());
    }

    @Test
    void cpfInvalidoResponde400ComADescricaoDaAsaas() throws Exception {
        registrar("kaio@teste.com", "Kaio", CPF_INVALIDO);
        String token = token("kaio@teste.com", "senha1");

        // The Asaas error description becomes the response body word for word.
        mockMvc.perform(post("/api/usuarios/" + usuario("kaio@teste.com").getId() + "/cobranca").header("Authorization", token))
                .andExpect(status().isBadRequest()).andExpect(content().string("CPF inválido"));
    }

    @Test
    void webhookRecebidoMarcaPagoEEnviaConfirmacao() throws Exception {
        registrar("lia@teste.com", "Lia", "52998224725");
        Usuario usuario = usuario("lia@teste.com");
        usuario.setCodPagamento("pay_lia");
        usuarioRepository.save(usuario);

        // After OVERDUE the status reads PENDENTE, and an unknown charge id leaves it there.
        // RECEIVED for the user's own charge turns it into PAGO and sends the confirmation e-mail.
        webhook("pay_lia", "OVERDUE");
        assertThat(usuario("lia@teste.com").getStatusPagamento()).isEqualTo("PENDENTE");
        webhook("pay_desconhecido", "RECEIVED");
        assertThat(usuario("lia@teste.com").getStatusPagamento()).isEqualTo("PENDENTE");
        webhook("pay_lia", "RECEIVED");
        assertThat(usuario("lia@teste.com").getStatusPagamento()).isEqualTo("PAGO");
        assertThat(emailsPara("lia@teste.com")).contains("Recebemos o seu pagamento");
    }

    /**
     * Every webhook call must answer 200, even for an unknown charge id.
     */
    private void webhook(String paymentId, String status) throws Exception {
        mockMvc.perform(post("/webhook/payment").contentType(MediaType.APPLICATION_JSON).content(
                "{\"event\":\"PAYMENT_UPDATED\",\"payment\":{\"id\":\"" + paymentId + "\",\"status\":\"" + status + "\"}}"))
                .andExpect(status().isOk());
    }
}
