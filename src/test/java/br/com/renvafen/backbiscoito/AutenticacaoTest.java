/*
 * Integration tests of registration, login and token-protected routes, of the message and tester
 * endpoints, and of the scheduled cleanup of user messages. Each test registers its own e-mail
 * through the base class helpers and logs in for a bearer token. It then checks HTTP statuses,
 * JSON bodies, sent e-mails and repository state.
 */
package br.com.renvafen.backbiscoito;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.service.ScheduledService;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class AutenticacaoTest extends TesteIntegracao {

    @Autowired
    private ScheduledService scheduledService;

    @Test
    void cadastroEnviaBoasVindasERecusaEmailRepetido() throws Exception {
        // The second registration with the same e-mail must fail and must not send another welcome
        // e-mail, which the name check below detects.
        registrar("ana@teste.com", "Ana", "52998224725").andExpect(status().isOk());
        registrar("ana@teste.com", "Outra", "52998224725").andExpect(status().isBadRequest());

        assertThat(emailsPara("ana@teste.com")).contains("Ana").doesNotContain("Outra");
        // A fresh registration ends with payment status PAGO even though the request sends no
        // status.
        assertThat(usuario("ana@teste.com").getStatusPagamento()).isEqualTo("PAGO");

        // The name reaches the welcome e-mail HTML-escaped, so markup in it arrives as text.
        registrar("joana@teste.com", "<i>Joana</i>", "52998224725").andExpect(status().isOk());
        assertThat(emailsPara("joana@teste.com")).contains("&lt;i&gt;Joana&lt;/i&gt;").doesNotContain("<i>");
    }

    @Test
    void loginDaTokenQueAbreAsRotasFechadas() throws Exception {
        registrar("bruno@teste.com", "Bruno", "52998224725");
        // A wrong password gives 403 with an empty body, the same status as an unknown e-mail, so
        // the two cases look alike.
        login("bruno@teste.com", "errada").andExpect(status().isForbidden()).andExpect(content().string(""));
        login("ninguem@teste.com", "senha1").andExpect(status().isForbidden());

        // With no token, or with one that fails verification, the protected route answers 403.
        mockMvc.perform(get("/api/mensagens")).andExpect(status().isForbidden());
        mockMvc.perform(get("/api/mensagens").header("Authorization", "Bearer invalido"))
                .andExpect(status().isForbidden());
        mockMvc.perform(get("/api/mensagens").header("Authorization", token("bruno@teste.com", "senha1")))
                .andExpect(status().isOk());
    }

    @Test
    void mensagens() throws Exception {
        registrar("carla@teste.com", "Carla", "52998224725");
        String token = token("carla@teste.com", "senha1");
        // The POST carries no token yet must succeed with 201; reading, updating and deleting
        // below send the token.
        String criada = mockMvc.perform(post("/api/mensagens").contentType(MediaType.APPLICATION_JSON)
                .content("{\"texto\":\"oi\"}")).andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
        Integer id = JsonPath.read(criada, "$.id");

        mockMvc.perform(put("/api/mensagens/" + id).header("Authorization", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"texto\":\"olá\"}")).andExpect(status().isOk());
        mockMvc.perform(get("/api/mensagens/" + id).header("Authorization", token))
                .andExpect(jsonPath("$.texto").value("olá"));
        // After deletion, a read, an update and a second delete of the same id all give 404.
        mockMvc.perform(delete("/api/mensagens/" + id).header("Authorization", token)).andExpect(status().isNoContent());
        mockMvc.perform(get("/api/mensagens/" + id).header("Authorization", token)).andExpect(status().isNotFound());
        mockMvc.perform(put("/api/mensagens/" + id).header("Authorization", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"texto\":\"x\"}")).andExpect(status().isNotFound());
        mockMvc.perform(delete("/api/mensagens/" + id).header("Authorization", token)).andExpect(status().isNotFound());
    }

    @Test
    void testadores() throws Exception {
        registrar("davi@teste.com", "Davi", "52998224725");
        String token = token("davi@teste.com", "senha1");
        String criado = mockMvc.perform(post("/api/testadores").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"t@teste.com\"}")).andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
        Integer id = JsonPath.read(criado, "$.id");

        // The body's id 999 is ignored: the response keeps the path id and the new e-mail.
        mockMvc.perform(put("/api/testadores/" + id).header("Authorization", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"id\":999,\"email\":\"novo@teste.com\"}"))
                .andExpect(jsonPath("$.id").value(id)).andExpect(jsonPath("$.email").value("novo@teste.com"));
        // The JSONPath filter picks this id's entry from the list and checks its e-mail.
        mockMvc.perform(get("/api/testadores").header("Authorization", token))
                .andExpect(jsonPath("$[?(@.id == " + id + ")].email").value("novo@teste.com"));
        mockMvc.perform(delete("/api/testadores/" + id).header("Authorization", token)).andExpect(status().isNoContent());
        mockMvc.perform(get("/api/testadores/" + id).header("Authorization", token)).andExpect(status().isNotFound());
    }

    @Test
    void limpezaDiariaApagaAsMensagensDosUsuarios() throws Exception {
        registrar("eva@teste.com", "Eva", "52998224725");
        Usuario usuario = usuario("eva@teste.com");
        usuario.setMensagem("bom dia");
        usuarioRepository.save(usuario);

        // Called directly instead of waiting for its schedule; afterwards every stored user, not
        // only this one, must have no message.
        scheduledService.clearUserMessages();

        assertThat(usuarioRepository.findAll()).allSatisfy(u -> assertThat(u.getMensagem()).isNull());
    }
}
