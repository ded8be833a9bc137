/*
 * Walks the configuration singleton through an unloaded call, a failed load and a successful load
 * from a properties file with a system-property override.
 */
package com.veldedex.coppelframework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Carga desde un archivo de propiedades; corre en su propia JVM.
 */
class ApplicationConfigurationTest
{
    @Test
    void cargaArchivoConValoresPorDefecto() throws IOException
    {
        // Before any load the no-argument getInstance throws IllegalStateException; a missing file
        // throws IOException and still leaves a later load possible.
        assertThrows(IllegalStateException.class, ApplicationConfiguration::getInstance);
        assertThrows(IOException.class, () -> ApplicationConfiguration.getInstance("no-existe.properties"));

        // APP_PORT replaces the file's port, so port reads 9090.
        System.setProperty("APP_PORT", "9090");
        final Properties props = ApplicationConfiguration.getInstance("src/test/resources/app.properties")
                .getProperties();

        assertEquals("production", props.getProperty("environment"));
        assertEquals("1", props.getProperty("minThreads"));
        assertEquals("9090", props.getProperty("port"));
        // The no-argument call returns the loaded instance, whose env map is null when loaded from
        // a properties file.
        assertNull(ApplicationConfiguration.getInstance().getEnv());
    }
}
