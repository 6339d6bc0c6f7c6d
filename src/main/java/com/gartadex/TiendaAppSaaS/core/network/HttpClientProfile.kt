package com.gartadex.TiendaAppSaaS.core.network

// Plazos de red por perfil, en milisegundos. connectMillis es el timeout de conexion,
// readMillis el de socket y totalMillis el de la peticion completa; 0 significa sin limite.
enum class HttpClientProfile(
    val connectMillis: Long,
    val readMillis: Long,
    val writeMillis: Long,
    val totalMillis: Long
) {
    REST(15_000L, 20_000L, 20_000L, 90_000L),
    REFRESH(30_000L, 45_000L, 30_000L, 90_000L),
    /**
     * SSE keeps a 15 s connect timeout, but an open stream never times out.
     */
    SSE(15_000L, 0L, 0L, 0L)
}
