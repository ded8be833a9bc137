package com.veldedex.coppelframework.exceptions;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Las excepciones de esta clase son capturadas por su par ExceptionFilter.
 * Contiene mejor información para darle seguimiento al error. Usar siempre que 
 * se arroje una excepción.
 *
 */
@Provider
public class ApplicationException extends WebApplicationException {
	private String responseBody;
	private Status code;
	private String requestBody;
	/**
	 * Only ExceptionFilter reads these fields, to log them and to build the response. The
	 * constructors that fill them pass no Response to the superclass.
	 */
	private Exception realCause;
	private String additionalMessage;
	public static final String GENERIC_MESSAGE = "No fue posible completar su solicitud. Intente de nuevo por favor.";
	/**
	 * A JSON object with a single "mensaje" key that holds GENERIC_MESSAGE. It is used as the body
	 * when no cause is known.
	 */
	private static final String GENERIC_RESPONSE = " { \"mensaje\" : \"" + ApplicationException.GENERIC_MESSAGE + "\" } ";
	private static final Logger LOG = LogManager.getLogger(ApplicationException.class.getName());
	
	/**
	 * Cuando ocurre un error, pero no se sabe que lo causó, o por alguna 
	 * situación inesperada.
	 * 
	 */
	public ApplicationException() {
		// The response is built here with status 500, so it does not depend on code or
		// responseBody, which stay null.
		super(Response
				.status(Response.Status.INTERNAL_SERVER_ERROR)
				.entity(ApplicationException.GENERIC_RESPONSE)
				.type(MediaType.APPLICATION_JSON)
				.build());			
	}
	
	/**
	 * Cuando ocurre un error que debe ser registrado con el cuerpo de la
	 * petición y la excepción que lo causó.
	 * 
	 * @param mensaje
	 * @param codigo
	 * @param requestBody
	 * @param cause
	 */
	public ApplicationException(String mensaje, Status codigo, 
			String requestBody, Exception cause){
		// Stores the data for ExceptionFilter to log. The returned status and body come from
		// codigo and mensaje.
		this.responseBody = mensaje;
		this.code = codigo;
		this.requestBody = requestBody;
		this.realCause = cause;
	}
	
	public ApplicationException(String responseBody, Status code,
			String requestBody, Exception realCause,
			String additionalMessage) {
		this.responseBody = responseBody;
		this.code = code;
		this.requestBody = requestBody;
		this.realCause = realCause;
		this.additionalMessage = additionalMessage;
	}

	/**
	 * Excepción "no correcto" sin razón específica. 
	 * 
	 * @param mensaje
	 */
	public ApplicationException(String mensaje) {
		super(Response
				.status(Response.Status.INTERNAL_SERVER_ERROR)
				.entity(mensaje)
				.type(MediaType.APPLICATION_JSON)
				.build());			
	}

	
	/**
	 * Cuando se produce un error, pero el servidor lo sabe manejar (error 400) 
	 * 
	 * @param codigo 400, 402, 403, 501, 550, etc
	 * @param mensaje Mensaje del error
	 */
	public ApplicationException(String mensaje, Status codigo) {
		// The status and body are fixed here. The fields keep their defaults, so getCode() and
		// getResponseBody() return null.
		super(Response
				.status(codigo)
				.entity(mensaje)
				.type(MediaType.APPLICATION_JSON)
				.build());			
	}
	
	/**
	 * Como   public ApplicationException(String mensaje, Status codigo) con la
	 * posibilidad de agregar un mensaje al log.
	 * @param mensaje
	 * @param codigo
	 * @param additionalMessage Agrega un mensaje adicional al log. NO se
	 * muestra al usuario final.
	 */
	public ApplicationException(String mensaje, Status codigo, 
			String additionalMessage){
		super(Response
				.status(codigo)
				.entity(mensaje)
				.type(MediaType.APPLICATION_JSON)
				.build());	
		// Logged right away at construction and not stored, so getAdditionalMessage() still
		// returns null.
		LOG.error(additionalMessage);
	}
	
	/**
	 * Registra el mensaje, el código y la excepción que causó el error, sin
	 * cuerpo de la petición.
	 * 
	 * @param mensaje
	 * @param codigo
	 * @param e Cualquier excepcion java
	 */
	public ApplicationException(String mensaje, Status codigo, 
			Exception e) {
		this.responseBody = mensaje;
		this.code = codigo;
		this.realCause = e;			
	}

	public String getResponseBody() {
		return responseBody;
	}

	public Status getCode() {
		return code;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public Exception getRealCause() {
		return realCause;
	}

	public String getAdditionalMessage() {
		return additionalMessage;
	}
}
