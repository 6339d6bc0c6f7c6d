package com.gartadex.TiendaAppSaaS.ui.common.components.overlay

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Paleta + icono por tipo de aviso.
internal data class EstiloOverlay(val fondo: Color, val acento: Color, val fondoIcono: Color, val icono: ImageVector)
