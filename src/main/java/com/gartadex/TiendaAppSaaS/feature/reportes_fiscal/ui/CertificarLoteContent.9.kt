package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun EtiquetaEstado(texto: String, color: Color) {
    AppText(
        text = texto,
        modifier = Modifier.padding(top = 2.dp),
        style = AppTheme.typography.labelSmall,
        color = color,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Icono (o indicador de progreso) y texto que describen el estado de un lote. */
@Composable
private fun EstadoLoteLinea(estado: EstadoLote) {
    val cs = AppTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both whens cover every EstadoLote, so a new state needs a branch in each: an icon here
        // and a text and color below.
        when (estado) {
            // Enviando and Certificando share the spinner; only their text tells them apart.
            EstadoLote.Enviando, is EstadoLote.Certificando ->
                AppCircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = 2.dp,
                )
            // Queued lots show no icon, only the "En cola" text.
            EstadoLote.Esperando -> Unit
            is EstadoLote.Certificado ->
                AppIcon(AppIcons.checkCircle, null, Modifier.size(16.dp), tint = cs.successGreen)
            is EstadoLote.Error ->
                AppIcon(AppIcons.errorOutline, null, Modifier.size(16.dp), tint = cs.error)
            EstadoLote.PendienteConfirmar ->
                AppIcon(AppIcons.schedule, null, Modifier.size(16.dp), tint = cs.warningAccent)
        }
        val (texto, color) = when (estado) {
            EstadoLote.Esperando -> "En cola" to cs.onSurfaceVariant
            EstadoLote.Enviando -> "Certificando" to cs.onSurfaceVariant
            is EstadoLote.Certificando ->
                "Esperando al certificador, intento ${estado.intento + 1}" to cs.onSurfaceVariant
            is EstadoLote.Certificado ->
                (estado.serieNumero?.let { "Certificado $it" } ?: "Certificado") to cs.successGreen
            is EstadoLote.Error -> estado.mensaje to cs.error
            EstadoLote.PendienteConfirmar ->
                "Sin confirmar. Reintentá para terminarlo." to cs.warningAccent
        }
        // Error messages can be long; they are cut to four lines with an ellipsis.
        AppText(
            text = texto,
            style = AppTheme.typography.labelMedium,
            color = color,
            fontWeight = if (estado is EstadoLote.Certificado) FontWeight.SemiBold
            else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4,
        )
    }
}

/** Lista de lotes que se están (o se acaban de) certificando, con su estado. */
@Composable
private fun EnProcesoCard(
    lotes: List<LoteEmitido>,
    estadosLote: Map<String, EstadoLote>,
    certificando: Boolean,
    onReintentar: (LoteConsolidacion) -> Unit,
) {
    // An empty list draws nothing, not even an empty card.
    if (lotes.isEmpty()) return
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        enProcesoCardContent(lotes, colorScheme, typography, estadosLote, onReintentar, certificando, this)
    }
}
