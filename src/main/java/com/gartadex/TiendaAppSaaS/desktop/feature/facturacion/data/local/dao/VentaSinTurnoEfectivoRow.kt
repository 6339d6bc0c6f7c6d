/*
 * Holds one five-column result row; only the client name may be null.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

data class VentaSinTurnoEfectivoRow(
    val idLocal      : Long,
    val fechaCreacion: Long,
    val clienteNombre: String?,
    val usuarioEmpresaId: Long,
    val efectivo     : Long,
)
