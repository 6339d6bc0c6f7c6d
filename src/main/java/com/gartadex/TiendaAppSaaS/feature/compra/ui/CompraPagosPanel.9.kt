package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Notes are capped at 300 characters.
private fun actualizarNotas(callbacks: CompraPagosCallbacks, v: String) =
    callbacks.onUpdate { it.copy(notas = v.take(300)) }

// ── Panel de fuentes multi-pago ─────────────────────────────

private fun FuentePagoLinea.vaciar() = copy(etiqueta = null, descripcion = "")

private fun FuentePagoLinea.cambiarValor(valor: String) = copy(valor = valor)

/**
 * Only the line whose uid matches is rewritten, and a null value is stored as given.
 */
private fun CompraPagosCallbacks.cambiarMonto(linea: FuentePagoLinea, c: Long?) =
    onUpdateFuente(linea.uid) { it.copy(c = c) }

@Composable
private fun FormularioPagoTagIcon(cs: androidx.compose.material3.ColorScheme) {
    // Decorative icon with no content description, so screen readers skip it.
    AppIcon(AppIcons.tag, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun FormularioPagoNotesIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.notes, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun FuentePagoFilaQuitarButton(
    callbacks: CompraPagosCallbacks, linea: FuentePagoLinea, bloqueado: Boolean, cs: androidx.compose.material3.ColorScheme
) {
    callbacks.apply {
        // Removal goes by uid and is disabled while bloqueado.
        AppIconButton(onClick = { onQuitarFuente(linea.uid) }, enabled = !bloqueado) {
            AppIcon(AppIcons.deleteOutline,
                contentDescription = "Quitar fuente",
                tint = cs.error.copy(alpha = 0.7f))
        }
    }
}

/**
 * The spinner sits beside its text with a 6dp gap, which needs a RowScope. While enviando,
 * "Registrando…" replaces the label. Otherwise esCancelacion picks between "Saldar compra" and
 * "Registrar abono".
 */
@Composable
private fun RowScope.ConfirmarPagoCompraDialogTexto(
    enviando: Boolean, esCancelacion: Boolean, cs: androidx.compose.material3.ColorScheme
) {
    if (enviando) {
            AppCircularProgressIndicator(Modifier.size(18.dp), color = cs.onPrimary)
        Spacer(Modifier.width(6.dp)); AppText("Registrando…")
        } else AppText(if (esCancelacion) "Saldar compra" else "Registrar abono")
}
