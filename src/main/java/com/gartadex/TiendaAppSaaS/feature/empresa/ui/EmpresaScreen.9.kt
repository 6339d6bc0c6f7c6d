package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import kotlinx.coroutines.delay

/** Acción "copiar al portapapeles" con visto fugaz de confirmación. */
@Composable
private fun CampoCodigoReferido(codigo: String) {
    val clipboard = androidx.compose.ui.platform.LocalClipboardManager.current
    // Plain remember: the check state is dropped if this composable leaves composition, which also
    // cancels any pending reset.
    var copiado by remember { mutableStateOf(false) }
    // Keyed on copiado so the reset only runs after a tap sets it true; further taps while the
    // check is showing don't change the key, so the 2000 ms countdown is not restarted.
    LaunchedEffect(copiado) {
        if (copiado) {
            kotlinx.coroutines.delay(2000)
            copiado = false
        }
    }
    DatoEmpresa(
        rotulo = "Código de referido",
        valor = codigo,
        accion = {
            IconButton(
                onClick = {
                    clipboard.setText(AnnotatedString(codigo))
                    copiado = true
                },
            ) {
                // Icon, description and tint switch together so screen readers announce the same
                // state that is shown.
                Icon(
                    imageVector = if (copiado) Icons.Rounded.Check else Icons.Rounded.ContentCopy,
                    contentDescription = if (copiado) "Copiado" else "Copiar código",
                    tint = if (copiado) AppTheme.colorScheme.tertiary else AppTheme.colorScheme.primary,
                )
            }
        },
    )
}

/** Tarjeta de horarios en modo lectura (información para el usuario final). */
@Composable
private fun HorarioServicioReadOnlyCard(perfil: EmpresaPerfilResponse?) {
    val cs = AppTheme.colorScheme
    // The == true comparison makes a null perfil or null flag count as no restriction, so a
    // missing profile shows the "any time" message.
    val activo = perfil?.horarioRestringido == true
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Horario de servicio",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(4.dp))
        if (!activo) {
            Text(
                "Sin horario restringido: la empresa procesa pedidos en cualquier momento.",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        } else {
            // perfil is checked again because activo doesn't smart-cast it; an empty or null list
            // leaves the card with only its title.
            perfil?.horariosSemanales?.forEach { horario ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) takes the free width, pushing the hours text to the right edge.
                    Text(
                        horario.diaSemana,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        if (horario.abierto) {
                            "${horario.horaInicio} – ${horario.horaFin}"
                        } else {
                            "Cerrado"
                        },
                        style = MaterialTheme.typography.labelLarge,
                        color = if (horario.abierto) cs.tertiary else cs.error,
                    )
                }
            }
        }
    }
}
