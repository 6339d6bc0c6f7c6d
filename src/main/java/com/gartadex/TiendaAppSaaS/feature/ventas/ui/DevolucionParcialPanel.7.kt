package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Chips are drawn in this list's order, and a motivo missing from this list never gets a chip.
 */
private val CONSUMOS_UI = listOf(
    MotivoConsumoLote.CONSUMO_INTERNO,
    MotivoConsumoLote.MALA_PRACTICA,
    MotivoConsumoLote.MUESTRA_MEDICA,
    MotivoConsumoLote.SIN_ESPECIFICAR,
)

@Composable
private fun RowScope.devolverTodoTexto(linea: DevolucionLineaUi, ty: Typography) {
    AppText("Devolver todo (${cantidadTexto(linea.neto)})", style = ty.labelMedium)
}

@Composable
private fun FlowRowScope.chipsReingresa(
    linea: DevolucionLineaUi,
    onReingresa: (Boolean) -> Unit,
    enabled: Boolean,
) {
    // Both chips read the one reingresaStock flag with opposite sense, so exactly one of the pair
    // always shows as selected.
    AppFilterChip(
        linea.reingresaStock,
        { onReingresa(true) },
        { AppText("Reingresa stock") },
        enabled = enabled,
    )
    AppFilterChip(
        !linea.reingresaStock,
        { onReingresa(false) },
        { AppText("No reingresa") },
        enabled = enabled,
    )
}

@Composable
private fun FlowRowScope.chipsMotivoConsumo(
    linea: DevolucionLineaUi,
    onMotivoConsumo: (MotivoConsumoLote) -> Unit,
    enabled: Boolean,
) {
    // If motivoConsumo holds a value outside CONSUMOS_UI, no chip shows as selected.
    CONSUMOS_UI.forEach { m ->
        AppFilterChip(
            linea.motivoConsumo == m,
            { onMotivoConsumo(m) },
            { AppText(consumoLabel(m)) },
            enabled = enabled,
        )
    }
}

@Composable
private fun restarIcon(cs: ColorScheme) {
    AppIcon(AppIcons.remove, "Restar", Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
}

@Composable
private fun sumarIcon(puedeSumar: Boolean, cs: ColorScheme) {
    // Only the tint reflects puedeSumar; this icon does not block taps on its own.
    AppIcon(
        AppIcons.add, "Sumar", Modifier.size(Dimens.smallIconSize),
        if (puedeSumar) cs.onPrimary else cs.onSurfaceVariant,
    )
}

private fun formEjemploParser(v: String) = Decimal(v)
