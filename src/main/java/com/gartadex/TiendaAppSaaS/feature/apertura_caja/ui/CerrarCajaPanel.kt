/*
 * Builds the end-of-shift screens of the cash register. CerrarCajaPanel collects the ViewModel's
 * uiState and hands each new state to CerrarCajaContent. CerrarCajaContent picks one screen from
 * state.pasoCierre: the form, the closing cash count, the count of cash left or taken, or the
 * success view. Every user action goes back to the ViewModel, and the screens only read state. Two
 * dialogs, close confirmation and unsent sales, are layered over whatever step is showing, each
 * driven by state flags. aCentavos and the two exit extensions are thin adapters over the imported
 * converter and volverAEstaciones.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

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
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import androidx.compose.material3.Text
import com.gartadex.TiendaAppSaaS.core.util.aCentavos as centavosDe

/** Monto en centavos de un [Decimal] (las pantallas de este paquete lo llaman como función). */
internal fun aCentavos(monto: Decimal): Long = monto.centavosDe()

/** Sale de la supervisión de un turno hacia las estaciones. */
internal fun AperturaCajaViewModel.salirDeSupervision() = volverAEstaciones()

/** Sale de la caja principal hacia las estaciones (o a la supervisión de la que vino). */
internal fun AperturaCajaViewModel.salirDeCajaPrincipal() = volverAEstaciones()

/**
 * Panel de cierre de turno embebido en la caja principal: sigue el estado de [caja]
 * y muestra los pasos del cierre.
 */
@Composable
fun CerrarCajaPanel(
    caja: AperturaCajaViewModel,
    onListo: () -> Unit,
    onCerrarPanel: () -> Unit,
    onVerHistorial: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the panel every time uiState emits a new state.
    val state by caja.uiState.collectAsState()
    // Cancel in the embedded panel first resets the close in the ViewModel and only then hides the
    // panel. The default onCancelar of CerrarCajaContent only does the reset.
    CerrarCajaContent(state, caja, onListo, modifier, onVerHistorial, onCancelar = {
        caja.cancelarCierre()
        onCerrarPanel()
    })
}

/**
 * Cierre de turno: conteo del efectivo, lo que se deja en caja, traslados a otras fuentes,
 * observaciones, confirmación y comprobante.
 */
@Composable
fun CerrarCajaContent(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    listo: () -> Unit,
    modifier: Modifier = Modifier,
    onVerHistorial: () -> Unit = {},
    onCancelar: () -> Unit = viewModel::cancelarCierre,
) {
    // These are short aliases for the theme colours and type styles used throughout the branches
    // below.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The expected amount is in centavos. It stays null until resumenCierre and its calculated
    // amount exist, and while it is null the count gets no expected total and the form hides the
    // "Esperado" line.
    val esperado = state.resumenCierre?.montoCierreCalculado?.let { aCentavos(it) }
    // Only one step is drawn at a time. The dialogs further down are outside this when, so they
    // can cover any step.
    when (state.pasoCierre) {
        // The closing count is checked against the expected total and is locked while a submit is
        // running. onVolver returns to the form.
        PasoCierre.CONTEO_CIERRE -> ConteoEfectivoPanel(
            titulo = "Conteo de cierre",
            cantidades = state.conteoCierre,
            onCantidadChange = viewModel::actualizarConteoCierre,
            onUsarTotal = viewModel::usarConteoCierre,
            onLimpiar = viewModel::limpiarGrupoConteo,
            modifier = modifier,
            saldoEsperadoCents = esperado,
            enabled = !state.isSubmitting,
            onVolver = viewModel::volverFormCierre,
        )

        // The title follows the take-cash mode. Unlike the closing count, this step gets maximos
        // from the ViewModel and no expected total.
        PasoCierre.CONTEO_DEJADO -> ConteoEfectivoPanel(
            titulo = if (viewModel.modoLlevarEfectivo()) "Efectivo que se lleva" else "Efectivo que queda en caja",
            cantidades = state.conteoDejado,
            onCantidadChange = viewModel::actualizarConteoDejado,
            onUsarTotal = viewModel::usarConteoDejado,
            onLimpiar = viewModel::limpiarGrupoConteo,
            modifier = modifier,
            maximos = viewModel.maximosDejado(),
            enabled = !state.isSubmitting,
            onVolver = viewModel::volverFormCierre,
        )

        // The success view appears after the shift is closed and offers an optional receipt print.
        PasoCierre.EXITO -> Column(
            modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText("Turno cerrado", style = ty.headlineSmall, fontWeight = FontWeight.Bold)
            // A print failure message, when present, is shown in the error colour.
            state.errorImpresionCierre?.let { AppText(it, color = cs.error) }
            if (state.impresionCierreOk) AppText("Comprobante impreso", color = cs.primary)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The print button exists only when a printer is available. It is disabled while a
                // print is running, so a print cannot be started twice.
                if (viewModel.tieneImpresora) AppOutlinedButton(viewModel::imprimirComprobanteCierre, enabled = !state.imprimiendoCierre) {
                    Text("Imprimir comprobante")
                }
                AppButton(onClick = listo, text = "Listo")
            }
        }

        // verticalScroll comes before padding, so the padding scrolls with the content and long
        // transfer lists stay reachable.
        PasoCierre.FORM -> Column(
            modifier.verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            val form = state.formCerrar
            AppText("Cerrar turno ${state.cierreCajaLabel}", style = ty.headlineSmall, fontWeight = FontWeight.Bold)
            state.errorResumenCierre?.let { AppText(it, color = cs.error) }
            // For example, esperado 12345 is shown as "Esperado en caja: Q " followed by
            // formatoCentavos(12345).
            esperado?.let { AppText("Esperado en caja: Q ${formatoCentavos(it)}") }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // Until a count exists, the counted amount shows "—".
                AppText("Contado: " + (form.montoCierreCents?.let { "Q ${formatoCentavos(it)}" } ?: "—"), Modifier.weight(1f))
                AppOutlinedButton(viewModel::irAConteoCierre, enabled = !state.isSubmitting) { Text("Contar efectivo") }
            }
            form.montoError?.let { AppText(it, color = cs.error, style = ty.bodySmall) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // This line shows the amount recorded from the second count, or "—" if that count
                // has not been done.
                AppText("Se deja en caja: " + (form.montoDejadoCents?.let { "Q ${formatoCentavos(it)}" } ?: "—"), Modifier.weight(1f))
                AppOutlinedButton(viewModel::irAConteoDejado, enabled = !state.isSubmitting) {
                    Text(if (viewModel.modoLlevarEfectivo()) "Contar lo que se lleva" else "Contar lo que queda")
                }
            }
            // "Llevar": el conteo de abajo es lo que se retira y en caja queda el resto de lo contado.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The switch unlocks only once a closing cash breakdown exists and no submit is
                // running.
                AppSwitch(state.modoLlevarCierre, viewModel::cambiarModoLlevar, enabled = !state.isSubmitting && form.detalleEfectivoCierre != null)
                AppText("Llevar efectivo (contar lo que se retira)")
            }
            AppText("Traslados a otras fuentes", style = ty.titleSmall)
            // Each transfer row is keyed by its uid, so edits and removals change only that
            // transfer.
            form.traslados.forEach { t ->
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceXSmall)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXSmall)) {
                        // There is one button per source, and the chosen one is prefixed with "✓".
                        // A tap copies that source's id and name into this transfer.
                        state.fuentesCierre.forEach { f ->
                            AppTextButton(onClick = {
                                viewModel.updateTraslado(t.uid) { it.copy(fuenteDestinoId = f.id, nombreFuente = f.nombre) }
                            }, text = if (f.id == t.fuenteDestinoId) "✓ ${f.nombre}" else f.nombre)
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The field always redraws from montoCents. For example, 12345 shows as
                        // "123.45", 5 as "0.05", and null as an empty field.
                        AppTextField(
                            value = t.montoCents?.let { "%d.%02d".format(it / 100, it % 100) } ?: "",
                            onValueChange = { v ->
                                viewModel.updateTraslado(t.uid) {
                                    // Typed text is parsed as a decimal and shifted two places to
                                    // centavos. "12.5" becomes 1250. "12.345" becomes 1234.5,
                                    // which toLong cuts to 1234. Text that does not parse sets
                                    // montoCents to null.
                                    it.copy(montoCents = v.toBigDecimalOrNull()?.movePointRight(2)?.toLong())
                                }
                            },
                            modifier = Modifier.weight(1f),
                            label = "Monto a trasladar",
                        )
                        // Removal goes by uid, so a transfer with the same source or amount as
                        // another is left alone.
                        AppTextButton(onClick = { viewModel.eliminarTraslado(t.uid) }, text = "Quitar")
                    }
                }
            }
            // A new transfer is added by the ViewModel and then appears as another row above.
            AppTextButton(onClick = viewModel::agregarTraslado, text = "Agregar traslado")
            // Any validation message for the notes is shown as the field's supporting text.
            AppTextField(
                value = form.observacionesCierre,
                onValueChange = viewModel::updateObservacionesCierre,
                modifier = Modifier.fillMaxWidth(),
                label = "Observaciones",
                supportingText = form.observacionesError,
            )
            // The reason field is shown only for an administrative close, that is, when
            // cierreAdmin is set.
            if (state.cierreAdmin != null) {
                AppTextField(
                    value = form.motivoAdmin,
                    onValueChange = viewModel::updateMotivoAdmin,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Motivo del cierre administrativo",
                    supportingText = form.motivoError,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // Cancel uses onCancelar, which is the panel's reset-and-hide when embedded.
                AppOutlinedButton(onCancelar, enabled = !state.isSubmitting) { Text("Cancelar") }
                // "Cerrar turno" does not close the shift. It calls solicitarConfirmacionCierre,
                // and the close itself is sent from the dialog below.
                AppButton(onClick = viewModel::solicitarConfirmacionCierre, enabled = !state.isSubmitting, text = "Cerrar turno")
            }
        }
    }

    // The dialog stays up while mostrarConfirmarCierre is true, drawn over whichever step is
    // current.
    if (state.mostrarConfirmarCierre) {
        // Dismissing the dialog from outside does the same as "Volver".
        AppDialog(onDismissRequest = viewModel::cancelarConfirmacionCierre) {
            Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Cerrar el turno?", style = ty.titleMedium, fontWeight = FontWeight.Bold)
                AppText("Después de cerrar ya no podrás vender en este turno.")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppOutlinedButton(viewModel::cancelarConfirmacionCierre) { Text("Volver") }
                    // Confirm is disabled during a submit, so a second tap cannot send the close
                    // twice.
                    AppButton(onClick = viewModel::confirmarCierre, enabled = !state.isSubmitting, text = "Confirmar cierre")
                }
            }
        }
    }
    // The unsent-sales dialog needs both the flag and a positive count, so a count of 0 never
    // shows it.
    if (state.mostrarVentasSinSubir && state.ventasSinSubir > 0) {
        // onRevisar becomes null when the user may not review sales in the register, so the dialog
        // receives no review action.
        VentasSinSubirCierreDialog(
            ventasSinSubir = state.ventasSinSubir,
            resolviendo = state.resolviendoVentas,
            progreso = state.progresoSubida,
            onSubir = viewModel::subirVentasSinSubir,
            onCerrar = viewModel::cerrarAvisoVentasSinSubir,
            onRevisar = onVerHistorial.takeIf { viewModel.puedeRevisarVentasEnCaja },
        )
    }
}
