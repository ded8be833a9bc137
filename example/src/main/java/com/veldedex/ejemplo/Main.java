/*
 * Starts the example API. It loads the configuration from the command-line arguments, creates the
 * Hibernate factory under the key "hibernate", then serves Jersey on Jetty. The configuration must
 * be loaded first, since the factory, thread pool and port are all read from it.
 */
package com.veldedex.ejemplo;

import com.veldedex.coppelframework.config.ApplicationConfiguration;
import com.veldedex.coppelframework.dal.HibernateFactoryManager;
import com.veldedex.coppelframework.filters.ExceptionFilter;
import com.veldedex.coppelframework.filters.SSOFilter;

import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Arranca la API de ejemplo: configuracion, fabrica de hibernate, Jetty y Jersey con los filtros.
 */
public final class Main
{
    /**
     * @param args la ruta del archivo de configuracion.
     * @throws Exception si la API no puede arrancar.
     */
    public static void main(final String[] args) throws Exception
    {
        final Properties props = ApplicationConfiguration.getInstance(args).getProperties();

        // The controller later reaches this factory through the no-argument getInstance, which
        // throws IllegalStateException until this call has run.
        HibernateFactoryManager.getInstance("hibernate");

        // QueuedThreadPool takes the maximum first and the minimum second; a missing or
        // non-numeric property makes Integer.parseInt throw and startup fails.
        final Server server = new Server(new QueuedThreadPool(Integer.parseInt(props.getProperty("maxThreads")),
                Integer.parseInt(props.getProperty("minThreads"))));
        final ServerConnector connector = new ServerConnector(server);
        final ServletContextHandler context = new ServletContextHandler();

        connector.setPort(Integer.parseInt(props.getProperty("port")));
        server.addConnector(connector);
        // The filters are registered next to the controller so requests pass the token check and
        // thrown ApplicationExceptions become HTTP responses.
        context.addServlet(new ServletHolder(new ServletContainer(
                new ResourceConfig(SSOFilter.class, ExceptionFilter.class, ClienteController.class))), "/*");
        server.setHandler(context);
        server.start();
        // join blocks the main thread until Jetty stops, keeping the process alive.
        server.join();
    }
}
