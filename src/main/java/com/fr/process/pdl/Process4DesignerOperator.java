/*
 * Implements ProcessOperator by answering, for one report book, questions about all process
 * definitions held in ProcessDefineCache. Each method fetches every process and merges per-process
 * results into a set, so duplicates collapse. Transition names are filtered by each process
 * itself, while the other three methods keep only processes for which hasBook is true.
 * getParaNames returns names sorted by ComparatorUtils; the other results come back in hash-set
 * order. getInstance lazily creates one shared instance.
 */
package com.fr.process.pdl;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.process.ProcessOperator;
import com.fr.general.ComparatorUtils;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.ParameterProvider;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class Process4DesignerOperator implements ProcessOperator {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static Process4DesignerOperator processDU;

    public static Process4DesignerOperator getInstance() {
        if (processDU == null) {
            processDU = new Process4DesignerOperator();
        }
        return processDU;
    }

    public String[] getTransitionNamesByBook(String book) {
        ProcessOB[] procs = null;
        try {
            procs = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        Set result = new HashSet();
        for (int i = 0, len = procs.length; i < len; i++) {
            // Book filtering happens inside getTransitionNames(book); this loop only unions the
            // names from every process.
            result.addAll((procs[i].getTransitionNames(book)));
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public String[] getParaNames(String book) {
        ProcessOB[] procs = null;
        try {
            procs = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // Elements the comparator ranks as equal count as one entry, and the returned array is in
        // ascending comparator order.
        TreeSet result = new TreeSet(new Comparator() {
            public int compare(Object o1, Object o2) {
                return ComparatorUtils.compare(o1, o2);
            }
        });
        for (int i = 0, len = procs.length; i < len; i++) {
            if (procs[i].hasBook(book)) {
                result.addAll((procs[i].getAllParaNames()));
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public ParameterProvider[] getParas(String book) {
        ProcessOB[] procs = null;
        try {
            procs = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        Set result = new HashSet();
        for (int i = 0, len = procs.length; i < len; i++) {
            if (procs[i].hasBook(book)) {
                // Parameters come from the system that owns each matching process; the HashSet
                // drops entries that are equal by equals.
                result.addAll(procs[i].getSystem().getParameters());
            }
        }
        return (ParameterProvider[]) result.toArray(new ParameterProvider[result.size()]);
    }

    public MultiFieldParameter[] getAllMultiFieldParas(String book) {
        ProcessOB[] procs = null;
        try {
            procs = ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        Set result = new HashSet();
        for (int i = 0, len = procs.length; i < len; i++) {
            if (procs[i].hasBook(book)) {
                // Multi-field parameters of every process bound to the book are merged, with
                // duplicates by equals removed.
                result.addAll(procs[i].getAllMultiFieldPara());
            }
        }
        return (MultiFieldParameter[]) result.toArray(new MultiFieldParameter[result.size()]);
    }
}
