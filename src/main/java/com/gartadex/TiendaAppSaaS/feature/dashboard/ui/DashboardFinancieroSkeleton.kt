/*
 * Draws a loading placeholder for the financial dashboard as one vertically scrolling column with
 * three sections: a grid of indicators in loading state, a pair of chart placeholders, and an
 * activity placeholder next to a chart. Each of the last two sections reads isMobile inside its
 * own BoxWithConstraints. When isMobile is false, the cards sit side by side in a weighted Row;
 * otherwise they stack. The private card composables build their shapes from SkeletonBox blocks,
 * and a preview renders the whole screen inside the app theme.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

/**
 * Fantasma del Dashboard con la misma estructura que la pantalla real.
 *
 * Replica el layout (indicadores → gráficos → actividad) mientras se cargan
 * los datos.
 */
@Composable
fun DashboardFinancieroSkeleton() {
    // Padding is applied after verticalScroll, so it sits inside the scrolling content and moves
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        // Indicadores en estado de carga
        GrillaIndicadores { _ ->
            IndicadorFinanciero(
                titulo = "",
                valor = "",
                icono = Icons.Default.AccountBalanceWallet,
                colorFondo = AppColors.LightGray,
                colorIcono = AppColors.LightGray,
                isLoading = true
            )
        }

        // Gráficos
        BoxWithConstraints {
            // Each section measures its own constraints, so the layout choice follows the width
            // given to that section.
            val isDesktop = !isMobile
            if (isDesktop) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    // Weights of 1.5 and 1 split the width left after spacing 60/40; for example,
                    // 500dp free gives 300dp and 200dp.
                    SkeletonGrafica(modifier = Modifier.weight(1.5f))
                    SkeletonGrafica(modifier = Modifier.weight(1f))
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    // Without weights, each stacked card takes the full width through its own
                    // fillMaxWidth.
                    SkeletonGrafica()
                    SkeletonGrafica()
                }
            }
        }

        // Actividad
        BoxWithConstraints {
            val isDesktop = !isMobile
            if (isDesktop) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    // Weights of 2 and 1 give the activity card two thirds of the free width and
                    // the chart one third.
                    SkeletonActividad(modifier = Modifier.weight(2f))
                    SkeletonGrafica(modifier = Modifier.weight(1f))
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    SkeletonActividad()
                    SkeletonGrafica()
                }
            }
        }
    }
}

@Composable
private fun SkeletonGrafica(modifier: Modifier = Modifier) {
    // fillMaxWidth is appended to the caller's modifier, so inside a Row the weight fixes the
    // share and the card fills it.
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            // The short 20dp bar stands in for the card title and the 220dp block for the plot
            // area.
            SkeletonBox(width = 160.dp, height = 20.dp)
            SkeletonBox(height = 220.dp)
        }
    }
}

@Composable
private fun SkeletonActividad(modifier: Modifier = Modifier) {
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            SkeletonBox(width = 180.dp, height = 20.dp)
            // Three rows each place a 120dp label bar and a 60dp value bar at opposite edges
            // through SpaceBetween.
            repeat(3) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SkeletonBox(width = 120.dp, height = 14.dp)
                    SkeletonBox(width = 60.dp, height = 14.dp)
                }
            }
        }
    }
}

@Preview
@Composable
private fun DashboardFinancieroSkeletonPreview() {
    TiendaAppSaaSTheme { DashboardFinancieroSkeleton() }
}
