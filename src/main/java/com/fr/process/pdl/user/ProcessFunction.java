package com.fr.process.pdl.user;

/**
 * A formula function of the process designer (getUserByName, getDepart...): its name in
 * formulas and what it gives for its arguments.
 */
public abstract class ProcessFunction {

    /**
     * The name formulas call it by.
     */
    public abstract String getName();

    /**
     * The result for the evaluated arguments.
     */
    public abstract Object run(Object[] args);
}
