package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

/** Draft de preferencias del dispositivo. */
data class PreferenciasDispositivoDraft(
    val agruparTicketPorCategoria: Boolean = false,
    val abrirCajonAlCobrar: Boolean = true,
    val sonidosActivados: Boolean = true,
    val nivelVolumen: NivelVolumen = NivelVolumen.ALTO,
)
