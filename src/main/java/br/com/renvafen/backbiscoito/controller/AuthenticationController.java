/*
 * Exposes the login and registration endpoints under /auth. Login checks the e-mail and password
 * through the AuthenticationManager and turns the authenticated user into a signed token from
 * TokenService. Registration rejects an e-mail already stored, hashes the password with BCrypt,
 * and hands the new user to UsuarioService.
 */
package br.com.renvafen.backbiscoito.controller;

import br.com.renvafen.backbiscoito.DTO.AuthenticationDTO;
import br.com.renvafen.backbiscoito.DTO.LoginResponseDTO;
import br.com.renvafen.backbiscoito.DTO.RegisterDTO;
import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.repository.UsuarioRepository;
import br.com.renvafen.backbiscoito.security.TokenService;
import br.com.renvafen.backbiscoito.service.UsuarioService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/auth")
public class AuthenticationController {

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private UsuarioRepository usuarioRepository;

    @Autowired
    private UsuarioService usuarioService;

    @Autowired
    private TokenService tokenService;

    // Senha errada ou e-mail desconhecido: o AuthenticationManager lança a exceção e o Spring Security recusa
    @PostMapping("/login")
    public ResponseEntity<LoginResponseDTO> login(@RequestBody AuthenticationDTO data) {
        var emailSenha = new UsernamePasswordAuthenticationToken(data.email(), data.senha());
        Authentication auth = authenticationManager.authenticate(emailSenha);
        // The cast requires the authenticated principal to be a Usuario; the token's subject is
        // its e-mail.
        String token = tokenService.gerarToken((Usuario) auth.getPrincipal());
        return ResponseEntity.ok(new LoginResponseDTO(token));
    }

    @PostMapping("/register")
    public ResponseEntity<Void> register(@RequestBody RegisterDTO data) throws Exception {
        // A duplicate e-mail gets 400 with an empty body and nothing is saved; the tests check
        // that no second welcome e-mail goes out.
        if (usuarioRepository.findByEmail(data.email()) != null) {
            return ResponseEntity.badRequest().build();
        }
        // The stored value is the BCrypt hash, never the plain password.
        String senhaCriptografada = new BCryptPasswordEncoder().encode(data.senha());
        // Payment fields come straight from the request body, so any left out of the JSON arrive
        // as null.
        Usuario usuario = new Usuario(data.email(), senhaCriptografada, data.role(), data.nome(), data.cpf(),
                data.idAsaas(), data.codPagamento(), data.qrCode(), data.statusPagamento());
        usuarioService.cadastrarUsuario(usuario);
        return ResponseEntity.ok().build();
    }
}
