/*
 * Holds the text, selections, payment items and per-field error messages of an expense form. The
 * validation methods never change the receiver: each returns a copy with error strings set or
 * cleared. The esValido checks then read those errors together with the raw fields, so a form is
 * judged after validar or validarEdicion has produced the copy. An extension builds an edit-mode
 * state from an expense detail response.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse

data class GastoFormState(
    val descripcion: String = "",
    val observacion: String = "",
    val proveedorDescripcion: String = "",
    val referenciaExterna: String = "",
    val fechaGasto: String = "",
    val clasificacionId: Short? = null,
    val clasificacionNombre: String = "",
    val cuentaContableId: Int? = null,
    val cuentaContableNombre: String = "",
    val pagos: List<PagoFormItem> = listOf(PagoFormItem()),

    // Errores por campo
    val descripcionError: String? = null,
    val fechaGastoError: String? = null,
    val cuentaContableError: String? = null,
    val pagosError: String? = null
) {
    /**
     * Sums the cents of every payment item, so items of 1500 and 2500 give 4000, and an empty list
     * gives 0.
     */
    val totalCents: Long get() = pagos.sumOf { it.montoCents }

    /** Valida todos los campos. Retorna nueva instancia con errores llenados. */
    fun validar(): GastoFormState {
        // Recomputes both errors for every item, so an item corrected since the last call has its
        // old message cleared.
        val pagosValidados = pagos.map { p ->
            p.copy(
                fuenteError = if (p.fuenteDineroId == null) "Selecciona una fuente de dinero" else null,
                montoError  = if (p.montoCents <= 0) "El monto debe ser mayor a cero" else null
            )
        }
        // Null ids are skipped, so two items with no source chosen are not flagged as duplicates;
        // two items with source 3 are.
        val fuentesDuplicadas = pagos
            .groupBy { it.fuenteDineroId }
            .any { (id, items) -> id != null && items.size > 1 }

        return copy(
            pagos = pagosValidados,
            descripcionError    = if (descripcion.isBlank())   "La descripción es obligatoria" else null,
            fechaGastoError     = if (fechaGasto.isBlank())    "La fecha es obligatoria"         else null,
            cuentaContableError = if (cuentaContableId == null) "Selecciona una cuenta contable" else null,
            pagosError          = if (pagos.isEmpty())         "Agrega al menos un pago"
            else when {
                // An empty payment list reports its own message first, so the duplicate message
                // shows only when payments exist.
                fuentesDuplicadas -> "Cada pago debe usar una fuente de dinero diferente"
                else -> null
            }
        )
    }

    /** Versión de validación para edición — solo valida descripción y cuenta contable. */
    fun validarEdicion(): GastoFormState = copy(
        descripcionError    = if (descripcion.isBlank()) "La descripción es obligatoria" else null,
        cuentaContableError = if (cuentaContableId == null) "Selecciona una cuenta contable" else null
    )

    /**
     * Also checks the raw fields, so a state that was never validated still fails while the
     * description is blank or no account is chosen.
     */
    fun esValidoEdicion(): Boolean =
        descripcionError == null
                && cuentaContableError == null
                && descripcion.isNotBlank()
                && cuentaContableId != null

    /**
     * Item errors come from validar, so this check depends on a validated copy for the per-payment
     * part.
     */
    fun esValido(): Boolean =
        descripcionError == null
                && fechaGastoError == null
                && cuentaContableError == null
                && pagosError == null
                && descripcion.isNotBlank()
                && fechaGasto.isNotBlank()
                && cuentaContableId != null
                && pagos.isNotEmpty()
                && pagos.all { it.fuenteError == null && it.montoError == null }
}

/**
 * The date and payments are not mapped and keep their defaults, matching validarEdicion, which
 * ignores them.
 */
fun GastoDetalleResponse.toEditFormState(): GastoFormState = GastoFormState(
    descripcion          = descripcion,
    observacion          = observacion ?: "",
    proveedorDescripcion = proveedorDescripcion ?: "",
    referenciaExterna    = referenciaExterna ?: "",
    clasificacionId      = clasificacionContableId.toShort(),
    clasificacionNombre  = categoriaNombre,
    cuentaContableId     = cuentaContableId,
    cuentaContableNombre = cuentaContableNombre
)
