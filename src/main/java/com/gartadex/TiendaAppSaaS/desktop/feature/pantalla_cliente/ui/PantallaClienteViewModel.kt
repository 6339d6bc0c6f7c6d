package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.EstadoServidorPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteServidor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.SegundoMonitor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.resolverMonitor

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * ViewModel de la pantalla "Pantalla del cliente". Coordina el emisor
 * ([PantallaClienteEmisor]: avisa que la pantalla está en "configuración"), el servidor
 * ([PantallaClienteServidor]: ciclo pareo→vínculo→desvinculación) y el segundo monitor
 * ([SegundoMonitor]).
 *
 * El estado vivo lee un `now` que esta clase emite cada segundo (vía [reloj]).
 */
class PantallaClienteViewModel(
    private val emisor: PantallaClienteEmisor,
    private val servidor: PantallaClienteServidor,
    private val segundoMonitor: SegundoMonitor,
) : ViewModel() {

    /** Estados de los diálogos de confirmación (los datos del vínculo, en cambio, se
     *  leen del [EstadoServidorPantalla] actual). */
    private val dialogos = MutableStateFlow(DialogosPantalla())

    /** Pulso de 1 segundo con la hora actual. */
    private val reloj: Flow<Long> = flow {
        // Emits once at once before the first delay, because combine emits nothing until every
        // source has a value. Cancelling the collection ends the loop inside delay.
        while (true) {
            emit(System.currentTimeMillis())
            delay(1000)
        }
    }

    /** Estado del segundo monitor: combina activación, elección, lista de monitores,
     *  monitor de la ventana principal y destino actual. */
    private val monitores: StateFlow<SegundoMonitorUi> = combine(
        segundoMonitor.activo,
        segundoMonitor.elegido,
        segundoMonitor.monitores,
        segundoMonitor.monitorVentanaPrincipal,
        segundoMonitor.destino,
    ) { activo, elegido, lista, ventanaPrincipal, destino ->
        // El monitor elegido resuelto frente a la lista actual.
        val resuelto = elegido?.let { resolverMonitor(it, lista) }
        // elegido may no longer be in the list. Then no row is marked as chosen, but the last flag
        // stays true.
        SegundoMonitorUi(
            activo,
            lista.map { it.aUi(ventanaPrincipal, resuelto) },
            destino != null,
            elegido != null,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SegundoMonitorUi())

    /** Mezcla servidor + diálogos + reloj + monitores. */
    val uiState: StateFlow<PantallaClienteUiState> = combine(
        servidor.estado,
        dialogos,
        reloj,
        monitores,
    ) { estado: EstadoServidorPantalla, d: DialogosPantalla, ahora, monitor ->
        estado.aUiState(ahora).copy(
            segundoMonitor = monitor,
            mostrarDialogReemplazo = d.reemplazo,
            mostrarDialogDesvincular = d.desvincular,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        servidor.estado.value.aUiState(System.currentTimeMillis()),
    )

    /** Evita adquirir o liberar dos veces el aviso de configuración del emisor. */
    private var dentro = false

    fun alEntrar() {
        if (dentro) return
        dentro = true
        // The tag must match the one alSalir releases, or the emitter keeps the notice held.
        emisor.adquirir("configuracion")
    }

    fun alSalir() {
        if (!dentro) return
        dentro = false
        // Leaving the screen also closes any pairing still open.
        servidor.cerrarPareo()
        emisor.liberar("configuracion")
    }

    /** Botón "Vincular pantalla". Sin vínculo abre el pareo directo; con uno vigente
     *  pide confirmación de reemplazo. */
    fun vincular() {
        // Reads the server state at click time rather than uiState, which may lag or have no
        // subscriber.
        if (servidor.estado.value.vinculo != null) {
            dialogos.update { it.copy(reemplazo = true) }
        } else {
            servidor.abrirPareo()
        }
    }

    fun confirmarReemplazo() {
        // The dialog closes before pairing starts, so it never stays open over the code.
        dialogos.update { it.copy(reemplazo = false) }
        servidor.abrirPareo()
    }

    fun cancelarReemplazo() {
        dialogos.update { it.copy(reemplazo = false) }
    }

    fun cancelarVinculacion() {
        servidor.cerrarPareo()
    }

    fun renovarCodigo() {
        servidor.renovarCodigo()
    }

    fun desvincular() {
        dialogos.update { it.copy(desvincular = true) }
    }

    fun confirmarDesvincular() {
        dialogos.update { it.copy(desvincular = false) }
        servidor.desvincular()
    }

    fun cancelarDesvincular() {
        dialogos.update { it.copy(desvincular = false) }
    }

    // ── Segundo monitor ───────────────────────────────────────────────────────

    /** Activa o desactiva el segundo monitor y, si se activa sin monitor elegido,
     *  elige el primero que no es el de la ventana principal. */
    fun cambiarMonitorActivo(activo: Boolean) {
        segundoMonitor.cambiarActivo(activo)
        // Only fills in a choice when activating with none set. If the list is empty or holds only
        // the main window's monitor, nothing is chosen.
        if (activo && segundoMonitor.elegido.value == null) {
            val ocupado = segundoMonitor.monitorVentanaPrincipal.value
            segundoMonitor.monitores.value
                .firstOrNull { it.id != ocupado }
                ?.let(segundoMonitor::elegir)
        }
    }

    /** Elige un monitor por id. Ignora ids desconocidos y el monitor de la ventana
     *  principal. */
    fun elegirMonitor(id: String) {
        val monitor = segundoMonitor.monitores.value.firstOrNull { it.id == id } ?: return
        // The main window's monitor can never be chosen here, which matches how it is skipped when
        // activating.
        if (monitor.id == segundoMonitor.monitorVentanaPrincipal.value) return
        segundoMonitor.elegir(monitor)
    }

    /** Pide al segundo monitor que identifique las pantallas físicas. */
    fun identificarMonitores() {
        segundoMonitor.identificar()
    }

    override fun onCleared() {
        // Releases the configuration notice if the screen never called alSalir. If it did, dentro
        // is already false and this does nothing.
        alSalir()
        super.onCleared()
    }
}
