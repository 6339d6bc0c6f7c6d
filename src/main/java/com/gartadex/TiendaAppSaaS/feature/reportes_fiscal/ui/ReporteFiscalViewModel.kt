package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayDuration
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayIcon
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayPosition
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayType
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.ReporteFiscalRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.impuestoDelPeriodo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlin.uuid.Uuid

/**
 * Tablero fiscal: resumen + cierre mensual por período (mes/quincena/semana/día). Cada tarjeta usa su propia
 * secuencia (`*Seq`) para que cambiar de período o refrescar descarte las respuestas viejas.
 *
 * Opera siempre sobre la zona horaria de la empresa ([hoy] la inyecta). El constructor exige [repository] y
 * [sessionManager]; el resto sale por defecto.
 */
class ReporteFiscalViewModel(
    private val repository: ReporteFiscalRepository,
    private val sessionManager: SessionManager,
    private val aritmetica: AritmeticaDecimal? = null,
    /** Bus de mensajes normales de la app: anuncia el resultado de cada certificación. */
    private val uiMessageBus: UiMessageBus? = null,
    /** "Hoy" en la zona horaria de la empresa. Inyectable, para que navegación/validaciones sean testeables. */
    private val hoy: () -> LocalDate = {
        hoyEmpresa(
            sessionManager.userInfo.value?.empresa_zona_horaria
                ?: "America/Guatemala",
        )
    },
) : BaseViewModel() {

    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.REPORTES_SAT_VER)

    // `hoy` is read once at construction. Only recargar refreshes it afterwards.
    private val _uiState = MutableStateFlow(ReporteFiscalUiState(hoy = hoy()))
    val uiState: StateFlow<ReporteFiscalUiState> = _uiState.asStateFlow()

    private val exportaciones = Channel<PdfFiscal>(Channel.BUFFERED)
    /** Eventos de descarga de PDFs fiscales: la vista los guarda en la bandeja de descargas. */
    val pdfGenerado: Flow<PdfFiscal> = exportaciones.receiveAsFlow()

    private var cargaInicialEjecutada = false

    // Secuencias anti-carrera por tarjeta (se incrementan antes de encolar cada carga).
    private var resumenSeq = 0
    private var comprasSeq = 0
    private var mesSeq = 0
    private var cierreSeq = 0
    private var docSeq = 0
    private var compSeq = 0
    private var candidatosSeq = 0

    /** Claves de idempotencia por lote, reutilizadas en los reintentos. */
    private val clavesIdempotencia = mutableMapOf<String, String>()

    /** Primera carga al entrar a la opción; el resto se dispara por [recargar]/[cambiarPeriodo]. */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the permission check, so a denied user does not run the check
        // again on later calls.
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargarTodo(conCierre = true)
    }

    /** Pull-to-refresh: actualiza "hoy" y recarga todo, incluido el cierre anterior. */
    fun recargar() {
        if (!puedeVer || _uiState.value.permisoDenegado || _uiState.value.isLoading) return
        // Refreshing `hoy` before reloading moves the dashboard to the new day after midnight.
        _uiState.update { it.copy(hoy = hoy()) }
        cargarTodo(conCierre = true)
    }

    /** Cambia de período (tap en una tarjeta). Dispara resumen + resumen-compras + mes. */
    fun cambiarPeriodo(periodo: PeriodoFiscal) {
        val actual = _uiState.value
        if (actual.periodo == periodo || actual.permisoDenegado) return
        // Only periods that start after today are rejected. A period that started today or earlier
        // but ends later is allowed.
        if (periodo.inicio > actual.hoy) return // no se consulta el futuro
        // The period is written to state first because cargarTodo and the loaders read it from
        // _uiState.
        _uiState.update { it.copy(periodo = periodo) }
        cargarTodo(conCierre = false)
        // Si hay documentos/compras abiertos, también se re-consultan para el nuevo período.
        when (_uiState.value.subpantalla) {
            SubpantallaFiscal.DOCUMENTOS -> cargarDocumentos(0)
            SubpantallaFiscal.COMPRAS -> cargarCompras(0)
            SubpantallaFiscal.TABLERO, SubpantallaFiscal.LOTE -> Unit
        }
    }

    /**
     * Cambia la granularidad de las tarjetas y vuelve al período ACTUAL del rango elegido (no arrastra un
     * desplazamiento previo entre rangos).
     */
    fun cambiarRango(rango: RangoFecha) {
        val hoy = _uiState.value.hoy
        if (_uiState.value.rango == rango) return
        // This uses the stored `hoy`, not a fresh hoy(). After midnight, the current period
        // changes only after recargar.
        cambiarPeriodo(PeriodoFiscal.actual(rango, hoy))
    }

    private fun cargarTodo(conCierre: Boolean) {
        val s = _uiState.value
        val (desde, hasta) = s.periodo.fechas(s.hoy)
        cargarResumen(s.periodo, desde, hasta)
        cargarResumenCompras(desde, hasta)
        cargarMes(s.periodo)
        if (conCierre) cargarCierreAnterior()
    }

    private fun cargarResumen(periodo: PeriodoFiscal, desde: String, hasta: String) {
        // The sequence is incremented before the request starts, so only the newest request's
        // callbacks change state. Any slower older response is dropped.
        val seq = ++resumenSeq
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            key = "fiscalResumen",
            onSuccess = { resumen ->
                // Descarta si llegó otro cambio de período/recarga después.
                if (seq == resumenSeq) {
                    _uiState.update {
                        conImpuesto(it.copy(resumen = resumen, resumenPeriodo = periodo, error = null))
                    }
                }
            },
            onError = { e -> if (seq == resumenSeq) manejarError(e, periodo) },
            onFinally = { if (seq == resumenSeq) _uiState.update { it.copy(isLoading = false) } },
        ) {
            repository.resumenVentas(desde, hasta)
        }
    }

    private fun cargarResumenCompras(desde: String, hasta: String) {
        val seq = ++comprasSeq
        ejecutarOperacion(
            false,
            onSuccess = { c ->
                if (seq == comprasSeq) _uiState.update { conImpuesto(it.copy(resumenCompras = c)) }
            },
            onError = {
                if (seq == comprasSeq) _uiState.update { conImpuesto(it.copy(resumenCompras = FiscalComprasResumen.vacio())) }
            },
        ) {
            repository.resumenCompras(desde, hasta)
        }
    }

    private fun cargarMes(periodo: PeriodoFiscal) {
        // The sequence goes up even for non-month ranges. A month response that was still pending
        // from an earlier MES period is therefore dropped and cannot bring `mes` back.
        val seq = ++mesSeq
        if (periodo.rango != RangoFecha.MES) {
            _uiState.update { it.copy(detalleMes = null) }
            return
        }
        ejecutarOperacion(
            false,
            onSuccess = { mes ->
                if (seq == mesSeq) _uiState.update { it.copy(detalleMes = mes) }
            },
            onError = {
                if (seq == mesSeq) _uiState.update { it.copy(detalleMes = null) }
            },
        ) {
            repository.mes(periodo.inicio.year, periodo.inicio.month.number)
        }
    }

    /**
     * Aviso de cierre: durante los primeros días del mes carga el resumen del mes ANTERIOR. El `hasta` se acota
     * con [PeriodoFiscal.fechas] respecto de hoy.
     */
    private fun cargarCierreAnterior() {
        val hoy = _uiState.value.hoy
        // As with cargarMes, the sequence goes up before the day check, so a late response cannot
        // show the notice after day 10.
        val seq = ++cierreSeq
        // The notice shows on days 1 to DIAS_AVISO_CIERRE. It appears on day 10 and is cleared
        // from day 11.
        if (hoy.day > DIAS_AVISO_CIERRE) {
            _uiState.update { it.copy(cierreAnterior = null) }
            return
        }
        val mesAnterior = PeriodoFiscal.actual(RangoFecha.MES, hoy).desplazar(-1)
        val (desde, hasta) = mesAnterior.fechas(hoy)
        ejecutarOperacion(
            false,
            onSuccess = { cierre ->
                if (seq == cierreSeq) _uiState.update { it.copy(cierreAnterior = cierre) }
            },
            onError = {
                // Aviso secundario: un fallo del cierre no debe tumbar el tablero.
                if (seq == cierreSeq) _uiState.update { it.copy(cierreAnterior = null) }
            },
        ) {
            // Sales and purchases are fetched one after the other inside one operation. If either
            // call fails, the whole notice is set to null.
            CierreMesFiscal(
                mesAnterior,
                repository.resumenVentas(desde, hasta),
                repository.resumenCompras(desde, hasta),
                comprasDisponible = true,
            )
        }
    }

    /** Impuesto del cierre con la misma regla local que las tarjetas. */
    fun impuestoDe(cierre: CierreMesFiscal): Decimal? = impuestoDelPeriodo(cierre.ventas, cierre.compras, aritmetica)

    /** Recalcula el impuesto del período con la misma regla local que las tarjetas. */
    private fun conImpuesto(s: ReporteFiscalUiState): ReporteFiscalUiState =
        s.copy(impuestoPropio = impuestoDelPeriodo(s.resumen, s.resumenCompras, aritmetica))

    // --- Resumen fiscal PDF del MES ----------------------------------------------------------------------
    // El PDF es SIEMPRE mensual. "Descargar" abre un modal con el mes PRE-SELECCIONADO y un selector para
    // elegir OTRO mes.

    /** "Descargar" del tablero fiscal → abre el modal de descarga del resumen del mes. */
    fun abrirPdfMensual() {
        if (_uiState.value.permisoDenegado) return
        // Pre-selección = el mes ACTIVO si el rango es mes; si no, el mes actual.
        val preseleccion = if (_uiState.value.rango == RangoFecha.MES) {
            _uiState.value.periodo
        } else {
            PeriodoFiscal.actual(RangoFecha.MES, _uiState.value.hoy)
        }
        _uiState.update {
            it.copy(pdfDialog = FiscalPdfDialogState(visible = true, periodo = preseleccion), pdfAviso = null)
        }
    }

    fun cerrarPdfMensual() {
        if (_uiState.value.pdfDialog.generando) return // no se cierra en vuelo
        _uiState.update { it.copy(pdfDialog = it.pdfDialog.copy(visible = false)) }
    }

    /** Avanza/retrocede el mes a descargar; no pasa del mes actual. */
    fun cambiarMesPdf(pasos: Int) {
        val s = _uiState.value
        val d = s.pdfDialog
        if (d.generando) return
        val nuevo = d.periodo.desplazar(pasos)
        if (nuevo.inicio > s.hoy) return // no se consulta el futuro
        _uiState.update { it.copy(pdfDialog = d.copy(periodo = nuevo)) }
    }

    /** Genera el PDF del mes elegido y lo emite a la bandeja de descargas (bytes por [pdfGenerado]). */
    fun generarPdfMensual() {
        val d = _uiState.value.pdfDialog
        if (d.generando) return
        // On success generando stays true until the view calls pdfGuardado. This keeps the modal
        // locked (see cerrarPdfMensual) while the bytes are being saved.
        var entregado = false // se marca al emitir el PDF
        _uiState.update { it.copy(pdfDialog = d.copy(generando = true), pdfAviso = null) }
        val anio = d.periodo.inicio.year
        val mes = d.periodo.inicio.month.number
        ejecutarOperacion(
            false,
            key = "fiscalMesPdf",
            onSuccess = { bytes ->
                exportaciones.send(
                    PdfFiscal(
                        bytes,
                        "resumen_fiscal_${anio}_${mes.toString().padStart(2, '0')}.pdf",
                    ),
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    it.copy(pdfAviso = AvisoPdfFiscal.Error(
                        e.mensaje.ifBlank { "No se pudo generar el resumen fiscal." },
                    ))
                }
            },
            onFinally = {
                if (!entregado) _uiState.update { it.copy(pdfDialog = it.pdfDialog.copy(generando = false)) }
            },
        ) {
            repository.mesPdf(anio, mes)
        }
    }

    /**
     * La vista confirma que el PDF ya se guardó (o que falló): cierra el modal y muestra un aviso efímero, así el
     * usuario ve que la acción se completó.
     */
    fun pdfGuardado(nombre: String?, error: String? = null) {
        _uiState.update {
            when {
                // A save error keeps the modal open so the user can retry. Only a successful save
                // closes it.
                error != null -> it.copy(
                    pdfDialog = it.pdfDialog.copy(generando = false),
                    pdfAviso = AvisoPdfFiscal.Error(error),
                )
                nombre != null -> it.copy(
                    pdfDialog = it.pdfDialog.copy(visible = false, generando = false),
                    pdfAviso = AvisoPdfFiscal.Listo(nombre),
                )
                else -> it.copy(pdfDialog = it.pdfDialog.copy(generando = false))
            }
        }
    }

    fun cerrarAvisoPdf() {
        _uiState.update { it.copy(pdfAviso = null) }
    }

    private fun manejarError(e: BackendException, periodo: PeriodoFiscal) {
        // A plan-limit error opens the dialog and still falls through to set the inline error. A
        // 403 only marks the permission as denied.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar el tablero fiscal" }
        _uiState.update {
            // If the summary on screen already belongs to the failed period, it is kept and only
            // the error is added. Otherwise it is replaced with an empty summary, so numbers from
            // another period are never shown under this one.
            if (it.resumenPeriodo == periodo) it.copy(error = mensaje)
            else conImpuesto(it.copy(resumen = FiscalResumenVentas.vacio(), resumenPeriodo = null, error = mensaje))
        }
    }

    // --- Lista de documentos ----------------------------------------------------------------------------

    /** Abre la lista de documentos del período, conservando las preferencias de filtro/orden previas. */
    fun abrirDocumentos() {
        if (_uiState.value.permisoDenegado) return
        _uiState.update { it.copy(subpantalla = SubpantallaFiscal.DOCUMENTOS) }
        cargarDocumentos(0)
    }

    /** Vuelve al tablero fiscal e invalida las cargas tardías de documentos/compras. */
    fun volverAlTablero() {
        // Incrementing both sequences makes any pending document or purchase response stale, so it
        // cannot reopen data after returning to the dashboard.
        docSeq++
        compSeq++
        _uiState.update {
            it.copy(
                subpantalla = SubpantallaFiscal.TABLERO,
                isCargandoDocumentos = false,
                errorDocumentos = null,
                ventaAbiertaId = null,
                documentoSinVenta = null,
                isCargandoCompras = false,
                errorCompras = null,
                errorLote = null,
                confirmacionLotes = null,
                ventaPreviewId = null,
            )
        }
    }

    fun cambiarVistaDocumentos(vista: VistaDocumentoFiscal) {
        if (_uiState.value.docVista == vista) return
        _uiState.update { it.copy(docVista = vista) }
        cargarDocumentos(0)
    }

    fun cambiarTipoDte(tipoDte: String?) {
        if (_uiState.value.docTipoDte == tipoDte) return
        _uiState.update { it.copy(docTipoDte = tipoDte) }
        cargarDocumentos(0)
    }

    fun cambiarReceptorTipo(receptorTipo: String?) {
        if (_uiState.value.docReceptorTipo == receptorTipo) return
        _uiState.update { it.copy(docReceptorTipo = receptorTipo) }
        cargarDocumentos(0)
    }

    fun cambiarOrdenDocumentos(orden: OrdenDocumentoFiscal, ascendente: Boolean) {
        val s = _uiState.value
        if (s.docOrden == orden && s.docAscendente == ascendente) return
        _uiState.update { it.copy(docOrden = orden, docAscendente = ascendente) }
        cargarDocumentos(0)
    }

    /** Guarda el texto vivo sin disparar búsquedas mientras el usuario escribe. */
    fun actualizarBusquedaDocumentos(texto: String) {
        _uiState.update { it.copy(docBusqueda = texto) }
    }

    /** Lee al backend SOLO cuando el usuario confirma el campo. */
    fun buscarDocumentos(texto: String) {
        val valor = texto.trim()
        if (_uiState.value.docBusquedaAplicada == valor) return
        // The raw text stays in the field, but the trimmed value is compared and sent. Adding
        // spaces around the same search does not reload.
        _uiState.update { it.copy(docBusqueda = texto, docBusquedaAplicada = valor) }
        cargarDocumentos(0)
    }

    fun limpiarFiltrosDocumentos() {
        _uiState.update {
            it.copy(docTipoDte = null, docReceptorTipo = null, docBusqueda = "", docBusquedaAplicada = "")
        }
        cargarDocumentos(0)
    }

    fun cargarPaginaDocumentos(page: Int) {
        // Asking for the page already shown does nothing. recargarDocumentos is the way to reload
        // it.
        if (page == _uiState.value.docPagina) return
        cargarDocumentos(page)
    }

    fun recargarDocumentos() {
        cargarDocumentos(_uiState.value.docPagina)
    }

    /** Con venta asociada abre su detalle; sin venta, muestra el documento solo. */
    fun abrirDocumento(documento: FiscalDocumento) {
        val ventaId = documento.ventaId
        if (ventaId != null) {
            _uiState.update { it.copy(ventaAbiertaId = ventaId) }
        } else {
            _uiState.update { it.copy(documentoSinVenta = documento) }
        }
    }

    fun cerrarVenta() {
        _uiState.update { it.copy(ventaAbiertaId = null) }
    }

    fun cerrarDocumentoSinVenta() {
        _uiState.update { it.copy(documentoSinVenta = null) }
    }

    private fun cargarDocumentos(pagina: Int) {
        val s = _uiState.value
        // Filters and dates come from this snapshot, so the request uses the values in effect at
        // the moment of the call.
        val (desde, hasta) = s.periodo.fechas(s.hoy)
        val seq = ++docSeq
        _uiState.update { it.copy(isCargandoDocumentos = true, errorDocumentos = null) }
        ejecutarOperacion(
            false,
            key = "fiscalDocumentos",
            onSuccess = { pag ->
                if (seq == docSeq) {
                    _uiState.update {
                        // The page shown is the one the response reports, not the one requested.
                        it.copy(isCargandoDocumentos = false, documentos = pag.documentos, docPagina = pag.pagina)
                    }
                }
            },
            onError = { e ->
                if (seq == docSeq) {
                    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                    if (e.statusCode == 403) {
                        // A 403 leaves the list and marks the whole dashboard as denied.
                        _uiState.update { it.copy(subpantalla = SubpantallaFiscal.TABLERO, permisoDenegado = true) }
                    } else {
                        val mensaje = e.mensaje.ifBlank { "No se pudieron cargar los documentos" }
                        _uiState.update { it.copy(isCargandoDocumentos = false, errorDocumentos = mensaje) }
                    }
                }
            },
        ) {
            repository.documentos(
                desde,
                hasta,
                s.docVista,
                s.docTipoDte,
                s.docReceptorTipo,
                s.docBusquedaAplicada,
                s.docOrden,
                s.docAscendente,
                pagina,
                PAGE_SIZE,
            )
        }
    }

    // --- Lista de compras -------------------------------------------------------------------------------

    /** Abre la lista de compras del período, conservando las preferencias de filtro/orden previas. */
    fun abrirCompras(filtro: FiltroCreditoCompra = FiltroCreditoCompra.TODAS) {
        if (_uiState.value.permisoDenegado) return
        _uiState.update { it.copy(subpantalla = SubpantallaFiscal.COMPRAS, compFiltro = filtro) }
        cargarCompras(0)
    }

    /** Cambia el filtro de crédito y vuelve a consultar desde la primera página. */
    fun cambiarFiltroCompras(filtro: FiltroCreditoCompra) {
        if (_uiState.value.compFiltro == filtro) return
        _uiState.update { it.copy(compFiltro = filtro) }
        cargarCompras(0)
    }

    fun cambiarOrdenCompras(orden: OrdenDocumentoFiscal, ascendente: Boolean) {
        val s = _uiState.value
        if (s.compOrden == orden && s.compAscendente == ascendente) return
        _uiState.update { it.copy(compOrden = orden, compAscendente = ascendente) }
        cargarCompras(0)
    }

    /** Guarda el texto vivo sin disparar búsquedas mientras el usuario escribe. */
    fun actualizarBusquedaCompras(texto: String) {
        _uiState.update { it.copy(compBusqueda = texto) }
    }

    /** Lee al backend SOLO cuando el usuario confirma el campo. */
    fun buscarCompras(texto: String) {
        val valor = texto.trim()
        if (_uiState.value.compBusquedaAplicada == valor) return
        _uiState.update { it.copy(compBusqueda = texto, compBusquedaAplicada = valor) }
        cargarCompras(0)
    }

    fun cargarPaginaCompras(page: Int) {
        if (page == _uiState.value.compPagina) return
        cargarCompras(page)
    }

    /** Reintento del estado de error conservando la página vigente. */
    fun recargarCompras() {
        cargarCompras(_uiState.value.compPagina)
    }

    private fun cargarCompras(pagina: Int) {
        val s = _uiState.value
        val (desde, hasta) = s.periodo.fechas(s.hoy)
        val seq = ++compSeq
        _uiState.update { it.copy(isCargandoCompras = true, errorCompras = null) }
        ejecutarOperacion(
            false,
            key = "fiscalCompras",
            onSuccess = { pag ->
                if (seq == compSeq) {
                    _uiState.update { it.copy(isCargandoCompras = false, compras = pag.compras, compPagina = pag.pagina) }
                }
            },
            onError = { e ->
                if (seq == compSeq) {
                    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                    if (e.statusCode == 403) {
                        _uiState.update { it.copy(subpantalla = SubpantallaFiscal.TABLERO, permisoDenegado = true) }
                    } else {
                        val mensaje = e.mensaje.ifBlank { "No se pudieron cargar las compras" }
                        _uiState.update { it.copy(isCargandoCompras = false, errorCompras = mensaje) }
                    }
                }
            },
        ) {
            repository.compras(
                desde,
                hasta,
                s.compFiltro,
                s.compBusquedaAplicada,
                s.compOrden,
                s.compAscendente,
                pagina,
                PAGE_SIZE,
            )
        }
    }

    // --- Certificación de ventas del día ----------------------------------------------------------------

    /** Abre el panel y carga los candidatos de la fecha elegida. */
    fun abrirCertificarLote() {
        if (_uiState.value.permisoDenegado) return
        _uiState.update { it.copy(subpantalla = SubpantallaFiscal.LOTE, isCargandoLote = true, errorLote = null) }
        cargarCandidatos(conservarExcluidas = false)
    }

    fun recargarLote() {
        if (_uiState.value.isCargandoLote || _uiState.value.certificandoLotes) return
        _uiState.update { it.copy(isCargandoLote = true, errorLote = null) }
        cargarCandidatos(conservarExcluidas = false)
    }

    /** Cambia la fecha seleccionada, dentro de la ventana fiscal permitida (hoy y los 5 días previos). */
    fun cambiarFechaLote(fecha: LocalDate) {
        val s = _uiState.value
        if (s.certificandoLotes || s.fechaLote == fecha) return
        val hoy = hoy()
        // The window uses a fresh hoy() and includes both ends: six days in all. For example, on
        // the 20th, dates from the 15th to the 20th are accepted.
        if (fecha > hoy || fecha < hoy.minus(5, DateTimeUnit.DAY)) return
        _uiState.update {
            it.copy(
                fechaLote = fecha,
                isCargandoLote = true,
                candidatos = emptyList(),
                lotes = emptyList(),
                errorLote = null,
                excluidas = emptySet(),
                estadosLote = emptyMap(),
                ventaPreviewId = null,
            )
        }
        cargarCandidatos(conservarExcluidas = false)
    }

    /** Consulta los `CandidatoConsolidacion` del día y arma los primeros lotes. */
    private fun cargarCandidatos(conservarExcluidas: Boolean) {
        val seq = ++candidatosSeq
        // The date is captured at launch. A response for an older date is also dropped by the
        // sequence check.
        val fecha = _uiState.value.fechaLote
        ejecutarOperacion(
            false,
            key = "candidatosConsolidacion",
            onSuccess = { candidatos ->
                if (seq == candidatosSeq) {
                    _uiState.update {
                        // Exclusions survive only when reloading after a certification. Every
                        // other reload starts with none.
                        val excluidas = if (conservarExcluidas) it.excluidas else emptySet()
                        val base = it.copy(
                            isCargandoLote = false,
                            candidatos = candidatos,
                            excluidas = excluidas,
                            errorLote = null,
                        )
                        // The lots are rebuilt from `base`, so they use the new candidates and the
                        // exclusions chosen above.
                        base.copy(lotes = rearmar(base, base.tamanoLote))
                    }
                }
            },
            onError = { e -> if (seq == candidatosSeq) manejarErrorLote(e) },
        ) {
            repository.candidatosConsolidacion(fecha.toString(), true)
        }
    }

    /** Abre el preview de una venta del panel de lotes. */
    fun abrirVentaPreview(ventaId: Long) {
        _uiState.update { it.copy(ventaPreviewId = ventaId) }
    }

    fun cerrarVentaPreview() {
        _uiState.update { it.copy(ventaPreviewId = null) }
    }

    /** Cambia el tamaño del lote y rearma; se deshabilita durante la certificación. */
    fun cambiarTamanoLote(tamano: Int) {
        val s = _uiState.value
        if (s.certificandoLotes || s.tamanoLote == tamano) return
        _uiState.update { it.copy(tamanoLote = tamano, lotes = rearmar(it, tamano)) }
    }

    /** "Reorganizar lotes": vuelve a agruparlas respetando el tamaño actual. */
    fun reorganizarLotes() {
        if (_uiState.value.certificandoLotes) return
        _uiState.update { it.copy(lotes = rearmar(it, it.tamanoLote)) }
    }

    /** Excluye una venta de los lotes antes de certificar, sin reagrupar el resto. */
    fun excluirVenta(ventaId: Long) {
        if (_uiState.value.certificandoLotes) return
        _uiState.update { s ->
            val lotes = s.lotes
                .map { lote -> lote.copy(ventaIds = lote.ventaIds - ventaId) }
                .filter { it.ventaIds.isNotEmpty() } // un lote sin ventas desaparece
            s.copy(lotes = lotes, excluidas = s.excluidas + ventaId)
        }
    }

    /**
     * Reincluye una venta excluida: la agrega al último lote de su turno donde todavía cabe o, si no cabe en
     * ninguno, en un lote nuevo justo después del último de ese turno.
     */
    fun reincluirVenta(ventaId: Long) {
        if (_uiState.value.certificandoLotes) return
        _uiState.update { s ->
            val candidato = s.candidatos.firstOrNull { it.ventaId == ventaId && it.consolidable } ?: return@update s
            val porId = s.candidatos.associateBy { it.ventaId }
            val lotes = s.lotes.toMutableList()
            // The target lot must belong to the same cash opening. Its current total adds up the
            // candidates' totals, and an id with no candidate counts as zero.
            val indiceDestino = lotes.indexOfLast { lote ->
                lote.aperturaCajaId == candidato.aperturaCajaId &&
                    LotesConsolidacion.cabe(
                        lote.ventaIds.size,
                        lote.ventaIds.fold(Decimal.ZERO) { acc, id -> acc.mas(porId[id]?.total ?: Decimal.ZERO) },
                        candidato.total,
                        s.tamanoLote,
                    )
            }
            if (indiceDestino < 0) {
                // If the shift has no lot yet, indexOfLast gives -1, so the new lot is inserted at
                // position 0.
                val ultimoDelTurno = lotes.indexOfLast { it.aperturaCajaId == candidato.aperturaCajaId }
                lotes.add(
                    ultimoDelTurno + 1,
                    LoteConsolidacion(candidato.aperturaCajaId, candidato.numeroTurno, listOf(ventaId)),
                )
            } else {
                val lote = lotes[indiceDestino]
                // This keeps the lot's ids in ascending order after the sale is added.
                val ids = (lote.ventaIds + ventaId).sortedBy { id -> porId[id]?.ventaId }
                lotes[indiceDestino] = lote.copy(ventaIds = ids)
            }
            s.copy(lotes = lotes, excluidas = s.excluidas - ventaId)
        }
    }

    /** Agrupa en lotes los candidatos consolidables no excluidos con el tamaño dado. */
    private fun rearmar(s: ReporteFiscalUiState, tamano: Int): List<LoteConsolidacion> =
        LotesConsolidacion.armar(s.candidatos.filter { it.consolidable && it.ventaId !in s.excluidas }, tamano)

    /** Toda acción de certificación siempre confirma antes de llamar al backend. */
    fun certificarLotes() {
        val s = _uiState.value
        if (s.certificandoLotes || s.lotes.isEmpty()) return
        // The confirmation keeps a snapshot of the lots shown now. Later regrouping does not
        // change what gets certified.
        _uiState.update { it.copy(confirmacionLotes = s.lotes) }
    }

    fun certificarLote(lote: LoteConsolidacion) {
        if (_uiState.value.certificandoLotes) return
        _uiState.update { it.copy(confirmacionLotes = listOf(lote)) }
    }

    fun cancelarCertificacion() {
        _uiState.update { it.copy(confirmacionLotes = null) }
    }

    fun confirmarCertificacion() {
        val lotes = _uiState.value.confirmacionLotes ?: return
        // The confirmation is cleared before starting, so a second tap cannot start the same batch
        // twice.
        _uiState.update { it.copy(confirmacionLotes = null) }
        ejecutarCertificacion(lotes)
    }

    fun reintentarLote(lote: LoteConsolidacion) {
        // This calls ejecutarCertificacion directly, and the lot's stored idempotency key is
        // reused.
        ejecutarCertificacion(listOf(lote))
    }

    private fun ejecutarCertificacion(lotes: List<LoteConsolidacion>) {
        if (_uiState.value.certificandoLotes || lotes.isEmpty()) return
        _uiState.update { s ->
            s.copy(
                certificandoLotes = true,
                certificacionActual = 0,
                certificacionTotal = lotes.size,
                estadosLote = s.estadosLote + lotes.associate { it.clave to EstadoLote.Esperando },
            )
        }
        // Certification runs directly in viewModelScope instead of ejecutarOperacion. It continues
        // until every lot finishes or the scope is cancelled.
        viewModelScope.launch {
            for (lote in lotes) {
                // Lots are certified one after another, never in parallel. When
                // certificarConReintentos returns false, the loop stops and the remaining lots
                // keep their Esperando state.
                val seguir = certificarConReintentos(lote)
                // The counter also counts the lot that stopped the batch, so lotesProcesados can
                // end below totalLotes when the loop breaks.
                _uiState.update { it.copy(certificacionActual = it.certificacionActual + 1) }
                if (!seguir) break
            }
            _uiState.update { it.copy(certificandoLotes = false) }
            avisarResultado(lotes.map { it.clave })
            // Exclusions are kept so the sales the user removed by hand stay out of the lots
            // rebuilt from the refreshed candidates.
            cargarCandidatos(conservarExcluidas = true)
        }
    }

    /**
     * Certifica un lote reutilizando su `Idempotency-Key`: ante un fallo temporal se espera y se reintenta hasta
     * 4 veces. Devuelve `true` si terminó (certificado, error definitivo o pendiente por red), `false` si la
     * sesión cayó o no hay permiso y no tiene sentido seguir con el resto.
     */
    private suspend fun certificarConReintentos(lote: LoteConsolidacion): Boolean {
        val clave = lote.clave
        // The key is stored per lot key and never removed, so every retry in the loop below and
        // every later reintentarLote for the same lot sends the same Idempotency-Key. This lets
        // the backend recognise a repeated request instead of certifying the same sales twice.
        val idempotencyKey = clavesIdempotencia.getOrPut(clave) { Uuid.random().toString() }
        var intento = 0
        while (true) {
            ponerEstadoLote(clave, if (intento == 0) EstadoLote.Enviando else EstadoLote.Certificando(intento, ESPERAS_REINTENTO_SEG.size + 1))
            try {
                val certificado = repository.certificarLote(idempotencyKey, lote.ventaIds, lote.aperturaCajaId)
                ponerEstadoLote(clave, EstadoLote.Certificado(certificado.serie, certificado.numero))
                return true
            } catch (error: UnauthorizedException) {
                // La sesión venció: el resto de lotes no tiene sentido.
                ponerEstadoLote(clave, EstadoLote.Error(error.mensaje))
                return false
            } catch (backend: BackendException) {
                // A 403 stops the whole batch just like an expired session, because the remaining
                // lots would fail the same way.
                if (backend.statusCode == 403) {
                    ponerEstadoLote(clave, EstadoLote.Error(backend.mensaje))
                    return false
                }
                if (!esTransitorio(backend)) {
                    // Definitivo (reglas violadas, validación): reintentar no arregla nada.
                    ponerEstadoLote(clave, EstadoLote.Error(backend.mensaje))
                    return true
                }
                // ESPERAS_REINTENTO_SEG has four entries, so a lot gets at most five calls: the
                // first plus four retries. Only after the fifth transient failure (intento == 4)
                // does it end as PendienteConfirmar, after 5 + 15 + 30 + 60 = 110 seconds of
                // waiting.
                if (intento >= ESPERAS_REINTENTO_SEG.size) {
                    // Sin respuesta definitiva tras todos los reintentos: queda pendiente de confirmar.
                    ponerEstadoLote(clave, EstadoLote.PendienteConfirmar)
                    return true
                }
                // The retry number is shown before the wait, so the UI reports the next attempt
                // while the delay runs.
                ponerEstadoLote(clave, EstadoLote.Certificando(intento + 1, ESPERAS_REINTENTO_SEG.size + 1))
                // The waits are in seconds. For example, intento 2 waits 30 s, or 30,000 ms,
                // before the third retry.
                delay(ESPERAS_REINTENTO_SEG[intento] * 1000L)
            }
            intento++
        }
    }

    /**
     * Fallo que vale la pena reintentar con la misma clave: sin red (`0`), timeout (`-1`) o un 5xx. Un
     * `IDEMPOTENCY_DUPLICATE` viene con 409 pero mientras siga en curso hay que esperar igual, igual que un 409
     * cuyo mensaje indica que el lote se está certificando. Cualquier otro 4xx no se arregla repitiendo.
     */
    private fun esTransitorio(error: BackendException): Boolean = when {
        // 0 and -1 are the client-side codes for no network and timeout. Both are retried with the
        // same key, like any status of 500 or above.
        error.statusCode == 0 || error.statusCode == -1 || error.statusCode >= 500 -> true
        error.statusCode == 409 && error.codigo == "IDEMPOTENCY_DUPLICATE" -> true
        // Any other 409 is retried only when its message contains MENSAJE_LOTE_EN_VUELO, matched
        // without regard to case. Every other 409 is final.
        error.statusCode == 409 -> error.mensaje.contains(MENSAJE_LOTE_EN_VUELO, ignoreCase = true)
        else -> false
    }

    private fun ponerEstadoLote(clave: String, estado: EstadoLote) {
        _uiState.update { it.copy(estadosLote = it.estadosLote + (clave to estado)) }
    }

    /** Anuncia el resultado AL FINAL de la tanda, en un solo mensaje, no lote por lote. */
    private fun avisarResultado(claves: List<String>) {
        val estados = _uiState.value.estadosLote
        // Only this batch's keys are counted. A lot left in Esperando after a stop is not included
        // in any group.
        val exitos = claves.count { estados[it] is EstadoLote.Certificado }
        val errores = claves.count { estados[it] is EstadoLote.Error }
        val pendientes = claves.count { estados[it] is EstadoLote.PendienteConfirmar }

        val partes = listOfNotNull(
            exitos.takeIf { it > 0 }?.let { if (it == 1) "1 certificado" else "$it certificados" },
            errores.takeIf { it > 0 }?.let { "$it con error" },
            pendientes.takeIf { it > 0 }?.let { if (it == 1) "1 pendiente" else "$it pendientes" },
        )
        // No message is sent when no lot in the batch reached Certificado, Error or
        // PendienteConfirmar.
        if (partes.isEmpty()) return

        // The overlay is a success only when every counted lot was certified. Any error or pending
        // lot turns it into a warning.
        val todoBien = errores == 0 && pendientes == 0
        uiMessageBus?.emit(
            UiMessage(
                title = if (claves.size == 1) "Certificación del lote" else "Certificación por lote",
                text = partes.joinToString(", ") + ".",
                type = if (todoBien) OverlayType.SUCCESS else OverlayType.WARNING,
                position = OverlayPosition.BOTTOM,
                duration = OverlayDuration.LONG,
                icon = OverlayIcon.Vector(AppIcons.receiptLong),
            ),
        )
    }

    private fun manejarErrorLote(e: BackendException) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val mensaje = when (e.statusCode) {
            403 -> "No tenés permiso para certificar por lote."
            // For the candidate list, a 409 means batch consolidation is not enabled for the
            // company.
            409 -> e.mensaje.ifBlank { "La consolidación CF por lote no está activa para esta empresa." }
            else -> e.mensaje.ifBlank { "No se pudieron cargar las ventas del día." }
        }
        _uiState.update { it.copy(isCargandoLote = false, errorLote = mensaje) }
    }

    private companion object {
        /** Fragmento del mensaje del 409 que indica que el lote todavía se está certificando. */
        const val MENSAJE_LOTE_EN_VUELO = "se está certificando"

        /** Último día del mes en que se muestra el aviso de cierre del mes anterior. */
        const val DIAS_AVISO_CIERRE = 10
        /** Tamaño de página de los documentos y compras del período. */
        const val PAGE_SIZE = 20

        /** Esperas (segundos) antes de cada reintento de un lote que no respondió. */
        val ESPERAS_REINTENTO_SEG = listOf(5, 15, 30, 60)
    }
}
