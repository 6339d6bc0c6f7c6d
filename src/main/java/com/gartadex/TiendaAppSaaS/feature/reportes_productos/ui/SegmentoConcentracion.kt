package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.ui.graphics.Color

/** Segmento de concentración con su etiqueta, fracción y color. */
internal class SegmentoConcentracion(val etiqueta: String, val fraccion: Float, val color: Color)
