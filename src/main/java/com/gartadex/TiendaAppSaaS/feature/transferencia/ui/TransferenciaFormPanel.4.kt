package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadPositivaONull
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransPresentacionUi
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Displays the available stock in the presentation unit and, when the
// presentation factor is not 1, the base-unit equivalent of the quantity typed.
@Composable
private fun DisponibleEditor(
    disponibleBase: Decimal,
    pres: TransPresentacionUi,
    cantidadTexto: String,
    aritmetica: AritmeticaDecimal?,
) {
    val cs = AppTheme.colorScheme
    val estilo = AppTheme.typography.labelSmall
    val unoFactor = pres.factor == Decimal("1")
    val disponiblePres =
        if (aritmetica != null && pres.factor.signum() > 0)
            aritmetica.dividir(disponibleBase, pres.factor, 2)
        else disponibleBase
    val cantidad = cantidadPositivaONull(cantidadTexto)
    // Null when the typed text is not a positive quantity or the factor is 1, which hides the
    // equivalence. Without arithmetic, the typed quantity is shown unscaled.
    val equivale = cantidad
        ?.takeIf { !unoFactor }
        ?.let { (aritmetica?.multiplicar(it, pres.factor)) ?: it }
        ?.let { cantidad2(it, aritmetica) }
    Row(
        Modifier.padding(start = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(
            "Disponible: ${cantidad2(disponiblePres, aritmetica)} ${pres.unidadAbrev}",
            color = cs.onSurfaceVariant, style = estilo
        )
        if (equivale != null) {
            AppText("= $equivale u. base", color = cs.onSurfaceVariant, style = estilo)
        }
    }
}
