package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/**
 * Agrupa los callbacks de la pantalla de detalle del conteo en un solo objeto para poder
 * pasarlo como un parámetro único. Por defecto cada callback no hace nada.
 */
data class ConteoDetalleCallbacks(
    // Cierre y recarga
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    /** Vuelve al panel anterior de la pila. */
    val onVolver: () -> Unit = {},

    // Anulación
    val onAnular: () -> Unit = {},
    val onMotivoAnulacion: (String) -> Unit = {},
    val onConfirmarAnulacion: () -> Unit = {},
    val onCerrarAnular: () -> Unit = {},

    // Confirmación
    val onConfirmar: () -> Unit = {},
    val onCerrarConfirmar: () -> Unit = {},

    // Confirmación del conteo
    val onConfirmarConteo: () -> Unit = {},

    // Siembra / continuar
    val onSembrar: () -> Unit = {},
    val onCerrarSembrar: () -> Unit = {},
    val onConfirmarSiembra: () -> Unit = {},
    val onQuitarRechazado: (Long) -> Unit = {},
    val onContinuarCaptura: () -> Unit = {},

    // Navegación a Productos
    val onVerProductos: () -> Unit = {},

    // Captura de registros
    val onRegistro: (ConteoItemResponse) -> Unit = {},
    val onCantidadRegistro: (String) -> Unit = {},
    val onPresentacionRegistro: (Long?) -> Unit = {},
    val onReintentarPresentaciones: () -> Unit = {},
    val onConfirmarRegistro: () -> Unit = {},
    val onCerrarRegistro: () -> Unit = {},

    // Acciones sobre ítems
    val onTerminar: (Long) -> Unit = {},
    val onRecontar: (ConteoItemResponse) -> Unit = {},
    val onQuitarItem: (ConteoItemResponse) -> Unit = {},
    val onEliminarRegistro: (ConteoItemResponse, ConteoRegistroResponse) -> Unit = { _, _ -> },

    // Confirmar o cerrar la acción pendiente sobre un ítem
    val onConfirmarAccionItem: () -> Unit = {},
    val onCerrarAccionItem: () -> Unit = {},
)
