package com.veldedex.coppelframework.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldedex.coppelframework.config.ApplicationConfiguration;

import java.util.Set;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

/**
 * Dos bases H2 por sus claves de la configuracion; corre en su propia JVM.
 */
class HibernateMultiFactoryManagerTest
{
    /**
     * Guarda una fila por el primer identificador y cuenta las filas de cada base.
     */
    static void separaLasBases(final HibernateMultiFactoryManager manager, final String uno, final String otro)
    {
        try (Session session = manager.getSession(uno))
        {
            session.beginTransaction();
            new AccesoDatosBase(session).guardar(new Persona("Ana", 30));
            session.getTransaction().commit();
        }

        try (Session primera = manager.getSession(uno); Session segunda = manager.getSession(otro))
        {
            assertEquals(1, new AccesoDatosBase(primera).obtenerElementos(Persona.class, "from Persona", null).size());
            assertEquals(0, new AccesoDatosBase(segunda).obtenerElementos(Persona.class, "from Persona", null).size());
        }
    }

    @Test
    void separaLasBasesPorClave() throws Exception
    {
        ApplicationConfiguration.getInstance("src/test/resources/app.properties");

        separaLasBases(HibernateMultiFactoryManager.getInstance(Set.of("hibernate", "otra")), "hibernate", "otra");
    }
}
