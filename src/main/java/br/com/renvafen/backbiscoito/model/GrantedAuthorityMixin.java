/*
 * Lets Jackson rebuild SimpleGrantedAuthority from JSON by binding the authority property to its
 * one-argument constructor, since that class has no no-argument constructor.
 */
package br.com.renvafen.backbiscoito.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.boot.jackson.JsonMixin;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

@JsonMixin(SimpleGrantedAuthority.class)
public abstract class GrantedAuthorityMixin {

    @JsonCreator
    public GrantedAuthorityMixin(@JsonProperty("authority") String authority) {}
}
