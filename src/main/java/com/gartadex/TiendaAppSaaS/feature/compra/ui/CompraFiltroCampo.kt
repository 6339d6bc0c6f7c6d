/*
 * Names the three fields by which the purchase list can be filtered.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

enum class CompraFiltroCampo { FECHA, PROVEEDOR, BUSQUEDA }
