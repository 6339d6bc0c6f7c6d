package com.gartadex.TiendaAppSaaS.feature.inicio.ui

/**
 * Only the first five fields are required. datosQuetzales and tablaQuetzales default to null,
 * unlike datos.
 */
data class AlertaInicio(
    val tipo: TipoAlertaInicio,
    val productoId: Long,
    val producto: String,
    val categoria: String?,
    val que: String,
    val detalles: List<String> = emptyList(),
    val monto: String? = null,
    val rotuloMonto: String? = null,
    val urlImagen: String? = null,
    val datos: List<Pair<String, String>> = emptyList(),
    val tabla: TablaDetalle? = null,
    val datosQuetzales: List<Pair<String, String>>? = null,
    val tablaQuetzales: TablaDetalle? = null,
)
