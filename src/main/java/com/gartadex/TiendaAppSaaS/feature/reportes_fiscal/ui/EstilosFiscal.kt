package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.ui.text.TextStyle

/** Cifras tabulares (dígitos del mismo ancho) para los montos del reporte fiscal. */
internal val TNUM_FISCAL = TextStyle(fontFeatureSettings = "tnum")
