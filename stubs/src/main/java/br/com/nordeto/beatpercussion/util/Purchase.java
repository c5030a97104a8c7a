package br.com.nordeto.beatpercussion.util;

/**
 * Stand-in record of a paid purchase (see IabHelper); the app reads nothing from it.
 */
public class Purchase {
}
