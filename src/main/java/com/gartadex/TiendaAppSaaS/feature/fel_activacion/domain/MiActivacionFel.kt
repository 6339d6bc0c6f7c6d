package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * fechaUltimaPrueba is kept as unparsed text; it and consumo may be null, while fiscal and
 * integracion are always present.
 */
data class MiActivacionFel(
    val activo: Boolean,
    val estado: EstadoFel,
    val ambiente: AmbienteFel,
    val fechaUltimaPrueba: String?,
    val fiscal: FiscalEmisor,
    val integracion: IntegracionFel,
    val consumo: ConsumoFel?,
)
