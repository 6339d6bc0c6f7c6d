/*
 * Holds the loan form's inputs as an immutable value, keeping the amount in cents and exposing it
 * as a Decimal through monto. validar returns a copy with one message per failing rule and null
 * for each passing one; esValido checks the same three rules without touching the messages. A
 * money source is required only when afectaCaja is true.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo

data class PrestamoFormState(
    val tipo: TipoPrestamo = TipoPrestamo.COBRAR,
    val contraparteTipo: ContraparteTipo = ContraparteTipo.PERSONA,
    val contraparteId: Long? = null,
    val contraparteNombre: String = "",
    val contraparteSubtitulo: String = "",
    val montoCents: Long = 0L,
    val fechaPrestamo: String = "",
    val fechaLimite: String? = null,
    val afectaCaja: Boolean = true,
    val fuenteDineroId: Long? = null,
    val fuenteDineroNombre: String = "",
    val nota: String = "",
    val contraparteError: String? = null,
    val montoError: String? = null,
    val fuenteError: String? = null
) {
    val monto: Decimal
        get() = centavosADecimal(montoCents)

    fun validar(): PrestamoFormState {
        return copy(
            contraparteError = if (contraparteId == null) "Selecciona una contraparte" else null,
            montoError = if (montoCents <= 0L) "El monto debe ser mayor a cero" else null,
            fuenteError = if (afectaCaja && fuenteDineroId == null) "Selecciona una fuente de dinero" else null
        )
    }

    /**
     * Can be true while error messages from an earlier validar call are still set.
     */
    fun esValido(): Boolean =
        contraparteId != null &&
            montoCents > 0L &&
            (!afectaCaja || fuenteDineroId != null)
}
