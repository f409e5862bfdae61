/*
 * Issues and checks HMAC-256 signed JWTs whose subject is the user's e-mail and whose issuer is
 * fixed. The secret comes from the api.security.token.secret property, so a token verifies only
 * under the secret it was signed with.
 */
package br.com.renvafen.backbiscoito.security;

import br.com.renvafen.backbiscoito.model.Usuario;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TokenService {

    private static final String ISSUER = "backbiscoito";

    @Value("${api.security.token.secret}")
    private String secret;

    /**
     * Tokens expire two hours after issue; validarToken rejects them after that because verify
     * checks the exp claim.
     */
    public String gerarToken(Usuario usuario) {
        return JWT.create()
                .withIssuer(ISSUER)
                .withSubject(usuario.getEmail())
                .withExpiresAt(Instant.now().plus(2, ChronoUnit.HOURS))
                .sign(Algorithm.HMAC256(secret));
    }

    // Devolve o e-mail do token, ou null se o token for inválido ou estiver expirado
    public String validarToken(String token) {
        try {
            return JWT.require(Algorithm.HMAC256(secret))
                    .withIssuer(ISSUER)
                    .build()
                    .verify(token)
                    .getSubject();
        } catch (JWTVerificationException e) {
            // Bad signature, wrong issuer, expiry or a malformed token all map to null here.
            return null;
        }
    }
}
