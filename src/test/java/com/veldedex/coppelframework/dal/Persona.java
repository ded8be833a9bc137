package com.veldedex.coppelframework.dal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Entidad de prueba.
 */
@Entity
public class Persona
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String nombre;
    private Integer edad;

    public Persona()
    {
    }

    public Persona(final String nombre, final Integer edad)
    {
        this.nombre = nombre;
        this.edad = edad;
    }

    public Integer getId()
    {
        return id;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(final String nombre)
    {
        this.nombre = nombre;
    }

    public Integer getEdad()
    {
        return edad;
    }

    public void setEdad(final Integer edad)
    {
        this.edad = edad;
    }
}
