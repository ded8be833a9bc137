package com.veldedex.coppelframework.dal;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Dos bases H2 desde sus archivos de configuracion; corre en su propia JVM.
 */
class HibernateMultiFactoryManagerMapTest
{
    @Test
    void separaLasBasesPorArchivo() throws Exception
    {
        final HibernateMultiFactoryManager manager = HibernateMultiFactoryManager.getInstance(Map.of(
                "a", new File("src/test/resources/hibernate-a.cfg.xml"),
                "b", new File("src/test/resources/hibernate-b.cfg.xml")));

        HibernateMultiFactoryManagerTest.separaLasBases(manager, "b", "a");
    }
}
