package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Acciones del panel de revisión de la compra. */
class CompraRevisionCallbacks(
    val onToggle: () -> Unit = {},
    val onCorregirForm: (Long, PistaLinea) -> Unit = { _, _ -> },
    val onCorregirGuardada: (Long, PistaLinea) -> Unit = { _, _ -> },
    val onYaRevise: () -> Unit = {},
)
