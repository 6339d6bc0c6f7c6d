/*
 * Renders the money-source table: a header row, one row per source with an action menu, and
 * keyboard navigation over the rows. FuentesTabla owns the scroll state and a focus index, and
 * hands each FuenteRowItem its selected, focused and in-progress flags plus per-item callbacks.
 * The row builds its menu through opcionesFuente, and puedeCrearCaja decides whether the
 * physical-till option is offered. Compact mode drops the code, state and actions columns, and
 * columnasShimmerFuente mirrors that same column set for loading placeholders. The focus index is
 * kept as state in the table, and the rows only read it and set it on click.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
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

/** Ícono por tipo de fuente. */
fun iconoTipoFuente(tipo: TipoFuente): ImageVector = when (tipo) {
    // The when has no else branch, so each new TipoFuente constant needs an icon here before this
    // compiles.
    TipoFuente.CAJA_OPERATIVA -> AppIcons.pointOfSale
    TipoFuente.CAJA_MAYOR -> AppIcons.payments
    TipoFuente.BOVEDA        -> AppIcons.lock
    TipoFuente.BANCO         -> AppIcons.accountBalance
    TipoFuente.FONDO         -> AppIcons.savings
    TipoFuente.OTRO          -> AppIcons.accountBalanceWallet
}

@Composable
fun FuenteEstadoPill(activa: Boolean) {
    val colors = AppTheme.colorScheme
    // Both states use one hue for the text and the same hue at 12% alpha for the background.
    if (activa) SubtleTag("Activa", colors.successGreen.copy(alpha = 0.12f), colors.successGreen)
    else SubtleTag("Inactiva", colors.error.copy(alpha = 0.12f), colors.error)
}

fun opcionesFuente(
    activa: Boolean,
    permisos: FuenteFilaPermisos,
    cambiandoEstado: Boolean,
    onVer: (() -> Unit)?,
    onEditar: () -> Unit,
    onActivar: () -> Unit,
    onDesactivar: () -> Unit,
    onCrearCajaFisica: (() -> Unit)? = null,
): List<AppMenuOption> {
    // Options keep a fixed order: view, edit, optional create-till, then exactly one of deactivate
    // or activate.
    val opciones = mutableListOf<AppMenuOption>()
    // A null onVer leaves the entry out entirely instead of showing it disabled.
    if (onVer != null) opciones += AppMenuOption("Ver detalle", onVer, icon = AppIcons.visibility)
    // Habilitado según permisos; candado cuando falta el permiso.
    opciones += AppMenuOption(
        label = "Editar", onClick = onEditar, icon = AppIcons.edit,
        enabled = permisos.editar, trailingIcon = if (permisos.editar) null else AppIcons.lock,
    )
    // The entry exists only when a callback is passed; FuenteRowItem passes null unless
    // puedeCrearCaja holds, so its enabled flag reflects only the permission.
    onCrearCajaFisica?.let {
        opciones += AppMenuOption(
            label = "Crear caja física", onClick = it, icon = AppIcons.pointOfSale,
            enabled = permisos.crearCajaFisica,
            trailingIcon = if (permisos.crearCajaFisica) null else AppIcons.lock,
        )
    }
    // The lock icon tracks the permission alone, while enabled also needs no change in flight.
    // With the permission granted and cambiandoEstado true, the option is greyed out but shows no
    // lock.
    val puedeCambiarEstado = permisos.cambiarEstado && !cambiandoEstado
    // Only the transition away from the current state is offered, so an active source never lists
    // "Activar".
    if (activa) {
        opciones += AppMenuOption(
            label = "Desactivar", onClick = onDesactivar, icon = AppIcons.block,
            enabled = puedeCambiarEstado,
            trailingIcon = if (permisos.cambiarEstado) null else AppIcons.lock,
        )
    } else {
        opciones += AppMenuOption(
            label = "Activar", onClick = onActivar, icon = AppIcons.checkCircle,
            enabled = puedeCambiarEstado,
            trailingIcon = if (permisos.cambiarEstado) null else AppIcons.lock,
        )
    }
    return opciones
}

fun columnasShimmerFuente(compacta: Boolean): List<ColumnaShimmer> {
    val c = ColumnasFuente(compacta)
    // The compact list has three weights (name, type, balance) and the full list has five plus the
    // fixed actions width, matching the columns the header and rows draw; the avatar is not
    // included.
    return buildList {
        val pesos = if (compacta) listOf(c.nombre, c.tipo, c.saldo)
        else listOf(c.nombre, c.codigo, c.tipo, c.saldo, c.estado)
        pesos.forEach { add(ColumnaShimmer.Peso(it)) }
        if (!compacta) add(ColumnaShimmer.Ancho(c.acciones, true))
    }
}

@Composable
private fun FuenteTableHeader(col: ColumnasFuente) {
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme
    val style = ty.labelSmall.copy(fontWeight = FontWeight.Bold)
    val medium = Dimens.spaceMedium
    val large = Dimens.spaceLarge
    // Horizontal padding and the avatar spacer match the row's padding, so the headings sit over
    // their row columns.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(cs.surfaceContainerLow)
            .padding(horizontal = large),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(Modifier.width(col.avatar + medium)) // alinea con la columna del avatar de la fila
        AppText("NOMBRE", modifier = Modifier.weight(col.nombre), style = style, color = cs.onSurfaceVariant, maxLines = 1)
        if (!col.compacta) {
            AppText("CÓDIGO", modifier = Modifier.weight(col.codigo), style = style, color = cs.onSurfaceVariant, maxLines = 1)
        }
        AppText("TIPO", modifier = Modifier.weight(col.tipo), style = style, color = cs.onSurfaceVariant, maxLines = 1)
        // The end padding equals the row's balance padding, so the right-aligned heading lines up
        // with the amounts.
        AppText(
            "SALDO", modifier = Modifier.weight(col.saldo).padding(end = medium),
            style = style, color = cs.onSurfaceVariant, textAlign = TextAlign.End,
        )
        if (!col.compacta) {
            AppText(
                "ESTADO", modifier = Modifier.weight(col.estado), style = style,
                color = cs.onSurfaceVariant, textAlign = TextAlign.Center,
            )
            // Reserves the actions width so "ESTADO" centres over the state pill instead of
            // drifting right.
            Spacer(Modifier.width(col.acciones))
        }
    }
    AppDivider()
}

/**
 * The type string is parsed through TipoFuente.from. An active CAJA_OPERATIVA with no linked till
 * gives true, and the same source with tieneCaja = true gives false, as does any inactive source
 * or other type.
 */
fun puedeCrearCaja(tipo: String, activa: Boolean, tieneCaja: Boolean): Boolean =
    TipoFuente.from(tipo) == TipoFuente.CAJA_OPERATIVA && activa && !tieneCaja

@Composable
internal fun FuenteRowItem(
    item: FuenteDineroComboResponse,
    col: ColumnasFuente,
    selected: Boolean,
    focused: Boolean,
    permisos: FuenteFilaPermisos,
    cambiandoEstado: Boolean,
    onClick: () -> Unit,
    onEditar: () -> Unit,
    onActivar: () -> Unit,
    onDesactivar: () -> Unit,
    onCrearCajaFisica: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val tipo = TipoFuente.from(item.tipoFuente)
    // One interaction source feeds both appHover and clickable, so hover styling follows the same
    // pointer the click uses; indication = null removes the default ripple.
    val hover = remember { MutableInteractionSource() }
    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val mutedColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    val large = Dimens.spaceLarge
    val medium = Dimens.spaceMedium
    val small = Dimens.spaceSmall

    // Selection fills the background, while keyboard focus only draws a border, so a row can be
    // selected, focused, both or neither.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(
                if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary)
                else Modifier
            )
            .appHover(interactionSource = hover)
            .focusProperties { canFocus = false }
            .clickable(
                interactionSource = hover,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = large, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar circular del tipo de fuente
        Box(
            modifier = Modifier
                .size(col.avatar)
                .clip(CircleShape)
                .background(if (selected) cs.primary else cs.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                iconoTipoFuente(tipo), null, Modifier.size(16.dp),
                if (selected) cs.onPrimary else cs.onSecondaryContainer,
            )
        }
        Spacer(Modifier.width(medium))

        // Nombre + (si es caja operativa con caja física) vínculo a la caja física asociada
        Column(
            modifier = Modifier
                .weight(col.nombre)
                .padding(end = small),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            AppText(
                item.nombre, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall, color = textColor, fontWeight = FontWeight.SemiBold,
            )
            // The link line appears only for an operational till that reports a linked physical
            // till.
            if (tipo == TipoFuente.CAJA_OPERATIVA && item.tieneCajaFisicaAsociada) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(AppIcons.link, null, Modifier.size(12.dp), mutedColor)
                    // Missing or blank parts are dropped and the rest are joined by two spaces:
                    // code "A" and name "B" give "A  B", and a blank code with name "B" gives "B".
                    val vinculo = listOfNotNull(item.codigoCajaFisica, item.nombreCajaFisica)
                        .filter { it.isNotBlank() }.joinToString("  ")
                    AppText(
                        vinculo, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = ty.labelSmall, color = mutedColor,
                    )
                }
            }
        }

        if (!col.compacta) {
            AppText(
                item.codigo, modifier = Modifier.weight(col.codigo).padding(end = small),
                style = ty.labelSmall, color = mutedColor, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }

        AppText(
            tipo.etiqueta, modifier = Modifier.weight(col.tipo).padding(end = small),
            style = ty.labelSmall, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )

        // Saldo con dígitos tabulares.
        AppText(
            text = (item.saldoActual ?: Decimal.ZERO).formatCurrencyWithSymbol(),
            modifier = Modifier.weight(col.saldo).padding(end = medium),
            style = ty.labelSmall.merge(TNUM),
            color = textColor, textAlign = TextAlign.End, fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )

        if (!col.compacta) {
            Box(
                modifier = Modifier.weight(col.estado),
                contentAlignment = Alignment.Center,
            ) { FuenteEstadoPill(activa = item.activa) }

            Box(modifier = Modifier.width(col.acciones), contentAlignment = Alignment.CenterEnd) {
                // The expanded flag is remembered within this row's composition. Because the list
                // is keyed by id, it stays with the same source when the list reorders.
                val menuExpanded = remember { mutableStateOf(false) }
                AppIconButton(onClick = { menuExpanded.value = true }) {
                    AppIcon(AppIcons.moreVert, "Opciones", tint = mutedColor)
                }
                AppDropdownMenu(
                    expanded = menuExpanded.value,
                    onDismiss = { menuExpanded.value = false },
                    options = opcionesFuente(
                        activa = item.activa,
                        permisos = permisos,
                        cambiandoEstado = cambiandoEstado,
                        onVer = (onClick),
                        onEditar = onEditar,
                        onActivar = onActivar,
                        onDesactivar = onDesactivar,
                        onCrearCajaFisica = onCrearCajaFisica.takeIf {
                            puedeCrearCaja(item.tipoFuente, item.activa, item.tieneCajaFisicaAsociada)
                        },
                    ),
                )
            }
        }
    }
    // Each row is followed by its own divider, as the header is.
    AppDivider()
}

@Composable
fun FuentesTabla(
    items: List<FuenteDineroComboResponse>,
    selectedId: Long?,
    compacta: Boolean,
    permisos: FuenteFilaPermisos,
    cambiandoEstadoId: Long?,
    onItemClick: (FuenteDineroComboResponse) -> Unit,
    onEditar: (FuenteDineroComboResponse) -> Unit,
    onActivar: (FuenteDineroComboResponse) -> Unit,
    onDesactivar: (FuenteDineroComboResponse) -> Unit,
    onCrearCajaFisica: (FuenteDineroComboResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Column sizes are rebuilt only when the compact flag flips, not on every recomposition.
    val col = remember(compacta) { ColumnasFuente(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // -1 means no row is focused. The index resets to -1 whenever items changes, so a stale index
    // cannot point at a different source after a reload.
    val focusIndex = remember(items) { mutableStateOf(-1) }
    val tableFocus = remember { FocusRequester() }
    // Focus is requested once on first composition, and runCatching swallows the failure if the
    // requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { tableFocus.requestFocus() } }

    // An empty list leaves the index at -1. Otherwise the target is clamped and the list scrolls
    // to it: with 5 items at index 4, Down asks for 5 and stays at 4.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        focusIndex.value = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(focusIndex.value) }
    }

    Column(
        modifier = modifier
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (ev.key) {
                    // From -1, Down lands on the first row.
                    Key.DirectionDown -> { mover(focusIndex.value + 1); true }
                    // Up from the initial -1 also lands on the first row. Up from 0 asks for -1,
                    // which mover clamps back to 0.
                    Key.DirectionUp   -> { mover(if (focusIndex.value < 0) 0 else focusIndex.value - 1); true }
                    // With no valid focused row, Enter returns false so the event is not consumed.
                    Key.Enter, Key.NumPadEnter -> {
                        items.getOrNull(focusIndex.value)?.let { onItemClick(it); true } ?: false
                    }
                    else -> false
                }
            }
            .focusRequester(tableFocus)
            .focusable(),
    ) {
        FuenteTableHeader(col)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Ids serve as lazy keys and must be unique within items, since lazy lists reject
            // duplicate keys. Row state such as the open menu follows the id rather than the
            // position.
            itemsIndexed(items, key = { _, f -> f.id }) { index, item ->
                FuenteRowItem(
                    item = item,
                    col = col,
                    selected = item.id == selectedId,
                    focused = index == focusIndex.value,
                    permisos = permisos,
                    cambiandoEstado = cambiandoEstadoId == item.id,
                    onClick = {
                        focusIndex.value = index
                        tableFocus.requestFocus()
                        onItemClick(item)
                    },
                    onEditar = { onEditar(item) },
                    onActivar = { onActivar(item) },
                    onDesactivar = { onDesactivar(item) },
                    onCrearCajaFisica = { onCrearCajaFisica(item) },
                )
            }
        }
    }
}
