package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector

@Composable
private fun UnidadMedidaOverlayBody(
    isLoadingTotal: Boolean,
    total: Long,
    pagerState: LazyListState,
    state: UnidadMedidaPaginationState,
    focusedIndex: Int,
    selectedId: Long?,
    enabled: Boolean,
    pageSize: Int,
    onFocusChange: (Int) -> Unit,
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    onClose: () -> Unit,
    onEditar: (UnidadMedidaComboResponse) -> Unit,
    onDesactivar: (UnidadMedidaComboResponse) -> Unit,
    onEliminarFisico: (UnidadMedidaComboResponse) -> Unit,
    modifier: Modifier = Modifier,
    headerActions: (@Composable () -> Unit)? = null
) {
    val cs = AppTheme.colorScheme

    Column(modifier) {
        OverlayHeader(
            title = "Unidades de medida",
            subtitle = when {
                // The loading check comes first because total can read 0 before the count has
                // arrived. Without it, "Sin registros" would show while still loading.
                isLoadingTotal -> "Cargando…"
                total == 0L    -> "Sin registros"
                else           -> UnidadMedidaFmt.fmtTotal(total)
            },
            onClose = onClose,
            trailingActions = headerActions
        )

        HorizontalDivider(color = cs.outlineVariant.copy(alpha = 0.5f))

        // The order matters: initial loading wins over an initial error, which wins over empty.
        // The list shows only once items exist, so later page errors never replace rows already
        // loaded.
        when {
            state.isInitialLoading -> EstadoCentrado { AppLoadingIndicator() }

            state.errorInicial != null -> EstadoCentrado {
                AppAlertDialog(
                    message = state.errorInicial.toUserMessage(),
                    variant = DialogVariant.Error,
                    onDismiss = {}
                )
            }

            state.items.isEmpty() -> EstadoCentrado {
                AppText(
                    "No hay unidades de medida registradas",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium
                )
            }

            else -> {
                UnidadMedidaOverlayList(
                    pagerState = pagerState,
                    state = state,
                    focusedIndex = focusedIndex,
                    selectedId = selectedId,
                    enabled = enabled,
                    pageSize = pageSize,
                    onFocusChange = onFocusChange,
                    onSelect = onSelect,
                    onEditar = onEditar,
                    onDesactivar = onDesactivar,
                    onEliminarFisico = onEliminarFisico,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

@Composable
private fun UnidadMedidaOverlayList(
    pagerState: LazyListState,
    state: UnidadMedidaPaginationState,
    focusedIndex: Int,
    selectedId: Long?,
    enabled: Boolean,
    pageSize: Int,
    onFocusChange: (Int) -> Unit,
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    onEditar: (UnidadMedidaComboResponse) -> Unit,
    onDesactivar: (UnidadMedidaComboResponse) -> Unit,
    onEliminarFisico: (UnidadMedidaComboResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        state    = pagerState,
        modifier = modifier,
        contentPadding = PaddingValues(vertical = 4.dp)
    ) {
        // Keys must be unique across every loaded page. A repeated id throws in LazyColumn, and
        // the keys also keep each row's menu state attached to the right unit when pages are
        // appended.
        itemsIndexed(state.items, key = { _, u -> u.id }) { index, item ->
            UnidadMedidaListItem(
                item           = item,
                selected       = selectedId == item.id,
                focused        = focusedIndex == index,
                editable       = enabled && item.id != null,
                enabled        = enabled,
                onClick        = { onSelect(item); onFocusChange(index) },
                onEdit         = { onEditar(item) },
                onDesactivate  = { onDesactivar(item) },
                onDeleteFisico = { onEliminarFisico(item) }
            )

            // The next-page load and its spinner live only on the final row, and only while more
            // pages remain. Scrolling to the bottom is what triggers paging.
            if (index == state.items.lastIndex && !state.reachedEnd) {
                // Keyed on the item count, so the effect fires once per new last item. After a
                // page appends rows it reruns for the new tail. A load that adds nothing leaves
                // the size unchanged and does not refire.
                AppLaunchedEffect(state.items.size) {
                    state.loadNextPage(pageSize)
                }
                Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.Center) {
                    AppLoadingIndicator(modifier = Modifier.size(20.dp))
                }
            }
        }

        // A failure on a later page appears as an extra row under the loaded items. If errorAccion
        // is null the message is empty.
        if (state.isTailError) item {
            AppAlertDialog(
                message = state.errorAccion?.toUserMessage() ?: "",
                variant = DialogVariant.Error,
                onDismiss = {}
            )
        }
    }
}

// ── ListItem ──────────────────────────────────────────────────────────────────

@Composable
private fun UnidadMedidaListItem(
    item: UnidadMedidaComboResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDesactivate: () -> Unit,
    onDeleteFisico: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Null or blank names fall back to a placeholder, and the icon receives the same resolved
    // text.
    val nombre = item.nombre?.ifBlank { null } ?: "(Sin nombre)"
    // A blank abbreviation counts as absent, so no empty chip is drawn.
    val abrev = item.abreviatura?.ifBlank { null }
    var menuExpandido by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(focused = focused, selected = selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        UnidadMedidaLeadingIcon(item.icono, nombre)

        AppText(
            text = nombre,
            style = AppTheme.typography.bodyLarge,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )

        if (abrev != null) {
            AppText(
                text = abrev,
                style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
                color = cs.onSecondaryContainer,
                modifier = Modifier
                    .clip(AppTheme.shapes.medium)
                    .background(cs.secondaryContainer)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
        }

        if (selected) {
            AppIcon(
                icon = AppIcons.checkCircle,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }

        if (editable) {
            // The Box anchors the dropdown to the options button.
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Opciones") {
                    IconButton(onClick = { menuExpandido = true }, enabled = enabled, modifier = Modifier.appHover().desktopPointer()) {
                        AppIcon(icon = AppIcons.moreVert, contentDescription = "Opciones", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                    }
                }
                AppDropdownMenu(
                    expanded = menuExpandido,
                    onDismissRequest = { menuExpandido = false },
                    options = listOf(
                        AppMenuOption(text = "Editar", onClick = { menuExpandido = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption(text = "Desactivar", onClick = { menuExpandido = false; onDesactivate() }, icon = AppIcons.block),
                        AppMenuOption(text = "Eliminar", onClick = { menuExpandido = false; onDeleteFisico() }, icon = AppIcons.deleteForever)
                    )
                )
            }
        }
    }
}
