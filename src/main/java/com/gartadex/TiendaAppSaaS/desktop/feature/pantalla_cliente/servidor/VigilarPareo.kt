package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Renueva el código de pareo al cumplirse su vencimiento; termina cuando ya no hay pareo. */
internal suspend fun CoroutineScope.vigilarPareo(servidor: PantallaClienteServidor) {
    while (isActive) {
        delay(1_000)
        // Returns as soon as pareo is null, so a later pairing needs a fresh call.
        val pareo = servidor._estado.value.pareo ?: return
        if (System.currentTimeMillis() >= pareo.expiraEn) {
            // Until expiraEn changes, every one-second tick queues another launch. pareoAbierto is
            // read again when it runs.
            servidor.scope.launch(servidor.serie) { if (servidor.pareoAbierto) servidor.nuevoCodigo() }
        }
    }
}
