package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal

// Fila "etiqueta ... importe" de la sección de totales.
@Composable
private fun FilaTotal(label: String, valor: BigDecimal, negrita: Boolean = false, tachado: Boolean = false, color: Color? = null) {
    val cs = AppTheme.colorScheme
    val estilo = AppTheme.typography.bodySmall.copy(fontWeight = if (negrita) FontWeight.Bold else FontWeight.Normal)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        AppText(label, color = if (negrita) cs.onSurface else cs.onSurfaceVariant, style = estilo)
        // Strikethrough applies only to the amount, not the label; a null color falls back to
        // onSurface.
        AppText(valor.enQ(), color = color ?: cs.onSurface, style = estilo.copy(
            textDecoration = if (tachado) TextDecoration.LineThrough else TextDecoration.None
        ))
    }
}

// ── Barra inferior CON CONFIRMAR (con botón Guardar en modo edición) ───────────
@Composable
private fun BarraInferior(st: VentaBorradorUiState, modoEdicion: Boolean, acciones: VentaBorradorAcciones) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Three layouts: editing with unsaved changes shows Cancel plus Save, editing without
        // changes shows only Cancel, and otherwise shows Confirm.
        if (modoEdicion && st.hayCambiosSinGuardar) {
            // Cancel is disabled while the header is being submitted, so it cannot be pressed
            // mid-save.
            AppOutlinedButton(onClick = acciones.onCancelarEdicion, enabled = !st.isSubmittingEncabezado) {
                AppText("Cancelar cambios")
            }
            // weight(1f) gives Save whatever width the Cancel button leaves.
            AppButton(onClick = acciones.onGuardar, modifier = Modifier.weight(1f), enabled = st.puedeGuardar) {
                if (st.isSubmittingEncabezado) {
                    // The spinner replaces the label during submission and uses onPrimary to stay
                    // visible on the filled button.
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = 2.dp)
                } else {
                    AppText("Guardar cambios")
                }
            }
        } else if (modoEdicion) {
            AppButton(onClick = acciones.onCancelarEdicion, modifier = Modifier.fillMaxWidth()) {
                AppText("Cancelar cambios")
            }
        } else {
            // Confirm stays disabled while loading and when the draft has no lines, so an empty
            // sale cannot be confirmed.
            AppButton(onClick = acciones.onConfirmar, modifier = Modifier.fillMaxWidth(), enabled = !st.cargando && st.lineas.isNotEmpty()) {
                if (st.cargando) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    AppText("Confirmar venta")
                }
            }
        }
    }
}
