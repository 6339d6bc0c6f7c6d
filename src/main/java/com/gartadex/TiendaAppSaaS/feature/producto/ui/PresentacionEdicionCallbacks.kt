package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Callbacks de una tarjeta de presentación.
 * [onCambio] transforma la presentación (inmutable) en el editor padre. [unidades] agrupa los
 * callbacks de las unidades de medida.
 */
data class PresentacionEdicionCallbacks(
    val onCambio: ((PresentacionForm.() -> PresentacionForm) -> Unit) = {},
    val onGenerarCodigo: () -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onAgregarCodigo: () -> Unit = {},
    val onEliminarCodigo: (Long) -> Unit = {},
    val onEliminarTodosCodigos: () -> Unit = {},
    val onAbrirGestor: () -> Unit = {},
    val onConfigGestor: (GestorPrecioConfig) -> Unit = {},
    val onUsarPrecio: (Long) -> Unit = {},
    val unidades: UnidadMedidaCallbacks = UnidadMedidaCallbacks(),
)
