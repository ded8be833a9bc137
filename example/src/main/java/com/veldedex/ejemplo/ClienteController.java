/*
 * Exposes JSON create, list, read, update and delete of Cliente rows over JAX-RS, plus a health
 * check. Each handler validates the body with the inherited Controller checks and converts with
 * the inherited gson. It then opens a Hibernate session from the HibernateFactoryManager singleton
 * in try-with-resources and hands the work to a new AccesoDatosBase over that session. Lookups by
 * id go through buscar, which turns a missing row into a 404. The factory must already exist, as
 * Main creates it, before any request arrives.
 */
package com.veldedex.ejemplo;

import com.veldedex.coppelframework.controllers.Controller;
import com.veldedex.coppelframework.dal.AccesoDatosBase;
import com.veldedex.coppelframework.dal.HibernateFactoryManager;
import com.veldedex.coppelframework.dal.utils.PaginadorInfo;

import java.util.NoSuchElementException;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.hibernate.Session;

/**
 * Altas, consultas, cambios y bajas de clientes; cada peticion usa su propia sesion de hibernate.
 */
@Path("")
@Produces(MediaType.APPLICATION_JSON)
public class ClienteController extends Controller
{
    /**
     * Responde al chequeo de salud, que SSOFilter deja pasar sin token.
     */
    @GET
    @Path("hc")
    public String hc()
    {
        return "{\"status\":\"OK\"}";
    }

    /**
     * Excluding id from validation lets clients omit it; the IDENTITY id is assigned when guardar
     * persists the entity, so the returned JSON carries it.
     */
    @POST
    @Path("clientes")
    public String crear(final String cuerpo) throws Exception
    {
        validarEntidad(Cliente.class, cuerpo, Set.of("id"));

        final Cliente cliente = gson.fromJson(cuerpo, Cliente.class);

        // guardar runs inside an explicit transaction, and the commit happens before
        // try-with-resources closes the session.
        try (Session session = HibernateFactoryManager.getInstance().getSession())
        {
            session.beginTransaction();
            new AccesoDatosBase(session).guardar(cliente);
            session.getTransaction().commit();
        }

        return gson.toJson(cliente);
    }

    /**
     * Rows are sorted by nombre; AccesoDatosBaseTest shows pagina starts at 1, so pagina 2 with
     * limite 2 over five rows returns the third and fourth names with a total of 5.
     */
    @GET
    @Path("clientes")
    public String listar(@QueryParam("pagina") @DefaultValue("1") final int pagina,
            @QueryParam("limite") @DefaultValue("10") final int limite,
            @QueryParam("orden") @DefaultValue("asc") final String orden) throws Exception
    {
        try (Session session = HibernateFactoryManager.getInstance().getSession())
        {
            return gson.toJson(new AccesoDatosBase(session).obtenerElementosPaginados(
                    new PaginadorInfo(pagina, limite), Cliente.class, null, null, "nombre", orden));
        }
        catch (final IllegalArgumentException ex)
        {
            manejarExcepcion(ex, ex.getMessage(), Response.Status.BAD_REQUEST);
            return null;
        }
    }

    @GET
    @Path("clientes/{id}")
    public String obtener(@PathParam("id") final int id) throws Exception
    {
        try (Session session = HibernateFactoryManager.getInstance().getSession())
        {
            return gson.toJson(buscar(new AccesoDatosBase(session), id));
        }
    }

    @PUT
    @Path("clientes/{id}")
    public String actualizar(@PathParam("id") final int id, final String cuerpo) throws Exception
    {
        // Only nombre and correo are required; the id comes from the path, and any id in the body
        // is ignored because only these two fields are copied.
        validarCuerpoPeticion(cuerpo, Set.of("nombre", "correo"));

        final Cliente datos = gson.fromJson(cuerpo, Cliente.class);

        try (Session session = HibernateFactoryManager.getInstance().getSession())
        {
            // Unlike crear, no transaction is opened here; AccesoDatosBaseTest calls actualizar
            // and eliminar the same way and sees their effect from another session.
            final AccesoDatosBase dao = new AccesoDatosBase(session);
            final Cliente cliente = buscar(dao, id);

            cliente.nombre = datos.nombre;
            cliente.correo = datos.correo;
            dao.actualizar(cliente);

            return gson.toJson(cliente);
        }
    }

    @DELETE
    @Path("clientes/{id}")
    public void eliminar(@PathParam("id") final int id) throws Exception
    {
        try (Session session = HibernateFactoryManager.getInstance().getSession())
        {
            final AccesoDatosBase dao = new AccesoDatosBase(session);

            dao.eliminar(buscar(dao, id));
        }
    }

    /**
     * Obtiene el cliente o responde 404 por medio de manejarExcepcion.
     */
    private Cliente buscar(final AccesoDatosBase dao, final int id)
    {
        final Cliente cliente = dao.obtenerPorId(Cliente.class, id);

        // manejarExcepcion throws, so the return below is reached only when the cliente was found.
        if (cliente == null)
        {
            manejarExcepcion(new NoSuchElementException("Cliente " + id), "El cliente no existe.",
                    Response.Status.NOT_FOUND);
        }

        return cliente;
    }
}
