package com.veldedex.coppelframework.dal;

import com.veldedex.coppelframework.config.ApplicationConfiguration;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Administrador de las fabricas de sesiones de hibernate para varias bases de datos.
 */
public class HibernateMultiFactoryManager
{
    /**
     * Instancia unica del administrador.
     */
    private static HibernateMultiFactoryManager hibernateMultiFactoryManager;

    /**
     * Las fabricas de sesiones de hibernate por identificador.
     */
    protected Map<String, SessionFactory> sessionFactorys;

    /**
     * El constructor con parametros de la clase.
     * @param paths los identificadores de los archivos de configuracion.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     */
    private HibernateMultiFactoryManager(final Set<String> paths) throws IOException
    {
        // Each path is a configuration key whose value is a cfg file path.
        // ApplicationConfiguration must already be loaded.
        final Properties props = ApplicationConfiguration.getInstance().getProperties();

        this.sessionFactorys = new HashMap<>();

        // If one factory fails to build, the exception escapes, factories built before it stay
        // open, and no instance is stored.
        paths.forEach(path -> {
            this.sessionFactorys.put(path, new Configuration().configure(new File(props.getProperty(path)))
                    .buildSessionFactory());
        });
    }

    /**
     * El constructor con parametros de la clase.
     * @param configFiles los configuracion del factory.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     */
    private HibernateMultiFactoryManager(final Map<String, File> configFiles) throws IOException
    {
        this.sessionFactorys = new HashMap<>();

        // The map keys become the identifiers later passed to getSession.
        configFiles.forEach((k, v) -> {
            this.sessionFactorys.put(k, new Configuration().configure(v).buildSessionFactory());
        });
    }

    /**
     * Obtiene la instancia unica del administrador.
     * @param paths Los identificadores de los archivos de configuracion.
     * @return La instancia sincronizada del administrador.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws SQLException Un error al buscar en la base de datos.
     */
    public static HibernateMultiFactoryManager getInstance(final Set<String> paths) throws IOException, SQLException
    {
        // This locks on HibernateFactoryManager.class, the same monitor that class's getInstance
        // uses, so both initializations run one at a time. Only the first paths set is used.
        synchronized (HibernateFactoryManager.class)
        {
            if (HibernateMultiFactoryManager.hibernateMultiFactoryManager == null)
            {
                HibernateMultiFactoryManager.hibernateMultiFactoryManager = new HibernateMultiFactoryManager(paths);
            }
        }

        return HibernateMultiFactoryManager.hibernateMultiFactoryManager;
    }

    /**
     * Obtiene la instancia unica del administrador a partir de los archivos de configuracion de hibernate.
     * @param configFiles Los archivos de configuracion por identificador.
     * @return La instancia sincronizada del administrador.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws SQLException Un error al buscar en la base de datos.
     */
    public static HibernateMultiFactoryManager getInstance(final Map<String, File> configFiles) throws IOException,
            SQLException
    {
        synchronized (HibernateFactoryManager.class)
        {
            if (HibernateMultiFactoryManager.hibernateMultiFactoryManager == null)
            {
                HibernateMultiFactoryManager.hibernateMultiFactoryManager = new HibernateMultiFactoryManager(configFiles);
            }
        }

        return HibernateMultiFactoryManager.hibernateMultiFactoryManager;
    }

    /**
     * Obtiene la instancia unica del administrador, solo si fue inicializado.
     * @return la instancia del administrador.
     * @throws IOException En caso de haber un error al cargar el archivo de configuracion.
     * @throws SQLException Un error al buscar en la base de datos.
     * @throws IllegalStateException En caso de que la instancia no se haya inicializado.
     */
    public static HibernateMultiFactoryManager getInstance() throws IOException, SQLException
    {
        synchronized (HibernateFactoryManager.class)
        {
            if (HibernateMultiFactoryManager.hibernateMultiFactoryManager == null)
            {
                // This throws until getInstance(paths) has succeeded once.
                throw new IllegalStateException("No existen fábricas disponibles.");
            }
        }

        return HibernateMultiFactoryManager.hibernateMultiFactoryManager;
    }

    /**
     * Obtiene una sesion abierta de hibernate.
     * @param path La ruta interna para obtener la conexion.
     * @return una sesion abierta de hibernate.
     */
    public Session getSession(final String path)
    {
        // path must be one of the identifiers given at initialization. An unknown one makes get
        // return null and the call throw NullPointerException.
        return this.sessionFactorys.get(path).openSession();
    }

    /**
     * Cierra las fabricas de conexiones.
     */
    public void close()
    {
        // Each open factory is closed, but the map is not cleared and the singleton stays set.
        if (this.sessionFactorys != null)
        {
            this.sessionFactorys.forEach((path, sessionFactory) -> {

                if (sessionFactory != null && sessionFactory.isOpen())
                {
                    sessionFactory.close();
                }

            });
        }
    }
}
