package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Loading skeleton layout, made of shimmer blocks arranged in two columns.
@Composable
private fun ReporteProductosSkeleton() {
    // No top padding, so the skeleton starts flush at the top.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Weights 0.58 and 0.42 sum to 1, so the columns split the width left after the spacedBy
        // gap: with 1000dp remaining, about 580dp and 420dp.
        Column(
            modifier = Modifier.weight(0.58f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ShimmerBlock(110.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // Equal weights give each 100dp block half the inner row; the weight goes on the
                // Box because ShimmerBlock is called with only a height.
                Box(modifier = Modifier.weight(1f)) { ShimmerBlock(100.dp) }
                Box(modifier = Modifier.weight(1f)) { ShimmerBlock(100.dp) }
            }
            ShimmerBlock(130.dp)
            ShimmerBlock(Dimens.reportScatterHeight)
        }
        Column(
            modifier = Modifier.weight(0.42f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ShimmerBlock(300.dp)
            ShimmerBlock(300.dp)
            ShimmerBlock(180.dp)
        }
    }
}
