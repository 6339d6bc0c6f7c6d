/*
 * Shows a modal picker of suppliers that asks for a refresh once when it opens, then filters the
 * received `items` locally as the user types. Two pieces of state drive it. `pendingId` is the
 * marked supplier and is confirmed through the footer's accept button. `focusedIndex` is the
 * highlighted row, moved by arrow keys and handed straight to `onSelect` by Enter. The body shows
 * exactly one of four states: error, spinner, empty message or list. Rows are drawn by
 * `ProveedorSelectorItem`, which uses `ProveedorBadge` for the NIT, invoice and credit pills.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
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
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.infoAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.infoContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Diálogo para elegir un proveedor. El encabezado lleva una X de cerrar; el pie lleva
 * Cancelar + Seleccionar.
 */
@Composable
fun ProveedorSelectorDialog(
    items: List<ProveedorSelectorResponse>,
    cargando: Boolean,
    error: String?,
    selectedId: Long?,
    onRefresh: () -> Unit,
    onSelect: (ProveedorSelectorResponse) -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    var query by remember { mutableStateOf("") }
    // Keyed on `selectedId`, so this state restarts whenever the caller passes a different id and
    // otherwise survives recomposition. It starts at the caller's current choice, which enables
    // accept at once. The footer's accept looks this id up in the full `items`, not `filtered`, so
    // a marked supplier hidden by the current query can still be confirmed. An id absent from
    // `items` makes accept do nothing.
    var pendingId by remember(selectedId) { mutableStateOf(selectedId) }

    // Keyed on `Unit`, this runs once when the dialog enters composition; a new `onRefresh` lambda
    // on later recompositions does not trigger it again.
    LaunchedEffect(Unit) { onRefresh() }

    // Búsqueda local: nombre, nombre comercial, razón social, NIT y etiquetas de búsqueda.
    val filtered = remember(items, query) {
        // The query is trimmed and lowercased once, and each field is lowercased before the
        // substring test, so matching ignores case: typing " 123 " matches a NIT of "1234567890".
        // A blank query keeps every item. `nombre` is always tested, while each nullable field is
        // compared with `== true`, so a null field simply never matches.
        val normalizedQuery = query.trim().lowercase()
        if (normalizedQuery.isEmpty()) items
        else items.filter { proveedor ->
            proveedor.nombre.lowercase().contains(normalizedQuery) ||
                proveedor.nombreComercial?.lowercase()?.contains(normalizedQuery) == true ||
                proveedor.razonSocial?.lowercase()?.contains(normalizedQuery) == true ||
                proveedor.nit?.lowercase()?.contains(normalizedQuery) == true ||
                proveedor.tagsBusqueda?.lowercase()?.contains(normalizedQuery) == true
        }
    }

    // Recomputed each time the filter result changes: the highlight jumps to the row holding
    // `pendingId`. When that supplier is filtered out, or the list is empty, `indexOfFirst` gives
    // -1 and the coercion turns it into row 0.
    var focusedIndex by remember(filtered) {
        mutableStateOf(filtered.indexOfFirst { it.id == pendingId }.coerceAtLeast(0))
    }
    val lista = rememberLazyListState()
    // Reruns whenever the highlight or the filtered list changes, passing the index to
    // `mostrarItem` on the list state. The empty check keeps it from being called when no row
    // exists.
    LaunchedEffect(focusedIndex, filtered) {
        if (filtered.isNotEmpty()) lista.mostrarItem(focusedIndex)
    }
    val foco = remember { FocusRequester() }
    // The search field receives focus on open so typing and arrow keys work immediately. Any
    // failure of `requestFocus` is discarded so the dialog still opens.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    AppDialog(onDismissRequest = onDismiss, maxWidth = 480.dp) {
        // The column grows up to `dialogMaxHeight`, and the weighted body Box below takes whatever
        // height the header, search field and footer leave.
        Column(modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight).fillMaxHeight()) {
            // ── Encabezado: icono + título + X de cerrar ─────────────────────
            AppSelectorEncabezado(icono = AppIcons.business, titulo = "Seleccionar proveedor", onCerrar = onDismiss)
            // ── Búsqueda ─────────────────────────────────────────────────────
            AppTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.dialogContentPadding,
                        vertical = Dimens.spaceSmall
                    )
                    .focusRequester(foco)
                    .onPreviewKeyEvent { event ->
                        // Navegación con flechas y Enter sobre la lista filtrada
                        if (event.type != KeyEventType.KeyDown || filtered.isEmpty()) return@onPreviewKeyEvent false
                        // Only key-down events are handled, and nothing is handled while the
                        // filtered list is empty. Returning true consumes the arrows and Enter
                        // before the text field sees them; every other key returns false and
                        // reaches the field as normal typing.
                        when (event.key) {
                            Key.DirectionDown -> {
                                // Movement clamps instead of wrapping: in a three-row list, Down
                                // from index 2 stays at 2.
                                focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                                true
                            }
                            Key.DirectionUp -> {
                                // Up from row 0 stays at 0.
                                focusedIndex = (focusedIndex - 1).coerceAtLeast(0)
                                true
                            }
                            Key.Enter, Key.NumPadEnter -> {
                                // Enter picks the highlighted row directly through `onSelect`,
                                // skipping `pendingId` and the accept button. `getOrNull` yields
                                // nothing if the index falls outside the current list.
                                filtered.getOrNull(focusedIndex)?.let(onSelect)
                                true
                            }
                            else -> false
                        }
                    },
                placeholder = "Buscar por nombre o NIT…",
                leadingIcon = {
                    AppIcon(
                        AppIcons.search,
                        null,
                        Modifier.size(Dimens.iconSize),
                        AppTheme.colorScheme.onSurfaceVariant
                    )
                }
            )
            // ── Cuerpo: carga / error / vacío / lista ────────────────────────
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Branch order matters. The error and spinner states appear only while nothing has
                // been loaded. A failed or ongoing refresh with existing `items` still shows the
                // list or the empty message.
                when {
                    error != null && items.isEmpty() ->
                        ErrorSeccionView(
                            mensaje = error,
                            onReintentar = onRefresh,
                            reintentando = cargando,
                            modifier = Modifier.padding(Dimens.dialogContentPadding)
                        )
                    cargando && items.isEmpty() ->
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.size(28.dp)
                            )
                        }
                    // A blank query means the source list itself is empty. Otherwise the raw,
                    // untrimmed query is echoed inside quotes.
                    filtered.isEmpty() -> {
                        val msg = if (query.isBlank()) "No hay proveedores registrados."
                        else """Sin resultados para "$query"."""
                        AppText(
                            text = msg,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(Dimens.dialogContentPadding),
                            color = cs.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.bodyMedium
                        )
                    }
                    else ->
                        LazyColumn(
                            state = lista,
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(
                                horizontal = Dimens.spaceLarge,
                                vertical = Dimens.spaceSmall
                            ),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // Rows are keyed by supplier id so each row keeps its identity as the
                            // filter changes. Ids must be unique within `items`, because
                            // LazyColumn rejects duplicate keys. A click marks the supplier as
                            // pending, moves the highlight to it and returns focus to the search
                            // field, so the arrow keys keep working after mouse use.
                            itemsIndexed(filtered, key = { _, proveedor -> proveedor.id }) { index, proveedor ->
                                ProveedorSelectorItem(
                                    proveedor = proveedor,
                                    selected = pendingId == proveedor.id,
                                    focused = focusedIndex == index,
                                    onClick = {
                                        pendingId = proveedor.id
                                        focusedIndex = index
                                        runCatching { foco.requestFocus() }
                                    }
                                )
                            }
                        }
                }
            }

            // ── Pie: Cancelar + Seleccionar ──────────────────────────────────
            AppSelectorPie(
                conConfirmar = true,
                onCancelar = onDismiss,
                onAceptar = {
                    items.firstOrNull { it.id == pendingId }?.let(onSelect)
                },
                aceptarHabilitado = pendingId != null
            )
        }
    }
}

/**
 * Draws one supplier row with five parts: a circular initial, the name, optional secondary names,
 * a badge line, and a check mark when the row is the pending choice. `focused` and `selected` are
 * passed to `filaSelector` to pick the row highlight.
 */
@Composable
private fun ProveedorSelectorItem(
    proveedor: ProveedorSelectorResponse,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Uses the first character of the name, uppercased; an empty name shows "?".
    val inicial = proveedor.nombre.firstOrNull()?.uppercase() ?: "?"

    // Resalte de fila según foco y selección.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(enfocada = focused, elegida = selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // Avatar: inicial en circunferencia
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(if (selected) cs.primary else cs.secondaryContainer),
            contentAlignment = Alignment.Center
        ) {
            AppText(
                text = inicial,
                style = AppTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = if (selected) cs.onPrimary else cs.onSecondaryContainer
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            AppText(
                text = proveedor.nombre,
                style = AppTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The trade name line appears only when the field is present and not blank.
            proveedor.nombreComercial?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Razón social solo si difiere del nombre comercial y del nombre
            proveedor.razonSocial?.takeIf {
                // The comparison is exact and case-sensitive. With `nombre` "Ejemplo" and
                // `razonSocial` "Ejemplo", the line is hidden, but "EJEMPLO" would still be shown.
                it.isNotBlank() && it != proveedor.nombreComercial && it != proveedor.nombre
            }?.let {
                AppText(
                    text = it,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant.copy(alpha = 0.75f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Repeats the three conditions tested below, so the badge Row and its top padding are
            // emitted only when at least one badge will appear. A null `emiteFactura` or
            // `permiteCredito` counts as false.
            val tieneBadges = proveedor.nit?.isNotBlank() == true ||
                proveedor.emiteFactura == true ||
                proveedor.permiteCredito == true
            if (tieneBadges) {
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (!proveedor.nit.isNullOrBlank()) {
                        ProveedorBadge(
                            label = "NIT: ${proveedor.nit}",
                            bg = cs.surfaceVariant,
                            fg = cs.onSurfaceVariant
                        )
                    }
                    if (proveedor.emiteFactura == true) {
                        ProveedorBadge(
                            label = "Factura",
                            bg = cs.successGreenContainer,
                            fg = cs.successGreen,
                            icon = AppIcons.receipt
                        )
                    }
                    if (proveedor.permiteCredito == true) {
                        ProveedorBadge(
                            label = "Permite crédito",
                            bg = cs.infoContainer,
                            fg = cs.infoAccent,
                            icon = AppIcons.creditScore
                        )
                    }
                }
            }
        }

        // The check icon marks the pending choice only; the keyboard highlight alone never shows
        // it.
        if (selected) {
            AppIcon(
                AppIcons.checkCircle,
                "Elegido",
                Modifier
                    .padding(top = 2.dp)
                    .size(Dimens.smallIconSize),
                cs.primary
            )
        }
    }
}

/**
 * Draws a small rounded pill with a background colour `bg` and a label. The optional icon is
 * tinted with the same `fg` as the text, so each badge needs only one foreground colour.
 */
@Composable
private fun ProveedorBadge(
    label: String,
    bg: Color,
    fg: Color,
    icon: ImageVector? = null
) {
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Without an icon, the Row holds only the label, so no spacing is added before it.
        if (icon != null) {
            AppIcon(
                icon,
                null,
                Modifier.size(11.dp),
                fg
            )
        }
        AppText(
            text = label,
            style = AppTheme.typography.labelSmall,
            color = fg
        )
    }
}

/**
 * Renders two contrasting rows at the dialog's 480 dp width. The first is selected, has a trade
 * name and shows all three badges. The second is highlighted but not selected, has no optional
 * fields and so shows only its name and no badge line.
 */
@Preview(name = "Fila de proveedor", widthDp = 480)
@Composable
private fun ProveedorSelectorItemPreview() {
    TiendaAppSaaSTheme {
        Column {
            ProveedorSelectorItem(
                proveedor = ProveedorSelectorResponse(
                    id = 1,
                    nombre = "Distribuidora Ejemplo",
                    nombreComercial = "Ejemplo Comercial",
                    nit = "1234567890",
                    emiteFactura = true,
                    permiteCredito = true
                ),
                selected = true,
                focused = false,
                onClick = {}
            )
            ProveedorSelectorItem(
                proveedor = ProveedorSelectorResponse(
                    id = 2,
                    nombre = "Proveedor Sin Contrato",
                    emiteFactura = false,
                    permiteCredito = false
                ),
                selected = false,
                focused = true,
                onClick = {}
            )
        }
    }
}
