/*
 * Test entity stored by the data-access tests, with an IDENTITY id and package-visible fields the
 * tests read directly.
 */
package com.veldedex.coppelframework.dal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Entidad de prueba; Hibernate lee los campos directamente.
 */
@Entity
public class Persona
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Integer id;
    String nombre;
    Integer edad;

    /**
     * Hibernate needs the no-argument constructor to build instances when it reads rows.
     */
    public Persona()
    {
    }

    public Persona(final String nombre, final Integer edad)
    {
        this.nombre = nombre;
        this.edad = edad;
    }
}
