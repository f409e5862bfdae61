/*
 * JPA repository for testers keyed by Long ids, adding a derived query that finds one tester by
 * email.
 */
package br.com.renvafen.backbiscoito.repository;

import br.com.renvafen.backbiscoito.model.Testador;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TestadorRepository extends JpaRepository<Testador, Long> {

    Optional<Testador> findByEmail(String email);   // Busca testador pelo email
}
