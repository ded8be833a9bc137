package com.veldedex.coppelframework.dal;

import com.veldedex.coppelframework.dal.utils.FetchInfo;
import com.veldedex.coppelframework.dal.utils.FilterInfo;
import com.veldedex.coppelframework.dal.utils.PaginadorInfo;
import com.veldedex.coppelframework.dal.utils.ProjectionInfo;
import com.veldedex.coppelframework.dal.utils.ResultadoInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.Transformers;

/**
 * Clase que realiza operaciones basicas de acceso a BD, (No confundir con
 * PROCEDIMIENTOS ALMACENADOS).<br/>
 * <br/>
 * <b>IMPORTANTE</b> el metodo guardar NO realiza commit ni rollback, es parte de la clase
 * invocadora que lo debe de realizar.<br/>
 * Por otro lado en la clase invocadora la sesion es cargada con el administrador de
 * hibernate, de la siguiente manera:
 *
 * <pre>
 * final Session session = HibernateFactoryManager.getInstance().getSession();
 * </pre>
 *
 * Cada uno de los metodos expone los escenarios en donde se puede ocupar y
 * sirven ademas como ejemplos de comoi se deben de crear los criteria
 * para su uso.
 *
 */
public class AccesoDatosBase
{
    /**
     * Session hibernate
     */
    private final Session session;

    /**
     * Constructor con parametros.
     *
     * @param session
     *            La sesion hibernate cargada con sus configuraciones. Esta
     *            sesion es obtenida de la siguiente manera:
     *
     *            <pre>
     * Session session = HibernateFactoryManager.getInstance().getSession();
     *            </pre>
     */
    public AccesoDatosBase(final Session session)
    {
        // This class never opens or closes the session. The caller owns its lifetime and any
        // transaction around guardar.
        this.session = session;
    }

    /**
     * Obtiene la session de hibernate.
     *
     * @return la session de hibernate.
     */
    public Session getSession()
    {
        return this.session;
    }

    /**
     * Obtiene por id de la entidad utilizada.
     *
     * @param <T>
     *            la clase de la entidad a obtener.
     * @param entidad
     *            entidad que se encuentra cargando la informacion.
     * @param id
     *            El identificador ID a buscar.
     * @return entidad que cargara la informacion.
     */
    public <T> T obtenerPorId(final Class<T> entidad, final Serializable id)
    {
        T resultado = null;

        // get returns null when no row has that id.
        resultado = session.get(entidad, id);

        return resultado;
    }

    /**
     * Obtiene una lista de registros de la entidad utilizada.
     *
     * @param <T>
     *            la clase que va cargar la union de datos.
     * @param entidad
     *            entidad a la que va a representar.
     * @param filtros
     *            Lista de los filtros a utilizar.
     * @param fetchs
     *            Coleccion de joins a realizar en la BD.
     * @return Lista de elementos de la entidad que cargara.
     */
    public <T> List<T> obtenerElementos(final Class<T> entidad, final Collection<FilterInfo> filtros,
            final Collection<FetchInfo> fetchs)
    {
        List<T> resultados = null;

        final Criteria criteria = session.createCriteria(entidad);

        // A null or empty filter collection means no restriction, so every row of the entity is
        // returned.
        if (filtros != null && filtros.size() > 0)
        {
            filtros.forEach(f -> {
                // Each added expression is combined with the others using AND.
                criteria.add(f.getExpresion());
            });
        }

        if (fetchs != null && fetchs.size() > 0)
        {
            fetchs.forEach(f -> {
                // The fetch mode applies to the named association path of the entity.
                criteria.setFetchMode(f.getPropiedad(), f.getModo());
            });
        }

        resultados = criteria.list();

        return resultados;
    }

    /**
     * Obtiene una lista de registros de la entidad utilizada.
     *
     * @param <T>
     *            la clase que va cargar la union de datos.
     * @param entidad
     *            entidad a la que va a representar.
     * @param filtros
     *            Lista de los filtros a utilizar.
     * @param fetchs
     *            Coleccion de joins a realizar en la BD.
     * @param orderBy
     *            Nombre de la propiedad a la que se le ordenara.
     * @param order
     *            asc | desc
     * @return Lista de elementos de la entidad que cargara.
     */
    public <T> List<T> obtenerElementos(final Class<T> entidad, final Collection<FilterInfo> filtros,
            final Collection<FetchInfo> fetchs, final String orderBy, final String order)
    {
        List<T> resultados = null;

        // This is checked before any query is built. Matching is case-sensitive, so "ASC" is
        // rejected, and a null order throws NullPointerException.
        if (!(order.equals("asc") || order.equals("desc")))
        {
            throw new IllegalArgumentException("Ordenamiento inválido.");
        }

        final Criteria criteria = session.createCriteria(entidad);

        if (filtros != null && filtros.size() > 0)
        {
            filtros.forEach(f -> {
                criteria.add(f.getExpresion());
            });
        }

        if (fetchs != null && fetchs.size() > 0)
        {
            fetchs.forEach(f -> {
                criteria.setFetchMode(f.getPropiedad(), f.getModo());
            });
        }

        // orderBy is an entity property name, not a column name.
        resultados =  order.equals("asc") ? criteria.addOrder(Order.asc(orderBy)).list() :
                                            criteria.addOrder(Order.desc(orderBy)).list();

        return resultados;
    }

    /**
     * Obtiene la informacion paginada solicitando los registros necesarios, tambien regresa
     * un total de registros dentro de la entidad.
     *
     * @param <T>
     *            la clase que va cargar la union de datos.
     * @param paginador
     *            el paginador con la informacion necesaria.
     * @param entidad
     *            entidad a la que va a representar.
     * @param filtros
     *            Lista de los filtros a utilizar.
     * @param fetchs
     *            Coleccion de joins a realizar en la BD.
     * @return Lista de elementos de la entidad que cargara.
     */
    public <T> ResultadoInfo<T> obtenerElementosPaginados(final PaginadorInfo paginador, final Class<T> entidad,
            final Collection<FilterInfo> filtros, final Collection<FetchInfo> fetchs)
    {
        ResultadoInfo<T> resultado = null;

        final Criteria criteria = session.createCriteria(entidad);

        if (filtros != null && filtros.size() > 0)
        {
            filtros.forEach(f -> {
                criteria.add(f.getExpresion());
            });
        }

        if (fetchs != null && fetchs.size() > 0)
        {
            fetchs.forEach(f -> {
                criteria.setFetchMode(f.getPropiedad(), f.getModo());
            });
        }

        resultado = new ResultadoInfo<>();

        // El total se cuenta antes de aplicar la paginacion al criteria.
        final int totalRegistros = criteria.list().size();

        // Pages are 1-based. For example, pagina 3 with limite 20 gives firstResult 40 and returns
        // rows 41 to 60.
        resultado.setElementos(criteria.setFirstResult((paginador.getPagina() - 1) * paginador.getLimite())
                .setMaxResults(paginador.getLimite()).list());

        resultado.setTotalRegistros(totalRegistros);

        return resultado;
    }

    /**
     * Obtiene la informacion paginada solicitando los registros necesarios, tambien regresa
     * un total de registros dentro de la entidad.
     *
     * @param <T>
     *            la clase que va cargar la union de datos.
     * @param paginador
     *            el paginador con la informacion necesaria.
     * @param entidad
     *            entidad a la que va a representar.
     * @param filtros
     *            Lista de los filtros a utilizar.
     * @param fetchs
     *            Coleccion de joins a realizar en la BD.
     * @param orderBy
     *            Nombre de la propiedad a la que se le ordenara.
     * @param order
     *            asc | desc
     * @return Lista de elementos de la entidad que cargara.
     */
    public <T> ResultadoInfo<T> obtenerElementosPaginados(final PaginadorInfo paginador, final Class<T> entidad,
            final Collection<FilterInfo> filtros, final Collection<FetchInfo> fetchs,
            final String orderBy, final String order)
    {
        ResultadoInfo<T> resultado = null;

        if (!(order.equals("asc") || order.equals("desc")))
        {
            throw new IllegalArgumentException("Ordenamiento inválido.");
        }

        final Criteria criteria = session.createCriteria(entidad);

        if (filtros != null && filtros.size() > 0)
        {
            filtros.forEach(f -> {
                criteria.add(f.getExpresion());
            });
        }

        if (fetchs != null && fetchs.size() > 0)
        {
            fetchs.forEach(f -> {
                criteria.setFetchMode(f.getPropiedad(), f.getModo());
            });
        }

        resultado = new ResultadoInfo<>();

        // El total se cuenta antes de aplicar la paginacion al criteria.
        final int totalRegistros = criteria.list().size();

        criteria.addOrder(order.equals("asc") ? Order.asc(orderBy) : Order.desc(orderBy));

        resultado.setElementos(criteria.setFirstResult((paginador.getPagina() - 1) * paginador.getLimite())
                .setMaxResults(paginador.getLimite()).list());

        resultado.setTotalRegistros(totalRegistros);

        return resultado;
    }

    /**
     * Obtiene una coleccion de elementos ejecutando la consulta con los parametros pasados.
     *
     * @param t
     *            la clase base a transformar.
     * @param consulta
     *            la consulta a ejecutar con sus parametros.
     * @param parametros
     *            los parametros unicamente para consultas de HQL.
     * @return una Coleccion de elemtnos obtenida de la consulta.
     */
    public <T> Collection<T> obtenerElementos(final Class<T> t, final String consulta,
            final Map<String, Object> parametros)
    {
        Collection<T> resultado = null;
        // consulta is HQL typed to t. A null parametros map means nothing is bound.
        final TypedQuery<T> query = session.createQuery(consulta, t);

        if(parametros != null)
        {
            // Each key must match a named parameter (:key) in the query.
            parametros.forEach((k,v) -> query.setParameter(k, v));
        }

        resultado = query.getResultList();

        return resultado;
    }

    /**
     * Obtiene un elemento especificamente utilizando la consulta y los parametros.
     *
     * @param t
     *            la clase base a transformar.
     * @param consulta
     *            la consulta a ejecutar con sus parametros.
     * @param parametros
     *            los parametros unicamente para consultas de HQL.
     * @return el elemento obtenido.
     */
    public <T> T obtenerElemento(final Class<T> t, final String consulta,
            final Map<String, Object> parametros)
    {
        T resultado = null;
        final TypedQuery<T> query = session.createQuery(consulta, t);

        if(parametros != null)
        {
            parametros.forEach((k,v) -> query.setParameter(k, v));
        }

        // getSingleResult throws NoResultException when no row matches and
        // NonUniqueResultException when several do. It never returns null because a row is absent.
        resultado = query.getSingleResult();

        return resultado;
    }

    /**
     * Obtiene un elemento ejecutando la consulta pasada y transformandolo al tipo
     * sugerido de clase.
     *
     * @param t
     *            la clase base a transformar.
     * @param detachedCriteria
     *            el criteria preparado con las propiedades y la consulta.
     * @return un elemento transformado al objeto de clase.
     */
    public <T> T obtenerElemento(final Class<T> t, final DetachedCriteria detachedCriteria)
    {
        T resultado = null;

        // aliasToBean sets each projection alias onto the same-named property of t, so the
        // criteria needs aliased projections. uniqueResult gives null for no rows and throws for
        // more than one.
        resultado = (T) detachedCriteria.getExecutableCriteria(session)
                .setResultTransformer(Transformers.aliasToBean(t))
                .uniqueResult();

        return resultado;
    }

    /**
     * Obtiene una coleccion con elementos ejecutando la consulta pasada y
     * transformandolo al tipo sugerido de clase.
     *
     * @param t
     *            la clase base a transformar.
     * @param detachedCriteria
     *            el criteria preparado con las propiedades y la consulta.
     * @return una coleccion de elementos transformado al objeto de clase.
     */
    public <T> Collection<T> obtenerElementos(final Class<T> t, final DetachedCriteria detachedCriteria)
    {
        Collection<T> resultado = null;

        resultado = detachedCriteria.getExecutableCriteria(session)
                .setResultTransformer(Transformers.aliasToBean(t))
                .list();

        return resultado;
    }

    /**
     * Obtiene un listado de elementos del tipo pasado.
     *
     * @param r
     *            la clase a convertir.
     * @param t
     *            la clase base a transformarme.
     * @param projectionInfo
     *            la informacion para obtener el projection.
     * @param transformar
     *            transforma al tipo indicado.
     * @param <R> Tipo de clase que se retornara.
     * @param <T> Tipo de clase sobre la cual se obtendran los datos.
     * @return el listado de elementos convertidos con la proyeccion.
     */
    public <R, T> Collection<R> obtenerPorProjection(final Class<R> r, final Class<T> t,
            final ProjectionInfo projectionInfo, final boolean transformar)
    {
        Collection<R> resultados = null;

        final Criteria criteria = obtenerProjection(t, projectionInfo);

        if(transformar)
        {
            resultados = criteria.setResultTransformer(Transformers.aliasToBean(r)).list();
        }
        else
        {
            // Without the transformer, raw projection values are returned and cast unchecked to R.
            // With several projections these are Object[] rows.
            resultados = criteria.list();
        }

        return resultados;
    }

    /**
     * Obtiene el criteria para los elementos.
     *
     * @param t
     *            la clase base de transformacion.
     * @param projectionInfo
     *            la informacion para obtener el projection.
     * @param <T>
     *            la clase del tipo de transformacion.
     * @return El objeto del criteria.
     */
    private <T> Criteria obtenerProjection(final Class<T> t, final ProjectionInfo projectionInfo)
    {
        final Criteria criteria = session.createCriteria(t);

        // Todas las proyecciones van en una sola lista, asi cada una aporta su valor a la fila.
        final ProjectionList proyecciones = Projections.projectionList();

        projectionInfo.getProyecciones().forEach(p -> {
            proyecciones.add(p);
        });

        criteria.setProjection(proyecciones);

        if (projectionInfo.getExpresiones() != null && projectionInfo.getExpresiones().size() > 0)
        {
            projectionInfo.getExpresiones().forEach(e -> {
                criteria.add(e);
            });
        }

        return criteria;
    }

    /**
     * Guarda la entidad. Este metodo debe ser utilizado conjuntamente con el
     * commit y rollback.
     *
     * @param <T>
     *            la clase del tipo de entidad. -- T.
     * @param entidad
     *            entidad a guardar.
     * @return el identificador serializado de la entidad guardado.
     */
    public <T> Object guardar(final T entidad)
    {
        // No flush or commit happens here, so the insert becomes permanent only when the caller
        // commits. The returned value is the generated identifier.
        final Object resultado = session.save(entidad);

        return resultado;
    }

    /**
     * Actualiza la entidad dentro de su propia transaccion, realizando
     * commit o rollback segun el resultado.
     *
     * @param <T>
     *            la clase del tipo de entidad. -- T.
     * @param entidad
     *            entidad a actualizar.
     */
    public <T> void actualizar(final T entidad)
    {
        Transaction tx = null;

        try
        {
            tx = session.beginTransaction();

            session.update(entidad);
            // The flush runs the SQL inside the try, so a database error reaches the catch and
            // triggers a rollback.
            session.flush();

            tx.commit();
        }
        catch (final HibernateException ex)
        {
            // Only HibernateException triggers a rollback. isActive avoids rolling back a
            // transaction that never started or already ended. The exception is rethrown
            // unchanged.
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }

            throw ex;
        }
    }

    /**
     * Elimina la entidad dentro de su propia transaccion, realizando
     * commit o rollback segun el resultado.
     *
     * @param <T>
     *            la clase del tipo de entidad. -- T.
     * @param entidad
     *            entidad a eliminar.
     */
    public <T> void eliminar(final T entidad)
    {
        Transaction tx = null;

        try
        {
            tx = session.beginTransaction();

            session.delete(entidad);
            session.flush();

            tx.commit();
        }
        catch (final HibernateException ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }

            throw ex;
        }
    }
}
