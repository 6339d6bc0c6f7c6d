/*
 * Holds four required permission flags; none has a default, so each must be given.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class PermisosClientes(
    val crear: Boolean,
    val editar: Boolean,
    val verCredito: Boolean,
    val exportar: Boolean
)
