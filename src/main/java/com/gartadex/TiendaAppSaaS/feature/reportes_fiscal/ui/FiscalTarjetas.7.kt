package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// Places the tools content inside a full-width elevated card.
@Composable
fun HerramientasCard(
    onVerDocumentos: (() -> Unit)?,
    onVerCompras: (() -> Unit)?,
    onCertificarLote: (() -> Unit)?
) {
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        // Passes the nullable callbacks through unchanged, so null actions are handled only by
        // HerramientasCardContent, not here.
        HerramientasCardContent(onVerDocumentos, onVerCompras, onCertificarLote)
    }
}
