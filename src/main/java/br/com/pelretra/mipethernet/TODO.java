/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package br.com.pelretra.mipethernet;

public class TODO {
}
