package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Acciones del turno: decide qué botones y mensajes mostrar según el estado del turno
// y los permisos del usuario.
@Composable
private fun AccionesTurno(
    apertura: AperturaCajaResponse,
    enviando: Boolean,
    viewModel: AperturaCajaViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The state is an exact string match. Any other value, including different case, leaves
    // abierta and pausada both false, so only the close and admin buttons can show.
    val abierta    = apertura.estadoApertura == "ABIERTA"
    val pausada    = apertura.estadoApertura == "PAUSADA"
    val puedeAbrir  = viewModel.puedeAbrirCaja
    val puedeCerrar = viewModel.puedeCerrarCaja
    val operar      = viewModel.puedeOperarAperturaActiva
    val remoto      = viewModel.puedePausarRemoto
    val admin       = viewModel.puedeAnularTurno

    AppText(
        text = "ACCIONES DEL TURNO",
        style = ty.labelSmall,
        color = cs.onSurfaceVariant,
        fontWeight = FontWeight.Medium,
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {

        // Branch order matters because the first true case wins. An operator with open or close
        // permission always gets the first branch, even when remoto or admin is also true.
        when {
            // ── OPERADOR ─────────────────────────────────────────────────────────
            operar && (puedeAbrir || puedeCerrar) -> {
                // Entrar al POS con el turno abierto
                if (abierta && viewModel.cajaPrincipalDisponible) {
                    // An open turn alone is not enough; the main register must also be available
                    // before entering is offered.
                    AppButton(
                        onClick = viewModel::entrarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Entrar a caja")
                    }
                    AppText(
                        text = "El turno está abierto y listo para vender.",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }

                // Pausar disponible solo con turno abierto
                if (puedeAbrir && abierta) {
                    // Every button is disabled while enviando is true, so no second action can
                    // start before the current one ends.
                    AppTonalButton(
                        onClick = viewModel::pausarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Pausar caja")
                    }
                }

                // Reanudar un turno pausado
                if (puedeAbrir && pausada) {
                    AppTonalButton(
                        onClick = viewModel::reanudarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Reanudar caja")
                    }
                }

                // Closing does not depend on the turn state, so it is offered whether the turn is
                // open, paused or anything else.
                if (puedeCerrar) {
                    AppButton(
                        onClick = { viewModel.iniciarCerrar(false) },
                        enabled = !enviando,
                        destructive = true,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Cerrar turno")
                    }
                }

                // Admin en caja local: también puede anular
                if (admin) BotonCierreAdmin(enviando = enviando, viewModel = viewModel)
            }

            // ── ADMIN EN MODO SUPERVISIÓN ────────────────────────────────────────
            !operar && !remoto && admin -> {
                AppText(
                    text = "Visualización administrativa",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                BotonCierreAdmin(enviando = enviando, viewModel = viewModel)
            }

            // ── ACCESO REMOTO ────────────────────────────────────────────────────
            !operar && remoto && (puedeAbrir && abierta || admin) -> {
                AppText(
                    text = "Acceso remoto — estás fuera del dispositivo asignado",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                if (puedeAbrir && abierta) {
                    AppTonalButton(
                        onClick = viewModel::pausarCaja,
                        enabled = !enviando,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Pausar caja")
                    }
                }
                if (admin) BotonCierreAdmin(enviando = enviando, viewModel = viewModel)
            }

            // ── SIN ACCIONES ─────────────────────────────────────────────────────
            else -> {
                // This also covers an operator who has neither open nor close permission.
                AppText(
                    text = "Sin acciones disponibles para este turno.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}
