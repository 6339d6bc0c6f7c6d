package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppEmptyState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMessageBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.BannerKind
import com.gartadex.TiendaAppSaaS.ui.common.theme.Spacing
import org.jetbrains.compose.resources.stringResource
import tiendaappsaas.composeapp.generated.resources.Res
import tiendaappsaas.composeapp.generated.resources.mensaje_turno_requerido

// Draws the confirmation card for a draft invoice; the actions are only enabled
// when the draft can be confirmed and there is an open shift.
@Composable
fun ConfirmarBorradorContent(
    st: ConfirmarBorradorUiState,
    hayTurno: Boolean,
    acciones: ConfirmarBorradorAcciones,
    modifier: Modifier = Modifier,
) {
    // Both actions share this gate, so without an open shift neither confirm nor discard can run,
    // whatever the draft state.
    val habilitado = st.puedeConfirmar && hayTurno
    AppElevatedCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            Text("Confirmar factura")

            // Loading wins over every other state, so a draft is never shown while st.cargando is
            // true.
            when {
                st.cargando -> {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
                st.borradorTrasNota() == null -> {
                    AppEmptyState("Seleccioná un borrador de la lista.")
                }
                else -> {
                    // Reached only when borradorTrasNota() returned non-null for this same state
                    // in the branch above, which the !! relies on.
                    AppKeyValueRow("Borrador", st.borradorTrasNota()!!.numeroBorrador)
                    OutlinedTextField(
                        value = st.numeroFiscal,
                        onValueChange = acciones.alCambiarNumeroFiscal,
                        label = { Text("Número fiscal") },
                        singleLine = true,
                        isError = !st.numeroFiscalEsValido,
                        enabled = st.puedeEditar,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A blank number only marks the field as errored; the banner appears once
                    // something invalid has been typed.
                    if (!st.numeroFiscalEsValido && st.numeroFiscal.isNotBlank()) {
                        AppMessageBanner(BannerKind.ERROR, "Número fiscal inválido.")
                    }
                    OutlinedTextField(
                        value = st.motivoDescartar,
                        onValueChange = acciones.alCambiarMotivoDescartar,
                        label = { Text("Motivo al descartar") },
                        singleLine = false,
                        maxLines = 2,
                        enabled = st.puedeEditar,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                        AppPrimaryButton(
                            onClick = acciones.alConfirmar,
                            enabled = habilitado,
                            label = "Confirmar",
                            leadingIcon = Icons.Filled.CheckCircle
                        )
                        // Discarding needs everything confirming needs, plus a non-blank reason.
                        TextButton(
                            onClick = acciones.alDescartar,
                            enabled = habilitado && st.motivoDescartar.isNotBlank(),
                        ) {
                            // The text next to the icon already labels the button, so the icon
                            // gets no description.
                            Icon(Icons.Filled.Close, contentDescription = null)
                            // The leading space separates the text from the icon.
                            Text(" Descartar")
                        }
                    }
                    // Tells the user why the buttons are disabled when the draft itself could be
                    // confirmed.
                    if (!hayTurno) {
                        AppMessageBanner(
                            BannerKind.WARNING,
                            stringResource(Res.string.mensaje_turno_requerido)
                        )
                    }
                    AppMessageBanner(BannerKind.ERROR, st.error)
                }
            }
        }
    }
}
