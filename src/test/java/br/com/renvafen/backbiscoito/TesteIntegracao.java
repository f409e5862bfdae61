/*
 * Base for the integration tests: starts the whole application with MockMvc. Its helpers register
 * a user, log in, fetch a bearer token, load a user by e-mail and read the e-mails received.
 * Subclasses call registrar first, then token for the Authorization header, and check state
 * through the repository.
 */
package br.com.renvafen.backbiscoito;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jayway.jsonpath.JsonPath;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;

import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

// O programa inteiro (filtro, token e e-mail reais) sobre H2 em memória, com o SMTP do GreenMail na porta 3025
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:testes")
@AutoConfigureMockMvc
public abstract class TesteIntegracao {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected UsuarioRepository usuarioRepository;

    /**
     * Every user gets password senha1 and role USER. The values are pasted into the JSON
     * unescaped, so they must not contain quotes.
     */
    protected ResultActions registrar(String email, String nome, String cpf) throws Exception {
        return mockMvc.perform(post("/auth/register").contentType(MediaType.APPLICATION_JSON).content(
                "{\"email\":\"" + email + "\",\"senha\":\"senha1\",\"role\":\"USER\",\"nome\":\"" + nome
                        + "\",\"cpf\":\"" + cpf + "\"}"));
    }

    protected ResultActions login(String email, String senha) throws Exception {
        return mockMvc.perform(post("/auth/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"" + email + "\",\"senha\":\"" + senha + "\"}"));
    }

    /**
     * Fails the test unless login answers 200, and returns the value ready for the Authorization
     * header.
     */
    protected String token(String email, String senha) throws Exception {
        String resposta = login(email, senha).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return "Bearer " + JsonPath.read(resposta, "$.token");
    }

    protected Usuario usuario(String email) {
        // The cast relies on findByEmail returning the Usuario entity; the result is null for an
        // unknown e-mail.
        return (Usuario) usuarioRepository.findByEmail(email);
    }

    // Corpos dos e-mails recebidos pelo GreenMail para esse destinatário
    protected String emailsPara(String email) throws Exception {
        // The full address is passed as the domain, so messages whose recipient ends with it are
        // returned. Their bodies are joined into one string, which is empty when none arrived.
        return Arrays.stream(greenMail.getReceivedMessagesForDomain(email))
                .map(GreenMailUtil::getBody).reduce("", String::concat);
    }
}
