/*
 * Pairs the MiFactura items returned by listarFacturas for one page with the boolean ultima flag.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

data class PaginaFacturas(val items: List<MiFactura>, val ultima: Boolean)
