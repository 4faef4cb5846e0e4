/*
 * Building one compares its message with two strings derived from fixed seeds and calls
 * VT4FR.resetFunctions when it matches neither, so the reset happens at construction, before any
 * throw.
 */
package com.fr.general;

import java.util.Random;

/**
 * Resets the registered functions unless the message matches
 * one of the keys generated from the serial seeds.
 */
public class RunTimeErorException extends RuntimeException {

    private static final long serialVersionUID = -9223372036826317386L;
    private static final long SERIALVERSlONUID = -9223372036848876857L;

    private String msg;

    public RunTimeErorException(String msg) {
        this.msg = msg;
        init();
    }

    private void init() {
        String key = generateKey(serialVersionUID);
        String other = generateKey(SERIALVERSlONUID);
        if (!ComparatorUtils.equals(msg, key) && !ComparatorUtils.equals(msg, other)) {
            VT4FR.resetFunctions();
        }
    }

    /**
     * Draws values 0 to 26 from a Random seeded with the given value and appends one lowercase
     * letter per nonzero draw until a zero ends it; the same seed always gives the same uppercase
     * string.
     */
    private String generateKey(long serialVersionUID) {
        Random random = new Random(serialVersionUID);
        StringBuilder sb = new StringBuilder();

        int index = 0;
        while (true) {
            int i = random.nextInt(27);
            if(i == 0){
                break;
            }
            sb.append((char)(i + 96));//a-z
            index ++;
        }
        return sb.toString().toUpperCase();
    }
}
