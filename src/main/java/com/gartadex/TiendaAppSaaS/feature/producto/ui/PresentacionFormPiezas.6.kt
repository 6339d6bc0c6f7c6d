package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws one labelled row of a breakdown with its value, optional sign prefix,
// and emphasis when it is the total.
@Composable
private fun Desglose(
    label: String, valor: String, color: Color, signo: String? = null, total: Boolean = false,
) {
  // Rows are centred vertically so labels and values stay aligned when the total row uses larger
  // text.
  Row(
      Modifier.fillMaxWidth().padding(vertical = 2.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // The label takes all remaining width through weight 1f, which keeps every value right-aligned
    // in the column.
    AppText(
        label,
        Modifier.weight(1f),
        style = if (total) AppTheme.typography.titleSmall else AppTheme.typography.bodyMedium,
        weight = if (total) FontWeight.Bold else null,
        color = if (total) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant,
    )
    // A null sign adds neither prefix nor space, so signo "-" with valor "5.00" shows "- 5.00",
    // while no sign shows "5.00".
    AppText(
        text = "${signo?.let { "$it " } ?: ""}$valor",
        style = if (total) AppTheme.typography.titleSmall else AppTheme.typography.bodyMedium,
        color = color,
        weight = if (total) FontWeight.ExtraBold else FontWeight.SemiBold,
    )
  }
}
