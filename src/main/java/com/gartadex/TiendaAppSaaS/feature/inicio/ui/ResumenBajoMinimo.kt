/*
 * Holds a single product count as a Long.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

data class ResumenBajoMinimo(val productos: Long)
