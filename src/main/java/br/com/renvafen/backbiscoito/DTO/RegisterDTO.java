/*
 * Immutable registration payload that bundles credentials and role with personal and payment
 * fields. Any component may be null, because nothing here validates it.
 */
package br.com.renvafen.backbiscoito.DTO;

import br.com.renvafen.backbiscoito.model.UserRole;

public record RegisterDTO(String email,
                          String senha,
                          UserRole role,
                          String nome,
                          String cpf,
                          String idAsaas,
                          String codPagamento,
                          String qrCode,
                          String statusPagamento) {
}
