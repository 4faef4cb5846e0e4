package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The choices of a widget: pairs of an actual value (model) and the text shown for it (view).
 */
public interface Dictionary extends XMLable, Serializable {

    /**
     * The pairs (Dictionary.MV) for this calculation.
     */
    Iterator entrys(Calculator calculator);

    /**
     * The parameter names the pairs depend on.
     */
    String[] getDependence(Calculator calculator);

    /**
     * Forgets pairs kept from an earlier call.
     */
    void reset();

    void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr);

    /**
     * A model value and its view.
     */
    class MV implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Both parts are final, so a pair never changes once made.
         */
        private final Object model;
        private final Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        /**
         * Both parts must match; the same model with another view is a different pair.
         */
        public boolean equals(Object obj) {
            return obj instanceof MV && ComparatorUtils.equals(model, ((MV) obj).model)
                    && ComparatorUtils.equals(view, ((MV) obj).view);
        }

        public int hashCode() {
            // Null parts count as 0, so model "a" with a null view hashes to "a".hashCode() * 31.
            return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
        }

        public String toString() {
            // For example "1=Yes".
            return model + "=" + view;
        }
    }
}
