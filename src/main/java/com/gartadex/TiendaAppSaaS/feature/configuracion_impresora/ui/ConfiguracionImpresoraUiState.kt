/*
 * Immutable snapshot of the printer configuration screen, grouping the printer list and setup
 * wizard, the ticket design and preview, and the label printer fields, with two values recomputed
 * from these fields on every read.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

data class ConfiguracionImpresoraUiState(
    val esWindows: Boolean = true,
    val mostrarArchivo: Boolean = false,
    val carpetaArchivo: String? = null,
    val impresoras: List<ImpresoraUi> = emptyList(),
    val enviandoId: String? = null,
    // Aviso por rol de impresora.
    val avisoPorRol: Map<RolImpresora, Pair<Boolean, String>> = emptyMap(),
    val asistente: AsistenteImpresoraState? = null,
    val confirmarEliminar: ImpresoraUi? = null,

    // Diseño del ticket.
    val configTicket: ResumenConfigTicket? = null,
    val cargandoConfig: Boolean = false,
    val errorConfig: String? = null,
    val ultimaSincronizacion: String? = null,
    val probandoTicket: Boolean = false,
    val avisoTicket: Pair<Boolean, String>? = null,
    val vistaPrevia: VistaPreviaTicket? = null,
    val generandoVistaPrevia: Boolean = false,
    val errorVistaPrevia: String? = null,
    val vistaPreviaGenerica: Boolean = false,

    // Detalle abierto; TICKET por defecto.
    val detalle: DetalleImpresoras = DetalleImpresoras.TICKET,

    // Etiquetadora.
    val etiquetadora: EtiquetadoraUi? = null,
    val etiquetaDraft: EtiquetaDraft = EtiquetaDraft(),
    val imprimiendoEtiqueta: Boolean = false,
    val avisoEtiqueta: Pair<Boolean, String>? = null,
    val asistenteEtiquetadora: AsistenteEtiquetadoraState? = null,
    val confirmarEliminarEtiquetadora: Boolean = false,
) {
    /**
     * First printer with role PRINCIPAL that is also active, so list order decides when several
     * match; null on an empty list or no match.
     */
    val principalActiva: ImpresoraUi?
        get() = impresoras.firstOrNull {
            it.rol == RolImpresora.PRINCIPAL && it.activa
        }

    /**
     * True only when a label printer exists and the draft differs from its toDraft() copy by
     * data-class equality; with no label printer it stays false whatever the draft holds.
     */
    val etiquetaDirty: Boolean
        get() = etiquetadora != null && etiquetaDraft != etiquetadora.toDraft()
}
