package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Modal que avisa que la suma de los ítems no cuadra con el total del documento:
 * muestra el total, la suma de ítems y la diferencia, un aviso si hay ítems
 * marcados que podrían explicarla, y los botones de acción.
 */
@Composable
private fun GuardarConDiferenciaDialog(
    state: CompraUiState,
    onRevisar: () -> Unit,
    onGuardar: () -> Unit,
    onCerrar: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val total = state.totalDocumento
    // Positive when the items add up to less than the document total, e.g. total 100 and items
    // 98.5 give 1.5; negative when they exceed it.
    val dif = total - state.totalItemsEditados()
    val marcadas = state.borradoresDispares().size
    val registrando = state.registrando
    AppDialog(onDismiss = onCerrar) {
        Column(
            modifier = Modifier.padding(Dimens.DialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        ) {
            AppText(
                "Los \u00edtems no cuadran con la factura",
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)) {
                FilaRotuloValor("Total del documento", qCentavos(total))
                // Shown as total minus dif, so the three rows always agree (100 - 1.5 = 98.5)
                // without summing the items a second time.
                FilaRotuloValor("Suma de \u00edtems", qCentavos(total - dif))
                // The sign is kept and the color depends on how large the difference is.
                FilaRotuloValor("Diferencia", qConSigno(dif), nivelDiferencia(dif).color())
            }
            // The notice appears only when at least one item is marked, with singular wording for
            // exactly one.
            if (marcadas > 0) {
                CajaAvisoCuadre(
                    if (marcadas == 1) {
                        "Encontramos un \u00edtem que podr\u00eda explicar la diferencia."
                    } else {
                        "Encontramos $marcadas \u00edtems que podr\u00edan explicar la diferencia."
                    }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Al registrar, la acción principal es revisar y guardar queda como secundaria.
                if (registrando) {
                    AppOutlinedButton(onGuardar) { AppText("Guardar igual") }
                    AppButton(onRevisar) { AppText("Revisar") }
                } else {
                    // Outside registration there is no review action, and Cerrar does the same as
                    // dismissing the dialog.
                    AppOutlinedButton(onCerrar) { AppText("Cerrar") }
                    AppButton(onGuardar) { AppText("Guardar") }
                }
            }
        }
    }
}
