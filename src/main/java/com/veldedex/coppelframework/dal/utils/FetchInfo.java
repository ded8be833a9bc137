/*
 * Holds an association property name paired with the Hibernate FetchMode to use for it; the
 * no-argument constructor leaves both public fields null.
 */
package com.veldedex.coppelframework.dal.utils;

import org.hibernate.FetchMode;

public class FetchInfo {
	public String propiedad;
	public FetchMode modo;

	public FetchInfo(){
		
	}
	
	public FetchInfo(String propiedad, FetchMode modo){
		this.propiedad = propiedad;
		this.modo = modo;
	}
	
	public String getPropiedad() {
		return propiedad;
	}

	public void setPropiedad(String propiedad) {
		this.propiedad = propiedad;
	}

	public FetchMode getModo() {
		return modo;
	}

	public void setModo(FetchMode modo) {
		this.modo = modo;
	}
}
