/*
 * Checks that the factory singleton is unavailable before initialization and, once the
 * configuration is loaded, opens sessions on the database named under the key "hibernate".
 */
package com.veldedex.coppelframework.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldedex.coppelframework.config.ApplicationConfiguration;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

/**
 * La fabrica creada desde la clave de la configuracion; corre en su propia JVM.
 */
class HibernateFactoryManagerTest
{
    @Test
    void iniciaDesdeLaConfiguracion() throws Exception
    {
        assertThrows(IllegalStateException.class, HibernateFactoryManager::getInstance);

        // The configuration is loaded first because the factory resolves its key from it.
        ApplicationConfiguration.getInstance("src/test/resources/app.properties");
        HibernateFactoryManager.getInstance("hibernate");

        try (Session session = HibernateFactoryManager.getInstance().getSession())
        {
            // A count of 0 shows the Persona table exists and is empty in this JVM's fresh
            // database.
            assertEquals(0L, session.createQuery("select count(p) from Persona p", Long.class).getSingleResult());
        }
    }
}
