package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.BloqueSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DetalleSupervision
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Each field shows its amount, else its date, else its text; dividers go between fields.
@Composable
private fun ColumnScope.CamposBloque(bloque: BloqueSupervision) {
    bloque.campos.forEachIndexed { indice, campo ->
        Campo(
            etiqueta = campo.etiqueta,
            valor = campo.monto?.formatCurrencyWithSymbol()
                ?: campo.fecha?.let { fecha(it) }
                ?: campo.texto
                ?: "No disponible"
        )
        // Comparing with lastIndex skips the divider after the last field; an empty list draws
        // nothing.
        if (indice < bloque.campos.lastIndex) AppDivider()
    }
}

@Composable
private fun ColumnScope.VinculosTarjeta(
    documento: DetalleSupervision,
    viewModel: SupervisionTurnoViewModel
) {
    // The click lambda is remembered per view model and link, so recompositions reuse it until
    // either changes.
    documento.vinculos.forEach { vinculo ->
        AppTextButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(viewModel, vinculo) { { viewModel.abrir(vinculo.destino, true) } }
        ) {
            // The title takes the spare width, which keeps the chevron at the row's end.
            AppText(vinculo.titulo, modifier = Modifier.weight(1f))
            // No content description, since the title beside it already names the link.
            AppIcon(AppIcons.chevronRight, null, modifier = Modifier.size(Dimens.smallIconSize))
        }
    }
}
