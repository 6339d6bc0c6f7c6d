package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Selección de papel, formato y precio unitario para la vista previa del ticket.
 */
class TicketVista(
    val papel: PapelTicket,
    val formato: FormatoTicket,
    val conPU: Boolean,
    val deEmpresa: Boolean,
) {
    /** Límite de columnas del nombre en formato compacto; null = nombre completo. */
    val limiteNombre: Int? get() = if (formato == FormatoTicket.COMPACTO) columnasNombreCompacto(papel, conPU) else null

    /**
     * Only papel and conPU shape the text; formato and deEmpresa never change it.
     */
    val descripcion: String
        get() = papel.etiqueta + if (conPU) " con precio unitario" else ""
}
