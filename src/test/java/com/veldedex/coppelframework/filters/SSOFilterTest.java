/*
 * Starts a loopback HTTP server that answers the verify path with 200 only for the header value
 * "valido", points the SSO property at it, loads the configuration and runs Jetty with Jersey,
 * both filters and a test resource. Tests send real HTTP requests to check that OPTIONS and the
 * free paths skip the token and that missing or rejected tokens give 401 with a JSON message. They
 * also check that an ApplicationException thrown by a resource becomes its status with a JSON
 * body. Both servers start once for the class and stop after all tests.
 */
package com.veldedex.coppelframework.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.veldedex.coppelframework.config.ApplicationConfiguration;
import com.veldedex.coppelframework.controllers.Controller;
import com.veldedex.coppelframework.exceptions.ApplicationException;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SSOFilter y ExceptionFilter sobre HTTP, con un SSO en loopback que solo acepta el token "valido" y la
 * configuracion en environment production; corre en su propia JVM.
 */
class SSOFilterTest
{
    /**
     * {ruta} answers any single segment, such as clientes, hc or status, with "ok " and the
     * segment; for /error the literal path takes precedence over the template.
     */
    @Path("")
    public static class Recurso extends Controller
    {
        @GET
        @Path("{ruta}")
        public String ruta(@PathParam("ruta") final String ruta)
        {
            return "ok " + ruta;
        }

        @GET
        @Path("error")
        public void error()
        {
            // manejarExcepcion throws, and ExceptionFilter turns the exception into a 409 with the
            // wrapped message.
            manejarExcepcion(new IllegalStateException("falla"), "Sin datos.", Response.Status.CONFLICT);
        }
    }

    private static HttpServer sso;
    private static Server api;
    private static String base;

    /**
     * Inicia Jetty con Jersey, los dos filtros y el recurso en un puerto libre de loopback.
     */
    static Server iniciarApi() throws Exception
    {
        // Port 0 takes a free port; base is built from the port actually bound, so pedir works
        // only after this runs.
        final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        final ServletContextHandler context = new ServletContextHandler();

        context.addServlet(new ServletHolder(new ServletContainer(
                new ResourceConfig(Recurso.class, SSOFilter.class, ExceptionFilter.class))), "/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";

        return server;
    }

    /**
     * A null token leaves the Authorization header out, which is how the no-token cases are sent.
     */
    static HttpResponse<String> pedir(final String metodo, final String ruta, final String token) throws Exception
    {
        final HttpRequest.Builder peticion = HttpRequest.newBuilder(URI.create(base + ruta))
                .method(metodo, HttpRequest.BodyPublishers.noBody());

        if (token != null)
        {
            peticion.header("Authorization", token);
        }

        return HttpClient.newHttpClient().send(peticion.build(), HttpResponse.BodyHandlers.ofString());
    }

    @BeforeAll
    static void iniciar() throws Exception
    {
        sso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sso.createContext("/api/v1/verify", intercambio -> {
            // A length of -1 tells HttpServer the response has no body.
            intercambio.sendResponseHeaders(
                    "valido".equals(intercambio.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, -1);
            intercambio.close();
        });
        sso.start();
        // The verify URL is set as a system property before the configuration loads and the API
        // starts.
        System.setProperty("SSO", "http://127.0.0.1:" + sso.getAddress().getPort() + "/api/v1/verify");
        ApplicationConfiguration.getInstance("src/test/resources/app.properties");
        api = iniciarApi();
    }

    @AfterAll
    static void detener() throws Exception
    {
        api.stop();
        sso.stop(0);
    }

    @Test
    void optionsYRutasLibres() throws Exception
    {
        final HttpResponse<String> options = pedir("OPTIONS", "clientes", null);

        // A preflight OPTIONS request gets 200 with an empty body even without a token.
        assertEquals(200, options.statusCode());
        assertEquals("", options.body());
        assertEquals("ok hc", pedir("GET", "hc", null).body());
        assertEquals("ok status", pedir("GET", "status", null).body());
    }

    @Test
    void validaElToken() throws Exception
    {
        final HttpResponse<String> sinToken = pedir("GET", "clientes", null);
        final HttpResponse<String> rechazado = pedir("GET", "clientes", "otro");
        // The token padded with spaces is still accepted.
        final HttpResponse<String> aceptado = pedir("GET", "clientes", " valido ");

        assertEquals(401, sinToken.statusCode());
        assertEquals("{\"mensaje\":\"No proveyó un token de sesión.\"}", sinToken.body());
        assertEquals(401, rechazado.statusCode());
        assertEquals("{\"mensaje\":\"El token de sesion proporcionado no es valido.\"}", rechazado.body());
        assertEquals(200, aceptado.statusCode());
        assertEquals("ok clientes", aceptado.body());
    }

    @Test
    void exceptionFilterRespondeConCodigoYCuerpo() throws Exception
    {
        final HttpResponse<String> error = pedir("GET", "error", "valido");

        assertEquals(409, error.statusCode());
        assertEquals("application/json", error.headers().firstValue("Content-Type").orElse(""));
        assertEquals("{\"meta\":{\"status\":\"ERROR\"},\"data\":{\"mensaje\":\"Sin datos.\"}}", error.body());
        // toResponse can be called directly and keeps the exception's status.
        assertEquals(403, new ExceptionFilter().toResponse(
                new ApplicationException("{}", Response.Status.FORBIDDEN)).getStatus());
    }
}
