package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem

data class CerrarCajaFormState(
    val montoCierreCents: Long? = null,
    val detalleEfectivoCierre: List<DetalleEfectivoItem>? = null,
    val observacionesCierre: String = "",
    // Dinero que queda en la caja; `detalleEfectivoDejado` es su desglose.
    val montoDejadoCents: Long? = null,
    val detalleEfectivoDejado: List<DetalleEfectivoItem>? = null,
    val traslados: List<TrasladoCierreFormItem> = emptyList(),
    // Obligatorio solo cuando un administrador cierra el turno de otro usuario.
    val motivoAdmin: String = "",
    val montoError: String? = null,
    val observacionesError: String? = null,
    val motivoError: String? = null,
) {
    /** Verdadero cuando el conteo contable no coincide contra el saldo esperado por el sistema. */
    fun hayDescuadre(saldoEsperadoCents: Long?): Boolean =
        montoCierreCents?.let { saldoEsperadoCents != null && it != saldoEsperadoCents } ?: false

    /** Indica si se requiere justificación porque el conteo contable no coincide exactamente. */
    fun faltaExplicacion(saldoEsperadoCents: Long?): Boolean =
        hayDescuadre(saldoEsperadoCents) && observacionesCierre.isBlank()

    fun validar(saldoEsperadoCents: Long?, esAdmin: Boolean): CerrarCajaFormState = copy(
        montoError = when {
            // El administrador no requiere contar el efectivo por denominación
            detalleEfectivoCierre == null && !esAdmin -> "Debes contar el efectivo por denominación"
            // An administrator may skip the denomination breakdown but must still give a total. A
            // non-admin with neither sees only the counting message.
            montoCierreCents == null         -> "El conteo no tiene monto"
            // Zero is accepted.
            montoCierreCents < 0L            -> "El monto no puede ser negativo"
            else                             -> null
        },
        observacionesError = if (faltaExplicacion(saldoEsperadoCents)) {
            "El conteo no cuadra con el sistema. Explica a qué se debe antes de cerrar."
        } else {
            // A null count or null expected balance is never a mismatch.
            null
        },
        motivoError = if (esAdmin && motivoAdmin.isBlank()) {
            "Indica por qué cierras el turno de otro usuario"
        } else {
            null
        },
    )

    /**
     * Repeats the amount checks instead of relying on montoError alone, because montoError starts
     * as null, so a state never passed through validar would otherwise count as valid. Transfers
     * are checked only here.
     */
    fun esValido(esAdmin: Boolean): Boolean =
        (detalleEfectivoCierre != null || esAdmin) &&
                montoCierreCents != null &&
                montoCierreCents >= 0L &&
                montoError == null && observacionesError == null &&
                motivoError == null && traslados.all { it.esValido }
}
