/*
 * Integration tests of the user endpoints. They cover listing, fetching and deleting, replacing a
 * user with JSON from an earlier GET, and changing a password with a reset code. The reset helper
 * reads the six-digit code from the e-mail body, so the tests depend on the e-mail showing it
 * inside an h2 tag.
 */
package br.com.renvafen.backbiscoito;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class UsuarioControllerTest extends TesteIntegracao {

    @Test
    void listarBuscarEDeletar() throws Exception {
        registrar("fabio@teste.com", "Fabio", "52998224725");
        registrar("gina@teste.com", "Gina", "52998224725");
        String token = token("fabio@teste.com", "senha1");
        // The id comes from the repository because registration returns no body.
        Long idGina = usuario("gina@teste.com").getId();

        mockMvc.perform(get("/api/usuarios").header("Authorization", token))
                .andExpect(jsonPath("$[*].email").value(hasItems("fabio@teste.com", "gina@teste.com")));
        mockMvc.perform(get("/api/usuarios/" + idGina).header("Authorization", token))
                .andExpect(jsonPath("$.nome").value("Gina"));
        // Once deleted, both a repeated read and a repeated delete answer 404.
        mockMvc.perform(delete("/api/usuarios/" + idGina).header("Authorization", token)).andExpect(status().isNoContent());
        mockMvc.perform(get("/api/usuarios/" + idGina).header("Authorization", token)).andExpect(status().isNotFound());
        mockMvc.perform(delete("/api/usuarios/" + idGina).header("Authorization", token)).andExpect(status().isNotFound());
    }

    @Test
    void putAceitaOJsonDoGetComAMensagemMudada() throws Exception {
        registrar("hugo@teste.com", "Hugo", "52998224725");
        String token = token("hugo@teste.com", "senha1");
        Long id = usuario("hugo@teste.com").getId();
        String json = mockMvc.perform(get("/api/usuarios/" + id).header("Authorization", token))
                .andReturn().getResponse().getContentAsString();
        // Authorities are serialized too, and ROLE_USER alone shows that the USER role maps to one
        // authority.
        assertThat(json).contains("\"authorities\":[{\"authority\":\"ROLE_USER\"}]");

        // Only mensagem changes in the JSON from the GET. The rest goes back as read, and the
        // login below proves that the password sent back still works.
        mockMvc.perform(put("/api/usuarios/" + id).header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                .content(json.replace("\"mensagem\":null", "\"mensagem\":\"bom dia\""))).andExpect(status().isOk());

        assertThat(usuario("hugo@teste.com").getMensagem()).isEqualTo("bom dia");
        login("hugo@teste.com", "senha1").andExpect(status().isOk());
        // An unknown id gives 404 even with a valid body.
        mockMvc.perform(put("/api/usuarios/999999").header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                .content(json)).andExpect(status().isNotFound());
    }

    @Test
    void resetEAlteracaoDeSenha() throws Exception {
        registrar("iris@teste.com", "Iris", "52998224725");
        int resetCode = pedirCodigo("iris@teste.com");

        // A code off by one must fail; 999999 wraps to 100000 so the wrong code still has six
        // digits.
        alterarSenha("iris@teste.com", resetCode == 999999 ? 100000 : resetCode + 1).andExpect(status().isBadRequest());
        // Right after the wrong attempt, the correct code is refused too, and the old password
        // still logs in.
        alterarSenha("iris@teste.com", resetCode).andExpect(status().isBadRequest());
        login("iris@teste.com", "senha1").andExpect(status().isOk());

        // A new request issues a fresh code. It changes the password to nova, resets the stored
        // code to 0 and cannot be used a second time.
        resetCode = pedirCodigo("iris@teste.com");
        alterarSenha("iris@teste.com", resetCode).andExpect(status().isOk());
        login("iris@teste.com", "senha1").andExpect(status().isForbidden());
        login("iris@teste.com", "nova").andExpect(status().isOk());
        assertThat(usuario("iris@teste.com").getResetCode()).isZero();
        alterarSenha("iris@teste.com", resetCode).andExpect(status().isBadRequest());
    }

    @Test
    void resetDeEmailDesconhecidoResponde404() throws Exception {
        // The body is the service's exception message, passed through by the controller.
        mockMvc.perform(post("/api/usuarios/reset-senha").param("email", "ninguem@teste.com"))
                .andExpect(status().isNotFound()).andExpect(content().string("E-mail não encontrado"));
    }

    // Pede a redefinição e lê o código do último e-mail recebido
    private int pedirCodigo(String email) throws Exception {
        mockMvc.perform(post("/api/usuarios/reset-senha").param("email", email)).andExpect(status().isOk());
        // Several e-mails may have reached this address, so the loop keeps the last match in the
        // joined bodies; 0 means no code was found.
        Matcher codigo = Pattern.compile("<h2>(\\d{6})</h2>").matcher(emailsPara(email));
        int resetCode = 0;
        while (codigo.find()) {
            resetCode = Integer.parseInt(codigo.group(1));
        }
        assertThat(resetCode).isNotZero();
        return resetCode;
    }

    private ResultActions alterarSenha(String email, int resetCode) throws Exception {
        return mockMvc.perform(post("/api/usuarios/alterar-senha").param("email", email)
                .param("resetCode", String.valueOf(resetCode)).param("novaSenha", "nova"));
    }
}
