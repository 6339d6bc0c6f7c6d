package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Content of the detail dialog for one product alert: title, error/loading/detail section,
// optional PDF notice and a close button.
@Composable
private fun AlertaDetalleDialogContent(
    tipo: AlertaProducto,
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
    cs: ColorScheme,
    pdf: BotonPdf,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = tipo.label,
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
        )

        // The error check comes first, so a failed alert shows the retry view even if older data
        // for it is still in state.
        if (tipo in state.alertasConError) {
            ErrorSeccionView(
                mensaje = "No se pudo cargar esta alerta",
                onReintentar = { actions.reintentarAlerta(tipo) },
            )
        } else when (tipo) {
            // A null field means the alert has not loaded yet, so the loading view is shown
            // instead of a detail.
            AlertaProducto.PRECIOS_SIN_AJUSTAR -> state.preciosSinAjustar?.let {
                PreciosSinAjustarDetalle(
                    it,
                    pdf
                )
            } ?: CargandoDetalle()

            AlertaProducto.SIN_ROTAR -> state.sinRotar?.let { SinRotarDetalle(it, pdf) }
                ?: CargandoDetalle()

            AlertaProducto.VENTAS_BAJO_COSTO -> state.ventasBajoCosto?.let {
                VentasBajoCostoDetalle(
                    it,
                    pdf
                )
            } ?: CargandoDetalle()

            // Only this detail gets the permission flag and the action to correct a cost.
            AlertaProducto.COSTO_SOSPECHOSO -> state.costoSospechoso?.let {
                CostoSospechosoDetalle(
                    it,
                    pdf,
                    state.puedeCorregirCosto,
                    actions.abrirCorregirCosto
                )
            } ?: CargandoDetalle()

            AlertaProducto.VENTAS_SIN_COSTO -> state.ventasSinCosto?.let {
                VentasSinCostoDetalle(
                    it,
                    pdf
                )
            } ?: CargandoDetalle()
        }

        // The PDF notice is tied to one alert, so it appears only in that alert's dialog. Nothing
        // is shown when pdfAviso is null.
        if (tipo == state.pdfAvisoAlerta)
            state.pdfAviso?.let { aviso -> AvisoPdfBanner(aviso, actions.cerrarAvisoPdf) }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // Closing goes through actions.cerrarAlerta, so the state decides when the dialog goes
            // away.
            AppTextButton(onClick = actions.cerrarAlerta) {
                Text("Cerrar")
            }
        }
    }
}
