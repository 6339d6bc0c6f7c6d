/*
 * Groups a URL with optional customer, document and company details; only telefonoEmpresa may be
 * omitted.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class CompartirSeguimientoParams(
    val url: String,
    val clienteNombre: String?,
    val clienteTelefono: String?,
    val numeroDocumento: String?,
    val nombreEmpresa: String?,
    val telefonoEmpresa: String? = null
)
