package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Sección para indicar la bonificación con el mismo producto: presentación y cantidad bonificada. */
@Composable
private fun BonificacionMismoProducto(
    state: CompraUiState,
    bloqueado: Boolean,
    callbacks: CompraItemsCallbacks,
) {
    val cs = AppTheme.colorScheme
    val lf = state.lineaForm
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.tertiaryContainer.copy(alpha = 0.45f))
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.sell,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = cs.onTertiaryContainer,
            )
            AppText(
                "Bonificación del mismo producto",
                style = AppTheme.typography.labelMedium,
                color = cs.onTertiaryContainer,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Both children take weight 1f, so the dropdown and the quantity field split the row
            // width equally.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The shown text falls back to lf.nombrePresentacionBonif when presentacionBonifId
                // matches no entry in presentacionesDisponibles, including when that list is
                // empty. Option labels and the selected text both use etiqueta with the same unit,
                // so they read identically.
                DesplegableLinea(
                    "Presentación bonificada *",
                    state.presentacionesDisponibles
                        .find { it.id == lf.presentacionBonifId }
                        ?.let { it.etiqueta(lf.unidadBaseAbrev) } ?: lf.nombrePresentacionBonif,
                    AppIcons.straighten,
                    lf.presentacionBonifError,
                    !bloqueado,
                    state.presentacionesDisponibles.map { p ->
                        AppMenuOption(
                            label      = p.etiqueta(lf.unidadBaseAbrev),
                            onClick    = { callbacks.onSeleccionarPresentacionBonif(p) },
                            isSelected = p.id == lf.presentacionBonifId,
                        )
                    },
                    lf.presentacionBonifId == null,
                    if (lf.presentacionBonifId != null) {
                        { callbacks.onSeleccionarPresentacionBonif(null) }
                    } else {
                        // The clear action exists only while a presentation is selected; clearing
                        // sends null through the same selection callback.
                        null
                    },
                )
            }
            AppTextField(
                value         = lf.cantidadBonificada,
                onValueChange = { callbacks.onCambiarCantidadBonificada(it.filter(Char::isDigit)) },
                label         = "Cantidad bonificada",
                leadingIcon   = {
                    AppIcon(AppIcons.add, contentDescription = null, tint = cs.onTertiaryContainer)
                },
                supportingText = lf.cantidadBonifError,
                isError       = lf.cantidadBonifError != null,
                enabled       = !bloqueado,
                textAlign     = TextAlign.End,
                modifier      = Modifier.weight(1f),
            )
        }
    }
}
