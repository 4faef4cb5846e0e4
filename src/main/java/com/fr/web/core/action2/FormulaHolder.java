/*
 * Mutable wrapper around one Formula whose equality is identity, so two holders carrying the same
 * formula are still distinct.
 */
package com.fr.web.core.action2;

import com.fr.base.Formula;

public class FormulaHolder {
    
	private Formula formula;
	
	public FormulaHolder(Formula formula) {
		this.setFormula(formula);
	}
	/**
	 * 只与自身相等
	 */
	@Override
	public boolean equals(Object form) {
		// Compares references only. hashCode is inherited from Object, which stays consistent with
		// identity equality.
		return form == this;
	}
	public void setFormula(Formula formula) {
		this.formula = formula;
	}
	public Formula getFormula() {
		return formula;
	}

}
