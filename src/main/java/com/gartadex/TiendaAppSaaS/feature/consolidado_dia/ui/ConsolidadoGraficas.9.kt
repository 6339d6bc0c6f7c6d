package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

/**
 * Fixed 1000dp width keeps all three cards side by side; a narrower preview shrinks each card's
 * equal share.
 */
@Preview(widthDp = 1000, heightDp = 640)
@Composable
private fun GraficasPreview() {
    TiendaAppSaaSTheme {
        Row(modifier = Modifier.fillMaxSize().padding(Dimens.space24), horizontalArrangement = Arrangement.spacedBy(Dimens.space24)) {
            // Each card takes weight 1f, so the row width left after the padding and the two
            // spacings is split into three equal columns.
            TarjetaVentasMetodo(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaEntroSalio(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaVentasCajero(previewConsolidado(), modifier = Modifier.weight(1f))
        }
    }
}

@Preview(widthDp = 1000, heightDp = 640)
@Composable
private fun GraficasDarkPreview() {
    // Same layout as the light preview under the dark theme, so the two palettes can be compared.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Row(modifier = Modifier.fillMaxSize().padding(Dimens.space24), horizontalArrangement = Arrangement.spacedBy(Dimens.space24)) {
            TarjetaVentasMetodo(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaEntroSalio(previewConsolidado(), modifier = Modifier.weight(1f))
            TarjetaVentasCajero(previewConsolidado(), modifier = Modifier.weight(1f))
        }
    }
}
