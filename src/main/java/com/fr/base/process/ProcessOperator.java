package com.fr.base.process;

import com.fr.base.MultiFieldParameter;
import com.fr.stable.ParameterProvider;

/**
 * What the designer and the report engine ask of the business-process module about a template
 * (book): its process transitions and parameters. EMPTY answers for a server without processes.
 */
public interface ProcessOperator {

    /**
     * Each method returns a new empty array, never null, so callers can loop over the answer
     * without a null check.
     */
    ProcessOperator EMPTY = new ProcessOperator() {
        public String[] getTransitionNamesByBook(String book) {
            return new String[0];
        }

        public String[] getParaNames(String book) {
            return new String[0];
        }

        public ParameterProvider[] getParas(String book) {
            return new ParameterProvider[0];
        }

        public MultiFieldParameter[] getAllMultiFieldParas(String book) {
            return new MultiFieldParameter[0];
        }
    };

    /** The names of the transitions of the processes that use the book. */
    String[] getTransitionNamesByBook(String book);

    /** The names of the process parameters of the book. */
    String[] getParaNames(String book);

    /**
     * The parameters of the book's processes; EMPTY answers with an empty array.
     */
    ParameterProvider[] getParas(String book);

    MultiFieldParameter[] getAllMultiFieldParas(String book);
}
