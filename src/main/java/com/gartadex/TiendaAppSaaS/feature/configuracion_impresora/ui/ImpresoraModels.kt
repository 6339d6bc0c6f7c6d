package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Milímetros sin decimales si son enteros; si no, con un decimal truncado ("4.75" -> "4.7"). */
fun formatoMm(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString()
else ((v * 10).toLong() / 10.0).toString() // 1 decimal, truncado

/**
 * Dimensions pass through formatoMm, so 50.0 becomes the editable text "50" and 4.75 becomes
 * "4.7".
 */
fun EtiquetadoraUi.toDraft() = EtiquetaDraft(
    anchoMm = formatoMm(anchoMm),
    altoMm = formatoMm(altoMm),
    orientacion = orientacion,
    desfaseXmm = desfaseXmm,
    desfaseYmm = desfaseYmm,
)
