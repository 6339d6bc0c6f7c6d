package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion

/**
 * Callbacks de las acciones del bloque de devolución. Por defecto no hacen nada.
 */
data class DevolucionCallbacks(
    val onMotivo: (MotivoDevolucion) -> Unit = {},
    val onNota: (String) -> Unit = {},
    val onCantidad: (productoVarianteId: Long, cantidad: Decimal) -> Unit = { _, _ -> },
    val onReingresa: (productoVarianteId: Long, reingresa: Boolean) -> Unit = { _, _ -> },
    val onMotivoConsumo: (productoVarianteId: Long, motivo: MotivoConsumoLote) -> Unit = { _, _ -> },
    val onSeleccionarFuente: (documentoOriginalId: Long?) -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onVolver: () -> Unit = {},
)
