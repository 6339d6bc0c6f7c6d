package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerLine

// Skeleton placeholder of the consolidated day screen, built from shimmer blocks and lines.
@Composable
private fun ConsolidadoSkeleton(padding: Modifier) {
    // The caller's padding is applied after fillMaxSize, so it insets the content within the full
    // screen area.
    Column(
        modifier = Modifier.fillMaxSize().then(padding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        ShimmerBlock(height = 52.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            repeat(4) { ShimmerLine(width = 110.dp, height = Dimens.minimumInteractiveSize) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            repeat(4) {
                // Equal weights split the row into four equal cells after the three gaps are
                // removed.
                Box(modifier = Modifier.weight(1f)) {
                    ShimmerBlock(height = 96.dp)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            // The weights sum to 1, so the left column takes 58% and the right 42% of the width
            // left after spacing.
            Column(modifier = Modifier.weight(0.58f)) {
                ShimmerBlock(height = 360.dp)
            }
            Column(modifier = Modifier.weight(0.42f)) {
                ShimmerBlock(height = 300.dp)
            }
        }
    }
}
