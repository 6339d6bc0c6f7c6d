package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Shimmer placeholder layout for the fiscal report, in its two-column and single-column forms.
@Composable
private fun FiscalSkeleton(columnas: Boolean) {
    // Only start, end and bottom are padded; the top edge gets no spacing.
    val padding = Modifier.padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge)
    if (columnas) {
        // The 0.4 and 0.6 weights split the width left after the spaceExtraLarge gap, so the left
        // column takes 40% and the right 60%.
        Row(modifier = Modifier.fillMaxSize().then(padding), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
            Column(modifier = Modifier.weight(0.4f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                ShimmerBlock(height = 260.dp)
                ShimmerBlock(height = 170.dp)
            }
            Column(modifier = Modifier.weight(0.6f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                    // Each equally weighted Box takes half of the row's width left after the
                    // spaceLarge gap.
                    Box(modifier = Modifier.weight(1f)) { ShimmerBlock(height = 150.dp) }
                    Box(modifier = Modifier.weight(1f)) { ShimmerBlock(height = 150.dp) }
                }
                ShimmerBlock(height = 280.dp)
            }
        }
    } else {
        // The single-column form drops the 170dp block and stacks the two 150dp blocks vertically.
        Column(modifier = Modifier.fillMaxSize().then(padding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            ShimmerBlock(height = 260.dp)
            ShimmerBlock(height = 150.dp)
            ShimmerBlock(height = 150.dp)
        }
    }
}
