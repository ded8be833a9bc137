package com.veldedex.coppelframework.config;

import io.github.cdimascio.dotenv.Dotenv;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Esta clase se encarga de cargar todas las configuraciones.
 */
public class ApplicationConfiguration
{
    /**
     * Variables que se usar&aacute;n en toda la aplicaci&oacute;n.
     */
    private final Properties properties;
    private Dotenv dotenv;

    /**
     * Instancia de la clase.
     */
    private static ApplicationConfiguration instance;

    /**
     * Configuraciones para el pool de hilos. El puerto donde se publicara la api y el ambiente de la misma.
     */
    public static final short APP_PORT = 8080;
    public static final String DEV_SSO = "http://devsso.framework.example/api/v1/verify";
    public static final String SSO = "https://sso.framework.example:50061/api/v1/verify";
    public static final String ENVIRONMENT = "development";
    public static final boolean IGNORE_SESSION = true;
    public static final short MAX_THREADS = 10;
    public static final short MIN_THREADS = 1;

    /**
     * El tipo por defecto.
     */
    private static final String TYPE = "none";

    /**
     * Metodo constructor.
     *
     * @param pathArchivoConfiguracion la ruta para el archivo de configuracion.
     */
    private ApplicationConfiguration(final String pathArchivoConfiguracion) throws IOException
    {
        // Each default can be overridden with a JVM system property named like the constant,
        // otherwise the constant is used. For example, -DAPP_PORT=9090 makes getProperty("port")
        // return "9090".
        final Properties defaultProps = new Properties();
        defaultProps.setProperty("port", System.getProperty("APP_PORT", String.valueOf(APP_PORT)));
        defaultProps.setProperty("SSO", System.getProperty("SSO", SSO));
        defaultProps.setProperty("devSSO", System.getProperty("DEV_SSO", DEV_SSO));
        defaultProps.setProperty("maxThreads", System.getProperty("MAX_THREADS",
                String.valueOf(MAX_THREADS)));
        defaultProps.setProperty("minThreads", System.getProperty("MIN_THREADS",
                String.valueOf(MIN_THREADS)));
        defaultProps.setProperty("ignoreSession", System.getProperty("IGNORE_SESSION",
                String.valueOf(IGNORE_SESSION)));
        defaultProps.setProperty("environment", System.getProperty("ENVIRONMENT", ENVIRONMENT));
        defaultProps.setProperty("type", System.getProperty("TYPE", TYPE));

        // The defaults are kept as fallback properties, so a key in the loaded file wins and any
        // key missing from it resolves to the default. The fallbacks are seen by getProperty only,
        // not by get() or keySet().
        properties = new Properties(defaultProps);

        // Any path containing ".env" switches to dotenv mode. The path is then used as a
        // directory, properties holds only the defaults, and getEnv returns the loaded Dotenv. In
        // file mode getEnv returns null.
        if (pathArchivoConfiguracion.contains(".env"))
        {
            // ignoreIfMissing makes a missing .env load as empty instead of throwing.
            this.dotenv = Dotenv.configure().ignoreIfMissing().directory(pathArchivoConfiguracion).load();
        } else
        {
            // A missing or unreadable file throws IOException out of getInstance, and no instance
            // is stored.
            try (FileInputStream archivo = new FileInputStream(pathArchivoConfiguracion))
            {
                properties.load(archivo);
            }
        }
    }

    /**
     * Obtiene las propiedades cargadas en el archivo de configuracion.
     *
     * @return las propiedades cargadas.
     */
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Obtiene las variables de entorno.
     * @return las variables.
     */
    public Dotenv getEnv()
    {
        return dotenv;
    }

    /**
     * Obtiene la instancia sincronizada de la clase.
     *
     * @param args las opciones pasada en el arranque.
     * @return la instancia inicializada de la clase.
     * @throws IOException si existe algun error al procesar el archivo.
     */
    public static ApplicationConfiguration getInstance(String... args) throws IOException,
            ArrayIndexOutOfBoundsException
    {
        // Only the first successful call uses args. Later calls return the stored instance and
        // ignore their arguments. A first call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        if (instance == null)
        {
            synchronized (ApplicationConfiguration.class)
            {
                if (instance == null)
                {
                    instance = new ApplicationConfiguration(args[0]);
                }
            }
        }

        return instance;
    }

    /**
     * Obtiene la instancia sincronizada de la clase. Al usar este metodo se sigue la siguiente regla:
     * "{@link #getInstance(String...)} debio haber sido llamado antes"
     *
     * @return la instancia inicializada de la clase.
     */
    public static ApplicationConfiguration getInstance() throws IllegalStateException
    {
        // This throws until getInstance(String...) has completed once.
        if (instance == null)
        {
            synchronized (ApplicationConfiguration.class)
            {
                if (instance == null)
                {
                    throw new IllegalStateException("La configuración no estaba cargada.");
                }
            }
        }

        return instance;
    }
}
