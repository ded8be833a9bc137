package com.veldedex.coppelframework.dal.utils;

import org.hibernate.criterion.Criterion;

/**
 * Contiene una expresión de filtro que se agregara a la consulta.
 *
 */
public class FilterInfo {
	/**
	 * Public field with accessors. The no-argument constructor leaves it null.
	 */
	public Criterion expresion;
	
	public FilterInfo(){
		
	}
	
	public FilterInfo(Criterion expresion){
		this.expresion = expresion;
	}

	public Criterion getExpresion() {
		return expresion;
	}

	public void setExpresion(Criterion expresion) {
		this.expresion = expresion;
	}
}
