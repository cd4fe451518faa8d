/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.pelretra.mipethernet.sdk;

public class ZKSDK {


}
