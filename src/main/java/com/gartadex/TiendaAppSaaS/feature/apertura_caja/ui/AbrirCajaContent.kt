package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Shows the shift-opening form. Header actions sit above a scrolling body, and only the body
 * scrolls.
 */
@Composable
private fun FormAbrirCaja(
    form: AbrirCajaFormState,
    state: AperturaCajaUiState,
    saldoCents: Long?,
    viewModel: AperturaCajaViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Diferencia en vivo, solo si ya contó y el esperado cargó bien.
    val diferencia = if (form.yaContado && saldoCents != null && state.errorPreApertura == null)
        // The !! relies on yaContado only being true once montoCents is set, and throws otherwise.
        // Positive means more cash was counted than expected, negative means less. For example,
        // 15000 counted against 12000 expected gives 3000, and 10000 counted gives -2000.
        form.montoCents!! - saldoCents else null

        Column(Modifier.fillMaxSize()) {
            // Encabezado: volver, icono, título y acciones.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = Dimens.spaceMedium, top = Dimens.spaceLarge, end = Dimens.spaceLarge, bottom = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppTooltip("Volver (Esc)") {
                    ModuleSurfaceBackButton(
                        onClick = { viewModel.volverAEstaciones() },
                    )
                }
                Box(
                    Modifier
                        .size(40.dp)
                        .clip(AppTheme.shapes.large)
                        .background(cs.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // Decorative only, so the null contentDescription keeps screen readers from
                    // announcing it.
                    AppIcon(AppIcons.lockOpen, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.onPrimaryContainer)
                }
                // The weight makes the title column take the free width, which pushes Cancelar and
                // Abrir caja to the end of the row.
                Column(Modifier.weight(1f)) {
                    AppText(
                        text = "Apertura de turno",
                        style = ty.titleLarge,
                        color = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    // El nombre de caja como contexto vive justo debajo del título.
                    AppText(
                        text = "${form.nombreCaja}. Cuenta el efectivo inicial.",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // Disabled while a submission is running so this button cannot leave the screen
                // mid-request.
                AppOutlinedButton(
                    onClick = { viewModel.volverAEstaciones() },
                    enabled = !state.isSubmitting,
                ) {
                    AppText(text = "Cancelar")
                }
                // Se habilita apenas hay monto contado.
                AppButton(
                    onClick = { viewModel.intentarAbrirCaja() },
                    enabled = !state.isSubmitting && form.yaContado,
                ) {
                    AppText(
                        text = if (state.isSubmitting) "Abriendo..." else "Abrir caja",
                        color = cs.onPrimary,
                    )
                }
            }

            // Cuerpo desplazable del formulario
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.Start,
            ) {
                // A missing detalleEfectivoApertura in the form is treated as having no previous
                // close.
                SaldoEsperadoCard(
                    preparacion = state.preparacion,
                    loading = state.isLoadingPreparacion,
                    error = state.errorPreApertura,
                    onReintentar = { viewModel.reintentarPreparacion() },
                    sinCierrePrevio = form.detalleEfectivoApertura == null,
                )
                // Movimientos en efectivo sin turno: solo si hay alguno.
                state.preparacion?.movimientosSinTurno?.takeIf { it.isNotEmpty() }?.let {
                    // Reading state.preparacion without ?. compiles only while it can be
                    // smart-cast, which means it has to stay a stable val that the let above
                    // already found non-null.
                    MovimientosSinTurnoCard(
                        movimientos = it,
                        sinUltimoTurno = state.preparacion.numeroUltimoTurno == null,
                    )
                }
                // dejadas stays null until preparacion has loaded. The difference is also null
                // until a count is entered and the expected balance loaded without error.
                MontoAperturaCard(
                    form = form,
                    diferencia = diferencia,
                    dejadas = state.preparacion?.detalleEfectivoDejado,
                )

                // Aviso solo si hay faltante o sobrante; el mensaje depende del signo.
                if (diferencia != null && diferencia != 0L) {
                    // A negative difference means the count came in below the expected balance, so
                    // it gets the shortage wording. A positive one gets the surplus wording.
                    val costadoCerrado = diferencia < 0
                    AppText(
                        text = if (costadoCerrado)
                            "Falta efectivo respecto a lo que quedó al cerrar. Salió dinero de la gaveta con la caja cerrada — anota abajo qué pasó."
                        else
                            "Hay más efectivo del que quedó al cerrar. Entró dinero a la gaveta con la caja cerrada — anota abajo de dónde viene.",
                        style = ty.bodySmall,
                        color = cs.warningAccent,
                    )
                }

                AppTextField(
                    value = form.observacionesApertura,
                    onValueChange = viewModel::updateObservacionesApertura,
                    enabled = !state.isSubmitting,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Observaciones (opcional)",
                    singleLine = false,
                    minLines = 3,
                    maxLines = 6,
                )

                // The general error shows at the end of the scrolling body, under the notes field.
                if (form.errorGeneral != null) {
                    AppText(
                        text = form.errorGeneral,
                        style = ty.bodySmall,
                        color = cs.error,
                    )
                }
            }
    }
}
