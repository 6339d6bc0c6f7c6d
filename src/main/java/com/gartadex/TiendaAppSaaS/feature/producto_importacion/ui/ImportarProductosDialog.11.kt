package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Una fila por campo: casilla + nombre + selector de columna inline. */
@Composable
private fun CampoTarjeta(
    state: ImportacionCatalogoUiState,
    campo: CampoImportacion,
    vm: ImportacionCatalogoViewModel,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    val activo = campo in state.activos
    // -1 means no column is mapped. An inactive field never counts as assigned, even if it still
    // has an entry in the map.
    val columna = state.mapa[campo] ?: -1
    val asignada = activo && columna >= 0
    val pista = when (campo) {
        CampoImportacion.PROPIO ->
            if (activo) "Vacío: se asigna un código automático de 4 dígitos." else null
        CampoImportacion.BARRAS -> if (activo) "Vacío en productos a granel o sin código." else null
        // This hint has no activo check, so it shows even while the field is unchecked.
        CampoImportacion.EXISTENCIA -> "Lo que hay hoy en la tienda. Vacío cuenta como 0."
        CampoImportacion.COSTO ->
            if (state.modo == ModoImportacion.CATALOGO_INICIAL) {
                "Hace falta para valorar el inventario."
            } else {
                null
            }
        else -> null
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (activo) colors.surfaceContainerLow else Color.Transparent,
            )
            .padding(Dimens.spaceLarge),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Keyed on vm and campo so the lambda is not rebuilt on every recomposition. The
            // checkbox's new value is ignored and the field is just toggled.
            val onToggle: (Boolean) -> Unit = remember(vm, campo) { { _: Boolean -> vm.toggleCampo(campo) } }
            // Required fields cannot be unchecked here because the box is disabled for them.
            AppCheckbox(
                checked = activo,
                onCheckedChange = onToggle,
                enabled = !state.esRequerido(campo),
                modifier = Modifier.size(20.dp),
            )
            AppText(
                text = campo.titulo,
                color = if (activo) colors.onSurface else colors.onSurfaceVariant,
                style = typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            if (state.esRequerido(campo)) {
                AppText(
                    text = "Obligatorio",
                    color = colors.onSurfaceVariant,
                    style = typography.labelSmall,
                )
            }
            // The weighted spacer pushes the status label to the end of the row.
            Spacer(modifier = Modifier.weight(1f))
            when {
                asignada && campo in state.detectadas -> AppText(
                    text = "Detectada",
                    color = colors.onSurfaceVariant,
                    style = typography.labelMedium,
                    maxLines = 1,
                )
                // Only required fields get the "Elige columna" prompt. An active optional field
                // with no column shows no label.
                activo && columna < 0 && state.esRequerido(campo) -> AppText(
                    text = "Elige columna",
                    color = colors.onSurfaceVariant,
                    style = typography.labelMedium,
                    maxLines = 1,
                )
            }
        }

        // El precio lo calcula la app: mientras el margen esté encendido no se mapea una
        // columna.
        if (activo && !(campo == CampoImportacion.PRECIO && state.precioCalc.activo)) {
            SelectorColumna(state, campo, vm)
        }

        pista?.let {
            AppText(
                text = it,
                color = colors.onSurfaceVariant,
                style = typography.bodySmall,
            )
        }

        // The price-from-cost panel is shown for PRECIO whether or not the field is checked.
        if (campo == CampoImportacion.PRECIO) PrecioDesdeCostoPanel(state, vm)
    }
}
