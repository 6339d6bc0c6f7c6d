/*
 * Renders the supplier table in Compose: a header, a lazy list of rows, and small coloured status
 * tags, with every column sized from one ColumnasProveedor built from the compact flag.
 * ProveedoresTabla owns the keyboard-focus index and the scroll state. It marks each row as
 * selected by id and as focused by list index, and wraps row clicks so a click also moves focus to
 * that row. In compact mode the address, visit and actions columns are dropped from the header,
 * the rows and the shimmer placeholder alike, so all three must stay in the same column order.
 * Each row's visit chip comes from calcularProximaVisita, evaluated against the hoy date the
 * caller passes in.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.interaction.MutableInteractionSource

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.util.ProximaVisita
import com.gartadex.TiendaAppSaaS.feature.proveedor.util.calcularProximaVisita
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * Builds loading placeholders in the table's column order: name, NIT, then address and visit when
 * not compact, then balance and status, then a fixed-width actions column when not compact. For
 * example, compact gives four weighted placeholders, and non-compact gives six weighted
 * placeholders plus one fixed-width one.
 */
fun columnasShimmerProveedor(compacta: Boolean): List<ColumnaShimmer> {
    val c = ColumnasProveedor(compacta)
    val pesos = listOf(c.nombre, c.nit) +
        (if (compacta) emptyList<Float>() else listOf(c.direccion, c.visita)) +
        listOf(c.saldo, c.estado)
    return pesos.map { ColumnaShimmer.Peso(it) } +
        if (compacta) emptyList<ColumnaShimmer>() else listOf(ColumnaShimmer.Ancho(c.acciones, true))
}

@Composable
private fun ProveedorTableHeader(col: ColumnasProveedor) {
    val style = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val colorLabel = AppTheme.colorScheme.onSurfaceVariant

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Espacio de la columna del avatar
        Spacer(Modifier.width(col.avatar + Dimens.spaceMedium))

        AppText("NOMBRE / RAZÓN SOCIAL", Modifier.weight(col.nombre), colorLabel, maxLines = 1, style = style)
        AppText("NIT", Modifier.weight(col.nit), colorLabel, style = style)
        if (!col.compacta) {
            AppText("DIRECCIÓN", Modifier.weight(col.direccion), colorLabel, style = style)
            AppText("VISITA", Modifier.weight(col.visita), colorLabel, style = style)
        }
        // End-aligned to match the balance values in the rows.
        AppText(
            "SALDO", Modifier.weight(col.saldo), colorLabel,
            style = style, textAlign = TextAlign.End
        )
        AppText("ESTADO", Modifier.weight(col.estado), colorLabel, textAlign = TextAlign.Center, style = style)
        // Reserves the same fixed width as the rows' action menu, so the weighted columns share
        // the same remaining width in the header and in the rows.
        if (!col.compacta) {
            Spacer(Modifier.width(col.acciones))
        }
    }
    AppDivider()
}

/**
 * One supplier row. Selection swaps the background to primaryContainer and recolours all text, and
 * focus only adds a border, so a row can be selected, focused, both or neither.
 */
@Composable
internal fun ProveedorRowItem(
    item: ProveedorResumenResponse,
    col: ColumnasProveedor,
    hoy: LocalDate,
    selected: Boolean,
    focused: Boolean,
    puedeEditar: Boolean,
    onClick: () -> Unit,
    onEditar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source is shared by appHover and clickable so hover feedback and clicks
    // track the same pointer interactions; indication is null, so clicks show no ripple.
    val interaction = remember { MutableInteractionSource() }

    val colorTextoPrincipal =
        if (selected) cs.onPrimaryContainer else cs.onSurface
    val colorTextoSecundario =
        if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    // A faded colour for placeholder text such as "N/D", so missing data reads differently from
    // real values.
    val colorTextoVacio =
        if (selected) cs.onPrimaryContainer.copy(alpha = 0.5f) else cs.onSurfaceVariant.copy(alpha = 0.6f)

    val baseModifier = Modifier
        .fillMaxWidth()
        .background(if (selected) cs.primaryContainer else Color.Transparent)
        .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
        .appHover(interactionSource = interaction)
        .focusProperties { canFocus = false }
        .clickable(
            interactionSource = interaction,
            indication = null,
            onClick = onClick
        )

    Row(
        modifier = baseModifier.padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar
        ClienteAvatar(
            item.nombre,
            col.avatar,
            selected,
            item.urlImagen
        )
        Spacer(Modifier.width(Dimens.spaceMedium))

        // Nombre + razón social
        Column(
            modifier = Modifier
                .weight(col.nombre)
                .padding(end = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                item.nombre, color = colorTextoPrincipal, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall
            )
            // A blank company name is treated like a missing one and no second line is drawn.
            item.razonSocial?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    it, color = colorTextoSecundario,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = ty.labelSmall
                )
            }
        }

        // A null or blank NIT is displayed as "C/F".
        AppText(
            item.nit?.takeIf { it.isNotBlank() } ?: "C/F",
            Modifier.weight(col.nit).padding(end = Dimens.spaceSmall),
            color = colorTextoSecundario,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = ty.labelSmall
        )

        if (!col.compacta) {
            // A null or blank address shows "N/D" in the faded colour.
            val dir = item.direccion?.takeIf { it.isNotBlank() }
            AppText(
                dir ?: "N/D",
                Modifier.weight(col.direccion).padding(end = Dimens.spaceSmall),
                color = if (dir == null) colorTextoVacio else colorTextoSecundario,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall
            )
            // Recomputed only when the supplier id, visit frequency, visit days or hoy change, so
            // a new date from the caller refreshes the chip without recalculating on every
            // recomposition.
            val visita = remember(item.id, item.visitaFrecuencia, item.diasVisita, hoy) {
                calcularProximaVisita(item.visitaFrecuencia, item.diasVisita, hoy)
            }
            Box(modifier = Modifier.weight(col.visita), contentAlignment = Alignment.CenterStart) {
                ProveedorVisitaChip(visita, colorTextoVacio)
            }
        }

        // Only a strictly positive balance is shown, in the error colour; zero or a negative
        // balance renders an empty cell. For example, 0 gives "" and 150 gives the formatted
        // amount.
        val tieneSaldo = item.saldoPendiente.signum() > 0
        AppText(
            if (tieneSaldo) item.saldoPendiente.formatCurrencyWithSymbol() else "",
            Modifier.weight(col.saldo),
            color = if (tieneSaldo) cs.error else colorTextoSecundario,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = ty.labelSmall.merge(TNUM)
        )

        Box(modifier = Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            ProveedorEstadoPill(item.estado)
        }

        if (!col.compacta) {
            Box(modifier = Modifier.width(col.acciones), contentAlignment = Alignment.CenterEnd) {
                // Menu open state is remembered per row, and the list keys rows by id, so it stays
                // with the same supplier when the list reorders.
                var menuAbierto by remember { mutableStateOf(false) }
                AppIconButton(onClick = { menuAbierto = true }) {
                    AppIcon(
                        AppIcons.moreVert, contentDescription = "Opciones",
                        tint = colorTextoSecundario
                    )
                }
                // "Ver detalle" reuses onClick, which in ProveedoresTabla also moves the focus
                // index to this row. "Editar" stays listed when editing is not permitted but is
                // disabled and marked with a lock icon.
                AppDropdownMenu(
                    expanded = menuAbierto,
                    onDismiss = { menuAbierto = false },
                    options = listOf(
                        AppMenuOption(
                            label = "Ver detalle",
                            icon = AppIcons.visibility,
                            onClick = onClick
                        ),
                        AppMenuOption(
                            label = "Editar",
                            enabled = puedeEditar,
                            icon = AppIcons.edit,
                            trailingIcon = if (!puedeEditar) AppIcons.lock else null,
                            onClick = onEditar
                        )
                    )
                )
            }
        }
    }
    AppDivider()
}

// ── Pills ───────────────────────────────────────────────────────────

@Composable
fun ProveedorEstadoPill(activo: Boolean) {
    // true shows a green "Activo" tag and false a red "Inactivo" tag; each background is its text
    // colour at 12% opacity.
    val cs = AppTheme.colorScheme
    if (activo) SubtleTag("Activo", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
    else SubtleTag(
        "Inactivo",
        cs.error.copy(alpha = 0.12f),
        cs.error
    )
}

@Composable
fun ProveedorCreditoPill() {
    val cs = AppTheme.colorScheme
    SubtleTag("Permite crédito", cs.primaryContainer, cs.onPrimaryContainer)
}

@Composable
fun ProveedorEmiteFacturaPill() {
    val cs = AppTheme.colorScheme
    SubtleTag("Factura", cs.tertiaryContainer, cs.onTertiaryContainer)
}

/**
 * Shows the next-visit label as a tag, or plain "N/D" text when there is no computed visit.
 */
@Composable
private fun ProveedorVisitaChip(
    proxima: ProximaVisita?,
    colorVacio: Color
) {
    val cs = AppTheme.colorScheme

    if (proxima == null) {
        AppText(
            "N/D",
            color = colorVacio,
            style = AppTheme.typography.labelSmall
        )
        return
    }

    // esHoy is checked before esPronto, so if both are true the visit gets the today styling.
    val (bg, fg) = when {
        proxima.esHoy   -> cs.primaryContainer to cs.onPrimaryContainer
        proxima.esPronto -> cs.tertiaryContainer.copy(alpha = 0.6f) to cs.onTertiaryContainer
        else            -> cs.surfaceVariant to cs.onSurfaceVariant
    }

    SubtleTag(proxima.label, bg, fg)
}

@Composable
fun ProveedoresTabla(
    items: List<ProveedorResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    hoy: LocalDate,
    puedeEditar: Boolean,
    onItemClick: (ProveedorResumenResponse) -> Unit,
    onEditar: (ProveedorResumenResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // Column sizes are rebuilt only when the compact flag changes.
    val col = remember(compacta) { ColumnasProveedor(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row is focused. The value is keyed on items, so a new list resets focus and an
    // old index never highlights a different supplier.
    var foco by remember(items) { mutableStateOf(-1) }

    // Clamps the target into 0..lastIndex and scrolls it into view in a coroutine. With 5 rows and
    // foco at 4, Down gives mover(5), which stays at 4. On an empty list nothing changes.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        foco = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(foco) }
    }

    // Scrolls back to the top whenever a new list arrives; this is skipped when the list is empty.
    LaunchedEffect(items) {
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }

    val focoTabla = remember { FocusRequester() }
    // Asks for focus once, on first composition, so the arrow keys work without a click first; any
    // exception from requestFocus is discarded.
    LaunchedEffect(Unit) {
        runCatching { focoTabla.requestFocus() }
    }

    Column(
        modifier = modifier
            // Flechas mueven el foco de fila; Enter abre el proveedor enfocado
            .onPreviewKeyEvent {
                // Only key-down events are handled; every other event type returns false and
                // propagates.
                if (it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (it.key) {
                    Key.DirectionDown -> {
                        mover(foco + 1)
                        true
                    }
                    Key.DirectionUp -> {
                        // Up with no focused row starts at the first row rather than at index -2.
                        // Up at row 0 clamps to 0.
                        mover(if (foco < 0) 0 else foco - 1)
                        true
                    }
                    // Enter opens the focused supplier. With no focused row it returns false, so
                    // the key propagates to other handlers.
                    Key.Enter, Key.NumPadEnter -> {
                        val p = items.getOrNull(foco)
                        if (p != null) {
                            onItemClick(p)
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable()
    ) {
        ProveedorTableHeader(col)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by supplier id, so remembered per-row state follows the supplier.
            // Selection compares ids, while focus compares list positions.
            itemsIndexed(items, key = { _, p -> p.id }) { index, p ->
                ProveedorRowItem(
                    item = p,
                    col = col,
                    hoy = hoy,
                    selected = p.id == selectedId,
                    focused = index == foco,
                    puedeEditar = puedeEditar,
                    onClick = {
                        foco = index
                        focoTabla.requestFocus()
                        onItemClick(p)
                    },
                    onEditar = { onEditar(p) }
                )
            }
        }
    }
}
