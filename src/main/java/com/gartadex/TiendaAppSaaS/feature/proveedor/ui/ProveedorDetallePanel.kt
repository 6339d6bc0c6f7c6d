package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

@Composable
fun ProveedorDetalleContent(
    state: ProveedorUiState,
    callbacks: ProveedorDetalleCallbacks,
    permisos: PermisosDetalleProveedor,
    modifier: Modifier = Modifier,
    // Mensaje de WhatsApp para la ficha; vacío por defecto.
    mensajeWhatsApp: () -> String = { "" }
) {
    val cs = AppTheme.colorScheme
    // Solo se usa el detalle si corresponde al proveedor seleccionado.
    val data = state.detalle?.takeIf { it.id == state.selectedId }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // ---- Header ----
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.SpaceExtraLarge, top = Dimens.SpaceLarge,
                    end = Dimens.SpaceMedium, bottom = Dimens.SpaceLarge
                )
        ) {
            // Weight lets the title take the remaining width and pushes the buttons to the end.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                if (data != null) Encabezado(data)
                else AppText("Detalle del proveedor", style = AppTheme.typography.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold)
            }
            // Disabled while the detail is loading, so reloads cannot be stacked.
            AppToolbarButton(icon = AppIcons.refresh, tooltip = "Recargar", onClick = callbacks.onRecargar, enabled = !state.isDetalleLoading)

            // Option order is fixed: edit, deactivate, then permanent deletion last.
            val opciones = buildList {
                if (permisos.editar) add(AppMenuOption("Editar", callbacks.onEditar, icon = AppIcons.edit))
                if (permisos.eliminar) add(AppMenuOption("Dar de baja", callbacks.onEliminar, icon = AppIcons.block))
                if (permisos.eliminarFisico) add(AppMenuOption("Eliminar permanentemente", callbacks.onEliminarFisico, icon = AppIcons.deleteForever))
            }
            // The menu button is omitted entirely when the permissions grant no option, so an
            // empty dropdown never opens.
            if (opciones.isNotEmpty()) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Open state lives inside the conditional, so it resets if the menu disappears
                    // and comes back.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(text = "Más opciones") {
                        // The visible tooltip comes from the AppTooltip wrapper, not this
                        // parameter.
                        AppToolbarButton(icon = AppIcons.moreVert, tooltip = "", onClick = { abierto = !abierto })
                    }
                    AppDropdownMenu(abierto, { abierto = false }, opciones)
                }
            }
            AppTooltip(text = "Cerrar (Esc)") {
                AppToolbarButton(icon = AppIcons.close, tooltip = "", onClick = callbacks.onCerrar)
            }
        }

        // The bar only appears over data already on screen; with no data the placeholders at the
        // next branch show loading instead.
        if (data != null && state.isDetalleLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        when {
            // An error with nothing to show takes the whole body. With data present, the error is
            // shown inline at the top of the detail instead (see below), so earlier data stays
            // visible.
            data == null && state.detalleError != null ->
                ErrorStateView(message = state.detalleError, onRetry = callbacks.onRecargar, modifier = Modifier.fillMaxSize())
            // No data and no error is treated as loading, including while a mismatched provider id
            // is being replaced.
            data == null -> Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)
            ) { ShimmerBlock(height = 160.dp); ShimmerBlock(height = 220.dp); ShimmerBlock(height = 160.dp) }
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.SpaceExtraLarge, end = Dimens.SpaceExtraLarge, bottom = Dimens.SpaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                horizontalAlignment = Alignment.Start
            ) {
                state.detalleError?.let { ErrorSeccionView(message = it, onRetry = callbacks.onRecargar, loading = state.isDetalleLoading) }
                FichaProveedor(data, state.hoy, permisos, callbacks, mensajeWhatsApp)
            }
        }
    }
}
