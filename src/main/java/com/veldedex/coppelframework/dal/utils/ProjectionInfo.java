/*
 * Carries Hibernate projections together with the filter criteria that go with them, as two
 * collections stored by reference; the no-argument constructor leaves both null, so callers must
 * set them or check for null before iterating.
 */
package com.veldedex.coppelframework.dal.utils;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projection;

public class ProjectionInfo {
	private Collection<Projection> proyecciones;
	
	/**
	 * Expresiones de filtro que acompañan a las proyecciones solicitadas.
	 */
	private Collection<Criterion> expresiones;

	public ProjectionInfo(){
		
	}
	
	public ProjectionInfo(Collection<Projection> proyecciones,
			Collection<Criterion> expresiones) {
		this.proyecciones = proyecciones;
		this.expresiones = expresiones;
	}

	public Collection<Projection> getProyecciones() {
		return proyecciones;
	}

	public void setProyecciones(Collection<Projection> proyecciones) {
		this.proyecciones = proyecciones;
	}

	public Collection<Criterion> getExpresiones() {
		return expresiones;
	}

	public void setExpresiones(Collection<Criterion> expresiones) {
		this.expresiones = expresiones;
	}
}
