package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.soloDecimal
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlidingTabs
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.formatoCosto
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaItemResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackendState
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura as MiniaturaProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton as BotonApp

// Piezas de la pantalla de transferencias que no existen en otra parte, escritas desde sus llamadas.

/** Acciones con los nombres de la pantalla (onXxx). */
fun TransferenciasActions(
    onBusquedaChange: (String) -> Unit,
    onFiltroEstadoOrigenChange: (TransferenciaFiltroTab) -> Unit,
    onPageChange: (Int) -> Unit,
    onPageSizeChange: (Int) -> Unit,
    onRefresh: () -> Unit,
    onTransferenciaClick: (Long) -> Unit,
    onDetalleRefresh: () -> Unit,
    onBack: () -> Unit,
    onCreateClick: () -> Unit,
    @Suppress("UNUSED_PARAMETER") conNombresOn: Unit = Unit,
) = TransferenciasActions(
    onBusquedaChange, onFiltroEstadoOrigenChange, onPageChange, onPageSizeChange, onRefresh,
    onTransferenciaClick, onDetalleRefresh, onBack, onCreateClick,
)

/** La pantalla la abre con su panel (detalle o formulario) como [formContent]. */
@Composable
fun TransferenciasContent(
    uiState: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    formContent: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
) = Box(modifier) {
    TransferenciasContentBody(uiState, actions, puedeCrear, uiState.panelMode != TransferenciaPanelMode.NONE, formContent)
}

/** Lista a la izquierda y, con un panel abierto, el panel a la derecha. */
@Composable
internal fun TransferenciasContentBox(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    scope: BoxWithConstraintsScope,
) {
    val anchoPanel = (scope.maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(Modifier.fillMaxSize()) { Listado(state, actions, puedeCrear) }
        }
        if (abierto) panel(Modifier.width(anchoPanel).fillMaxHeight())
    }
}

/** Panel de detalle o de formulario, según el modo del estado. */
@Composable
internal fun contentLambda(viewModel: TransferenciasViewModel, state: TransferenciasUiState, modifier: Modifier) {
    if (state.enFormulario) {
        TransferenciaFormPanel(
            state = state,
            aritmetica = viewModel.aritmetica,
            callbacks = TransferenciaFormCallbacks(
                onVolver = viewModel::atras,
                onOrigen = viewModel::seleccionarOrigen,
                onDestino = viewModel::seleccionarDestino,
                onMotivo = viewModel::setMotivoTraslado,
                onReferencia = viewModel::setReferenciaExterna,
                onObservacion = viewModel::setObservacion,
                onReintentarBodegas = viewModel::cargarBodegas,
                onAbrirBuscador = viewModel::abrirSelectorProducto,
                onCerrarBuscador = viewModel::volverACrear,
                onBuscar = viewModel::buscarProducto,
                onReintentarProductos = viewModel::recargarProductosOrigen,
                onElegirProducto = viewModel::seleccionarProductoEditor,
                onLimpiarEditor = viewModel::limpiarEditor,
                onPresentacion = viewModel::setEditorPresentacion,
                onCantidad = viewModel::setEditorCantidad,
                onAgregarLinea = viewModel::agregarLinea,
                onQuitarLinea = viewModel::quitarLinea,
                onGuardar = viewModel::confirmarCrear,
            ),
            modifier = modifier,
        )
    } else {
        TransferenciaDetalleContent(
            state = state,
            callbacks = TransferenciaDetalleCallbacks(
                onCerrar = viewModel::cerrarPanel,
                onRecargar = viewModel::refreshDetalle,
                onEditar = viewModel::abrirEditar,
                onAnular = viewModel::abrirAnular,
                onMotivoAnulacion = viewModel::updateMotivoAnulacion,
                onConfirmarAnulacion = viewModel::confirmarAnulacion,
                onCerrarAnular = viewModel::cerrarAnular,
                onUpdateEditar = viewModel::updateEditar,
                onConfirmarEditar = viewModel::confirmarEditar,
                onCerrarEditar = viewModel::cerrarEditar,
            ),
            puedeTransferir = viewModel.puedeTransferir,
            modifier = modifier,
        )
    }
}

/** Panel de la pantalla tomado del ViewModel ya creado por la navegación. */
@Composable
fun TransferenciasCenterPanel(modifier: Modifier) {
    val vm: TransferenciasViewModel = viewModel()
    val state by vm.uiState.collectAsState()
    contentLambda(vm, state, modifier)
}

@Composable
internal fun PanelDerecho(modifier: Modifier) = TransferenciasCenterPanel(modifier)

/** Lista en columna lateral. */
@Composable
internal fun TransferenciasSidePanel(state: TransferenciasUiState, actions: TransferenciasActions, modifier: Modifier) {
    AppElevatedCard(modifier = modifier) {
        Column(Modifier.fillMaxSize()) { Listado(state, actions, puedeCrear = false) }
    }
}

/** Vista sin ViewModel (previews). */
@Composable
fun TransferenciasScreen(uiState: TransferenciasUiState, onEvent: (Any?) -> Unit) {
    TransferenciasContent(uiState, TransferenciasActions(), puedeCrear = false, formContent = {})
}

/** Encabezado: título, búsqueda, tamaño de página, recargar y nueva. */
@Composable
internal fun Header(state: TransferenciasUiState, actions: TransferenciasActions, puedeCrear: Boolean) {
    var menuPagina by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            "Transferencias", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, style = AppTheme.typography.headlineMedium,
        )
        AppTextField(
            value = state.busqueda, onValueChange = actions.updateBusqueda,
            placeholder = "Buscar por código, origen o destino",
            modifier = Modifier.width(Dimens.ventasSearchWidth),
        )
        Box {
            AppToolbarButton(onClick = { menuPagina = true }, label = "${state.pageSize} / pág.", trailingChevron = true)
            AppDropdownMenu(
                expanded = menuPagina, onDismiss = { menuPagina = false },
                options = TAMANOS_PAGINA.map { n ->
                    AppMenuOption(label = "$n", onClick = { menuPagina = false; actions.cambiarPageSize(n) }, selected = n == state.pageSize)
                },
            )
        }
        AppToolbarButton(onClick = actions.refresh, icon = AppIcons.refresh, tooltip = "Recargar", enabled = !state.isLoading)
        if (puedeCrear) {
            BotonApp(onClick = actions.nuevaTransferencia, text = "Nueva transferencia", leadingIcon = AppIcons.add)
        }
    }
}

internal fun HeaderSetMenuOpen(menu: MutableState<Boolean>, abierto: Boolean) {
    menu.value = abierto
}

/** Tabla con los nombres que usan la lista y el panel lateral. */
@Composable
fun TransferenciasTabla(
    compacta: Boolean,
    items: List<TransferenciaResumenResponse>? = null,
    rows: List<TransferenciaResumenResponse>? = null,
    seleccionadaId: Long? = null,
    selectedId: Long? = null,
    onSeleccionar: ((TransferenciaResumenResponse) -> Unit)? = null,
    onOpenItem: ((TransferenciaResumenResponse) -> Unit)? = null,
    modifier: Modifier = Modifier,
) = TransferenciasTabla(
    items = items ?: rows.orEmpty(),
    selectedId = seleccionadaId ?: selectedId,
    compacta = compacta,
    onItemClick = onSeleccionar ?: onOpenItem ?: {},
    modifier = modifier,
)

fun nombreResponsable(resumen: TransferenciaResumenResponse): String = resumen.nombreResponsable()

fun formatoCosto(valor: Decimal): String = valor.formatoCosto()

@Composable
internal fun ProductoMiniatura(nombre: String, thumbnailUrlAbsoluta: String?) = MiniaturaProducto(nombre, thumbnailUrlAbsoluta)

internal val TransferenciasViewModel.dialogState: DialogResponseBackendState get() = DialogResponseBackendState()

/** El ViewModel avisa por su estado y el bus de mensajes; no abre este diálogo. */
internal fun TransferenciasViewModel.cerrarDialogo() = Unit

// ─── Selector con menú (motivo, bodegas, presentación) ─────────────────────────

@Composable
fun CampoSelector(
    label: String? = null,
    etiqueta: String? = null,
    value: String? = null,
    valor: String? = null,
    icon: ImageVector? = null,
    icono: ImageVector? = null,
    options: List<AppMenuOption>? = null,
    opciones: List<AppMenuOption>? = null,
    enabled: Boolean = true,
    error: String? = null,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    var abierto by remember { mutableStateOf(false) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        (label ?: etiqueta)?.let { AppText(it, style = AppTheme.typography.labelLarge, color = if (error != null) cs.error else cs.onSurface) }
        Box {
            Row(
                Modifier.fillMaxWidth().heightIn(min = Dimens.controlHeight)
                    .border(Dimens.borderWidth, if (error != null) cs.error else appDividerColor, AppTheme.shapes.small)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(horizontal = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                (icon ?: icono)?.let { AppIcon(it, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant) }
                AppText((value ?: valor).orEmpty().ifBlank { "Seleccionar..." }, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                AppIcon(AppIcons.expandMore, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
            AppDropdownMenu(
                expanded = abierto, onDismiss = { abierto = false },
                options = (options ?: opciones).orEmpty().map { o -> o.copy(onClick = { abierto = false; o.onClick() }) },
            )
        }
        error?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.error) }
    }
}

// ─── Campo de texto de los diálogos del detalle ───────────────────────────────

internal val Typography.body: TextStyle get() = bodyMedium
internal val Typography.small: TextStyle get() = bodySmall

internal val fieldTypography: TextStyle @Composable get() = AppTheme.typography.bodyMedium

internal val fieldModifier: Modifier get() = Modifier.fillMaxWidth()

internal fun buildTextStyle(color: Color, typography: TextStyle): TextStyle = typography.copy(color = color)

@Composable
internal fun fieldContainerModifier(isError: Boolean): Modifier =
    Modifier.fillMaxWidth()
        .border(Dimens.borderWidth, if (isError) AppTheme.colorScheme.error else appDividerColor, AppTheme.shapes.small)
        .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall)

@Composable
internal fun FieldFrame(label: String, errorText: String? = null, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(label, style = AppTheme.typography.labelLarge, color = if (errorText != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
        content()
        errorText?.let { AppText(it, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.error) }
    }
}

enum class ButtonVariant { Primary, Secondary, Danger }

@Composable
internal fun AppButton(
    text: String,
    onClick: () -> Unit,
    variant: ButtonVariant,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) = BotonApp(
    onClick = onClick, modifier = modifier, enabled = enabled && !isLoading,
    text = if (isLoading) "…" else text, leadingIcon = leadingIcon,
    variant = if (variant == ButtonVariant.Secondary) AppButtonVariant.Outlined else AppButtonVariant.Primary,
    destructive = variant == ButtonVariant.Danger,
)

// ─── Piezas de los diálogos y del detalle ─────────────────────────────────────

val AnularTransferenciaState.esValido: Boolean get() = motivo.isNotBlank() && !isSubmitting

val EditarMetadatosState.motivo: String get() = motivoTraslado
val EditarMetadatosState.nota: String get() = observacion
val EditarMetadatosState.puedeGuardar: Boolean get() = !isSubmitting

/** copy con los nombres de los diálogos (motivo/nombre, descripcion, nota/etiquetaEspaciado). */
fun EditarMetadatosState.copy(
    motivo: String? = null, nota: String? = null, nombre: String? = null,
    descripcion: String? = null, etiquetaEspaciado: String? = null, error: String? = this.error,
) = copy(
    motivoTraslado = motivo ?: nombre ?: motivoTraslado,
    referenciaExterna = descripcion ?: referenciaExterna,
    observacion = nota ?: etiquetaEspaciado ?: observacion,
    error = error,
)

@Composable
internal fun transferenciaDetalleCerrarIcono(cs: ColorScheme) = AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)

@Composable
internal fun AnularTransferenciaMotivoLabel(cs: ColorScheme) = AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant)

@Composable
internal fun AnularTransferenciaConfirmarContent(state: AnularTransferenciaState, cs: ColorScheme) {
    if (state.isSubmitting) AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
    else AppText("Anular")
}

/** Estado de los previews del detalle. */
data class TransferenciaDetalleState(
    val detalle: TransferenciaDetalleResponse? = null,
    val mostrarAnular: Boolean = false,
)

@Composable
fun TransferenciaDetalleContent(
    state: TransferenciaDetalleState,
    onRetry: () -> Unit,
    onConfirmarAnulacion: () -> Unit,
    onConfirmarMetadata: () -> Unit,
    onClose: () -> Unit,
    titleSlot: @Composable () -> Unit,
) = TransferenciaDetalleContent(
    state = TransferenciasUiState(
        selectedId = state.detalle?.id, detalle = state.detalle,
        panelMode = TransferenciaPanelMode.DETALLE,
        anular = if (state.mostrarAnular) AnularTransferenciaState() else null,
    ),
    callbacks = TransferenciaDetalleCallbacks(
        onCerrar = onClose, onRecargar = onRetry,
        onConfirmarAnulacion = onConfirmarAnulacion, onConfirmarEditar = onConfirmarMetadata,
    ),
    puedeTransferir = false,
)

/** Detalle con los nombres de los datos de ejemplo. */
fun TransferenciaDetalleResponse(
    idTransferencia: Long, folio: String,
    idSucursalOrigen: Long, nombreSucursalOrigen: String?,
    idSucursalDestino: Long, nombreSucursalDestino: String?,
    motivo: String?, referenciaExterna: String?, nota: String?, estado: String,
    costoDistribuidoTotal: Decimal, totalItems: Int, cantidadTotal: Decimal,
    idUsuario: Long, fechaCreacion: String?, items: List<TransferenciaItemResponse>,
) = TransferenciaDetalleResponse(
    id = idTransferencia, codigo = folio,
    bodegaOrigenId = idSucursalOrigen, bodegaOrigenNombre = nombreSucursalOrigen,
    bodegaDestinoId = idSucursalDestino, bodegaDestinoNombre = nombreSucursalDestino,
    motivoTraslado = motivo, referenciaExterna = referenciaExterna, observacion = nota, estado = estado,
    valorTotal = costoDistribuidoTotal, totalItems = totalItems, totalUnidades = cantidadTotal,
    creadoPor = idUsuario, fechaCreacion = fechaCreacion, items = items,
)

/** Línea con los nombres de los datos de ejemplo. */
fun TransferenciaItemResponse(
    idDetalle: Long, idItem: Long, nombreItem: String?, clave: String?,
    idUnidadTransferencia: Long, nombreUnidadTransferencia: String?, cantidadUnidadTransferencia: Decimal,
    unidadBase: String?, cantidadEnviada: Decimal, cantidadEnBase: Decimal,
    costoUnitario: Decimal, costoExtendido: Decimal,
) = TransferenciaItemResponse(
    id = idDetalle, productoId = idItem, productoNombre = nombreItem, productoCodigo = clave,
    presentacionId = idUnidadTransferencia, presentacionNombre = nombreUnidadTransferencia,
    factorConversion = cantidadUnidadTransferencia, unidadMedida = unidadBase,
    cantidadPresentacion = cantidadEnviada, cantidadBase = cantidadEnBase,
    costoUnitario = costoUnitario, valorLinea = costoExtendido,
)

// ─── Formulario de transferencia ──────────────────────────────────────────────

/** Ctrl+S confirma el formulario. */
fun Modifier.confirmarConCtrlS(onConfirm: () -> Unit): Modifier = onPreviewKeyEvent { e ->
    if (e.isCtrlPressed && e.key == Key.S) {
        if (e.type == KeyEventType.KeyDown) onConfirm()
        true
    } else false
}

@Composable
fun AppEntityFormPanel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier.fillMaxSize()) { content() }
}

@Composable
fun EncabezadoFormulario(titulo: String, subtitulo: String?, bloqueado: Boolean, onVolver: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIconButton(onClick = onVolver, enabled = !bloqueado, icon = AppIcons.arrowBack, contentDescription = "Volver")
        Column(Modifier.weight(1f)) {
            AppText(titulo, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            subtitulo?.let { AppText(it, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

/** Tarjeta izquierda: encabezado, pestañas (encabezado/ítems), error y pie con guardar. */
@Composable
internal fun contenidoIzquierdo(
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
    form: TransferenciaFormState,
    state: TransferenciasUiState,
    guardar: () -> Unit,
    tab: MutableState<Int>,
    aritmetica: AritmeticaDecimal?,
    scope: ColumnScope,
) = with(scope) {
    EncabezadoFormulario("Nueva transferencia", null, bloqueado, callbacks.onVolver)
    AppSlidingTabs(
        listOf(0, 1), tab.value, { etiquetaTab(form, it) }, { seleccionarTab(tab, it) },
        modifier = Modifier.padding(horizontal = Dimens.spaceLarge).padding(bottom = Dimens.spaceMedium),
    )
    state.formError?.let {
        AppText(it, color = AppTheme.colorScheme.error, modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge))
    }
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        if (tab.value == 0 || aritmetica == null) SeccionEncabezado(state, bloqueado, callbacks)
        else SeccionItems(state, aritmetica, bloqueado, callbacks)
    }
    PieTransferencia(bloqueado = bloqueado, onVolver = callbacks.onVolver, onGuardar = guardar)
}

/** Tarjeta derecha: buscador de productos o ítems agregados. */
@Composable
internal fun contenidoDerecho(
    buscando: Boolean,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    form: TransferenciaFormState,
    aritmetica: AritmeticaDecimal?,
    bloqueado: Boolean,
    scope: ColumnScope,
) {
    if (aritmetica != null) scope.TransferenciaFormPanelContent(buscando, state, callbacks, form, aritmetica, bloqueado)
}

fun cantidad2(valor: Decimal, aritmetica: AritmeticaDecimal?): String = valor.cantidad2(aritmetica)

fun soloDecimal(texto: String, maxDecimales: Int): String = texto.soloDecimal(maxDecimales)

val TransferenciaLineaForm.varianteId: Long get() = presentacionId

@Composable
internal fun LineaAgregadaRow(
    linea: TransferenciaLineaForm,
    aritmetica: AritmeticaDecimal,
    thumbKey: String?,
    onQuitar: () -> Unit,
    deshabilitado: Boolean,
) = LineaForm(linea, thumbKey, aritmetica, deshabilitado, onQuitar)

val TransferenciaFormCallbacks.onCantidadChanged: (String) -> Unit get() = onCantidad
val TransferenciaFormCallbacks.onToggleBuscador: (Boolean) -> Unit
    get() = { abrir -> if (abrir) onAbrirBuscador() else onCerrarBuscador() }
val TransferenciaFormCallbacks.onSubmit: (String) -> Unit get() = { onGuardar() }

val TransferenciasUiState.guardando: Boolean get() = isSubmitting
val TransferenciaFormState.items: List<TransferenciaLineaForm> get() = lineas

/** Bodega origen elegida, por su id. */
data class SucursalOrigen(val id: String?)

val TransferenciasUiState.sucursalActiva: SucursalOrigen? get() = form.origenId?.let { SucursalOrigen(it.toString()) }

@Composable
internal fun AppIconHint(icon: ImageVector, contentDescription: String?, tint: Color, modifier: Modifier = Modifier) =
    AppIcon(icon, contentDescription, modifier = modifier, tint = tint)

/** Filas del buscador: nombre, código y disponible; la fila con foco de teclado resaltada. */
internal fun buscadorListaContenido(
    filtrados: List<TransProductoUi>,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    foco: Int,
    scope: LazyListScope,
) {
    scope.itemsIndexed(filtrados, key = { _, p -> p.productoId }) { index, p ->
        FilaProductoBuscador(p, state.thumbs[p.productoId], index == foco) { callbacks.onElegirProducto(p) }
    }
}

@Composable
internal fun ProductItemContent(
    filtrados: List<TransProductoUi>,
    index: Int,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    foco: MutableState<Boolean>,
) {
    val p = filtrados[index]
    FilaProductoBuscador(p, state.thumbs[p.productoId], foco.value) { callbacks.onElegirProducto(p) }
}

@Composable
private fun FilaProductoBuscador(p: TransProductoUi, thumb: String?, resaltada: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    Row(
        Modifier.fillMaxWidth()
            .background(if (resaltada) cs.secondaryContainer else Color.Transparent, AppTheme.shapes.small)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MiniaturaProducto(p.nombre, thumb)
        Column(Modifier.weight(1f)) {
            AppText(p.nombre, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            p.codigo?.let { AppText(it, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant) }
        }
        AppText(textoCantidad(p.disponibleBase), style = AppTheme.typography.labelMedium.merge(TNUM))
    }
}

// Previews del formulario.
internal val cbVisual = TransferenciaFormCallbacks()

internal fun formularioVisual() = TransferenciaFormState(
    origenId = 1L, destinoId = 2L, motivoTraslado = "Reabastecimiento de sala",
    lineas = listOf(
        TransferenciaLineaForm(101L, "Coca-Cola 600ml", "BEB-0012", 11L, "Fardo", "fdo", Decimal("24"), Decimal("3"), Decimal("72"), Decimal("240")),
    ),
)

enum class TipoTransferencia { POR_UNIDAD }

fun TransferenciaFormState(
    @Suppress("UNUSED_PARAMETER") tipo: TipoTransferencia,
    @Suppress("UNUSED_PARAMETER") hayMultiplesBodegas: Boolean,
) = TransferenciaFormState()

fun TransferenciaFormState.copy(error: String) = copy(errorOrigen = error)

@Composable
fun TransferenciaFormPanel(state: TransferenciasUiState, callbacks: TransferenciaFormCallbacks, onVolver: () -> Unit) =
    TransferenciaFormPanel(state, null, callbacks.copy(onVolver = onVolver))
