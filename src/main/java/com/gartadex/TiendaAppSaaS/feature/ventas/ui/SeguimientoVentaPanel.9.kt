package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton

@Composable
private fun BotonesAccion(
    estado: EstadoLogistico,
    requiereEntrega: Boolean,
    isSubmitting: Boolean,
    onAvanzar: () -> Unit,
    onNoEntregado: () -> Unit
) {
    val cs = AppTheme.colorScheme

    // Only EN_ENTREGA shows two actions. The spinner appears only on the advance button, but both
    // buttons are disabled while submitting.
    if (estado == EstadoLogistico.EN_ENTREGA) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.Top
        ) {
            AppOutlinedButton(
                onClick = onNoEntregado,
                modifier = Modifier.weight(1f),
                enabled = !isSubmitting
            ) {
                Text("No entregado", style = MaterialTheme.typography.labelLarge, color = cs.error)
            }
            AppButton(
                onClick = onAvanzar,
                modifier = Modifier.weight(1.5f),
                enabled = !isSubmitting
            ) {
                if (isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
                } else {
                    Text("Entregado", style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    } else {
        // Any other state falls back to a generic "Avanzar" label.
        val (label, icono) = when (estado) {
            EstadoLogistico.PENDIENTE      -> "Iniciar preparación" to AppIcons.Build
            EstadoLogistico.EN_PREPARACION -> "Marcar como listo"   to AppIcons.Inventory2
            // Both LISTO labels share the shipping icon; only the text changes with
            // requiereEntrega.
            EstadoLogistico.LISTO          -> if (requiereEntrega) "Salió a entregar" to AppIcons.LocalShipping
            else "Confirmar retiro" to AppIcons.LocalShipping
            else                           -> "Avanzar"              to AppIcons.ArrowForward
        }
        AppButton(
            onClick = onAvanzar,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting
        ) {
            if (isSubmitting) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
            } else {
                Icon(icono, null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(Dimens.SpaceSmall))
                Text(label, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

// ── Utilidades internas ───────────────────────────────────────────────────────

private fun mensajeSeguimiento(p: CompartirSeguimientoParams): String {
    val saludo = if (!p.clienteNombre.isNullOrBlank()) "¡Hola ${p.clienteNombre}! 😊" else "¡Hola! 😊"
    // The leading space lets the number sit after "pedido"; a null or blank number leaves the
    // sentence without it.
    val numDoc = p.numeroDocumento?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
    return buildString {
        appendLine(saludo)
        appendLine("Aquí puede seguir su pedido$numDoc en tiempo real:")
        appendLine()
        appendLine(p.url)
        // append rather than appendLine, so the message has no trailing newline.
        append("¡Gracias por elegirnos!")
    }
}

// Codifica el texto en UTF-8 como %XX, salvo letras y dígitos ASCII y "-_.~".
fun encodeUrl(texto: String): String = buildString {
    texto.encodeToByteArray().forEach { byte ->
        val c = byte.toInt().toChar()
        // && binds tighter than ||, so this reads (letter-or-digit and ASCII) or one of "-_.~".
        // The ASCII check matters because a UTF-8 byte of 0x80 or above becomes a high char that
        // may still count as a letter.
        if (c.isLetterOrDigit() && c.code < 128 || c in "-_.~") {
            append(c)
        } else {
            // and 0xFF maps negative bytes to 0..255, and padStart keeps two hex digits, so "ñ"
            // (bytes C3 B1) becomes "%C3%B1" and a newline (10) becomes "%0A".
            append("%${(byte.toInt() and 0xFF).toString(16).uppercase().padStart(2, '0')}")
        }
    }
}
