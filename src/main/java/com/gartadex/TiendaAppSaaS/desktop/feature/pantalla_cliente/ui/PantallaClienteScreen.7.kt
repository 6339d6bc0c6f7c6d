package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Cuerpo de la pantalla **Cliente**: título, descripción y las tarjetas de Wi-Fi y de segundo
 * monitor.
 *
 * Layout responsive vía [BoxWithConstraintsScope.maxWidth]: a partir de 1000 dp las dos tarjetas
 * van en dos columnas iguales; por debajo se apilan verticalmente.
 */
@Composable
private fun BoxWithConstraintsScope.PantallaClienteContentBody(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
    ty: Typography,
    cs: ColorScheme,
) {
    // maxWidth is the full constraint before the horizontal padding below, so at exactly 1000 dp
    // the two cards share less than 1000 dp.
    val dosColumnas = maxWidth >= 1000.dp
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.spaceExtraLarge * 2, vertical = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        // The inner Column keeps title and description together, outside the outer column's large
        // spacing.
        Column {
            AppText(
                text = "Pantalla del cliente",
                color = cs.onSurface,
                style = ty.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            AppText(
                text = "Muestra al cliente la venta en curso, por Wi-Fi en otro dispositivo o en un " +
                    "segundo monitor conectado a este equipo.",
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium,
            )
        }

        if (dosColumnas) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight goes on the wrapping Box, so each card gets an equal half of the width
                // left after the row spacing.
                Box(modifier = Modifier.weight(1f)) {
                    TarjetaWifi(state = state, acciones = acciones)
                }
                Box(modifier = Modifier.weight(1f)) {
                    TarjetaSegundoMonitor(monitor = state.segundoMonitor, acciones = acciones)
                }
            }
        } else {
            // When stacked, the gap between the cards comes from the outer column's spacedBy.
            TarjetaWifi(state = state, acciones = acciones)
            TarjetaSegundoMonitor(monitor = state.segundoMonitor, acciones = acciones)
        }
    }
}
