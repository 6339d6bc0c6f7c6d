/*
 * Builds the screen for creating a spot inventory check and the confirmation dialog for a new
 * initial count. The panel splits into a left card with the form (warehouse picker, observation,
 * selected products, footer with progress and actions) and a right card with a searchable,
 * keyboard-navigable product catalogue. Every piece reads from one `ConteosUiState` and its
 * `form`, and every user action goes out through `ConteoCrearCallbacks`; nothing here changes the
 * form directly. While `form.isSubmitting` is true, the inputs and buttons are disabled and Ctrl+S
 * does nothing. The catalogue's keyboard focus is a single `MutableState<Int>` that the key
 * handler writes and the lazy rows read and write.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.EncabezadoFormulario
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.confirmarConCtrlS
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.SeccionHeader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import java.util.UUID
import kotlinx.coroutines.launch

// ── Panel principal ───────────────────────────────────────────────────────────

@Composable
fun ConteoCrearPanel(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
    modifier: Modifier = Modifier,
) {
    // Every child reads this same `form` snapshot, so the left and right cards always show one
    // consistent state.
    val form = state.form
    // This is passed down as the single lock that disables editing, removal and catalogue toggling
    // while the create request is in flight.
    val bloqueado = form.isSubmitting

    // The two cards share the width left after the spacing in a 45/55 ratio. `fillMaxHeight` on
    // each makes them as tall as the row.
    Row(
        // Ctrl+S crea el conteo, salvo mientras el formulario se está enviando
        modifier              = modifier.confirmarConCtrlS { if (!bloqueado) callbacks.onCrear() },
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment     = Alignment.Top,
    ) {
        // Left card: the form, its error and the footer actions.
        AppElevatedCard(
            modifier = Modifier.weight(0.45f).fillMaxHeight(),
        ) {
            ConteoCrearPanelLeft(
                bloqueado  = bloqueado,
                callbacks  = callbacks,
                form       = form,
                state      = state,
            )
        }

        // Right card: the product catalogue that adds products to the selection.
        AppElevatedCard(
            modifier = Modifier.weight(0.55f).fillMaxHeight(),
        ) {
            ConteoCrearPanelCardContent(
                state     = state,
                callbacks = callbacks,
            )
        }
    }
}

// Card content: header, optional error, scrollable sections and the bottom action bar.
@Composable
private fun ConteoCrearPanelLeft(
    bloqueado: Boolean,
    callbacks: ConteoCrearCallbacks,
    form: ConteoCrearFormState,
    state: ConteosUiState,
) {
    // `fillMaxSize` gives the inner `weight(1f)` column a bounded height to fill, which keeps the
    // footer pinned below the scrolling sections.
    Column(Modifier.fillMaxSize()) {
        // The back action is the same `onVolver` that the footer's Cancelar button uses.
        EncabezadoFormulario(
            "Nueva revisión puntual", null, bloqueado, callbacks.onVolver,
        )
        // The save error sits outside the scroll area, so it stays visible however far the
        // sections are scrolled.
        form.error?.let { mensaje ->
            Box(Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium)) {
                ErrorGuardado(mensaje)
            }
        }
        // `weight(1f)` is applied before `verticalScroll` so the scroll viewport gets only the
        // leftover height. Without it, the column would measure its full content and push the
        // footer out of the card.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            SeccionDatos(state, callbacks)
            SeccionSeleccionados(form, bloqueado, callbacks)
        }
        // Outside the scrolling column, so Cancelar and Crear are always reachable.
        PieCrear(form, callbacks.onVolver, callbacks.onCrear)
    }
}

// ── Sección: datos de la revisión ─────────────────────────────────────────────

@Composable
private fun SeccionDatos(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
) {
    // Re-derives `form` and `bloqueado` from `state` instead of taking them as parameters, which
    // gives the same values the parent computed.
    val cs = AppTheme.colorScheme
    val form = state.form
    val bloqueado = form.isSubmitting
    // Solo se ofrecen las bodegas activas
    val activas = state.bodegas.filter { it.activo }

    SeccionHeader(AppIcons.Warehouse, "Revisión", "Alcance y responsable")

    // A load error takes precedence over everything else: it replaces the selector with a retry
    // view, and the loading flag is passed so the retry can show it is busy.
    if (state.bodegasError != null) {
        ErrorSeccionView(state.bodegasError, callbacks.onReintentarBodegas, state.bodegasLoading)
    } else {
        // While loading without an error, the bar is shown above the selector. The selector still
        // renders with whatever warehouses are already in the list.
        if (state.bodegasLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // Only active warehouses reach the selector, and it is enabled only when the form is not
        // submitting.
        BodegaARevisar(activas, form.bodegaId, form.errorBodega, !bloqueado, callbacks.onBodega)
    }

    // The observation field grows from 2 to 4 lines and is locked during submission like the rest
    // of the form.
    AppTextField(
        value         = form.observacion,
        onValueChange = callbacks.onObservacion,
        modifier      = Modifier.fillMaxWidth(),
        label         = "Observación (opcional)",
        leadingIcon   = { Icon(AppIcons.Notes, contentDescription = null, tint = cs.onSurfaceVariant) },
        enabled       = !bloqueado,
        singleLine    = false,
        minLines      = 2,
        maxLines      = 4,
    )
}

// ── Datos de ejemplo ──────────────────────────────────────────────────────────

private val bodegasEjemplo = listOf(
    BodegaResumenResponse(1L, "BOD-01", "Tienda principal", "SALA_VENTAS", true, true),
    BodegaResumenResponse(2L, "BOD-02", "Almacén central",  "ALMACEN",     activo = true),
)

/**
 * Sample products. The third has a null code, so any row built from it shows only the name.
 */
private val productosEjemplo = listOf(
    ConteoProductoUi(101L, "Coca-Cola 600ml", "BEB-0012"),
    ConteoProductoUi(102L, "Agua pura 500ml", "BEB-0020"),
    ConteoProductoUi(103L, "Galletas surtidas", null),
)

/**
 * The warehouse selector card: its tint follows `error`, it shows the chosen warehouse's name, a
 * button opens a dropdown of `activas`, and a note explains that the count covers only that
 * warehouse.
 */
@Composable
private fun BodegaARevisar(
    activas: List<BodegaResumenResponse>,
    bodegaId: Long?,
    error: String?,
    enabled: Boolean,
    onBodega: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val tipo = AppTheme.typography
    // Whether the dropdown is open is local UI state. It is reset to false after each pick or
    // dismissal.
    var menuAbierto by remember { mutableStateOf(false) }
    // The selection is looked up only among active warehouses. If `bodegaId` is null, or points to
    // a warehouse that is inactive or not loaded yet, this is null and the placeholder text is
    // shown.
    val seleccionada = activas.firstOrNull { it.id == bodegaId }

    // Tarjeta-selector de bodega: fondo claro con `primaryContainer` (o
    // `errorContainer` si hay error) y sin borde.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (error != null) cs.errorContainer.copy(alpha = 0.4f)
                else cs.primaryContainer.copy(alpha = 0.45f),
            )
            .padding(Dimens.SpaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        // The header row holds the icon tile, then the label and name, then the change button.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        ) {
            // El ícono vive en su propio cuadro.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(AppTheme.shapes.medium)
                    .background(cs.surface),
                contentAlignment = Alignment.Center,
            ) {
                // The icon turns to the error colour together with the card background when
                // `error` is set.
                AppIcon(
                    icono = AppIcons.warehouse,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (error != null) cs.error else cs.primary,
                )
            }
            // `weight(1f)` lets the texts take the free width so the button keeps its size. Long
            // names are ellipsised to one line.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Bodega a revisar",
                    style = tipo.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                AppText(
                    text = seleccionada?.nombre ?: "Selecciona la bodega",
                    style = tipo.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (seleccionada != null) cs.onSurface else cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The `== true` comparison covers the null case: with nothing selected, the
                // "principal" caption is not shown.
                if (seleccionada?.esPrincipal == true) {
                    AppText(
                        text = "Bodega principal",
                        style = tipo.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
            // The `Box` wraps the button and the menu so the dropdown is anchored to the button.
            Box {
                // The button is enabled only when the form is editable and at least one active
                // warehouse exists. With zero active warehouses, the menu can never open.
                AppOutlinedButton(
                    onClick = { menuAbierto = true },
                    enabled = enabled && activas.isNotEmpty(),
                ) {
                    ConteoCrearPanelCardContentBodegaARevisarTexto(seleccionada)
                }
                // One option per active warehouse. Picking an option reports the id first and then
                // closes the menu. The current `bodegaId` is marked as selected, and the main
                // warehouse gets a " (principal)" suffix.
                AppDropdownMenu(
                    expanded = menuAbierto,
                    onDismiss = { menuAbierto = false },
                    options = activas.map { b ->
                        AppMenuOption(
                            label = b.nombre + if (b.esPrincipal) " (principal)" else "",
                            onClick = {
                                onBodega(b.id)
                                menuAbierto = false
                            },
                            selected = b.id == bodegaId,
                            icon = AppIcons.warehouse,
                        )
                    },
                )
            }
        }

        // Aclaración jerárquica: el conteo es sobre ESTA bodega, no mezcla bodegas.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        ) {
            // El glifo usa onSurface, como la nota de texto que acompaña.
            AppIcon(
                icono = AppIcons.info,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = cs.onSurface,
            )
            // The first sentence is bold and names the chosen warehouse, falling back to "esta
            // bodega" when none is chosen. The plain explanation follows it.
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append("Cuenta solo lo que está en ${seleccionada?.nombre ?: "esta bodega"}.")
                    }
                    append(" No incluyas producto de otras bodegas: el sistema compara contra la existencia de esta bodega y el cuadre no coincidiría.")
                },
                style = tipo.bodySmall,
                color = cs.onSurface,
            )
        }

        // The validation message repeats below the note, along with the tinted background and
        // icon.
        if (error != null) {
            AppText(
                text = error,
                style = tipo.labelSmall,
                color = cs.error,
            )
        }
    }
}

/**
 * Lists the products chosen for the check. The rows are emitted with `forEach` because they sit
 * inside the parent's `verticalScroll` column, where a lazy list would receive unbounded height.
 */
@Composable
private fun SeccionSeleccionados(
    form: ConteoCrearFormState,
    bloqueado: Boolean,
    callbacks: ConteoCrearCallbacks
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The count heading is always shown, so an empty selection reads "0 producto(s) a auditar".
    AppText(
        "${form.seleccionados.size} producto(s) a auditar",
        color = cs.onSurface,
        fontWeight = FontWeight.SemiBold,
        style = ty.labelLarge
    )
    // The products validation error appears under the count, only when it is set.
    form.errorProductos?.let {
        AppText(it, color = cs.error, style = ty.labelSmall)
    }
    // One row per selected product, in the order of `form.seleccionados`.
    form.seleccionados.forEach { producto ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant.copy(alpha = 0.4f))
                .padding(
                    start = Dimens.spaceLarge,
                    top = Dimens.spaceSmall,
                    end = Dimens.spaceSmall,
                    bottom = Dimens.spaceSmall
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text column takes the remaining width so the remove button stays at the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    producto.nombre,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.bodyMedium
                )
                // The code line is skipped for products without a code.
                producto.codigo?.let {
                    AppText(
                        it,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        style = ty.labelSmall
                    )
                }
            }
            // Button that removes the product from the selection
            AppTooltip("Quitar ${producto.nombre}") {
                // While bloqueado the button is disabled and the list cannot change.
                IconButton(
                    onClick = { callbacks.onQuitar(producto.productoId) },
                    enabled = !bloqueado
                ) {
                    // The icon's description repeats the tooltip text so the button is announced
                    // with the product name.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Quitar ${producto.nombre}",
                        tint = cs.onSurfaceVariant
                    )
                }
            }
        }
    }
}

// Footer of the create-count panel: a column with an explanatory note, the progress
// line while products are being added, and the cancel and create buttons.
@Composable
private fun PieCrear(
    form: ConteoCrearFormState,
    onCancelar: () -> Unit,
    onCrear: () -> Unit,
) {
    // The note, progress and buttons stack with medium spacing and match the form's horizontal
    // padding.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The lock note is always visible, before the user commits, and explains what creating the
        // check does.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            AppIcon(
                icon = AppIcons.lock, contentDescription = null,
                modifier = Modifier.size(14.dp), tint = cs.onSurfaceVariant,
            )
            AppText(
                text = "Al crear la revisión, estos productos quedan bloqueados para ventas y movimientos en la bodega elegida hasta que cuadren o se confirme.",
                color = cs.onSurfaceVariant, style = ty.labelSmall,
            )
        }
        // Progress is shown only while submitting with a non-empty selection. This also keeps the
        // division below from ever using a zero denominator.
        if (form.isSubmitting && form.seleccionados.isNotEmpty()) {
            // `progress` is a fraction of sent over selected, for example 3 sent of 4 gives 0.75.
            // The lambda reads `form` each time it is evaluated.
            AppLinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                progress = { form.enviados.toFloat() / form.seleccionados.size.toFloat() },
            )
            AppText(
                text = "Agregando ${form.enviados} de ${form.seleccionados.size}...",
                color = cs.onSurfaceVariant, style = ty.labelSmall,
            )
        }
        // `spacedBy` with `Alignment.End` packs both buttons to the right edge with medium spacing
        // between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                Dimens.spaceMedium,
                Alignment.End,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancelling is blocked while the create request is running.
            AppTextButton(
                onClick = onCancelar,
                enabled = !form.isSubmitting,
            ) {
                AppText(text = "Cancelar")
            }
            // The button needs an idle form and at least one selected product. The Ctrl+S shortcut
            // in `ConteoCrearPanel` tests only `isSubmitting`.
            AppButton(
                onClick = onCrear,
                enabled = !form.isSubmitting && form.seleccionados.isNotEmpty(),
            ) {
                AppText(text = "Crear revisión", color = cs.onPrimary)
            }
        }
    }
}

// Product catalogue panel: a search field that takes focus, arrow-key and enter handling for the
// list, and the lazy list of available products.
@Composable
private fun CatalogoPanel(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks
) {
    // `listState` and `scope` let the keyboard handler scroll the list, because `scrollToItem` is
    // a suspend call and must run in a coroutine.
    val cs = AppTheme.colorScheme
    val form = state.form
    val bloqueado = form.isSubmitting
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Fila con foco de teclado; `-1` = ninguna.
    val focoState = remember(form.disponibles) { mutableStateOf(-1) }
    var foco by focoState
    // The search field takes focus once, on first composition. `runCatching` absorbs the
    // `IllegalStateException` that `requestFocus` throws if the requester is not attached yet.
    val focoBusqueda = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }

    // Moves the keyboard focus to a row, clamped to the list, and scrolls it into view.
    fun mover(destino: Int) {
        // With an empty list, `maximo` is -1, the function returns early and the focus stays
        // unchanged.
        val maximo = form.disponibles.size - 1
        if (maximo < 0) return
        // Clamping keeps the focus on the list's ends: with 5 items and the focus on 4, pressing
        // Down asks for 5 and stays on 4.
        val objetivo = destino.coerceIn(0, maximo)
        foco = objetivo
        scope.launch { listState.scrollToItem(objetivo) }
    }

    // `onPreviewKeyEvent` on the column runs before the search field sees the key. This is why the
    // arrows and Enter steer the list even while the text field has focus.
    Column(
        modifier = Modifier.fillMaxSize().onPreviewKeyEvent { ev ->
            if (ev.type != KeyEventType.KeyDown) {
                false
            } else {
                when (ev.key) {
                    // From no focus (-1), Down moves to row 0.
                    Key.DirectionDown -> { mover(foco + 1); true }
                    // Up from no focus also lands on row 0. Up from row 0 asks for -1, which is
                    // clamped back to 0.
                    Key.DirectionUp -> { mover(if (foco < 0) 0 else foco - 1); true }
                    // Enter toggles the focused product. With nothing focused, `getOrNull(-1)` is
                    // null. If the list is empty and the search text is non-blank, the trimmed
                    // text is sent as a scanned code. Enter is consumed in every case, even while
                    // blocked.
                    Key.Enter, Key.NumPadEnter -> {
                        val elegido = form.disponibles.getOrNull(foco)
                        if (!bloqueado) {
                            when {
                                elegido != null -> callbacks.onAlternar(elegido)
                                form.disponibles.isEmpty() && form.busqueda.isNotBlank() ->
                                    callbacks.onEscanear(form.busqueda.trim())
                            }
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    ) {
        AppText(
            text = "Buscar producto",
            modifier = Modifier.padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceSmall,
                top = Dimens.spaceLarge,
                bottom = Dimens.spaceSmall
            ),
            style = AppTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSurface
        )
        // The search text lives in `form.busqueda` and changes only through `onBuscar`. This is
        // the field that receives the initial focus.
        AppTextField(
            value = form.busqueda,
            onValueChange = callbacks.onBuscar,
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge)
                .focusRequester(focoBusqueda),
            label = "Buscar o escanear producto",
            leadingIcon = { ConteoCrearPanelCardContentCatalogoBuscarIcono(cs) }
        )
        Spacer(modifier = Modifier.height(Dimens.spaceMedium))
        // The list fills the space below the search field and shares `listState` with `mover`, so
        // the keyboard scrolling and the visible list stay in step.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall)
        ) {
            // The builder receives `focoState` itself, not its value, so a row click and the key
            // handler write the same focus.
            catalogoPanelItems(form, state, bloqueado, callbacks, focoState, cs)
        }
    }
}

/**
 * A selectable catalogue row. The whole row is the click target, and the focus border marks the
 * keyboard position.
 */
@Composable
private fun FilaCatalogo(
    producto:   ConteoProductoUi,
    thumb:      String?,
    seleccionado: Boolean,
    focused:    Boolean,
    enabled:    Boolean,
    onClick:    () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The row is clipped before the border, hover and click are applied, so their effects follow
    // the rounded shape. Padding comes after `clickable`, so the padded area is clickable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary, AppTheme.shapes.small) else Modifier)
            .appHover(enabled = enabled)
            .desktopPointer(enabled = enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // `onCheckedChange = null` makes the checkbox display-only; clicks go to the row's
        // `onClick`.
        AppCheckbox(checked = seleccionado, onCheckedChange = null, enabled = enabled)
        // `thumb` may be null when `state.thumbs` has no entry for the product.
        ProductoMiniatura(nombre = producto.nombre, url = thumb)
        Column(modifier = Modifier.weight(1f)) {
            AppText(producto.nombre, style = AppTheme.typography.bodyMedium,
                color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
            producto.codigo?.let {
                AppText(it, style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant, maxLines = 1)
            }
        }
    }
}

/**
 * Shown when the catalogue is empty and not loading. It offers a catalogue download that can be
 * started again once the previous one finishes.
 */
@Composable
private fun CatalogoVacio(form: ConteoCrearFormState, onSincronizar: () -> Unit) {
    // The colours come from `MaterialTheme.colorScheme`, while the rest of this screen uses
    // `AppTheme.colorScheme`.
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppCard {
            // Downloads the catalog; disabled while a download is running
            AppButton(
                onClick = onSincronizar,
                enabled = !form.sincronizando,
            ) {
                // While downloading, a small spinner sits before the label and the button stays
                // disabled.
                if (form.sincronizando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = colors.onPrimary,
                        strokeWidth = Dimens.progressStroke
                    )
                    Spacer(Modifier.width(Dimens.spaceMedium))
                }
                AppText(
                    text = if (form.sincronizando) "Descargando..." else "Descargar catálogo",
                )
            }
        }
    }
}

/**
 * Confirmación para crear un levantamiento inicial. Mientras se envía, el diálogo no se puede cerrar.
 */
@Composable
fun ConteoInicialCrearDialog(
    state: ConteoInicialCrearState,
    onObservacion: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // The three ways of closing the dialog (the dismiss request, the back press and a click
    // outside) are all gated on `isSubmitting`.
    val cs = AppTheme.colorScheme
    AppDialog(
        onDismissRequest = {
            if (!state.isSubmitting) onCerrar()
        },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        ConteoInicialCrearDialogContent(cs, state, onObservacion, onCerrar, onConfirmar)
    }
}

/* -------- Previsualizaciones -------- */

/** Contenido de la tarjeta de `ConteoCrearPanel`: el catálogo. */
@Composable
private fun ColumnScope.ConteoCrearPanelCardContent(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
) {
    // The right card holds only the catalogue.
    CatalogoPanel(state = state, callbacks = callbacks)
}

// ── Sub-composables con alcance (scope = receiver) ─────────────────────────────

@Composable
private fun ConteoCrearPanelCardContentSeccionDatosIcono(colors: ColorScheme) {
    // The notes icon in the muted variant colour.
    AppIcon(
        icon = AppIcons.notes,
        contentDescription = null,
        tint = colors.onSurfaceVariant,
    )
}

@Composable
private fun RowScope.ConteoCrearPanelCardContentBodegaARevisarTexto(elegida: BodegaResumenResponse?) {
    // The button label depends only on whether a warehouse is already chosen: "Cambiar" if so,
    // "Elegir" otherwise.
    AppText(
        text = if (elegida != null) "Cambiar" else "Elegir",
    )
}

/**
 * It takes the `MutableState` itself so it can clear the caller's menu flag, and closes the menu
 * before reporting the chosen id.
 */
private fun ConteoCrearPanelCardContentBodegaARevisarSeleccionar(
    abierto: MutableState<Boolean>,
    onBodega: (Long) -> Unit,
    bodega: BodegaResumenResponse,
) {
    abierto.value = false
    onBodega(bodega.id)
}

@Composable
private fun ConteoCrearPanelSeleccionadoQuitarIcono(
    producto: ConteoProductoUi,
    colors: ColorScheme,
) {
    // The remove icon, tinted with the error colour and described with the product name.
    AppIcon(
        icon = AppIcons.close,
        contentDescription = "Quitar " + producto.nombre,
        tint = colors.error,
    )
}

// Botón para quitar un producto seleccionado; deshabilitado cuando la selección está bloqueada.
@Composable
private fun ConteoCrearPanelSeleccionadoQuitarBoton(
    callbacks: ConteoCrearCallbacks,
    producto: ConteoProductoUi,
    bloqueado: Boolean,
    colors: ColorScheme,
) {
    // The click lambda is remembered per `callbacks` and `producto`, so its identity changes only
    // when one of them changes.
    val onQuitar = remember(callbacks, producto) {
        { callbacks.onQuitar(producto.productoId) }
    }
    AppIconButton(
        onClick = onQuitar,
        enabled = !bloqueado,
    ) {
        ConteoCrearPanelSeleccionadoQuitarIcono(producto = producto, colors = colors)
    }
}

// Contenido del botón de crear: indicador de progreso mientras se envía, si no el texto.
@Composable
private fun RowScope.ConteoCrearPanelPieCrearContenido(
    form: ConteoCrearFormState,
    colors: ColorScheme,
) {
    // While submitting, a spinner and "Creando..." replace the label.
    if (form.isSubmitting) {
        AppCircularProgressIndicator(
            Modifier.size(16.dp),
            colors.onPrimary,
            Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(text = "Creando...")
    } else {
        // Otherwise the label shows the selection size, for example 3 products gives "Crear
        // revisión y bloquear (3)", or plain "Crear revisión" when the selection is empty.
        AppText(
            text = if (form.seleccionados.isEmpty()) {
                "Crear revisión"
            } else {
                "Crear revisión y bloquear (" + form.seleccionados.size + ")"
            },
        )
    }
}

@Composable
private fun ConteoCrearPanelCardContentCatalogoBuscarIcono(colors: ColorScheme) {
    // The search icon used as the catalogue field's leading icon.
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tint = colors.onSurfaceVariant,
    )
}

// ── Lambdas lazy del catálogo ─────────────────────────────────────────────────────

private fun CatalogoKey(index: Int, producto: ConteoProductoUi): Any = producto.productoId

@Composable
private fun LazyItemScope.LazyItemScopeConteoCrearPanelCardContentCatalogoNota(colors: ColorScheme) {
    val modifier = Modifier.padding(
        horizontal = Dimens.spaceLarge,
        vertical = Dimens.spaceLarge,
    )
    // The note is shown as the last item when `form.hayMas` says there are more matches than the
    // list shows.
    AppText(
        text = "Se muestran los primeros 50. Afina la búsqueda para ver más.",
        modifier = modifier,
        color = colors.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}

// Content of the catalog list: available products, the "more" footer,
// and the empty / loading states.
private fun LazyListScope.catalogoPanelItems(
    form: ConteoCrearFormState,
    state: ConteosUiState,
    bloqueado: Boolean,
    callbacks: ConteoCrearCallbacks,
    foco: MutableState<Int>,
    colors: ColorScheme
) {
    // Rows are keyed by `productoId`, ignoring the index. This ties each row to its product when
    // the list changes. A duplicate `productoId` in `disponibles` would violate `LazyColumn`'s
    // unique-key rule and throw.
    itemsIndexed(
        items = form.disponibles,
        key = { i, p -> CatalogoKey(i, p) },
    ) { index, producto ->
        FilaCatalogo(
            producto = producto,
            thumb = state.thumbs[producto.productoId],
            seleccionado = form.estaSeleccionado(producto.productoId),
            focused = foco.value == index,
            enabled = !bloqueado,
            onClick = {
                foco.value = index
                callbacks.onAlternar(producto)
            },
        )
    }

    // The "more results" note follows the product rows.
    if (form.hayMas) {
        item {
            LazyItemScopeConteoCrearPanelCardContentCatalogoNota(colors)
        }
    }

    // Empty state / loading
    if (form.disponibles.isEmpty() && !form.cargando) {
        // Empty and not loading: the download prompt. The two conditions are exclusive, so only
        // one empty-state item appears.
        item {
            CatalogoVacio(form, callbacks.onSincronizar)
        }
    }
    // Empty and loading: a centred spinner. While loading with products already present, the
    // existing rows stay and no spinner is shown.
    if (form.disponibles.isEmpty() && form.cargando) {
        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppCircularProgressIndicator()
            }
        }
    }
}

/**
 * A compact create button. While submitting, it is disabled and shows only a spinner in place of
 * "Crear".
 */
@Composable
private fun RowScope.conteoInicialCrearBoton(
    state: ConteoInicialCrearState,
    onCreate: () -> Unit,
    colors: ColorScheme
) {
    AppButton(
        onClick = onCreate,
        modifier = Modifier.padding(Dimens.spaceSmall),
        enabled = !state.isSubmitting,
    ) {
        if (state.isSubmitting) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = colors.onPrimary,
                strokeWidth = Dimens.progressStroke
            )
        } else {
            AppText("Crear")
        }
    }
}

// Body of the dialog for creating a new initial inventory count: title, explanation,
// optional observation field, optional error and the cancel/confirm buttons.

@Composable
private fun ConteoInicialCrearDialogContent(
    cs: ColorScheme,
    state: ConteoInicialCrearState,
    onObservacion: (String) -> Unit,
    onCerrar: () -> Unit,
    onConfirmar: () -> Unit,
) {
    // The dialog body stacks its parts with large spacing inside the dialog padding.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            "Nuevo conteo inicial",
            style = AppTheme.typography.titleLarge,
            color = cs.onSurface,
        )
        AppText(
            "Sirve para sembrar el stock de apertura. Abarca todas las bodegas " +
                "y solo admite productos que aún no tienen existencias.",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        // The counter shows the current length over 255. This field passes every edit straight to
        // `onObservacion` without trimming it.
        AppTextField(
            value = state.observacion,
            onValueChange = onObservacion,
            label = "Observación (opcional)",
            placeholder = "Ej. Inventario de apertura sucursal centro",
            supportingText = "${state.observacion.length}/255",
            enabled = !state.isSubmitting,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        AppText(
            "Se creará en borrador. Después lo abres para registrar los productos.",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
        // The error appears above the buttons only when the state carries one.
        state.error?.let {
            AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel and confirm are both disabled during submission, which matches the dismiss
            // rules in `ConteoInicialCrearDialog`.
            AppTextButton(
                onClick = onCerrar,
                enabled = !state.isSubmitting,
            ) { AppText("Cancelar") }
            AppButton(
                onClick = onConfirmar,
                enabled = !state.isSubmitting,
            ) {
                AppText(if (state.isSubmitting) "Creando…" else "Crear inventario inicial")
            }
        }
    }
}
