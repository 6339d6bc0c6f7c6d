package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Renders the payment-method toggles. esEdicion only changes the help text, and bloqueado disables
 * every control without hiding it.
 */
@Composable
private fun MetodosCobro(
    state: CajasFisicasUiState,
    esEdicion: Boolean,
    bloqueado: Boolean,
    update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val form = state.form
    // With no bank sources, the card and transfer toggles are disabled and show SinCuenta instead
    // of a selector.
    val hayBancos = state.fuentesBanco.isNotEmpty()

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(text = "Métodos de cobro permitidos", style = ty.titleMedium, color = cs.onSurface)
            AppText(
                text = if (esEdicion)
                    "Activa o desactiva los métodos de pago. Al desactivar uno se desvincula su fuente asociada."
                else
                    "Selecciona los métodos de pago que podrán utilizarse en esta estación.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant
            )
        }

        // ── Efectivo (siempre activo, ligado a la caja operativa) ───────────
        MetodoPago(label = "Efectivo", activo = true, enabled = false, onChange = {})
        // Cash is always on and its toggle does nothing. With no cash sources no selector is
        // shown, so fuenteEfectivoId cannot be chosen here.
        if (state.fuentesEfectivo.isNotEmpty()) {
            SelectorFuente(
                label = "Caja operativa",
                seleccionada = form.fuenteEfectivoId,
                fuentes = state.fuentesEfectivo,
                error = form.fuenteEfectivoError,
                enabled = !bloqueado,
                onElegir = { id -> update { it.copy(fuenteEfectivoId = id) } }
            )
        }

        // ── Tarjeta ──────────────────────────────────────────────────────────
        AppDivider()
        // The toggle flips the flag on the form passed to update, not on the form captured when
        // this was drawn.
        MetodoPago(
            label = "Tarjeta",
            activo = form.permiteTarjeta,
            enabled = hayBancos && !bloqueado,
            onChange = { update { it.copy(permiteTarjeta = !it.permiteTarjeta) } }
        )
        // This is checked before permiteTarjeta, so a flag left true still shows SinCuenta rather
        // than the selector.
        if (!hayBancos) {
            SinCuenta("tarjeta")
        } else if (form.permiteTarjeta) {
            SelectorFuente(
                label = "Cuenta bancaria para tarjeta",
                seleccionada = form.fuenteTarjetaId,
                fuentes = state.fuentesBanco,
                error = form.fuenteTarjetaError,
                enabled = !bloqueado,
                onElegir = { id -> update { it.copy(fuenteTarjetaId = id) } }
            )
        }

        // ── Transferencia ───────────────────────────────────────────────────
        AppDivider()
        // Follows the same rules as Tarjeta and offers the same bank sources.
        MetodoPago(
            label = "Transferencia",
            activo = form.permiteTransferencia,
            enabled = hayBancos && !bloqueado,
            onChange = { update { it.copy(permiteTransferencia = !it.permiteTransferencia) } }
        )
        if (!hayBancos) {
            SinCuenta("transferencia")
        } else if (form.permiteTransferencia) {
            SelectorFuente(
                label = "Cuenta bancaria para transferencia",
                seleccionada = form.fuenteTransferenciaId,
                fuentes = state.fuentesBanco,
                error = form.fuenteTransferenciaError,
                enabled = !bloqueado,
                onElegir = { id -> update { it.copy(fuenteTransferenciaId = id) } }
            )
        }
    }
}
