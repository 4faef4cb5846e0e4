/*
 * Wraps an integer join mode, ALL or SINGLE, as a value object whose equality and hash depend only
 * on that integer.
 */
package com.fr.process.pdl.transition;

public class JoinMode {
	public static final int SINGLE = 1;
	public static final int ALL = 0;
	
	private int mode = -1;
	
	public JoinMode(int mode){
		this.mode = mode;
	}
	
	public int getMode(){
		return this.mode;
	}
	
	@Override
    public boolean equals(Object o){
		if(o instanceof JoinMode && ((JoinMode) o).getMode() == this.mode){
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 37;
		int result = 1;
		// For example, mode 1 gives 37 * 2 = 74 and mode 0 gives 37.
		result = PRIME * (result + mode);
		return result;
	}	
}
