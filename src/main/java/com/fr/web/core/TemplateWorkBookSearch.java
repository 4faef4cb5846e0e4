/*
 * Contract for deriving a template workbook from a workbook, a map and an actor.
 */
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;

import java.util.Map;

public interface TemplateWorkBookSearch {
	
	public TemplateWorkBook search(TemplateWorkBook tplWB, Map map, Actor actor);
}
