package br.com.renvafen.backbiscoito.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class GrantedAuthorityMixin {

    @JsonCreator
    public GrantedAuthorityMixin(@JsonProperty("authority") String authority) {}
}
