/*
 * Runs AccesoDatosBase against H2 through the factory built from hibernate-a.cfg.xml. Before each
 * test the Persona table is emptied, refilled with five rows in non-alphabetical order and
 * committed, and then the session is cleared. The tests check writes seen from a second session,
 * filtered and sorted lists, pages with totals and HQL with named parameters. They also map
 * criteria projections into Resumen or into raw rows.
 */
package com.veldedex.coppelframework.dal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldedex.coppelframework.dal.utils.FilterInfo;
import com.veldedex.coppelframework.dal.utils.PaginadorInfo;
import com.veldedex.coppelframework.dal.utils.ProjectionInfo;
import com.veldedex.coppelframework.dal.utils.ResultadoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Operaciones de AccesoDatosBase sobre H2, con la fabrica creada desde el archivo de configuracion.
 */
class AccesoDatosBaseTest
{
    /**
     * DTO para los resultados transformados con aliasToBean.
     */
    public static class Resumen
    {
        /**
         * Field names match the projection aliases nombre and edad, which is how aliasToBean fills
         * them.
         */
        private String nombre;
        private Integer edad;
    }

    private Session session;
    private AccesoDatosBase dao;

    @BeforeEach
    void cargarDatos() throws Exception
    {
        session = HibernateFactoryManager.getInstance(new File("src/test/resources/hibernate-a.cfg.xml"))
                .getSession();
        dao = new AccesoDatosBase(session);
        session.beginTransaction();
        // Emptying the table first keeps counts and orders fixed no matter what earlier tests left
        // behind.
        session.createQuery("delete from Persona").executeUpdate();
        dao.guardar(new Persona("Carla", 40));
        dao.guardar(new Persona("Ana", 30));
        dao.guardar(new Persona("Elena", 28));
        dao.guardar(new Persona("Beto", 25));
        dao.guardar(new Persona("Dario", 35));
        session.getTransaction().commit();
        // Clearing detaches the saved instances so later reads go to the database instead of the
        // session cache.
        session.clear();
    }

    @AfterEach
    void cerrar()
    {
        session.close();
    }

    private static List<String> nombres(final Collection<Persona> personas)
    {
        return personas.stream().map(p -> p.nombre).collect(Collectors.toList());
    }

    /**
     * A separate session shows what the database holds, not what this test's session has cached;
     * it returns null once the row is gone.
     */
    private Persona enOtraSesion(final Object id) throws Exception
    {
        try (Session otra = HibernateFactoryManager.getInstance().getSession())
        {
            return new AccesoDatosBase(otra).obtenerPorId(Persona.class, (Integer) id);
        }
    }

    @Test
    void guardarActualizarEliminar() throws Exception
    {
        // guardar runs in an explicit transaction here, while actualizar and eliminar are called
        // without one and their effects still reach the other session.
        session.beginTransaction();
        final Object id = dao.guardar(new Persona("Fer", 50));
        session.getTransaction().commit();
        assertEquals("Fer", enOtraSesion(id).nombre);

        final Persona persona = dao.obtenerPorId(Persona.class, (Integer) id);
        persona.nombre = "Fernanda";
        dao.actualizar(persona);
        assertEquals("Fernanda", enOtraSesion(id).nombre);

        dao.eliminar(persona);
        assertNull(enOtraSesion(id));
    }

    @Test
    void obtenerElementosConFiltroYOrden()
    {
        // Ages above 29 are Carla 40, Dario 35 and Ana 30, which is the descending order expected.
        final List<FilterInfo> mayores = List.of(new FilterInfo(Restrictions.gt("edad", 29)));

        assertEquals(List.of("Carla", "Dario", "Ana"),
                nombres(dao.obtenerElementos(Persona.class, mayores, null, "edad", "desc")));
        assertEquals(3, dao.obtenerElementos(Persona.class, mayores, null).size());
        // Direction is case-sensitive: "ASC" is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> dao.obtenerElementos(Persona.class, null, null, "nombre", "ASC"));
    }

    @Test
    void obtenerElementosPaginados()
    {
        // pagina is 1-based, so page 2 of size 2 skips two rows; ordered by nombre (Ana, Beto,
        // Carla, Dario, Elena) it yields Carla and Dario, while the total counts all five.
        final PaginadorInfo segunda = new PaginadorInfo(2, 2);
        final ResultadoInfo<Persona> pagina = dao.obtenerElementosPaginados(segunda, Persona.class, null, null);

        // Without an order only the page size is checked, since which rows land on page 2 is not
        // fixed.
        assertEquals(2, pagina.getElementos().size());
        assertEquals(5, pagina.getTotalRegistros());

        final ResultadoInfo<Persona> ordenada = dao.obtenerElementosPaginados(segunda, Persona.class, null, null,
                "nombre", "asc");

        assertEquals(List.of("Carla", "Dario"), nombres(ordenada.getElementos()));
        assertEquals(5, ordenada.getTotalRegistros());
        assertThrows(IllegalArgumentException.class,
                () -> dao.obtenerElementosPaginados(segunda, Persona.class, null, null, "nombre", "ASC"));
    }

    @Test
    void consultasHql()
    {
        // Named parameters in the HQL are bound from the map keys.
        assertEquals(3, dao.obtenerElementos(Persona.class, "from Persona where edad > :edad",
                Map.of("edad", 29)).size());
        assertEquals(30, dao.obtenerElemento(Persona.class, "from Persona where nombre = :nombre",
                Map.of("nombre", "Ana")).edad);
        // A single-result query with no match throws NoResultException instead of returning null.
        assertThrows(NoResultException.class, () -> dao.obtenerElemento(Persona.class,
                "from Persona where nombre = :nombre", Map.of("nombre", "Nadie")));
    }

    @Test
    void detachedCriteriaConProyecciones()
    {
        final DetachedCriteria criteria = DetachedCriteria.forClass(Persona.class)
                .setProjection(Projections.projectionList()
                        .add(Projections.property("nombre").as("nombre"))
                        .add(Projections.property("edad").as("edad")));

        assertEquals(5, dao.obtenerElementos(Resumen.class, criteria).size());

        // add modifies criteria itself and returns it, so the filter is appended to the same
        // projected criteria.
        final Resumen ana = dao.obtenerElemento(Resumen.class, criteria.add(Restrictions.eq("nombre", "Ana")));

        assertEquals("Ana", ana.nombre);
        assertEquals(30, ana.edad);
    }

    @Test
    void obtenerPorProjection()
    {
        final ProjectionInfo info = new ProjectionInfo(
                List.of(Projections.property("nombre").as("nombre"), Projections.property("edad").as("edad")),
                new ArrayList<>(List.of(Restrictions.eq("nombre", "Beto"))));

        // true maps each row into Resumen by alias; false returns each row as an Object array in
        // projection order.
        final Resumen beto = dao.obtenerPorProjection(Resumen.class, Persona.class, info, true).iterator().next();

        assertEquals("Beto", beto.nombre);
        assertEquals(25, beto.edad);
        assertArrayEquals(new Object[] {"Beto", 25},
                dao.obtenerPorProjection(Object[].class, Persona.class, info, false).iterator().next());
    }
}
