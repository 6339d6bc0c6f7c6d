package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/**
 * Estado de certificación de una venta en el cuadro de candidatas a consolidación.
 */
enum class EstadoCertificacionCf {
    /** Venta que puede ir en la consolidación. */
    CANDIDATA,

    INDIVIDUAL_PENDIENTE,

    CERTIFICADA,

    /** Ya quedó en una consolidación. */
    CONSOLIDADA,

    EN_PROCESO,

    ANULADA,
}
