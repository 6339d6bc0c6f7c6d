/*
 * Renders the desktop Compose form for creating a stock transfer between two warehouses: picking
 * origin and destination, optional details, choosing products with a presentation and quantity,
 * and listing the lines already added. Data flows one way: each composable reads
 * TransferenciasUiState and its TransferenciaFormState, and every edit, save, search or removal
 * goes out through TransferenciaFormCallbacks. The only state kept here is UI-local, such as the
 * selected tab, the highlighted search row and list scroll positions. The tab index is a
 * MutableState owned by the panel and shared with the save path, which may switch it to the
 * section that still needs input before calling onGuardar. Decimal math goes through an optional
 * AritmeticaDecimal; when it is null, stock and quantities are shown without unit conversion, as
 * in the previews.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.compra.ui.soloDecimal
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadPositivaONull
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.EncabezadoFormulario
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransPresentacionUi
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.confirmarConCtrlS
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.SeccionHeader
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.AppEntityFormPanel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlidingTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Two-card layout: the left card takes 60% of the width and the right card 40%, and both fill the
 * height. The tab index is owned here and passed both to the left card's content and to
 * guardarFormulario, so a save can change the tab that content receives.
 */
@Composable
fun TransferenciaFormPanel(
    state: TransferenciasUiState,
    aritmetica: AritmeticaDecimal?,
    callbacks: TransferenciaFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val form = state.form
    val bloqueado = state.isSubmitting
    // remember without keys keeps the chosen tab across recompositions; it returns to 0 only when
    // this panel leaves the composition and is composed again.
    val tab = remember { mutableStateOf(0) }
    // True only in SELECCION_PRODUCTO mode; it drives the tab switch below and is also passed to
    // the right card's content.
    val buscando = state.panelMode == TransferenciaPanelMode.SELECCION_PRODUCTO

    // Pasar a la pestaña 1 al entrar en la selección de productos.
    LaunchedEffect(buscando) {
        if (buscando) tab.value = 1
    }

    // Keyed on form and callbacks, so each new form state builds a new lambda; without these keys
    // guardarFormulario would inspect the form captured at the first composition and could pick
    // the wrong tab.
    val guardar: () -> Unit = remember(form, callbacks) {
        { guardarFormulario(form, callbacks, tab) }
    }

    // Ctrl+S guarda, salvo mientras hay un envío en curso.
    val onConfirm: () -> Unit = remember(bloqueado, guardar) { { if (!bloqueado) guardar() } }

    Row(
        modifier = modifier.confirmarConCtrlS(onConfirm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        AppElevatedCard(
            modifier = Modifier
                .weight(0.6f)
                .fillMaxHeight(),
        ) {
            contenidoIzquierdo(bloqueado, callbacks, form, state, guardar, tab, aritmetica, this)
        }
        AppElevatedCard(
            modifier = Modifier
                .weight(0.4f)
                .fillMaxHeight(),
        ) {
            contenidoDerecho(buscando, state, callbacks, form, aritmetica, bloqueado, this)
        }
    }
}

/**
 * Empty sample list, so in previews both warehouse selectors offer no options and show the
 * "Seleccionar" placeholder.
 */
private val bodegasEjemplo = emptyList<BodegaResumenResponse>()

/**
 * Preview-only arithmetic that converts each operand through toString() to Double, so results are
 * whatever Double arithmetic and Double.toString produce. The scale argument is not used by
 * dividir or redondear, and redondear returns its input unchanged.
 */
private val aritmeticaPreview = object : AritmeticaDecimal {
    override fun multiplicar(a: Decimal, b: Decimal) = Decimal((a.toString().toDouble() * b.toString().toDouble()).toString())
    override fun dividir(a: Decimal, b: Decimal, escala: Int) = Decimal((a.toString().toDouble() / b.toString().toDouble()).toString())
    override fun redondear(valor: Decimal, escala: Int) = valor
}

/**
 * Sample products with ids 101 and 102, the same product ids used by the sample lines below.
 */
private val productosEjemplo = listOf(
    TransProductoUi(101L, "Coca-Cola 600ml", "BEB-0012", Decimal("120")),
    TransProductoUi(102L, "Agua pura 500ml", "BEB-0020", Decimal("36.5")),
)

/**
 * Sample lines built positionally; in each one the third Decimal equals the product of the first
 * two (24 × 3 = 72, 1 × 6 = 6).
 */
private val lineasEjemplo = listOf(
    TransferenciaLineaForm(
        101L, "Coca-Cola 600ml", "BEB-0012", 11L, "Fardo", "FDO",
        Decimal("24"), Decimal("3"), Decimal("72"), Decimal("120"),
    ),
    TransferenciaLineaForm(
        102L, "Agua pura 500ml", "BEB-0020", 12L, "Unidad", "UND",
        Decimal("1"), Decimal("6"), Decimal("6"), Decimal("36.5"),
    ),
)

// Origin and destination warehouse selectors plus the optional transfer detail fields.
@Composable
internal fun SeccionEncabezado(
    state: TransferenciasUiState,
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    // Only active warehouses are offered; if the form holds the id of an inactive one, find
    // returns null and the selector shows the placeholder even though an id is set.
    val bodegasActivas = state.bodegas.filter { it.activo }

    SeccionHeader(
        icono = AppIcons.warehouse,
        titulo = "Bodegas",
        subtitulo = "Origen y destino del traslado",
    )

    // When bodegasError is set, the error view with its retry replaces both selectors; the run
    // branch draws the selectors only when there is no error.
    state.bodegasError?.let { error ->
        ErrorSeccionView(
            mensaje = error,
            onReintentar = callbacks.onReintentarBodegas,
            cargando = state.bodegasLoading,
        )
    } ?: run {
        // While loading, the progress bar sits above the selectors, which stay visible and enabled
        // with the current list.
        if (state.bodegasLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                val origenSelected = bodegasActivas.find { it.id == form.origenId }
                // Both selectors list the same active warehouses, so nothing here stops picking
                // one warehouse for both sides; guardarFormulario treats origin equal to
                // destination as a header problem.
                CampoSelector(
                    label   = "Bodega origen *",
                    value   = origenSelected?.nombre ?: "Seleccionar",
                    icon    = AppIcons.warehouse,
                    options = bodegasActivas.map { b ->
                        AppMenuOption(
                            label    = b.nombre,
                            onClick  = { callbacks.onOrigen(b.id) },
                            selected = form.origenId != null && b.id == form.origenId,
                        )
                    },
                    enabled = !bloqueado,
                    error   = form.errorOrigen,
                )
            }

            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The destination label is looked up the same way as the origin, among active
                // warehouses only.
                val destinoSelected = bodegasActivas.find { it.id == form.destinoId }
                CampoSelector(
                    label   = "Bodega destino *",
                    value   = destinoSelected?.nombre ?: "Seleccionar",
                    icon    = AppIcons.warehouse,
                    options = bodegasActivas.map { b ->
                        AppMenuOption(
                            label    = b.nombre,
                            onClick  = { callbacks.onDestino(b.id) },
                            selected = form.destinoId != null && b.id == form.destinoId,
                        )
                    },
                    enabled = !bloqueado,
                    error   = form.errorDestino,
                )
            }
        }
    }

    // The optional data section is drawn in every case, including while the warehouses fail to
    // load.
    SeccionHeader(
        icono = AppIcons.description,
        titulo = "Datos del traslado",
        subtitulo = "Opcionales",
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        MotivoTrasladoField(
            value = form.motivoTraslado,
            onValueChange = callbacks.onMotivo,
            modifier     = Modifier.weight(1f),
            enabled      = !bloqueado,
        )
        AppTextField(
            value         = form.referenciaExterna,
            onValueChange = callbacks.onReferencia,
            modifier      = Modifier.weight(1f),
            label         = "Referencia externa",
            enabled       = !bloqueado,
            leadingIcon   = {
                Icon(
                    AppIcons.tag,
                    contentDescription = "Referencia externa",
                    modifier           = Modifier.size(Dimens.iconSizeSmall),
                    tint               = cs.onSurfaceVariant
                )
            },
        )
    }

    // Multi-line field sized between 2 and 4 lines.
    AppTextField(
        value         = form.observacion,
        onValueChange = callbacks.onObservacion,
        modifier      = Modifier.fillMaxWidth(),
        label         = "Observación",
        enabled       = !bloqueado,
        singleLine    = false,
        minLines      = 2,
        maxLines      = 4,
        leadingIcon   = {
            Icon(
                AppIcons.description,
                contentDescription = "Observación",
                modifier           = Modifier.size(Dimens.iconSizeSmall),
                tint               = cs.onSurfaceVariant
            )
        },
    )
}

// Sección de ítems del formulario de transferencia: buscador de productos,
// selector de presentación, cantidad y botón para agregar la línea.
@Composable
internal fun SeccionItems(
    state: TransferenciasUiState,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
) {
    val cs = AppTheme.colorScheme
    val formState = state.form
    val editorProducto = formState.editorProducto
    val presSel = formState.editorPresentacionSeleccionada

    SeccionHeader(AppIcons.Inventory2, "Productos", "Agrega los ítems a transferir")

    // Buscador de productos
    CampoAgregarProducto(formState, bloqueado, callbacks)

    // Selector de presentación
    if (formState.editorCargandoPresentaciones) {
        // While presentations load, this spinner row replaces the presentation selector, the
        // quantity field, the stock line and the add button; only the line error below is still
        // shown.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = Dimens.ProgressStroke,
            )
            AppText(
                text = "Cargando presentaciones…",
                style = AppTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Label fallback order: the selected presentation as "name (abbr)", then "Sin
                // presentaciones" when the list is empty, otherwise "Seleccionar".
                CampoSelector(
                    label = "Presentación *",
                    value = presSel?.let { "${it.nombre} (${it.unidadAbrev})" }
                        ?: if (formState.editorPresentaciones.isEmpty()) "Sin presentaciones" else "Seleccionar",
                    icon = AppIcons.Category,
                    options = formState.editorPresentaciones.map { p ->
                        AppMenuOption(
                            label = "${p.nombre} (${p.unidadAbrev})",
                            onClick = { callbacks.onPresentacion(p.id) },
                            selected = p.id == formState.editorPresentacionId,
                        )
                    },
                    enabled = !bloqueado && formState.editorPresentaciones.isNotEmpty(),
                )
            }
            // The quantity stays disabled until a presentation is chosen; typed text is forwarded
            // unchanged to onCantidad, and both the error text and isError come from
            // editorErrorCantidad.
            AppTextField(
                value = formState.editorCantidad,
                onValueChange = { callbacks.onCantidad(it) },
                label = "Cantidad *",
                modifier = Modifier.weight(1f),
                errorText = formState.editorErrorCantidad,
                trailingIcon = { AppText("u", color = cs.onSurfaceVariant) },
                enabled = !bloqueado && formState.editorPresentacionId != null,
                isError = formState.editorErrorCantidad != null,
                textAlign = TextAlign.End,
            )
        }

        // Disponible editor
        if (presSel != null && editorProducto != null) {
            // Needs both the product, for its base stock, and the presentation, for its factor and
            // unit.
            DisponibleEditor(
                disponibleBase = editorProducto.disponibleBase,
                pres = presSel,
                cantidadTexto = formState.editorCantidad,
                aritmetica = aritmetica,
            )
        }

        // Botón + Agregar
        AppButton(
            onClick = callbacks.onAgregarLinea,
            modifier = Modifier.fillMaxWidth(),
            enabled = !bloqueado &&
                formState.editorPresentacionId != null &&
                formState.editorCantidad.isNotBlank(),
        ) { AppText("+ Agregar") }
    }

    // Error de líneas
    formState.errorLineas?.let {
        // The line error appears below the editor whether or not presentations are loading.
        AppText(
            text = it,
            style = AppTheme.typography.labelSmall,
            color = cs.error,
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}

// Displays the available stock in the presentation unit and, when the
// presentation factor is not 1, the base-unit equivalent of the quantity typed.
@Composable
private fun DisponibleEditor(
    disponibleBase: Decimal,
    pres: TransPresentacionUi,
    cantidadTexto: String,
    aritmetica: AritmeticaDecimal?,
) {
    val cs = AppTheme.colorScheme
    val estilo = AppTheme.typography.labelSmall
    // Decides whether the base-unit equivalent is worth showing; with a factor of 1 the typed
    // quantity already is the base amount.
    val unoFactor = pres.factor == Decimal("1")
    // Available stock in presentation units is the base stock divided by the factor at scale 2,
    // for example 120 base units with factor 24 gives 5. With no arithmetic, or a factor that is
    // zero or negative, the base figure is shown unchanged, which also keeps a zero factor out of
    // the division.
    val disponiblePres =
        if (aritmetica != null && pres.factor.signum() > 0)
            aritmetica.dividir(disponibleBase, pres.factor, 2)
        else disponibleBase
    val cantidad = cantidadPositivaONull(cantidadTexto)
    // Null when the typed text yields no quantity or the factor is 1; otherwise quantity × factor,
    // e.g. 3 × 24 = 72, before formatting with cantidad2. Without arithmetic the typed quantity
    // itself is shown as the equivalent.
    val equivale = cantidad
        ?.takeIf { !unoFactor }
        ?.let { (aritmetica?.multiplicar(it, pres.factor)) ?: it }
        ?.let { it.cantidad2(aritmetica) }
    Row(
        Modifier.padding(start = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(
            "Disponible: ${disponiblePres.cantidad2(aritmetica)} ${pres.unidadAbrev}",
            color = cs.onSurfaceVariant, style = estilo
        )
        if (equivale != null) {
            AppText("= $equivale u. base", color = cs.onSurfaceVariant, style = estilo)
        }
    }
}

// Product field of the form: a row that opens the product search, shows the chosen product or a
// placeholder, and shows a hint line when the source warehouse is missing or products are loading.
@Composable
private fun CampoAgregarProducto(
    form: TransferenciaFormState,
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
) {
    val cs = AppTheme.colorScheme
    // The row is disabled without an origin warehouse, while products load or while a save is in
    // progress.
    val deshabilitado = form.origenId == null || form.cargandoProductos || bloqueado
    // Hint priority: a missing origin wins over loading; a save in progress disables the row but
    // shows no hint.
    val ayuda = when {
        form.origenId == null -> "Selecciona primero la bodega origen"
        form.cargandoProductos -> "Cargando productos…"
        else -> null
    }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Agregar producto", color = cs.onSurface, style = AppTheme.typography.labelLarge)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(!deshabilitado)
                .desktopPointer(!deshabilitado)
                .clickable(enabled = !deshabilitado, onClick = callbacks.onAbrirBuscador)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.ShoppingCart, null,
                modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
            )
            AppText(
                form.editorProducto?.nombre ?: "Seleccionar producto",
                modifier = Modifier.weight(1f),
                color = if (form.editorProducto != null && !deshabilitado) cs.onSurface else cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            // The clear button replaces the chevron whenever a product is chosen and no save is
            // running, even if the row is disabled because the origin is missing or products are
            // loading.
            if (form.editorProducto != null && !bloqueado) {
                AppIconButton(
                    onClick = callbacks.onLimpiarEditor,
                    content = {
                        AppIcon(
                            AppIcons.Clear, null,
                            modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
                        )
                    },
                )
            } else {
                AppIcon(
                    AppIcons.ExpandMore, null,
                    modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
                )
            }
        }
        ayuda?.let {
            AppText(it, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    }
}

/**
 * Footer with Cancel and Create; both are disabled while submitting, and the create button then
 * shows a spinner in place of its label.
 */
@Composable
internal fun PieTransferencia(
    bloqueado: Boolean,
    onVolver: () -> Unit,
    onGuardar: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = Dimens.spaceLarge,
            ),
        horizontalArrangement = Arrangement.End,
    ) {
        OutlinedButton(
            onClick = onVolver,
            enabled = !bloqueado,
        ) { Text("Cancelar") }
        Spacer(Modifier.width(Dimens.spaceMedium))
        Button(
            onClick = onGuardar,
            enabled = !bloqueado,
        ) {
            if (bloqueado) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Dimens.spaceLarge),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text("Crear transferencia")
            }
        }
    }
}

// Displays the heading and the list of items added to a transfer,
// or a hint when none have been added.
@Composable private fun ItemsAgregadosPanel(
    form: TransferenciaFormState,
    thumbs: Map<Long, String>,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
    onQuitar: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(Modifier.fillMaxSize()) {
        // The count is appended only when lines exist, e.g. "Ítems agregados (2)".
        AppText(
            if (form.lineas.isEmpty()) "Ítems agregados"
            else "Ítems agregados (${form.lineas.size})",
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.titleSmall,
            color = cs.onSurface,
            modifier = Modifier.padding(
                start = Dimens.SpaceExtraLarge, top = Dimens.SpaceLarge,
                end = Dimens.SpaceExtraLarge, bottom = Dimens.SpaceMedium,
            ),
        )
        if (form.lineas.isEmpty()) {
            PanelHint(AppIcons.Inventory2, "Aún no has agregado ítems a la transferencia")
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceSmall,
                ),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each row is keyed by product and presentation, so one product may appear in
                // several lines with different presentations; a LazyColumn needs unique keys, so
                // two lines with the same pair must not occur.
                items(
                    items = form.lineas,
                    key = { "${it.productoId}-${it.presentacionId}" },
                ) { linea ->
                    LineaForm(
                        linea = linea,
                        aritmetica = aritmetica,
                        thumb = thumbs[linea.productoId],
                        onQuitar = {
                            onQuitar(
                                form.lineas.indexOfFirst {
                                    it.productoId == linea.productoId &&
                                        it.presentacionId == linea.presentacionId
                                },
                            )
                        },
                        bloqueado = bloqueado,
                    )
                }
            }
        }
    }
}

/** One line of a transfer: thumbnail, product name, quantity in presentation and base units, and a remove button. */
@Composable
internal fun LineaForm(linea: TransferenciaLineaForm, thumb: String?, aritmetica: AritmeticaDecimal, bloqueado: Boolean, onQuitar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(start = Dimens.spaceLarge, top = Dimens.spaceMedium, end = Dimens.spaceSmall, bottom = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // thumb is null when the thumbs map has no entry for this product id.
        ProductoMiniatura(linea.productoNombre, thumb)
        Column(Modifier.weight(1f)) {
            AppText(
                linea.productoNombre, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.bodyMedium,
            )
            // Second line shows quantity, presentation and unit, then the base equivalent, each
            // formatted with cantidad2.
            AppText(
                "${linea.cantidad.cantidad2(aritmetica)} ${linea.presentacionNombre} (${linea.unidadAbrev}) = " +
                    "${linea.cantidadBase.cantidad2(aritmetica)} u. base",
                color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.labelSmall,
            )
        }
        AppTooltip(text = "Quitar") {
            // Removal is disabled during a save, and the icon then turns from the error color to
            // the muted one.
            IconButton(onClick = onQuitar, enabled = !bloqueado) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = if (bloqueado) cs.onSurfaceVariant else cs.error)
            }
        }
    }
}

// Centered hint: an icon above a short text, laid out in a padded column that fills the panel.
@Composable
private fun PanelHint(icono: ImageVector, texto: String) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(icono, null, Modifier.size(36.dp), tint = cs.onSurfaceVariant)
        Spacer(Modifier.height(Dimens.spaceMedium))
        AppText(texto, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall, textAlign = TextAlign.Center)
    }
}

// Search panel of products for the transfer form: it keeps the focus and the list position,
// handles the keyboard and shows the states of the product list.
@Composable
private fun BuscadorProductosPanel(
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    val filtrados = form.productosFiltrados
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Keyed on filtrados, so each new filtered list resets the highlight to -1, meaning no row,
    // and an old index never points past the new list.
    var foco by remember(filtrados) { mutableStateOf(-1) }
    val focoBusqueda = remember { FocusRequester() }
    // Focuses the search field once when the panel enters the composition; runCatching absorbs the
    // exception requestFocus throws if the requester is not yet attached to a node.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }

    // Moves the highlighted row and scrolls it into view
    fun mover(destino: Int) {
        if (filtrados.isEmpty()) return
        // Clamped to the list, e.g. with 5 results a target of 7 becomes 4 and -1 becomes 0.
        val idx = destino.coerceIn(0, filtrados.lastIndex)
        foco = idx
        scope.launch {
            val vis = listState.layoutInfo.visibleItemsInfo
            when {
                // Scrolls only when needed: an index at or before the first visible row jumps
                // there, one at or after the last visible row animates to it, and rows in between
                // cause no scroll. With no layout info yet, both bounds default to 0.
                idx <= (vis.firstOrNull()?.index ?: 0) -> listState.scrollToItem(idx)
                idx >= (vis.lastOrNull()?.index ?: 0) -> listState.animateScrollToItem(idx)
            }
        }
    }

    // Only KeyDown events are handled. Down from no highlight goes to row 0, Up from no highlight
    // also goes to row 0, and Enter picks the highlighted product; true consumes the event, while
    // Enter with nothing highlighted returns false and lets it pass on.
    val onKey: (KeyEvent) -> Boolean = { ev: KeyEvent ->
        if (ev.type != KeyEventType.KeyDown) false else when (ev.key) {
            Key.DirectionDown -> { mover(foco + 1); true }
            Key.DirectionUp -> { mover(if (foco < 0) 0 else foco - 1); true }
            Key.Enter, Key.NumPadEnter -> {
                val item = filtrados.getOrNull(foco)
                if (item != null) { callbacks.onElegirProducto(item); true } else false
            }
            else -> false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceSmall, top = Dimens.spaceLarge, bottom = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Buscar producto",
                    style = AppTheme.typography.titleSmall,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                AppText(
                    "Productos con existencia en la bodega origen",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            AppTooltip("Cerrar buscador (Esc)") {
                IconButton(
                    onClick = { callbacks.onCerrarBuscador() },
                    modifier = Modifier
                        .size(Dimens.specTouchTarget)
                        .clip(CircleShape)
                        .background(cs.surfaceContainerHigh)
                ) {
                    AppIcon(icon = AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurface, modifier = Modifier.size(Dimens.specIconHint))
                }
            }
        }

        AppTextField(
            value = form.busquedaProducto,
            onValueChange = callbacks.onBuscar,
            placeholder = "Buscar por nombre o código",
            enabled = form.origenId != null,
            leadingIcon = { AppIcon(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge)
                .focusRequester(focoBusqueda)
        )

        Spacer(Modifier.height(Dimens.spaceMedium))

        // Branch order matters: a missing origin wins over loading, loading over an error, and an
        // error over the empty states, so exactly one of them is shown.
        when {
            form.origenId == null -> PanelHint(AppIcons.warehouse, "Selecciona la bodega origen para ver sus productos")
            form.cargandoProductos -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppCircularProgressIndicator() }
            form.productosError != null -> Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge)) {
                ErrorSeccionView(form.productosError.orEmpty(), onRetry = callbacks.onReintentarProductos)
            }
            filtrados.isEmpty() -> PanelHint(
                AppIcons.searchOff,
                if (form.productosOrigen.isEmpty()) "La bodega origen no tiene productos con existencia"
                else "Sin resultados para \"${form.busquedaProducto}\""
            )
            else -> LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall)
            ) {
                // The current highlight index is passed by value, -1 when no row is highlighted;
                // listState is attached to this list, so mover reads these rows' visibility.
                buscadorListaContenido(filtrados, state, callbacks, foco, this)
            }
        }
    }
}

/**
 * Preview state from the sample warehouses plus the given mode and form; every other
 * TransferenciasUiState field keeps its constructor default.
 */
private fun estadoFormulario(
    modo: TransferenciaPanelMode,
    form: TransferenciaFormState,
) = TransferenciasUiState(
    panelMode = modo,
    bodegas = bodegasEjemplo,
    form = form,
)

/**
 * Passing aritmetica = null can only match the two-card overload, whose arithmetic parameter is
 * nullable.
 */
@Preview(name = "Nueva transferencia con ítems", widthDp = 1280, heightDp = 760)
@Composable
private fun FormularioPreview() {
    TiendaAppSaaSTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            TransferenciaFormPanel(
                state = estadoFormulario(TransferenciaPanelMode.CREAR, formularioVisual()),
                callbacks = cbVisual,
                aritmetica = null,
            )
        }
    }
}

/**
 * The mode is CREAR and the form is a default TransferenciaFormState, so buscando is false in this
 * preview.
 */
@Preview(name = "Buscador de producto oscuro", widthDp = 1280, heightDp = 760)
@Composable
private fun BuscadorOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            TransferenciaFormPanel(
                state = estadoFormulario(
                    TransferenciaPanelMode.CREAR,
                    TransferenciaFormState(),
                ),
                callbacks = cbVisual,
                aritmetica = null,
            )
        }
    }
}

/**
 * Same sample form with errorOrigen set, so the origin selector shows that error.
 */
@Preview(name = "Nueva transferencia vacía con error", widthDp = 1280, heightDp = 760)
@Composable
private fun FormularioErrorPreview() {
    TiendaAppSaaSTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            TransferenciaFormPanel(
                state = estadoFormulario(
                    TransferenciaPanelMode.CREAR,
                    formularioVisual().copy(errorOrigen = "Elige una bodega origen"),
                ),
                callbacks = cbVisual,
                aritmetica = null,
            )
        }
    }
}

// Moves the product focus to the clamped position and scrolls the list so it is visible.
private fun moverFoco(
    filtrados: List<TransProductoUi>,
    scope: CoroutineScope,
    focoState: MutableState<Int>,
    listState: LazyListState,
    destino: Int,
) {
    if (filtrados.isEmpty()) return
    // The property delegate writes through to the caller's MutableState, so every reader of
    // focoState sees the new highlight.
    var foco by focoState
    // Same clamping as mover, e.g. 3 results and a target of -2 give 0.
    foco = destino.coerceIn(0, filtrados.lastIndex)
    scope.launch { listState.mostrarItem(foco) }
}

// Before saving, switches to the tab that still needs input: header when the warehouses are
// missing or equal, items when there are no lines.
private fun guardarFormulario(
    form: TransferenciaFormState,
    callbacks: TransferenciaFormCallbacks,
    tabState: MutableState<Int>,
) {
    var tab by tabState
    // Example: origin 4 and destination 4 switch to tab 0; origin 4, destination 7 and no lines
    // switch to tab 1; with lines the current tab is kept.
    if (form.origenId != null && form.destinoId != null && form.origenId != form.destinoId) {
        if (form.lineas.isEmpty()) {
            tab = 1
        }
    } else {
        tab = 0
    }
    // onGuardar is called in every case; this function only chooses which tab is visible when the
    // save runs.
    callbacks.onGuardar()
}

/**
 * Any index other than 0 gives the items label, with the count only when lines exist, e.g. 3 lines
 * give "Ítems (3)".
 */
internal fun etiquetaTab(form: TransferenciaFormState, indice: Int): String =
    if (indice == 0) {
        "Encabezado"
    } else if (form.lineas.isNotEmpty()) {
        "Ítems (${form.lineas.size})"
    } else {
        "Ítems"
    }

internal fun seleccionarTab(tabState: MutableState<Int>, indice: Int) {
    // Writes through the delegate, so composables reading tabState recompose with the new index.
    var tab by tabState
    tab = indice
}

/**
 * Single-card overload: header, sliding tabs, an optional save error, the scrolling section and
 * the footer stacked in one column. It needs a non-null AritmeticaDecimal and takes no modifier.
 */
@Composable
fun TransferenciaFormPanel(
    state: TransferenciasUiState,
    aritmetica: AritmeticaDecimal,
    callbacks: TransferenciaFormCallbacks,
) {
    // If state.form is null, the panel draws nothing.
    val form = state.form ?: return
    val bloqueado = state.isSubmitting

    // rememberUpdatedState keeps this lambda reading the latest state and callbacks across
    // recompositions.
    val guardar by rememberUpdatedState {
        // Saving here calls onGuardar directly, without the tab switch that guardarFormulario
        // performs in the two-card overload.
        callbacks.onGuardar()
    }
    // 0 = header section, 1 = items section
    var tab by remember { mutableStateOf(0) }
    // The tab state is local to this overload and is changed only by the sliding tabs.
    AppEntityFormPanel {
        AppElevatedCard {
            Column(modifier = Modifier.fillMaxSize()) {
                EncabezadoFormulario(
                    "Nueva transferencia",
                    null,
                    bloqueado,
                    callbacks.onVolver,
                )

                // The products label reads form.lineas.size, so the count updates as items are
                // added or removed.
                AppSlidingTabs(
                    listOf(0, 1),
                    tab,
                    { if (it == 0) "Encabezado" else "Productos (${form.lineas.size})" },
                    { tab = it },
                    modifier = Modifier
                        .padding(horizontal = Dimens.spaceLarge)
                        .padding(bottom = Dimens.spaceMedium),
                )

                // A save error appears between the tabs and the section, outside the scrolling
                // area, so it stays in view while the section scrolls.
                state.formError?.let {
                    Box(
                        Modifier.padding(
                            horizontal = Dimens.spaceExtraLarge,
                            vertical = Dimens.spaceMedium,
                        ),
                    ) {
                        ErrorGuardado(it)
                    }
                }

                // weight(1f) gives the scroll area the height left after the header, tabs and
                // footer, which keeps the footer at the bottom and gives verticalScroll a bounded
                // height.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(
                            horizontal = Dimens.spaceExtraLarge,
                            vertical = Dimens.spaceLarge,
                        ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Any tab value other than 0 shows the items section.
                    when (tab) {
                        0 -> SeccionEncabezado(state = state, bloqueado = bloqueado, callbacks)
                        else -> SeccionItems(state, aritmetica, bloqueado, callbacks)
                    }
                }

                PieTransferencia(
                    bloqueado = bloqueado,
                    onVolver = callbacks.onVolver,
                    onGuardar = guardar,
                )
            }
        }
    }
}

/** Contenido de la tarjeta: alterna entre el buscador de productos y los items agregados. */
@Composable
internal fun ColumnScope.TransferenciaFormPanelContent(
    buscando: Boolean,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    form: TransferenciaFormState,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
) {
    // The search panel leaves the composition when buscando turns false, so reopening it starts
    // with no highlight and requests focus on the search field again.
    if (buscando) {
        BuscadorProductosPanel(state = state, callbacks = callbacks)
    } else {
        ItemsAgregadosPanel(
            form = form,
            thumbs = state.thumbs,
            aritmetica = aritmetica,
            bloqueado = bloqueado,
            onQuitar = callbacks.onQuitarLinea,
        )
    }
}

@Composable
private fun SeccionEncabezadoTagIcon(cs: ColorScheme) {
    AppIcon(AppIcons.tag, null, color = cs.onSurfaceVariant)
}

@Composable
private fun SeccionEncabezadoNotesIcon(cs: ColorScheme) {
    AppIcon(AppIcons.notes, null, color = cs.onSurfaceVariant)
}

private fun SeccionItemsCantidad(callbacks: TransferenciaFormCallbacks, valor: String) {
    callbacks.onCantidad(valor.soloDecimal(4))
}

@Composable
private fun SeccionItemsTagIcon(cs: ColorScheme) {
    AppIcon(AppIcons.tag, null, color = cs.onSurfaceVariant)
}

@Composable
private fun CampoAgregarProductoCloseIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Quitar producto", Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
}

/**
 * While saving, shows a 16 dp spinner, a gap and "Guardando…"; otherwise only the register label.
 * The RowScope receiver lets it be placed directly inside row-shaped content.
 */
@Composable
private fun RowScope.PieTransferenciaContent(guardando: Boolean, cs: ColorScheme) {
    if (guardando) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary, strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando…")
    } else AppText("Registrar transferencia")
}

@Composable
private fun LineaFormDeleteIcon(cs: ColorScheme) {
    AppIcon(AppIcons.deleteOutline, "Quitar", color = cs.error)
}

@Composable
private fun LineaFormQuitarButton(onQuitar: () -> Unit, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = onQuitar, enabled = !bloqueado) { LineaFormDeleteIcon(cs) }
}

/** Clave estable de cada línea: producto y presentación. */
private fun ItemsAgregadosPanelKey(i: Int, l: TransferenciaLineaForm): Any = "${l.productoId}:${l.presentacionId}"

/**
 * Same rows as ItemsAgregadosPanel's list, but the remove callback receives the line itself rather
 * than its index, and keys take the form "productoId:presentacionId", so each pair must be unique.
 */
private fun LazyListScope.ItemsAgregadosPanelItems(
    form: TransferenciaFormState,
    thumbs: Map<Long, String>,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
    onQuitar: (TransferenciaLineaForm) -> Unit,
) {
    val items = form.lineas
    itemsIndexed(
        items,
        key = { i: Int, l: TransferenciaLineaForm -> ItemsAgregadosPanelKey(i, l) },
    ) { _, linea ->
        LineaForm(
            linea,
            thumbs[linea.productoId],
            aritmetica,
            bloqueado,
            { onQuitar(linea) },
        )
    }
}

@Composable
private fun CloseIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar buscador", tint = cs.onSurfaceVariant)
}

// Button that closes the product search panel.
@Composable
private fun CloseButton(callbacks: TransferenciaFormCallbacks, cs: ColorScheme) {
    AppIconButton(callbacks.onCerrarBuscador) { CloseIcon(cs) }
}

@Composable
private fun SearchIcon(cs: ColorScheme) {
    AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
}

// Stable list key: the product id.
private fun productKey(index: Int, p: TransProductoUi): Any = p.productoId

/**
 * Each row is keyed by product id, so filtrados must not hold a product twice; every row gets the
 * whole list and its own index, plus the shared foco state.
 */
private fun LazyListScope.ProductItems(
    filtrados: List<TransProductoUi>,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    foco: MutableState<Boolean>
) {
    itemsIndexed(
        filtrados, key = { index, p -> productKey(index, p) }
    ) { index, _ -> ProductItemContent(filtrados, index, state, callbacks, foco) }
}
