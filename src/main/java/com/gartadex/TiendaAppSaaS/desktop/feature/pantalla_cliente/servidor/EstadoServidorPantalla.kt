package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.VinculoPantalla

/** Estado visible del servidor de pantalla. */
data class EstadoServidorPantalla(
    val activo: Boolean = false,
    val ip: String? = null,
    val puerto: Int = 8765,
    val vinculo: VinculoPantalla? = null,
    val pareo: PareoPantalla? = null,
    val conectada: Boolean = false,
    val conectadaDesde: Long? = null,
    val latenciaMs: Int? = null,
    val ultimoEnvio: Long? = null,
    val enviadosHoy: Int = 0,
    val reconexionesHoy: Int = 0,
    val error: String? = null,
)
