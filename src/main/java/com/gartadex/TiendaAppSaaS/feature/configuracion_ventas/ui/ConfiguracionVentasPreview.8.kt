package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Sugerencias de precio para un costo de ejemplo de Q7.50, una fila por tipo de redondeo activo.
@Composable
private fun EscenaPrecioSugeridoContent(
    mostrarBotonCostos: Boolean,
    cs: ColorScheme,
    margenMinimo: Int,
    masFino: TipoRedondeo,
    tipos: Set<TipoRedondeo>,
    margenDefault: Int
) {
    // This notice appears only when the cost button is hidden; the rows below render either way.
    if (!mostrarBotonCostos) {
        AppText(
            "El botón de análisis de costos [F4] está oculto en el selector: el cajero no ve estas sugerencias ni el costo del producto.",
            style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant
        )
        Spacer(Modifier.height(6.dp))
    }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Iterating the enum entries rather than the set keeps rows in declaration order whatever
        // the set's order; an empty set leaves only the floor line. Labels lose any parenthetical
        // part, and a label without "(" stays whole.
        TipoRedondeo.entries.filter { it in tipos }.forEach { t ->
            FilaMock(
                t.label.substringBefore("(").trim(),
                "margen $margenDefault%",
                quetzales(precioSugerido(7.50, margenDefault, t)),
                resaltada = t == masFino
            )
        }
        // The floor always uses masFino with the minimum margin, even when masFino is not among
        // the rows shown.
        AppText(
            "Piso: " + quetzales(precioSugerido(7.50, margenMinimo, masFino)) +
                " con el margen mínimo de " + margenMinimo + "%",
            style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant
        )
    }
}

@Composable
private fun EscenaPrecioSugeridoRetry(
    margenMinimo: Int,
    margenDefault: Int,
    tipos: Set<TipoRedondeo>,
    mostrarBotonCostos: Boolean
) {
    EscenaPrecioSugerido(margenMinimo, margenDefault, tipos, mostrarBotonCostos)
}
