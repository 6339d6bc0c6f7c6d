package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.minus

// Nombres con que la pantalla de lotes lee el dominio y el sistema de diseño.

/** Tipo de documento de la venta: factura si ya tiene DTE, si no nota de venta. */
internal val CandidatoConsolidacion.tipoDoc: String get() = if (documentoFelId != null) "FACTURA" else "NOTA_VENTA"

private fun Int.dosCifras(): String = toString().padStart(2, '0')

/** "Hoy", "Ayer" o la fecha dd/MM/yyyy. */
internal fun etiquetaDia(fecha: LocalDate, hoy: LocalDate): String = when (fecha) {
    hoy -> "Hoy"
    hoy.minus(1, DateTimeUnit.DAY) -> "Ayer"
    else -> "${fecha.day.dosCifras()}/${(fecha.month.ordinal + 1).dosCifras()}/${fecha.year}"
}

/** Hora "HH:mm" de una fecha-hora. */
internal fun horaFiscal(fecha: LocalDateTime): String = "${fecha.hour.dosCifras()}:${fecha.minute.dosCifras()}"

/** Monto con separador de miles y dos decimales ("1,234.50"). */
internal fun fmt(valor: String): String {
    val n = valor.toBigDecimalOrNull()?.setScale(2, java.math.RoundingMode.HALF_UP) ?: return valor
    return "%,.2f".format(java.util.Locale.US, n)
}

/** Encabezado de sección de la lista de lotes. */
@Composable
internal fun SectionHeaderCertificar(title: String, modifier: Modifier = Modifier) {
    AppText(title, modifier, style = AppTheme.typography.titleSmall, color = AppTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
}

/** Chip con el estado de certificación de un lote. */
@Composable
internal fun EstadoChip(estado: EstadoLote) {
    val cs = AppTheme.colorScheme
    val (texto, color) = when (estado) {
        EstadoLote.Esperando -> "En cola" to cs.onSurfaceVariant
        EstadoLote.Enviando -> "Enviando" to cs.primary
        is EstadoLote.Certificando -> "Intento ${estado.intento}" to cs.primary
        is EstadoLote.Certificado -> "Certificado" to cs.successGreen
        EstadoLote.PendienteConfirmar -> "Por confirmar" to cs.warningAccent
        is EstadoLote.Error -> "Error" to cs.error
    }
    AppBadge(texto, color = color)
}

/** Tonos de [AppBadge]. */
internal enum class AppBadgeTone { Success, Neutral }

/** Insignia de conteo o estado. */
@Composable
internal fun AppBadge(texto: String, tone: AppBadgeTone = AppBadgeTone.Neutral, color: Color? = null) {
    val cs = AppTheme.colorScheme
    val fondo = if (tone == AppBadgeTone.Success) cs.successGreenContainer else cs.surfaceVariant
    val tinta = color ?: if (tone == AppBadgeTone.Success) cs.successGreen else cs.onSurfaceVariant
    Box(Modifier.clip(AppTheme.shapes.small).background(fondo).padding(horizontal = 8.dp, vertical = 2.dp)) {
        AppText(texto, style = AppTheme.typography.labelSmall, color = tinta, fontWeight = FontWeight.SemiBold)
    }
}
