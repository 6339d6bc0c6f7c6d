package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

class PrestamosViewModel(
    private val repository: PrestamoRepository,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())
    /**
     * With a buffered channel, a finished file waits here until the screen collects it, instead of
     * the operation blocking.
     */
    private val exportaciones = Channel<ArchivoPrestamos>(Channel.BUFFERED)

    // Solo la carga con el ticket más reciente actualiza el estado de los KPIs.
    private var kpisGeneracion = 0

    private fun cargarKpis() {
        // Each call takes a new ticket, so an older load that finishes late neither clears the
        // loading flag nor overwrites newer KPIs.
        val ticket = ++kpisGeneracion
        _uiState.update { it.copy(isLoadingKpis = true) }
        ejecutarOperacion(
            false,
            trackingKey = "resumenPrestamos",
            onFinished = {
                if (ticket == kpisGeneracion) _uiState.update { it.copy(isLoadingKpis = false) }
            },
            operation = { repository.resumen() },
            onSuccess = { r ->
                _uiState.update {
                    // The ticket is checked inside the update, so a stale result leaves the state
                    // untouched.
                    if (ticket != kpisGeneracion) it else it.copy(
                        isLoadingKpis = false,
                        kpis = r,
                    )
                }
            },
        )
    }

    fun exportar(formato: ExportFormato) {
        // The query sent to the repository is taken from this snapshot, before the flag changes.
        val s = _uiState.value
        if (s.isExportando || !puedeExportar) return
        _uiState.update { it.copy(isExportando = true, aviso = null) }
        // Once a file is delivered, isExportando stays true until archivoGuardado runs after the
        // screen saves it.
        var entregado = false
        // The month ordinal is zero-based, hence the +1, and each part is padded to two digits, so
        // hour 9 gives "09".
        ejecutarOperacion(
            false,
            trackingKey = "exportarPrestamos",
            operation = { repository.exportar(formato.name, s.consulta()) },
            onSuccess = { datos ->
                val t = ahora()
                fun p(n: Int) = n.toString().padStart(2, '0')
                val sello = "${t.year}${p(t.month.ordinal + 1)}${p(t.day)}_${p(t.hour)}${p(t.minute)}${p(t.second)}"
                exportaciones.send(
                    ArchivoPrestamos(
                        datos,
                        "export_prestamos_$sello.${if (formato == ExportFormato.PDF) "pdf" else "xlsx"}",
                        formato,
                    )
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                // Además del diálogo por límite de plan, el error queda en la leyenda de la pantalla.
                _uiState.update {
                    it.copy(aviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}"))
                }
            },
            onFinished = {
                // Si el archivo se entregó, la exportación termina en archivoGuardado.
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
        )
    }

    /** Termina la exportación y deja la leyenda final. */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        // An error wins over a name, and when both are null the notice is cleared.
        val aviso = when {
            error != null -> AvisoArchivo.Error(error)
            nombre != null -> AvisoArchivo.Listo(nombre)
            else -> null
        }
        _uiState.update { it.copy(isExportando = false, aviso = aviso) }
    }

    fun cerrarAvisoExportacion() {
        _uiState.update { it.copy(aviso = null) }
    }

    fun abrirFiltroAvanzado() {
        _uiState.update {
            // The draft starts as a copy of the applied filters, so closing without applying keeps
            // them unchanged.
            it.copy(
                isFiltroAvanzadoOpen = true,
                filtroDraft = PrestamoFiltroDraft(it.filtroTipo, it.filtroEstadoPago, it.filtroSoloActivos, it.filtroContraparteTipo, it.filtroContraparteId, it.filtroContraparteNombre, it.filtroDesde, it.filtroHasta),
            )
        }
    }

    fun cerrarFiltroAvanzado() {
        _uiState.update { it.copy(isFiltroAvanzadoOpen = false) }
    }

    fun updateFiltroDraft(draft: PrestamoFiltroDraft) {
        _uiState.update { it.copy(filtroDraft = draft) }
    }

    fun aplicarFiltroAvanzado() {
        val d = _uiState.value.filtroDraft
        _uiState.update {
            it.copy(
                filtroTipo = d.tipo,
                filtroEstadoPago = d.estadoPago,
                filtroSoloActivos = d.soloActivos,
                filtroContraparteTipo = d.contraparteTipo,
                filtroContraparteId = d.contraparteId,
                filtroContraparteNombre = d.contraparteNombre,
                filtroDesde = d.desde,
                filtroHasta = d.hasta,
                isFiltroAvanzadoOpen = false,
            )
        }
        // Changed filters invalidate the current pages, so loading restarts from page 0.
        cargar(page = 0)
    }

    fun limpiarFiltroAvanzado() {
        // Unlike applying, this also clears the text query.
        _uiState.update { state ->
            state.copy(
                query = "",
                filtroTipo = null,
                filtroEstadoPago = null,
                filtroSoloActivos = false,
                filtroContraparteTipo = null,
                filtroContraparteId = null,
                filtroContraparteNombre = null,
                filtroDesde = null,
                filtroHasta = null,
                isFiltroAvanzadoOpen = false,
                filtroDraft = PrestamoFiltroDraft(),
            )
        }
        cargar(page = 0)
    }

}
