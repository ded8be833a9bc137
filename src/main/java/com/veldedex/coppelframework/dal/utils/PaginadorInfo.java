package com.veldedex.coppelframework.dal.utils;

/**
 * Contiene la pagina solicitada (la primera es 1) y el numero de registros por pagina.
 */
public class PaginadorInfo {
	public int pagina;
	public int limite;

	public PaginadorInfo(){
		
	}
	
	public PaginadorInfo(int pagina, int limite){
		this.pagina = pagina;
		this.limite = limite;
	}

	public int getPagina() {
		return pagina;
	}

	public int getLimite() {
		return limite;
	}
}
