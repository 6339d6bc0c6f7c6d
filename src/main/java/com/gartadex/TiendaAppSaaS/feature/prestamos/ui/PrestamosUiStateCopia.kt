package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoAbonoResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * El ViewModel nombra algunos campos de otra forma que las pantallas (sinPermiso por
 * permisoDenegado, aviso por exportAviso...): esta copia acepta los dos nombres y guarda en el campo
 * que leen las pantallas. Los de otra versión del estado que aquí no existen se aceptan y no se
 * guardan.
 */
internal fun PrestamosUiState.copy(
    page: PageResponse<PrestamoResumenResponse> = this.page,
    listaConsulta: Pair<String, Int>? = this.listaConsulta,
    cargado: Boolean = this.cargado,
    isLoading: Boolean = this.isLoading,
    error: String? = this.error,
    pageSize: Int = this.pageSize,
    permisoDenegado: Boolean = this.permisoDenegado,
    hoy: LocalDate = this.hoy,
    busqueda: String = this.busqueda,
    filtroTipo: TipoPrestamo? = this.filtroTipo,
    filtroSoloActivos: Boolean = this.filtroSoloActivos,
    filtroEstadoPago: EstadoPagoPrestamo? = this.filtroEstadoPago,
    filtroContraparteTipo: ContraparteTipo? = this.filtroContraparteTipo,
    filtroContraparteId: Long? = this.filtroContraparteId,
    filtroContraparteNombre: String? = this.filtroContraparteNombre,
    filtroDesde: String? = this.filtroDesde,
    filtroHasta: String? = this.filtroHasta,
    mostrarFiltroAvanzado: Boolean = this.mostrarFiltroAvanzado,
    filtroDraft: PrestamoFiltroDraft = this.filtroDraft,
    kpis: PrestamoKpisResponse? = this.kpis,
    isKpisLoading: Boolean = this.isKpisLoading,
    selectedId: Long? = this.selectedId,
    panelMode: PrestamoPanelMode = this.panelMode,
    detalle: PrestamoDetalleResponse? = this.detalle,
    isDetalleLoading: Boolean = this.isDetalleLoading,
    detalleError: String? = this.detalleError,
    form: PrestamoFormState = this.form,
    isSubmitting: Boolean = this.isSubmitting,
    formError: String? = this.formError,
    mostrarDialogConfirmacion: Boolean = this.mostrarDialogConfirmacion,
    prestamoEnEdicion: PrestamoDetalleResponse? = this.prestamoEnEdicion,
    editForm: PrestamoEditFormState = this.editForm,
    isLoadingEdicion: Boolean = this.isLoadingEdicion,
    edicionError: String? = this.edicionError,
    abonoForm: AbonoFormState = this.abonoForm,
    abonoAConfirmar: AbonoAConfirmar? = this.abonoAConfirmar,
    abonoAAnular: PrestamoAbonoResponse? = this.abonoAAnular,
    anularAbono: ConfirmacionPrestamoState = this.anularAbono,
    fuentesDinero: List<FuenteDineroComboResponse> = this.fuentesDinero,
    isCargandoFuentes: Boolean = this.isCargandoFuentes,
    fuentesError: String? = this.fuentesError,
    mostrarSelectorFuente: Boolean = this.mostrarSelectorFuente,
    selectorFuenteTarget: SelectorFuenteTarget = this.selectorFuenteTarget,
    contrapartes: Map<ContraparteTipo, List<ContraparteUiModel>> = this.contrapartes,
    cargandoContrapartes: Set<ContraparteTipo> = this.cargandoContrapartes,
    refrescandoContrapartes: Set<ContraparteTipo> = this.refrescandoContrapartes,
    contrapartesError: String? = this.contrapartesError,
    isCreandoPersona: Boolean = this.isCreandoPersona,
    personaError: String? = this.personaError,
    mostrarDialogContraparte: Boolean = this.mostrarDialogContraparte,
    selectorContraparteTarget: SelectorContraparteTarget = this.selectorContraparteTarget,
    contraparteTab: ContraparteTipo = this.contraparteTab,
    incobrable: ConfirmacionPrestamoState? = this.incobrable,
    anular: ConfirmacionPrestamoState? = this.anular,
    isExportando: Boolean = this.isExportando,
    exportAviso: AvisoArchivo? = this.exportAviso,
    sinPermiso: Boolean = permisoDenegado,
    isLoadingKpis: Boolean = isKpisLoading,
    aviso: AvisoArchivo? = exportAviso,
    isFiltroAvanzadoOpen: Boolean = mostrarFiltroAvanzado,
    query: String = busqueda,
    filtroEstado: EstadoPagoPrestamo? = filtroEstadoPago,
    filtroFechaDesde: String? = filtroDesde,
    filtroFechaHasta: String? = filtroHasta,
    soloPendientes: Boolean = filtroSoloActivos,
    registrarAbono: AbonoFormState = abonoForm,
    crear: PrestamoFormState = form,
    mostrarConfirmacion: Boolean = mostrarDialogConfirmacion,
    prestamoAEditar: PrestamoDetalleResponse? = prestamoEnEdicion,
    detalleEdicion: PrestamoDetalleResponse? = prestamoAEditar,
    errorGuardado: String? = formError,
    mensajeError: String? = errorGuardado,
    cargandoEdicion: Boolean = isLoadingEdicion,
    errorEdicion: String? = edicionError,
    errorFuentes: String? = fuentesError,
    personaNuevaError: String? = personaError,
    selectorContraparteVisible: Boolean = mostrarDialogContraparte,
    panelActivo: PrestamoPanelMode = panelMode,
    @Suppress("UNUSED_PARAMETER") isConfirming: Any? = null,
    @Suppress("UNUSED_PARAMETER") confirmacion: Any? = null,
    @Suppress("UNUSED_PARAMETER") confirmacionError: Any? = null,
    @Suppress("UNUSED_PARAMETER") abonoIncidencia: Any? = null,
    @Suppress("UNUSED_PARAMETER") abonoPrestamoId: Any? = null,
    @Suppress("UNUSED_PARAMETER") mostrarConfirmacionAbono: Any? = null,
    @Suppress("UNUSED_PARAMETER") mostrarDialogAnular: Any? = null,
): PrestamosUiState = copy(
    page = page,
    listaConsulta = listaConsulta,
    cargado = cargado,
    isLoading = isLoading,
    error = error,
    pageSize = pageSize,
    permisoDenegado = sinPermiso,
    hoy = hoy,
    busqueda = query,
    filtroTipo = filtroTipo,
    filtroSoloActivos = soloPendientes,
    filtroEstadoPago = filtroEstado,
    filtroContraparteTipo = filtroContraparteTipo,
    filtroContraparteId = filtroContraparteId,
    filtroContraparteNombre = filtroContraparteNombre,
    filtroDesde = filtroFechaDesde,
    filtroHasta = filtroFechaHasta,
    mostrarFiltroAvanzado = isFiltroAvanzadoOpen,
    filtroDraft = filtroDraft,
    kpis = kpis,
    isKpisLoading = isLoadingKpis,
    selectedId = selectedId,
    panelMode = panelActivo,
    detalle = detalle,
    isDetalleLoading = isDetalleLoading,
    detalleError = detalleError,
    form = crear,
    isSubmitting = isSubmitting,
    formError = mensajeError,
    mostrarDialogConfirmacion = mostrarConfirmacion,
    prestamoEnEdicion = detalleEdicion,
    editForm = editForm,
    isLoadingEdicion = cargandoEdicion,
    edicionError = errorEdicion,
    abonoForm = registrarAbono,
    abonoAConfirmar = abonoAConfirmar,
    abonoAAnular = abonoAAnular,
    anularAbono = anularAbono,
    fuentesDinero = fuentesDinero,
    isCargandoFuentes = isCargandoFuentes,
    fuentesError = errorFuentes,
    mostrarSelectorFuente = mostrarSelectorFuente,
    selectorFuenteTarget = selectorFuenteTarget,
    contrapartes = contrapartes,
    cargandoContrapartes = cargandoContrapartes,
    refrescandoContrapartes = refrescandoContrapartes,
    contrapartesError = contrapartesError,
    isCreandoPersona = isCreandoPersona,
    personaError = personaNuevaError,
    mostrarDialogContraparte = selectorContraparteVisible,
    selectorContraparteTarget = selectorContraparteTarget,
    contraparteTab = contraparteTab,
    incobrable = incobrable,
    anular = anular,
    isExportando = isExportando,
    exportAviso = aviso,
)

/**
 * Nombres del ViewModel: errorContraparte, errorFuente, contraparteIdentificacion.
 */
internal fun PrestamoFormState.copy(
    tipo: TipoPrestamo = this.tipo,
    contraparteTipo: ContraparteTipo = this.contraparteTipo,
    contraparteId: Long? = this.contraparteId,
    contraparteNombre: String = this.contraparteNombre,
    contraparteSubtitulo: String = this.contraparteSubtitulo,
    montoCents: Long = this.montoCents,
    fechaPrestamo: String = this.fechaPrestamo,
    fechaLimite: String? = this.fechaLimite,
    afectaCaja: Boolean = this.afectaCaja,
    fuenteDineroId: Long? = this.fuenteDineroId,
    fuenteDineroNombre: String = this.fuenteDineroNombre,
    nota: String = this.nota,
    contraparteError: String? = this.contraparteError,
    montoError: String? = this.montoError,
    fuenteError: String? = this.fuenteError,
    errorContraparte: String? = contraparteError,
    contraparteIdentificacion: String = contraparteSubtitulo,
    errorFuente: String? = fuenteError,
    @Suppress("UNUSED_PARAMETER") contraparteBusqueda: Any? = null,
): PrestamoFormState = copy(
    tipo = tipo,
    contraparteTipo = contraparteTipo,
    contraparteId = contraparteId,
    contraparteNombre = contraparteNombre,
    contraparteSubtitulo = contraparteIdentificacion,
    montoCents = montoCents,
    fechaPrestamo = fechaPrestamo,
    fechaLimite = fechaLimite,
    afectaCaja = afectaCaja,
    fuenteDineroId = fuenteDineroId,
    fuenteDineroNombre = fuenteDineroNombre,
    nota = nota,
    contraparteError = errorContraparte,
    montoError = montoError,
    fuenteError = errorFuente,
)

/**
 * errorFuente es el nombre que usa el ViewModel para fuenteError.
 */
internal fun AbonoFormState.copy(
    montoCents: Long = this.montoCents,
    fechaAbono: String = this.fechaAbono,
    afectaCaja: Boolean = this.afectaCaja,
    fuenteDineroId: Long? = this.fuenteDineroId,
    fuenteDineroNombre: String = this.fuenteDineroNombre,
    nota: String = this.nota,
    montoError: String? = this.montoError,
    fuenteError: String? = this.fuenteError,
    errorFuente: String? = fuenteError,
): AbonoFormState = copy(
    montoCents = montoCents,
    fechaAbono = fechaAbono,
    afectaCaja = afectaCaja,
    fuenteDineroId = fuenteDineroId,
    fuenteDineroNombre = fuenteDineroNombre,
    nota = nota,
    montoError = montoError,
    fuenteError = errorFuente,
)

/**
 * mensaje es el nombre que usa el ViewModel para error.
 */
internal fun AbonoAConfirmar.copy(
    form: AbonoFormState = this.form,
    saldaTotal: Boolean = this.saldaTotal,
    isSubmitting: Boolean = this.isSubmitting,
    error: String? = this.error,
    mensaje: String? = error,
): AbonoAConfirmar = copy(
    form = form,
    saldaTotal = saldaTotal,
    isSubmitting = isSubmitting,
    error = mensaje,
)


/** Estado inicial con el tamaño de página guardado y la fecha de hoy de la empresa. */
internal fun PrestamosUiState(pageSize: Int, fecha: LocalDate): PrestamosUiState =
    PrestamosUiState(pageSize = pageSize, hoy = fecha)

internal fun PrestamoFormState(fecha: String): PrestamoFormState = PrestamoFormState(fechaPrestamo = fecha)

internal fun AbonoAConfirmar(form: AbonoFormState, checkSaldarTotal: Boolean): AbonoAConfirmar =
    AbonoAConfirmar(form = form, saldaTotal = checkSaldarTotal)

internal fun ConfirmacionPrestamoState(errorMessage: String?): ConfirmacionPrestamoState =
    ConfirmacionPrestamoState(error = errorMessage)

/** Un préstamo ya pagado solo deja editar la nota. */
internal fun PrestamoEditFormState(
    fechaPrestamo: String,
    fechaLimite: String?,
    nota: String,
    puedeEditarMonto: Boolean,
    originalMontoCents: Long,
    estaPagado: Boolean,
): PrestamoEditFormState = PrestamoEditFormState(
    fechaPrestamo = fechaPrestamo,
    fechaLimite = fechaLimite,
    nota = nota,
    puedeEditarMonto = puedeEditarMonto,
    montoCents = originalMontoCents,
    soloNota = estaPagado,
)

internal fun PrestamoFiltroConsulta(
    tipo: String?,
    estadoPago: String?,
    contraparteTipo: String?,
    contraparteId: Long?,
    desde: String?,
    hasta: String?,
    activa: Boolean?,
): PrestamoFiltroConsulta = PrestamoFiltroConsulta(
    tipo = tipo, estadoPago = estadoPago, contraparteTipo = contraparteTipo,
    contraparteId = contraparteId, desde = desde, hasta = hasta, soloActivos = activa,
)

internal fun CrearPrestamoRequest(
    tipo: String,
    contraparteTipo: String,
    contraparteId: Long?,
    montoOriginal: Decimal,
    fechaPactada: String,
    fechaLimite: String?,
    afectaCaja: Boolean,
    fuenteDineroId: Long?,
    descripcion: String?,
    uuidSyncPrestamo: String?,
): CrearPrestamoRequest = CrearPrestamoRequest(
    tipo = tipo, contraparteTipo = contraparteTipo, contraparteId = contraparteId,
    monto = montoOriginal, fechaPrestamo = fechaPactada, fechaLimite = fechaLimite,
    afectaCaja = afectaCaja, fuenteDineroId = fuenteDineroId, nota = descripcion,
    uuidSync = uuidSyncPrestamo,
)

internal fun RegistrarAbonoPrestamoRequest(
    monto: Decimal,
    fechaAbono: String?,
    afectaCaja: Boolean,
    fuenteDineroId: Long?,
    nota: String?,
    idempotencyKey: String?,
): RegistrarAbonoPrestamoRequest = RegistrarAbonoPrestamoRequest(
    monto = monto, fechaAbono = fechaAbono, afectaCaja = afectaCaja,
    fuenteDineroId = fuenteDineroId, nota = nota, uuidSync = idempotencyKey,
)

internal fun ActualizarPrestamoRequest(
    fechaPrestamo: String?,
    fechaLimite: String?,
    nota: String?,
    montoTotal: Decimal?,
): ActualizarPrestamoRequest =
    ActualizarPrestamoRequest(fechaPrestamo = fechaPrestamo, fechaLimite = fechaLimite, nota = nota, monto = montoTotal)

internal fun Long.centavosADecimal(): Decimal = centavosADecimal(this)

internal fun aCentavos(monto: Decimal): Long = monto.aCentavos()
