package com.veldedex.coppelframework.controllers;

import com.veldedex.coppelframework.exceptions.ApplicationException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase base para los controladores de la API.
 */
public abstract class Controller
{
    /**
     * Every error body built here has the shape
     * {"meta":{"status":"ERROR"},"data":{"mensaje":...}}.
     */
    private final String STANDARD_HEADER = "meta";
    private final String STANDARD_BODY = "data";
    protected final Gson gson = new Gson();
    protected final Logger LOG = LogManager.getLogger(Controller.class);
    private final String BAD_REQUEST_MESSAGE = "La información enviada no es correcta.";

    /**
     * Maneja los errores y excepciones de la controladora.
     *
     * @param ex la excepcion lanzada.
     * @param mensaje el mensaje a enviar.
     * @param status el status HTTP para la respuesta.
     */
    public void manejarExcepcion(final Exception ex, final String mensaje, final Response.Status status)
    {
        // This method never returns normally. It always throws ApplicationException carrying the
        // JSON body, the status and ex as the cause.
        final JsonObject envelop = new JsonObject();
        final JsonObject meta = new JsonObject();
        final JsonObject data = new JsonObject();

        meta.addProperty("status", "ERROR");
        data.addProperty("mensaje", mensaje);

        envelop.add(STANDARD_HEADER, meta);
        envelop.add(STANDARD_BODY, data);

        throw new ApplicationException(envelop.toString(), status, ex);
    }

    /**
     * Maneja los errores y excepciones de la controladora.
     *
     * @param ex la excepcion lanzada.
     * @param jsonResponse el JSON para la respuesta.
     * @param status el status HTTP para la respuesta.
     */
    public void manejarExcepcion(final Exception ex, final JsonObject jsonResponse, final Response.Status status)
    {
        // The given JSON is sent as is, with no meta/data envelope added.
        throw new ApplicationException(jsonResponse.toString(), status, ex);
    }

    /**
     * Crea el envolorio para el mensaje.
     * @param mensaje el mensaje a enviar.
     * @return el JsonObjet con el mensaje.
     */
    private JsonObject getEnvelop(final String mensaje)
    {
        final JsonObject envelop = new JsonObject();
        final JsonObject meta = new JsonObject();
        final JsonObject data = new JsonObject();

        meta.addProperty("status", "ERROR");
        data.addProperty("mensaje", mensaje);

        envelop.add(STANDARD_HEADER, meta);
        envelop.add(STANDARD_BODY, data);

        return envelop;
    }

    /**
     * Valida las propiedades de un objeto para validar si cumple con los requerimientos para ser enviados.
     *
     * @param entidad la entidad de la cual se obtendran las propiedades.
     * @param request el JSON con los datos de la clase.
     * @param <T> el tipo de dato a validar.
     */
    public <T> void validarEntidad(final Class<T> entidad, final String request)
    {
        if(request == null || request.isBlank())
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }

        boolean compliant = true;

        final JsonObject requestJSON;

        try
        {
            requestJSON = gson.fromJson(request, JsonObject.class);
        } catch (final JsonSyntaxException ex)
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }

        // getDeclaredFields covers every field declared in the class itself, but not inherited
        // fields; static and synthetic ones are skipped. Only key presence is checked, so a key
        // with a null value or the wrong type passes.
        for (final Field f : entidad.getDeclaredFields())
        {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !requestJSON.has(f.getName()))
            {
                compliant = false;
                break;
            }
        }

        if (!compliant)
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }
    }

    /**
     * Valida las propiedades de un objeto para validar si cumple con los requerimientos para ser enviados.
     * Excluye propiedades especificas que no estan mandatorias.
     *
     * @param entidad la entidad de la cual se obtendran las propiedades.
     * @param request el JSON con los datos de la clase.
     * @param <T> el tipo de dato a validar.
     */
    public <T> void validarEntidad(final Class<T> entidad, final String request, final Set<String> excluir)
    {
        if(request == null || request.isBlank())
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }

        boolean compliant = true;

        final JsonObject requestJSON;

        try
        {
            requestJSON = gson.fromJson(request, JsonObject.class);
        } catch (final JsonSyntaxException ex)
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }

        for (final Field f : entidad.getDeclaredFields())
        {
            // excluir must not be null. Field names listed in it are treated as optional.
            if(!excluir.contains(f.getName()) && !Modifier.isStatic(f.getModifiers()) && !f.isSynthetic())
            {
                if (!requestJSON.has(f.getName()))
                {
                    compliant = false;
                    break;
                }
            }
        }

        if (!compliant)
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }
    }

    /**
     * Valida las propiedades de un JSON para verificar que cumpla con
     * los requerimientos para un proceso.
     *
     * @param request el JSON a validar.
     * @param propiedades el listado de propiedades.
     */
    public void validarCuerpoPeticion(final String request, final Set<String> propiedades)
    {
        if (request == null || request.isBlank())
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }

        JsonObject requestJSON = null;
        boolean compliant = true;

        try
        {
            requestJSON = gson.fromJson(request, JsonObject.class);

            // With an empty propiedades set, any well-formed JSON object passes.
            for (final String p : propiedades)
            {
                if (!requestJSON.has(p))
                {
                    compliant = false;
                    break;
                }
            }
        } catch (final JsonSyntaxException ex)
        {
            // Syntax errors produce the same BAD_REQUEST body as a missing property, so callers
            // cannot tell them apart.
            compliant = false;
        }

        if (!compliant)
        {
            throw new ApplicationException(getEnvelop(BAD_REQUEST_MESSAGE).toString(),
                    Response.Status.BAD_REQUEST);
        }
    }
}
