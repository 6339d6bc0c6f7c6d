/*
 * Holds the input, error messages and derived values of a form for a physical cash register.
 * Callers run validar with flags saying whether cash and bank sources exist, and get back a copy
 * with every error field set or cleared. esValido only reads those stored errors, so it means
 * something only after validar. hayCambios compares trimmed, blank-as-null values with a
 * CajaFisicaResponse. Null flags in that response fall back to the same defaults the form starts
 * with.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse

/**
 * Error fields stay null until validar fills them.
 */
data class CajaFisicaFormState(
    val codigo: String = "",
    val nombre: String = "",
    val ubicacionDescriptiva: String = "",
    val modoDispositivo: String = "FLEXIBLE",       // FLEXIBLE | FIJO
    val modoDispositivoOriginal: String = "FLEXIBLE",
    val dispositivoUuid: String = "",
    val nombreDispositivo: String = "",
    val dispositivoUuidOriginal: String? = null,
    // Flags de modalidades y sus fuentes
    val permiteEfectivo: Boolean = true,
    val fuenteEfectivoId: Long? = null,
    val permiteTarjeta: Boolean = false,
    val fuenteTarjetaId: Long? = null,
    val permiteTransferencia: Boolean = false,
    val fuenteTransferenciaId: Long? = null,
    // Errores de validación del formulario
    val codigoError: String? = null,
    val nombreError: String? = null,
    val dispositivoUuidError: String? = null,
    val nombreDispositivoError: String? = null,
    val fuenteEfectivoError: String? = null,
    val fuenteTarjetaError: String? = null,
    val fuenteTransferenciaError: String? = null
) {
    /**
     * Only the exact, case-sensitive string "FIJO" counts as fixed; any other value behaves like
     * FLEXIBLE.
     */
    val esFijo: Boolean get() = modoDispositivo == "FIJO"

    /**
     * All seven errors are recomputed on each call, so a fixed field loses its old message.
     * Whitespace-only text counts as blank. Card and transfer sources are required only when that
     * method is allowed and bank sources exist; with no bank sources, a null id passes.
     */
    fun validar(hayFuentesEfectivo: Boolean, hayFuentesBanco: Boolean): CajaFisicaFormState = copy(
        codigoError = if (codigo.isBlank()) "El código es obligatorio." else null,
        nombreError = if (nombre.isBlank()) "El nombre de la caja es obligatorio." else null,
        dispositivoUuidError = if (esFijo && dispositivoUuid.isBlank())
            "Debe asociar un dispositivo cuando el modo es FIJO." else null,
        nombreDispositivoError = if (esFijo && nombreDispositivo.isBlank())
            "El nombre del dispositivo es obligatorio en modo FIJO." else null,
        fuenteEfectivoError = if (hayFuentesEfectivo && fuenteEfectivoId == null)
            "Selecciona la fuente de efectivo." else null,
        fuenteTarjetaError = if (permiteTarjeta && hayFuentesBanco && fuenteTarjetaId == null)
            "Selecciona la fuente bancaria para tarjeta." else null,
        fuenteTransferenciaError = if (permiteTransferencia && hayFuentesBanco && fuenteTransferenciaId == null)
            "Selecciona la fuente bancaria para transferencia." else null
    )

    /**
     * A fresh state that was never validated reports true even with an empty codigo.
     */
    val esValido: Boolean get() = codigoError == null && nombreError == null &&
            dispositivoUuidError == null && nombreDispositivoError == null &&
            fuenteEfectivoError == null && fuenteTarjetaError == null && fuenteTransferenciaError == null

    /**
     * UUID del dispositivo sin espacios en modo FIJO; null en modo FLEXIBLE o si está en blanco.
     */
    val uuidEfectivo: String?
        get() = if (!esFijo) null else dispositivoUuid.trim().ifBlank { null }

    /**
     * In FIJO mode, " Caja 1 " gives "Caja 1" and "   " gives null; FLEXIBLE always gives null.
     */
    val nombreDispositivoEfectivo: String?
        get() = if (!esFijo) null else nombreDispositivo.trim().ifBlank { null }

    /** True si el formulario tiene cambios respecto a un estado original. */
    fun hayCambios(original: CajaFisicaResponse): Boolean =
        nombre != original.nombre ||
        ubicacionDescriptiva.takeIf { it.isNotBlank() } != original.ubicacionDescriptiva ||
        modoDispositivo != (original.modoDispositivo ?: "FLEXIBLE") ||
        uuidEfectivo != original.dispositivoUuid.takeIf { !it.isNullOrBlank() } ||
        nombreDispositivoEfectivo != original.dispositivoNombre.takeIf { !it.isNullOrBlank() } ||
        permiteEfectivo != (original.permiteEfectivo ?: true) ||
        fuenteEfectivoId != original.fuenteEfectivoId ||
        permiteTarjeta != (original.permiteTarjeta ?: false) ||
        fuenteTarjetaId != original.fuenteTarjetaId ||
        permiteTransferencia != (original.permiteTransferencia ?: false) ||
        fuenteTransferenciaId != original.fuenteTransferenciaId
}
