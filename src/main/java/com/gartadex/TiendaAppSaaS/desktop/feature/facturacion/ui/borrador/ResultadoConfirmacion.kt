package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Immutable
import java.math.BigDecimal

/**
 * Datos del ticket generado al confirmar un borrador.
 */
@Immutable
data class ResultadoConfirmacion(
    val numeroVenta: String,
    val clienteNombre: String,
    val metodo: String,
    val total: BigDecimal,
    val recibido: BigDecimal?,
    val cambio: BigDecimal?,
)
