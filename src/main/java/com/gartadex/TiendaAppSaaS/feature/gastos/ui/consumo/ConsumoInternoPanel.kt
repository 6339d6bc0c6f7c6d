/*
 * Renders a two-step form for registering an internal stock consumption: a detail step (reason,
 * description, observation) and a product step (lines with quantities), switched by
 * `state.enProductos`. `ConsumoInternoPanel` collects the view model's state, starts the view
 * model when the panel opens, and forwards each registered expense id to the caller. It wraps view
 * model method references in a `ConsumoInternoCallbacks` bundle, so the layout composables below
 * only read state and fire callbacks. The product selector and the line edit dialog are drawn over
 * the content whenever the state asks for them. Busy flags in the state (`ocupado`,
 * `isSubmitting`, `validandoStock`) disable the controls while a request is running.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ProductoSelectorCompra
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Sample reasons as code plus display name, in the response shape the chips consume; selection and
 * callbacks work only with the code.
 */
internal val motivosEjemplo = listOf(
    MotivoConsumoInternoResponse("REFACCION", "Refacción del personal"),
    MotivoConsumoInternoResponse("PAPELERIA", "Papelería y limpieza"),
    MotivoConsumoInternoResponse("PROMOCION", "Degustación o promoción"),
    MotivoConsumoInternoResponse("OTRO", "Otro"),
)

/**
 * Stateful entry point: owns the view model wiring and the overlays, and delegates the layout to
 * the stateless `ConsumoInternoContent`.
 */
@Composable
fun ConsumoInternoPanel(
    viewModel: ConsumoInternoViewModel,
    onCerrar: () -> Unit,
    onRegistrado: (Long) -> Unit,
    modifier: Modifier = Modifier,
    aperturaCajaId: Long? = null,
) {
    // Each new state emission from the view model recomposes the panel and everything it passes
    // the state to.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on both values, so `iniciar` runs on first composition and runs again if the view
    // model or the cash opening id changes; a null id is passed through as is.
    LaunchedEffect(viewModel, aperturaCajaId) {
        viewModel.iniciar(aperturaCajaId)
    }

    // Wraps the callback so the long-running collector below always calls the latest lambda,
    // without restarting the collection when the caller recomposes with a new one.
    val currentOnRegistrado = rememberUpdatedState(onRegistrado)
    // Keyed only on the view model, so the collection lives as long as the panel; each emitted id
    // is handed to the caller once, in emission order.
    LaunchedEffect(viewModel) {
        viewModel.gastoRegistrado.collect { gastoId ->
            currentOnRegistrado.value(gastoId)
        }
    }

    // Reads the delegated state once, so the content and both overlays render from the same
    // snapshot in this composition.
    val state = uiState
    // The caller's modifier applies only to the inline content; the overlays below are not
    // affected by it.
    ConsumoInternoContent(
        state = state,
        callbacks = ConsumoInternoCallbacks(
            onAgregar = viewModel::abrirSelectorProducto,
            onEditarLinea = viewModel::editarLinea,
            onQuitarLinea = viewModel::quitarLinea,
            onSeleccionarMotivo = viewModel::seleccionarMotivo,
            onDescripcion = viewModel::updateDescripcion,
            onObservacion = viewModel::updateObservacion,
            onReintentarMotivos = viewModel::reintentarMotivos,
            onContinuar = viewModel::continuar,
            onAtras = viewModel::volverADetalle,
            onRegistrar = viewModel::registrar,
            onCerrar = onCerrar,
        ),
        modifier = modifier,
    )

    // The selector's loading spinner, refresh action and sync summary all come from the product
    // sync fields of the same state.
    if (state.mostrarSelectorProducto) {
        ProductoSelectorCompra(
            items = state.selectorItems,
            query = state.selectorQuery,
            onQueryChange = viewModel::buscarProductos,
            onSelect = viewModel::seleccionarProducto,
            onDismiss = viewModel::cerrarSelectorProducto,
            isLoading = state.sincronizando,
            onRefresh = viewModel::refrescarProductos,
            syncActualizado = state.sinCambios,
            syncCount = state.productosCargados,
        )
    }

    // The dialog stays on screen for as long as `lineaEnEdicion` is non-null; its presentation,
    // quantity, confirm and cancel actions all go to the view model.
    state.lineaEnEdicion?.let { linea ->
        ConsumoInternoLineaDialog(
            linea = linea,
            onSeleccionarPresentacion = viewModel::seleccionarPresentacion,
            onCantidadChange = viewModel::updateCantidadLinea,
            onConfirmar = viewModel::confirmarLinea,
            onCancelar = viewModel::cancelarLinea
        )
    }
}

/**
 * Stateless layout, top to bottom: close button, global error, the current step, the stock
 * warning, then the action row.
 */
@Composable
private fun ConsumoInternoContent(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // One busy flag disables the close button and both action buttons together, so the panel
    // cannot be closed or resubmitted mid-request.
    val ocupado = state.ocupado
    val enProductos = state.enProductos
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            AppIconButton(onClick = callbacks.onCerrar, enabled = !ocupado) {
                AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
            }
        }
        // A global error is shown above whichever step is active.
        state.errorGlobal?.let { ErrorDesktop(it) }
        // With `enProductos` false the detail step is shown; with it true the product step is
        // shown.
        if (enProductos) PasoProductos(state, callbacks) else PasoDetalle(state, callbacks)
        // The stock warning sits below either step whenever the state lists shortages.
        if (state.faltantes.isNotEmpty()) StockAdvertencia(state.faltantes)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End),
        ) {
            // En el paso de productos vuelve al detalle; en el detalle cierra el panel
            AppTextButton(
                onClick = if (enProductos) callbacks.onAtras else callbacks.onCerrar,
                enabled = !ocupado,
            ) {
                AppText(if (enProductos) "Atrás" else "Cancelar")
            }
            // The primary button continues to the product step from the detail step and registers
            // from the product step; its label while busy is built in `ContenidoBotonRegistrar`.
            AppButton(onClick = if (enProductos) callbacks.onRegistrar else callbacks.onContinuar, enabled = !ocupado) {
                if (enProductos) ContenidoBotonRegistrar(ocupado, cs, state) else AppText("Continuar")
            }
        }
    }
}

// =================================================================
//  PASO 1 — Detalle
// =================================================================
@Composable
private fun PasoDetalle(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
) {
    val cs = AppTheme.colorScheme
    // Shared between the reason chips and the description field, so picking a reason can move the
    // focus into the description.
    val foco = remember { FocusRequester() }

    // The reason section shows one of three states (loading, error, or chips), chosen in
    // `SeccionMotivo`.
    SeccionCliente(
        icon = AppIcons.category,
        titulo = "Motivo del consumo",
        sub = "Define la cuenta contable del gasto",
        badge = null,
    ) {
        SeccionMotivo(state, callbacks, cs, foco)
    }

    SeccionCliente(
        icon = AppIcons.notes,
        titulo = "Descripción y observación",
        sub = "Opcionales",
        badge = null,
    ) {
        CamposDescripcion(state, callbacks, foco)
    }

    // Tells the user that this step takes no amount or money source, because the cost is set by
    // the server when the consumption is registered.
    NotaInformativa(
        "No lleva monto ni fuente de dinero: el servidor calcula el costo " +
            "al registrar el consumo."
    )
}

// =================================================================
//  Selector de motivo (chips)
// =================================================================
@Composable
private fun SelectorMotivo(
    motivos: List<MotivoConsumoInternoResponse>,
    seleccionado: MotivoConsumoInternoResponse?,
    error: String?,
    enabled: Boolean,
    onSeleccionar: (String) -> Unit,
) {
    // The label turns to the error color whenever a reason error is present, and the message is
    // repeated under the chips.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = "Motivo *",
            style = AppTheme.typography.labelLarge,
            color = if (error != null) AppTheme.colorScheme.error
            else AppTheme.colorScheme.onSurface,
        )
        // `FlowRow` needs this opt-in; the chips wrap onto new rows when they don't fit the width.
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            SelectorMotivoChips(motivos, seleccionado, onSeleccionar, enabled)
        }
        if (error != null) {
            AppText(
                text = error,
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.error,
            )
        }
    }
}

// Product step: lists the chosen lines (or an empty hint), shows the line
// error if any, and offers the add button.
@Composable
private fun PasoProductos(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    SeccionCliente(titulo = "Productos") {
        // With no lines, an icon and a hint fill the section instead of an empty list; the line
        // error and the add button below still render.
        if (state.lineas.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppIcon(
                    AppIcons.Inventory2,
                    null,
                    modifier = Modifier.size(28.dp),
                    tint = cs.onSurfaceVariant
                )
                AppText(
                    text = "Todavía no agregaste productos",
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium
                )
            }
        } else {
            // Dividers go only between rows, never before the first one; for example, three lines
            // give two dividers.
            state.lineas.forEachIndexed { index, linea ->
                if (index > 0) {
                    AppDivider()
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // `weight(1f)` gives the text column the width the two icon buttons leave, so
                    // long product names wrap to two lines and are then ellipsized instead of
                    // pushing the buttons out.
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            text = linea.nombreProducto,
                            color = cs.onSurface,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = ty.bodyMedium
                        )
                        AppText(
                            text = textoCantidad(linea),
                            color = cs.onSurfaceVariant,
                            style = ty.bodySmall
                        )
                    }
                    AppTooltip("Editar línea") {
                        // Edit and remove identify the line by its `uid` rather than its position
                        // in the list; both are disabled only while submitting.
                        IconButton(
                            onClick = { callbacks.onEditarLinea(linea.uid) },
                            enabled = !state.isSubmitting
                        ) {
                            AppIcon(AppIcons.Edit, null, tint = cs.primary)
                        }
                    }
                    AppTooltip("Quitar línea") {
                        IconButton(
                            onClick = { callbacks.onQuitarLinea(linea.uid) },
                            enabled = !state.isSubmitting
                        ) {
                            AppIcon(AppIcons.Delete, null, tint = cs.error)
                        }
                    }
                }
            }
        }

        // A line-level error, such as a validation message about the product list, is shown under
        // the lines.
        state.errorLineas?.let {
            AppText(
                text = it,
                color = cs.error,
                style = ty.bodySmall
            )
        }

        // Adding is blocked both while submitting and while the stock check runs, so the line list
        // cannot change under either request.
        AppOutlinedButton(
            onClick = callbacks.onAgregar,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isSubmitting && !state.validandoStock
        ) {
            AppText(text = "Agregar producto")
        }
    }
}

/**
 * Texto de cantidad de una línea: con doble escala, "2 pack (24 u)";
 * si no, la cantidad con la abreviatura de la unidad ("1.5 kg").
 */
private fun textoCantidad(linea: LineaConsumoForm): String {
    val teclado = sinCeros(linea.cantidadPresentacion)
    // Both branches start with the presentation quantity; only the double-scale branch adds the
    // base quantity in parentheses.
    return if (linea.muestraDobleEscala) {
        "$teclado ${linea.presentacionNombre} " +
            "(${sinCeros(linea.cantidadBase)} ${linea.unidadAbreviatura})"
    } else {
        "$teclado ${linea.unidadAbreviatura}"
    }
}

// Warning panel for insufficient stock: a heading with its icon, one line per missing item,
// and a closing note about adjusting amounts.
@Composable
private fun StockAdvertencia(faltantes: List<FaltanteConsumo>) {
    // Drawn on the error container color with a clipped large shape, so it reads as a blocking
    // notice rather than a field error.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.errorContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            AppIcon(AppIcons.warning, contentDescription = null, modifier = Modifier.size(15.dp), tint = cs.onErrorContainer)
            AppText(
                "Existencia insuficiente",
                style = ty.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onErrorContainer,
            )
        }
        // One row per shortage: the name takes the remaining width and is cut to one line,
        // followed by "necesita X hay Y", using the texts already formatted in `FaltanteConsumo`.
        faltantes.forEach { f ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(
                    f.nombre,
                    modifier = Modifier.weight(1f),
                    style = ty.bodySmall,
                    color = cs.onErrorContainer,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The connecting words are dimmed to 70% alpha so the bold amounts stand out.
                AppText("necesita", style = ty.labelSmall, color = cs.onErrorContainer.copy(alpha = 0.7f))
                AppText(f.textoNecesita, style = ty.labelSmall, fontWeight = FontWeight.SemiBold, color = cs.onErrorContainer)
                AppText("hay", style = ty.labelSmall, color = cs.onErrorContainer.copy(alpha = 0.7f))
                AppText(f.textoDisponible, style = ty.labelSmall, fontWeight = FontWeight.SemiBold, color = cs.onErrorContainer)
            }
        }
        // The closing hint tells the user that the final stock check happens on the server at
        // registration.
        AppText(
            "Ajusta las cantidades: el servidor rechaza el consumo si no alcanza.",
            style = ty.labelSmall,
            color = cs.onErrorContainer.copy(alpha = 0.75f),
        )
    }
}


@Composable
private fun NotaInformativa(texto: String) {
    val cs = AppTheme.colorScheme
    // Top alignment keeps the icon next to the first line when the note wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(AppIcons.info, null, Modifier.size(16.dp), cs.onSurfaceVariant)
        AppText(texto, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}

@Composable
private fun ErrorDesktop(mensaje: String) {
    // Single line in the error color, placed at the top of the panel by `ConsumoInternoContent`.
    AppText(mensaje, color = AppTheme.colorScheme.error, style = AppTheme.typography.labelMedium)
}

/**
 * Only the four navigation callbacks are given; every other member of `ConsumoInternoCallbacks`
 * falls back to its default value.
 */
private val previewCallbacks = ConsumoInternoCallbacks(
    onCerrar = {},
    onContinuar = {},
    onAtras = {},
    onRegistrar = {},
)

/**
 * Renders the content with a default state, so it shows whichever step and flags that default
 * selects.
 */
@Preview(name = "Consumo interno paso 1", widthDp = 560, heightDp = 720)
@Composable
private fun ConsumoDetallePreview() {
    TiendaAppSaaSTheme {
        ConsumoInternoContent(
            state = ConsumoInternoUiState(),
            callbacks = previewCallbacks,
        )
    }
}

/**
 * Same default state and callbacks, rendered in the dark theme.
 */
@Preview(name = "Consumo interno sin existencia", widthDp = 560, heightDp = 760)
@Composable
private fun ConsumoFaltantesPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConsumoInternoContent(
            state = ConsumoInternoUiState(),
            callbacks = previewCallbacks,
        )
    }
}

// Campos de descripción y observación del paso de detalle.
@Composable
private fun ColumnScope.CamposDescripcion(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    foco: FocusRequester,
) {
    // This field receives the focus after a reason is chosen; the supporting text explains that an
    // empty description falls back to the reason name.
    AppTextField(
        value = state.descripcion,
        onValueChange = callbacks.onDescripcion,
        placeholder = "Descripción",
        supportingText = "Si la dejas vacía se usa el nombre del motivo.",
        enabled = !state.isSubmitting,
        singleLine = false,
        minLines = 2,
        maxLines = 4,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(foco),
    )

    // Like the description, it is disabled while submitting and grows from two lines up to its max
    // before scrolling.
    AppTextField(
        value = state.observacion,
        onValueChange = callbacks.onObservacion,
        placeholder = "Observación (opcional)",
        enabled = !state.isSubmitting,
        singleLine = false,
        minLines = 2,
        maxLines = 5,
        modifier = Modifier.fillMaxWidth(),
    )

}

@Composable
private fun ColumnScope.SeccionMotivo(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    cs: ColorScheme,
    foco: FocusRequester,
) {
    // ── Selección del motivo del consumo ────────
    when {
        // The spinner is shown only while loading with no reasons yet, so a reload that already
        // has a list keeps showing the chips.
        state.cargandoMotivos && state.motivos.isEmpty() -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
                AppText(
                    "Cargando motivos...",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        // No reasons and not loading counts as an error; a default message covers a null
        // `motivosError`, and the retry view's own spinner follows `cargandoMotivos`.
        state.motivos.isEmpty() -> {
            ErrorSeccionView(
                mensaje = state.motivosError ?: "No se pudieron cargar los motivos.",
                onReintentar = callbacks.onReintentarMotivos,
                cargando = state.cargandoMotivos,
            )
        }
        else -> {
            // After reporting the chosen code, focus moves to the description; `requestFocus`
            // throws if the requester is not attached to a composed node, and `runCatching` drops
            // that failure.
            SelectorMotivo(
                motivos = state.motivos,
                seleccionado = state.motivoSeleccionado,
                error = state.errorMotivo,
                enabled = !state.isSubmitting,
                onSeleccionar = {
                    callbacks.onSeleccionarMotivo(it)
                    // Pasa el foco a la descripción tras elegir el motivo
                    runCatching { foco.requestFocus() }
                },
            )
        }
    }
}

// Contenido del botón que confirma el registro del consumo.
@Composable
private fun RowScope.ContenidoBotonRegistrar(ocupado: Boolean, cs: ColorScheme, state: ConsumoInternoUiState) {
    // Built in `RowScope` because it fills the button's row; while busy, the text tells stock
    // verification apart from registration.
    if (ocupado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(
            if (state.validandoStock) "Verificando..." else "Registrando...",
        )
    } else {
        AppIcon(
            imageVector = AppIcons.checkCircle,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(6.dp))
        // With known shortages the label says the stock will be checked again before registering.
        AppText(
            if (state.faltantes.isNotEmpty())
                "Verificar y registrar" else "Registrar consumo",
        )
    }
}

// One filter chip per reason; the label falls back to the code when the name is blank.
@Composable
private fun SelectorMotivoChips(
    motivos: List<MotivoConsumoInternoResponse>,
    seleccionado: MotivoConsumoInternoResponse?,
    onSeleccionar: (String) -> Unit,
    operacionHabilitada: Boolean
) {
    // A chip is selected when its code equals the selected reason's code; a null selection matches
    // no chip.
    motivos.forEach { motivo ->
        AppFilterChip(
            selected = motivo.codigo == seleccionado?.codigo,
            onClick = { onSeleccionar(motivo.codigo) },
            label = { AppText(motivo.nombre.ifBlank { motivo.codigo }) },
            enabled = operacionHabilitada
        )
    }
}

/**
 * Compact edit button with a small icon that passes the line's `uid` and is disabled while
 * submitting.
 */
@Composable
private fun EditLineaButton(linea: LineaConsumoForm, state: ConsumoInternoUiState, callbacks: ConsumoInternoCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onEditarLinea(linea.uid) },
        enabled = !state.isSubmitting,
        content = {
            AppIcon(
                AppIcons.edit,
                "Editar línea",
                Modifier.size(Dimens.smallIconSize),
                cs.onSurfaceVariant
            )
        }
    )
}

/**
 * Compact remove button in the error tint; like the edit button, it acts by `uid` and is disabled
 * while submitting.
 */
@Composable
private fun QuitarLineaButton(linea: LineaConsumoForm, state: ConsumoInternoUiState, callbacks: ConsumoInternoCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onQuitarLinea(linea.uid) },
        enabled = !state.isSubmitting,
        content = {
            AppIcon(
                AppIcons.close,
                "Quitar línea",
                Modifier.size(Dimens.smallIconSize),
                cs.error
            )
        }
    )
}
