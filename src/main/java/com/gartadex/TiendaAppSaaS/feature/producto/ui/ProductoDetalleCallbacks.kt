package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Callbacks de la pantalla de detalle de producto agrupados por dominio.
 * Presentaciones y fotos van en sus propios grupos ([PresentacionesCallbacks],
 * [FotosCallbacks]); todos los handlers tienen un valor por defecto que no hace nada.
 */
data class ProductoDetalleCallbacks(
    // ── Navegación ──
    val onVolver: () -> Unit = {},
    val migaVolver: String = "Productos",
    val onRecargar: () -> Unit = {},

    // ── Presentaciones ──
    val presentaciones: PresentacionesCallbacks = PresentacionesCallbacks(),

    // ── Diálogos de producto ──
    val onAbrirDialogo: (DialogoProducto) -> Unit = {},
    val onCerrarDialogo: () -> Unit = {},
    val onGuardarNota: (String) -> Unit = {},
    val onConfirmarBloqueo: (String) -> Unit = {},
    val onGuardarCosto: (String) -> Unit = {},
    val onEliminar: (Boolean) -> Unit = {},
    val onConfirmarAccionPresentacion: () -> Unit = {},

    // ── Fotos ──
    val fotos: FotosCallbacks = FotosCallbacks(),

    // ── Edición directa en la tarjeta ──
    val onEditarProducto: () -> Unit = {},
    val onGuardarExistencia: (String, String, String) -> Unit = { _, _, _ -> },
    val onCerrarAviso: () -> Unit = {}
)
