package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior

// ---------------------------------------------------------------------------
// CREDITO OPCIONAL
// ---------------------------------------------------------------------------

// Limite y dias de credito solo se muestran con "Permite credito" activo.
@Composable
private fun ColumnScope.SeccionCredito(
    form: ProveedorFormState,
    bloqueado: Boolean,
    onUpdate: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
) {
    // Switching credit off nulls the limit, so switching it back on starts with an empty limit
    // rather than the old one.
    Interruptor(
        titulo = "Permite crédito",
        descripcion = "Activa para poder registrar compras a crédito",
        activo = form.permiteCredito,
        enabled = !bloqueado,
        onChange = { v ->
            onUpdate {
                // Al desactivar el credito se descarta el limite.
                it.copy(
                    permiteCredito = v,
                    limiteCreditoCents = if (v) it.limiteCreditoCents else null,
                )
            }
        },
    )
    if (form.permiteCredito) {
        // SET_NULL makes a cleared field store null rather than zero, matching the optional label.
        AppMoneyField(
            cents = form.limiteCreditoCents,
            onCentsChange = { v ->
                onUpdate { it.copy(limiteCreditoCents = v) }
            },
            label = "Límite de crédito (opcional)",
            modifier = Modifier.fillMaxWidth(),
            enabled = !bloqueado,
            clearBehavior = ClearBehavior.SET_NULL,
        )
        Campo(
            valor = form.diasCredito,
            onChange = { v ->
                // Solo digitos; una entrada de mas de 4 cifras se ignora.
                val soloDigitos = v.filter { it.isDigit() }
                if (soloDigitos.length <= 4) {
                    // Filtering runs before the length check, so "1a2" saves "12". A paste that
                    // leaves five or more digits is rejected whole, keeping the previous value
                    // instead of truncating it. An empty string passes, keeping the field
                    // optional.
                    onUpdate { it.copy(diasCredito = soloDigitos) }
                }
            },
            label = "Días de crédito (opcional)",
            hint = "Días pactados para el pago. Ejemplo: 30, 60, 90.",
            enabled = !bloqueado,
        )
    }
}

// ---------------------------------------------------------------------------
// AGENDA DE VISITA (por frecuencia + dias + hora)
// ---------------------------------------------------------------------------

@Composable
private fun ColumnScope.SeccionVisita(
    form: ProveedorFormState,
    bloqueado: Boolean,
    onUpdate: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    eligiendoHora: MutableState<String?>,
) {
    // The "visita" value written to eligiendoHora marks which schedule's hour is being picked.
    // Clearing the hour stores an empty string, not null.
    Agenda(
        prefijo = "visita",
        frecuencia = form.visitaFrecuencia,
        dias = form.diasVisita,
        diasError = form.diasVisitaError,
        hora = form.horaVisita,
        enabled = !bloqueado,
        // Cambiar la frecuencia reinicia los dias elegidos.
        onFrecuencia = { f ->
            onUpdate { it.copy(diasVisita = emptySet(), visitaFrecuencia = f, diasVisitaError = null) }
        },
        onDias = { d -> onUpdate { it.copy(diasVisita = d, diasVisitaError = null) } },
        onElegirHora = { eligiendoHora.value = "visita" },
        onLimpiarHora = { onUpdate { it.copy(horaVisita = "") } },
    )
}
