package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Un segmento (etiqueta + monto + color) de la tira del resumen de métodos de pago. */
internal data class SegmentoMetodo(val etiqueta: String, val monto: Decimal, val color: Color)
