package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

class ProveedorViewModel(
    private val repository: ProveedorRepository,
    private val uiMessageBus: UiMessageBus?,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    private val exportaciones = Channel<ArchivoProveedores>(Channel.BUFFERED)

    private var listaGeneracion = 0
    private var detalleGeneracion = 0
    private var comprasGeneracion = 0

    /** Carga la página indicada de la lista con el filtro y el tamaño de página actuales. */
    private fun cargar(page: Int) {
        // Cada carga recibe un ticket; solo la más reciente aplica su resultado.
        listaGeneracion++
        val ticket = listaGeneracion
        val s = _uiState.value
        // Filter and page size are captured before the call, so success and error compare against
        // the query actually sent, not against later state.
        val consulta = s.consulta() to s.pageSize
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            accion = "listarProveedores",
            onSuccess = { pagina ->
                if (ticket == listaGeneracion) {
                    _uiState.update {
                        it.copy(proveedores = pagina, listaConsulta = consulta, listaCargada = true)
                    }
                }
            },
            onError = { e ->
                if (ticket == listaGeneracion) {
                    manejarErrorLista(e, consulta)
                }
            },
            onFinally = {
                if (ticket == listaGeneracion) {
                    // Only the newest load clears isLoading, so a superseded call cannot hide the
                    // spinner of the one still running.
                    _uiState.update { it.copy(isLoading = false) }
                }
            },
        ) { repository.listarPaginado(consulta.first, page, consulta.second) }
    }

    /**
     * Sin permiso (403) solo marca el estado. En otro caso muestra el mensaje; si la consulta
     * fallida no es la que está en pantalla, vacía la lista para no mostrar datos de otro filtro.
     */
    private fun manejarErrorLista(e: BackendException, consulta: Pair<ProveedorFiltroConsulta, Int>) {
        // Plan-limit errors open the dialog and still fall through to set the list error, even
        // with status 403. Only other 403s stop here, with no message.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar la lista" }
        _uiState.update {
            // If the list on screen came from this same filter and page size, its rows stay and
            // only the error is shown.
            if (it.listaConsulta == consulta) {
                it.copy(error = mensaje)
            } else {
                it.copy(
                    proveedores = PageResponse(),
                    listaConsulta = null,
                    listaCargada = false,
                    error = mensaje,
                )
            }
        }
    }

    /** Exporta con el mismo filtro aplicado, nunca toda la base. */
    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // A second export is ignored while one is in progress.
        if (s.isExportando || !puedeExportar) return
        _uiState.update {
            it.copy(
                isExportando = true,
                avisoArchivo = null,
            )
        }
        val accion = "exportarProveedores"
        // Set only after the file is sent to the channel. Once delivered, isExportando stays true
        // until archivoGuardado reports the write.
        var entregado = false
        ejecutarOperacion(
            false,
            onSuccess = { bytes ->
                val sello = ahora().let {
                    "${it.year}${it.month.ordinal.plus(1).toString().padStart(2, '0')}${
                        it.day.toString().padStart(2, '0')
                    }_${it.hour.toString().padStart(2, '0')}${it.minute.toString().padStart(2, '0')}${
                        it.second.toString().padStart(2, '0')
                    }"
                }
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoProveedores(bytes, "export_proveedores_$sello.$ext", formato))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    it.copy(avisoArchivo = AvisoArchivo.Error("Error al exportar: ${e.mensaje}"))
                }
            },
            // Si el archivo se entregó, isExportando se libera en archivoGuardado.
            onFinally = {
                if (!entregado) {
                    _uiState.update {
                        it.copy(
                            isExportando = false,
                        )
                    }
                }
            },
            accion = accion,
        ) { repository.exportar(formato.name, s.consulta()) }
    }

    /** @param error null si se guardó; texto si la escritura falló. */
    fun archivoGuardado(nombre: String?, error: String? = null) = _uiState.update {
        it.copy(
            isExportando = false,
            avisoArchivo = when {
                // An error wins over a name; with both null the notice is cleared.
                error != null -> AvisoArchivo.Error(error)
                nombre != null -> AvisoArchivo.Listo(nombre)
                else -> null
            },
        )
    }

    fun cerrarAvisoExportacion() = _uiState.update { it.copy(avisoArchivo = null) }

    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    /** Abre el panel de detalle del proveedor. */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Selection cannot change while a submit is running.
        if (s.isSubmitting) return
        // Reselecting the supplier already open in detail does nothing.
        if (s.selectedId == id && s.panelMode == ProveedorPanelMode.DETALLE) return
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = ProveedorPanelMode.DETALLE,
            )
        }
        // Existing detail is kept only when the same supplier was already selected.
        cargarDetalle(id, conservar = s.selectedId == id)
    }

    /** Cierra el panel y libera transientes. */
    fun cerrarPanel() {
        if (_uiState.value.isSubmitting) return
        // Bumping the counters makes any load still holding an older ticket stale.
        detalleGeneracion++
        comprasGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = ProveedorPanelMode.NONE,
                detalle = null,
                detalleError = null,
                compras = null,
                editError = null,
            )
        }
    }

}
