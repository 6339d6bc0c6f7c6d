package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton

/** Detalle de solo lectura del gasto seleccionado en [GastosViewModel] (panel financiero, consultas). */
@Composable
fun GastoDetallePanel(gastos: GastosViewModel, onCerrar: () -> Unit, modifier: Modifier = Modifier) {
    val state by gastos.uiState.collectAsState()
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("Gasto", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                AppTextActionButton("Cerrar", onCerrar)
            }
            if (state.isDetalleLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            state.errorDetalle?.let { AppText(it, color = AppTheme.colorScheme.error) }
            state.detalle?.let { d ->
                AppKeyValueRow("Código", d.codigo)
                AppKeyValueRow("Descripción", d.descripcion)
                AppKeyValueRow("Cuenta", d.cuentaContableNombre)
                AppKeyValueRow("Categoría", d.categoriaNombre)
                d.proveedorDescripcion?.let { AppKeyValueRow("Proveedor", it) }
                d.observacion?.let { AppKeyValueRow("Observación", it) }
                AppKeyValueRow("Monto", d.montoTotal.formatCurrencyWithSymbol())
            }
        }
    }
}
