package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    private val movimientoRepository: MovimientoFuenteRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FuentesUiState())

    /** Archivos exportados pendientes de entregar al efecto de guardado. */
    private val exportaciones = Channel<ArchivoEstadoCuenta>(Channel.BUFFERED)

    /**
     * Uses the device's current time zone, so file names reflect local time.
     */
    @OptIn(ExperimentalTime::class)
    private val ahora: () -> LocalDateTime = {
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    }

    /** Quita un origen del filtro aplicado. */
    fun quitarOrigenFiltro(origen: OrigenFiltro) {
        _uiState.update { it.copy(historial = it.historial.copy(origenes = it.historial.origenes - origen)) }
        cargarHistorial()
    }

    /** Quita el filtro de orígenes del historial y lo recarga. */
    fun limpiarFiltroHistorial() {
        _uiState.update { it.copy(historial = it.historial.copy(origenes = emptySet())) }
        cargarHistorial()
    }

    /** Exporta el estado de cuenta de la fuente seleccionada y lo entrega al efecto de guardado. */
    fun exportarHistorial(formato: ExportFormato) {
        val id = _uiState.value.selectedId ?: return
        // Snapshot taken before the flag update, so the date range sent is the one visible when
        // the export was requested.
        val h = _uiState.value.historial
        if (h.isExportando) return
        if (!puedeVerMovimiento) return
        _uiState.update { it.copy(historial = it.historial.copy(isExportando = true, aviso = null)) }
        // isExportando is cleared here only when no file was handed over. After a successful send
        // it stays true until archivoGuardado runs, so no second export can start while the save
        // effect is pending.
        var entregado = false
        ejecutarOperacion(
            isLoading = false,
            tag = "exportarEstadoCuentaFuente",
            block = { movimientoRepository.exportarEstadoCuenta(id, formato.name, h.desde, h.hasta) },
            onSuccess = { bytes ->
                fun d2(n: Int) = n.toString().padStart(2, '0')
                val t = ahora()
                val stamp = "${t.year}${d2(t.month.ordinal + 1)}${d2(t.day)}_" +
                    "${d2(t.hour)}${d2(t.minute)}${d2(t.second)}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(
                    ArchivoEstadoCuenta(
                        bytes = bytes,
                        nombreSugerido = "export_estado_cuenta_fuente_$stamp.$ext",
                        formato = formato,
                    ),
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan limit error also opens the dialog, in addition to the inline notice
                    // below.
                    mostrarDialogError(e)
                }
                _uiState.update {
                    val msg = e.mensaje.ifBlank { "No se pudo exportar el estado de cuenta" }
                    it.copy(historial = it.historial.copy(aviso = AvisoArchivo.Error(msg)))
                }
            },
            onFinish = { if (!entregado) _uiState.update { it.copy(historial = it.historial.copy(isExportando = false)) } },
        )
    }

    /** Aviso posterior a guardar el archivo (o al fallar) en la plataforma. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        val aviso = when {
            error != null -> AvisoArchivo.Error(error)
            nombre != null -> AvisoArchivo.Listo(nombre)
            else -> null
        }
        // This is where an export that reached the save effect ends. An error takes precedence
        // over a name, and both null clears any previous notice.
        _uiState.update { it.copy(historial = it.historial.copy(isExportando = false, aviso = aviso)) }
    }
}
