package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal

/** Estado del formulario para registrar un abono a un préstamo. */
data class AbonoFormState(
    val montoCents: Long = 0L,
    val fechaAbono: String = "",
    val afectaCaja: Boolean = true,
    val fuenteDineroId: Long? = null,
    val fuenteDineroNombre: String = "",
    val nota: String = "",
    val montoError: String? = null,
    val fuenteError: String? = null
) {
    /** Monto en decimal a partir de los centavos. */
    val monto: Decimal get() = centavosADecimal(montoCents)

    /** No se permite abonar más que el saldo pendiente. */
    fun validar(saldoPendiente: Decimal): AbonoFormState = copy(
        montoError = when {
            // Zero or negative amounts fail; checks compare whole cents, not decimals.
            montoCents <= 0L -> "El monto debe ser mayor a cero"
            // An amount equal to the balance passes: saldo 150.50 is 15050 cents, so 15051 fails.
            montoCents > saldoPendiente.aCentavos() -> "No puede superar el saldo pendiente"
            else -> null
        },
        fuenteError = if (afectaCaja && fuenteDineroId == null)
            "Selecciona una fuente de dinero" else null
    )

    /**
     * Mirrors validar's rules without setting messages; change both together.
     */
    fun esValido(saldoPendiente: Decimal): Boolean =
        montoCents > 0L &&
                montoCents <= saldoPendiente.aCentavos() &&
                (!afectaCaja || fuenteDineroId != null)
}
