/*
 * Renders a users table that can be driven by the keyboard: a header row, one row per user with
 * avatar, identity, roles, type and a status pill, plus the matching column list for the loading
 * shimmer. The shimmer builder, the header and the rows all take their weights from
 * ColumnasUsuario, so the loading placeholder, the titles and the cells stay in the same columns
 * and order. UsuariosTabla owns the keyboard-focus index and the list scroll state. Arrow keys
 * move the focused row and scroll to it, Enter reports the focused row, and a mouse click moves
 * the focus to the clicked row.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/**
 * Both the header's Spacer and each row's avatar Box use this same width, so the text columns line
 * up under their titles.
 */
private val AnchoAvatar = 44.dp

/**
 * Lists the columns in the same order and with the same weights as the header and rows, so the
 * shimmer looks like the final table. With compacta true it yields three columns (nombre,
 * identificador, estado); with false it yields five, adding roles and tipo in between.
 */
fun columnasShimmerUsuario(compacta: Boolean): List<ColumnaShimmer> {
    val c = ColumnasUsuario(compacta)
    return buildList {
        add(ColumnaShimmer.Peso(c.nombre))
        add(ColumnaShimmer.Peso(c.identificador))
        if (!compacta) {
            add(ColumnaShimmer.Peso(c.roles))
            add(ColumnaShimmer.Peso(c.tipo))
        }
        add(ColumnaShimmer.Peso(c.estado))
    }
}

@Composable
private fun UsuarioTableHeader(col: ColumnasUsuario) {
    val s = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val c = AppTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reserves the avatar's width so the title cells start where the row text starts.
        Spacer(Modifier.width(AnchoAvatar))
        AppText("NOMBRE",            Modifier.weight(col.nombre),        c, maxLines = 1, style = s)
        AppText("USUARIO / EMAIL",   Modifier.weight(col.identificador), c, maxLines = 1, style = s)
        // The compact layout leaves out ROLES and TIPO here, and the rows make the same check, so
        // titles and cells keep the same column count.
        if (!col.compacta) {
            AppText("ROLES",         Modifier.weight(col.roles),         c, maxLines = 1, style = s)
            AppText("TIPO",          Modifier.weight(col.tipo),          c, maxLines = 1, style = s)
        }
        // Centred, like the Box that holds the status pill in each row.
        AppText("ESTADO",            Modifier.weight(col.estado),        c, style = s,
            textAlign = TextAlign.Center)
    }
    AppDivider()
}

@Composable
private fun UsuarioRowItem(
    item: UsuarioResumenResponse,
    col: ColumnasUsuario,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source serves both the hover effect and the click, so both react to the same
    // pointer state.
    val interaccion = remember { MutableInteractionSource() }

    val colorTexto = if (selected) cs.onPrimaryContainer else cs.onSurface
    // On a selected row the secondary text is a faded onPrimaryContainer, so it stays readable on
    // the primaryContainer background.
    val colorAux   = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // Two visual states are kept apart: selection (from selectedId) fills the background, and
    // keyboard focus (from focoIndex) draws a border. A row can show either one, both or neither.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(
                if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary)
                else Modifier
            )
            .appHover(interactionSource = interaccion)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaccion, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar
        Box(modifier = Modifier.width(AnchoAvatar), contentAlignment = Alignment.TopStart) {
            ClienteAvatar(
                nombre          = item.nombreCompleto,
                size            = 32.dp,
                selected        = selected,
                urlImagen       = item.urlFotoPerfil,
            )
        }

        // Nombre completo
        AppText(
            text       = item.nombreCompleto,
            modifier   = Modifier.weight(col.nombre).padding(end = Dimens.spaceSmall),
            color      = colorTexto,
            style      = ty.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines   = 1,
            overflow   = TextOverflow.Ellipsis,
        )

        // Username / email
        AppText(
            text      = item.username ?: item.email ?: "—",
            modifier  = Modifier.weight(col.identificador).padding(end = Dimens.spaceSmall),
            color     = colorAux,
            style     = ty.labelSmall,
            maxLines  = 1,
            overflow  = TextOverflow.Ellipsis,
        )

        if (!col.compacta) {
            // Roles (con SubtleTag simples; máximo 2 visibles)
            Row(
                modifier = Modifier.weight(col.roles).padding(end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most two role tags are drawn. weight(1f, fill = false) lets a long tag shrink
                // to share the space but never stretch a short one.
                item.roles.take(2).forEach { rol ->
                    Box(
                        modifier = Modifier.weight(1f, fill = false),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        SubtleTag(
                            text            = rol,
                            backgroundColor = cs.primaryContainer.copy(alpha = if (selected) 0.8f else 0.5f),
                            textColor       = cs.onPrimaryContainer,
                        )
                    }
                }
                // Counts the roles left out; for example, five roles show two tags and "+3".
                if (item.roles.size > 2) {
                    AppText(
                        "+${item.roles.size - 2}",
                        color    = colorAux,
                        maxLines = 1,
                        style    = ty.labelSmall,
                    )
                }
            }

            // Tipo de registro
            AppText(
                text      = tipoRegistroLabel(item.tipoRegistro),
                modifier  = Modifier.weight(col.tipo).padding(end = Dimens.spaceSmall),
                color     = colorAux,
                style     = ty.labelSmall,
                maxLines  = 1,
                overflow  = TextOverflow.Ellipsis,
            )
        }

        // Estado del usuario-empresa (activo + vínculo)
        Box(
            modifier = Modifier.weight(col.estado),
            contentAlignment = Alignment.Center,
        ) {
            // The pill is centred in the estado column, under the centred ESTADO title.
            UsuarioEstadoPill(
                activo       = item.activo,
                estadoVinculo = item.estadoVinculo,
            )
        }
    }
    AppDivider()
}

@Composable
fun UsuarioEstadoPill(activo: Boolean, estadoVinculo: Boolean) {
    val cs = AppTheme.colorScheme
    when {
        // The branch order sets the rules. The user is "Activo" only when both flags are true. Any
        // user with activo false is "Inactivo", whatever the link says. The else branch covers
        // only the case of activo true with estadoVinculo false.
        activo && estadoVinculo -> SubtleTag(
            text            = "Activo",
            backgroundColor = cs.getSuccessGreen().copy(alpha = 0.12f),
            textColor       = cs.getSuccessGreen(),
        )
        !activo -> SubtleTag(
            text            = "Inactivo",
            backgroundColor = cs.error.copy(alpha = 0.12f),
            textColor       = cs.error,
        )
        else -> SubtleTag(
            text            = "Sin vínculo",
            backgroundColor = cs.tertiary.copy(alpha = 0.12f),
            textColor       = cs.tertiary,
        )
    }
}

@Composable
fun UsuariosTabla(
    items: List<UsuarioResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (UsuarioResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column weights are rebuilt only when compacta changes, not on every recomposition.
    val col = remember(compacta) { ColumnasUsuario(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row has keyboard focus. Keying on items resets the focus whenever a new list
    // arrives, so an old index never points into a different list.
    var focoIndex by remember(items) { mutableStateOf(-1) }
    val focoTabla = remember { FocusRequester() }

    // Clamps the target into the list and then scrolls to it in the composition's scope. With 3
    // items and focoIndex 2, Down asks for 3 and stays on 2. With an empty list nothing changes.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        focoIndex = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(focoIndex) }
    }

    // Runs once, when the table first enters composition. runCatching drops any failure from
    // requestFocus, so the table simply stays unfocused in that case.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    Column(
        modifier = modifier
            .onPreviewKeyEvent { evento ->
                if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Returning true consumes the key so nothing else handles it. Only KeyDown is
                // checked, so each press moves the focus once.
                when (evento.key) {
                    Key.DirectionDown -> { mover(focoIndex + 1); true }
                    // From the unfocused state (-1), Up goes to the first row instead of computing
                    // -2. Down from -1 also goes to row 0.
                    Key.DirectionUp   -> { mover(if (focoIndex < 0) 0 else focoIndex - 1); true }
                    Key.Enter, Key.NumPadEnter -> {
                        // With no focused row, getOrNull gives null and the event is returned as
                        // unhandled (false), so parent composables can still react to Enter.
                        items.getOrNull(focoIndex)?.let { onItemClick(it); true } ?: false
                    }
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        UsuarioTableHeader(col)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
        ) {
            // Rows are keyed by usuarioEmpresaId, so each id must be unique within items, as
            // LazyColumn requires. Clicking a row sets focoIndex to that row and gives the focus
            // back to the table, so the arrow keys continue from the clicked row.
            itemsIndexed(items, key = { _, u -> u.usuarioEmpresaId }) { indice, usuario ->
                UsuarioRowItem(
                    item      = usuario,
                    col       = col,
                    selected  = usuario.usuarioEmpresaId == selectedId,
                    focused   = indice == focoIndex,
                    onClick   = {
                        focoIndex = indice
                        focoTabla.requestFocus()
                        onItemClick(usuario)
                    },
                )
            }
        }
    }
}
