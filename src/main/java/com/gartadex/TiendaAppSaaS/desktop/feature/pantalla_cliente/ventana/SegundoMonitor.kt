package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.MonitorElegido
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PreferenciasSegundoMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// Cada cuánto se revisan los monitores y el de la ventana principal. Los StateFlow solo se
// escriben si algo cambió.
private const val REVISAR_MONITORES_MS = 3_000L

// Duración de la identificación.
private const val IDENTIFICAR_MS = 4_000L

/**
 * Vigila los monitores del SO y decide si hay una ventana de cliente que mostrar.
 *
 * Revisa los monitores cada [REVISAR_MONITORES_MS] ms.
 */
class SegundoMonitor(private val preferencias: PreferenciasSegundoMonitor) {

    /**
     * SupervisorJob keeps a failing identification timer from cancelling the polling loop, and
     * vice versa.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val activo: StateFlow<Boolean> = preferencias.activo
    val elegido: StateFlow<MonitorElegido?> = preferencias.elegido

    /** Monitores presentes en este momento. Se refresca solo; también bajo demanda al identificar. */
    private val _monitores = MutableStateFlow(leerMonitores())
    val monitores: StateFlow<List<MonitorInfo>> = _monitores.asStateFlow()

    /** Id del monitor donde está la ventana principal. */
    private val _monitorVentanaPrincipal = MutableStateFlow<String?>(null)
    val monitorVentanaPrincipal: StateFlow<String?> = _monitorVentanaPrincipal.asStateFlow()

    /** Activo mientras dura la identificación. */
    private val _identificando = MutableStateFlow(false)
    val identificando: StateFlow<Boolean> = _identificando.asStateFlow()

    private var identificarJob: Job? = null

    /**
     * Donde debe aparecer la ventana del cliente, o null si no corresponde mostrarla.
     *
     * Se anula cuando el monitor elegido es el mismo en el que está la ventana principal.
     */
    val destino: StateFlow<MonitorInfo?> =
        combine(activo, elegido, monitores, monitorVentanaPrincipal) { on, pref, lista, principal ->
            if (!on || pref == null) return@combine null
            val objetivo = resolverMonitor(pref, lista) ?: return@combine null
            // While the main window's monitor is unknown (null), any resolved monitor passes.
            objetivo.takeIf { it.id != principal }
        }.stateIn(scope, SharingStarted.Eagerly, null)

    init {
        scope.launch {
            while (true) {
                // Delay comes first because the initial values are set at construction, so the
                // loop only refreshes.
                delay(REVISAR_MONITORES_MS)
                val actuales = leerMonitores()
                if (actuales != _monitores.value) _monitores.value = actuales
                val principal = idMonitorDe(UbicacionVentanaPrincipal.ventana)
                if (principal != _monitorVentanaPrincipal.value) _monitorVentanaPrincipal.value = principal
            }
        }
        // Set now so destino does not treat the main window as unplaced for the first three
        // seconds.
        _monitorVentanaPrincipal.value = idMonitorDe(UbicacionVentanaPrincipal.ventana)
    }

    fun cambiarActivo(valor: Boolean) = preferencias.cambiarActivo(valor)

    /** Guarda el monitor donde mostrar la ventana del cliente. */
    fun elegir(monitor: MonitorInfo) = preferencias.elegir(
        MonitorElegido(monitor.id, monitor.indice, monitor.anchoPx, monitor.altoPx),
    )

    /** Refresca los monitores y marca [identificando] durante [IDENTIFICAR_MS] ms. */
    fun identificar() {
        // Read synchronously on the caller's thread so newly connected monitors show while
        // identifying.
        _monitores.value = leerMonitores()
        // Cancelling the pending timer restarts the window; otherwise an earlier call would clear
        // identificando before four seconds of the latest one.
        identificarJob?.cancel()
        _identificando.value = true
        identificarJob = scope.launch {
            delay(IDENTIFICAR_MS)
            _identificando.value = false
        }
    }
}
