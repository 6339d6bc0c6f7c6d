package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta

/**
 * Agrupa los callbacks de la pantalla de confirmación del borrador (evita pasarlos
 * como parámetros sueltos).
 */
class ConfirmarBorradorAcciones(
    val onVolver: () -> Unit = {},
    val onTipoPago: (TipoPagoVenta) -> Unit = {},
    val onMontoCobrar: (Long?) -> Unit = {},
    val onMontoRecibido: (Long?) -> Unit = {},
    val onReferencia: (String) -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onListo: () -> Unit = {},
    val onImprimir: (() -> Unit)? = null,
    val onCerrarImpresion: () -> Unit = {},
    val onCompartir: (() -> Unit)? = null,
    val onCerrarErrorCompartir: () -> Unit = {},
    val onCerrarAvisoEnviado: () -> Unit = {},
)
