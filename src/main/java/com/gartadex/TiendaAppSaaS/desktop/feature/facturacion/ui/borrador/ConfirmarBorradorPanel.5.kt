package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.FilaExito
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ImpresionInlineBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.coroutines.delay

@Composable
private fun ComprobanteConfirmado(
    st: ConfirmarBorradorUiState,
    acciones: ConfirmarBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Nothing is drawn until there is a result. A null resultado leaves the panel empty.
    val r = st.resultado ?: return
    // While a print is running, Listo, Escape, Imprimir and Compartir are all blocked so the panel
    // can't close or start another job mid-print.
    val bloqueado = st.impresion is EstadoImpresion.Imprimiendo
    // Foco inicial en el botón "Listo".
    val listoFoco = remember { FocusRequester() }
    // requestFocus can throw if the requester is not yet attached to a node. The failure is
    // swallowed so the panel still renders, just without initial focus. Keyed on Unit, so this
    // runs once while the panel stays composed.
    LaunchedEffect(Unit) { runCatching { listoFoco.requestFocus() } }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 24.dp)
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.Escape) {
                    // Escape is consumed (returns true) even while printing, so it never reaches
                    // outer handlers. It only closes the panel when nothing is printing.
                    if (!bloqueado) acciones.onListo()
                    true
                } else false
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(cs.successGreenContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(AppIcons.check, null, Modifier.size(30.dp), cs.successGreen)
        }
        Spacer(Modifier.height(10.dp))
        AppText("¡Venta confirmada!", fontWeight = FontWeight.Bold, style = ty.titleLarge)
        Spacer(Modifier.height(Dimens.spaceSmall))
        AppText(
            "El cobro se registró en la caja.",
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = ty.bodySmall,
        )
        Spacer(Modifier.height(18.dp))
        // Tarjeta resumen.
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .clip(AppTheme.shapes.medium)
                .background(cs.surfaceContainerHigh)
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            FilaExito("Número", r.numeroVenta)
            FilaExito("Cliente", r.clienteNombre)
            FilaExito("Método", r.metodo)
            FilaExito("Total", r.total.enQ())
            // Recibido is shown only when it is non-null and strictly positive. A zero amount is
            // hidden.
            r.recibido?.takeIf { it.signum() > 0 }?.let { FilaExito("Recibido", it.enQ()) }
            // Unlike Recibido, Cambio is shown whenever it is non-null, including zero.
            r.cambio?.let { FilaExito("Cambio", it.enQ()) }
        }
        ImpresionInlineBanner(
            st.impresion,
            acciones.onCerrarImpresion,
            Modifier.widthIn(max = 420.dp).padding(top = 12.dp),
        )
        st.errorCompartir?.let { err ->
            Spacer(Modifier.height(12.dp))
            // Clicking anywhere on the warning dismisses it. The success notice below has no click
            // handler and closes only through its timer.
            Box(Modifier.widthIn(max = 420.dp).fillMaxWidth().clickable(onClick = acciones.onCerrarErrorCompartir)) {
                AvisoBox(err, cs.warningContainer, cs.warningAccent, AppIcons.errorOutline)
            }
        }
        // Keyed on the message, so a new aviso restarts the 6-second timer. Leaving composition
        // cancels it before onCerrarAvisoEnviado runs.
        st.avisoEnviado?.let { aviso ->
            LaunchedEffect(aviso) { delay(6000); acciones.onCerrarAvisoEnviado() }
            Spacer(Modifier.height(12.dp))
            Box(Modifier.widthIn(max = 420.dp).fillMaxWidth()) {
                AvisoBox(aviso, cs.successGreenContainer, cs.successGreen, AppIcons.checkCircle)
            }
        }
        Spacer(Modifier.height(20.dp))
        Row(
            modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // This button is the one that receives the initial focus from listoFoco.
            AppButton(
                onClick = acciones.onListo,
                modifier = Modifier.weight(1f).focusRequester(listoFoco),
                enabled = !bloqueado,
            ) { AppText("Listo") }
            // The button exists only when a print callback is supplied. It stays disabled until
            // ventaConfirmada is set.
            acciones.onImprimir?.let { imprimir ->
                // El botón espera a la confirmación de la venta.
                AppOutlinedButton(
                    onClick = imprimir,
                    modifier = Modifier.weight(1f),
                    enabled = st.ventaConfirmada != null && !bloqueado,
                ) { AppText("Imprimir") }
            }
            // Also disabled while the shared file is being generated, and the label switches to
            // show that progress.
            acciones.onCompartir?.let { compartir ->
                AppOutlinedButton(
                    onClick = compartir,
                    modifier = Modifier.weight(1f),
                    enabled = st.ventaConfirmada != null && !bloqueado && !st.generandoCompartir,
                ) { AppText(if (st.generandoCompartir) "Generando…" else "Compartir") }
            }
        }
    }
}
