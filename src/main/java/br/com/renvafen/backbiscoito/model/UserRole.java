/*
 * Roles a user may hold; Usuario stores them by name.
 */
package br.com.renvafen.backbiscoito.model;

public enum UserRole {
    ADMIN,
    USER
}
