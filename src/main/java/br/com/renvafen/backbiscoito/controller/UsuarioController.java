/*
 * Maps /api/usuarios to UsuarioService for listing, reading, replacing and deleting users, for the
 * password reset flow, and for creating a Pix charge. Id-based operations check existence first
 * and answer 404 for an unknown id, so the service's save and delete run only for ids that exist.
 * The reset request turns any exception into 404 with the exception's message. The charge turns
 * InvalidCpfCnpjException into 400 with its message.
 */
package br.com.renvafen.backbiscoito.controller;

import br.com.renvafen.backbiscoito.model.QrCodeResponse;
import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.service.InvalidCpfCnpjException;
import br.com.renvafen.backbiscoito.service.UsuarioService;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/usuarios")
public class UsuarioController {

    @Autowired
    private UsuarioService usuarioService;

    @GetMapping
    public ResponseEntity<List<Usuario>> listarUsuarios() {
        List<Usuario> usuarios = usuarioService.listarUsuarios();
        return new ResponseEntity<>(usuarios, HttpStatus.OK);
    }

    @GetMapping("/{id}")
    public ResponseEntity<Usuario> buscarUsuarioPorId(@PathVariable Long id) {
        Optional<Usuario> usuario = usuarioService.buscarUsuarioPorId(id);
        // A present user becomes 200 with the user as body; an empty Optional becomes 404 with no
        // body.
        return usuario.map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    @PutMapping("/{id}")
    public ResponseEntity<Usuario> atualizarUsuario(@PathVariable Long id, @RequestBody Usuario usuarioAtualizado) {
        if (usuarioService.existeUsuario(id)) {
            // The path id overrides any id in the body, so the saved entity targets the user
            // checked above; the body is the whole entity to save.
            usuarioAtualizado.setId(id);
            Usuario usuarioSalvo = usuarioService.salvarUsuario(usuarioAtualizado);
            return ResponseEntity.ok(usuarioSalvo);
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletarUsuario(@PathVariable Long id) {
        if (usuarioService.existeUsuario(id)) {
            usuarioService.deletarUsuario(id);
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    @PostMapping("/reset-senha")
    public ResponseEntity<String> solicitarResetSenha(@RequestParam String email) {
        try {
            // Any exception, not only an unknown e-mail, becomes 404 with the exception's message
            // as body, for example E-mail não encontrado.
            usuarioService.solicitarResetSenha(email);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        }
    }

    @PostMapping("/alterar-senha")
    public ResponseEntity<Void> alterarSenha(@RequestParam String email, @RequestParam int resetCode,
                                             @RequestParam String novaSenha) throws Exception {
        // A false result, such as a wrong code or one already used, gives 400 with no body;
        // exceptions thrown by the service propagate.
        if (usuarioService.alterarSenha(email, resetCode, novaSenha)) {
            return ResponseEntity.ok().build();
        } else {
            return ResponseEntity.badRequest().build();
        }
    }

    @PostMapping("/{id}/cobranca")
    public ResponseEntity<?> gerarCobranca(@PathVariable Long id) throws Exception {
        Optional<Usuario> usuario = usuarioService.buscarUsuarioPorId(id);
        if (usuario.isEmpty()) {
            return ResponseEntity.notFound().build();
        }
        // Only InvalidCpfCnpjException is caught. Its message becomes the 400 body, which the
        // tests show carries the description from the Asaas error.
        try {
            QrCodeResponse qrCode = usuarioService.gerarCobrancaPix(usuario.get());
            return ResponseEntity.ok(qrCode);
        } catch (InvalidCpfCnpjException e) {
            return ResponseEntity.badRequest().body(e.getMessage());
        }
    }
}
