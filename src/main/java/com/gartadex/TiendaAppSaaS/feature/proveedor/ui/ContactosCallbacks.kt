package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse

/**
 * Agrupa los callbacks de la pantalla de contactos del proveedor en un solo objeto.
 */
data class ContactosCallbacks(
    val onVolver:   () -> Unit                      = {},
    val onNuevo:    () -> Unit                      = {},
    val onEditar:   (ContactoProveedorResponse) -> Unit = {},
    val onEliminar: (idContacto: Long) -> Unit      = {},
    val onRecargar: () -> Unit                      = {}
)
