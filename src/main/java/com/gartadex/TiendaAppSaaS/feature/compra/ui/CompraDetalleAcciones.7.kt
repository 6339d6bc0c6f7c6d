package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard

/**
 * Cuadro de diálogo de anulación. Si [montoPagado] es mayor que cero, se muestra el selector de
 * fuente de devolución y el diálogo usa un ancho mayor.
 */
@Composable
private fun AnularCompraDialog(
    state: AnularCompraDialogState,
    montoPagado: Decimal,
    callbacks: AccionesCompraCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only a strictly positive paid amount enables refund sources. Zero or a negative signum keeps
    // the narrow dialog and no selector.
    val conFuentes = montoPagado.signum() > 0
    // Kept here rather than inside the content so the balances toggle survives recomposition of
    // the dialog body. It starts hidden each time the dialog enters composition, and the content
    // changes it only through the setter passed below.
    var saldosVisibles by remember { mutableStateOf(false) }
    // Diálogo más ancho cuando hay que elegir la fuente de devolución.
    val anchoDialogo = if (conFuentes) Dimens.largeDialogWidth else Dimens.dialogWidth
    AccionCompraDialog(
        titulo = "Anular compra",
        botonConfirmar = "Anular",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = callbacks.confirmarAnular,
        onDismiss = callbacks.cerrarAnular,
        esDestructiva = true,
        anchoFijo = anchoDialogo,
    ) {
        // The same conFuentes value drives both the dialog width and the content, so the selector
        // never shows inside the narrow dialog.
        anularCompraDialogContent(
            state = state,
            callbacks = callbacks,
            conFuentes = conFuentes,
            ty = ty,
            cs = cs,
            montoPagado = montoPagado,
            saldosVisibles = saldosVisibles,
            setSaldosVisibles = { saldosVisibles = it },
        )
    }
}

/**
 * Opción de fuente de devolución seleccionable sobre [AppSelectableCard]; se atenúa cuando no está
 * habilitada.
 */
@Composable
private fun FuenteDevolucionCard(
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    avatar: @Composable () -> Unit,
    destacada: Boolean = false,
    trailing: @Composable (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppSelectableCard(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.55f),
    ) {
        fuenteDevolucionCardContent(
            destacada = destacada,
            selected = selected,
            cs = cs,
            trailing = trailing,
            avatar = avatar,
            content = content,
        )
    }
}

@Preview(name = "Anular compra con fuentes", widthDp = 640, heightDp = 640)
@Composable
private fun AnularCompraPreview() {
    TiendaAppSaaSTheme {
    }
}

@Preview(name = "Aplicar stock a otra bodega", widthDp = 560, heightDp = 480)
@Composable
private fun AplicarStockPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
    }
}
