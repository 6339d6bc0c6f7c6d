/*
 * Draws a keyboard-navigable employee table in Compose, plus the avatar, status pill and
 * loading-skeleton pieces that go with it. EmpleadosTabla builds one ColumnasEmpleado from
 * `compacta` and passes it to the header and to every row, so all weighted cells line up;
 * columnasShimmerEmpleado reads the same weights for the skeleton. Key presses are caught on the
 * table's Column and sent to mover, which updates the shared `foco` index and scrolls to that row.
 * Rows never take focus themselves, and a row click hands focus back to the table, so the arrow
 * keys keep working after mouse use.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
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
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fixed width for the avatar column. The header reserves it with a Spacer and each row with a Box,
 * so the weighted columns after it start at the same x position.
 */
private val AnchoAvatar = 44.dp
/**
 * Fixed width for the trailing actions column. The header, each row and the skeleton's last entry
 * all use it.
 */
private val AnchoAcciones = 40.dp

/** Pesos del esqueleto — deben igualar [ColumnasEmpleado] + la columna de acciones. */
fun columnasShimmerEmpleado(compacta: Boolean): List<ColumnaShimmer> {
    // Weights are listed in header order: 5 entries in compact mode (nombre, codigo, cargo,
    // estado, actions), 7 otherwise.
    val col = ColumnasEmpleado(compacta)
    return buildList {
        add(ColumnaShimmer.Peso(col.nombre)) // Nombre
        add(ColumnaShimmer.Peso(col.codigo)) // Código
        add(ColumnaShimmer.Peso(col.cargo)) // Cargo
        // This must use the same `compacta` test as the header and rows, or the skeleton's columns
        // will not line up with the real ones.
        if (!compacta) {
            add(ColumnaShimmer.Peso(col.departamento)) // Departamento
            add(ColumnaShimmer.Peso(col.tipo)) // Tipo
        }
        add(ColumnaShimmer.Peso(col.estado)) // Estado
        add(ColumnaShimmer.Ancho(AnchoAcciones, true)) // Acciones (fin)
    }
}

/** Encabezado de la tabla. */
@Composable
private fun EmpleadoTableHeader(col: ColumnasEmpleado) {
    // All header labels share one bold small style and one muted colour.
    val micro = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val head = AppTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keeps the header text aligned with the avatar Box that each row puts first.
        Spacer(Modifier.width(AnchoAvatar)) // columna del avatar
        AppText("NOMBRE", Modifier.weight(col.nombre), head, maxLines = 1, style = micro)
        AppText("CÓDIGO", Modifier.weight(col.codigo), head, maxLines = 1, style = micro)
        AppText("CARGO", Modifier.weight(col.cargo), head, maxLines = 1, style = micro)
        if (!col.compacta) {
            AppText("DEPTO.", Modifier.weight(col.departamento), head, maxLines = 1, style = micro)
            AppText("TIPO", Modifier.weight(col.tipo), head, maxLines = 1, style = micro)
        }
        // Centred so it sits over the status pill, which each row centres in the same weighted
        // column.
        AppText("ESTADO", Modifier.weight(col.estado), head, textAlign = TextAlign.Center, style = micro)
        Spacer(Modifier.width(AnchoAcciones)) // columna de acciones
    }
    AppDivider()
}

/**
 * Fila de la tabla: clic selecciona; las opciones del menú (Editar / Crear usuario)
 * dependen de [acciones].
 */
@Composable
internal fun EmpleadoRowItem(
    item: EmpleadoResumenResponse,
    col: ColumnasEmpleado,
    selected: Boolean,
    focused: Boolean,
    acciones: AccionesFilaEmpleado,
    onClick: () -> Unit,
    onEditar: () -> Unit,
    onDarAcceso: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // When the row is selected, text switches to the onPrimaryContainer colours to stay readable
    // on the primaryContainer background set just below.
    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val subColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            // La fila no toma foco propio: la tabla lo conserva para la navegación con teclado.
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(start = Dimens.spaceLarge, top = 6.dp, end = Dimens.spaceSmall, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(AnchoAvatar)) {
            // The key badge needs both flags. An employee with system access but no active
            // credential gets a plain avatar.
            EmpleadoAvatar(
                item.nombres,
                item.apellidos,
                item.tieneAccesoSistema && item.tieneCredencialActiva,
                selected,
            )
        }
        AppText(
            item.nombreCompleto,
            Modifier.weight(col.nombre).padding(end = Dimens.spaceSmall),
            textColor,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )
        AppText(
            item.codigoEmpleado,
            Modifier.weight(col.codigo).padding(end = Dimens.spaceSmall),
            subColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )
        // A null cargo shows an em dash, so the cell never collapses to empty.
        AppText(
            item.cargo ?: "—",
            Modifier.weight(col.cargo).padding(end = Dimens.spaceSmall),
            textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )
        if (!col.compacta) {
            AppText(
                item.departamento ?: "—",
                Modifier.weight(col.departamento).padding(end = Dimens.spaceSmall),
                subColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ty.labelSmall,
            )
            // The raw contract string from the response goes through TipoContrato.from, and its
            // display label is shown.
            AppText(
                TipoContrato.from(item.tipoContrato).label,
                Modifier.weight(col.tipo).padding(end = Dimens.spaceSmall),
                subColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = ty.labelSmall,
            )
        }
        // Estado: siempre como pill compacta, centrada en su columna.
        Box(Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            EmpleadoEstadoPill(item.estado, compacto = true)
        }
        // Acciones: columna de ancho fijo al final de la fila.
        val opciones = buildList {
            if (acciones.editar) add(AppMenuOption("Editar", onEditar, icon = AppIcons.edit))
            if (acciones.darAcceso && !item.tieneAccesoSistema) add(
                AppMenuOption("Crear usuario", onDarAcceso, icon = AppIcons.personAdd),
            )
        }
        // The Box keeps its fixed width even when `opciones` is empty and no button is drawn. This
        // keeps the status column aligned across rows.
        Box(Modifier.width(AnchoAcciones), contentAlignment = Alignment.CenterEnd) {
            if (opciones.isNotEmpty()) {
                // Open/closed state is remembered per row. Because the list is keyed by id, it
                // stays with the same employee when the list reorders.
                var abierto by remember { mutableStateOf(false) }
                AppIconButton(onClick = { abierto = true }) {
                    AppIcon(AppIcons.moreVert, "Opciones", tint = subColor)
                }
                AppDropdownMenu(abierto, { abierto = false }, opciones)
            }
        }
    }
    AppDivider()
}

/** Avatar con «medalla de llave» si tiene credencial activa. */
@Composable
fun EmpleadoAvatar(
    nombres: String,
    apellidos: String,
    credencialActiva: Boolean,
    selected: Boolean,
    size: Dp = 32.dp,
) {
    val cs = AppTheme.colorScheme
    // The outer box is 4dp larger than the avatar, leaving a margin around it. With the default
    // 32dp, the box is 36dp and the avatar sits centred with 2dp on each side, so the badge
    // aligned to the bottom-end corner can overhang it.
    Box(Modifier.size(size + 4.dp)) {
        Box(Modifier.align(Alignment.Center)) {
            ClienteAvatar(nombres + " " + apellidos, size = size, selected = selected)
        }
        if (credencialActiva) {
            // Avatars larger than 40dp get a 22dp badge with a 13dp icon. The default 32dp gets a
            // 14dp badge with a 9dp icon.
            val med = if (size > 40.dp) 22.dp else 14.dp
            Box(
                Modifier
                    .size(med)
                    .align(Alignment.BottomEnd)
                    .clip(CircleShape)
                    .background(cs.secondary),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    AppIcons.key,
                    "Credencial activa",
                    Modifier.size(if (size > 40.dp) 13.dp else 9.dp),
                    cs.onSecondary,
                )
            }
        }
    }
}

@Composable
fun EmpleadoEstadoPill(estado: String, compacto: Boolean = false) {
    val cs = AppTheme.colorScheme
    // The `when` covers every EstadoEmpleado value. Each pill uses the state colour at 12% alpha
    // for the fill and the full colour for the text. `compacto` only shortens the dismissed label
    // to "Baja".
    when (EstadoEmpleado.from(estado)) {
        EstadoEmpleado.ACTIVO -> SubtleTag("Activo", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
        EstadoEmpleado.SUSPENDIDO -> SubtleTag("Suspendido", cs.tertiary.copy(alpha = 0.12f), cs.tertiary)
        EstadoEmpleado.DADO_DE_BAJA -> SubtleTag(
            if (compacto) "Baja" else "Dado de baja",
            cs.error.copy(alpha = 0.12f),
            cs.error,
        )
    }
}

/**
 * Tabla de empleados con navegación por teclado: ↑/↓ mueven el resaltado y
 * Enter selecciona la fila resaltada.
 */
@Composable
fun EmpleadosTabla(
    items: List<EmpleadoResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    acciones: AccionesFilaEmpleado,
    onItemClick: (EmpleadoResumenResponse) -> Unit,
    onEditar: (EmpleadoResumenResponse) -> Unit,
    onDarAcceso: (EmpleadoResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt only when `compacta` changes, so header and rows keep sharing one instance between
    // recompositions.
    val col = remember(compacta) { ColumnasEmpleado(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row is highlighted. Because `items` is the remember key, a new list resets the
    // highlight to -1 instead of keeping an index that may point to a different employee.
    val foco = remember(items) { mutableStateOf(-1) }
    // This requester is attached to the Column below. The one-time LaunchedEffect requests focus
    // with it, and runCatching discards any exception that request throws.
    val focoTabla = remember { FocusRequester() }

    // Foco a la tabla al entrar (una sola vez, no en cada cambio de `items`).
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    Column(
        modifier
            .onPreviewKeyEvent {
                // Only KeyDown is handled. Other event types return false and pass on, so one key
                // press moves the highlight only once.
                if (it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (it.key) {
                    Key.DirectionDown -> {
                        // From -1 this goes to row 0. Past the last row, mover clamps it.
                        mover(items, scope, foco, listState, foco.value + 1)
                        true
                    }
                    Key.DirectionUp -> {
                        // With nothing highlighted, Up starts at row 0 instead of -2. From 3 it
                        // goes to 2; from 0 it asks for -1, which mover clamps back to 0.
                        mover(items, scope, foco, listState, if (foco.value < 0) 0 else foco.value - 1)
                        true
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // `let` returns Unit for an existing row, so the result is true only when
                        // a highlighted row exists and was passed to onItemClick. With -1,
                        // getOrNull gives null, the result is false, and Enter is not consumed.
                        items.getOrNull(foco.value)?.let { onItemClick(it) } != null
                    }
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        EmpleadoTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by employee id, so per-row state such as the open menu follows the
            // employee. LazyColumn requires these ids to be unique within `items`.
            itemsIndexed(items, key = { _, e -> e.id }) { i, item ->
                EmpleadoRowItem(
                    item = item,
                    col = col,
                    selected = item.id == selectedId,
                    focused = foco.value == i,
                    acciones = acciones,
                    onClick = {
                        // El clic también mueve el resaltado y devuelve el foco a la tabla.
                        foco.value = i
                        focoTabla.requestFocus()
                        onItemClick(item)
                    },
                    onEditar = { onEditar(item) },
                    onDarAcceso = { onDarAcceso(item) },
                )
            }
        }
    }
}

/** Mueve el resaltado dentro de los límites y desplaza la lista hasta la fila. */
private fun mover(
    items: List<EmpleadoResumenResponse>,
    scope: CoroutineScope,
    foco: MutableState<Int>,
    listState: LazyListState,
    destino: Int,
) {
    // On an empty list the highlight stays at -1 and nothing scrolls.
    if (items.isEmpty()) return
    // Clamps the target into range. With 5 items, 5 becomes 4 and -1 becomes 0.
    foco.value = destino.coerceIn(0, items.lastIndex)
    // The scroll runs on the table's composition-bound scope, because the key handler is not a
    // coroutine. It reads the already-clamped index.
    scope.launch { listState.mostrarItem(foco.value) }
}
