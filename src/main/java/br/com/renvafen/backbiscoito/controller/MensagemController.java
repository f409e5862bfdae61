/*
 * Exposes CRUD endpoints for messages under /api/mensagens. Each endpoint delegates to the message
 * service and turns the result into an HTTP status: lookups answer 404 when the service finds
 * nothing, and creation answers 201. Update and delete first check that the id exists and only
 * then write, so each of those requests makes two separate service calls. The security
 * configuration lets anyone POST here without authentication.
 */
package br.com.renvafen.backbiscoito.controller;

import br.com.renvafen.backbiscoito.model.Mensagem;
import br.com.renvafen.backbiscoito.service.MensagemService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/mensagens")
public class MensagemController {

    /**
     * Field-injected by Spring after construction, so a controller built with new in a test has
     * this field null until it is set.
     */
    @Autowired
    private MensagemService mensagemService;

    // 1. Listar todas as Mensagens
    @GetMapping
    public ResponseEntity<List<Mensagem>> listarMensagens() {
        List<Mensagem> mensagens = mensagemService.listarMensagens();
        return new ResponseEntity<>(mensagens, HttpStatus.OK);
    }

    // 2. Buscar Mensagem por ID
    @GetMapping("/{id}")
    public ResponseEntity<Mensagem> buscarMensagemPorId(@PathVariable Long id) {
        // map turns a present message into a 200 response with the message as its body. orElseGet
        // builds the 404 only when the Optional is empty.
        Optional<Mensagem> mensagem = mensagemService.buscarMensagemPorId(id);
        return mensagem.map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    // 3. Criar uma nova Mensagem
    @PostMapping
    public ResponseEntity<Mensagem> criarMensagem(@RequestBody Mensagem mensagem) {
        // Answers with the object the service returns, not the request body.
        Mensagem mensagemSalva = mensagemService.salvarMensagem(mensagem);
        return new ResponseEntity<>(mensagemSalva, HttpStatus.CREATED);
    }

    // 4. Atualizar uma Mensagem existente
    @PutMapping("/{id}")
    public ResponseEntity<Mensagem> atualizarMensagem(@PathVariable Long id, @RequestBody Mensagem mensagemAtualizada) {
        // Looking the id up first makes an unknown id answer 404 instead of reaching the save.
        Optional<Mensagem> mensagemExistente = mensagemService.buscarMensagemPorId(id);
        if (mensagemExistente.isPresent()) {
            // The whole body replaces the stored message, so any field absent from the JSON keeps
            // the Mensagem default rather than its stored value.
            mensagemAtualizada.setId(id);  // Garante que o ID da mensagem a ser atualizada seja o correto
            Mensagem mensagemSalva = mensagemService.salvarMensagem(mensagemAtualizada);
            return ResponseEntity.ok(mensagemSalva);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    // 5. Deletar uma Mensagem
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletarMensagem(@PathVariable Long id) {
        // Checking first lets a missing id answer 404; otherwise the delete runs and the answer is
        // 204 with no body.
        if (mensagemService.existeMensagem(id)) {
            mensagemService.deletarMensagem(id);
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }
}
