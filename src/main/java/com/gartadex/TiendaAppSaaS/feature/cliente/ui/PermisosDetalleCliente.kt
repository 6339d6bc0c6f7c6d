/*
 * Holds five required permission flags with no defaults, so callers must set each one explicitly.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class PermisosDetalleCliente(
    val editar: Boolean,
    val desactivar: Boolean,
    val eliminar: Boolean,
    val verCredito: Boolean,
    val editarCredito: Boolean
)
