package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Tarjeta del saldo esperado: subtítulo según el caso, estado de carga o error
// y, opcionalmente, las denominaciones dejadas por el turno anterior.
@Composable
internal fun SaldoEsperadoCard(
    prep: PreparacionAperturaResponse?,
    cargando: Boolean,
    error: String?,
    onReintentar: () -> Unit,
    mostrarDenominaciones: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only a loaded response with no previous shift counts as the first shift, so while prep is
    // still null the subtitle falls through to "Lo que dejó el turno anterior".
    val esPrimerTurno = prep != null && prep.numeroUltimoTurno == null
    val dejadoAnterior = prep?.montoDejadoSiguienteTurno

    // Línea 1: "Saldo en sistema" como etiqueta
    val caption = "Saldo en sistema"
    // Línea 2: descripción según el caso
    val subtitulo = when {
        esPrimerTurno -> "Saldo inicial de la caja (aún sin cierres)"
        // The first-shift case is checked first, so it wins even when nothing was left. A zero
        // sign rather than equality counts any zero value as "no cash left", while a null amount
        // falls through to the default text.
        dejadoAnterior != null && dejadoAnterior.signum() == 0 -> "El turno anterior no dejó efectivo"
        else -> "Lo que dejó el turno anterior"
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow),
    ) {
        // Loading takes precedence over an error in the trailing slot, but the retry row below
        // depends only on error, so the spinner and the retry row can appear together.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppIcon(AppIcons.savings, null, Modifier.size(Dimens.smallIconSize), cs.secondary)
            Column(modifier = Modifier.weight(1f)) {
                AppText(caption, style = ty.labelSmall, color = cs.onSurfaceVariant)
                AppText(
                    subtitulo,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                )
                // Fecha de cierre del último turno, en una línea propia (no en el título).
                if (!esPrimerTurno && error == null) {
                    // The closing date is shown only after a previous shift exists and without an
                    // error, and a null date adds no line.
                    prep?.fechaUltimoCierre?.let { fecha ->
                        AppText(
                            "Cerrado ${formatFechaLarga(fecha)}",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant.copy(alpha = 0.55f),
                        )
                    }
                }
            }
            when {
                // cargando: spinner
                cargando -> AppCircularProgressIndicator(
                    Modifier.size(18.dp),
                    strokeWidth = Dimens.progressStroke,
                )

                // error: icono de advertencia en lugar del "Q 0.00" vacío
                error != null -> AppIcon(
                    AppIcons.warning,
                    null,
                    Modifier.size(20.dp),
                    cs.warningAccent,
                )

                // éxito: monto esperado
                // saldoEsperado se convierte a centavos para formatear.
                else -> {
                    // A missing response or balance renders as 0 centavos ("Q 0.00"), dimmed to
                    // 40% alpha so it reads as a placeholder rather than a real zero balance.
                    val centavos = prep?.saldoEsperado?.aCentavos() ?: 0L
                    AppText(
                        "Q ${centavos.formatoCentavos()}",
                        style = ty.titleMedium.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                        color = if (prep?.saldoEsperado != null) cs.secondary
                        else cs.onSurfaceVariant.copy(alpha = 0.4f),
                    )
                }
            }
        }

        // Fila de error con "Reintentar" (separada visualmente con un divisor)
        if (error != null) {
            AppDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, top = 6.dp, end = Dimens.spaceSmall, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    error,
                    style = ty.bodySmall,
                    color = cs.warningAccent,
                    modifier = Modifier.weight(1f),
                )
                AppTextButton(onClick = onReintentar) { Text("Reintentar") }
            }
        }

        // A null breakdown is treated as empty, and the section is hidden on error, when disabled,
        // or with no items.
        val denominaciones = prep?.detalleEfectivoDejado.orEmpty()
        if (error == null && mostrarDenominaciones && denominaciones.isNotEmpty()) {
            AppDivider()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                AppText(
                    "Denominaciones dejadas",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                // Sorting by the centavos value puts the largest denomination first. The sort is
                // stable, so equal denominations keep their received order.
                denominaciones
                    .sortedByDescending { it.denominacion.aCentavos() }
                    .forEach { item ->
                        FilaDenominacionTabular(
                            item.denominacion.aCentavos(), item.cantidad, item.subtotal.aCentavos(),
                        )
                    }
            }
        }
    }
}
