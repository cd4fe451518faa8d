/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

public class RedeIPV6PaneConfiguracao {}
