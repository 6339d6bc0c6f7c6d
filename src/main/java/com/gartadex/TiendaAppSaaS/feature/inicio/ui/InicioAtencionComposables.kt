/*
 * Defines composable lambdas that render fixed sample content: short button-style labels, the home
 * screen's attention panel in loaded and empty states, and a month calendar. Each box has a fixed
 * size, paints the theme background, pads by Dimens.spaceLarge and places its child at the top
 * start. All click callbacks are no-ops, so these renderings only display content.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCalendarioMes
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

/**
 * These are typed as RowScope extensions so they fit a row-scoped content slot, and each one just
 * shows a fixed label.
 */
internal val verProducto: @Composable RowScope.() -> Unit = { AppText("Ver producto") }
internal val verEnCentroControl: @Composable RowScope.() -> Unit = { AppText("Ver en Centro de control") }
internal val irAlCentroControlProductos: @Composable RowScope.() -> Unit =
    { AppText("Ir al Centro de control de productos") }
internal val hoy: @Composable RowScope.() -> Unit = { AppText("Hoy") }
internal val atencionBox: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .size(380.dp, 560.dp)
            .background(AppTheme.colorScheme.background)
            .padding(Dimens.spaceLarge),
        contentAlignment = Alignment.TopStart,
    ) {
        // This is the populated state, with the sample alert list, 18 items without movement, 5
        // below minimum and a separately passed total of 41.
        NecesitaAtencion(
            state = InicioAlertasUiState(
                cargado = true,
                alertas = alertasEjemplo,
                sinMovimiento = ResumenSinMovimiento(18L, "Q 3,240.00"),
                bajoMinimo = ResumenBajoMinimo(5L),
                total = 41L,
            ),
            onItemClick = {},
            onVerCentroControl = {},
            modifier = Modifier.fillMaxSize(),
        )
    }
}
internal val atencionBoxSinAlertas: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .size(380.dp, 360.dp)
            .background(AppTheme.colorScheme.background)
            .padding(Dimens.spaceLarge),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only cargado is set here, so every other field keeps the default from
        // InicioAlertasUiState.
        NecesitaAtencion(
            state = InicioAlertasUiState(cargado = true),
            onItemClick = {},
            onVerCentroControl = {},
            modifier = Modifier.fillMaxSize(),
        )
    }
}
internal val calendarioBox: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .size(720.dp, 420.dp)
            .background(AppTheme.colorScheme.background)
            .padding(Dimens.spaceLarge),
        contentAlignment = Alignment.TopStart,
    ) {
        // An empty marcados set leaves every day unmarked. fillMaxSize comes first and fixes the
        // constraints to the padded box, so the later width and height cannot exceed them.
        AppCalendarioMes(
            hoy = LocalDate(2026, 11, 18),
            marcados = emptySet(),
            modifier = Modifier
                .fillMaxSize()
                .width(700.dp)
                .height(400.dp),
        )
    }
}
