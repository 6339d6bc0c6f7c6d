/*
 * Client filter values; each defaults to null except ascendente, which defaults to true.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class ClienteFiltroDraft(
    val soloActivos: Boolean? = null,
    val permiteCredito: Boolean? = null,
    val soloConDeuda: Boolean? = null,
    val segmentoUbicacionId: Long? = null,
    val orden: ClienteOrden? = null,
    val ascendente: Boolean = true
)
