package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente

const val MAX_CODIGO = 30
const val MAX_NOMBRE = 100
const val MAX_DESCRIPCION = 500

// Up to three integer digits, optionally followed by up to two decimals.
val COMISION_REGEX = Regex("^\\d{0,3}(\\.\\d{0,2})?$")

internal fun validarComision(v: String): String? {
    val s = v.trim()
    // An empty field is not an error.
    if (s.isBlank()) return null
    // The pattern also matches a lone ".", which has no digits, so it is rejected separately.
    if (!COMISION_REGEX.matches(s) || s == ".") return "Valor no válido."
    val n = s.toDoubleOrNull() ?: return "Valor no válido."
    // The pattern admits values up to 999.99, so the 0–100 range is checked numerically.
    return if (n < 0 || n > 100) "Debe estar entre 0 y 100." else null
}

fun FuenteDineroResponse.toFormState(): FuenteFormState {
    val comision: Decimal? = porcentajeComision
    return FuenteFormState(
        codigo,
        nombre,
        TipoFuente.from(tipoFuente),
        descripcion ?: "",
        permiteIngresos ?: true,
        permiteEgresos ?: true,
        comision?.toString() ?: "0"
    )
}
