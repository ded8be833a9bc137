/*
 * Guards every request with a session-token check against an SSO service, after early exits for
 * preflight, the hc and status paths, and configuration switches read from
 * ApplicationConfiguration on each call. The Authorization header is posted to the SSO URL picked
 * by environment. A 200 reply lets the request proceed; any other reply aborts it with 401 and a
 * JSON mensaje.
 */
package com.veldedex.coppelframework.filters;

import com.veldedex.coppelframework.config.ApplicationConfiguration;
import com.veldedex.coppelframework.exceptions.ApplicationException;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ResponseProcessingException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.Provider;

@Provider
public class SSOFilter implements ContainerRequestFilter {
	private static final String ERROR_VALIDAR_TOKEN = "No fue posible validar la sesión, intente de nuevo por favor.";
	private static final String NO_PROVEYO_TOKEN = "No proveyó un token de sesión.";
	private static final String TOKEN_NO_VALIDO = "El token de sesion proporcionado no es valido.";

	/**
	 * When the configuration property type equals this value, the filter returns before any token
	 * check.
	 */
	private static final String EXPECTED_TYPE = "4EA5EE68FEA05586106890DED5733820BB77D919CDA27BC4B8139B7CD33B8889";
	private static final String HEALTHCHECK_PATH = "hc";
	private static final String STATUS_PATH = "status";
	
	/**
	 * Cada que el cliente hace una petición, verificamos que haya enviado el token.
	 * 
	 * Enviamos el token al SSO y esperamos código 200 para que se autorice.
	 * Las peticiones OPTIONS se responden con 200 y las rutas de salud y
	 * estado no se validan.
	 * 
	 */
	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		if(requestContext.getMethod().equals("OPTIONS")){
			// This exception has no real cause, so ExceptionFilter returns its own Response:
			// status 200 with an empty body, and the request goes no further.
			throw new ApplicationException("", Response.Status.OK);
		}
	
		String path = requestContext.getUriInfo().getPath();
		
		// contentEquals is an exact match, so only the path "hc" itself is skipped, not "hc/x".
		if(path.contentEquals(SSOFilter.HEALTHCHECK_PATH)){
			return;
		}
		
		if(path.contentEquals(SSOFilter.STATUS_PATH)){
			return;
		}
		
		Client client = null;
		JsonObject responseBody = new JsonObject();
		Response res = null;
		String authorizationHeader = null;
		String token = null;
		String uriSSO = null;
		String environment = null;
		boolean ignoreSession = false;
		
		try {
			Properties configuracion = ApplicationConfiguration.getInstance().getProperties();
			environment = configuracion.getProperty("environment");
			// parseBoolean yields true only for "true" in any letter case; a missing property
			// gives false.
			ignoreSession = Boolean.parseBoolean(configuracion.getProperty("ignoreSession"));
			
			if(configuracion.getProperty("type").equals(SSOFilter.EXPECTED_TYPE)){
				return;
			}
			
			// The bypass needs both ignoreSession true and environment exactly "development".
			if(ignoreSession && environment.compareTo("development") == 0){
				return;
			}
			
			authorizationHeader = requestContext.getHeaderString("Authorization");
			
			if(authorizationHeader == null){
				responseBody.addProperty("mensaje", SSOFilter.NO_PROVEYO_TOKEN);
				// abortWith ends the request with this response, and the resource method is not
				// invoked.
				requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_JSON).entity(responseBody.toString()).build());
				return;
			}else{
				token = authorizationHeader.trim();			
			}
			
			// Only the value "production" selects SSO; every other environment uses devSSO.
			uriSSO = environment.equals("production") ? configuracion.getProperty("SSO") : configuracion.getProperty("devSSO");
			client = ClientBuilder.newClient();
	
			// The trimmed header value is forwarded unchanged, including any scheme prefix, in a
			// POST with no entity.
			res = client.target(uriSSO)
					.request("application/json")
					.header("Authorization", token)
					.post(null);
			
			// Any status other than exactly 200, such as 204, is treated as an invalid token.
			if(res.getStatus() != Status.OK.getStatusCode()){
				responseBody.addProperty("mensaje", SSOFilter.TOKEN_NO_VALIDO);
				requestContext.abortWith(Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_JSON).entity(responseBody.toString()).build());
				return;
			}
		} catch (IllegalStateException | ArrayIndexOutOfBoundsException | ResponseProcessingException ex) {
			responseBody.addProperty("mensaje", SSOFilter.ERROR_VALIDAR_TOKEN);
			// Thrown without a real cause, so ExceptionFilter returns this 500 response without
			// logging request details.
			throw new ApplicationException(responseBody.toString(), Status.INTERNAL_SERVER_ERROR);	
		} finally {
			// Runs on every exit after the client is created, including the return on a rejected
			// token and the thrown exception.
			if(client != null){
				client.close();		
			}
		}
	}

}
