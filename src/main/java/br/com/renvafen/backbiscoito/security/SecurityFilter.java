/*
 * Runs once per request before the controllers. When a valid bearer token names a stored user, it
 * puts that user and its authorities into the security context. Requests with no header, a bad
 * token or an unknown e-mail pass on unauthenticated, leaving the access decision to the rest of
 * the security chain.
 */
package br.com.renvafen.backbiscoito.security;

import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class SecurityFilter extends OncePerRequestFilter {

    @Autowired
    private TokenService tokenService;

    @Autowired
    private UsuarioRepository usuarioRepository;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String authHeader = request.getHeader("Authorization");
        if (authHeader != null && authHeader.startsWith("Bearer ")) {
            // substring(7) drops the "Bearer " prefix. A null result means verification failed,
            // and the lookup is skipped.
            String email = tokenService.validarToken(authHeader.substring(7));
            UserDetails usuario = email == null ? null : usuarioRepository.findByEmail(email);
            if (usuario != null) {
                // A null credential is used because the token already proved identity; the
                // authorities come from the loaded user, not from the token.
                var authentication = new UsernamePasswordAuthenticationToken(usuario, null, usuario.getAuthorities());
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        }
        // Runs in every case, so an unauthenticated request still reaches the chain and is refused
        // there.
        filterChain.doFilter(request, response);
    }
}
