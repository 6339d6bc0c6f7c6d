package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.EstadoServidorPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteServidor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.SegundoMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Agrega el estado Wi-Fi (emparejada del lado desktop) y la salida por
 * segundo monitor (app principal) en un único [StateFlow].
 *
 * `null` = ni pantalla emparejada ni segundo monitor activo: el indicador
 * del encabezado se oculta por completo.
 */
class IndicadorPantallaCliente(
    servidor: PantallaClienteServidor,
    segundoMonitor: SegundoMonitor,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Eagerly starts collecting at construction, so readers get a current value without
     * subscribing first. combine emits nothing until every source has emitted once, so the value
     * stays null until then.
     */
    val estado: StateFlow<IndicadorPantallaClienteUi?> = combine(
        servidor.estado,
        segundoMonitor.activo,
        segundoMonitor.destino,
    ) { s, monitorActivo, destino ->
        val wifi = wifiDe(s)
        // An active monitor output with no destination still shows the indicator, with
        // segundoMonitorConectado false.
        if (wifi == null && !monitorActivo) {
            null
        } else {
            IndicadorPantallaClienteUi(
                wifi = wifi,
                nombrePantalla = s.vinculo?.nombre,
                latenciaMs = s.latenciaMs,
                ultimoEnvio = s.ultimoEnvio,
                segundoMonitorActivo = monitorActivo,
                segundoMonitorConectado = destino != null,
            )
        }
    }.stateIn(scope, SharingStarted.Eagerly, null)

    private fun wifiDe(s: EstadoServidorPantalla): EstadoConexionPantalla? =
        when {
            // Order matters: with no paired link there is no Wi-Fi state even if connected, and
            // conectada outranks activo.
            s.vinculo == null -> null
            s.conectada -> EstadoConexionPantalla.CONECTADA
            s.activo -> EstadoConexionPantalla.ESPERANDO
            else -> EstadoConexionPantalla.SERVIDOR_APAGADO
        }
}
