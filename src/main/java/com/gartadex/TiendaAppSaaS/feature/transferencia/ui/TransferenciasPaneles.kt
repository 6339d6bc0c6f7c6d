/*
 * Compose building blocks for the transfers screen. They cover the list and detail split layout,
 * the center and side panels, small pieces of the annul dialog, and the parts of the new-transfer
 * form. TransferenciasUiState flows down into every piece, and user input goes back up through
 * TransferenciasActions or TransferenciaFormCallbacks. The caller owns the selected form tab and
 * the highlighted search row, and passes them in. A null AritmeticaDecimal hides the items tab
 * content and the whole right-hand card.
 */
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
    // The panel takes 45% of the available width, clamped to the Dimens limits. For example,
    // 1000dp gives 450dp before clamping.
    val anchoPanel = (scope.maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        // weight(1f) gives the list whatever width remains after the panel and the spacing.
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(Modifier.fillMaxSize()) { Listado(state, actions, puedeCrear) }
        }
        // When the panel is closed, the list card fills the whole row.
        if (abierto) panel(Modifier.width(anchoPanel).fillMaxHeight())
    }
}

/** Panel de la pantalla tomado del ViewModel ya creado por la navegación. */
@Composable
fun TransferenciasCenterPanel(modifier: Modifier) {
    // viewModel() looks the instance up in the current ViewModelStoreOwner, so this panel shares
    // it with anything else in that owner that asks for the same type.
    val vm: TransferenciasViewModel = viewModel()
    // The State itself is passed rather than its current value, so the content reads the latest
    // uiState.
    TransferenciasScreenContent(vm, vm.uiState.collectAsState(), modifier)
}

/** Lista en columna lateral. */
@Composable
internal fun TransferenciasSidePanel(state: TransferenciasUiState, actions: TransferenciasActions, modifier: Modifier) {
    AppElevatedCard(modifier = modifier) {
        // puedeCrear is fixed to false for the side column, unlike TransferenciasContentBox, which
        // takes it from its caller.
        Column(Modifier.fillMaxSize()) { Listado(state, actions, puedeCrear = false) }
    }
}

/**
 * Plain setter, not composable, so event handlers can call it to open or close a menu.
 */
internal fun HeaderSetMenuOpen(menu: MutableState<Boolean>, abierto: Boolean) {
    menu.value = abierto
}

// ─── Piezas de los diálogos y del detalle ─────────────────────────────────────

@Composable
internal fun transferenciaDetalleCerrarIcono(cs: ColorScheme) = AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)

/**
 * The null content description marks the icon as decorative.
 */
@Composable
internal fun AnularTransferenciaMotivoLabel(cs: ColorScheme) = AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant)

@Composable
internal fun AnularTransferenciaConfirmarContent(state: AnularTransferenciaState, cs: ColorScheme) {
    // While the request runs, the label is replaced by an 18dp spinner tinted onError.
    if (state.isSubmitting) AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
    else AppText("Anular")
}

// ─── Formulario de transferencia ──────────────────────────────────────────────

/** Ctrl+S confirma el formulario. */
fun Modifier.confirmarConCtrlS(onConfirm: () -> Unit): Modifier = onPreviewKeyEvent { e ->
    if (e.isCtrlPressed && e.key == Key.S) {
        // Only KeyDown fires, so one press confirms once even though the key-up event also
        // matches.
        if (e.type == KeyEventType.KeyDown) onConfirm()
        // Returning true consumes both key-down and key-up of Ctrl+S. As a preview handler it runs
        // before focused children such as text fields, so they never receive it.
        true
    } else false
}

@Composable
fun AppEntityFormPanel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Content is stacked in a Box that fills the size the given modifier allows.
    Box(modifier.fillMaxSize()) { content() }
}

@Composable
fun EncabezadoFormulario(titulo: String, subtitulo: String?, bloqueado: Boolean, onVolver: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button is disabled while bloqueado is true, so the user cannot leave during a
        // save.
        AppIconButton(onClick = onVolver, enabled = !bloqueado, icon = AppIcons.arrowBack, contentDescription = "Volver")
        Column(Modifier.weight(1f)) {
            AppText(titulo, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // The subtitle line appears only when subtitulo is not null.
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
    // The title is fixed, and back goes through callbacks.onVolver, the same callback the footer
    // uses.
    EncabezadoFormulario("Nueva transferencia", null, bloqueado, callbacks.onVolver)
    // Two tabs, 0 for the header and 1 for the items. The labels come from etiquetaTab with the
    // form, and a selection is written to the caller's tab through seleccionarTab.
    AppSlidingTabs(
        listOf(0, 1), tab.value, { etiquetaTab(form, it) }, { seleccionarTab(tab, it) },
        modifier = Modifier.padding(horizontal = Dimens.spaceLarge).padding(bottom = Dimens.spaceMedium),
    )
    // The form error shows above the scroll area only while state.formError is not null.
    state.formError?.let {
        AppText(it, color = AppTheme.colorScheme.error, modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge))
    }
    // weight(1f) makes the scroll area take the height left over, so the footer stays at the
    // bottom of the card.
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The items section needs non-null arithmetic, so without it the header section shows even
        // when tab 1 is selected.
        if (tab.value == 0 || aritmetica == null) SeccionEncabezado(state, bloqueado, callbacks)
        else SeccionItems(state, aritmetica, bloqueado, callbacks)
    }
    // The footer gets the same bloqueado flag and back callback as the header, plus the save
    // action.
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
    // Without arithmetic the right card stays empty.
    if (aritmetica != null) scope.TransferenciaFormPanelContent(buscando, state, callbacks, form, aritmetica, bloqueado)
}

/** Filas del buscador: nombre, código y disponible; la fila con foco de teclado resaltada. */
internal fun buscadorListaContenido(
    filtrados: List<TransProductoUi>,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    foco: Int,
    scope: LazyListScope,
) {
    // Lazy list keys must be unique. comoProductosOrigen groups by productoId, so a list built
    // from it has one row per id. The row whose index equals foco is highlighted.
    scope.itemsIndexed(filtrados, key = { _, p -> p.productoId }) { index, p ->
        FilaProductoBuscador(p, state.thumbs[p.productoId], index == foco) { callbacks.onElegirProducto(p) }
    }
}

/**
 * Same row as the indexed list, for callers that pass a position and their own highlight flag.
 */
@Composable
internal fun ProductItemContent(
    filtrados: List<TransProductoUi>,
    index: Int,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    foco: MutableState<Boolean>,
) {
    // index must be a valid position in filtrados.
    val p = filtrados[index]
    FilaProductoBuscador(p, state.thumbs[p.productoId], foco.value) { callbacks.onElegirProducto(p) }
}

@Composable
private fun FilaProductoBuscador(p: TransProductoUi, thumb: String?, resaltada: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // background is applied before clickable, and padding after it, so the highlight and the click
    // area both cover the padded row.
    Row(
        Modifier.fillMaxWidth()
            .background(if (resaltada) cs.secondaryContainer else Color.Transparent, AppTheme.shapes.small)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // thumb can be null when state.thumbs has no entry for the product.
        MiniaturaProducto(p.nombre, thumb)
        Column(Modifier.weight(1f)) {
            // The name stays on one line and ends in an ellipsis when it is too long.
            AppText(p.nombre, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The code line appears only when the product has a code.
            p.codigo?.let { AppText(it, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant) }
        }
        // The available quantity is formatted by textoCantidad and styled as labelMedium merged
        // with TNUM.
        AppText(textoCantidad(p.disponibleBase), style = AppTheme.typography.labelMedium.merge(TNUM))
    }
}

// Previews del formulario.
internal val cbVisual = TransferenciaFormCallbacks()

/**
 * Sample form for previews: origin 1, destination 2, a reason, and one line.
 */
internal fun formularioVisual() = TransferenciaFormState(
    origenId = 1L, destinoId = 2L, motivoTraslado = "Reabastecimiento de sala",
    lineas = listOf(
        TransferenciaLineaForm(101L, "Coca-Cola 600ml", "BEB-0012", 11L, "Fardo", "fdo", Decimal("24"), Decimal("3"), Decimal("72"), Decimal("240")),
    ),
)

