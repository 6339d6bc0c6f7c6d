package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

private fun campoPorcentajeOnChange(onChange: (String) -> Unit, t: String) {
    // Acepta hasta un decimal ("5", "5.5"), con punto o coma decimal, y como máximo 5 caracteres.
    val limpio = t.replace(',', '.')
    val partes = limpio.split('.')
    // Empty text passes, so clearing works; rejected input is dropped without calling onChange.
    if (limpio.all { it.isDigit() || it == '.' } && partes.size <= 2 &&
        (partes.getOrNull(1)?.length ?: 0) <= 1 &&
        limpio.length <= 5) {
        // Passes the normalized text, so "5,5" arrives as "5.5".
        onChange(limpio)
    }
}
