package com.gartadex.TiendaAppSaaS.desktop.core.sync

/** Estado run-time del sync: acciones hechas, total y si está en espera. */
data class ProgresoSync(
    val hechas: Int,
    val total: Int,
    val enEspera: Boolean,
)
