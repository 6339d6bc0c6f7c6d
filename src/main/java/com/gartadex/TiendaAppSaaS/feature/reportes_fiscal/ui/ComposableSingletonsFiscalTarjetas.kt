/*
 * Declares an empty ColumnScope composable that draws nothing when used as card content.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ContenidoVacioTarjetas() {
}
