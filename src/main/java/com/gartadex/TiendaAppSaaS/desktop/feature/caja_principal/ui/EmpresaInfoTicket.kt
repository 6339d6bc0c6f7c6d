/*
 * Company details for a ticket: only nombre is non-null, and the rest may be null.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Immutable

@Immutable
data class EmpresaInfoTicket(
    val nombre: String,
    val nit: String?,
    val direccion: String?,
    val telefono: String?
)
