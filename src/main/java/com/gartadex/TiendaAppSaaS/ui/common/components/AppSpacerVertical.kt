/*
 * Inserts a fixed vertical gap between stacked composables, sized only in height by the given
 * value.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Espacio vertical fijo. */
@Composable
fun AppSpacerVertical(height: Dp) {
    Spacer(Modifier.height(height))
}
