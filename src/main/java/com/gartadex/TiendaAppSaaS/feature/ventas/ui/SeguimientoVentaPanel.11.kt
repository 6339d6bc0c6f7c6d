package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

/**
 * Shows a top bar with back and share actions above a scrollable card with the sale's data.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeguimientoVentaPanel(
    detalle: VentaDetalleResponse,
    isLoading: Boolean,
    isSubmitting: Boolean,
    error: String?,
    compartiendo: Boolean,
    puedeCompartir: Boolean,
    callbacks: SeguimientoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background)
    ) {
        // Back is disabled while isSubmitting, so the screen cannot be left through this button
        // during a submit.
        TopAppBar(
            navigationIcon = {
                AppIconButton(onClick = callbacks.onBack, enabled = !isSubmitting) {
                    AppIcon(icon = AppIcons.ArrowBack, contentDescription = "Volver", tint = cs.onSurfaceVariant)
                }
            },
            title = { Text("Seguimiento al cliente") },
            actions = {
                // Mientras se genera el link se muestra un indicador en lugar del icono
                AppIconButton(onClick = callbacks.onCompartir, enabled = !compartiendo) {
                    // While compartiendo is true the button is disabled, so repeated taps cannot
                    // fire onCompartir again until link generation ends.
                    if (compartiendo) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.SmallIconSize),
                            strokeWidth = Dimens.ProgressStroke
                        )
                    } else {
                        AppIcon(
                            icon = AppIcons.Link,
                            contentDescription = "Compartir seguimiento",
                            tint = cs.onSurfaceVariant
                        )
                    }
                }
            }
        )

        // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
        // with it instead of framing a fixed viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            CardDatos(detalle)
        }
    }
}

@Composable
fun CompartirSeguimientoDialog(url: String, onDismiss: () -> Unit) {
    // Plain remember, so copiado goes back to false whenever the dialog leaves composition; within
    // one showing it never resets after the first copy.
    var copiado by remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Aceptar")
            }
        },
        title = { Text("Link público") },
        text = {
            Column {
                Text(
                    text = "Comparte este link con tu cliente para que vea el estado de esta venta.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Copying only updates the clipboard and the label; the dialog stays open until
                // Aceptar or a dismiss request calls onDismiss.
                TextButton(
                    onClick = {
                        clipboard.setText(AnnotatedString(url))
                        copiado = true
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AppIcon(
                        icon = if (copiado) AppIcons.Check else AppIcons.Copy,
                        contentDescription = if (copiado) "Copiado" else "Copiar",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.size(6.dp))
                    Text(
                        if (copiado) "Link copiado" else "Copiar link",
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    )
}

@Composable
private fun CardDatos(detalle: VentaDetalleResponse) {
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(
                horizontal = 14.dp,
                vertical = 10.dp
            )
        ) {
            // A null nombreCliente is shown as "Consumidor Final"; the other fields are passed to
            // MetaRow as they come.
            MetaRow(AppIcons.Person, "Cliente", detalle.nombreCliente ?: "Consumidor Final")
            MetaRow(AppIcons.Business, "Negocio", detalle.clienteNombreNegocio)
            MetaRow(AppIcons.Phone, "Tel\u00e9fono", detalle.clienteTelefono)
            MetaRow(AppIcons.AccessTime, "Entrega pactada", detalle.fechaEntrega)
            // Total and due date are the only rows given a color, primary for the amount and error
            // for the due date.
            MetaRow(AppIcons.Payments, "Total", detalle.total.formatCurrencyWithSymbol(), cs.primary)
            MetaRow(AppIcons.CalendarToday, "Vence", detalle.fechaVencimiento, cs.error)
        }
    }
}
