package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Header bar of the product detail. data is null until the detail loads, so every action that
 * needs the product is hidden or disabled until then.
 */
@Composable
private fun BarraDetalle(
    state: ProductoUiState,
    data: ProductoDetailCompleteFull?,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    onAuditoria: () -> Unit,
) {
    val cs = AppTheme.colorScheme

    // ── Fila superior: migas + acciones ───────────────────────────────────────
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start  = Dimens.spaceExtraLarge,
                top    = Dimens.spaceMedium,
                end    = Dimens.spaceLarge,
                bottom = Dimens.spaceSmall,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // Migas de navegación
        MigaProductos(callbacks.migaVolver, callbacks.onVolver)

        // Título: nombre del detalle o, si aún no cargó, el de la fila seleccionada
        AppText(
            text       = data?.producto?.nombre ?: state.filaSeleccionada?.nombre ?: "",
            modifier   = Modifier.weight(1f),
            color      = cs.onSurface,
            fontWeight = FontWeight.ExtraBold,
            overflow   = TextOverflow.Ellipsis,
            maxLines   = 1,
            style      = AppTheme.typography.headlineSmall,
        )

        // ── Indicador en vivo ─────────────────────────────────────────────────
        if (state.enVivo) {
            AppTooltip(text = "Los cambios de este producto se actualizan solos") {
                Icon(
                    imageVector        = AppIcons.sync,
                    contentDescription = null,
                    tint               = cs.primary,
                )
            }
        }

        if (permisos.editarProducto && data != null) {
            AppTooltip(text = "Editar producto") {
                IconButton(onClick = callbacks.onEditar) {
                    Icon(
                        imageVector        = AppIcons.edit,
                        contentDescription = null,
                        tint               = cs.primary,
                    )
                }
            }
        }

        if (permisos.editarProducto && data != null) {
            val bloqueada = data.producto.ventaBloqueada
            AppTooltip(text = if (bloqueada) "Desbloquear venta" else "Bloquear venta") {
                // Passes the target state: true asks to block, false to unblock. The icon shows
                // the action on offer, so a blocked product shows lockOpen.
                IconButton(onClick = { callbacks.onToggleBloqueo(!bloqueada) }) {
                    Icon(
                        imageVector        = if (bloqueada) AppIcons.lockOpen else AppIcons.lock,
                        contentDescription = null,
                        tint               = cs.onSurfaceVariant,
                    )
                }
            }
        }

        // ── Menú de anular ────────────────────────────────────────────────────
        if (data != null && (
                (permisos.darDeBaja && data.producto.estado) ||
                permisos.eliminarFisico)) {
            // The remember sits inside the if, so the open flag is dropped whenever the condition
            // turns false; if the button reappears, the menu starts closed.
            var menuAnularAbierto by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip(text = "Eliminar") {
                    IconButton(onClick = { menuAnularAbierto = true }) {
                        Icon(
                            imageVector        = AppIcons.delete,
                            contentDescription = null,
                            tint               = cs.error,
                        )
                    }
                }
                // listOfNotNull drops options the user may not use. The enclosing condition
                // guarantees at least one option survives, so the menu is never empty. "Dar de
                // baja" only appears while estado is true.
                AppDropdownMenu(
                    expanded         = menuAnularAbierto,
                    onDismissRequest = remember { { menuAnularAbierto = false } },
                    items = listOfNotNull(
                        if (permisos.darDeBaja && data.producto.estado) AppMenuOption(
                            label   = "Dar de baja",
                            icon    = AppIcons.block,
                            onClick = remember(callbacks) {
                                { callbacks.onAbrirDialogo(DialogoProducto.DAR_DE_BAJA) }
                            },
                        ) else null,
                        if (permisos.eliminarFisico) AppMenuOption(
                            label        = "Eliminar permanentemente",
                            icon         = AppIcons.deleteForever,
                            onClick      = remember(callbacks) {
                                { callbacks.onAbrirDialogo(DialogoProducto.ELIMINAR_FISICO) }
                            },
                        ) else null,
                    )
                )
            }
        }

        AppTooltip(text = "Auditoría") {
            // Stays visible but disabled until the detail is loaded.
            IconButton(onClick = onAuditoria, enabled = data != null) {
                Icon(
                    imageVector        = AppIcons.history,
                    contentDescription = null,
                    tint               = cs.onSurfaceVariant,
                )
            }
        }

        AppTooltip(text = "Recargar (F5)") {
            // Disabled while a detail load is running, so repeated clicks do not queue extra
            // reloads.
            IconButton(onClick = callbacks.onRecargarDetalle, enabled = !state.isDetalleLoading) {
                Icon(
                    imageVector        = AppIcons.refresh,
                    contentDescription = null,
                    tint               = cs.onSurfaceVariant,
                )
            }
        }
    }

    // ── Progress en la parte inferior ────────────────────────────────────────
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(2.dp)) {
        // The Box above keeps a fixed 2.dp height whether or not the bar is drawn, so the layout
        // does not jump. The bar only shows when a detail is already on screen and is being
        // reloaded.
        if (data != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }

}
