/*
 * Empty class whose name shadows java.io.IOException within this package.
 */
package br.com.renvafen.backbiscoito.service;

public class IOException {

}
