/*
 * JPA repository for users keyed by Long ids, with derived lookups by name, by payment code and by
 * email.
 */
package br.com.renvafen.backbiscoito.repository;

import br.com.renvafen.backbiscoito.model.Usuario;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.security.core.userdetails.UserDetails;

public interface UsuarioRepository extends JpaRepository<Usuario, Long> {

    Optional<Usuario> findByNome(String nome);

    Optional<Usuario> findByCodPagamento(String codPagamento);

    /**
     * Returns UserDetails directly rather than an Optional, so an unknown email gives null.
     */
    UserDetails findByEmail(String email);
}
