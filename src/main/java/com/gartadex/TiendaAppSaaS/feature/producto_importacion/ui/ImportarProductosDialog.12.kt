package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.RedondeoPrecio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Panel del cálculo de precio a partir del costo: activación, ganancia, IVA,
// redondeo y un ejemplo del precio resultante.
@Composable
private fun PrecioDesdeCostoPanel(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val calc = state.precioCalc
    // columnaDe gives a negative value when no column is mapped to COSTO; column 0 is a valid
    // mapping, so the check is >= 0 and not > 0.
    val hayCosto = state.columnaDe(CampoImportacion.COSTO) >= 0

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCheckbox(
                checked = calc.activo,
                onCheckedChange = remember(vm) { { a -> activoCambio(vm, a) } },
                modifier = Modifier.size(20.dp),
            )
            AppText(
                "Calcular desde el costo",
                color = cs.onSurface,
                style = ty.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
        }

        if (calc.activo) {
            // The hint shows when no cost column is chosen, but the fields below still render and
            // stay editable, so settings can be made before the mapping.
            if (!hayCosto) {
                AppText(
                    "Elige abajo la columna de «${CampoImportacion.COSTO.titulo}».",
                    color = cs.onSurfaceVariant, style = ty.bodySmall,
                )
            }
            // Ganancia + (opcional) IVA, en línea.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Bottom,
            ) {
                CampoPorcentaje(
                    valor = calc.ganancia, etiqueta = "Ganancia", error = !calc.gananciaValida,
                    onCambio = remember(vm) { { t -> gananciaCambio(vm, t) } },
                )
                Row(
                    modifier = Modifier.height(Dimens.controlHeight),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppCheckbox(
                        checked = calc.sumarIva,
                        onCheckedChange = remember(vm) { { v -> sumarIvaCambio(vm, v) } },
                        modifier = Modifier.size(20.dp),
                    )
                    AppText("Sumar IVA", color = cs.onSurface, style = ty.bodyMedium)
                }
                // The IVA field appears only while "Sumar IVA" is checked; its last value stays in
                // calc when hidden.
                if (calc.sumarIva) {
                    CampoPorcentaje(
                        valor = calc.iva, etiqueta = "IVA", error = !calc.ivaValido,
                        onCambio = remember(vm) { { t -> ivaCambio(vm, t) } },
                    )
                }
            }
            // Redondeo del precio.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText(
                    "Redondear hacia arriba", color = cs.onSurfaceVariant, style = ty.labelMedium,
                )
                AppSegmentedTabs(
                    items = RedondeoPrecio.entries,
                    selected = calc.redondeo,
                    onSelect = remember { { r -> redondeoSeleccion(r) } },
                    onCycle = remember(vm) { { r -> redondeoCambio(vm, r) } },
                )
            }
            // Ejemplo en vivo con Q10.00 de costo de ejemplo.
            val ejemplo = calc.calcular("10")
            if (ejemplo != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.surfaceContainerHigh)
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText("ƒx", color = cs.primary, style = ty.labelLarge, fontWeight = FontWeight.SemiBold)
                    AppText("Costo Q10.00", color = cs.onSurfaceVariant, style = ty.bodySmall)
                    // A null content description marks the arrow as decorative.
                    AppIcon(AppIcons.arrowForward, null, modifier = Modifier.size(14.dp), tint = cs.onSurfaceVariant)
                    AppText("Precio Q$ejemplo", color = cs.onSurface, style = ty.bodySmall, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
