package com.veldedex.coppelframework.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldedex.coppelframework.config.ApplicationConfiguration;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * Con los valores por defecto (development, ignoreSession true) no se pide token; corre en su propia JVM.
 */
class SesionIgnoradaTest
{
    @Test
    void sinTokenEnDesarrollo() throws Exception
    {
        ApplicationConfiguration.getInstance("src/test/resources/env/.env");
        final Server api = SSOFilterTest.iniciarApi();

        try
        {
            assertEquals("ok clientes", SSOFilterTest.pedir("GET", "clientes", null).body());
        }
        finally
        {
            api.stop();
        }
    }
}
