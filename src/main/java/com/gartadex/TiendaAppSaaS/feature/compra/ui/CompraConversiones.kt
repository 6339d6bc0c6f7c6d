package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.core.util.aCentavos as decimalACentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal as centavosDecimal

// Formas de función de los parseos de CompraLineaForm.kt y de CentavosKt, como las llaman los
// estados del formulario.

internal fun numeroOrNull(texto: String): Double? = texto.numeroOrNull()

internal fun decimalOrNull(texto: String): Decimal? = texto.decimalOrNull()

internal fun aCentavos(valor: Decimal): Long = valor.decimalACentavos()

internal fun Long.centavosADecimal(): Decimal = centavosDecimal(this)

internal fun formParaAjuste(compra: CompraDetalleResponse): CompraFormState = compra.formParaAjuste()
