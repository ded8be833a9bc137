/*
 * Checks that loading a .env file fills getEnv with its entries while getProperties still carries
 * the default environment and port.
 */
package com.veldedex.coppelframework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Carga desde un .env; corre en su propia JVM.
 */
class ApplicationConfigurationEnvTest
{
    @Test
    void cargaEnvYDejaLasPropiedadesPorDefecto() throws IOException
    {
        final ApplicationConfiguration config = ApplicationConfiguration.getInstance("src/test/resources/env/.env");

        assertEquals("valor", config.getEnv().get("CLAVE"));
        // These are the defaults that remain when the configuration comes from a .env.
        assertEquals("development", config.getProperties().getProperty("environment"));
        assertEquals("8080", config.getProperties().getProperty("port"));
    }
}
