package com.veldedex.coppelframework.dal;

import com.veldedex.coppelframework.config.ApplicationConfiguration;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Administrador de la fabrica de sesiones de hibernate.
 */
public final class HibernateFactoryManager
{
    /**
     * Instancia a la fabrica de sesiones de hibernate.
     */
    private static HibernateFactoryManager hibernateFactoryManager;

    /**
     * La fabrica de sesiones de hibernate.
     */
    protected SessionFactory sessionFactory;

    /**
     * El constructor con parametros de la clase.
     * @param path el identificador del archivo de configuracion.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws HibernateException En caso de haber un error al buscar construir la fabrica del factory.
     * @throws SQLException Un error al buscar en la base de datos.
     */
    private HibernateFactoryManager(final String path) throws IOException, HibernateException, SQLException
    {
        try
        {
            // path is a key into the loaded configuration whose value is the cfg file path.
            // ApplicationConfiguration must be loaded first or this throws IllegalStateException.
            // If the key is missing, new File(null) throws NullPointerException.
            final Properties props = ApplicationConfiguration.getInstance().getProperties();

            sessionFactory = new Configuration()
                    .configure(new File(props.getProperty(path)))
                    .buildSessionFactory();
        }
        catch (HibernateException e)
        {
            // The rethrown exception wraps only the deepest cause, dropping intermediate wrappers
            // from the chain.
            throw new HibernateException(ExceptionUtils.getRootCause(e));
        }
    }

    /**
     * El constructor con parametros de la clase.
     * @param configFile el configuracion del factory.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws HibernateException En caso de haber un error al buscar construir la fabrica del factory.
     * @throws SQLException Un error al buscar en la base de datos.
     */
    private HibernateFactoryManager(final File configFile) throws IOException, HibernateException, SQLException
    {
        sessionFactory = new Configuration().configure(configFile).buildSessionFactory();
    }

    /**
     * Obtiene la instancia unica del administrador.
     * @param path El identificador del archivo de configruacion.
     * @return La instancia sincronizada del administrador.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws HibernateException En caso de haber un error al buscar construir la fabrica del factory.
     * @throws SQLException Un error al buscar en la base de datos.
     */
    public static HibernateFactoryManager getInstance(final String path) throws IOException, HibernateException,
            SQLException
    {
        // The lock is taken on every call. Only the first path is used, and later calls with a
        // different path get the same factory. If the constructor throws, the instance stays null
        // and the next call retries.
        synchronized (HibernateFactoryManager.class)
        {
            if (hibernateFactoryManager == null)
            {
                hibernateFactoryManager = new HibernateFactoryManager(path);
            }
        }

        return hibernateFactoryManager;
    }

    /**
     * Obtiene la instancia unica del administrador a partir del archivo de configuracion de hibernate.
     * @param configFile el archivo de configuracion del factory.
     * @return La instancia sincronizada del administrador.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws HibernateException En caso de haber un error al buscar construir la fabrica del factory.
     * @throws SQLException Un error al buscar en la base de datos.
     */
    public static HibernateFactoryManager getInstance(final File configFile) throws IOException, HibernateException,
            SQLException
    {
        synchronized (HibernateFactoryManager.class)
        {
            if (hibernateFactoryManager == null)
            {
                hibernateFactoryManager = new HibernateFactoryManager(configFile);
            }
        }

        return hibernateFactoryManager;
    }

    /**
     * Obtiene la instancia unica del administrador, solo si fue inicializado.
     * @return la instancia del administrador.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws HibernateException En caso de haber un error al buscar construir la fabrica del factory.
     * @throws SQLException Un error al buscar en la base de datos.
     * @throws IllegalStateException En caso de que la instancia no se haya inicializado.
     */
    public static HibernateFactoryManager getInstance() throws IOException, HibernateException, SQLException,
            IllegalStateException
    {
        synchronized (HibernateFactoryManager.class)
        {
            // This throws until getInstance(path) has succeeded once.
            if (hibernateFactoryManager == null)
            {
                throw new IllegalStateException("La fábrica no se encuentra iniciada.");
            }
        }

        return hibernateFactoryManager;
    }

    /**
     * Obtiene una sesion abierta de hibernate.
     * @return una sesion abierta de hibernate.
     */
    public Session getSession()
    {
        // Each call opens a new session that the caller must close.
        return sessionFactory.openSession();
    }

    /**
     * Cierra la fabrica de conexiones.
     */
    public void close()
    {
        // Repeated calls close the factory at most once. The singleton stays set after closing.
        if (sessionFactory != null && sessionFactory.isOpen())
        {
            sessionFactory.close();
        }
    }
}
