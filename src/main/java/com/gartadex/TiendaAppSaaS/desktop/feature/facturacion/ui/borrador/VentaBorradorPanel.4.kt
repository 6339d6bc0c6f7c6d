package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClientePago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSeleccionadoCard
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.SectionLabel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Shows the customer section. When habilitado is false, refresh, offline notice, search box and
 * warning are all hidden, and the selected-customer card gets a remembered no-op clear action, so
 * the same lambda survives recomposition.
 */
@Composable
private fun SeccionCliente(
    st: VentaBorradorUiState,
    habilitado: Boolean,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // El botón de refrescar contactos solo aparece en estado editable.
            SectionLabel("Cliente", AppIcons.Person)
            // Takes up the free width so the refresh button sits at the right edge of the row.
            Spacer(Modifier.weight(1f))
            if (habilitado) {
                // Disabled while the list is loading, so a refresh cannot be started again until
                // the current one finishes.
                AppTextButton(
                    onClick  = acciones.onRefrescarContactos,
                    enabled  = !st.posListaCargando,
                ) {
                    AppText(
                        if (st.posListaCargando) "Actualizando…" else "Actualizar",
                        style = ty.labelSmall,
                    )
                }
            }
        }

        // Aviso de lista offline mientras el cajero puede buscar.
        if (habilitado && st.posListaOffline) {
            AvisoBox(
                "Sin conexión — no se pudo cargar la lista de clientes.",
                cs.warningContainer,
                cs.warningAccent,
                AppIcons.CloudOff,
            )
        }

        when {
            // 1) Cliente seleccionado → se muestra la tarjeta del cliente.
            st.clienteId != null -> {
                // El identificador usa el NIT, luego el CUI y, sin documento, la cadena vacía.
                ClienteSeleccionadoCard(
                    ClientePago(
                        st.clienteNombre,
                        st.clienteNit ?: st.clienteCui ?: "",
                        st.clienteSegmento,
                    ),
                    if (habilitado) acciones.onLimpiarCliente else remember { {} },
                )
            }
            // 2) Sin cliente y editable → buscador.
            habilitado -> {
                // The hint below stays visible with the search box, because leaving no selection
                // is a valid choice that bills as CF.
                BuscadorCliente(st, acciones)
                AppText(
                    "Sin cliente seleccionado se factura como Consumidor Final (CF)",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // 3) Sin cliente y no editable → Consumidor Final (CF).
            else -> {
                AppText(
                    "Consumidor Final (CF)",
                    style = ty.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        }

        // Advertencia sobre el cliente, solo en estado editable.
        AnimatedVisibility(visible = st.advertenciaCliente && habilitado) {
            // Shown only while both flags are true; a set advertenciaCliente has no effect once
            // the section is not editable.
            AppText(
                "Seleccione un cliente o continúe como Consumidor Final (CF)",
                color = cs.error,
            )
        }
    }
}
