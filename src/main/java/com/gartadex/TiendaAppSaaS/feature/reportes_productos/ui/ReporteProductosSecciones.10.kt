package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun EstadoVacio(texto: String) {
    // Full width with Center alignment keeps the message centered across the section, and the
    // vertical padding gives the empty state height even for one short line.
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.SpaceExtraLarge),
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            texto = texto,
            color = AppTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.bodySmall,
        )
    }
}

@Preview(name = "Secciones Productos", widthDp = 720, heightDp = 1400)
@Composable
private fun SeccionesProductosPreview() {
    // Sample state lets the preview render without loading a real report.
    val state = estadoEjemplo()
    TiendaAppSaaSTheme { SeccionesProductosPreviewContenido(state) }
}

// Loaded data wins; otherwise an alert type that failed shows an error, else it is still loading.
private fun <T> valorAlerta(
    state: ReporteProductosUiState,
    tipo: AlertaProducto,
    data: T?,
    texto: (T) -> String,
    color: (T) -> Color,
): ValorAlerta =
    if (data != null) {
        // Only this branch calls texto and color, and only with non-null data, so those lambdas
        // need no null handling.
        ValorAlerta.Listo(texto(data), color(data))
    } else if (state.alertasConError.contains(tipo)) {
        ValorAlerta.Fallo
    } else {
        ValorAlerta.Cargando
    }
