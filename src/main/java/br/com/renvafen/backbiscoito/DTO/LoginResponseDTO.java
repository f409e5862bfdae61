/*
 * Immutable response body holding a single token string.
 */
package br.com.renvafen.backbiscoito.DTO;

public record LoginResponseDTO(String token) {
}
