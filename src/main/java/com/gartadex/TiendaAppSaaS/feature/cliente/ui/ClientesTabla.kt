/*
 * Renders a keyboard-navigable client table in Compose. ClientesTabla builds one ColumnasCliente
 * per compacta value and passes it to the header and to every row, so their weights line up;
 * columnasShimmerCliente builds the matching loading placeholder. The table keeps a focused row
 * index, which resets whenever items changes. Arrow keys move that index and scroll the lazy list
 * to it, and Enter or a row click passes the client to onItemClick. In compact mode the phone,
 * type and action-menu columns are dropped, and the balance is masked when the caller lacks credit
 * permission.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/**
 * Columnas del shimmer de carga de la tabla de clientes, con los mismos pesos que
 * [ClientesTabla].
 *
 * [compacta] oculta las columnas TELÉFONO, TIPO y la de acciones.
 */
fun columnasShimmerCliente(compacta: Boolean): List<ColumnaShimmer> {
    // The column spec is built with the same compacta flag the table uses, so the placeholder
    // weights equal the real ones.
    val c = ColumnasCliente(compacta)
    // The order here must match the header and row order (nombre, nit, telefono, tipo, saldo,
    // estado), or placeholder bars drift out from under their columns.
    val pesos = buildList {
        add(c.nombre)
        add(c.nit)
        if (!compacta) {
            add(c.telefono)
            add(c.tipo)
        }
        add(c.saldo)
        add(c.estado)
    }.map { ColumnaShimmer.Peso(it) }
    // Actions is a fixed-width column rather than a weight, so it is appended after the weighted
    // ones; non-compact gives six weighted columns plus one fixed, and compact gives four weighted
    // columns only.
    val fijos = if (compacta) emptyList()
    else listOf(ColumnaShimmer.Ancho(c.acciones))
    return pesos + fijos
}

@Composable
private fun ClienteTableHeader(col: ColumnasCliente) {
    val labelStyle = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val muted = AppTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Reserves the avatar width plus the same gap each row places after its avatar, so the
        // NOMBRE label starts where the row names start.
        Spacer(Modifier.width(col.avatar + Dimens.spaceMedium))
        AppText("NOMBRE / NEGOCIO", modifier = Modifier.weight(col.nombre), color = muted, style = labelStyle)
        AppText("NIT", modifier = Modifier.weight(col.nit), color = muted, style = labelStyle)
        if (!col.compacta) {
            AppText("TELÉFONO", modifier = Modifier.weight(col.telefono), color = muted, style = labelStyle)
            AppText("TIPO", modifier = Modifier.weight(col.tipo), color = muted, style = labelStyle)
        }
        AppText("SALDO", modifier = Modifier.weight(col.saldo), color = muted, textAlign = TextAlign.End, style = labelStyle)
        AppText("ESTADO", modifier = Modifier.weight(col.estado), color = muted, textAlign = TextAlign.Center, style = labelStyle)
        // Empty space standing in for the actions column keeps SALDO and ESTADO aligned with rows
        // that show the menu button.
        if (!col.compacta) Spacer(Modifier.width(col.acciones))
    }
    AppDivider()
}

/**
 * Fila de cliente de la tabla. El click llama a [onClick]; menú de acciones:
 * Ver detalle / Editar.
 */
@Composable
internal fun ClienteRowItem(
    item: ClienteResumenResponse,
    col: ColumnasCliente,
    selected: Boolean,
    focused: Boolean,
    puedeEditar: Boolean,
    puedeVerCredito: Boolean,
    onClick: () -> Unit,
    onEditar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source is shared by appHover and clickable, so hover feedback and clicks are
    // tracked together; indication is null, so no ripple is drawn.
    val hoverSource = remember { MutableInteractionSource() }

    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    // Secondary text on a selected row uses the container's content color at 70% alpha instead of
    // onSurfaceVariant, so it stays readable on the primary container background.
    val mutedColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // canFocus = false keeps rows out of focus traversal. Keyboard focus stays on the table's
    // Column, and the focus border is drawn only from the focused flag the table passes in.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = hoverSource)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = hoverSource, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar + nombre
        ClienteAvatar(item.nombreCompleto ?: "", col.avatar, selected = selected, urlImagen = item.urlImagen)
        Spacer(Modifier.width(Dimens.spaceMedium))
        Column(
            modifier = Modifier.weight(col.nombre).padding(end = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            AppText(
                text = item.nombreCompleto ?: "",
                color = textColor, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, style = ty.labelSmall
            )
            // The business-name line is added only when it is non-blank, so rows without a
            // business name are one text line tall.
            item.nombreNegocio?.takeIf { it.isNotBlank() }?.let {
                AppText(it, color = mutedColor, style = ty.labelSmall,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }

        // NIT
        AppText(item.nit ?: "CF", modifier = Modifier.weight(col.nit).padding(end = Dimens.spaceSmall),
            color = mutedColor, maxLines = 1, overflow = TextOverflow.Ellipsis, style = ty.labelSmall)

        // Teléfono + Tipo (se ocultan en viewport compacto).
        if (!col.compacta) {
            // A null or blank phone shows a dash instead of an empty cell.
            AppText(
                text = item.telefono?.takeIf { it.isNotBlank() } ?: "—",
                modifier = Modifier.weight(col.telefono).padding(end = Dimens.spaceSmall),
                color = mutedColor, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall.merge(TNUM)
            )
            Box(modifier = Modifier.weight(col.tipo)) {
                // The raw tipoCliente is mapped through TipoCliente.from, and compact = true makes
                // the pill show its label in uppercase.
                ClienteTipoPill(TipoCliente.from(item.tipoCliente), compact = true)
            }
        }

        // Saldo pendiente. El monto se oculta si el rol no tiene permiso de crédito.
        val tieneSaldo = item.saldoPendiente.signum() > 0
        // The branch order matters. A zero or negative balance shows an empty cell whatever the
        // permission, so dots appear only when there is a positive balance to hide. For example,
        // saldo 0 gives an empty cell, and saldo 150 gives five dots without permission or the
        // formatted amount in the error color with it.
        AppText(
            text = when {
                !tieneSaldo -> ""
                !puedeVerCredito -> "•••••"
                else -> item.saldoPendiente.formatCurrencyWithSymbol()
            },
            modifier = Modifier.weight(col.saldo),
            color = if (tieneSaldo && puedeVerCredito) cs.error else mutedColor,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, maxLines = 1,
            style = ty.labelSmall.merge(TNUM)
        )

        // Estado
        Box(modifier = Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            ClienteEstadoPill(item.estado)
        }

        // Acciones (se ocultan en viewport compacto).
        if (!col.compacta) {
            Box(modifier = Modifier.width(col.acciones), contentAlignment = Alignment.CenterEnd) {
                // Menu open state lives in this row's composition; rows are keyed by client id, so
                // it stays with the same client when the list reorders.
                val menuOpen = remember { mutableStateOf(false) }
                AppIconButton(onClick = { menuOpen.value = true }) {
                    AppIcon(AppIcons.moreVert, contentDescription = "Opciones", tint = mutedColor)
                }
                // Ver detalle reuses the row's onClick, including its focus update. Editar stays
                // listed without edit permission but is disabled and shows a lock icon.
                AppDropdownMenu(
                    expanded = menuOpen.value, onDismiss = { menuOpen.value = false },
                    options = listOf(
                        AppMenuOption("Ver detalle", icon = AppIcons.visibility, onClick = onClick),
                        AppMenuOption(
                            "Editar", icon = AppIcons.edit,
                            trailingIcon = if (puedeEditar) null else AppIcons.lock,
                            enabled = puedeEditar, onClick = onEditar
                        )
                    )
                )
            }
        }
    }
    // Each row is followed by its own divider.
    AppDivider()
}

@Composable
fun ClienteAvatar(nombre: String, size: Dp, selected: Boolean = false, urlImagen: String? = null) {
    val cs = AppTheme.colorScheme
    // Sizes above 40 dp request the FULL image variant and smaller ones THUMB; the same threshold
    // picks a larger text style for the initials inside the image content.
    AppImagenRemota(
        url = urlImagen, modifier = Modifier.size(size).clip(CircleShape)
            .background(if (selected) cs.primary else cs.secondaryContainer),
        variante = if (size > 40.dp) VarianteImagen.FULL else VarianteImagen.THUMB
    ) {
        AppText(
            text = iniciales(nombre), color = if (selected) cs.onPrimary else cs.onSecondaryContainer,
            fontWeight = FontWeight.Bold, maxLines = 1,
            style = if (size > 40.dp) AppTheme.typography.titleMedium else AppTheme.typography.labelSmall
        )
    }
}

@Composable
fun ClienteEstadoPill(activo: Boolean) {
    val cs = AppTheme.colorScheme
    if (activo) {
        // Both pills use a 12% alpha tint of the status color as background with the full color
        // for text.
        SubtleTag("Activo", containerColor = cs.successGreen.copy(alpha = 0.12f), contentColor = cs.successGreen)
    } else {
        SubtleTag("Inactivo", containerColor = cs.dangerRed.copy(alpha = 0.12f), contentColor = cs.dangerRed)
    }
}

@Composable
fun ClienteTipoPill(tipo: TipoCliente, compact: Boolean = false) {
    val cs = AppTheme.colorScheme
    // The when has no else branch and is used as an expression, so every TipoCliente value must
    // have a branch here.
    val (bg, fg) = when (tipo) {
        TipoCliente.REGULAR    -> cs.surfaceVariant to cs.onSurfaceVariant
        TipoCliente.FRECUENTE  -> cs.secondaryContainer to cs.onSecondaryContainer
        TipoCliente.MAYORISTA  -> cs.primaryContainer to cs.onPrimaryContainer
        TipoCliente.VIP        -> cs.tertiaryContainer to cs.onTertiaryContainer
    }
    // The compact flag only changes the label case; colors come from the type.
    SubtleTag(if (compact) tipo.etiqueta.uppercase() else tipo.etiqueta, containerColor = bg, contentColor = fg)
}

@Composable
fun ClientesTabla(
    items: List<ClienteResumenResponse>, selectedId: Long?, compacta: Boolean,
    puedeEditar: Boolean, puedeVerCredito: Boolean,
    onItemClick: (ClienteResumenResponse) -> Unit, onEditar: (ClienteResumenResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on compacta, so the column spec is rebuilt only when compact mode toggles.
    val col = remember(compacta) { ColumnasCliente(compacta) }

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row is focused. Keying on items clears the focus whenever a new list arrives, so
    // a stale index cannot point at a different client.
    val foco = remember(items) { mutableStateOf(-1) }

    // Each new non-empty list scrolls back to the top; an empty list leaves the scroll position
    // alone.
    LaunchedEffect(items) {
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }

    val focusRequester = remember { FocusRequester() }
    // Asks for focus once on first composition so arrow keys work without a click first;
    // runCatching swallows the exception if the request fails.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }

    // Clamps the target into the list bounds, then scrolls it into view. With 10 items and the
    // focus on 9, Down asks for 10 and lands on 9. An empty list returns early and leaves foco
    // untouched.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        foco.value = destino.coerceIn(0, items.lastIndex)
        scope.launch {
            listState.mostrarItem(foco.value)
        }
    }

    Column(
        modifier = modifier
            .onPreviewKeyEvent { evento ->
                if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown events are handled, so each press moves once. Returning true
                // consumes the key before children see it, and false lets it continue.
                when (evento.key) {
                    Key.DirectionDown -> { mover(foco.value + 1); true }
                    // Up with no focused row goes to the first row instead of computing -2.
                    Key.DirectionUp -> { mover(if (foco.value < 0) 0 else foco.value - 1); true }
                    Key.Enter, Key.NumPadEnter -> {
                        // Enter with no valid focused index returns false, so the key is not
                        // consumed and can reach other handlers.
                        items.getOrNull(foco.value)?.let { onItemClick(it); true } ?: false
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable()
    ) {
        ClienteTableHeader(col)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by client id, and LazyColumn requires those keys to be unique.
            // Clicking a row moves foco to its index and pulls focus back to the table, so later
            // arrow keys continue from the clicked row.
            itemsIndexed(items, key = { _, it -> it.id }) { index, item ->
                ClienteRowItem(
                    item = item, col = col,
                    selected = item.id == selectedId,
                    focused = index == foco.value,
                    puedeEditar = puedeEditar, puedeVerCredito = puedeVerCredito,
                    onClick = {
                        foco.value = index
                        focusRequester.requestFocus()
                        onItemClick(item)
                    },
                    onEditar = { onEditar(item) }
                )
            }
        }
    }
}
