package com.fr.general;

/**
 * The default option values of the program.
 */
public class DefaultValues {
}
