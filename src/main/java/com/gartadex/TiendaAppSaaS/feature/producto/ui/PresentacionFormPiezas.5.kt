package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * String.format uses the default locale, so the decimal separator may be a comma on some devices.
 * For example, 12.5 becomes "$12.50".
 */
private fun dinero(v: Double) = "$" + String.format("%.2f", v)
private fun fmtMargen(v: Double) = String.format("%.1f", v)


// ====================================================================
// RESULTADO + IDENTIFICADOR
// ====================================================================

/** Tarjeta de resultado: arriba el precio editable con el margen a su derecha; debajo el desglose
 *  (costo, ganancia, comisión, impuestos), el precio final y una nota sobre el impuesto. */
@Composable
private fun ResultadoGestor(res: GestorPrecioResultado, onPrecio: (Double) -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A zero profit still counts as positive, so the chip reads "Margen 0.0%" in green. An invalid
    // result falls to "Sin ganancia" even when ganancia is non-negative.
    val positivo = res.ganancia >= 0 && res.valido
    val verde = cs.successGreen
    val ambar = cs.warningAccent
    val acento = if (positivo) verde else cs.error

    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.primary.copy(alpha = 0.08f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Precio editable a la izquierda; margen a la derecha
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
            // Campo grande y editable (escribir el precio = trabajar el margen)
            Box(Modifier.weight(1f)) {
                // The field always shows precioFinal, even when the result is invalid and the
                // total row below shows "—".
                CampoNumero(
                    if (res.esGeneral) "Precio al público (IVA incl.)" else "Precio de venta",
                    res.precioFinal, dosDecimales = true, onCambio = onPrecio,
                )
            }
            AppText(
                if (positivo) "Margen ${fmtMargen(res.margenRealPct)}%" else "Sin ganancia",
                modifier = Modifier.padding(bottom = 8.dp)
                    .clip(CircleShape)
                    .background(acento.copy(alpha = 0.14f))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                style = ty.labelMedium, color = acento, fontWeight = FontWeight.Bold,
            )
        }
        AppText(
            "Edita el precio o la ganancia; el otro se ajusta solo.",
            style = ty.bodySmall, color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.spaceSmall))

        // Desglose
        Desglose("Costo base", dinero(res.costoBase), cs.onSurfaceVariant, "+")
        Desglose("Tu ganancia", dinero(res.ganancia), verde, "+")
        // The commission row appears only when a commission applies, so the breakdown stays short.
        if (res.comision > 0) Desglose("Comisión POS", dinero(res.comision), ambar, "+")
        // The 5% tax row is skipped in the general regime, even if impuestoPeq is non-zero.
        if (!res.esGeneral && res.impuestoPeq > 0) Desglose("Impuesto 5%", dinero(res.impuestoPeq), ambar, "+")
        if (res.esGeneral) {
            // This row is passed no sign and is dimmed, unlike the added components around it.
            Desglose("Precio sin IVA", dinero(res.net), cs.onSurfaceVariant.copy(alpha = 0.7f))
            Desglose("IVA 12%", dinero(res.iva), ambar, "+")
        }
        Spacer(Modifier.height(4.dp))
        Desglose(
            if (res.esGeneral) "Precio al público" else "Precio de venta",
            if (res.valido) dinero(res.precioFinal) else "—", cs.onSurface, total = true,
        )

        Spacer(Modifier.height(Dimens.spaceSmall))
        // The general regime is checked first, so its note wins over the small-tax note.
        val nota = when {
            res.esGeneral ->
                "El IVA lo cobras al cliente y lo trasladas a la SAT: no es tu ganancia. Tu ingreso real es el precio sin IVA."
            res.impuestoPeq > 0 ->
                "No cobras IVA, pero el 5% sobre la venta sale de tu bolsa; por eso se suma al precio para no perder margen."
            else ->
                "Sin afiliación: no cobras IVA ni pagas impuesto sobre la venta; el precio es tu costo más la ganancia (y comisión, si aplica)."
        }
        AppText(
            nota,
            modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.medium)
                .background(cs.surfaceVariant.copy(alpha = 0.5f)).padding(10.dp),
            style = ty.bodySmall, color = cs.onSurfaceVariant,
        )
    }
}
