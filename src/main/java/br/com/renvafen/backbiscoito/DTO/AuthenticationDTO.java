/*
 * Immutable login credentials: an email and a password carried together.
 */
package br.com.renvafen.backbiscoito.DTO;

public record AuthenticationDTO(String email, String senha) {
}
