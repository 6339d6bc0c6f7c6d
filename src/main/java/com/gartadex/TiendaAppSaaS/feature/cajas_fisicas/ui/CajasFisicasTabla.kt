/*
 * Renders the physical cash-register list as a keyboard-navigable table, along with its header,
 * its state pills and the column layout for its loading shimmer. CajasFisicasTabla owns the
 * keyboard-focus index and a single focus target. It hands each CajaRowItem a selected flag
 * (matched by id) and a focused flag (matched by index). Rows cannot take focus themselves, so a
 * click writes the row index back and focus returns to the table. A ColumnasCaja built from the
 * compact flag drives the header, the rows and the shimmer, so in compact mode all three drop the
 * same columns.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/**
 * Builds shimmer columns in the same order as the header: nombre, codigo, modo, operativo, estado,
 * then the fixed-width acciones. In compact mode only nombre, operativo and estado remain. The
 * avatar slot has no entry here.
 */
fun columnasShimmerCaja(compacta: Boolean): List<ColumnaShimmer> = ColumnasCaja(compacta).let { col ->
    buildList {
        add(ColumnaShimmer.Peso(col.nombre))
        if (!compacta) {
            add(ColumnaShimmer.Peso(col.codigo))
            add(ColumnaShimmer.Peso(col.modo))
        }
        add(ColumnaShimmer.Peso(col.operativo))
        add(ColumnaShimmer.Peso(col.estado))
        if (!compacta) add(ColumnaShimmer.Ancho(col.acciones, true))
    }
}

/**
 * Header labels line up with the row cells because both read weights and widths from the same
 * ColumnasCaja, and both skip the same columns when compact.
 */
@Composable
private fun CajaTableHeader(col: ColumnasCaja) {
    val estilo = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color  = AppTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.controlHeight).background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reserves the avatar width plus the spaceMedium gap that each row puts after its avatar
        // circle, so NOMBRE starts where the names start.
        Spacer(Modifier.width(col.avatar + Dimens.spaceMedium))
        AppText("NOMBRE", modifier = Modifier.weight(col.nombre), color = color, maxLines = 1, style = estilo)
        if (!col.compacta) AppText("CÓDIGO", modifier = Modifier.weight(col.codigo), color = color, maxLines = 1, style = estilo)
        if (!col.compacta) AppText("MODO", modifier = Modifier.weight(col.modo), color = color, maxLines = 1, style = estilo)
        AppText("OPERATIVO", modifier = Modifier.weight(col.operativo), color = color, maxLines = 1, style = estilo)
        AppText("ESTADO", modifier = Modifier.weight(col.estado), color = color, style = estilo, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        // Matches the fixed-width actions box in each row, keeping the weighted columns the same
        // width in header and rows.
        if (!col.compacta) Spacer(Modifier.width(col.acciones))
    }
    AppDivider()
}

/**
 * Draws one row. A selected row gets the primaryContainer background and matching text colors. The
 * focused (keyboard) row gets a primary border, so a row can be selected, focused, both or
 * neither.
 */
@Composable
private fun CajaRowItem(
    item: CajaFisicaListResponse,
    col: ColumnasCaja,
    selected: Boolean,
    focused: Boolean,
    puedeEditar: Boolean,
    onClick: () -> Unit,
    onEditar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One source is shared by the hover effect and clickable, so hover follows the same pointer
    // interactions as the click; indication = null removes the default click ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val baseTextColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val mutedColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    Row(
        modifier = Modifier.fillMaxWidth().background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interactionSource)
            // Las filas no toman foco: la navegación por teclado la lleva la tabla
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(col.avatar).clip(CircleShape).background(if (selected) cs.primary else cs.secondaryContainer),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icon = AppIcons.pointOfSale, contentDescription = null, modifier = Modifier.size(16.dp), tint = if (selected) cs.onPrimary else cs.onSecondaryContainer)
        }
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(
            text  = item.nombre,
            modifier = Modifier.weight(col.nombre).padding(end = Dimens.spaceSmall),
            color = baseTextColor,
            style = ty.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        if (!col.compacta) AppText(
            text  = item.codigo,
            modifier = Modifier.weight(col.codigo).padding(end = Dimens.spaceSmall),
            color = mutedColor, style = ty.labelSmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Turns the device mode into sentence case, e.g. "ABC" becomes "Abc", and shows "-" when
        // the value is null.
        if (!col.compacta) AppText(
            text  = item.modoDispositivo?.lowercase()?.replaceFirstChar { it.uppercaseChar() } ?: "-",
            modifier = Modifier.weight(col.modo).padding(end = Dimens.spaceSmall),
            color = baseTextColor, style = ty.labelSmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Column(
            modifier = Modifier.weight(col.operativo).padding(end = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            EstadoOperativoPill(estado = item.estadoOperativo)
            // The cashier name is shown only when it is non-null and the state is exactly
            // EN_OPERACION or PAUSADA. With no shift, a stale name stays hidden.
            if (item.nombreCajero != null && (item.estadoOperativo == "EN_OPERACION" || item.estadoOperativo == "PAUSADA")) {
                AppText(
                    text  = item.nombreCajero,
                    color = mutedColor, style = ty.labelSmall,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Box(
            modifier = Modifier.weight(col.estado),
            contentAlignment = Alignment.Center
        ) {
            // A null bloqueadaPorAdmin counts as not blocked. estado is matched
            // case-insensitively, so "activa" also counts as active.
            EstadoCajaPill(bloqueada = item.bloqueadaPorAdmin == true, activa = item.estado.equals("ACTIVA", ignoreCase = true))
        }
        if (!col.compacta) {
            // The actions menu exists only in the non-compact layout; in compact mode a row can be
            // opened only by click or Enter.
            Box(modifier = Modifier.width(col.acciones), contentAlignment = Alignment.CenterEnd) {
                // Each row keeps its own expanded flag inside its composition, so opening one
                // row's menu does not affect the others.
                var expanded by remember { mutableStateOf(false) }
                AppIconButton(
                    onClick = { expanded = true }
                ) {
                    AppIcon(AppIcons.moreVert, "Opciones", tint = mutedColor)
                }
                // "Ver detalle" reuses the row's onClick, so it also moves the focus index and
                // reclaims focus. "Editar" is disabled and shows a lock icon when puedeEditar is
                // false.
                AppDropdownMenu(
                    expanded = expanded, onDismiss = { expanded = false },
                    options = listOf(
                        AppMenuOption(
                            label   = "Ver detalle",
                            onClick = onClick,
                            icon    = AppIcons.visibility,
                        ),
                        AppMenuOption(
                            label   = "Editar",
                            onClick = onEditar,
                            enabled = puedeEditar,
                            icon    = AppIcons.edit,
                            trailingIcon = if (!puedeEditar) AppIcons.lock else null,
                        )
                    )
                )
            }
        }
    }
    AppDivider()
}

/**
 * Blocked takes precedence over active, so a blocked register shows "Bloqueada" even when activa
 * is true.
 */
@Composable
fun EstadoCajaPill(bloqueada: Boolean, activa: Boolean) {
    val cs = AppTheme.colorScheme
    when {
        bloqueada -> SubtleTag(label = "Bloqueada", container = cs.error.copy(alpha = 0.12f), content = cs.error)
        activa    -> SubtleTag(label = "Activa",    container = cs.successGreen.copy(alpha = 0.12f), content = cs.successGreen)
        else      -> SubtleTag(label = "Inactiva",  container = cs.onSurfaceVariant.copy(alpha = 0.12f), content = cs.onSurfaceVariant)
    }
}

/**
 * Matching is exact and case-sensitive, so null, any other value, or a lower-case "pausada" all
 * give "Sin turno".
 */
fun etiquetaOperativo(estado: String?): String = when (estado) {
    "EN_OPERACION" -> "En operación"
    "PAUSADA" -> "Pausada"
    else -> "Sin turno"
}

/**
 * Uses the same keys as etiquetaOperativo, so label and color always agree. The fallback uses a
 * slightly lighter container (0.10 alpha against 0.12).
 */
@Composable
fun EstadoOperativoPill(estado: String?) {
    val cs = AppTheme.colorScheme
    val label = etiquetaOperativo(estado)
    when (estado) {
        "EN_OPERACION" -> SubtleTag(label = label, container = cs.successGreen.copy(alpha = 0.12f), content = cs.successGreen)
        "PAUSADA" -> SubtleTag(label = label, container = cs.tertiary.copy(alpha = 0.12f), content = cs.tertiary)
        else -> SubtleTag(label = label, container = cs.onSurfaceVariant.copy(alpha = 0.10f), content = cs.onSurfaceVariant)
    }
}

@Composable
fun CajasFisicasTabla(
    items: List<CajaFisicaListResponse>,
    selectedId: Long?,
    compacta: Boolean,
    puedeEditar: Boolean,
    onItemClick: (CajaFisicaListResponse) -> Unit,
    onEditar: (CajaFisicaListResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt only when compacta flips, so header and rows share one instance between
    // recompositions.
    val col = remember(compacta) { ColumnasCaja(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row has keyboard focus. The remember key resets it whenever items stops being
    // equal to the previous list, so a stale index never points into a different list.
    var indiceFoco by remember(items) { mutableStateOf(-1) }
    val focusRequester = remember { FocusRequester() }

    // Runs once on first composition to give the table focus for arrow keys. Any exception from
    // requestFocus is swallowed by runCatching.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Clamps the target to the list bounds and scrolls it via mostrarItem in a coroutine. Example
    // with 5 items: Down from 4 asks for 5 and stays at 4. An empty list leaves the index
    // untouched.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        indiceFoco = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(indiceFoco) }
    }

    // onPreviewKeyEvent sees keys before the lazy list's children do. Handled keys return true and
    // are consumed; only KeyDown is handled, so key-up events pass through.
    Column(
        modifier = modifier.onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (event.key) {
                Key.DirectionDown -> { mover(indiceFoco + 1); true }
                // From -1 (nothing focused), Up lands on the first row rather than asking for -2.
                // From 0 it asks for -1, which is clamped back to 0.
                Key.DirectionUp   -> { mover(if (indiceFoco < 0) 0 else indiceFoco - 1); true }
                // Returns false when the index is -1 or out of range, so Enter passes to other
                // handlers instead of being eaten.
                Key.Enter, Key.NumPadEnter ->
                    items.getOrNull(indiceFoco)?.let { onItemClick(it); true } ?: false
                else               -> false
            }
        }.focusRequester(focusRequester).focusable()
    ) {
        CajaTableHeader(col)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by id, so ids must be unique within items; LazyColumn rejects
            // duplicate keys.
            itemsIndexed(items, key = { _, it -> it.id }) { index, item ->
                val isSelected = item.id == selectedId
                // The row index drives the focus border, while selection comes from comparing ids
                // with selectedId. The two are independent.
                CajaRowItem(
                    item = item, col = col,
                    selected = isSelected, focused = index == indiceFoco,
                    puedeEditar = puedeEditar,
                    onClick = {
                        indiceFoco = index
                        runCatching { focusRequester.requestFocus() }
                        onItemClick(item)
                    },
                    onEditar = {
                        indiceFoco = index
                        runCatching { focusRequester.requestFocus() }
                        onEditar(item)
                    },
                )
            }
        }
    }
}
