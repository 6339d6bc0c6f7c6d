/*
 * Loads the on/off flag and the chosen monitor from the shared properties file once, at
 * construction, into state flows. Each setter writes the file first and then updates its flow, so
 * a failed write leaves the flow unchanged.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val CLAVE_ACTIVO = "monitor.activo"
private const val CLAVE_ID = "monitor.id"
private const val CLAVE_INDICE = "monitor.indice"
private const val CLAVE_ANCHO = "monitor.ancho"
private const val CLAVE_ALTO = "monitor.alto"

/**
 * Preferencias locales del segundo monitor del ERP.
 *
 * Se persisten en `pantalla_cliente.properties` bajo las claves `monitor.*`,
 * compartiendo archivo y candado con el [PantallaVinculoStore].
 */
class PreferenciasSegundoMonitor(
    private val archivo: PantallaClienteArchivo = PantallaClienteArchivo(),
) {

    /**
     * Only the exact text "true" counts as active; a missing key or any other value starts false.
     */
    private val _activo = MutableStateFlow(archivo.leer(CLAVE_ACTIVO) == "true")
    val activo: StateFlow<Boolean> = _activo.asStateFlow()

    private val _elegido = MutableStateFlow(leerElegido())
    val elegido: StateFlow<MonitorElegido?> = _elegido.asStateFlow()

    private fun leerElegido(): MonitorElegido? {
        // Without a non-blank id there is no choice, and the other monitor keys are ignored.
        val id = archivo.leer(CLAVE_ID)?.takeIf { it.isNotBlank() } ?: return null
        // Missing or non-numeric numbers fall back to 0, e.g. ancho "abc" gives 0.
        return MonitorElegido(
            id = id,
            indice = archivo.leer(CLAVE_INDICE)?.toIntOrNull() ?: 0,
            ancho = archivo.leer(CLAVE_ANCHO)?.toIntOrNull() ?: 0,
            alto = archivo.leer(CLAVE_ALTO)?.toIntOrNull() ?: 0,
        )
    }

    fun cambiarActivo(valor: Boolean) {
        archivo.escribir(mapOf(CLAVE_ACTIVO to valor.toString()))
        _activo.value = valor
    }

    fun elegir(monitor: MonitorElegido) {
        // The four keys go in one escribir call, so they are written together under one lock.
        archivo.escribir(
            mapOf(
                CLAVE_ID to monitor.id,
                CLAVE_INDICE to monitor.indice.toString(),
                CLAVE_ANCHO to monitor.ancho.toString(),
                CLAVE_ALTO to monitor.alto.toString(),
            ),
        )
        _elegido.value = monitor
    }
}
