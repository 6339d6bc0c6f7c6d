/*
 * Draws a receipt-like card: a full-width surface cut to a zigzag-edged shape, with a shadow and a
 * faint border, that lays out caller content in a padded column. A dashed horizontal line is
 * provided to split the card into sections. A preview shows the two combined inside the app theme.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.ticket

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

@Composable
fun AppTicketPaper(
    modifier: Modifier = Modifier,
    sombra: Dp = Dimens.ticketShadow,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    // With no keys, remember builds the zigzag shape once and reuses it on every recomposition
    // rather than rebuilding it.
    val shape = remember {
        TicketZigZagShape(
            zigzagHeight = Dimens.ticketZigzagHeight,
            zigzagWidth = Dimens.ticketZigzagWidth
        )
    }

    // Surface uses the same shape for clipping, for the shadow and for the border, so all three
    // follow the zigzag outline.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        color = cs.surface,
        shadowElevation = sombra,
        border = BorderStroke(
            Dimens.borderWidth,
            cs.outlineVariant.copy(alpha = 0.4f)
        )
    ) {
        // spacedBy puts Dimens.spaceMedium only between children, with no gap before the first or
        // after the last.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.ticketPaddingHorizontal,
                    // Extra vertical room so the content clears the zigzag edges
                    vertical   = Dimens.ticketZigzagHeight + Dimens.ticketPaddingVertical
                ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

@Composable
fun AppDashedDivider(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
) {
    // Dash sizes are converted from dp to pixels so the pattern keeps the same physical size on
    // every screen. At density 2, for example, a 4dp dash is 8px and a 3dp gap is 6px, so the
    // pattern repeats every 14px.
    val density = LocalDensity.current

    val strokePx = with(density) { 1.dp.toPx() }
    val dashPx   = with(density) { 4.dp.toPx() }
    val gapPx    = with(density) { 3.dp.toPx() }

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(2.dp)
    ) {
        // The line runs across the middle of the 2dp-tall canvas. The dash–gap pattern starts at x
        // = 0, so the last dash may be cut off at the right edge.
        drawLine(
            color       = color,
            start       = Offset(0f, size.height / 2f),
            end         = Offset(size.width, size.height / 2f),
            strokeWidth = strokePx,
            pathEffect  = PathEffect.dashPathEffect(floatArrayOf(dashPx, gapPx))
        )
    }
}

/**
 * The preview renders at a 360dp width.
 */
@Preview(name = "Ticket", widthDp = 360)
@Composable
private fun AppTicketPaperPreview() {
    TiendaAppSaaSTheme {
        AppTicketPaper {
            androidx.compose.material3.Text("Venta #001 — Fri Jun 14, 2024 02:25 PM")
            AppDashedDivider()
            androidx.compose.material3.Text("Total: \$49.98")
        }
    }
}
