package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.SeccionHeader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Origin and destination warehouse selectors plus the optional transfer detail fields.
@Composable
private fun SeccionEncabezado(
    state: TransferenciasUiState,
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    // Only active warehouses are offered. If the form holds an id that is not in this list, the
    // selectors fall back to "Seleccionar" instead of showing a stale name.
    val bodegasActivas = state.bodegas.filter { it.activo }

    SeccionHeader(
        icono = AppIcons.warehouse,
        titulo = "Bodegas",
        subtitulo = "Origen y destino del traslado",
    )

    // A load error replaces both selectors with a retry view. The `?: run` branch runs only when
    // `bodegasError` is null, because `let` returns non-null `Unit` otherwise.
    state.bodegasError?.let { error ->
        ErrorSeccionView(
            mensaje = error,
            onReintentar = callbacks.onReintentarBodegas,
            cargando = state.bodegasLoading,
        )
    } ?: run {
        // The progress bar appears above the selectors without hiding them, so they stay usable
        // with whatever list is already loaded.
        if (state.bodegasLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Both boxes use weight 1f, so each selector takes half of the row after the spacing.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // `find` returns null when nothing is chosen or the id is not among the active
                // warehouses. Either way the label shows "Seleccionar".
                val origenSelected = bodegasActivas.find { it.id == form.origenId }
                CampoSelector(
                    label   = "Bodega origen *",
                    value   = origenSelected?.nombre ?: "Seleccionar",
                    icon    = AppIcons.warehouse,
                    options = bodegasActivas.map { b ->
                        AppMenuOption(
                            text     = b.nombre,
                            onClick  = { callbacks.onOrigen(b.id) },
                            selected = form.origenId != null && b.id == form.origenId,
                        )
                    },
                    enabled = !bloqueado,
                    error   = form.errorOrigen,
                )
            }

            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Uses the same active list as the origin selector. Choosing the same warehouse in
                // both is not blocked here and can only surface through `errorDestino`.
                val destinoSelected = bodegasActivas.find { it.id == form.destinoId }
                CampoSelector(
                    label   = "Bodega destino *",
                    value   = destinoSelected?.nombre ?: "Seleccionar",
                    icon    = AppIcons.warehouse,
                    options = bodegasActivas.map { b ->
                        AppMenuOption(
                            text     = b.nombre,
                            onClick  = { callbacks.onDestino(b.id) },
                            selected = form.destinoId != null && b.id == form.destinoId,
                        )
                    },
                    enabled = !bloqueado,
                    error   = form.errorDestino,
                )
            }
        }
    }

    SeccionHeader(
        icono = AppIcons.description,
        titulo = "Datos del traslado",
        subtitulo = "Opcionales",
    )

    // The reason and the external reference share the row in equal halves.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        MotivoTrasladoField(
            motivoActual = form.motivoTraslado,
            onMotivo     = callbacks.onMotivo,
            modifier     = Modifier.weight(1f),
            enabled      = !bloqueado,
        )
        AppTextField(
            value         = form.referenciaExterna,
            onValueChange = callbacks.onReferencia,
            modifier      = Modifier.weight(1f),
            label         = "Referencia externa",
            enabled       = !bloqueado,
            leadingIcon   = {
                Icon(
                    AppIcons.tag,
                    contentDescription = "Referencia externa",
                    modifier           = Modifier.size(Dimens.iconSizeSmall),
                    tint               = cs.onSurfaceVariant
                )
            },
        )
    }

    // Observation is multiline, starting at 2 visible lines and growing to at most 4. Every input
    // in this section is disabled while `bloqueado` is true.
    AppTextField(
        value         = form.observacion,
        onValueChange = callbacks.onObservacion,
        modifier      = Modifier.fillMaxWidth(),
        label         = "Observación",
        enabled       = !bloqueado,
        singleLine    = false,
        minLines      = 2,
        maxLines      = 4,
        leadingIcon   = {
            Icon(
                AppIcons.description,
                contentDescription = "Observación",
                modifier           = Modifier.size(Dimens.iconSizeSmall),
                tint               = cs.onSurfaceVariant
            )
        },
    )
}
