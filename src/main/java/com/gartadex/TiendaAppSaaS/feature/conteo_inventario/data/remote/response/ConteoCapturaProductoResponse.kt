package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

// Respuesta de captura de un producto en el conteo de inventario.
// Solo productoId es obligatorio; todos los bloques anidados son opcionales (nullable).
@Serializable
data class ConteoCapturaProductoResponse(
    val productoId: Long,
    val nombre: String? = null,
    val codigoInterno: String? = null,
    val controlaStock: Boolean = true,
    val imagen: CapturaImagenResponse? = null,
    val unidadBase: CapturaUnidadBaseResponse? = null,
    val conteo: CapturaContextoConteoResponse? = null,
    val permisos: CapturaPermisosResponse? = null,
    val advertencias: CapturaAdvertenciasResponse? = null,
    val presentaciones: List<CapturaPresentacionResponse>? = null,
    val yaCapturado: CapturaYaCapturadoResponse? = null,
    val costos: CapturaCostosResponse? = null,
)
