/*
 * Exercises the validation and error helpers of Controller through an empty anonymous subclass.
 * Each failure is expected as an ApplicationException whose response is a 400 carrying the fixed
 * ERROR_400 body, with the message wrapped in meta and data.
 */
package com.veldedex.coppelframework.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.veldedex.coppelframework.exceptions.ApplicationException;

import java.util.Set;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Validacion de peticiones y manejo de errores de la clase base Controller.
 */
class ControllerTest
{
    static final String ERROR_400 =
            "{\"meta\":{\"status\":\"ERROR\"},\"data\":{\"mensaje\":\"La información enviada no es correcta.\"}}";

    /**
     * The static serialVersionUID is not demanded in the JSON: a body with only id and nombre
     * passes validarEntidad.
     */
    static class Cliente
    {
        private static final long serialVersionUID = 1L;
        private Integer id;
        private String nombre;
    }

    private final Controller controller = new Controller()
    {
    };

    /**
     * Unwraps the response held by the thrown ApplicationException and checks both status and
     * exact body.
     */
    private static void assertBadRequest(final Executable llamada)
    {
        final Response response = assertThrows(ApplicationException.class, llamada).getResponse();

        assertEquals(400, response.getStatus());
        assertEquals(ERROR_400, response.getEntity());
    }

    @Test
    void validarEntidad()
    {
        controller.validarEntidad(Cliente.class, "{\"id\":1,\"nombre\":\"Ana\"}");
        controller.validarEntidad(Cliente.class, "{\"nombre\":\"Ana\"}", Set.of("id"));

        // Without an excluded set every field is required, so dropping id fails; a null body also
        // fails.
        assertBadRequest(() -> controller.validarEntidad(Cliente.class, "{\"nombre\":\"Ana\"}"));
        assertBadRequest(() -> controller.validarEntidad(Cliente.class, "{\"id\":1}", Set.of("id")));
        assertBadRequest(() -> controller.validarEntidad(Cliente.class, null));
    }

    @Test
    void validarCuerpoPeticion()
    {
        controller.validarCuerpoPeticion("{\"nombre\":\"Ana\"}", Set.of("nombre"));

        // validarCuerpoPeticion rejects malformed JSON, a body lacking a listed key, and null.
        assertBadRequest(() -> controller.validarCuerpoPeticion("{\"nombre\":", Set.of("nombre")));
        assertBadRequest(() -> controller.validarCuerpoPeticion("{\"id\":1}", Set.of("nombre")));
        assertBadRequest(() -> controller.validarCuerpoPeticion(null, Set.of("nombre")));
    }

    @Test
    void manejarExcepcion()
    {
        final Exception causa = new IllegalArgumentException("causa");
        // The thrown exception keeps the status, the original cause, and a body wrapping the
        // message in meta and data.
        final ApplicationException ex = assertThrows(ApplicationException.class,
                () -> controller.manejarExcepcion(causa, "La información enviada no es correcta.",
                        Response.Status.BAD_REQUEST));

        assertEquals(Response.Status.BAD_REQUEST, ex.getCode());
        assertSame(causa, ex.getRealCause());
        assertEquals(ERROR_400, ex.getResponseBody());

        final JsonObject json = new JsonObject();
        json.addProperty("codigo", 7);
        // With a JsonObject the body is that object as is, without the meta and data wrapper.
        final ApplicationException conJson = assertThrows(ApplicationException.class,
                () -> controller.manejarExcepcion(causa, json, Response.Status.CONFLICT));

        assertEquals("{\"codigo\":7}", conJson.getResponseBody());
        assertEquals(Response.Status.CONFLICT, conJson.getCode());
    }
}
