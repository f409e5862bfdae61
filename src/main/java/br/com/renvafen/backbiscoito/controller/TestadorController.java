/*
 * Serves CRUD endpoints for testers under /api/testadores, delegating storage to the tester
 * service and mapping outcomes to 200, 201, 204 or 404. The update copies only the email from the
 * request onto the stored tester before saving, so every other field keeps its stored value.
 * Update and delete look the record up first, so an unknown id answers 404 and never reaches a
 * write.
 */
package br.com.renvafen.backbiscoito.controller;

import br.com.renvafen.backbiscoito.model.Testador;
import br.com.renvafen.backbiscoito.service.TestadorService;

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
@RequestMapping(value = "/api/testadores")
public class TestadorController {

    /**
     * Field-injected by Spring, so a controller created with new has no service until this field
     * is set.
     */
    @Autowired
    private TestadorService testadorService;

    @GetMapping
    public ResponseEntity<List<Testador>> listarTestadores() {
        List<Testador> testadores = testadorService.listarTestadores();
        return new ResponseEntity<>(testadores, HttpStatus.OK);
    }

    @GetMapping("/{id}")
    public ResponseEntity<Testador> buscarTestadorPorId(@PathVariable Long id) {
        Optional<Testador> testador = testadorService.buscarTestadorPorId(id);
        // A present tester becomes a 200 response with it as the body. The 404 response is built
        // only when the Optional is empty.
        return testador.map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    /**
     * This POST is reachable without a token, because the security chain permits POST
     * /api/testadores.
     */
    @PostMapping
    public ResponseEntity<Testador> cadastrarTestador(@RequestBody Testador testador) {
        // Answers 201 with the object the service returns rather than the request body.
        Testador testadorSalvo = testadorService.salvarTestador(testador);
        return new ResponseEntity<>(testadorSalvo, HttpStatus.CREATED);
    }

    @PutMapping("/{id}")
    public ResponseEntity<Testador> atualizarTestador(@PathVariable Long id, @RequestBody Testador testadorAtualizado) {
        Optional<Testador> testador = testadorService.buscarTestadorPorId(id);
        if (testador.isPresent()) {
            Testador testadorExistente = testador.get();
            // A body without an email copies null onto the stored tester.
            testadorExistente.setEmail(testadorAtualizado.getEmail());  // Atualiza apenas o email
            Testador testadorSalvo = testadorService.salvarTestador(testadorExistente);
            return ResponseEntity.ok(testadorSalvo);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletarTestador(@PathVariable Long id) {
        // An unknown id answers 404; otherwise the tester is deleted and the answer is 204 with no
        // body.
        if (testadorService.existeTestador(id)) {
            testadorService.deletarTestador(id);
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }
}
