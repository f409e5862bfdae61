/*
 * Gives messages the standard JPA CRUD, paging and sorting operations, keyed by Long ids.
 */
package br.com.renvafen.backbiscoito.repository;

import br.com.renvafen.backbiscoito.model.Mensagem;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MensagemRepository extends JpaRepository<Mensagem, Long> {
}
