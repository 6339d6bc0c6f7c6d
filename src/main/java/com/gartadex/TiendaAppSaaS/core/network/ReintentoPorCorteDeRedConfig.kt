package com.gartadex.TiendaAppSaaS.core.network

/**
 * Configuración del reintento por corte de red. `esperarRed` suspende hasta
 * que haya red y devuelve `true` si conviene reintentar. Por defecto espera
 * 800 ms y devuelve `true`.
 */
class ReintentoPorCorteDeRedConfig {
    /**
     * Replaceable per instance. The default never checks connectivity and always allows a retry
     * after 800 ms.
     */
    var esperarRed: suspend () -> Boolean = {
        // Aproximación ingenua: espera un tiempo fijo.
        kotlinx.coroutines.delay(800)
        true
    }
}
