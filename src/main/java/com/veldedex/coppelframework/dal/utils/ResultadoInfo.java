/*
 * Holds a batch of query results of type T together with a total record count.
 */
package com.veldedex.coppelframework.dal.utils;

import java.util.Collection;

public class ResultadoInfo<T> {
	/**
	 * Stored independently of elementos: nothing keeps it equal to elementos.size(), and it
	 * defaults to 0.
	 */
	private int totalRegistros;
	private Collection<T> elementos;
	
	public ResultadoInfo(){
		
	}
	
	public ResultadoInfo(int totalRegistros, Collection<T> elementos) {
		super();
		this.totalRegistros = totalRegistros;
		this.elementos = elementos;
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}

	public void setTotalRegistros(int totalRegistros) {
		this.totalRegistros = totalRegistros;
	}

	public Collection<T> getElementos() {
		return elementos;
	}
	
	public void setElementos(Collection<T> elementos) {
		this.elementos = elementos;
	}
}
