package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Content of the stock-application dialog: the explanatory texts, the warehouse switch and the
// warehouse selector.
@Composable
private fun ColumnScope.AplicarStockDialogContent(
    state: AplicarStockDialogState,
    cargandoBodegas: Boolean,
    bodegas: List<BodegaResumenResponse>,
    ty: Typography,
    cs: ColorScheme,
    nombreSeleccionada: String?,
    nombrePrincipal: String,
    callbacks: AccionesCompraCallbacks,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.Start
    ) {
        // This text follows the switch, naming the principal warehouse only when the stock goes
        // there.
        AppText(
            text = if (state.cambiarBodega)
                "Selecciona la bodega donde entrará el stock de esta compra."
            else
                "El stock entrará a $nombrePrincipal.",
            color = cs.onSurfaceVariant,
            style = ty.bodyMedium
        )
        AppText(
            text = "Se ingresarán todas las líneas al inventario. Esta operación no se puede revertir.",
            color = cs.onSurfaceVariant,
            style = ty.bodySmall
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the texts take the leftover width, so the switch keeps its own size at
        // the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = "Cambiar de bodega",
                color = cs.onSurface,
                style = ty.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            AppText(
                text = "Enviar a otra bodega en lugar de $nombrePrincipal",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall
            )
        }
        // Disabled while submitting, so the destination cannot change once the operation has
        // started.
        AppSwitch(
            checked = state.cambiarBodega,
            onCheckedChange = callbacks.toggleCambiarBodega,
            enabled = !state.isSubmitting
        )
    }

    // With the switch off, no selector is shown and the stock goes to the principal warehouse
    // named in the text above.
    if (state.cambiarBodega) {
        // The loading check comes before the empty check, so an empty list during loading shows
        // the spinner, not the "no active warehouses" error.
        if (cargandoBodegas) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke
                )
                AppText(
                    text = "Cargando bodegas...",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall
                )
            }
        } else if (bodegas.isEmpty()) {
            AppText(
                text = "No hay bodegas activas disponibles.",
                color = cs.error,
                style = ty.bodySmall
            )
        } else {
            // A null selected name shows the "Seleccionar" placeholder, and the same null sets
            // vacio on the field below.
            val textoBodega = nombreSeleccionada ?: "Seleccionar"
            CampoDesplegable(
                label    = "Bodega destino *",
                valor    = textoBodega,
                error    = state.bodegaError,
                enabled  = !state.isSubmitting,
                opciones = bodegas.map { bodega ->
                    val etiqueta = if (bodega.esPrincipal) "${bodega.nombre} (Principal)"
                    else bodega.nombre
                    // Selection is tracked by id in state, and a click only reports the id. The
                    // principal warehouse's label gets a " (Principal)" suffix, so "Central"
                    // becomes "Central (Principal)".
                    AppMenuOption(
                        text       = etiqueta,
                        onClick    = { callbacks.seleccionarBodega(bodega.id) },
                        isSelected = state.bodegaSeleccionadaId == bodega.id
                    )
                },
                vacio = nombreSeleccionada == null
            )
        }
    }
}
