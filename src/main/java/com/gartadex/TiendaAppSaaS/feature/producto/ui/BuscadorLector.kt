package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.ui.common.components.DetectorLectorBarras

/** Lector físico del buscador: foco, detector del lector de barras y aviso de cambio de enfoque. */
class BuscadorLector(
    val foco: FocusRequester,
    val lector: DetectorLectorBarras,
    val onEnfocado: (Boolean) -> Unit = {}
)
