/*
 * Holds the editable inventory settings, keeping the expiry-alert days both as the text typed and
 * as a number. validar checks that text, and esValido only reflects the result of the most recent
 * validar call.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui

import kotlin.text.toIntOrNull

data class ConfiguracionInventarioFormState(
    val generarStockEnCompra: Boolean = false,
    val metodoCosteo: MetodoCosteoUi = MetodoCosteoUi.PROMEDIO_PONDERADO,
    val permitirStockNegativo: Boolean = false,
    val alertarStockMinimo: Boolean = true,
    val controlaLotes: Boolean = false,
    val diasAlertaVencimiento: Int = 30,
    val diasAlertaVencimientoText: String = "30",
    val diasAlertaVencimientoError: String? = null,
    val permiteRecepcionParcial: Boolean = false,
    val bloquearVentaSinStock: Boolean = false,
    val kardexRegistraDevoluciones: Boolean = false
) {
    /**
     * Parses the text, not diasAlertaVencimiento: "0" gives the minimum message, "400" the maximum
     * one, "abc" the invalid-number one, and "30" clears the error.
     */
    fun validar(): ConfiguracionInventarioFormState {
        val dias = diasAlertaVencimientoText.toIntOrNull()
        val error = when {
            dias == null -> "Ingresa un número válido"
            dias < 1 -> "Mínimo 1 día"
            dias > 365 -> "Máximo 365 días"
            else -> null
        }
        return copy(diasAlertaVencimientoError = error)
    }

    fun esValido(): Boolean {
        return diasAlertaVencimientoError == null
    }
}
