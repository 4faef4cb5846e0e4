package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.Expression;
import com.fr.third.antlr.ANTLRException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Parameters in texts with ${...} (SQL, table names, conditions): filling them, and finding their names.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * The text with its ${...} filled from the parameters only.
     */
    public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
        // A new Calculator is used, so only the given parameters fill the blocks.
        return TemplateUtils.renderTpl(new Calculator(), text, ParameterMapNameSpace.create(parameters));
    }

    /**
     * The text with its ${...} filled from the parameters, then from what the current request or job knows.
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, ParameterProvider[] parameters) {
        return TemplateUtils.renderTpl(Calculator.createCalculator(), text, ParameterMapNameSpace.create(parameters));
    }

    /**
     * The parameters a text names in its ${...}, each once with an empty value: a block that is one name (${area}
     * or ${$area}) names that parameter; with inFormulas, the $parameters inside larger formulas count too.
     */
    public static Parameter[] analyze4Parameters(String text, boolean inFormulas) {
        // The linked set keeps first-appearance order and each name once. Names differing only in
        // case are kept apart.
        Set<String> names = new LinkedHashSet<String>();
        // Null text is read as "" and gives an empty array.
        Matcher m = TemplateUtils.ParameterPattern.matcher(text == null ? "" : text);
        while (m.find()) {
            try {
                Expression e = CalculatorUtils.parse(m.group(1));
                if (e.type == Expression.NAME) {
                    String name = (String) e.value;
                    // The leading $ is stripped, so ${area} and ${$area} name the same parameter.
                    names.add(name.startsWith("$") ? name.substring(1) : name);
                } else if (inFormulas) {
                    String[] related = Calculator.relatedParameters(m.group(1));
                    for (int i = 0; i < related.length; i++) {
                        names.add(related[i]);
                    }
                }
            } catch (ANTLRException e) {
                // not a formula: names nothing
            }
        }
        Parameter[] res = new Parameter[names.size()];
        int i = 0;
        for (String name : names) {
            res[i++] = new Parameter(name);
        }
        return res;
    }
}
