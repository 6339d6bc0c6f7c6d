package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/**
 * Permisos individuales para las acciones de la pantalla de detalle del proveedor.
 * "Eliminar físicamente" tiene su propio flag ([eliminarFisico]), aparte del
 * eliminar ordinario.
 */
data class PermisosDetalleProveedor(
    val editar:          Boolean,
    val eliminar:        Boolean,
    val eliminarFisico:  Boolean,
    val usaFel:          Boolean
)
