/*
 * Declares an empty class with no annotations, so it maps no endpoints.
 */
package br.com.renvafen.backbiscoito.controller;

public class BiscoitoWebhookController {
}
