package com.fr.general;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The licence gate: the functions that a licence may grant. This build reads and makes no licence,
 * so no licence is ever available and every function answers that it is not supported.
 */
public class VT4FR {

    /**
     * Must be declared before the FUNC constants: static fields initialise in order, and each FUNC
     * adds itself here.
     */
    private static final List<FUNC> ALL = new ArrayList<FUNC>();

    /** One function a licence may grant: its name, and its bit in the licence's function mask. */
    public static final class FUNC {

        private final String name;
        private final BigInteger marker;

        private FUNC(String name) {
            this.name = name;
            // Bits follow declaration order: BS_DESIGNER is bit 0 (1), DATA_ANALYSIS bit 1 (2),
            // WORK_FLOW bit 16 (65536). Inserting or reordering constants moves every later bit.
            this.marker = BigInteger.ONE.shiftLeft(ALL.size());
            ALL.add(this);
        }

        /** Whether the licence grants this function: never, as there is no licence. */
        public boolean support() {
            return false;
        }

        /** The function's bit in a licence's function mask. */
        public BigInteger marker() {
            return marker;
        }

        public String toString() {
            return name;
        }
    }

    public static final FUNC BS_DESIGNER = new FUNC("BS_DESIGNER");
    public static final FUNC DATA_ANALYSIS = new FUNC("DATA_ANALYSIS");
    public static final FUNC ESSBASE = new FUNC("ESSBASE");
    public static final FUNC FLASH_PRINT = new FUNC("FLASH_PRINT");
    public static final FUNC FS_BI = new FUNC("FS_BI");
    public static final FUNC HANA = new FUNC("HANA");
    public static final FUNC INTERACTIVE_CHART = new FUNC("INTERACTIVE_CHART");
    public static final FUNC MOBILE_SHOW = new FUNC("MOBILE_SHOW");
    public static final FUNC MUITI_EXCEL_IMPORT = new FUNC("MUITI_EXCEL_IMPORT");
    public static final FUNC MULTI_DATA_REPORT = new FUNC("MULTI_DATA_REPORT");
    public static final FUNC MULTI_PRIVILEGE = new FUNC("MULTI_PRIVILEGE");
    public static final FUNC OFFLINE_WRITE = new FUNC("OFFLINE_WRITE");
    public static final FUNC PARAMETER_INTERFACE = new FUNC("PARAMETER_INTERFACE");
    public static final FUNC PERFORMCE_OPTIMISE = new FUNC("PERFORMCE_OPTIMISE");
    public static final FUNC SCHEDULE = new FUNC("SCHEDULE");
    public static final FUNC SSAS = new FUNC("SSAS");
    public static final FUNC WORK_FLOW = new FUNC("WORK_FLOW");

    /** Whether the bytes are a valid licence: never, as this build reads no licence format. */
    public static boolean isLicAvailable(byte[] licence) {
        // The bytes are not read, so any input, including null, gives false.
        return false;
    }

    /**
     * Withdraws every function a licence granted (an integrity check failed). None is ever granted
     * here, so nothing changes.
     */
    public static void resetFunctions() {
        // nothing was granted, so nothing is withdrawn
    }

    /**
     * Reads the licence again after a new one was stored. None is ever found here, so every function
     * stays unsupported.
     */
    public static void refreshFuntions() {
        FRLogger.getLogger().info("Licence functions refreshed: no licence is read, none is supported.");
    }

    /** All the functions, in the order of their bits. */
    public static Iterator getAllFunctionIterator() {
        // An unmodifiable view, so callers cannot add or remove functions through it.
        return Collections.unmodifiableList(ALL).iterator();
    }
}
