package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Etiquetadora registrada: impresora + sus dimensiones físicas. */
data class EtiquetadoraUi(
    val nombre: String,
    val cola: String,
    val anchoMm: Double,
    val altoMm: Double,
    val orientacion: OrientacionEtiqueta,
    val desfaseXmm: Double,
    val desfaseYmm: Double,
)
