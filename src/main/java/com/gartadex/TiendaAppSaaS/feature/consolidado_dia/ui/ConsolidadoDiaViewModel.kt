package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDiaRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

class ConsolidadoDiaViewModel(
    private val repository: ConsolidadoDiaRepository,
    private val sessionManager: SessionManager,
    // Fecha de hoy en la zona horaria de la empresa (claim del JWT); si falta, America/Guatemala.
    // Inyectable.
    private val hoy: () -> LocalDate = {
        hoyEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
    },
) : BaseViewModel() {

    // The initial fecha is the day before hoy. Date subtraction rolls back across months, so the
    // 1st gives the previous month's last day.
    private val _uiState = MutableStateFlow(hoy().let { ConsolidadoDiaUiState(hoy = it, fecha = it - DatePeriod(days = 1)) })
    val uiState: StateFlow<ConsolidadoDiaUiState> = _uiState.asStateFlow()

    // Emisión one-shot de los bytes del PDF para que la UI los guarde.
    private val exportaciones = Channel<PdfConsolidado>(Channel.BUFFERED)
    val pdfGenerado: Flow<PdfConsolidado> = exportaciones.receiveAsFlow()

    // The permission is re-read from the session on every access rather than cached.
    private val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.REPORTES_CAJA_VER)

    private var cargaInicialEjecutada = false

    // Token de generación: solo aplica la respuesta con el ticket vigente, para que una
    // tardía no sobrescriba una más nueva.
    private var generacion = 0

    /** Carga inicial una sola vez. Sin permiso no llama al backend. */
    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so later calls never retry, even without
        // permission.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) { _uiState.update { it.copy(permisoDenegado = true) }; return }
        cargarCajas()
        cargar()
    }

    fun cambiarFecha(fecha: LocalDate) {
        val s = _uiState.value
        // Dates after hoy are rejected, and reselecting the current fecha does not trigger a
        // reload.
        if (fecha > s.hoy || fecha == s.fecha) return
        _uiState.update { it.copy(fecha = fecha) }
        cargar()
    }

    fun cambiarCaja(cajaId: Long?) {
        if (_uiState.value.cajaId == cajaId) return
        _uiState.update { it.copy(cajaId = cajaId) }
        cargar()
    }

    fun cambiarSeccion(seccion: SeccionConsolidado) {
        if (_uiState.value.seccion == seccion) return
        _uiState.update { it.copy(seccion = seccion) }
    }

    fun recargar() {
        // Unlike the filter changes, a manual reload is ignored while a load is in progress.
        if (!puedeVer || _uiState.value.isLoading) return
        // Re-evalúa "hoy" en la zona horaria de la empresa.
        _uiState.update { it.copy(hoy = hoy()) }
        cargar()
    }

    private fun cargar() {
        // Each load takes a new ticket, so responses, errors and finally blocks of older loads are
        // dropped. Only the latest load clears isLoading.
        val ticket = ++generacion
        // Fecha and caja are read before the call, so dataConsulta names the query the data
        // answers even if the user changes filters mid-flight.
        val (fecha, cajaId) = _uiState.value.let { it.fecha to it.cajaId }
        val consulta = fecha to cajaId
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            operacion = "consolidadoDia",
            onSuccess = { data: ConsolidadoDia ->
                if (ticket == generacion) _uiState.update {
                    it.copy(data = data, dataConsulta = consulta)
                }
            },
            onError = { e -> if (ticket == generacion) manejarError(e, consulta) },
            // El spinner siempre se cierra al terminar.
            onFinally = { if (ticket == generacion) _uiState.update { it.copy(isLoading = false) } },
            action = { repository.obtener(fecha.toString(), cajaId) },
        )
    }

    /** Solo con permiso de ver cajas. Best-effort: si falla, el error se ignora. */
    private fun cargarCajas() {
        if (!sessionManager.hasPermission(AppPermission.CAJAS_VER)) return
        ejecutarOperacion(
            mostrarLoading = false,
            onSuccess = { cajas -> _uiState.update { it.copy(cajas = cajas) } },
            onError = { },
            action = { repository.cajas() },
        )
    }

    // ── Exportación PDF ───────────────────────────────────────────────

    /** Pide el PDF al backend y entrega los bytes por `exportaciones` para que la UI los guarde. */
    fun descargarPdf() {
        val s = _uiState.value
        if (s.isGenerandoPdf || !s.cargado) return
        _uiState.update { it.copy(isGenerandoPdf = true, pdfAviso = null) }
        // Bandera de éxito: si los bytes se entregaron, isGenerandoPdf sigue en true hasta que
        // la UI llame a pdfGuardado; el onFinally solo limpia en los caminos de error.
        var entregado = false
        ejecutarOperacion(
            mostrarLoading = false,
            operacion = "exportarConsolidadoDia",
            onSuccess = { bytes ->
                val dia = s.fecha.toString().replace("-", "") // yyyyMMdd para el nombre de archivo
                exportaciones.send(PdfConsolidado(bytes, "consolidado_$dia.pdf"))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo generar el reporte" }
                _uiState.update { it.copy(pdfAviso = AvisoPdf.Error(msg)) }
            },
            onFinally = { if (!entregado) _uiState.update { it.copy(isGenerandoPdf = false) } },
            action = { repository.exportarPdf(s.fecha.toString(), s.cajaId) },
        )
    }

    fun pdfGuardado(nombre: String?, error: String? = null) {
        // An error takes priority over a name. If both are null, any notice is cleared.
        val aviso = when {
            error != null -> AvisoPdf.Error(error)
            nombre != null -> AvisoPdf.Listo(nombre)
            else -> null
        }
        _uiState.update { it.copy(isGenerandoPdf = false, pdfAviso = aviso) }
    }

    fun cerrarAvisoPdf() = _uiState.update { it.copy(pdfAviso = null) }

    private fun manejarError(e: BackendException, consulta: Pair<LocalDate, Long?>) {
        // A plan limit error shows the dialog and still sets the message. A 403 only marks the
        // screen loaded, with no message.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        else if (e.statusCode == 403) { _uiState.update { it.copy(permisoDenegado = true) }; return }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar el consolidado del día" }
        // Si los datos en pantalla son de otra consulta, se descartan y queda solo el mensaje.
        _uiState.update {
            // Data from the same query is kept alongside the error. Data from another fecha or
            // caja is cleared.
            if (it.dataConsulta == consulta) it.copy(error = mensaje)
            else it.copy(data = null, dataConsulta = null, error = mensaje)
        }
    }
}
