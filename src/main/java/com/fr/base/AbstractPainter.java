/*
 * Base Painter whose XML read and write do nothing, so subclasses without serialized state need
 * not implement them; clone is the shallow Object copy.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 动态式样对象
 */
public abstract class AbstractPainter implements Painter {
	private static final long serialVersionUID = 4170804766837487159L;

	public void readXML(XMLableReader reader) {
		
	}
	public void writeXML(XMLPrintWriter writer){
		
	}
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
