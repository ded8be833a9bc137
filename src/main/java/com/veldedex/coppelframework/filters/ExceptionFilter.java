/*
 * Turns each ApplicationException thrown while handling a request, including from SSOFilter, into
 * the HTTP response the client receives. With a real cause present, it gathers the request's
 * headers, query parameters, parsed body, path, method and client address into an ExceptionLogger,
 * together with the cause's top frame and full stack trace. It writes that logger as one JSON line
 * at error level. It then answers with the exception's own status code and response body.
 */
package com.veldedex.coppelframework.filters;

import com.veldedex.coppelframework.exceptions.ApplicationException;
import com.veldedex.coppelframework.exceptions.ExceptionLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Timestamp;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.server.ContainerRequest;

@Provider
public class ExceptionFilter implements ExceptionMapper<ApplicationException> {
    private static final Logger LOG = LogManager
            .getLogger(ExceptionFilter.class.getName());
    private static final String PROTOCOL = "http";

    @Inject
    private javax.inject.Provider<ContainerRequest> containerRequestProvider;

    @Context
    private HttpServletRequest request;

    @Context
    private UriInfo uriInfo;

    /**
     * Registra en el log los datos de la petición y de la causa real del
     * ApplicationException, y devuelve el cuerpo de la respuesta que verá el
     * usuario final.
     */
    @Override
    public Response toResponse(ApplicationException exception) {
        // Sin causa real no hay nada que registrar: se responde con la Response que ya trae.
        if (exception.getRealCause() == null) {
            return exception.getResponse();
        }

        Gson gson = new Gson();
        ExceptionLogger exceptionLogger = new ExceptionLogger();
        // Timestamp.toString() renders local time in the form yyyy-mm-dd hh:mm:ss.fffffffff.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String ipClient = request.getRemoteAddr();
        String path = uriInfo.getPath();
        exceptionLogger.setTimeStamp(timestamp.toString());
        // getEndPoint() returns the JsonObject that ExceptionLogger creates at construction, so
        // these entries are added to it in place.
        exceptionLogger.getEndPoint().add("headers", getRequestHeaders());
        exceptionLogger.getEndPoint().add("queryParams", getQueryParams());
        // The body is parsed into a JSON object so it nests inside the log entry instead of
        // appearing as an escaped string.
        exceptionLogger.getEndPoint().add("requestBody", getRequestBody(exception.getRequestBody()));
        // Always the constant "http"; it is not read from the request.
        exceptionLogger.getEndPoint().addProperty("protocolo", PROTOCOL);
        exceptionLogger.getEndPoint().addProperty("path", path);
        exceptionLogger.getEndPoint().addProperty("method", request.getMethod());
        exceptionLogger.getEndPoint().addProperty("ipClient", ipClient);
        exceptionLogger.setAdditionalMessage(exception.getAdditionalMessage());
        // Frame 0 is where the cause was thrown; a cause thrown in a class named Dao, method
        // guardar, with message "x" yields "Dao guardar [x]", with the class name fully qualified.
        exceptionLogger.setClassPath(exception.getRealCause().getStackTrace()[0].getClassName() + " "
                + exception.getRealCause().getStackTrace()[0].getMethodName() + " [" + exception.getRealCause().getMessage() + "]");

        // Each StackTraceElement is turned into its string form so Gson writes plain strings
        // instead of element objects.
        String[] stackTrace = new String[exception.getRealCause().getStackTrace().length];

        for (int i = 0; i < exception.getRealCause().getStackTrace().length; i++) {
            stackTrace[i] = exception.getRealCause().getStackTrace()[i].toString();
        }

        exceptionLogger.setStackTrace(stackTrace);

        // Gson skips null fields by default, so level, which is never set here, and a null
        // additionalMessage do not appear in the line.
        LOG.error(gson.toJson(exceptionLogger));

        // Only the status code and response body reach the client; the cause, stack trace and
        // additionalMessage stay in the log.
        return Response
        		.status(exception.getCode())
                .entity(exception.getResponseBody())
                .type(MediaType.APPLICATION_JSON)
                .build();
    }

    /**
     * Obtiene los encabezados de la petición.
     */
    private JsonArray getRequestHeaders() {
        JsonArray requestHeaders = new JsonArray();
        Enumeration<String> headers = request.getHeaderNames();
        String h = null;

        // Builds one name/value object per header; getHeader returns only the first value of a
        // repeated header, and the Authorization check ignores case.
        while (headers.hasMoreElements()) {
            JsonObject headerEntry = new JsonObject();
            h = headers.nextElement();
            headerEntry.addProperty("name", h);
            // El token de sesión no se escribe en el log
            headerEntry.addProperty("value", "Authorization".equalsIgnoreCase(h) ? "***" : request.getHeader(h));
            requestHeaders.add(headerEntry);
        }

        return requestHeaders;
    }

    /**
     * Obtiene los Query Params de la petición.
     */
    private JsonArray getQueryParams() {
        JsonArray queryParams = new JsonArray();

        // Only the first value of each parameter is logged, so ?id=1&id=2 records id as 1.
        uriInfo.getQueryParameters().forEach((q, v) -> {
            JsonObject queryParam = new JsonObject();
            queryParam.addProperty("name", q);
            queryParam.addProperty("value", v.get(0));
            queryParams.add(queryParam);
        });

        return queryParams;
    }

    /**
     * Se obtiene el requestBody del método invocado.
     *
     * @param requestBody
     */
    private JsonObject getRequestBody(String requestBody) {
        Gson gson = new Gson();
        return gson.fromJson(requestBody, JsonObject.class);
    }
}
